// Stand-in for the host (password manager): addresses that must answer a captcha after failed sign-ins.
package com.adventnet.passtrix;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PMPCaptchaUtil {
    static final Set<String> CAPTCHA_ADDRESSES = ConcurrentHashMap.newKeySet();

    public static void removeIPAddress(String address) {
        CAPTCHA_ADDRESSES.remove(address);
    }
}
