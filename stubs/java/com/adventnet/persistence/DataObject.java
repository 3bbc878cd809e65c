// Stand-in for the host (persistence framework): the distinct rows of each table a query touched,
// as copies in the order of the result.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {
    private final Map<String, Map<Row, Row>> tables = new LinkedHashMap<>();
    final List<Row> updatedRows = new ArrayList<>();

    public void addStoredRow(Row stored) {
        tables.computeIfAbsent(stored.table, t -> new LinkedHashMap<>()).computeIfAbsent(stored, s -> {
            Row copy = new Row(s.table);
            copy.values.putAll(s.values);
            copy.stored = s;
            return copy;
        });
    }

    private List<Row> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, Map.of()).values());
    }

    public Row getRow(String table) {
        return getFirstRow(table);
    }

    public Row getRow(String table, Criteria criteria) {
        for (Row row : rows(table)) {
            if (criteria.matches(c -> table.equals(c.getTableAlias()) ? row.get(c.getColumnName()) : null)) {
                return row;
            }
        }
        return null;
    }

    public Row getFirstRow(String table) {
        List<Row> rows = rows(table);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Iterator getRows(String table) {
        return rows(table).iterator();
    }

    public int size(String table) {
        return rows(table).size();
    }

    public boolean containsTable(String table) {
        return size(table) > 0;
    }

    public boolean isEmpty() {
        return tables.isEmpty();
    }

    public void updateRow(Row row) {
        updatedRows.add(row);
    }
}
