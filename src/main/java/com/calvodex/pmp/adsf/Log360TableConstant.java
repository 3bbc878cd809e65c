/*
 * Holds table and column name constants for three tables. Each nested class holds one table's name
 * in TABLE and its column names beside it. REPORT_ID appears in all three tables and COLUMN_ID in
 * the last two, so code can refer to these names without repeating string literals.
 */
package com.calvodex.pmp.adsf;

public class Log360TableConstant {
    /**
     * Names for the Log360LayoutMapping table, keyed by REPORT_ID.
     */
    public static final class Log360LayoutMapping {
        public static final String TABLE = "Log360LayoutMapping";
        public static final String REPORT_ID = "REPORT_ID";
        public static final String REPORTNAME = "REPORTNAME";
        public static final String VIEWNAME_NO = "VIEWNAME_NO";
        public static final String DATAHANDLER_CLASS = "DATAHANDLER_CLASS";
        public static final String AGGREGATION_COLUMN_NAME = "AGGREGATION_COLUMN_NAME";
    }

    /**
     * Names for Log360LayoutColumnDetails, which carries a column name and an alias for each
     * COLUMN_ID under a REPORT_ID.
     */
    public static final class Log360LayoutColumnDetails {
        public static final String TABLE = "Log360LayoutColumnDetails";
        public static final String COLUMN_ID = "COLUMN_ID";
        public static final String REPORT_ID = "REPORT_ID";
        public static final String COLUMNNAME = "COLUMNNAME";
        public static final String COLUMNALIASNAME = "COLUMNALIASNAME";

    }

    /**
     * Names for Log360ReportQueryParams, which pairs PARAM_NAME with PARAM_VALUE for a COLUMN_ID
     * and REPORT_ID.
     */
    public static final class Log360ReportQueryParams {
        public static final String TABLE = "Log360ReportQueryParams";
        public static final String COLUMN_ID = "COLUMN_ID";
        public static final String REPORT_ID = "REPORT_ID";
        public static final String PARAM_NAME = "PARAM_NAME";
        public static final String PARAM_VALUE = "PARAM_VALUE";

    }
}
