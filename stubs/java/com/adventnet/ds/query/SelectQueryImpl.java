// Stand-in for the host (persistence framework): runs a select on the in-memory store.
package com.adventnet.ds.query;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SelectQueryImpl implements SelectQuery {
    private final String table;
    private final List<Join> joins = new ArrayList<>();
    private final List<SortColumn> sortColumns = new ArrayList<>();
    private final List<Column> selectColumns = new ArrayList<>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.table = table.name;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    /** Joins, filters and sorts the stored rows given by tables, and gathers the distinct rows of each table. */
    public DataObject execute(Function<String, List<Row>> tables) {
        List<Map<String, Row>> tuples = new ArrayList<>();
        for (Row row : tables.apply(table)) {
            tuples.add(new LinkedHashMap<>(Map.of(table, row)));
        }
        for (Join join : joins) {
            List<Map<String, Row>> joined = new ArrayList<>();
            for (Map<String, Row> tuple : tuples) {
                Row from = tuple.get(join.from);
                boolean found = false;
                for (Row to : from == null ? List.<Row>of() : tables.apply(join.to)) {
                    boolean match = true;
                    for (int i = 0; i < join.fromColumns.length; i++) {
                        match &= Criteria.isEqual(from.get(join.fromColumns[i]), to.get(join.toColumns[i]));
                    }
                    if (match) {
                        Map<String, Row> partnered = new LinkedHashMap<>(tuple);
                        partnered.put(join.to, to);
                        joined.add(partnered);
                        found = true;
                    }
                }
                if (!found && join.type == 1) {
                    joined.add(tuple);
                }
            }
            tuples = joined;
        }
        if (criteria != null) {
            tuples.removeIf(tuple -> !criteria.matches(c -> valueOf(tuple, c)));
        }
        for (int i = sortColumns.size() - 1; i >= 0; i--) {
            SortColumn sort = sortColumns.get(i);
            Comparator<Map<String, Row>> order = Comparator.comparing(t -> (Comparable) valueOf(t, sort.column), Comparator.nullsFirst(Comparator.naturalOrder()));
            tuples.sort(sort.ascending ? order : order.reversed());
        }
        DataObject dataObject = new DataObject();
        for (Map<String, Row> tuple : tuples) {
            tuple.forEach((name, row) -> {
                if (selectColumns.isEmpty() || selectColumns.stream().anyMatch(c -> c.table == null || c.table.equals(name))) {
                    dataObject.addStoredRow(row);
                }
            });
        }
        return dataObject;
    }

    private static Object valueOf(Map<String, Row> tuple, Column column) {
        Row row = tuple.get(column.table);
        return row == null ? null : row.get(column.name);
    }
}
