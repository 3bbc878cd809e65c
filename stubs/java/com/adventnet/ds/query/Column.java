// Stand-in for the host (persistence framework): a column of a table; "*" means all of its columns.
package com.adventnet.ds.query;

import java.util.Objects;

public class Column {
    final String table;
    final String name;

    public Column(String table, String name) {
        this.table = table;
        this.name = name;
    }

    public static Column getColumn(String table, String name) {
        return new Column(table, name);
    }

    public String getTableAlias() {
        return table;
    }

    public String getColumnName() {
        return name;
    }

    @Override
    public String toString() {
        return table + "." + name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Column && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, name);
    }
}
