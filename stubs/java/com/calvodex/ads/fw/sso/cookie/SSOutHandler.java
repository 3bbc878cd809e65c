// Stand-in for the host (ADSF framework): the HTTP sessions of each user hash, from sign-on to sign-out.
package com.calvodex.ads.fw.sso.cookie;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.domain.ADSDomainHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.passtrix.framework.persistence.PasstrixliteUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SSOutHandler {
    private static final Logger LOGGER = Logger.getLogger(SSOutHandler.class.getName());
    private static final Map<String, ArrayList<HttpSession>> SESSIONS = new ConcurrentHashMap<>();

    /** A configured domain's name, else the name as given. */
    public static String getDomainName(String domainName) {
        try {
            return ADSDomainHandler.getDomainDetails(domainName).optString("DOMAIN_NAME", domainName);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getHostName(HttpServletRequest request) {
        return request.getRemoteHost();
    }

    public static String getHashValue(String value) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void addUserSession(String hashValue, HttpSession session) {
        SESSIONS.computeIfAbsent(hashValue, h -> new ArrayList<>()).add(session);
    }

    public static ArrayList<HttpSession> getSession(String hashValue) {
        return SESSIONS.get(hashValue);
    }

    /** Ends the sessions kept for the hash. */
    public static void removeUserSession(String hashValue) {
        ArrayList<HttpSession> sessions = SESSIONS.remove(hashValue);
        if (sessions != null) {
            sessions.forEach(HttpSession::invalidate);
        }
    }

    public static boolean isSSOutEnabled() throws Exception {
        Row feature = CommonUtil.getPersistence().get("ADSFeatures", new Criteria(Column.getColumn("ADSFeatures", "FEATURE_NAME"), "SSOUT", QueryConstants.EQUAL)).getFirstRow("ADSFeatures");
        return feature != null && Boolean.TRUE.equals(feature.get("IS_ENABLED"));
    }

    /** Asks every integrated product to sign the session's user out. */
    public void logoutIntegratedProducts(HttpServletRequest request) throws Exception {
        Properties params = new Properties();
        params.setProperty("methodToCall", "logout");
        params.setProperty("USER_HASH_VALUE", String.valueOf(PasstrixliteUtil.getSessionDataTypeAttribute(request, "ADSF_USERHASH_VALUE")));
        for (Iterator products = CommonUtil.getPersistence().get("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "IS_INTEGRATED"), true, QueryConstants.EQUAL)).getRows("ADSProducts"); products.hasNext(); ) {
            Row product = (Row) products.next();
            try {
                new RestAPI().execute((Long) product.get("PRODUCT_ID"), "SSOut", params);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Sign-out of " + product.get("PRODUCT_NAME") + " failed", e);
            }
        }
    }
}
