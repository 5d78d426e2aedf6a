/*
 * Shows the ready-to-activate screen for an upgrade order with an "Activate Now" button and back
 * hidden; pressing it calls super.clickNext and then returns control through
 * OOBEUtil.returnToGoogleSetupWizard.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class PendingOrderUpGradeOrderActivity extends VZWSuwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("HEADER_TEXT", R.string.pending_order_ready_to_activate);
        b.putInt("CONTENT_TEXT", R.string.pending_order_upgrade_order_content);
        b.putBoolean("SHOW_BACK_BUTTON", false);
        b.putBoolean("SHOW_NEXT_BUTTON", true);
        b.putString("NEXT_BUTTON_TEXT", "Activate Now");
        setXMLView(R.layout.activity_vzw_suw_base, b);
    }

    private void startNextActivity() {
        OOBEUtil.returnToGoogleSetupWizard(this);
    }

    @Override
    public void clickNext() {
        super.clickNext();
        startNextActivity();
    }

}
