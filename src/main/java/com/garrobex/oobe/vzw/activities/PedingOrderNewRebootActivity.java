/*
 * Shows a progress screen with both buttons hidden while the phone is prepared for activation; if
 * clickNext is invoked it calls super.clickNext and then returns control through
 * OOBEUtil.returnToGoogleSetupWizard.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class PedingOrderNewRebootActivity extends VZWSuwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("HEADER_TEXT", R.string.pending_order_preparing_to_activate_yout_phone);
        b.putInt("CONTENT_TEXT", R.string.pending_order_new_reboot_content);
        b.putBoolean("SHOW_BACK_BUTTON", false);
        b.putBoolean("SHOW_NEXT_BUTTON", false);
        b.putBoolean("SHOW_PROGRESS", true);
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
