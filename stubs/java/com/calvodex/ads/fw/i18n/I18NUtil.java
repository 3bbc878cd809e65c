// Stand-in for the host (ADSF framework): a locale from "en_US" or from the request.
package com.calvodex.ads.fw.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class I18NUtil {
    public static Locale getLocale(String locale) {
        String[] parts = locale.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static Locale getLocale(HttpServletRequest request) {
        return request.getLocale();
    }
}
