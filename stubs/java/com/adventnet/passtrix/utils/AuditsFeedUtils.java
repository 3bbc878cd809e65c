// Stand-in for the host (password manager): the feed of one audit category (Ptrx_Audit.CATEGORY), newest first.
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class AuditsFeedUtils {
    /** The feed has "auditfeedjsonmsg" only when the category has audits. */
    public static JSONObject getAudits(Long userId, String category, boolean isWidget) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Audit"));
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_Audit", "CATEGORY"), category, QueryConstants.EQUAL));
            query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Audit", "TIME"), false));
            JSONObject feed = new JSONObject();
            for (Iterator rows = PersistenceHandler.persistence.get(query).getRows("Ptrx_Audit"); rows.hasNext(); ) {
                Row audit = (Row) rows.next();
                feed.append("auditfeedjsonmsg", new JSONObject()
                        .put("MSG", audit.getString("MESSAGE"))
                        .put("TIMESTAMP", new SimpleDateFormat("MMM dd, yyyy HH:mm").format(new Date((Long) audit.get("TIME"))))
                        .put("OPERATIONTYPE", StringEscapeUtils.escapeHtml4(audit.getString("OPERATION"))));
            }
            return feed;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
