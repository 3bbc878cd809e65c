/*
 * Drives the dashboard REST endpoints of a running host over HTTP and checks their JSON: the
 * container layout, component charts, widgets addressed by mapping key or by component id, the
 * widget catalogue, and the join and terminate actions on privileged sessions. call builds every
 * request from API, user, method and URL-encoded params. widget wraps it for loadComponent and
 * returns only RAW_DATA, and action wraps it for handleDashboardAction with a session id. All
 * tests share one client, and session state changed by one test is seen by the tests that run
 * after it.
 */
package com.calvodex.pmp.adsf;

import static examplehost.HostClient.encode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pmp.adsf.dashboard.DashboardModules;

import examplehost.FakeRequest;
import examplehost.HostClient;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The dashboard through /RestAPI/GetDashboard and GetDashboardAPI, and the DashboardModules lookups. By name, so the sessions are listed and joined before one is terminated. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class DashboardTest {
    /**
     * Created once before any test and shared by all of them.
     */
    static HostClient host;

    @BeforeAll
    static void start() throws Exception {
        host = new HostClient();
    }

    static JSONObject call(String api, String user, String method, String params) throws Exception {
        // Only params is URL-encoded. User and method go into the query string as given, so they
        // must need no escaping.
        return new JSONObject(host.get("/RestAPI/" + api + "?isProductUser=true&userName=" + user + "&methodToCall=" + method + "&params=" + encode(params)));
    }

    static JSONObject widget(String mappingKey, String more) throws Exception {
        // more is spliced in just before the closing brace, so it must be empty or start with a
        // comma, e.g. ,"duration":"8".
        return call("GetDashboard", "admin", "loadComponent", "{\"isFwDashboardRequest\":true,\"MAPPING_KEY\":\"" + mappingKey + "\"" + more + "}").getJSONObject("RAW_DATA");
    }

    static JSONObject action(String user, String component, String operation, String sessionId) throws Exception {
        // sessionId is placed unescaped into params.UNIQUE_ID. component may be a mapping key or a
        // numeric component id, since the tests use both.
        return call("GetDashboard", user, "handleDashboardAction", "{\"componentName\":\"" + component + "\",\"OPERATION\":\"" + operation + "\",\"params\":{\"UNIQUE_ID\":\"" + sessionId + "\"}}");
    }

    /**
     * Finds the first row whose third element equals operation and sums the integers in its second
     * element. For example, a row [x, [0,1,2], "Password Retrieved"] gives 3. When no row matches
     * it throws AssertionError, so a missing series fails the test instead of counting as zero.
     */
    static int sumOfCounts(JSONArray rows, String operation) {
        for (int i = 0; i < rows.length(); i++) {
            if (operation.equals(rows.getJSONArray(i).getString(2))) {
                return rows.getJSONArray(i).getJSONArray(1).toList().stream().mapToInt(c -> (Integer) c).sum();
            }
        }
        throw new AssertionError(operation + " has no row");
    }

    @Test
    void containersComeInRowsOfTwoWith3And6FullWidth() throws Exception {
        // Both endpoints must answer with the same layout.
        for (String api : new String[]{"GetDashboard", "GetDashboardAPI"}) {
            JSONArray rows = call(api, "admin", "loadContainers", "{\"userId\":1}").getJSONArray("DATA");
            // Reduces each row to the list of its container ids. Containers 3 and 6 sit alone in
            // their rows, and the checks below expect WIDTH 100 for a lone container and 50 for
            // one sharing a row.
            assertEquals("[[1,2],[3],[4,5],[6]]", new JSONArray(rows.toList().stream().map(r -> ((java.util.List<?>) r).stream().map(c -> ((Map<?, ?>) c).get("CONTAINER_ID")).toArray()).toArray()).toString());
            assertEquals("100", rows.getJSONArray(1).getJSONObject(0).get("WIDTH"));
            assertEquals("50", rows.getJSONArray(2).getJSONObject(1).get("WIDTH"));
        }
    }

    @Test
    void containerGivesTheChartOfItsComponent() throws Exception {
        for (String api : new String[]{"GetDashboard", "GetDashboardAPI"}) {
            JSONObject chart = call(api, "admin", "loadComponent", "{\"containerId\":2}");
            assertEquals("zoho-chart-component", chart.get("NAME"));
            assertEquals("ROLE_DISTRIBUTION", chart.get("COMPONENT_ID"));
            // Checked by substring, since the order of the role rows is not fixed by this test.
            assertTrue(chart.getJSONObject("DATA").getJSONArray("DATA").toString().contains("[\"Administrator\",2]"));
            // Container 5 answers with a service-unavailable component rather than an error.
            assertEquals("service-unavailable", call(api, "admin", "loadComponent", "{\"containerId\":5}").get("NAME"));
        }
        JSONObject activity = call("GetDashboard", "admin", "loadComponent", "{\"containerId\":3}");
        // Sums the per-bucket counts of the Password Changed series shown by container 3, which
        // total exactly one change.
        assertEquals(1, activity.getJSONObject("DATA").getJSONObject("DATA").getJSONObject("Password Changed").toMap().values().stream().mapToInt(c -> (Integer) c).sum());
    }

    @Test
    void unknownUserIsRefused() {
        // A user name the store does not hold is rejected, with the name at the start of the
        // message.
        Exception refusal = assertThrows(Exception.class, () -> CommonUtil.updateUserIdInSession(FakeRequest.of(Map.of("userName", "nobody")), null));
        assertEquals("nobody - User Not found", refusal.getMessage());
    }

    @Test
    void resourceAuditRowsByComponentId() throws Exception {
        // A numeric component id works as the mapping key. Each row is message, sub message and
        // indicator class.
        JSONArray rows = widget("101", "").getJSONArray("ROWS");
        assertEquals("Password Retrieved", rows.getJSONArray(0).get(0));
        // The sub message begins with a line naming who retrieved which resource/account, and text
        // continues after the newline.
        assertTrue(rows.getJSONArray(0).getString(1).startsWith("admin retrieved the password of web-01/root\n"));
        assertEquals("info-alert", rows.getJSONArray(0).get(2));
        assertEquals("critical-alert", rows.getJSONArray(1).get(2));
        assertTrue(rows.toString().contains("[\"Access Request Rejected\",\"The request of guest for db-01/sa was rejected"));
        assertTrue(rows.toString().contains("\"attention-alert\"]"));
    }

    @Test
    void userAuditRowsByMappingKey() throws Exception {
        JSONObject audits = widget("USER_AUDIT", "");
        assertEquals("[\"MESSAGE\",\"SUB_MESSAGE\",\"INDICATOR_CLASS\"]", audits.getJSONArray("COLUMNS").toString());
        assertEquals(4, audits.getJSONArray("ROWS").length());
        assertEquals("critical-alert", audits.getJSONArray("ROWS").getJSONArray(2).get(2));
    }

    @Test
    void privilegedSessionsWithJoinAndTerminateIcons() throws Exception {
        JSONObject sessions = widget("PASSWORD_PRIVILEGED_SESSIONS", "");
        // Every cell is an object with a VALUE. The Terminate cell also carries a KEY, and under
        // VALUE.PARAMS it holds the session id that action later sends as UNIQUE_ID.
        assertEquals("[\"User\",\"Resource\",\"Type\",\"Started\",\"Join\",\"Terminate\"]", sessions.getJSONArray("COLUMNS").toString());
        JSONArray second = sessions.getJSONArray("ROWS").getJSONArray(1);
        assertEquals("CORP\\jdoe", second.getJSONObject(0).get("VALUE"));
        // A session never accessed shows the text Not accessed in the Started cell.
        assertEquals("Not accessed", second.getJSONObject(3).get("VALUE"));
        assertEquals("SUMMARY_TERMINATE", second.getJSONObject(5).get("KEY"));
        assertEquals("S-1002", second.getJSONObject(5).getJSONObject("VALUE").getJSONObject("PARAMS").get("UNIQUE_ID"));
        assertEquals(true, sessions.get("DASHBOARD_ACTION_REQUIRED"));
    }

    @Test
    void passwordDetailsHoldRecentAndFavourite() throws Exception {
        JSONObject details = widget("PASSWORD_DETAILS", "");
        // The recent and favourite tables both come under WIDGET_DATA, and MULTI_CHART marks that.
        assertEquals(true, details.get("MULTI_CHART"));
        JSONObject recent = details.getJSONObject("WIDGET_DATA").getJSONObject("RECENT");
        assertEquals("[\"Resource\",\"Account\",\"Last Accessed\"]", recent.getJSONArray("COLUMNS").toString());
        assertEquals("Not accessed", recent.getJSONArray("ROWS").getJSONArray(1).getJSONObject(2).get("VALUE"));
        assertEquals("administrator", details.getJSONObject("WIDGET_DATA").getJSONObject("FAVOURITE").getJSONArray("ROWS").getJSONArray(0).getJSONObject(1).get("VALUE"));
    }

    @Test
    void passwordDistributionByResourceType() throws Exception {
        assertTrue(widget("PASSWORD_DISTRIBUTION", "").getJSONArray("ROWS").toString().contains("[\"Linux\",2]"));
    }

    @Test
    void passwordActivityForEachDuration() throws Exception {
        // Expected first-row bucket counts and Password Retrieved totals for durations 6 to 9,
        // indexed by d - 6. For example, d = 7 expects column Hours, 24 buckets and 2 retrievals.
        int[] points = {10, 24, 7, 12};
        int[] retrieved = {1, 2, 3, 6};
        for (int d = 6; d <= 9; d++) {
            JSONObject activity = widget("PASSWORD_ACTIVITY", ",\"duration\":\"" + d + "\"");
            assertEquals(new String[]{"Minutes", "Hours", "Days", "Months"}[d - 6], activity.getJSONArray("COLUMNS").get(0));
            // Counts the entries of the first row's first array, one per time bucket.
            assertEquals(points[d - 6], activity.getJSONArray("ROWS").getJSONArray(0).getJSONArray(0).length());
            assertEquals(retrieved[d - 6], sumOfCounts(activity.getJSONArray("ROWS"), "Password Retrieved"));
        }
    }

    @Test
    void userActivityIsEmptiedWhenTheWindowHasNoAudit() throws Exception {
        // Component id 107 with duration 8 names its series in the second column.
        JSONObject days = widget("107", ",\"duration\":\"8\"");
        assertEquals("User Activity", days.getJSONArray("COLUMNS").get(1));
        assertEquals(2, sumOfCounts(days.getJSONArray("ROWS"), "User Logged In"));
        JSONArray minutes = widget("USER_ACTIVITY", ",\"duration\":\"6\"").getJSONArray("ROWS");
        // With duration 6 the three rows remain, but their count arrays are empty because no audit
        // falls in that window.
        assertEquals(3, minutes.length());
        assertEquals("[]", minutes.getJSONArray(0).getJSONArray(1).toString());
    }

    @Test
    void activeUserSessionsByClient() throws Exception {
        // Exact match, so Web must come before Mobile.
        assertEquals("[[\"Web\",3],[\"Mobile\",1]]", widget("ACTIVE_USER_SESSION", "").getJSONArray("ROWS").toString());
    }

    @Test
    void roleDistribution() throws Exception {
        JSONObject roles = widget("ROLE_DISTRIBUTION", "");
        assertEquals("Role Distribution", roles.getJSONArray("COLUMNS").get(1));
        assertTrue(roles.getJSONArray("ROWS").toString().contains("[\"Password Auditor\",1]"));
    }

    @Test
    void mostActiveUsersHighestFirst() throws Exception {
        // The two durations rank the same users differently. Admin leads with 2 in the first
        // window and the domain user with 3 in the second, so the order follows the count, highest
        // first.
        assertEquals("[[\"admin\",2],[\"CORP\\\\jdoe\",1]]", widget("MOST_ACTIVE_USERS", ",\"duration\":3").getJSONArray("ROWS").toString());
        assertEquals("[[\"CORP\\\\jdoe\",3],[\"admin\",2]]", widget("MOST_ACTIVE_USERS", ",\"duration\":4").getJSONArray("ROWS").toString());
    }

    @Test
    void widgetCatalogueOfTheModulesAsked() throws Exception {
        // Loads this widget before the catalogue call, whose UVHCOMPONENT_CACHE is then expected
        // to map PASSWORD_DETAILS to 104.
        widget("PASSWORD_DETAILS", "");
        // An unknown module key does not fail the request. Eight components come back for this
        // list.
        JSONObject catalogue = call("GetDashboard", "admin", "getAllWidgets", "{\"REQUIRED_MODULES\":[\"PMP_GRAPHS\",\"PMP_SUMMARY\",\"UNKNOWN\"]}");
        JSONObject components = catalogue.getJSONObject("LHS_COMPONENTS");
        assertEquals(8, components.length());
        assertEquals("PMP_SUMMARY", components.getJSONObject("104").get("MODULE_KEY"));
        assertEquals("Recent and Favourite Passwords", components.getJSONObject("104").get("COMP_DISPLAY_NAME"));
        // Duration lists differ in type per component: strings 6 to 9 for 106, integers 1 to 5 for
        // 110.
        assertEquals("[\"6\",\"7\",\"8\",\"9\"]", components.getJSONObject("106").getJSONObject("durations").getJSONArray("DURATION_LIST").toString());
        assertEquals("[1,2,3,4,5]", components.getJSONObject("110").getJSONObject("durations").getJSONArray("DURATION_LIST").toString());
        assertEquals("graphOnly", components.getJSONObject("110").get("MODULE_NAME"));
        assertEquals(104, catalogue.getJSONObject("UVHCOMPONENT_CACHE").get("PASSWORD_DETAILS"));
    }

    @Test
    void joinGivesTheRedirectUrlOfAnotherUsersSession() throws Exception {
        // Joining S-1002 succeeds with status 0 and a redirect whose SESSION is the id without its
        // S- prefix, 1002.
        JSONObject join = action("admin", "PASSWORD_PRIVILEGED_SESSIONS", "JOIN", "S-1002");
        assertEquals(0, join.get("STATUS_CODE"));
        assertTrue(join.getString("REDIRECT_URL").endsWith(":8765/JoinSession.do?TYPE=SSH&SESSION=1002"));
        // S-1001 is refused with 7426, a code distinct from the 65535 given below to an unknown
        // id.
        assertEquals(7426, action("admin", "PASSWORD_PRIVILEGED_SESSIONS", "JOIN", "S-1001").get("STATUS_CODE"));
        widget("PASSWORD_PRIVILEGED_SESSIONS", "");
        // The same action accepts the component id 103 in place of the mapping key.
        assertEquals(65535, action("admin", "103", "JOIN", "S-9999").get("STATUS_CODE"));
    }

    @Test
    void terminateNeedsTheRoleAndEndsTheSession() throws Exception {
        // A user without the role gets 65535, even for the session the admin may end.
        assertEquals(65535, action("auditor", "PASSWORD_PRIVILEGED_SESSIONS", "Terminate", "S-1002").get("STATUS_CODE"));
        assertEquals(7426, action("admin", "PASSWORD_PRIVILEGED_SESSIONS", "Terminate", "S-1001").get("STATUS_CODE"));
        assertEquals(0, action("admin", "PASSWORD_PRIVILEGED_SESSIONS", "Terminate", "S-1002").get("STATUS_CODE"));
        // Once ended, S-1002 can be neither terminated again nor joined, and both give 65535.
        assertEquals(65535, action("admin", "PASSWORD_PRIVILEGED_SESSIONS", "Terminate", "S-1002").get("STATUS_CODE"));
        assertEquals(65535, action("admin", "PASSWORD_PRIVILEGED_SESSIONS", "JOIN", "S-1002").get("STATUS_CODE"));
    }

    @Test
    void moduleLookups() {
        // Key to name and name to key lookups, each giving null for a null or unknown input.
        assertEquals("summary", DashboardModules.getModuleNameForModuleKey("PMP_SUMMARY"));
        assertNull(DashboardModules.getModuleNameForModuleKey(null));
        assertEquals("PMP_RECENT_ALERTS", DashboardModules.getUniqueNameForModule("recent_alerts"));
        assertNull(DashboardModules.getUniqueNameForModule("unknown"));
    }
}
