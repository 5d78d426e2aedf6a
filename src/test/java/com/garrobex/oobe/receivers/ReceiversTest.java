package com.garrobex.oobe.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.setupwizard.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    // The receivers read device_provisioned through Settings.Secure, which a device redirects to
    // Settings.Global; Robolectric keeps the two tables apart, so the tests use Secure.

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean logged(String message) {
        return ShadowLog.getLogsForTag("OOBE").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void bootCompletedWritesTheNvMarkerOnlyWhenProvisioned() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("Failed to write NV complete file in boot complete"));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Failed to write NV complete file in boot complete"));
    }

    @Test
    public void setupCompleteStartsTmoForTheOwnerAndSetsBothSettingsLater() throws Exception {
        Device.set("owner", "yes");
        Device.set("ro.oem.tag", "tmo");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0);
        app.sendBroadcast(new Intent("com.garrobex.oobe.intent.COMPLETE"), "com.garrobex.oobe.permission.SETUP_COMPLETED");
        shadowOf(Looper.getMainLooper()).idle();
        Intent tmo = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tmobile.pr.mytmobile.iqtoggle.ui.IQToggleActivity", tmo.getComponent().getClassName());
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE));

        Device.set("owner", "no");
        app.sendBroadcast(new Intent("com.garrobex.oobe.intent.COMPLETE"), "com.garrobex.oobe.permission.SETUP_COMPLETED");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
