/*
 * Checks the cloud backup pages, the cloud gate and the in-production screen. The cloud pages run
 * as one activity that restarts for each page. The current page index is kept in default shared
 * preferences, and the choices are sent in a broadcast at the end. Static flags on OOBEDeviceData,
 * OOBEUtil and VZWCloudActivity carry state between screens, so each test resets them. The
 * in-production part covers the reset dialog, the hidden tap sequence and the setup flags that
 * OOBEInproductionHelper writes.
 */
package com.garrobex.oobe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.setupwizard.Device;
import com.garrobex.oobe.LegalDocuments;
import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEInproductionHelper;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.activities.VZWCloudActivity;
import com.vcast.mediamanager.CloudApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CloudAndProductionTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test starts with ecid 538 and Wi-Fi on. The static cloud state is cleared because
        // it outlives an activity in the test JVM.
        Device.set("ro.ecid", "538");
        Device.set("wifi", "on");
        OOBEDeviceData.mVZWCloudReady = false;
        OOBEDeviceData.mDrawDefaultCloudUI = false;
        OOBEUtil.mCloudPages = null;
        VZWCloudActivity.vzwCloudIntent = null;
    }

    /**
     * The flags are cleared again so a test that left the cloud ready cannot affect the next one.
     */
    @After
    public void tearDown() {
        OOBEDeviceData.mVZWCloudReady = false;
        OOBEDeviceData.mDrawDefaultCloudUI = false;
        OOBEUtil.mCloudPages = null;
    }

    private static OOBEVZWActivity cloud(Intent intent) {
        // setup runs the whole create, start, resume sequence before the page is read.
        return Robolectric.buildActivity(OOBEVZWActivity.class, intent).setup().get();
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header_txt)).getText().toString();
    }

    private String pageIndex() {
        // The index is stored as a string; an empty string means none has been stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(OOBEVZWActivity.CURRENT_PAGE_INDEX, "");
    }

    private JSONObject selections() throws Exception {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The selections broadcast must be the last one sent; its JSON extra is parsed for the
        // checks.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.vcast.mediamanager.ReceiverSelections.SEND_SELECTIONS", last.getAction());
        return new JSONObject(last.getStringExtra("com.vcast.mediamanager.ReceiverSelections.SELECTIONS_OBJECT"));
    }

    @Test
    public void cloudPagesWalkForwardAndSendTheChoicesAtTheEnd() throws Exception {
        CloudApp.install("ready");
        // initVZWCloud reads the installed cloud app, so it must run after the install and before
        // the page is built.
        OOBEDeviceData.initVZWCloud(app);
        OOBEVZWActivity page0 = cloud(Wizard.screen(OOBEVZWActivity.class));
        assertEquals("Back up your phone", header(page0));
        assertEquals("Not now", ((TextView) page0.findViewById(R.id.btn_back)).getText().toString());
        // Checkbox ids are offsets from CHECKBOX_INDEX_START; this clicks the one at offset 1.
        page0.findViewById(OOBEVZWActivity.CHECKBOX_INDEX_START + 1).performClick();
        page0.findViewById(R.id.btn_next).performClick();
        // Next saves the new index and finishes. The following page comes from the restart intent
        // it started, built again through cloud.
        assertEquals("1", pageIndex());
        assertTrue(page0.isFinishing());
        Intent restart = shadowOf(page0).getNextStartedActivity();

        OOBEVZWActivity page1 = cloud(restart);
        assertEquals("How to back up", header(page1));
        // Option buttons use the same offset scheme, based on BUTTON_INDEX_BUMPER.
        page1.findViewById(OOBEVZWActivity.BUTTON_INDEX_BUMPER + 1).performClick();
        page1.findViewById(R.id.btn_next).performClick();
        OOBEVZWActivity page2 = cloud(shadowOf(page1).getNextStartedActivity());
        assertEquals("Done", ((TextView) page2.findViewById(R.id.btn_next)).getText().toString());
        // Done on the last page sends the selections, resets the index to 0 and leaves with
        // RESULT_FIRST_USER.
        page2.findViewById(R.id.btn_next).performClick();

        JSONObject chosen = selections();
        assertEquals(true, chosen.get("backup_photos"));
        assertEquals(true, chosen.get("backup_contacts"));
        assertEquals("1", chosen.get("backup_network"));
        assertEquals(true, chosen.get("backup_reminders"));
        assertEquals("0", pageIndex());
        assertEquals(Integer.valueOf(Activity.RESULT_FIRST_USER), Wizard.result(page2));
    }

    @Test
    public void spanishDeviceGetsTheSpanishPagesAndBackOnTheFirstPageCancels() throws Exception {
        // The es-rUS qualifier switches the app and page strings to Spanish.
        RuntimeEnvironment.setQualifiers("es-rUS");
        CloudApp.install("ready");
        OOBEDeviceData.initVZWCloud(app);
        OOBEVZWActivity page0 = cloud(Wizard.screen(OOBEVZWActivity.class));
        assertEquals("Haz una copia de tu teléfono", header(page0));
        // Back on the first page cancels: an empty selections object is still sent, and the index
        // resets.
        page0.findViewById(R.id.btn_back).performClick();
        assertEquals(0, selections().length());
        assertEquals("0", pageIndex());
        assertEquals(Integer.valueOf(Activity.RESULT_FIRST_USER), Wizard.result(page0));
    }

    @Test
    public void noPagesInTheAppShowTheDefaultCloudPage() throws Exception {
        // A temporary zip holds a single asset whose components array is empty. It becomes the
        // cloud package's resources, so initVZWCloud finds no pages.
        File apk = File.createTempFile("cloud", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/en_hux_userflow_no_google_contact.json"));
            zip.write("{\"components\": []}".getBytes());
        }
        CloudApp.install("ready");
        // The AssetManager is created reflectively, pointed at the zip, and registered for the
        // cloud package in the shadow package manager.
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getAbsolutePath());
        ShadowPackageManager.resources.put(CloudApp.PACKAGE, new Resources(assets,
                app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
        OOBEDeviceData.initVZWCloud(app);
        OOBEVZWActivity activity = cloud(Wizard.screen(OOBEVZWActivity.class));
        View list = activity.findViewById(R.id.lllayout);
        // With no pages the default cloud UI is drawn: the second child of the list holds the
        // cloud title, and the default-UI flag is set.
        assertTrue(((TextView) ((android.view.ViewGroup) list).getChildAt(1)).getText().toString()
                .equals(activity.getString(R.string.vzw_cloud_title)));
        assertTrue(OOBEDeviceData.mDrawDefaultCloudUI);
        apk.delete();
    }

    @Test
    public void cloudNotStartedOrAlreadyDoneMovesStraightOn() throws Exception {
        // Without the cloud app installed, the page finishes at once with RESULT_FIRST_USER. After
        // an install in the done state, it does the same.
        OOBEVZWActivity activity = cloud(Wizard.screen(OOBEVZWActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals(Integer.valueOf(Activity.RESULT_FIRST_USER), Wizard.result(activity));

        CloudApp.install("done");
        OOBEDeviceData.initVZWCloud(app);
        activity = cloud(Wizard.screen(OOBEVZWActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals(Integer.valueOf(Activity.RESULT_FIRST_USER), Wizard.result(activity));
    }

    @Test
    public void cloudGateStartsTheCloudUntilItIsDone() throws Exception {
        CloudApp.install("ready");
        // Only create runs, since the gate picks its result during onCreate. In the ready state it
        // returns 101, marks the cloud ready, and sends START_CLOUD as the second broadcast. In
        // the done state it returns 102.
        Activity gate = Robolectric.buildActivity(VZWCloudActivity.class, Wizard.screen(VZWCloudActivity.class)).create().get();
        assertEquals(Integer.valueOf(101), Wizard.result(gate));
        assertTrue(OOBEDeviceData.mVZWCloudReady);
        assertEquals("com.vcast.mediamanager.START_CLOUD",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getAction());

        CloudApp.install("done");
        gate = Robolectric.buildActivity(VZWCloudActivity.class, Wizard.screen(VZWCloudActivity.class)).create().get();
        assertEquals(Integer.valueOf(102), Wizard.result(gate));
    }

    private static OOBEInProductionActivity production() {
        return Robolectric.buildActivity(OOBEInProductionActivity.class, Wizard.screen(OOBEInProductionActivity.class)).setup().get();
    }

    private static void tap(Activity activity, float x) {
        View surface = activity.findViewById(R.id.view_inproduction);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant, 10 px from the top, make one tap at x.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void resetConfirmsRunsTheToolShowsItsAnswerAndReboots() throws Exception {
        // The reset confirmation is a dialog fragment read through LegalDocuments.dialog, so
        // documents are reset first.
        LegalDocuments.install();
        OOBEInProductionActivity activity = production();
        activity.findViewById(R.id.resetDeviceButton).performClick();
        android.app.DialogFragment confirm = LegalDocuments.dialog(activity);
        assertEquals(activity.getString(R.string.inprod_dialog_ok_label),
                ((TextView) confirm.getView().findViewById(R.id.button_ok)).getText().toString());
        confirm.getView().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test runtime has no mfg_util tool, so the answer dialog shows the missing-tool
        // message. Its neutral button still reboots once.
        assertEquals("Can not find mfg_util tool at /system/bin/", shadowOf(answer).getMessage().toString());
        answer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }

    @Test
    public void hiddenTapsLeftRightLeftRightLeaveWith9999() throws Exception {
        OOBEInProductionActivity activity = production();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Taps land at the left edge, the middle and the right edge. After left, middle, left,
        // right, left, no result has been sent; the next right tap ends the sequence with result
        // 9999.
        tap(activity, 1);
        tap(activity, width / 2);
        tap(activity, 1);
        tap(activity, width - 1);
        tap(activity, 1);
        assertNull(Wizard.result(activity));
        tap(activity, width - 1);
        assertEquals(Integer.valueOf(9999), Wizard.result(activity));

        activity = production();
        tap(activity, 1);
        tap(activity, width - 1);
        tap(activity, 1);
        // A pause of 1.7 seconds before the last tap keeps the sequence from completing.
        Thread.sleep(1700);
        tap(activity, width - 1);
        assertNull(Wizard.result(activity));
    }

    @Test
    public void modifyOobeClearsOrSetsTheSetupFlags() throws Exception {
        // Turning setup back on writes 0 to both provisioning settings and enables the setup
        // wizard activity named here. Turning it off writes 1 to both settings.
        OOBEInproductionHelper.modifyOOBE(app, true);
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName("com.google.android.setupwizard", "com.google.android.setupwizard.SetupWizardActivity")));

        OOBEInproductionHelper.modifyOOBE(app, false);
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE));
    }
}
