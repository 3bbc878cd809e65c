// Stand-in for the host (password manager): managed-service (MSP) mode and the organisation settings of the thread.
package com.adventnet.passtrix;

import java.util.HashMap;
import java.util.Map;

public class MSPUtil {
    public static boolean isMSPEnabled = "true".equalsIgnoreCase(PMPUtils.getConfiguration("ISMSPENABLED"));
    private static final ThreadLocal<Map<String, Object>> ORG_SETTINGS = ThreadLocal.withInitial(HashMap::new);

    public static String getOrgIdFromThreadLocal() {
        Object orgId = ORG_SETTINGS.get().get("ORG_ID");
        return orgId == null ? null : String.valueOf(orgId);
    }

    /** The MSP's own organisation is org 1. */
    public static boolean isMSPOrgInThread() {
        String orgId = getOrgIdFromThreadLocal();
        return orgId == null || "1".equals(orgId);
    }

    public static Map<String, Object> getAllOrgSettingsThread() {
        return new HashMap<>(ORG_SETTINGS.get());
    }

    public static void setAllOrgSettingsFromThread(Map<String, Object> settings) {
        ORG_SETTINGS.set(new HashMap<>(settings));
    }

    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
