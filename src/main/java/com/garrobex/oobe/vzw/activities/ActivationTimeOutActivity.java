/*
 * Shows the activation timeout message with two choices. Back, labelled "Restart Phone", reboots
 * the device through PowerManager. Next, labelled "Use Wi-fi", returns to the Google setup wizard.
 */
package com.garrobex.oobe.vzw.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class ActivationTimeOutActivity extends VZWSuwBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = new Bundle();
        data.putInt("HEADER_TEXT", R.string.activation);
        data.putInt("CONTENT_TEXT", R.string.activation_time_out_content);
        data.putBoolean("SHOW_BACK_BUTTON", true);
        data.putString("BACK_BUTTON_TEXT", "Restart Phone");
        data.putBoolean("SHOW_NEXT_BUTTON", true);
        data.putString("NEXT_BUTTON_TEXT", "Use Wi-fi");
        setXMLView(R.layout.activity_vzw_suw_base, data);
    }

    private void reboot() {
        PowerManager pManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // PowerManager.reboot requires the REBOOT permission, and when it succeeds it does not
        // return.
        pManager.reboot("null");
    }

    @Override
    public void clickNext() {
        super.clickNext();
        startNextActivity();
    }

    /**
     * Does not call super.clickBack, so the reboot replaces the base class's back handling
     * entirely.
     */
    @Override
    public void clickBack() {
        reboot();
    }

    private void startNextActivity() {
        OOBEUtil.returnToGoogleSetupWizard(ActivationTimeOutActivity.this);
    }
}
