// Stand-in for the host (password manager): the server's port (system property host.port) and the client's address.
package com.adventnet.passtrix.client.util;

import javax.servlet.http.HttpServletRequest;

public class ClientUtil {
    public static String getServerPort() {
        return System.getProperty("host.port", "8765");
    }

    public static String getRemoteIPAddress(HttpServletRequest request) {
        return request.getRemoteAddr();
    }
}
