/*
 * Shows a no-network screen with emergency, back and next buttons. Next, labelled back_to_wifi,
 * only finishes this activity so the screen below it returns. Back, labelled skip_anyway, calls
 * startActivityGoogleWithResule with request code 101 and true.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class NoNetworkActivity extends VZWSuwBaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("HEADER_TEXT", R.string.no_network_connection);
        b.putInt("CONTENT_TEXT", R.string.no_network_content);
        b.putBoolean("SHOW_EMERGENCY_BUTTON", true);
        b.putBoolean("SHOW_BACK_BUTTON", true);
        b.putString("BACK_BUTTON_TEXT", getResources().getString(R.string.skip_anyway));
        b.putBoolean("SHOW_NEXT_BUTTON", true);
        b.putString("NEXT_BUTTON_TEXT", getResources().getString(R.string.back_to_wifi));
        setXMLView(R.layout.activity_vzw_suw_base, b);
    }
    
	@Override
	public void clickNext() {
		super.clickNext();
		startNextActivity();
	}

	@Override
	public void clickBack() {
		OOBEUtil.startActivityGoogleWithResule(this, 101, true);
	}
	
    private void startNextActivity() {
        finish();
    }

}
