// Stand-in for the host (password manager): the kind of client (header clientType) a request came from.
package com.adventnet.passtrix.mobileapi;

import javax.servlet.http.HttpServletRequest;

public class PMPAPIUtil {
    public static String getClientType(HttpServletRequest request) {
        return request.getHeader("clientType");
    }

    public static boolean isClientRequestFromAddon(String clientType) {
        return "BrowserExtension".equalsIgnoreCase(clientType);
    }
}
