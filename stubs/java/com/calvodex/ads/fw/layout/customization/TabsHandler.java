// Stand-in for the host (ADSF framework): the tabs of a layout.
package com.calvodex.ads.fw.layout.customization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.util.CommonUtil;

public class TabsHandler {
    public static Long getTabIdWithLowestPriority(Long layoutId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADSLayoutTabs"));
        query.setCriteria(new Criteria(Column.getColumn("ADSLayoutTabs", "LAYOUT_ID"), layoutId, QueryConstants.EQUAL));
        query.addSortColumn(new SortColumn(Column.getColumn("ADSLayoutTabs", "PRIORITY"), true));
        return (Long) CommonUtil.getPersistence().get(query).getFirstRow("ADSLayoutTabs").get("TAB_ID");
    }
}
