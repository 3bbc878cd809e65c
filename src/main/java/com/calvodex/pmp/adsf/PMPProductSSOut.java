/*
 * Handles single sign-out requests for the product as a lazily built singleton. logout takes a
 * URL-encoded user hash, ends the RDP sessions linked to each HTTP session registered under that
 * hash, and then removes the hash's user session. logoutAll copies SAML session data onto the
 * request and, when integration and sign-out are enabled, also logs out the integrated products.
 * isSSOutEnabled reports the sign-out setting as JSON. Errors are logged at INFO rather than
 * thrown.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.calvodex.ads.fw.sso.cookie.SSOutHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.passtrix.framework.persistence.PasstrixliteUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class PMPProductSSOut {

    private static Logger out = Logger.getLogger("PMPProductSSOut");

    private static volatile PMPProductSSOut instance = null;

    private PMPProductSSOut() {
    }

    public static PMPProductSSOut getInstance() {
        if (instance == null) {
            synchronized (PMPProductSSOut.class) {
                if (instance == null) {
                    instance = new PMPProductSSOut();
                }
            }
        }
        return instance;
    }

    /**
     * Replies with plain text "SUCCESS" or "FAILED"; any exception, including a missing
     * USER_HASH_VALUE (URLDecoder.decode throws on null), leaves "FAILED".
     */
    public String logout(HttpServletRequest request, HttpServletResponse response) {
        String message = "FAILED";
        try {

            String userHashValue = URLDecoder.decode(request.getParameter("USER_HASH_VALUE"), "UTF-8");
            // RDP sessions are ended before the user session entry is removed.
            terminateSessions(userHashValue);
            SSOutHandler.removeUserSession(userHashValue);
            message = "SUCCESS";
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in SSOutAction: logout() ", e);
        }
        CommonUtil.setResponseText(response, message);
        return null;
    }

    private void terminateSessions(String userHashValue) {
        if (userHashValue != null) {
            ArrayList<HttpSession> sessionList = SSOutHandler.getSession(userHashValue);
            if (sessionList != null) {
                for (HttpSession s : sessionList) {
                    // Only sessions that have a stored value from PMPCustomSSOAuthenticator have
                    // RDP sessions to terminate; the others are skipped.
                    if (PMPCustomSSOAuthenticator.getSessionValue(s.getId()) != null) {
                        ADSIntegrationUtil.terminateRDPSessions(PMPCustomSSOAuthenticator.getSessionValue(s.getId()));
                    }
                }
            }
        }
    }

    public String logoutAll(HttpServletRequest request, HttpServletResponse response) {
        try {
            try {
                // Each SAML value is read from session data and set as a request attribute; if any
                // read fails, the rest are skipped, but logout still goes on.
                request.setAttribute("SAML_SESSION_INDEX", PasstrixliteUtil.getSessionDataTypeAttribute(request, "SAML_SESSION_INDEX"));
                request.setAttribute("SAML_SUBJECT", PasstrixliteUtil.getSessionDataTypeAttribute(request, "SAML_SUBJECT"));
                request.setAttribute("SAML_NAMEID_FORMAT", PasstrixliteUtil.getSessionDataTypeAttribute(request, "SAML_NAMEID_FORMAT"));
                request.setAttribute("IS_LOGIN_VIA_SAML", PasstrixliteUtil.getSessionDataTypeAttribute(request, "IS_LOGIN_VIA_SAML"));
            } catch (Exception ex) {
                out.log(Level.INFO, "Exception in SSOutAction: setting SAML Parameters in request ", ex);
            }
            if (CommonUtil.isProductIntegrated() && SSOutHandler.isSSOutEnabled()) {
                // Unlike logout, the hash is optional here; without it only the integrated
                // products are logged out.
                if (request.getParameter("USER_HASH_VALUE") != null) {
                    String userHashValue = URLDecoder.decode(request.getParameter("USER_HASH_VALUE"), "UTF-8");
                    terminateSessions(userHashValue);
                }
                SSOutHandler ssout = new SSOutHandler();
                ssout.logoutIntegratedProducts(request);
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in SSOutAction: logoutAll() ", e);
        }
        // Returns the same view name whether or not any step failed.
        return "logoutPage";
    }

    public String isSSOutEnabled(HttpServletRequest request, HttpServletResponse response) {
        try {
            JSONObject message = new JSONObject();
            // The body is {"SSOut":true} or {"SSOut":false}.
            message.put("SSOut", SSOutHandler.isSSOutEnabled());
            CommonUtil.setResponseText(response, message.toString());
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in SSOutAction: isSSOutEnabled() ", e);
        }
        return null;
    }
}
