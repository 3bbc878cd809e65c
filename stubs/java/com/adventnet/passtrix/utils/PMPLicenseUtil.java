// Stand-in for the host (password manager): details of the installed licence, from the host's licence file.
package com.adventnet.passtrix.utils;

import com.adventnet.i18n.I18N;
import com.calvodex.passtrix.framework.license.LicenseManager;

import java.util.Properties;

public class PMPLicenseUtil {
    public static String getLicenseTypeDisplayName() {
        return LicenseManager.getLicenseFile().getProperty("license.type");
    }

    public static boolean isPerpetual() {
        return Boolean.parseBoolean(LicenseManager.getLicenseFile().getProperty("license.perpetual"));
    }

    public static boolean isTrialLicense(String userType) {
        return "Trial".equalsIgnoreCase(userType);
    }

    /** Days left of the maintenance (AMS) period, "" when the licence has none. */
    public static String getAMSExpiryDays() {
        String expiry = LicenseManager.getLicenseFile().getProperty("license.ams_expiry");
        return expiry == null ? "" : "<b>" + LicenseManager.daysUntil(expiry) + "</b> " + I18N.getMsg("Days");
    }

    public static Properties getWeildProperties() {
        return LicenseManager.getLicenseFile();
    }

    public static String getLicenseAdminCount() {
        return LicenseManager.getLicenseFile().getProperty("admins");
    }
}
