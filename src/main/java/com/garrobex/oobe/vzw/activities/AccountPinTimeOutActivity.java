/*
 * Shows the shared setup layout with the activation header and an account PIN timeout message,
 * with both back and next buttons hidden, so the screen offers no navigation of its own.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class AccountPinTimeOutActivity extends VZWSuwBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = new Bundle();
        data.putInt("HEADER_TEXT", R.string.activation);
        data.putInt("CONTENT_TEXT", R.string.account_pin_timeout_content);
        data.putBoolean("SHOW_BACK_BUTTON", false);
        data.putBoolean("SHOW_NEXT_BUTTON", false);
        setXMLView(R.layout.activity_vzw_suw_base, data);
    }

    private void startNextActivity() {

    }
}
