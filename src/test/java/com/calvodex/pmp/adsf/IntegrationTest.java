/*
 * Exercises the integration layer between the product and its parent suite. This covers
 * integration settings and SSL updates over HTTP, the graph model, the ADSFAccessImpl singleton's
 * product lookups and URL building, table reads and updates, REST calls to an integrated product,
 * the custom SSO flag and two helpers. start copies server.xml into a class-wide temporary folder
 * and points host.conf there, so the SSL test's backup and rewrite happen in that folder. Tests
 * that change the parent product's PORT leave it at the running host's port, so URLs built from it
 * keep reaching that host.
 */
package com.calvodex.pmp.adsf;

import static examplehost.HostClient.encode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import examplehost.FakeRequest;
import examplehost.HostClient;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Integration, SSL and graph hooks, and the password manager's calls into ADSF. */
class IntegrationTest {
    static HostClient host;
    static final ADSFAccessImpl ADSF = ADSFAccessImpl.getInstance();
    /**
     * Static, so one folder serves the whole class and the copied server.xml carries over between
     * tests.
     */
    @TempDir
    static Path conf;

    @BeforeAll
    static void start() throws Exception {
        host = new HostClient();
        Files.copy(Path.of("stubs/conf/server.xml"), conf.resolve("server.xml"));
        // The SSL test reads server.xml back from this folder, so the host must be pointed here
        // before any SSL request.
        System.setProperty("host.conf", conf.toString());
    }

