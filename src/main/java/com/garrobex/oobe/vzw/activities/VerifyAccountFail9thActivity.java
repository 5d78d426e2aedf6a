/*
 * Displays a verification-failure message on the shared setup-wizard base. The parameter bundle
 * turns off both the back and next buttons and passes HEADER_TEXT as 0, so only the content string
 * is supplied to the fragment through setXMLView.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class VerifyAccountFail9thActivity extends VZWSuwBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle paraBundle = new Bundle();
        paraBundle.putInt("HEADER_TEXT", 0);
        paraBundle.putInt("CONTENT_TEXT", R.string.verify_account_fail_nine_content);
        paraBundle.putBoolean("SHOW_BACK_BUTTON", false);
        paraBundle.putBoolean("SHOW_NEXT_BUTTON", false);

        setXMLView(R.layout.activity_vzw_suw_base, paraBundle);
    }

    private void startNextActivity()
    {
    }
}
