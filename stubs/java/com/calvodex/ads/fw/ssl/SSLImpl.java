// Stand-in for the host (ADSF framework): the product's SSL settings; the host fills the keystore fields.
package com.calvodex.ads.fw.ssl;

public abstract class SSLImpl {
    public String keystoreDir;
    public String keystoreFile;
    public String keystorePass;
    public String keystoreType;

    public abstract String getHTTPSPortConnectionSettings();

    public abstract void setSSLConfiguration();
}
