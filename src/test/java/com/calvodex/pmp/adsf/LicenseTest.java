/*
 * Checks the licence manager both through the REST endpoint and directly: the reported details,
 * the refused upgrade, the expiry text for a chosen number of days left, and taking the product's
 * key out of a suite licence file. daysToExpire writes a licence properties file into the
 * temporary folder. It points host.license at that file only for one direct call and clears the
 * property in finally, so other requests go back to the licence used without it.
 */
package com.calvodex.pmp.adsf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.i18n.I18N;

import examplehost.HostClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Licence details, the refused upgrade, the product's part of a suite licence. */
class LicenseTest {
    static HostClient host;
    @TempDir
    static Path folder;

    @BeforeAll
    static void start() throws Exception {
        host = new HostClient();
    }

    @Test
    void licenceDetailsInTheLocaleAsked() throws Exception {
        // The answers with and without an explicit en_US locale must be identical.
        for (String locale : new String[]{"&locale=en_US", ""}) {
            JSONObject details = new JSONObject(host.get("/RestAPI/LicenseMgr?methodToCall=getLicenseDetails&userName=admin&isProductUser=true" + locale));
            assertEquals("13.1.0", details.get("VERSION"));
            assertEquals("PasswordManager Pro", details.get("PRODUCT_NAME"));
            assertEquals("Enterprise Edition (Trial)", details.get("LICENSE_TYPE"));
            JSONObject components = details.getJSONObject("COMPONENT_DETAILS");
            // The day count is measured from today, so the expected text moves with the day the
            // test runs.
            assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2027, 6, 30)) + " Days", components.get("Days to Expire"));
            assertEquals("5", components.get("Number of Administrators"));
            assertEquals("50", components.get("Number of Keys"));
            assertEquals("10", components.get("Number of Connection users"));
        }
    }

    @Test
    void upgradeIsRefused() throws Exception {
        // The details are captured before the upgrade and must be identical after it, so the
        // refusal changes nothing.
        String before = host.get("/RestAPI/LicenseMgr?methodToCall=getLicenseDetails&userName=admin&isProductUser=true");
        String answer = host.get("/RestAPI/LicenseMgr?methodToCall=upgradeLicense&userName=admin&isProductUser=true&license=PERPETUAL");
        assertEquals("Licence refused: this host validates no licence for PasswordManager", answer);
        assertEquals(before, host.get("/RestAPI/LicenseMgr?methodToCall=getLicenseDetails&userName=admin&isProductUser=true"));
    }

    static String daysToExpire(int daysLeft, String userType) throws Exception {
        Path licence = folder.resolve("license.properties");
        // The expiry is written as yyyy MM dd, daysLeft from today. For example, 2 writes the date
        // two days ahead, and the details read back 2 Days.
        Files.writeString(licence, "license.user_type=" + userType + "\nlicense.expiry=" + LocalDate.now().plusDays(daysLeft).format(DateTimeFormatter.ofPattern("yyyy MM dd")) + "\n");
        System.setProperty("host.license", licence.toString());
        try {
            // The US bundle makes the compared text the English one.
            return LicenseMgr.getLicenseDetails(I18N.getInstance().getBundle(Locale.US)).getJSONObject("COMPONENT_DETAILS").getString("Days to Expire");
        } finally {
            System.clearProperty("host.license");
        }
    }

    @Test
    void expiryTextFollowsTheDaysLeft() throws Exception {
        // Two or more days give a count, one and zero give a sentence naming the licence type, and
        // a past date gives an expired message per type.
        assertEquals("2 Days", daysToExpire(2, "Trial"));
        assertEquals("Trial period expires tomorrow", daysToExpire(1, "Trial"));
        assertEquals("Subscription period expires tomorrow", daysToExpire(1, "Subscription"));
        assertEquals("Trial period expires today", daysToExpire(0, "Trial"));
        assertEquals("Subscription period expires today", daysToExpire(0, "Subscription"));
        assertTrue(daysToExpire(-3, "Trial").startsWith("The trial period has expired."));
        assertTrue(daysToExpire(-3, "Subscription").startsWith("The subscription period has expired."));
    }

    @Test
    void productLicenceIsTakenFromASuiteLicence() throws Exception {
        // Sets the folder where the extracted key is saved. getlicenseLoc returns the path of the
        // saved file.
        System.setProperty("host.license.dir", folder.toString());
        Path suite = folder.resolve("suite.xml");
        Files.writeString(suite, "<License><Component name=\"CalvoDex AD360\">AD-KEY</Component><Component name=\"CalvoDex PasswordManager Pro\">PMP-KEY</Component></License>");
        // Only the text of the component named after this product is written to the saved file.
        String saved = ADSFAccessImpl.getInstance().getlicenseLoc(suite.toString());
        assertEquals("PMP-KEY", Files.readString(Path.of(saved)));
        Files.writeString(suite, "<License><Component name=\"CalvoDex AD360\">AD-KEY</Component></License>");
        // A suite file with no component for this product yields an empty path.
        assertEquals("", ADSFAccessImpl.getInstance().getlicenseLoc(suite.toString()));
    }
}
