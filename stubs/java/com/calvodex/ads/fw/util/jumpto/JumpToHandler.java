// Stand-in for the host (ADSF framework): whether a URL answers over HTTP.
package com.calvodex.ads.fw.util.jumpto;

import java.net.HttpURLConnection;
import java.net.URL;

public class JumpToHandler {
    public static boolean testConnection(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
