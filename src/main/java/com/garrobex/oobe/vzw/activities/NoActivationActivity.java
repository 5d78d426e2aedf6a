/*
 * Shows a no-activation message with the back button hidden; pressing next calls super.clickNext,
 * then startActivityGoogleWithResule with request code 102 and false, the same call whichever way
 * isWifiConnected answers.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class NoActivationActivity extends VZWSuwBaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("HEADER_TEXT", 0);
        b.putInt("CONTENT_TEXT", R.string.no_activity_content);
        b.putBoolean("SHOW_BACK_BUTTON", false);
        setXMLView(R.layout.activity_vzw_suw_base, b);
    }

    private void startNextActivity() {
		if(OOBEUtil.isWifiConnected(this)) {
			OOBEUtil.startActivityGoogleWithResule(this, 102, false);
		} else {
			OOBEUtil.startActivityGoogleWithResule(this, 102, false);
		}
    }

	@Override
	public void clickNext() {
		super.clickNext();
		startNextActivity();
	}

}
