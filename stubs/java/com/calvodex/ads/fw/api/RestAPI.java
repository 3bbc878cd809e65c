// Stand-in for the host (ADSF framework): a REST call over HTTP to an integrated product's URL.
package com.calvodex.ads.fw.api;

import com.calvodex.ads.fw.util.CommonUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.stream.Collectors;

public class RestAPI {
    private String responseText;

    public void execute(Long productId, String apiName, Properties params) throws Exception {
        String url = CommonUtil.getProductURL(productId);
        if (url == null) {
            throw new Exception("No product with id " + productId);
        }
        String query = params.stringPropertyNames().stream()
                .map(k -> URLEncoder.encode(k, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(params.getProperty(k), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        try (InputStream in = new URL(url + "/RestAPI/" + apiName + "?" + query).openStream()) {
            responseText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getResponseText() {
        return responseText;
    }
}
