// Stand-in for the host (persistence framework): a condition on column values, joined with and/or.
// Comparator 0 is equality (numbers by value), 2 a case-insensitive match with * as wildcard,
// 8 membership in an array value.
package com.adventnet.ds.query;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Criteria {
    private Column column;
    private Object value;
    private int comparator;
    private Criteria left, right;
    private boolean isAnd;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    private Criteria(Criteria left, Criteria right, boolean isAnd) {
        this.left = left;
        this.right = right;
        this.isAnd = isAnd;
    }

    public Criteria and(Criteria other) {
        return new Criteria(this, other, true);
    }

    public Criteria or(Criteria other) {
        return new Criteria(this, other, false);
    }

    /** Tests the condition, reading each column's value through lookup. */
    public boolean matches(Function<Column, Object> lookup) {
        if (left != null) {
            return isAnd ? left.matches(lookup) && right.matches(lookup) : left.matches(lookup) || right.matches(lookup);
        }
        Object actual = lookup.apply(column);
        switch (comparator) {
            case QueryConstants.EQUAL:
                return isEqual(actual, value);
            case 2:
                String regex = Arrays.stream(String.valueOf(value).split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
                return actual != null && Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(String.valueOf(actual)).matches();
            case 8:
                return Arrays.stream((Object[]) value).anyMatch(v -> isEqual(actual, v));
            default:
                throw new UnsupportedOperationException("comparator " + comparator);
        }
    }

    public static boolean isEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }
}
