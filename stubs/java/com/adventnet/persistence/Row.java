// Stand-in for the host (persistence framework): one row, column names to values.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row {
    final String table;
    final Map<String, Object> values = new LinkedHashMap<>();
    Row stored;

    public Row(String table) {
        this.table = table;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : String.valueOf(value);
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    public List<String> getColumns() {
        return new ArrayList<>(values.keySet());
    }

    public String getTableName() {
        return table;
    }
}
