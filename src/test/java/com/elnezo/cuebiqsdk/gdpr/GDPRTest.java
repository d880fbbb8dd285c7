/*
 * Checks three parts of the GDPR consent code under Robolectric: the all-or-nothing dialog flow,
 * with texts served by a local CoverageServer; how the status provider reads stored keys; and the
 * one-time migration of old preference values. Dialogs are driven by clicking a button and then
 * idling the main looper, so the next dialog is on screen before it is inspected. Each test reads
 * its own named SharedPreferences file from the Robolectric application.
 */
package com.elnezo.cuebiqsdk.gdpr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elnezo.cuebiqsdk.api.APIHelperImpl;
import com.elnezo.cuebiqsdk.api.APIHelperImplTest;
import com.elnezo.cuebiqsdk.utils.ObscuredSharedPreferences;
import com.elnezo.stub.CoverageServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GDPRTest {
    /**
     * Mode 0 is Context.MODE_PRIVATE, and a separate file name per test keeps one check's keys
     * apart from another's.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, such as dismissing
     * one dialog and showing the next, so getLatestAlertDialog then returns the new one.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allOrNothingDialogWithServerTexts() throws Exception {
        // The server is stopped in the finally block, so its port is released even when an
        // assertion fails.
        CoverageServer server = CoverageServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GDPRAllOrNothingCoordinator coordinator = new GDPRAllOrNothingCoordinator();
            coordinator.setTextProvider(new APIHelperImpl(server.url()));
            AtomicReference<Boolean> choice = new AtomicReference<>();
            coordinator.startShowingDialog(activity, choice::set);
            // The first dialog is awaited rather than read at once, unlike the later ones, because
            // its texts are requested from the server through APIHelperImpl.
            AlertDialog first = APIHelperImplTest.await(ShadowAlertDialog::getLatestAlertDialog);
            assertTrue(message(first).startsWith("We and our partners use location data"));
            // A dialog that is not cancelable cannot be dismissed with back or an outside tap, so
            // a button must be used.
            assertFalse(shadowOf(first).isCancelable());

            // The neutral button brings up a second, distinct dialog with the longer explanation.
            click(first, AlertDialog.BUTTON_NEUTRAL);
            AlertDialog moreInfo = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(first, moreInfo);
            assertTrue(message(moreInfo).startsWith("The data and how it is shared"));
            assertFalse(shadowOf(moreInfo).isCancelable());

            // The positive button on the explanation closes it and shows the first text again, and
            // the callback value stays null because no choice has been reported yet.
            click(moreInfo, AlertDialog.BUTTON_POSITIVE);
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(again.isShowing() && !moreInfo.isShowing());
            assertEquals(message(first), message(again));
            assertNull(choice.get());
            // Only this click reports a choice, and the test expects it to be false.
            click(again, AlertDialog.BUTTON_POSITIVE);
            assertEquals(Boolean.FALSE, choice.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void statusProvider() {
        SharedPreferences prefs = prefs("status");
        GDPRStatusProvider status = new GDPRStatusProvider(prefs);
        // A fresh file has none of the keys, so both statuses start as UNKNOWN and both flags as
        // false.
        assertEquals(GDPRStatusProvider.CountryGDPRStatus.UNKNOWN, status.GDPRCountryStatus());
        assertEquals(GDPRStatusProvider.GDPRComplianceStatus.UNKNOWN, status.complianceStatus());
        assertFalse(status.isConsentSentSuccessfully() || status.isCoverageVerified());
        status.setCompliance(true);
        assertEquals(GDPRStatusProvider.GDPRComplianceStatus.ACCEPTED, status.complianceStatus());
        status.setCompliance(false);
        assertEquals(GDPRStatusProvider.GDPRComplianceStatus.REFUSED, status.complianceStatus());
        status.setConsentSentSuccessfully(true);
        assertTrue(status.isConsentSentSuccessfully());
        // The provider was built before these writes and still sees them, so it reads the
        // preferences on each call. The country key is an int: 1 gives APPLICABLE and 0 gives
        // NOT_APPLICABLE.
        prefs.edit().putInt("q_is_gdpr_country", 1).apply();
        assertEquals(GDPRStatusProvider.CountryGDPRStatus.APPLICABLE, status.GDPRCountryStatus());
        prefs.edit().putInt("q_is_gdpr_country", 0).apply();
        assertEquals(GDPRStatusProvider.CountryGDPRStatus.NOT_APPLICABLE, status.GDPRCountryStatus());
    }

    @Test
    public void migrationKeepsConsentAsIntsAndClearsObscuredOnce() {
        SharedPreferences prefs = prefs("old");
        SharedPreferences obscured = prefs("obscured");
        // Old values are stored as booleans. getInt below would throw ClassCastException if they
        // were left that way, and its -1 default would show a missing key.
        prefs.edit().putBoolean("q_gdpr_compliance_flow_already_run", true).putBoolean("q_is_gdpr_country", false).apply();
        obscured.edit().putString("token", "t").apply();
        Migration migration = new Migration(prefs, new ObscuredSharedPreferences(obscured));
        migration.migrate();
        // true becomes 1 and false becomes 0; afterwards the preferences read as ACCEPTED and hold
        // the current version string.
        assertEquals(1, prefs.getInt("q_gdpr_compliance_flow_already_run", -1));
        assertEquals(0, prefs.getInt("q_is_gdpr_country", -1));
        assertEquals(GDPRStatusProvider.GDPRComplianceStatus.ACCEPTED, new GDPRStatusProvider(prefs).complianceStatus());
        assertEquals("5.2.2", prefs.getString("q_current_sdk_version", null));
        assertFalse(obscured.contains("token"));

        // A second migrate must change nothing: the re-added token survives and the converted flag
        // stays at 1.
        obscured.edit().putString("token", "t").apply();
        migration.migrate();
        assertTrue(obscured.contains("token"));
        assertEquals(1, prefs.getInt("q_gdpr_compliance_flow_already_run", -1));
    }
}
