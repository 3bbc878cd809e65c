/*
 * Checks who may call the REST endpoints, along with the product details and product version
 * servlets of the running host. dashboard and licence build the two most used requests. Refusals
 * come back as bare error-code strings, with the HTTP status read from host.status. Some tests
 * change shared state: the role grant and the login pattern settings stay in place afterwards,
 * while os.name and MSPUtil.isMSPEnabled are restored in finally.
 */
package com.calvodex.pmp.adsf;

import static examplehost.HostClient.encode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.integration.IntegrationHandler;
import com.calvodex.ads.fw.util.CommonUtil;

import examplehost.HostClient;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** REST API authorization, product details, product version. */
class RestApiTest {
    static HostClient host;

    @BeforeAll
    static void start() throws Exception {
        host = new HostClient();
    }

    static String dashboard(String user, String extra) throws Exception {
        // The user name is URL-encoded so a domain form with a backslash survives the query
        // string. extra is appended as given.
        return host.get("/RestAPI/GetDashboard?methodToCall=loadContainers&userName=" + encode(user) + extra + "&params=" + encode("{\"userId\":1}"));
    }

    static String licence(String user) throws Exception {
        // Unlike dashboard, the user name is not encoded, so only plain names fit here.
        return host.get("/RestAPI/LicenseMgr?methodToCall=getLicenseDetails&isProductUser=true&userName=" + user);
    }

    @Test
    void permittedUserReachesDashboardAndLicence() throws Exception {
        assertTrue(dashboard("admin", "&isProductUser=true").contains("\"CONTAINER_ID\":1"));
        assertTrue(licence("admin").contains("\"LICENSE_TO\":\"Example Corp\""));
    }

    @Test
    void refusalsAnswerTheirErrorCode() throws Exception {
        // The guest gets 00000008 with status 403 for the dashboard, and the auditor gets the same
        // code for the licence.
        assertEquals("00000008", dashboard("guest", "&isProductUser=true"));
        assertEquals(403, host.status);
        assertEquals("00000008", licence("auditor"));
        assertEquals("00000013", dashboard("locked", "&isProductUser=true"));
        // Leaving out params is refused with its own code.
        assertEquals("00000009", host.get("/RestAPI/GetDashboard?methodToCall=loadContainers&userName=admin&isProductUser=true"));
        // Grants the Dashboard feature to the Password User role in the store. After the grant,
        // the guest reaches the dashboard when signing in with the @MSP domain instead of as a
        // product user.
        DataObject roles = new DataObject();
        Row dashboard = new Row("Ptrx_RoleFeature");
        dashboard.set("ROLE_NAME", "Password User");
        dashboard.set("FEATURE_ROLE", "Dashboard");
        roles.updateRow(dashboard);
        CommonUtil.getPersistence().update(roles);
        assertTrue(dashboard("guest", "&domainName=" + encode("@MSP")).contains("CONTAINER_ID"));
    }

    @Test
    void domainUserNameIsBuiltFromThePatterns() throws Exception {
        // The backslash form of login works with the short domain. A bare login with the full
        // domain is refused until the patterns below are stored.
        assertTrue(dashboard("CORP\\jdoe", "&domainName=CORP").contains("CONTAINER_ID"));
        assertEquals("00000008", dashboard("jdoe", "&domainName=corp.example.com"));
        Properties patterns = new Properties();
        patterns.setProperty("LOGIN_NAME_PATTERN", "DOMAIN_NAME\\LOGIN_NAME");
        patterns.setProperty("DOMAIN_NAME_PATTERN", "DOMAIN_NAME");
        // With these patterns stored, a bare login with the full domain reaches the dashboard,
        // while an unknown domain gives 00000004.
        IntegrationHandler.updateProductSettings(null, patterns);
        assertTrue(dashboard("jdoe", "&domainName=corp.example.com").contains("CONTAINER_ID"));
        assertEquals("00000004", dashboard("jdoe", "&domainName=nowhere"));
    }

    @Test
    void productDetailsGiveTheGuidOnWindowsOnly() throws Exception {
        String details = "/RestAPI/PMPProductDetails?methodToCall=getProductDetails";
        // Away from Windows the details object is empty.
        assertEquals("{}", host.get(details));
        String os = System.getProperty("os.name");
        // os.name is swapped only inside try and restored in finally. Switching MSP on changes the
        // GUID returned.
        System.setProperty("os.name", "Windows Server 2022");
        try {
            assertEquals("{DE85D3A9-A050-4925-A612-80D1C017F669}", new JSONObject(host.get(details)).get("GUID"));
            MSPUtil.isMSPEnabled = true;
            assertEquals("{ED5FAA20-1979-4C73-B145-7E62B0F31010}", new JSONObject(host.get(details)).get("GUID"));
        } finally {
            MSPUtil.isMSPEnabled = false;
            System.setProperty("os.name", os);
        }
    }

    static String version(String form, String forwardedFor) throws Exception {
        return host.call("/servlet/GetProductVersion", form, forwardedFor);
    }

    @Test
    void productVersionForAnIntegrationUser() throws Exception {
        JSONObject version = new JSONObject(version("USERNAME=admin&PASSWORD=Admin%40123", null));
        assertEquals("CalvoDex PasswordManager Pro", version.get("PRODUCT_NAME"));
        assertEquals("13.1.0", version.get("PRODUCT_VERSION"));
        assertEquals("postgres", version.get("DB_TYPE"));
        assertEquals(4711, version.get("PRODUCT_SEQ_NO"));
        assertEquals(true, version.get("IS_PRIMARY_SERVER"));
        String domainUser = version("USERNAME=jdoe&PASSWORD=Jdoe%40123&isProductUser=false&domainName=CORP", null);
        // A domain user with isProductUser=false also gets the version, checked here by its build
        // number.
        assertEquals("13100", new JSONObject(domainUser).get("BUILD_NUMBER"));
    }

    @Test
    void productVersionRefusals() throws Exception {
        // A wrong password, the guest and the locked user all get the same 00004000 code.
        assertEquals("00004000", new JSONObject(version("USERNAME=admin&PASSWORD=wrong", null)).get("ERROR_CODE"));
        assertEquals("00004000", new JSONObject(version("USERNAME=guest&PASSWORD=Guest%40123", null)).get("ERROR_CODE"));
        assertEquals("00004000", new JSONObject(version("USERNAME=locked&PASSWORD=Locked%40123", null)).get("ERROR_CODE"));
        // An empty form still answers the version, but the same form with a forwarded-for value is
        // refused with 00007.
        assertTrue(version("", null).contains("PRODUCT_VERSION"));
        assertEquals("00007", version("", "192.0.2.10"));
    }
}
