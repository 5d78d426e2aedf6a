/*
 * Tests the wrapper that runs the wizard's post-setup step, for both its start and its finish
 * intents. Each run builds the wrapper only as far as create() and returns the first intent it
 * started. Finish is checked for its notifications, its three ordered broadcasts, its cleanup of
 * the stored email and its NFC handling. NFC is handled through a shadow adapter with its own
 * on/off state, and tearDown clears the static flags and config values the tests set.
 */
package com.garrobex.oobe.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;

import com.android.setupwizard.Device;
import com.android.setupwizard.WizardScript;
import com.garrobex.deviceconfig.DeviceConfigProvider;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.utils.OOBEDeviceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.List;

/**
 * The Config entry installs NfcWithState in place of Robolectric's own NFC adapter shadow for
 * every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OEMPostSetupWrapperTest.NfcWithState.class)
public class OEMPostSetupWrapperTest {

    /** The device's NFC radio: one on/off state, which Robolectric's adapter does not report. */
    @Implements(NfcAdapter.class)
    public static class NfcWithState extends ShadowNfcAdapter {
        /**
         * The flag is static, so it is shared by every adapter instance and persists across runs
         * inside a test; the NFC test sets it before each finish run.
         */
        static boolean on;

        @Implementation
        protected int getAdapterState() {
            // Reports the flag as STATE_ON or STATE_OFF, so the wrapper sees the state the test
            // chose.
            return on ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF;
        }

        @Implementation
        protected boolean disable() {
            // Turning the radio off clears the flag and always reports success, so the NFC test
            // can see whether disable() was called.
            on = false;
            return true;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // These fields are static and not reset between tests, so they are cleared here to keep
        // the cloud path of one test out of the next.
        OOBEDeviceData.mDrawDefaultCloudUI = false;
        OOBEDeviceData.mVZWCloudReady = false;
        DeviceConfigProvider.values.clear();
    }

    private static Intent wizard(String action) {
        // The wrapper reads these two extras; actionId is always oem_post_setup here.
        return new Intent(action).putExtra("scriptUri", WizardScript.MAIN_URI).putExtra("actionId", "oem_post_setup");
    }

    private Intent run(Intent intent) {
        // Only create() runs; the tests rely on the wrapper starting its next activity during
        // create.
        Activity wrapper = Robolectric.buildActivity(OEMPostSetupWrapper.class, intent).create().get();
        return shadowOf(wrapper).getNextStartedActivity();
    }

    @Test
    public void startHandsTheWizardThePostScript() {
        Device.set("ro.ecid", "538");
        Intent next = run(wizard("com.android.setupwizard.OEM_POST_SETUP"));
        // With ro.ecid set to 538, the start step hands over a post-setup script whose name ends
        // in _538, while the action id is kept.
        assertEquals("android.resource://com.garrobex.oobe/raw/oobe_oem_post_setup_wizard_script_538", next.getStringExtra("scriptUri"));
        assertEquals("oem_post_setup", next.getStringExtra("actionId"));
    }

    @Test
    public void finishNotifiesBroadcastsAndResumesTheWizard() {
        Device.set("owner", "yes");
        // commit() writes the preferences synchronously, so the finish step reads these values
        // when it builds its broadcasts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eulaversion", "3").putString("eulalocale", "en_US")
                .putString("userEmail", "ann@example.com").putString("betaUserEmail", "beta@example.com").commit();
        run(wizard("com.android.setupwizard.OEM_POST_SETUP"));
        Intent next = run(wizard("com.garrobex.oobe.OEM_POST_SETUP_FINISH"));
        // Finish hands the wizard back the main script and the same action id.
        assertEquals(WizardScript.MAIN_URI, next.getStringExtra("scriptUri"));
        assertEquals("oem_post_setup", next.getStringExtra("actionId"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the cloud flags, finish posts exactly one notification, titled "Need help?".
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Need help?", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The check-in broadcast comes first; its EULA extras come from the stored eulaversion and
        // eulalocale, and marketingEmail from userEmail.
        Intent checkin = sent.get(0);
        assertEquals("com.garrobex.intent.DEVICE_CHECKIN", checkin.getAction());
        assertEquals("3", checkin.getStringExtra("eulaVersion"));
        assertEquals("en_US", checkin.getStringExtra("eulaLocale"));
        assertEquals("ann@example.com", checkin.getStringExtra("marketingEmail"));
        assertEquals("US", checkin.getStringExtra("countryCode"));
        // The second broadcast is addressed by package and carries betaUserEmail as
        // insider_account; the third is the COMPLETE action, and there are exactly three.
        assertEquals("com.blackberrymobile.aota", sent.get(1).getPackage());
        assertEquals("beta@example.com", sent.get(1).getStringExtra("insider_account"));
        assertEquals("com.garrobex.oobe.intent.COMPLETE", sent.get(2).getAction());
        assertEquals(3, sent.size());
        // userEmail is removed once it has been sent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("userEmail"));
        // The failure to write the NV complete file is only logged: the broadcasts and
        // notification above still happen after it.
        assertTrue(ShadowLog.getLogsForTag("OOBE").stream().anyMatch(l -> l.msg.equals("Failed to write NV complete file")));
    }

    @Test
    public void finishOnVzwTellsTheCloudAndNotifiesTheOwner() {
        Device.set("ro.ecid", "538");
        Device.set("owner", "yes");
        OOBEDeviceData.mDrawDefaultCloudUI = true;
        OOBEDeviceData.mVZWCloudReady = true;
        run(wizard("com.garrobex.oobe.OEM_POST_SETUP_FINISH"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With ro.ecid 538 and both cloud flags set, finish posts two notifications and broadcasts
        // END_SETUP.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertTrue(Wizard.broadcasts().contains("com.vcast.mediamanager.END_SETUP"));
    }

    @Test
    public void finishTurnsNfcOffWhenTheDeviceConfigSaysSo() {
        // The NFC feature and the hardware flag must both be present for the wrapper to reach the
        // adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        NfcWithState.on = true;
        Robolectric.setupContentProvider(DeviceConfigProvider.class, DeviceConfigProvider.AUTHORITY);
        // A config value of 0 leaves the radio on; after the value changes to 1, the next finish
        // calls disable() and the flag reads off.
        DeviceConfigProvider.values.put("nfc/radio_turned_off_by_default", 0);
        run(wizard("com.garrobex.oobe.OEM_POST_SETUP_FINISH"));
        assertTrue(NfcWithState.on);

        DeviceConfigProvider.values.put("nfc/radio_turned_off_by_default", 1);
        run(wizard("com.garrobex.oobe.OEM_POST_SETUP_FINISH"));
        assertFalse(NfcWithState.on);
    }
}
