// Stand-in for the host (password manager): messages in the locale of the request.
package com.adventnet.passtrix.utils;

import com.adventnet.i18n.I18N;

public class I18NUtil {
    public static String getMsg(String key) {
        return I18N.getMsg(key);
    }
}
