/*
 * Drives single sign-on, single sign-out and admin console sign-in against the running host and
 * checks where each one lands. signOn sends login, domain and ticket. The three-argument form
 * computes a valid ticket as the hash of login followed by domain, and the four-argument form lets
 * a test send a ticket of its own. Two-factor is turned on only inside its test and turned off in
 * finally, while the login pattern stored by the domain test stays in place afterwards.
 */
package com.calvodex.pmp.adsf;

import static examplehost.HostClient.encode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.integration.IntegrationHandler;
import com.calvodex.ads.fw.sso.cookie.SSOutHandler;
import com.calvodex.ads.fw.sso.cookie.Ticket;

import examplehost.FakeRequest;
import examplehost.HostClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Single sign-on, single sign-out, admin console sign-in, the user's hash and sessions. */
class SignOnTest {
    static HostClient host;

    @BeforeAll
    static void start() throws Exception {
        host = new HostClient();
    }

    static String signOn(String login, String domain, boolean isDomain, String ticket) throws Exception {
        // Login and domain are URL-encoded, and the ticket is sent as given.
        return host.get("/sso?loginName=" + encode(login) + "&domainName=" + encode(domain) + "&isDomainAuthentication=" + isDomain + "&ticket=" + ticket);
    }

    static String signOn(String login, String domain, boolean isDomain) throws Exception {
        // For admin and @MSP the ticket is the hash of admin@MSP.
        return signOn(login, domain, isDomain, SSOutHandler.getHashValue(login + domain));
    }

    @Test
    void localUserSignsOn() throws Exception {
        assertEquals("/AuthenticationHandler", signOn("admin", "@MSP", false));
        // With two-factor on, the same sign-on lands on /two_factor_auth. Turning it off in
        // finally lets other sign-ons land on /AuthenticationHandler.
        PMPUtils.updateConfiguration("TWOFACTOR_ENABLED", "true");
        try {
            assertEquals("/two_factor_auth", signOn("admin", "@MSP", false));
        } finally {
            PMPUtils.updateConfiguration("TWOFACTOR_ENABLED", "false");
        }
    }

    @Test
    void domainUserIsMappedThroughTheDomainAndPatterns() throws Exception {
        // The login already carries the full domain with a backslash, and the domain argument has
        // a suffix after @.
        assertEquals("/AuthenticationHandler", signOn("corp.example.com\\jdoe", "corp.example.com@acme", true));
        Properties patterns = new Properties();
        patterns.setProperty("LOGIN_NAME_PATTERN", "DOMAIN_NAME\\LOGIN_NAME");
        IntegrationHandler.updateProductSettings(null, patterns);
        // Once LOGIN_NAME_PATTERN is stored, a bare login with the short domain also signs on.
        assertEquals("/AuthenticationHandler", signOn("jdoe", "CORP", true));
    }

    @Test
    void refusals() throws Exception {
        // The locked user is refused with an empty name in the brackets, while an unknown user's
        // name is shown. The first refusal answers status 401.
        assertEquals("Sign-on refused: No such account configured for the user []", signOn("locked", "@MSP", false));
        assertEquals(401, host.status);
        assertEquals("Sign-on refused: No such account configured for the user [nobody]", signOn("nobody", "@MSP", false));
        // A ticket that is not the expected hash is refused with the invalid-ticket message key.
        assertEquals("Sign-on refused: ads.login.authentication_error_invalid_ticket", signOn("admin", "@MSP", false, "forged"));
    }

    @Test
    void organizationOfTheSessionMustExist() throws Exception {
        // The ticket is built directly and handed to the authenticator through init, bypassing the
        // sign-on URL.
        Ticket ticket = new Ticket();
        ticket.loginName = "admin";
        ticket.domainName = "@MSP";
        PMPCustomSSOAuthenticator authenticator = new PMPCustomSSOAuthenticator();
        authenticator.init(ticket);
        HttpServletRequest request = FakeRequest.of(Map.of());
        // The organisation is checked here with MSP switched on, and finally switches it back off
        // for other tests.
        MSPUtil.isMSPEnabled = true;
        try {
            request.getSession().setAttribute("ORGNAME", "acme");
            // A known organisation sets SETORGVALUESINCOOKIE to 2. An unknown one makes
            // setSessionAttributes throw LoginException.
            authenticator.setSessionAttributes(request);
            assertEquals("2", request.getSession().getAttribute("SETORGVALUESINCOOKIE"));
            request.getSession().setAttribute("ORGNAME", "nowhere");
            assertThrows(LoginException.class, () -> authenticator.setSessionAttributes(request));
        } finally {
            MSPUtil.isMSPEnabled = false;
        }
    }

    @Test
    void signOutEndsTheSessionsOfTheHash() throws Exception {
        // Installs a JVM-wide cookie manager for this test's requests and removes it in finally.
        CookieHandler.setDefault(new CookieManager());
        try {
            signOn("admin", "@MSP", false);
            // The hash of admin and @MSP keys the user's sessions, and at least one exists after
            // signing on.
            String hash = ADSFAccessImpl.getInstance().getADSFhashValue("admin", "@MSP", FakeRequest.of(Map.of()));
            assertTrue(ADSFAccessImpl.getInstance().getSession(hash).size() > 0);
            assertTrue(host.get("/logoutAll").contains("You have been signed out."));
            assertEquals("{\"SSOut\":true}", host.get("/RestAPI/PMPProductSSOut?methodToCall=isSSOutEnabled"));
            // logout with the hash answers SUCCESS, removes the sessions of that hash and marks
            // audit session S-1001 Ended. Without the hash it answers FAILED.
            assertEquals("SUCCESS", host.get("/RestAPI/PMPProductSSOut?methodToCall=logout&USER_HASH_VALUE=" + hash));
            assertNull(ADSFAccessImpl.getInstance().getSession(hash));
            Row session = com.calvodex.ads.fw.util.CommonUtil.getPersistence().get("Ptrx_UserAudit", new Criteria(Column.getColumn("Ptrx_UserAudit", "SESSIONID"), "S-1001", QueryConstants.EQUAL)).getFirstRow("Ptrx_UserAudit");
            assertEquals("Ended", session.get("STATUS"));
            assertEquals("FAILED", host.get("/RestAPI/PMPProductSSOut?methodToCall=logout"));
        } finally {
            CookieHandler.setDefault(null);
        }
    }

    @Test
    void adminConsoleSignIn() throws Exception {
        // Only the admin with the right password gets true. The guest, a wrong password and the
        // locked user all get false.
        assertEquals("true", host.get("/adminLogin?USERNAME=admin&PASSWORD=Admin%40123"));
        assertEquals("false", host.get("/adminLogin?USERNAME=guest&PASSWORD=Guest%40123"));
        assertEquals("false", host.get("/adminLogin?USERNAME=admin&PASSWORD=wrong"));
        assertEquals("false", host.get("/adminLogin?USERNAME=locked&PASSWORD=Locked%40123"));
    }
}
