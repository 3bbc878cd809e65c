// Stand-in for the host (ADSF framework): a product's check of each REST API call.
package com.calvodex.ads.fw.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RestAPIAuthorization {
    boolean isAuthorized(HttpServletRequest request) throws Exception;

    void cleanupTask(HttpServletRequest request, HttpServletResponse response);
}
