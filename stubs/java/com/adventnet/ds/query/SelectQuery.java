// Stand-in for the host (persistence framework): a select over a table and its joins.
package com.adventnet.ds.query;

public interface SelectQuery {
    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    void addSortColumn(SortColumn sortColumn);

    void addSelectColumn(Column column);
}
