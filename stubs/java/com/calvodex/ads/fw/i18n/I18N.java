// Stand-in for the host (ADSF framework): the message bundle of a locale or of a request.
package com.calvodex.ads.fw.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class I18N {
    private static final I18N INSTANCE = new I18N();

    public static I18N getInstance() {
        return INSTANCE;
    }

    public ADSResourceBundle getBundle(Locale locale) {
        return new ADSResourceBundle(locale);
    }

    public ADSResourceBundle getBundle(HttpServletRequest request) {
        return getBundle(I18NUtil.getLocale(request));
    }
}
