/*
 * Drives the update screens of the setup flow against an UpdateService test double. Its static
 * fields set the install state, the battery level and the zero-day update flag. Each screen ends
 * by sending NEXT with a result code: RESULT_OK, 101 or 102, as checked below. A temporary 200 KiB
 * file is the update package. Its SHA-256 is registered when a download should verify, and a wrong
 * hash makes verification fail.
 */
package com.garrobex.oobe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.setupwizard.Device;
import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.utils.OOBEFotaStatusUtil;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;
import com.tcl.ota.bb.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FotaTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A 200 KiB file of zero bytes, written fresh for each test and deleted after it.
     */
    private File update;

    @Before
    public void setUp() throws Exception {
        update = File.createTempFile("update", ".zip");
        try (FileOutputStream out = new FileOutputStream(update)) {
            out.write(new byte[200 * 1024]);
        }
        // UpdateService keeps its state in static fields, so each test resets the install state,
        // sets full battery and turns the zero-day flag on.
        UpdateService.installed = false;
        UpdateService.battery = 100;
        UpdateService.zeroDayFota = true;
        Device.set("wifi", "on");
    }

    @After
    public void tearDown() {
        update.delete();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, Wizard.screen(screen)).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Idling first lets a dialog posted to the main looper appear before the latest one is
        // taken.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idle after the click so the button's follow-up work runs before the next check.
        idle();
    }

    @Test
    public void autoCheckOnWifiOnlyAndAlwaysBackToTheWizard() {
        Activity activity = open(OOBEFOTAActivity.class).get();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // On Wi-Fi the auto-check broadcast is the first one sent, and the screen always leaves
        // with RESULT_OK.
        assertEquals("com.tcl.ota.action.AUTO_CHECK", sent.get(0).getAction());
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
        assertTrue(activity.isFinishing());

        Device.set("wifi", "off");
        activity = open(OOBEFOTAActivity.class).get();
        // The count stays at 1, the broadcast from the first screen: with Wi-Fi off, no new check
        // is sent.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void checkGoes101WithTheSizeWhenThereIsAnUpdate() {
        UpdateService.register(update, "x");
        Activity activity = open(OOBEFotaCheckActivity.class).get();
        idle();
        assertEquals(Integer.valueOf(101), Wizard.result(activity));
        // The registered 200 KiB file gives fotaSize 204800 bytes, kept in a static field that the
        // confirm screen reads.
        assertEquals(200 * 1024, OOBEUtil.fotaSize);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkReturnsWithoutAnUpdateWithoutTheServiceOrWithoutAnAnswer() {
        // Registering no update still gets an answer, so the screen returns RESULT_OK.
        UpdateService.register(null, null);
        Activity activity = open(OOBEFotaCheckActivity.class).get();
        idle();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));

        ActivityController<OOBEFotaCheckActivity> silent = Robolectric.buildActivity(OOBEFotaCheckActivity.class,
                Wizard.screen(OOBEFotaCheckActivity.class));
        Intent bind = new Intent().setPackage(UpdateService.PACKAGE).setAction(UpdateService.ACTION);
        // This binding returns a Messenger whose handler ignores every message, so the request
        // gets no reply.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(UpdateService.PACKAGE, "Silent"), new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        activity = silent.setup().get();
        // After 29 seconds without a reply nothing has been sent. By 30 seconds the screen gives
        // up with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(Wizard.result(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void checkWithoutTheServiceReturnsAtOnce() {
        // With nothing registered, the result is there right after setup, with no idling.
        Activity activity = open(OOBEFotaCheckActivity.class).get();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sizesAreShownInPowersOf1024() {
        // Each unit step divides by 1024. For example, 1536 / 1024 = 1.5 gives 1.5kb, and 5242880
        // / 1024^2 = 5 gives 5.0MB. Also, 157286400 / 1024^2 = 150 prints without a decimal, and
        // 1610612736 / 1024^3 = 1.5 gives 1.5GB. Under 1024, the bytes print as they are.
        assertEquals("512B", OOBEFotaConfirmActivity.PlaceholderFragment.calculateSizeFromByte(512));
        assertEquals("1.5kb", OOBEFotaConfirmActivity.PlaceholderFragment.calculateSizeFromByte(1536));
        assertEquals("5.0MB", OOBEFotaConfirmActivity.PlaceholderFragment.calculateSizeFromByte(5242880));
        assertEquals("150MB", OOBEFotaConfirmActivity.PlaceholderFragment.calculateSizeFromByte(157286400));
        assertEquals("1.5GB", OOBEFotaConfirmActivity.PlaceholderFragment.calculateSizeFromByte(1610612736L));
    }

    @Test
    public void confirmOnWifiUpdatesWithoutSkip() {
        OOBEUtil.fotaSize = 5242880;
        Activity activity = open(OOBEFotaConfirmActivity.class).get();
        // On Wi-Fi the size appears in the text and the skip button is hidden. Next returns 101
        // and stores that the download runs over Wi-Fi.
        assertEquals("An update of 5.0MB is available for your phone.",
                ((TextView) activity.findViewById(R.id.secondary_description)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(Integer.valueOf(101), Wizard.result(activity));
        assertTrue(SharedPreferenceUtil.getBool(app, "fota_download_is_wifi", false));
    }

    @Test
    public void confirmWithoutWifiWarnsAboutDataAndOffersSkip() {
        Device.set("wifi", "off");
        Activity activity = open(OOBEFotaConfirmActivity.class).get();
        activity.findViewById(R.id.btn_next).performClick();
        // Off Wi-Fi, next asks about mobile data first. The negative button leaves the screen in
        // place with no result sent.
        assertEquals(activity.getString(R.string.fota_confirm_data_alert), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(Wizard.result(activity));

        activity.findViewById(R.id.btn_next).performClick();
        // Accepting returns 101 and stores false for the Wi-Fi flag.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(101), Wizard.result(activity));
        assertFalse(SharedPreferenceUtil.getBool(app, "fota_download_is_wifi", true));

        activity = open(OOBEFotaConfirmActivity.class).get();
        // Off Wi-Fi, the skip button shows and returns RESULT_OK.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_back).getVisibility());
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void downloadShowsProgressAndGoes101WhenVerified() throws Exception {
        UpdateService.register(update, UpdateService.sha256(update));
        Activity activity = open(OOBEFOTADownloadActivity.class).get();
        ProgressBar progress = ((com.android.setupwizardlib.GlifLayout) activity.findViewById(R.id.setup_wizard_layout)).peekProgressBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UpdateService.CHUNK_MILLIS));
        // After one chunk interval the bar reads 32 and no result is sent yet. A second later it
        // reads 100, and the verified download returns 101.
        assertEquals(32, progress.getProgress());
        assertNull(Wizard.result(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100, progress.getProgress());
        assertEquals(Integer.valueOf(101), Wizard.result(activity));
    }

    @Test
    public void downloadFailureAsksForMobileDataOnceThenRetries() {
        // The missing file makes every download fail. Wi-Fi off with a ready SIM is the case where
        // the screen offers mobile data.
        UpdateService.register(new File("/nonexistent/update.zip"), "x");
        Device.set("wifi", "off");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        Activity activity = open(OOBEFOTADownloadActivity.class).get();
        AlertDialog failed = dialog();
        assertEquals(activity.getString(R.string.fota_download_fail_title), shadowOf(failed).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The first retry goes through the mobile-data prompt. Accepting stores false for Wi-Fi
        // and starts again, which fails with a new dialog.
        assertEquals(activity.getString(R.string.fota_confirm_data_alert), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(SharedPreferenceUtil.getBool(app, "fota_download_is_wifi", true));
        AlertDialog again = dialog();
        assertTrue(again != failed);
        assertEquals(activity.getString(R.string.fota_download_fail_title), shadowOf(again).getTitle().toString());
        // Retrying again skips the data prompt and fails once more. The negative button then gives
        // up with RESULT_OK.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.fota_download_fail_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void verifyFailureRetriesWith102OrSkips() {
        // The hash 0000 never matches the file, so verification fails once the download ends.
        // Positive returns 102; negative returns RESULT_OK.
        UpdateService.register(update, "0000");
        Activity activity = open(OOBEFOTADownloadActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.fota_verify_fail_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(102), Wizard.result(activity));

        activity = open(OOBEFOTADownloadActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void backPausesTheDownload() throws Exception {
        UpdateService.register(update, UpdateService.sha256(update));
        Activity activity = open(OOBEFOTADownloadActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UpdateService.CHUNK_MILLIS));
        // Back after one chunk finishes the screen without sending NEXT.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertNull(Wizard.result(activity));
    }

    @Test
    public void installRefusesOnLowBatteryAndUnverifiedDownloads() throws Exception {
        UpdateService.register(update, "0000");
        // A battery level of 10 refuses the install before any verification, leaving with
        // RESULT_OK. At full battery, the bad hash shows the verify-failure dialog, returns 102
        // and installs nothing.
        UpdateService.battery = 10;
        Activity activity = open(OOBEFotaInstallActivity.class).get();
        assertEquals(activity.getString(R.string.fota_install_fail_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));

        UpdateService.battery = 100;
        activity = open(OOBEFotaInstallActivity.class).get();
        assertEquals(activity.getString(R.string.fota_verify_fail_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(102), Wizard.result(activity));
        assertFalse(UpdateService.installed);
    }

    @Test
    public void aVerifiedDownloadInstallsAndThePrepareScreenWaitsOnceAfterIt() throws Exception {
        UpdateService.register(update, UpdateService.sha256(update));
        // The download runs to completion first, so the install screen finds a verified package.
        open(OOBEFOTADownloadActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(OOBEFotaInstallActivity.class);
        idle();
        // Intents from the download and install screens are cleared, so later result checks see
        // only the prepare screen's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(UpdateService.installed);
        assertNull(ShadowDialog.getLatestDialog());

        // The service reports the install, so the stored success flag is true once the reply is
        // handled.
        OOBEFotaStatusUtil.readFotaStatus(app);
        idle();
        assertTrue(SharedPreferenceUtil.getBool(app, OOBEFotaPrepareActivity.FOTA_SUCCESS_STATUS, false));
        Activity prepare = open(OOBEFotaPrepareActivity.class).get();
        assertNull(Wizard.result(prepare));
        // With the flag set, the prepare screen waits before returning RESULT_OK and has returned
        // within 4 seconds. A second prepare screen returns at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(prepare));
        assertTrue(prepare.isFinishing());

        prepare = open(OOBEFotaPrepareActivity.class).get();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(prepare));
    }

    @Test
    public void allSetNamesTheDeviceAndTurnsZeroDayFotaOff() {
        Device.set("ro.product.device", "hamburg");
        UpdateService.register(null, null);
        ActivityController<OOBEAllSetActivity> controller = open(OOBEAllSetActivity.class);
        idle();
        // Device hamburg gets a device-specific name in the ready text and the finish label on
        // next; other devices get the generic name.
        assertEquals("Your DTEK50\u2122 is ready. Enjoy your new DTEK50.",
                ((TextView) controller.get().findViewById(R.id.blankIsReady)).getText().toString());
        assertEquals(controller.get().getString(R.string.suw_finish_button_label),
                ((TextView) controller.get().findViewById(R.id.btn_next)).getText().toString());
        // The screen turns the zero-day update flag off through its service binding, and stopping
        // the screen unbinds exactly one connection.
        assertFalse(UpdateService.zeroDayFota);
        controller.pause().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() == 1);

        Device.set("ro.product.device", "other");
        Activity plain = open(OOBEAllSetActivity.class).get();
        assertEquals("Your BlackBerry is ready. Enjoy your new BlackBerry.",
                ((TextView) plain.findViewById(R.id.blankIsReady)).getText().toString());
    }
}
