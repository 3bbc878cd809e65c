// Stand-in for the host (password manager): the features of the licensed edition, from the host's licence file.
package com.adventnet.passtrix.edition;

import com.calvodex.passtrix.framework.license.LicenseManager;

public class FeatureEditionMapper {
    public static boolean isLicensed(String feature) {
        return LicenseManager.getLicenseFile().getProperty("license.features", "").contains(feature);
    }

    public static boolean isRAMLicensed() {
        return isLicensed("RAM");
    }

    public static boolean isSSHLicensed() {
        return isLicensed("SSH");
    }
}
