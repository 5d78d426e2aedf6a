package com.garrobex.oobe.vzw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.vzw.activities.VZStartActivity;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oem.android.net.NetworkPolicyManager;

@RunWith(RobolectricTestRunner.class)
public class VZStartActivityTest {

    @After
    public void tearDown() {
        NetworkPolicyManager.simProvisionState = 0;
    }

    /** The route for the stored SIM facts and order, with the modem's provision state. */
    private static Integer route(int sim, int pco, int emm, int provision, boolean orderFound, int orderStatus, int pinStatus) {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.putInt(app, "simstatus", sim);
        SharedPreferenceUtil.putInt(app, "pco", pco);
        SharedPreferenceUtil.putInt(app, "emmcause", emm);
        SharedPreferenceUtil.putBool(app, "orderfound", orderFound);
        SharedPreferenceUtil.putInt(app, "orderfoundstatus", orderStatus);
        SharedPreferenceUtil.putInt(app, "pinexiststatus", pinStatus);
        NetworkPolicyManager.simProvisionState = provision;
        Activity activity = Robolectric.buildActivity(VZStartActivity.class, Wizard.screen(VZStartActivity.class)).create().get();
        assertEquals(provision == 2, SharedPreferenceUtil.getBool(app, "ota", provision != 2));
        return Wizard.result(activity);
    }

    @Test
    public void routesFollowTheStoredSimAndOrderFacts() {
        assertEquals(Integer.valueOf(101), route(1, 2, 0, 2, false, 1, 2));
        assertEquals(Integer.valueOf(102), route(1, 4, 0, 0, false, 1, 2));
        assertEquals(Integer.valueOf(103), route(0, -1, 8, 0, false, 1, 2));
        assertEquals(Integer.valueOf(104), route(2, -1, 0, 0, false, 1, 2));
        assertEquals(Integer.valueOf(104), route(1, 5, 0, 0, false, 1, 2));
        assertEquals(Integer.valueOf(104), route(1, 5, 8, 0, true, 0, 0));
        assertEquals(Integer.valueOf(106), route(1, 5, 0, 0, true, 0, 0));
        assertEquals(Integer.valueOf(107), route(1, 5, 0, 0, true, 0, 1));
        assertEquals(Integer.valueOf(105), route(1, 5, 0, 0, true, 0, 2));
        assertEquals(Integer.valueOf(108), route(1, 5, 0, 0, true, 1, 0));
        assertEquals(Integer.valueOf(109), route(1, 5, 0, 0, true, 2, 0));
        assertEquals(Integer.valueOf(110), route(1, 5, 0, 0, true, 3, 0));
        assertEquals(null, route(1, 1, 0, 0, false, 1, 2));
    }
}
