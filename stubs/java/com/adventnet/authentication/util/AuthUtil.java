// Stand-in for the host (password manager): the name of the machine it runs on.
package com.adventnet.authentication.util;

import java.net.InetAddress;

public class AuthUtil {
    public static String getLocalHostName() throws Exception {
        return InetAddress.getLocalHost().getHostName();
    }
}
