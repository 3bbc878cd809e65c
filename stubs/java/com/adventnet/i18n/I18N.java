// Stand-in for the host (password manager): the request's locale and its messages, from the host's messages.properties.
package com.adventnet.i18n;

import com.calvodex.ads.fw.i18n.ADSResourceBundle;

import java.util.Locale;

public class I18N {
    private static final ThreadLocal<Locale> REQUEST_LOCALE = ThreadLocal.withInitial(() -> Locale.US);

    public static void setRequestLocale(Locale locale) {
        REQUEST_LOCALE.set(locale);
    }

    public static String getMsg(String key) {
        return new ADSResourceBundle(REQUEST_LOCALE.get()).getString(key);
    }
}
