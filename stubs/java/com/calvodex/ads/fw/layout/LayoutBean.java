// Stand-in for the host (ADSF framework): the dashboard layout, its containers and components, from the
// layout tables. A component's JSON carries its name under COMPONENT_ID.
package com.calvodex.ads.fw.layout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayoutBean {
    public LayoutBean() {
    }

    public LayoutBean(HttpServletRequest request) {
    }

    private static JSONObject toJSON(Row row) {
        JSONObject json = new JSONObject();
        if (row != null) {
            row.getColumns().forEach(c -> json.put(c, row.get(c)));
        }
        return json;
    }

    /** The user's own layout, else the default one (USER_ID 0). */
    public JSONObject getLayout(Long userId, String layoutName) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADSLayout"));
        query.setCriteria(new Criteria(Column.getColumn("ADSLayout", "USER_ID"), new Object[]{userId, 0L}, 8));
        query.addSortColumn(new SortColumn(Column.getColumn("ADSLayout", "USER_ID"), false));
        return toJSON(CommonUtil.getPersistence().get(query).getFirstRow("ADSLayout"));
    }

    /** DATA holds the containers of the tab, an array for each row of the layout. */
    public JSONObject getTabContainerDetails(Long tabId, ADSResourceBundle rb, boolean isCustomizable, HttpServletRequest request) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADSTabContainers"));
        query.setCriteria(new Criteria(Column.getColumn("ADSTabContainers", "TAB_ID"), tabId, QueryConstants.EQUAL));
        query.addSortColumn(new SortColumn(Column.getColumn("ADSTabContainers", "ROW_INDEX"), true));
        query.addSortColumn(new SortColumn(Column.getColumn("ADSTabContainers", "CONTAINER_ID"), true));
        JSONArray data = new JSONArray();
        Long rowIndex = null;
        for (Iterator rows = CommonUtil.getPersistence().get(query).getRows("ADSTabContainers"); rows.hasNext(); ) {
            Row container = (Row) rows.next();
            if (!container.get("ROW_INDEX").equals(rowIndex)) {
                rowIndex = (Long) container.get("ROW_INDEX");
                data.put(new JSONArray());
            }
            JSONObject json = toJSON(container).put("TITLE", rb.getString(container.getString("TITLE")));
            data.getJSONArray(data.length() - 1).put(json);
        }
        return new JSONObject().put("TAB_ID", tabId).put("IS_CUSTOMIZABLE", isCustomizable).put("DATA", data);
    }

    /** The component in the container, {} when it holds none. */
    public JSONObject getContainerComponent(Long containerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADSContainerComponent"));
        query.addJoin(new Join("ADSContainerComponent", "ADSModuleVsComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, 2));
        query.setCriteria(new Criteria(Column.getColumn("ADSContainerComponent", "CONTAINER_ID"), containerId, QueryConstants.EQUAL));
        DataObject dataObject = CommonUtil.getPersistence().get(query);
        return dataObject.isEmpty() ? new JSONObject() : componentJSON(dataObject.getFirstRow("ADSModuleVsComponent"));
    }

    public JSONObject getComponentDetails(Long componentId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ADSModuleVsComponent", "COMPONENT_ID"), componentId, QueryConstants.EQUAL);
        return componentJSON(CommonUtil.getPersistence().get("ADSModuleVsComponent", criteria).getFirstRow("ADSModuleVsComponent"));
    }

    private static JSONObject componentJSON(Row component) {
        return toJSON(component).put("COMPONENT_ID", component.get("COMPONENT_NAME"));
    }
}
