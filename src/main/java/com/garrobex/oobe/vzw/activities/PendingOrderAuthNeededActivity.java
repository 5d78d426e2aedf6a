/*
 * Shows how to activate the phone when authentication is needed, relabelling next as "Use Wi-Fi"
 * with back hidden.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class PendingOrderAuthNeededActivity extends VZWSuwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("HEADER_TEXT", R.string.pending_order_how_to_activate_your_phone);
        b.putInt("CONTENT_TEXT", R.string.pending_order_auth_needed_content);
        b.putBoolean("SHOW_BACK_BUTTON", false);
        b.putString("NEXT_BUTTON_TEXT", "Use Wi-Fi");
        setXMLView(R.layout.activity_vzw_suw_base, b);
    }


    private void startNextActivity() {
        OOBEUtil.returnToGoogleSetupWizard(this);
    }

	/**
	 * Goes straight to OOBEUtil.returnToGoogleSetupWizard without calling super.clickNext.
	 */
	@Override
	public void clickNext() {
		startNextActivity();
	}

}
