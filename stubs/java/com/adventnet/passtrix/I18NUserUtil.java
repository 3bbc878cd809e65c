// Stand-in for the host (password manager): messages in the locale of the request.
package com.adventnet.passtrix;

import com.adventnet.i18n.I18N;

import java.util.Locale;

public class I18NUserUtil {
    public static void setRequestLocale(Locale locale) {
        I18N.setRequestLocale(locale);
    }

    public static String getMsg(String key) {
        return I18N.getMsg(key);
    }
}
