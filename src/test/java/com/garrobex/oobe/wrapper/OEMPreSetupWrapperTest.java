/*
 * Tests the wrapper that runs the wizard's pre-setup step. On start it saves the wizard's script
 * and action id in SetupWizardPrefs and chooses a script, result code and action from device keys
 * set with Device.set. On finish it resumes the saved pair, clears it and turns rotation on. Side
 * effects are checked as well: provisioning settings, cloud broadcasts, a second activity on the
 * tmo tag, a one-time default locale and the update-status preference. setUp makes each test an
 * owner with no locales recorded, and tearDown resets the sprint key and the static cloud flag.
 */
package com.garrobex.oobe.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.android.setupwizard.Device;
import com.android.setupwizard.WizardScript;
import com.garrobex.oobe.activities.OOBEFotaPrepareActivity;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Locale;

/**
 * The RecordingActivityManager shadow replaces the activity manager; the locale test reads its
 * static locales list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingActivityManager.class)
public class OEMPreSetupWrapperTest {

    private static final String START = "com.android.setupwizard.OEM_PRE_SETUP";
    private static final String FINISH = "com.garrobex.oobe.OEM_PRE_SETUP_FINISH";
    /**
     * The OEM script base name; device-specific variants append a suffix such as _538 or
     * _inproduction.
     */
    private static final String OEM_SCRIPT = "android.resource://com.garrobex.oobe/raw/oobe_oem_pre_setup_wizard_script";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The locales list is static, so it is emptied before each test and the locale test can
        // count from zero.
        RecordingActivityManager.locales.clear();
        Device.set("owner", "yes");
    }

    @After
    public void tearDown() {
        Device.set("sprint", "no");
        OOBEDeviceData.mVZWCloudReady = false;
    }

    private static Intent wizard(String action) {
        return new Intent(action).putExtra("scriptUri", WizardScript.MAIN_URI).putExtra("actionId", "oem_pre_setup");
    }

    /** Runs the wrapper with the intent; returns the intent it handed the wizard. */
    private Intent run(Intent intent) {
        Activity wrapper = Robolectric.buildActivity(OEMPreSetupWrapper.class, intent).create().get();
        // Every path through the wrapper finishes it during create, whatever intent it gets.
        assertTrue(wrapper.isFinishing());
        return shadowOf(wrapper).getNextStartedActivity();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this file holds the saved script and action id that finish reads
        // back.
        return app.getSharedPreferences("SetupWizardPrefs", 0);
    }

    @Test
    public void startStoresThePairAndHandsTheWizardTheOemScript() {
        Intent next = run(wizard(START));
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals(OEM_SCRIPT, next.getStringExtra("scriptUri"));
        assertEquals("oem_pre_setup", next.getStringExtra("actionId"));
        // A plain start reports RESULT_OK under the setup wizard's result-code extra, which
        // defaults to 0 when it is absent.
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals(WizardScript.MAIN_URI, prefs().getString("setupwizard.oem.pre_setup.saved_script", null));
        assertEquals("oem_pre_setup", prefs().getString("setupwizard.oem.pre_setup.saved_action_id", null));

        // A start without an actionId removes both saved keys rather than keeping the older pair.
        run(new Intent(START).putExtra("scriptUri", WizardScript.MAIN_URI));
        assertNull(prefs().getString("setupwizard.oem.pre_setup.saved_script", null));
        assertNull(prefs().getString("setupwizard.oem.pre_setup.saved_action_id", null));

        // A start with no extras at all still hands over the OEM script.
        assertEquals(OEM_SCRIPT, run(new Intent(START)).getStringExtra("scriptUri"));
    }

    @Test
    public void scriptVariantFollowsTheDeviceKind() {
        Device.set("ro.ecid", "538");
        // ro.ecid 538 and 10029 each select their own suffixed script, while 169 gets the plain
        // one.
        assertEquals(OEM_SCRIPT + "_538", run(wizard(START)).getStringExtra("scriptUri"));
        Device.set("ro.ecid", "10029");
        assertEquals(OEM_SCRIPT + "_10029", run(wizard(START)).getStringExtra("scriptUri"));
        Device.set("ro.ecid", "169");
        assertEquals(OEM_SCRIPT, run(wizard(START)).getStringExtra("scriptUri"));
    }

    @Test
    public void inProductionGoes9999WithTheInProductionScript() {
        Device.set("ro.ecid", "538");
        Device.set("ro.boot.inproductionflag", "true");
        Intent next = run(wizard(START));
        // The in-production flag overrides the 538 variant: the result code becomes 9999 and the
        // script suffix _inproduction.
        assertEquals(9999, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals(OEM_SCRIPT + "_inproduction", next.getStringExtra("scriptUri"));
    }

    @Test
    public void userSetupCompleteWritesBothSettingsAndExitsWith111() throws Exception {
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setUserProvisioningState(DevicePolicyManager.STATE_USER_SETUP_COMPLETE);
        Intent next = run(wizard(START));
        assertEquals("com.android.setupwizard.EXIT", next.getAction());
        assertEquals(111, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE));
    }

    @Test
    public void sprintGoes103OnTheWizardsOwnScript() {
        Device.set("sprint", "yes");
        Intent next = run(wizard(START));
        // With the sprint key set, start reports 103 and keeps the wizard's own script instead of
        // the OEM one.
        assertEquals(103, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals(WizardScript.MAIN_URI, next.getStringExtra("scriptUri"));
    }

    @Test
    public void ownerOnTmoStartsWifiCallingFirst() {
        Device.set("ro.oem.tag", "tmo");
        Activity wrapper = Robolectric.buildActivity(OEMPreSetupWrapper.class, wizard(START)).create().get();
        // The NEXT intent is started first and the wifi-calling DummyActivity second; popping the
        // queue twice checks that order.
        assertEquals("com.android.wizard.NEXT", shadowOf(wrapper).getNextStartedActivity().getAction());
        assertEquals("com.garrobex.wificallingdetails.DummyActivity",
                shadowOf(wrapper).getNextStartedActivity().getComponent().getClassName());

        Device.set("owner", "no");
        wrapper = Robolectric.buildActivity(OEMPreSetupWrapper.class, wizard(START)).create().get();
        assertEquals("com.android.wizard.NEXT", shadowOf(wrapper).getNextStartedActivity().getAction());
        // A non-owner on the same tag starts only NEXT, so the second poll finds nothing.
        assertNull(shadowOf(wrapper).getNextStartedActivity());
    }

    @Test
    public void vzwWithNetworkInitialisesTheCloud() {
        Device.set("ro.ecid", "538");
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = OOBEDeviceData.VERIZON_CLOUD_APP;
        shadowOf(app.getPackageManager()).installPackage(cloud);
        Device.set("wifi", "off");
        // With wifi off, the cloud app is installed but not initialised, and no broadcast is sent,
        // which is why the wifi-on run's START_SETUP and START_CLOUD sit at index 0 and 1.
        run(wizard(START));
        assertFalse(OOBEDeviceData.mVZWCloudReady);

        Device.set("wifi", "on");
        run(wizard(START));
        assertTrue(OOBEDeviceData.mVZWCloudReady);
        assertEquals(Arrays.asList("com.vcast.mediamanager.START_SETUP", "com.vcast.mediamanager.START_CLOUD"),
                Arrays.asList(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction(),
                        shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getAction()));
    }

    @Test
    public void simDefaultLocaleComesFromCarrierThenEcidThenEnUsOncePerId() {
        Device.set("persist.sys.active.carrierid", "11");
        // Carrier id 11 selects Locale.UK; a second start with the same id adds no entry, so the
        // locale is set only once per id.
        run(wizard(START));
        assertEquals(Arrays.asList(Locale.UK), RecordingActivityManager.locales);
        run(wizard(START));
        assertEquals(1, RecordingActivityManager.locales.size());

        Device.set("persist.sys.active.carrierid", "");
        Device.set("ro.ecid", "10029");
        // With the carrier id empty, ro.ecid 10029 selects Locale.CHINA.
        run(wizard(START));
        assertEquals(Locale.CHINA, RecordingActivityManager.locales.get(1));

        Device.set("persist.sys.active.carrierid", "5");
        Device.set("ro.ecid", "4242");
        // Carrier id 5 with ro.ecid 4242 matches neither source, so the locale falls back to
        // Locale.US.
        run(wizard(START));
        assertEquals(Locale.US, RecordingActivityManager.locales.get(2));

        Device.set("owner", "no");
        Device.set("persist.sys.active.carrierid", "12");
        // A non-owner with a new carrier id 12 adds no locale, leaving the count at 3.
        run(wizard(START));
        assertEquals(3, RecordingActivityManager.locales.size());
    }

    @Test
    public void ownerStartReadsTheUpdateStatus() throws Exception {
        SharedPreferenceUtil.putBool(app, OOBEFotaPrepareActivity.FOTA_SUCCESS_STATUS, true);
        run(wizard(START));
        // The status is cleared after create returns, so the loop polls up to 50 times at 20 ms,
        // about one second, before the final check.
        for (int i = 0; i < 50 && SharedPreferenceUtil.getBool(app, OOBEFotaPrepareActivity.FOTA_SUCCESS_STATUS, true); i++) {
            Thread.sleep(20);
        }
        assertFalse(SharedPreferenceUtil.getBool(app, OOBEFotaPrepareActivity.FOTA_SUCCESS_STATUS, true));
    }

    @Test
    public void finishResumesTheStoredScriptClearsItAndTurnsRotationOn() throws Exception {
        run(wizard(START));
        // Finish ignores its own extras while a saved pair exists, and resumes the saved main
        // script and action id with RESULT_OK.
        Intent next = run(new Intent(FINISH).putExtra("scriptUri", "other").putExtra("actionId", "other"));
        assertEquals(WizardScript.MAIN_URI, next.getStringExtra("scriptUri"));
        assertEquals("oem_pre_setup", next.getStringExtra("actionId"));
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        // The saved script is cleared and rotation is turned on, so a second finish falls back to
        // the "other" extras it was given.
        assertNull(prefs().getString("setupwizard.oem.pre_setup.saved_script", null));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        next = run(new Intent(FINISH).putExtra("scriptUri", "other").putExtra("actionId", "other"));
        assertEquals("other", next.getStringExtra("scriptUri"));

        run(wizard(START));
        // After a new start, a finish with no extras still resumes the saved script.
        assertEquals(WizardScript.MAIN_URI, run(new Intent(FINISH)).getStringExtra("scriptUri"));
    }

    @Test
    public void finishOnAChinaDeviceResumesWith100() {
        Device.set("ro.ecid", "10029");
        run(wizard(START));
        // On ro.ecid 10029 the finish result code is 100 instead of RESULT_OK.
        assertEquals(100, run(wizard(FINISH)).getIntExtra("com.android.setupwizard.ResultCode", 0));
    }
}
