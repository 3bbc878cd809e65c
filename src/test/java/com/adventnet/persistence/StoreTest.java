/*
 * Runs the dashboard handler's report query over four joined configuration tables through the
 * persistence layer and checks the DataObject that comes back. reportQuery takes the join type of
 * its last join as an argument. Run with type 2 it yields nothing, and run with type 1 it yields
 * rows. The test then reads per-table rows, a row count and the first row from that one result.
 */
package com.adventnet.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.pmp.adsf.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The store as DashboardHandler queries it: joined report configuration, sorted, read through DataObject. */
class StoreTest {
    /** The report query of DashboardHandler.getCompleteViewData; the query parameters joined with joinType. */
    static DataObject reportQuery(int joinType) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ViewConfiguration"));
        query.addJoin(new Join(Table.getTable("ViewConfiguration"), Table.getTable("Log360LayoutMapping"), new String[]{"VIEWNAME_NO"}, new String[]{"VIEWNAME_NO"}, 1));
        query.addJoin(new Join(Table.getTable("Log360LayoutMapping"), Table.getTable("Log360LayoutColumnDetails"), new String[]{"REPORT_ID"}, new String[]{"REPORT_ID"}, 1));
        // Only this join follows joinType, while the first two are fixed at type 1. The test's two
        // runs therefore differ only in how the query parameters table is attached.
        query.addJoin(new Join(Table.getTable("Log360LayoutMapping"), Table.getTable("Log360ReportQueryParams"), new String[]{"REPORT_ID"}, new String[]{"REPORT_ID"}, joinType));
        query.addSelectColumn(Column.getColumn(null, "*"));
        // The name pattern and the two report ids are ANDed, so a mapping row must match both to
        // be kept.
        query.setCriteria(new Criteria(Column.getColumn("Log360LayoutMapping", "REPORTNAME"), "password_*", 2)
                .and(new Criteria(Column.getColumn("Log360LayoutMapping", "REPORT_ID"), new Object[]{1, 2}, 8)));
        // The false flag sets the order in which the test's alias list is checked. Changing it
        // reorders that expected list.
        query.addSortColumn(new SortColumn(Column.getColumn("Log360LayoutColumnDetails", "COLUMN_ID"), false));
        return CommonUtil.getPersistence().get(query);
    }

    @Test
    void joinedSortedQueryGivesDistinctRowsPerTable() throws Exception {
        // Attaching the query parameters with type 2 empties the whole result, not just that
        // table.
        assertEquals(true, reportQuery(2).isEmpty());
        DataObject dataObject = reportQuery(1);
        List<Object> aliases = new ArrayList<>();
        // getRows gives each table's own rows, not one per joined combination. The list holds nine
        // aliases, with Resource appearing twice.
        for (Iterator rows = dataObject.getRows("Log360LayoutColumnDetails"); rows.hasNext(); ) {
            aliases.add(((Row) rows.next()).get("COLUMNALIASNAME"));
        }
        assertEquals(List.of("Last Accessed", "Account", "Resource", "Terminate", "Join", "Started", "Type", "Resource", "User"), aliases);
        // Two configuration rows, although each one recurs in many joined combinations.
        assertEquals(2, dataObject.size("ViewConfiguration"));
        assertEquals("PMPRecentPasswords", dataObject.getFirstRow("ViewConfiguration").get("VIEWNAME"));
        // A column prints as table.column.
        assertEquals("Log360LayoutMapping.REPORTNAME", Column.getColumn("Log360LayoutMapping", "REPORTNAME").toString());
    }
}
