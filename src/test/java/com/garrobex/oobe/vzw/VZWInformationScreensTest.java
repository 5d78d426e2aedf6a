/*
 * Exercises the setup flow's information and error screens under Robolectric. Each test opens a
 * screen through open(), then reads its texts and visibilities through the small helpers and
 * clicks a button. It then compares the result the screen reports through Wizard.result:
 * RESULT_OK, 101 or 102, or null when the screen only finishes. Several tests first change state
 * the screen reads while it is being opened: NetworkPolicyManager's static fields, Device.set
 * keys, a shared preference or the shadow SIM state. Such state must be set before open(), which
 * is why a test reopens a fresh screen after each change.
 */
package com.garrobex.oobe.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.setupwizard.Device;
import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.vzw.activities.AccountPinTimeOutActivity;
import com.garrobex.oobe.vzw.activities.ActivationFailActivity;
import com.garrobex.oobe.vzw.activities.ActivationTimeOutActivity;
import com.garrobex.oobe.vzw.activities.DataLimitedActivity;
import com.garrobex.oobe.vzw.activities.NoActivationActivity;
import com.garrobex.oobe.vzw.activities.NoNetworkActivity;
import com.garrobex.oobe.vzw.activities.NoSimActivity;
import com.garrobex.oobe.vzw.activities.PedingOrderNewRebootActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderActivatingFailActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderAuthNeededActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderLostActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderNewOrderActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderRestrictedByBusinessActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderUpGradeOrderActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderUpgradeRebootActivity;
import com.garrobex.oobe.vzw.activities.SimErrorActivity;
import com.garrobex.oobe.vzw.activities.VerifyAccountFail9thActivity;
import com.garrobex.oobe.vzw.activities.VerifyAccountFailActivity;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import oem.android.net.NetworkPolicyManager;

@RunWith(RobolectricTestRunner.class)
public class VZWInformationScreensTest {

    private static Activity open(Class<? extends Activity> screen) {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the layout is inflated and its views report real visibility. The launching intent is the
        // one Wizard.screen builds for that class.
        return Robolectric.buildActivity(screen, Wizard.screen(screen)).setup().get();
    }

