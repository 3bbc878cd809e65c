// Stand-in for the host (password manager): the installed licence, read from the host's licence file
// (system property host.license, by default license.properties on the class path). Days left count from today.
package com.calvodex.passtrix.framework.license;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Properties;

public class LicenseManager {
    public static Properties getLicenseFile() {
        String file = System.getProperty("host.license");
        try (InputStream in = file == null ? LicenseManager.class.getClassLoader().getResourceAsStream("license.properties") : new FileInputStream(file)) {
            Properties license = new Properties();
            license.load(in);
            return license;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the licence file", e);
        }
    }

    public static String getCompanyName() {
        return getLicenseFile().getProperty("license.company");
    }

    public static String getCurrentProductName() {
        return getLicenseFile().getProperty("license.product");
    }

    /** The expiry date, "yyyy MM dd". */
    public static String evalExpiryDate() {
        return getLicenseFile().getProperty("license.expiry");
    }

    public static String userType() {
        return getLicenseFile().getProperty("license.user_type");
    }

    public static long getEvaluationDays() {
        return daysUntil(evalExpiryDate());
    }

    public static long daysUntil(String date) {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy MM dd")));
    }
}
