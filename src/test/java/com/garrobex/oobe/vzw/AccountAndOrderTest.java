package com.garrobex.oobe.vzw;

import static com.garrobex.oobe.Wizard.awaitResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.android.setupwizard.Device;
import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.vzw.activities.InitializeActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderNewActivatingActivity;
import com.garrobex.oobe.vzw.activities.PendingOrderUpgradeActivatingActivity;
import com.garrobex.oobe.vzw.activities.VerifyAccountPinActivity;
import com.garrobex.oobe.vzw.activities.VerifyAccountSSNActivity;
import com.garrobex.oobe.vzw.activities.VerifyingAccountActivity;
import com.garrobex.oobe.vzw.http.Constants;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account verification and order release against the activation service. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndOrderTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ActivationTest.verizonDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        Device.set("vzwcard", "no");
        Device.set("pco", "-1");
    }

    /** Looks the order up as the initialize screen does, so the correlation id is stored. */
    private void lookUp(String type, String question, String secret) {
        Device.set("order", ActivationTest.IMSI + " " + ActivationTest.IMEI + " " + ActivationTest.ICCID
                + " " + type + " open " + question + " " + secret);
        awaitResult(Robolectric.buildActivity(InitializeActivity.class, Wizard.screen(InitializeActivity.class)).setup().get());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Wizard.NEXT, next.getAction());
        return next;
    }

    @Test
    public void pinScreenSendsThePinAndItsLinkGoes101() {
        VerifyAccountPinActivity pin = open(VerifyAccountPinActivity.class, Wizard.screen(VerifyAccountPinActivity.class));
        ((EditText) pin.findViewById(R.id.edt_suw)).setText("1234");
        pin.findViewById(R.id.btn_single).performClick();
        Intent next = next(pin);
        assertEquals(102, next.getIntExtra(Wizard.RESULT_CODE, 0));
        assertEquals("1234", next.getStringExtra("pin"));
        assertTrue(next.getBooleanExtra("ispin", false));

        pin = open(VerifyAccountPinActivity.class, Wizard.screen(VerifyAccountPinActivity.class));
        pin.findViewById(R.id.tv_suw_link).performClick();
        assertEquals(Integer.valueOf(101), Wizard.result(pin));
    }

    @Test
    public void ssnScreenSendsTheSsn() {
        VerifyAccountSSNActivity ssn = open(VerifyAccountSSNActivity.class, Wizard.screen(VerifyAccountSSNActivity.class));
        ((EditText) ssn.findViewById(R.id.edt_suw)).setText("6789");
        ssn.findViewById(R.id.btn_single).performClick();
        Intent next = next(ssn);
        assertEquals(Activity.RESULT_OK, next.getIntExtra(Wizard.RESULT_CODE, 0));
        assertEquals("6789", next.getStringExtra("ssn"));
        assertFalse(next.getBooleanExtra("ispin", true));
    }

    private static Intent verify(String extra, String value) {
        return Wizard.screen(VerifyingAccountActivity.class).putExtra(extra, value).putExtra("ispin", extra.equals("pin"));
    }

    @Test
    public void validatedNewOrUpgradeOrderGoes103Or104() {
        lookUp("N", "pin", "1234");
        assertEquals(Integer.valueOf(103), awaitResult(open(VerifyingAccountActivity.class, verify("pin", "1234"))));
        assertTrue(SharedPreferenceUtil.getBool(app, "lastispin", false));

        lookUp("U", "ssn", "6789");
        assertEquals(Integer.valueOf(104), awaitResult(open(VerifyingAccountActivity.class, verify("ssn", "6789"))));
        assertFalse(SharedPreferenceUtil.getBool(app, "lastispin", true));
    }

    @Test
    public void rejectedGoes101UpToTheTenthTryThenStays() {
        lookUp("N", "pin", "1234");
        SharedPreferenceUtil.putInt(app, "validatecount", 9);
        assertEquals(Integer.valueOf(101), awaitResult(open(VerifyingAccountActivity.class, verify("pin", "0000"))));
        assertEquals(10, SharedPreferenceUtil.getInt(app, "validatecount", 0));

        SharedPreferenceUtil.putBool(app, "lastispin", false);
        Activity stays = open(VerifyingAccountActivity.class, verify("pin", "0000"));
        Wizard.await(() -> SharedPreferenceUtil.getBool(app, "lastispin", false));
        assertNull(Wizard.result(stays));
        assertEquals(10, SharedPreferenceUtil.getInt(app, "validatecount", 0));
        assertFalse(stays.isFinishing());
    }

    @Test
    public void unreachableGoes101UpToTheTenthTryThen102() {
        Constants.PRODUCTION_URL = "http://127.0.0.1:1/eas-ws/EASSelfActivation/";
        Constants.TEST_URL = Constants.PRODUCTION_URL;
        SharedPreferenceUtil.putInt(app, "validatecount", 9);
        assertEquals(Integer.valueOf(101), awaitResult(open(VerifyingAccountActivity.class, verify("pin", "1234"))));
        assertEquals(Integer.valueOf(102), awaitResult(open(VerifyingAccountActivity.class, verify("pin", "1234"))));
    }

    @Test
    public void releaseGoes102OnSuccessAnd101Otherwise() {
        lookUp("N", "pin", "1234");
        assertEquals(Integer.valueOf(102), awaitResult(open(PendingOrderNewActivatingActivity.class,
                Wizard.screen(PendingOrderNewActivatingActivity.class))));
        assertEquals(Integer.valueOf(102), awaitResult(open(PendingOrderUpgradeActivatingActivity.class,
                Wizard.screen(PendingOrderUpgradeActivatingActivity.class))));

        SharedPreferenceUtil.putString(app, "iccid", "0000");
        assertEquals(Integer.valueOf(101), awaitResult(open(PendingOrderNewActivatingActivity.class,
                Wizard.screen(PendingOrderNewActivatingActivity.class))));
        assertEquals(Integer.valueOf(101), awaitResult(open(PendingOrderUpgradeActivatingActivity.class,
                Wizard.screen(PendingOrderUpgradeActivatingActivity.class))));
    }

    @Test
    public void releaseTestButtonCountsAsAFailure() {
        Constants.PRODUCTION_URL = "http://127.0.0.1:1/eas-ws/EASSelfActivation/";
        Activity activity = open(PendingOrderNewActivatingActivity.class, Wizard.screen(PendingOrderNewActivatingActivity.class));
        activity.findViewById(R.id.btn_next_test).performClick();
        assertEquals(Integer.valueOf(101), Wizard.result(activity));
    }
}