    private static String text(Activity activity, int id) {
        // The view is cast to TextView, so an id that is missing from the layout fails here with a
        // NullPointerException, and an id of another view type fails with a ClassCastException,
        // instead of comparing a wrong string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        // Expected strings come from the same application resources the screen uses, so the
        // comparisons hold whatever the configured locale.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as false, so these tests
        // cannot tell the two apart.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A screen with only its single button: shows header and content, the button reports RESULT_OK. */
    private static void assertUseWifiScreen(Class<? extends Activity> screen, int header, int content) {
        Activity activity = open(screen);
        assertEquals(string(header), text(activity, R.id.tv_secondary_header));
        assertEquals(string(content), text(activity, R.id.tv_suw_content));
        // The two-button bar being hidden confirms that the single button is this screen's only
        // way forward.
        assertFalse(shown(activity, R.id.layout_navbar_double));
        activity.findViewById(R.id.btn_single).performClick();
        // The helper runs for several screens in one test, so the simple class name is the failure
        // message and tells which screen reported the wrong result.
        assertEquals(screen.getSimpleName(), Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    /** A screen that only informs: header and content, no navigation button. */
    private static void assertInformOnly(Class<? extends Activity> screen, int content) {
        Activity activity = open(screen);
        assertEquals(string(content), text(activity, R.id.tv_suw_content));
        // Neither the single button nor the two-button bar may be visible, so the screen offers no
        // navigation at all.
        assertFalse(shown(activity, R.id.btn_single));
        assertFalse(shown(activity, R.id.layout_navbar_double));
    }

    @Test
    public void singleButtonScreensReturnToTheWizard() {
        // Each call passes a header resource and then a content resource; some screens share a
        // header, for example both ready-to-activate order screens.
        assertUseWifiScreen(NoSimActivity.class, R.string.activation, R.string.no_sim_content);
        assertUseWifiScreen(ActivationFailActivity.class, R.string.activation, R.string.activation_fail_content);
        assertUseWifiScreen(PendingOrderAuthNeededActivity.class, R.string.pending_order_how_to_activate_your_phone,
                R.string.pending_order_auth_needed_content);
        assertUseWifiScreen(PendingOrderNewOrderActivity.class, R.string.pending_order_ready_to_activate,
                R.string.pending_order_new_order_content);
        assertUseWifiScreen(PendingOrderUpGradeOrderActivity.class, R.string.pending_order_ready_to_activate,
                R.string.pending_order_upgrade_order_content);
        assertUseWifiScreen(PendingOrderActivatingFailActivity.class, R.string.pending_order_something_went_wrong,
                R.string.pending_order_activating_fail_content);
    }

    @Test
    public void informingScreensShowNoNavigation() {
        assertInformOnly(AccountPinTimeOutActivity.class, R.string.account_pin_timeout_content);
        assertInformOnly(PendingOrderLostActivity.class, R.string.pending_order_lost_content);
        assertInformOnly(PendingOrderRestrictedByBusinessActivity.class, R.string.pending_order_restricted_by_business_content);
        assertInformOnly(VerifyAccountFail9thActivity.class, R.string.verify_account_fail_nine_content);
    }

    @Test
    public void rebootScreensShowProgressAndTheirTestButtonMovesOn() {
        // Both reboot screens get the same checks, with a fresh activity opened on each pass.
        for (Class<? extends Activity> screen : new Class[] {PedingOrderNewRebootActivity.class, PendingOrderUpgradeRebootActivity.class}) {
            Activity activity = open(screen);
            // The progress bar is already visible right after setup, before any click.
            assertTrue(shown(activity, R.id.progress_bar));
            activity.findViewById(R.id.btn_next_test).performClick();
            assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
        }
    }

    @Test
    public void noNetworkBackSkipsWith101AndNextCloses() {
        Activity activity = open(NoNetworkActivity.class);
        // The back button carries the skip-anyway label rather than a plain back label.
        assertEquals(string(R.string.skip_anyway), text(activity, R.id.btn_back));
        activity.findViewById(R.id.btn_back).performClick();
        // Back reports 101 instead of RESULT_OK, which marks the skip as its own outcome.
        assertEquals(Integer.valueOf(101), Wizard.result(activity));

        // A new instance is opened because the first one has already finished with 101, and
        // reusing it would mix that result into the next check.
        activity = open(NoNetworkActivity.class);
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(activity.isFinishing());
        // Next only finishes the screen, so no result code is set and Wizard.result yields null.
        assertEquals(null, Wizard.result(activity));
    }

    @Test
    public void noActivationHasNoHeaderAndGoes102() {
        Activity activity = open(NoActivationActivity.class);
        // This screen hides the secondary header that the other single-button screens show.
        assertFalse(shown(activity, R.id.tv_secondary_header));
        activity.findViewById(R.id.btn_single).performClick();
        assertEquals(Integer.valueOf(102), Wizard.result(activity));
    }

    @Test
    public void simErrorTextFollowsCardAndState() {
        // With vzwCard false the non-matching-card text is chosen; simProvisionState is not
        // changed for this case.
        NetworkPolicyManager.vzwCard = false;
        assertEquals(string(R.string.sim_error_non_vzw_sim), text(open(SimErrorActivity.class), R.id.tv_suw_content));

        NetworkPolicyManager.vzwCard = true;
        // With vzwCard true, state 3 selects the 3G-card text and state 1 selects the generic
        // error text.
        NetworkPolicyManager.simProvisionState = 3;
        assertEquals(string(R.string.sim_error_vzw_3g_sim), text(open(SimErrorActivity.class), R.id.tv_suw_content));

        NetworkPolicyManager.simProvisionState = 1;
        assertEquals(string(R.string.sim_error_others), text(open(SimErrorActivity.class), R.id.tv_suw_content));

        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A card I/O error SIM state wins over the fields above: vzwCard is still true and the
        // state still 1, yet the unreadable-card text appears.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_CARD_IO_ERROR);
        Activity activity = open(SimErrorActivity.class);
        assertEquals(string(R.string.sim_error_unreadable), text(activity, R.id.tv_suw_content));
        activity.findViewById(R.id.btn_single).performClick();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
        // These fields are static, so they are put back to false and 0 for later tests, which open
        // screens that read them.
        NetworkPolicyManager.vzwCard = false;
        NetworkPolicyManager.simProvisionState = 0;
    }

    @Test
    public void dataLimitedGoes101OnWifiElse102() {
        // With the wifi key set to on, the single button yields 101; with it set to off, the same
        // button yields 102.
        Device.set("wifi", "on");
        Activity activity = open(DataLimitedActivity.class);
        activity.findViewById(R.id.btn_single).performClick();
        assertEquals(Integer.valueOf(101), Wizard.result(activity));

        Device.set("wifi", "off");
        activity = open(DataLimitedActivity.class);
        activity.findViewById(R.id.btn_single).performClick();
        assertEquals(Integer.valueOf(102), Wizard.result(activity));
    }

    @Test
    public void activationTimeOutBackRebootsAndNextReturns() {
        Activity activity = open(ActivationTimeOutActivity.class);
        activity.findViewById(R.id.btn_back).performClick();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The shadow PowerManager counts reboot requests, and exactly one must come from the back
        // click.
        assertEquals(1, shadowOf(pm).getTimesRebooted());
        // A reboot request does not end the test process, so the same activity still handles next
        // and reports RESULT_OK.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void verifyAccountFailBackFollowsTheLastAttempt() {
        // The one-button bar on this screen shows only the single button.
        Activity activity = open(VerifyAccountFailActivity.class);
        // With nothing stored under LASTISPIN, the single button reports 101.
        activity.findViewById(R.id.btn_single).performClick();
        assertEquals(Integer.valueOf(101), Wizard.result(activity));

        // Storing false under LASTISPIN before opening switches the same button to 102.
        SharedPreferenceUtil.putBool(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.LASTISPIN, false);
        activity = open(VerifyAccountFailActivity.class);
        activity.findViewById(R.id.btn_single).performClick();
        assertEquals(Integer.valueOf(102), Wizard.result(activity));
    }

    @Test
    public void emergencyDialogDials911() {
        Activity activity = open(NoSimActivity.class);
        activity.findViewById(R.id.btn_emergency).performClick();
        // The emergency button shows an AlertDialog, fetched as the most recently shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.emergency_call_notification), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog dispatches its button clicks through a Handler on the main looper, so the
        // looper is idled to run the listener that starts the dialer.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The started intent must carry the emergency dialer's dial action and a tel: URI for 911.
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dial.getAction());
        assertEquals("tel:911", dial.getDataString());
    }
}
