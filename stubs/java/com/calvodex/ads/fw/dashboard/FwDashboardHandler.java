// Stand-in for the host (ADSF framework): turns the calendar offset asked for ("duration") into startDate and endDate.
package com.calvodex.ads.fw.dashboard;

import com.calvodex.ads.fw.common.layout.customization.CalendarRangeOffset;

import org.json.JSONObject;

public class FwDashboardHandler {
    public static void setDateInRequest(JSONObject params) {
        if (params.has("duration")) {
            long[] range = CalendarRangeOffset.getRange(params.getLong("duration"));
            params.put("startDate", range[0]);
            params.put("endDate", range[1]);
        }
    }
}
