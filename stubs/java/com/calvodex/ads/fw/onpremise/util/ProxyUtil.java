// Stand-in for the host (ADSF framework): whether a proxy forwarded the request.
package com.calvodex.ads.fw.onpremise.util;

import javax.servlet.http.HttpServletRequest;

public class ProxyUtil {
    public static boolean isForwardedRequest(HttpServletRequest request) {
        return request.getHeader("X-Forwarded-For") != null || request.getHeader("Forwarded") != null;
    }
}
