// Stand-in for the host (ADSF framework): product parameters, the integrated products, responses.
package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.authentication.ADSAuthenticator;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CommonUtil {
    public static Persistence getPersistence() {
        return PersistenceHandler.persistence;
    }

    public static Persistence getPersistence(boolean[] flags) {
        return PersistenceHandler.persistence;
    }

    private static Row firstRow(String table, String column, Object value) {
        try {
            return getPersistence().get(table, new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL)).getFirstRow(table);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getProductParamValue(String name) {
        Row row = firstRow("ADSProductParams", "PARAM_NAME", name);
        return row == null ? null : row.getString("PARAM_VALUE");
    }

    public static String getProductParamValue(String name, String defaultValue) {
        String value = getProductParamValue(name);
        return value == null ? defaultValue : value;
    }

    /** The number that ADSKeyMapper and UVHValues map a key to. */
    public static String getMappedValueFromMappingKey(String key) {
        Row mapper = firstRow("ADSKeyMapper", "UNIQUE_NAME", key);
        return firstRow("UVHValues", "PATTERN", mapper.get("CRITERIA_VALUE")).getString("GENVALUES");
    }

    public static Properties getProductDetails() throws IOException {
        Properties details = new Properties();
        details.load(CommonUtil.class.getClassLoader().getResourceAsStream("product.properties"));
        return details;
    }

    public static String getProductName() {
        try {
            return getProductDetails().getProperty("product.name");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getProductVerion() throws IOException {
        return getProductDetails().getProperty("product.version");
    }

    public static String getBuildNumber() throws IOException {
        return getProductDetails().getProperty("product.build_number");
    }

    public static String getApplicationDomainName() {
        return ADSAuthenticator.ADS_AUTHENTICATION;
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static boolean isSameHost(String clientHost) throws IOException {
        InetAddress client = InetAddress.getByName(clientHost);
        return client.isLoopbackAddress() || client.equals(InetAddress.getLocalHost());
    }

    public static String getBrowserName(HttpServletRequest request) {
        String agent = String.valueOf(request.getHeader("User-Agent"));
        for (String browser : new String[]{"Edg", "OPR", "Chrome", "Firefox", "Safari"}) {
            if (agent.contains(browser)) {
                return browser;
            }
        }
        return "Other";
    }

    public static void setResponseText(HttpServletResponse response, String text) {
        try {
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().write(String.valueOf(text));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setResponseJSON(HttpServletResponse response, String json) {
        setResponseText(response, json);
        response.setContentType("application/json;charset=UTF-8");
    }

    public static void setResponseJSON(HttpServletResponse response, JSONObject json) {
        setResponseJSON(response, json.toString());
    }

    // ---- the integrated products (table ADSProducts)

    public static JSONObject getADSProductDetails(String productName) {
        Row row = firstRow("ADSProducts", "PRODUCT_NAME", productName);
        JSONObject details = new JSONObject();
        if (row != null) {
            row.getColumns().forEach(c -> details.put(c, row.get(c)));
        }
        return details;
    }

    public static boolean isProductIntegrated(String productName) {
        Row row = firstRow("ADSProducts", "PRODUCT_NAME", productName);
        return row != null && Boolean.TRUE.equals(row.get("IS_INTEGRATED"));
    }

    /** Whether any product is integrated with this one. */
    public static boolean isProductIntegrated() {
        return firstRow("ADSProducts", "IS_INTEGRATED", true) != null;
    }

    public static String getParentAppName() {
        Row row = firstRow("ADSProducts", "IS_PARENT", true);
        return row == null ? null : row.getString("PRODUCT_NAME");
    }

    public static Long getParentProductId() {
        return getProductId(getParentAppName());
    }

    public static Long getProductId(String productName) {
        Row row = firstRow("ADSProducts", "PRODUCT_NAME", productName);
        return row == null ? null : (Long) row.get("PRODUCT_ID");
    }

    public static String getProductTagName() {
        return firstRow("ADSProducts", "PRODUCT_NAME", getProductName()).getString("TAG_NAME");
    }

    public static String getProductURL(Long productId) {
        Row row = firstRow("ADSProducts", "PRODUCT_ID", productId);
        return row == null ? null : constructURL(row.getString("PROTOCOL"), row.getString("HOST"), ((Long) row.get("PORT")).intValue());
    }

    public static String getProductURL(String productName) {
        return getProductURL(getProductId(productName));
    }

    public static String constructURL(String protocol, String host, int port) {
        return protocol + "://" + host + ":" + port;
    }
}
