// Stand-in for the host (password manager): the global two-factor setting.
package com.adventnet.passtrix;

public class TwoFactorAuthUtils {
    public static boolean isTwoFactorEnabledGlobaly() {
        return "true".equalsIgnoreCase(PMPUtils.getConfiguration("TWOFACTOR_ENABLED"));
    }
}
