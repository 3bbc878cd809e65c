// Stand-in for the host (ADSF framework): the name of the local (product) authentication domain.
package com.calvodex.ads.fw.authentication;

public class ADSAuthenticator {
    public static final String ADS_AUTHENTICATION = "@MSP";
}
