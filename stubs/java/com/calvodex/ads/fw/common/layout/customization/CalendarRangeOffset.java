// Stand-in for the host (ADSF framework): calendar ranges a widget can be asked for, counted from today.
package com.calvodex.ads.fw.common.layout.customization;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.function.UnaryOperator;

public enum CalendarRangeOffset {
    TODAY(1, d -> d, d -> d.plusDays(1)),
    YESTERDAY(2, d -> d.minusDays(1), d -> d),
    LAST_7_DAYS(3, d -> d.minusDays(6), d -> d.plusDays(1)),
    LAST_30_DAYS(4, d -> d.minusDays(29), d -> d.plusDays(1)),
    THIS_MONTH(5, d -> d.withDayOfMonth(1), d -> d.plusDays(1)),
    THIS_YEAR(6, d -> d.withDayOfYear(1), d -> d.plusDays(1));

    private final long value;
    private final UnaryOperator<LocalDate> start, end;

    CalendarRangeOffset(long value, UnaryOperator<LocalDate> start, UnaryOperator<LocalDate> end) {
        this.value = value;
        this.start = start;
        this.end = end;
    }

    public long getValue() {
        return value;
    }

    public static ArrayList<Long> getAllOffsetValues() {
        ArrayList<Long> values = new ArrayList<>();
        for (CalendarRangeOffset offset : values()) {
            values.add(offset.value);
        }
        return values;
    }

    /** Start and end of the range in epoch milliseconds; the end is excluded. */
    public static long[] getRange(long value) {
        for (CalendarRangeOffset offset : values()) {
            if (offset.value == value) {
                LocalDate today = LocalDate.now();
                return new long[]{toMillis(offset.start.apply(today)), toMillis(offset.end.apply(today))};
            }
        }
        throw new IllegalArgumentException("no calendar offset " + value);
    }

    private static long toMillis(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
