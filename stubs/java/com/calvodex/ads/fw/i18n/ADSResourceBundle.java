// Stand-in for the host (ADSF framework): the host's messages.properties; an unknown key gives the key back.
package com.calvodex.ads.fw.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ADSResourceBundle {
    private final ResourceBundle bundle;

    public ADSResourceBundle(Locale locale) {
        bundle = ResourceBundle.getBundle("messages", locale);
    }

    public String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
