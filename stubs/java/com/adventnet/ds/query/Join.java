// Stand-in for the host (persistence framework): a join; type 1 keeps rows with no partner, type 2 drops them.
package com.adventnet.ds.query;

public class Join {
    final String from, to;
    final String[] fromColumns, toColumns;
    final int type;

    public Join(String from, String to, String[] fromColumns, String[] toColumns, int type) {
        this.from = from;
        this.to = to;
        this.fromColumns = fromColumns;
        this.toColumns = toColumns;
        this.type = type;
    }

    public Join(Table from, Table to, String[] fromColumns, String[] toColumns, int type) {
        this(from.name, to.name, fromColumns, toColumns, type);
    }
}
