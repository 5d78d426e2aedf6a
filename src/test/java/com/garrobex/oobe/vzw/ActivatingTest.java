package com.garrobex.oobe.vzw;

import static com.garrobex.oobe.Wizard.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.setupwizard.Device;
import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.vzw.activities.ActivatingActivity;
import com.garrobex.oobe.vzw.activities.ActivationSuccActivity;
import com.garrobex.oobe.vzw.activities.VZWGoogleInitActivity;
import com.garrobex.oobe.vzw.service.VZWHttpService;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import oem.android.net.NetworkPolicyManager;
import vzw.eas.ActivationServer;

@RunWith(RobolectricTestRunner.class)
public class ActivatingTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Device.set("provision", "0");
        Device.set("vzwcard", "no");
        NetworkPolicyManager.deleteGutiCalls = 0;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, Wizard.screen(screen)).setup().get();
    }

    @Test
    public void activatingResetsTheRadioAndGoes101WhenTheSimIsProvisioned() {
        ActivatingActivity activity = open(ActivatingActivity.class);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1, NetworkPolicyManager.deleteGutiCalls);
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, -1));

        app.sendBroadcast(new Intent("com.garrobex.intent.action.SIM_ACTIVATION_STATUS_CAHNGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Wizard.result(activity));
        Device.set("provision", "2");
        app.sendBroadcast(new Intent("com.garrobex.intent.action.SIM_ACTIVATION_STATUS_CAHNGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(101), Wizard.result(activity));
    }

    @Test
    public void activatingEndsAfterFiveMinutesByProvisionState() {
        ActivatingActivity activity = open(ActivatingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNull(Wizard.result(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Integer.valueOf(102), Wizard.result(activity));

        Device.set("provision", "2");
        activity = open(ActivatingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(Integer.valueOf(101), Wizard.result(activity));
    }

    private Integer succNext(int pco) {
        SharedPreferenceUtil.putInt(app, "pco", pco);
        ActivationSuccActivity activity = open(ActivationSuccActivity.class);
        activity.findViewById(R.id.btn_single).performClick();
        return Wizard.result(activity);
    }

    @Test
    public void successShowsTheNumberAndRoutesByPco() {
        Device.set("line", "5551234567");
        ActivationSuccActivity activity = open(ActivationSuccActivity.class);
        assertEquals("Your phone number is 5551234567.", ((TextView) activity.findViewById(R.id.tv_suw_content)).getText().toString());

        Device.set("wifi", "on");
        assertEquals(Integer.valueOf(101), succNext(2));
        assertEquals(Integer.valueOf(102), succNext(3));
        assertEquals(Integer.valueOf(103), succNext(0));
        Device.set("wifi", "off");
        assertEquals(Integer.valueOf(103), succNext(3));
    }

    @Test
    public void elevenContentTapsOpenTheDemoModeWhichEndsIn104() {
        PackageInfo demo = new PackageInfo();
        demo.packageName = "com.customermobile.preload.vzw";
        shadowOf(app.getPackageManager()).installPackage(demo);
        Device.set("ro.ecid", "538");
        Device.set("owner", "yes");
        Device.set("cdma", "yes");
        Device.set("operator", "Verizon");
        ActivityController<ActivationSuccActivity> controller = Robolectric.buildActivity(ActivationSuccActivity.class,
                Wizard.screen(ActivationSuccActivity.class)).setup();
        ActivationSuccActivity activity = controller.get();
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.tv_suw_content).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
        activity.findViewById(R.id.tv_suw_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment password = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ((EditText) password.getView().findViewById(R.id.edit_password)).setText("#VerizonDemoUnit#");
        password.getView().findViewById(R.id.button_ok).performClick();
        // The first confirmation comes back after a rotation.
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.recreate().get();
        for (int popup = 1; popup <= 2; popup++) {
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "store_demo_mode", 0));
        assertEquals(Integer.valueOf(104), Wizard.result(activity));
    }

    @Test
    public void httpServiceAnnouncesItselfAndTurnsRequestsIntoResultBroadcasts() throws Exception {
        ActivationTest.verizonDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Device.set("order", ActivationTest.IMSI + " " + ActivationTest.IMEI + " " + ActivationTest.ICCID + " N open pin 1234");
        Robolectric.buildService(VZWHttpService.class).create().startCommand(0, 1);
        assertEquals(VZWHttpService.ACTION_VZW_HTTP_SERVICE_START, Wizard.broadcasts().get(0));

        // Only a sender that holds the service's permission is heard.
        app.sendBroadcast(new Intent(VZWHttpService.ACTION_HTTP_LOOKUP_ORDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowLog.getLogsForTag("OOBE").stream().anyMatch(l -> l.msg.equals("VZWHttpService requestLookupOrder")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VZWHttpService.PERMISSION_VZW_HTTP);

        app.sendBroadcast(new Intent(VZWHttpService.ACTION_HTTP_LOOKUP_ORDER));
        await(() -> Wizard.broadcasts().contains(VZWHttpService.ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_FOUND));
        assertTrue(Wizard.broadcasts().contains(VZWHttpService.ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_FOUND));

        SharedPreferenceUtil.putString(app, "correlationid", "corr-1");
        app.sendBroadcast(new Intent(VZWHttpService.ACTION_HTTP_VALIDATE_CUSTOMER)
                .putExtra("securityResponse", "1234").putExtra("securityQuestionID", "001"));
        await(() -> Wizard.broadcasts().contains(VZWHttpService.ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_CUSTOMER_VALIDATE));
        assertTrue(Wizard.broadcasts().contains(VZWHttpService.ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_CUSTOMER_VALIDATE));

        app.sendBroadcast(new Intent(VZWHttpService.ACTION_HTTP_RELEASE_ORDER));
        await(() -> Wizard.broadcasts().contains(VZWHttpService.ACTION_HTTP_RELEASE_ORDER_RESULT_SUCCESS));
        assertTrue(Wizard.broadcasts().contains(VZWHttpService.ACTION_HTTP_RELEASE_ORDER_RESULT_SUCCESS));

        ActivationServer.orders.clear();
        app.sendBroadcast(new Intent(VZWHttpService.ACTION_HTTP_LOOKUP_ORDER));
        await(() -> Wizard.broadcasts().contains(VZWHttpService.ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_NOT_FOUND));
        assertTrue(Wizard.broadcasts().contains(VZWHttpService.ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_NOT_FOUND));
    }

    @Test
    public void googleInitGoes101WithNetworkAnd102Without() {
        Device.set("wifi", "on");
        assertEquals(Integer.valueOf(101), Wizard.result(open(VZWGoogleInitActivity.class)));
        Device.set("wifi", "off");
        assertEquals(Integer.valueOf(102), Wizard.result(open(VZWGoogleInitActivity.class)));
    }
}
