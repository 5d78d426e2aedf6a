/*
 * Chooses a SIM error message from three device checks. It shows that message with only a Next
 * button labelled "Use Wi-fi", which returns to the Google setup wizard.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class SimErrorActivity extends VZWSuwBaseActivity {

	private TextView tv_sim_error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any provision state other than 3 counts as LTE. State 3 on a SIM that passes
		// isVerizonSim therefore gets the 3G text.
		boolean mIsLTE = (OOBEDeviceData.getSimProvisionState(this) != 3) ? true : false;
		boolean mIsVerizonSim = OOBEDeviceData.isVerizonSim(this);
		Boolean mIsSimCorrupted = OOBEDeviceData.isSIMCardError(this);

		int mTextId = 0;
		// When isVerizonSim is false, the text is sim_error_non_vzw_sim whatever the other two
		// checks say. When it is true and the state counts as LTE, isSIMCardError picks
		// unreadable; otherwise sim_error_others is used.
		if (mIsVerizonSim) {
			if (mIsLTE) {
				if (mIsSimCorrupted)
					mTextId = R.string.sim_error_unreadable;
				else
					mTextId = R.string.sim_error_others;
			} else {
				mTextId = R.string.sim_error_vzw_3g_sim;
			}
		} else {
			mTextId = R.string.sim_error_non_vzw_sim;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("HEADER_TEXT", R.string.activation);
		bundle.putInt("CONTENT_TEXT", mTextId);
		bundle.putBoolean("SHOW_BACK_BUTTON", false);
		bundle.putBoolean("SHOW_NEXT_BUTTON", true);
		bundle.putString("NEXT_BUTTON_TEXT", "Use Wi-fi");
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
