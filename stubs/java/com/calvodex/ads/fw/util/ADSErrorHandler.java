// Stand-in for the host (ADSF framework): an error code with its message.
package com.calvodex.ads.fw.util;

import com.adventnet.i18n.I18N;

import org.json.JSONObject;

public class ADSErrorHandler {
    public static JSONObject getErrorObject(String errorCode) {
        return new JSONObject().put("ERROR_CODE", errorCode).put("ERROR_MESSAGE", I18N.getMsg("ads.error." + errorCode));
    }
}
