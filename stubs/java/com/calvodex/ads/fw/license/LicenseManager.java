// Stand-in for the host (ADSF framework): licences of the suite's products. This host accepts no licence:
// validating or applying one always fails.
package com.calvodex.ads.fw.license;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LicenseManager {
    private final String productName;
    private final String licenseContent;

    public LicenseManager(String productName, String licenseContent) {
        this.productName = productName;
        this.licenseContent = licenseContent;
    }

    public static String getLicenseCode() {
        return com.calvodex.passtrix.framework.license.LicenseManager.getLicenseFile().getProperty("license.code");
    }

    public boolean isValidateLicense() throws Exception {
        throw new Exception("Licence refused: this host validates no licence for " + productName);
    }

    public void applyLicense() throws Exception {
        throw new Exception("Licence refused: this host applies no licence for " + productName);
    }

    /** Saves the licence to the host's licence folder (system property host.license.dir) and gives its place. */
    public String getLicenseFileLocation() throws Exception {
        File folder = new File(System.getProperty("host.license.dir", System.getProperty("java.io.tmpdir")));
        File file = new File(folder, productName.replaceAll("\\W", "_") + "_license.xml");
        Files.write(file.toPath(), licenseContent.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }
}
