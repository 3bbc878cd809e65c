// Stand-in for the host (ADSF framework): the licence constants' holder; the project reads none of them.
package com.calvodex.ads.fw.license;

public interface LicenseConstants {
}
