// Stand-in for the host (ADSF framework): gives the data model of a graph component.
package com.calvodex.ads.fw.layout;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public interface ComponentDataProvider {
    boolean isDataAvailable();

    JSONObject getDataModel(HttpServletRequest request, JSONObject params);
}
