/*
 * Shows the activation-failed message with back hidden and a single "Use Wi-Fi" next button;
 * pressing it calls super.clickNext and then returns control through
 * OOBEUtil.returnToGoogleSetupWizard.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class PendingOrderActivatingFailActivity extends VZWSuwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("HEADER_TEXT", R.string.pending_order_something_went_wrong);
        b.putInt("CONTENT_TEXT", R.string.pending_order_activating_fail_content);
        b.putBoolean("SHOW_BACK_BUTTON", false);
        b.putBoolean("SHOW_NEXT_BUTTON", true);
        b.putString("NEXT_BUTTON_TEXT", "Use Wi-Fi");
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
