/*
 * Shows a progress screen with no back or next button over the number-transfer text. clickNext
 * returns straight to the Google setup wizard, with no result code passed.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class PendingOrderUpgradeRebootActivity extends VZWSuwBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = new Bundle();
		bundle.putInt("HEADER_TEXT", R.string.pending_order_transferring_phone_number);
		bundle.putInt("CONTENT_TEXT", R.string.pending_order_upgrade_reboot_content);
		bundle.putBoolean("SHOW_BACK_BUTTON", false);
		bundle.putBoolean("SHOW_NEXT_BUTTON", false);
		bundle.putBoolean("SHOW_PROGRESS", true);
		setXMLView(R.layout.activity_vzw_suw_base, bundle);
	}

	@Override
	public void clickNext() {
		super.clickNext();
		startNextActivity();
	}

	private void startNextActivity() {
		OOBEUtil.returnToGoogleSetupWizard(this);
	}
}
