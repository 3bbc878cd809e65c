// Stand-in for the host (password manager): high-availability status, from the host's product.properties.
package com.adventnet.passtrix.restapi.utils.server;

import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Properties;

import org.json.JSONObject;

public class HAServerAPIUtils {
    public static JSONObject getHAStatus() throws Exception {
        Properties details = CommonUtil.getProductDetails();
        JSONObject status = new JSONObject().put("haStatus", details.getProperty("ha.status"));
        if (details.containsKey("ha.primary")) {
            status.put("isPrimaryServer", Boolean.parseBoolean(details.getProperty("ha.primary")));
        }
        return status;
    }
}
