/*
 * Holds the shared names used by dashboard code: widget identifiers, request parameter keys,
 * report identifiers and a table of graph-duration unit codes.
 */
package com.calvodex.pmp.adsf.dashboard;

import org.json.JSONObject;

public class DashboardConstants {

    /**
     * Filled by an instance initializer in an anonymous subclass; for example key "8" gives
     * "DAYS", and only the codes "6" to "9" have entries.
     */
    public final static JSONObject GRAPHDURATIONPARAM = new JSONObject() {
        {
            put("6", "MINUTES");
            put("7", "HOURS");
            put("8", "DAYS");
            put("9", "MONTHS");
        }

    };

    /**
     * @return the GRAPHDURATIONPARAM
     */
    public static JSONObject getGraphDurationParams() {
        // Returns the shared object itself, not a copy, so a caller's put or remove changes it for
        // every other caller.
        return GRAPHDURATIONPARAM;
    }

    /**
     * Each widget name's value is the same string as its constant name.
     */
    public static final class DashboardWidget {

        public static final String PASSWORD_ACTIVITY = "PASSWORD_ACTIVITY";
        public static final String PASSWORD_DISTRIBUTION = "PASSWORD_DISTRIBUTION";
        public static final String PASSWORD_PRIVILEGED_SESSIONS = "PASSWORD_PRIVILEGED_SESSIONS";
        public static final String PASSWORD_DETAILS = "PASSWORD_DETAILS";
        public static final String PASSWORD_FAVOURITE = "PASSWORD_FAVOURITE";
        public static final String PASSWORD_RECENT = "PASSWORD_RECENT";
        public static final String RESOURCE_AUDIT = "RESOURCE_AUDIT";
        public static final String USER_ACTIVITY = "USER_ACTIVITY";
        public static final String ROLE_DISTRIBUTION = "ROLE_DISTRIBUTION";
        public static final String USER_AUDIT = "USER_AUDIT";
        public static final String ACTIVE_USER_SESSION = "ACTIVE_USER_SESSION";
        public static final String MOST_ACTIVE_USERS = "MOST_ACTIVE_USERS";
        
    }

    /**
     * Parameter keys are case-sensitive; DATA is upper case, unlike the camel-case keys beside it.
     */
    public static final class RequestParams {

        public static final String PARAMS = "params";
        public static final String USER_ID = "userId";
        public static final String LOCALE = "locale";
        public static final String DATA = "DATA";
        public static final String COMPONENT_NAME = "componentName";
        public static final String DURATION = "duration";
    }

    /**
     * Some names here repeat DashboardWidget names with other values; for example
     * PASSWORD_ACTIVITY is "PASSWORDREPORT" here but "PASSWORD_ACTIVITY" there, so the enclosing
     * class must be named explicitly.
     */
    public static final class CommonConstants {

        public static final String PASSWORD_ACTIVITY = "PASSWORDREPORT";
        public static final String USER_ACTIVITY = "USERACTIVITY";
        public static final String RESOURCE_AUDIT = "ResourceAudit";
        public static final String USER_AUDIT = "UserAudit";
    }
}
