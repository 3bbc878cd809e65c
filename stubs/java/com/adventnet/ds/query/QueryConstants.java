// Stand-in for the host (persistence framework): the comparators of Criteria.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
}