    static DataObject product(Long id) throws Exception {
        // The ADSProducts rows whose PRODUCT_ID equals id.
        return CommonUtil.getPersistence().get("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "PRODUCT_ID"), id, QueryConstants.EQUAL));
    }

    @Test
    void japaneseParentConsoleTurnsLanguagesToJapanese() throws Exception {
        // An en_US parent locale leaves the default user language at en.
        assertEquals("en", new JSONObject(host.get("/integrationSettings?PARENT_APP_LOCALE=en_US")).get("DEFAULTUSERLANGUAGE"));
        JSONObject languages = new JSONObject(host.get("/integrationSettings?PARENT_APP_LOCALE=ja_JP"));
        // A ja_JP parent locale sets every user's language and the default language to ja. The
        // exact string also fixes the key order.
        assertEquals("{\"Auditor\":\"ja\",\"Locked\":\"ja\",\"DEFAULTUSERLANGUAGE\":\"ja\",\"Guest\":\"ja\",\"John\":\"ja\",\"Admin\":\"ja\"}", languages.toString());
        // The locale is kept as the PARENT_APP_LOCALE product parameter as well.
        assertEquals("ja_JP", CommonUtil.getProductParamValue("PARENT_APP_LOCALE"));
    }

    @Test
    void sslSettingsAreWrittenAfterABackup() throws Exception {
        // The answer is the port, both for a plain request and for one that changes the keystore.
        assertEquals("7272", host.get("/ssl"));
        assertEquals("7272", host.get("/ssl?keystoreDir=" + encode(conf.toString()) + "&keystoreFile=conf/new.keystore&keystorePass=secret&keystoreType=PKCS12"));
        // The change leaves exactly one server_backup_ file in the folder besides the rewritten
        // server.xml.
        assertEquals(1, conf.toFile().list((d, n) -> n.startsWith("server_backup_")).length);
        String serverXml = Files.readString(conf.resolve("server.xml"));
        assertTrue(serverXml.contains("keystoreFile=\"conf/new.keystore\" keystorePass=\"secret\" keystorePassEncrypted=\"false\" keystoreType=\"PKCS12\""));
        // A keystore directory that does not exist still leads to server.xml being rewritten.
        host.get("/ssl?keystoreDir=" + encode(conf.resolve("missing").toString()) + "&keystoreFile=conf/other.keystore&keystorePass=p&keystoreType=JKS");
        assertTrue(Files.readString(conf.resolve("server.xml")).contains("keystoreFile=\"conf/other.keystore\""));
    }

    @Test
    void graphModelWithTheDomainNameAndItsGraphRow() throws Exception {
        // The short domain CORP is resolved to its full name, and component 105 supplies the graph
        // type and duration 8.
        JSONObject model = new JSONObject(host.get("/graph?params=" + encode("{\"domainName\":\"CORP\",\"componentId\":105}")));
        assertEquals("corp.example.com", model.get("domainName"));
        assertEquals("pie", model.get("GRAPH_TYPE"));
        assertEquals(true, model.get("isDataAvailable"));
        assertEquals(8, model.get("duration"));
        // An unknown domain comes back as given, and an unknown component marks the data
        // unavailable.
        JSONObject unknown = new JSONObject(host.get("/graph?params=" + encode("{\"domainName\":\"nowhere\",\"componentId\":999}")));
        assertEquals("nowhere", unknown.get("domainName"));
        assertEquals(false, unknown.get("isDataAvailable"));
    }

    @Test
    void integratedProducts() {
        assertEquals("CalvoDex AD360", ADSF.getParentAppName());
        assertEquals("AD360", ADSF.getProdDetails().get("TAG_NAME"));
        assertTrue(ADSF.isProductIntegrated("CalvoDex AD360"));
        // This product is not reported as integrated, yet its id and URL still resolve below.
        assertFalse(ADSF.isProductIntegrated("CalvoDex Log360"));
        assertEquals(2L, ADSF.getParentprodID());
        assertEquals(3L, ADSF.getProdID("CalvoDex Log360"));
        assertEquals("http://127.0.0.1:8766", ADSF.getProductURL("CalvoDex Log360"));
        assertEquals("https://pmp.example.com:7272", ADSF.constructURL("https", "pmp.example.com", 7272));
        assertEquals("PMP", ADSF.getTagName());
        assertEquals("CalvoDex PasswordManager Pro", ADSF.getProdName());
        assertEquals("CalvoDex Log360", ADSF.getMEProd(false));
        // A request built from an empty parameter map gives the browser name Other.
        assertEquals("Other", ADSF.getBrowserName(FakeRequest.of(Map.of())));
    }

    @Test
    void tablesAreReadAndUpdated() throws Exception {
        // Exactly one product row is flagged IS_PARENT.
        Iterator rows = ADSF.getRows("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "IS_PARENT"), true, QueryConstants.EQUAL));
        assertEquals("CalvoDex AD360", ((Row) rows.next()).get("PRODUCT_NAME"));
        assertFalse(rows.hasNext());
        DataObject parent = product(2L);
        Row row = parent.getFirstRow("ADSProducts");
        row.set("PORT", 9000L);
        parent.updateRow(row);
        // updateDo with a true flag stores the change, and getProdURL reflects port 9000 straight
        // after.
        ADSF.updateDo(new boolean[]{true}, parent);
        assertEquals("http://127.0.0.1:9000", ADSF.getProdURL());
        row.set("PORT", (long) host.port);
        // The port is set back to the host's and stored through updateDoflagLess, so later calls
        // reach the running host again.
        ADSF.updateDoflagLess(parent);
        assertEquals("http://127.0.0.1:" + host.port, ADSF.getProdURL());
    }

    @Test
    void restCallsReachTheIntegratedProduct() throws Exception {
        DataObject parent = product(2L);
        Row row = parent.getFirstRow("ADSProducts");
        // Points the parent product at the running host so the REST call below lands there.
        row.set("PORT", (long) host.port);
        parent.updateRow(row);
        ADSF.updateDoflagLess(parent);
        Properties params = new Properties();
        params.setProperty("methodToCall", "isSSOutEnabled");
        assertEquals("{\"SSOut\":true}", ADSF.getRESTAPIresponse(2L, "PMPProductSSOut", params));
        // An unknown product id gives an empty string rather than an exception.
        assertEquals("", ADSF.getRESTAPIresponse(99L, "PMPProductSSOut", params));
    }

    @Test
    void testConnectionTriesTheUrl() throws Exception {
        assertTrue(ADSF.testConnection("http://127.0.0.1:" + host.port + "/"));
        int closedPort;
        // Binding port 0 gets a free port, and closing it again leaves a port with no listener for
        // the failing check.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(ADSF.testConnection("http://127.0.0.1:" + closedPort + "/"));
    }

    static Object customSSOEnabled() throws Exception {
        // Reads IS_ENABLED of the CUSTOM_SSO row. getFirstRow needs that row to exist.
        return CommonUtil.getPersistence().get("ADSFeatures", new Criteria(Column.getColumn("ADSFeatures", "FEATURE_NAME"), "CUSTOM_SSO", QueryConstants.EQUAL)).getFirstRow("ADSFeatures").get("IS_ENABLED");
    }

    @Test
    void customSSOFeatureFollowsTheSystemProperty() throws Exception {
        System.setProperty("adsf.integration.custom.sso.enabled", "true");
        // The flag follows the property: true while it is set to true, false once it is cleared.
        ADSF.updateADSFSSSOenabled();
        assertEquals(true, customSSOEnabled());
        System.clearProperty("adsf.integration.custom.sso.enabled");
        ADSF.updateADSFSSSOenabled();
        assertEquals(false, customSSOEnabled());
    }

    @Test
    void helpers() throws Exception {
        // The expected value is the string's instant taken as UTC, shifted by the default zone's
        // offset, so the string is parsed as local time.
        assertEquals(1797330600000L - java.util.TimeZone.getDefault().getOffset(1797330600000L), CommonUtil.getDateFromString("2026-12-15 10:30:00").getTime());
        // Overrides replace a parameter's values and keep the rest: a stays 1, b becomes 3, the
        // map holds two keys, and the absent c gives null.
        HttpServletRequest wrapped = new PMPCutomHttpServletRequestWrapper(FakeRequest.of(Map.of("a", "1", "b", "2")), Map.of("b", new String[]{"3"}));
        assertEquals("1", wrapped.getParameter("a"));
        assertEquals("3", wrapped.getParameter("b"));
        assertEquals(2, wrapped.getParameterMap().size());
        assertNull(wrapped.getParameterValues("c"));
        // Without overrides the wrapper passes parameters through unchanged.
        assertEquals("1", new PMPCutomHttpServletRequestWrapper(FakeRequest.of(Map.of("a", "1"))).getParameter("a"));
    }
}
