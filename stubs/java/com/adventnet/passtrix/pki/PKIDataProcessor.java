// Stand-in for the host (password manager): the key manager's part of the licence, from the host's licence file.
package com.adventnet.passtrix.pki;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.calvodex.passtrix.framework.license.LicenseManager;

public class PKIDataProcessor {
    public static String getKeyMangagerTotalLicenseCount() {
        return LicenseManager.getLicenseFile().getProperty("keys");
    }

    public static boolean isSSLOnlyLicensed() {
        return FeatureEditionMapper.isLicensed("SSL_ONLY");
    }
}
