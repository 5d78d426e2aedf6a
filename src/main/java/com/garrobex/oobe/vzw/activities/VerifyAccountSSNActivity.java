/*
 * Collects an SSN for account verification, using fragment type 2 and no back button. Next reads
 * the typed text from the base fragment and hands it to the wizard with ispin=false, the flag
 * VerifyingAccountActivity uses to pick the ssn extra and question ID 002.
 */
package com.garrobex.oobe.vzw.activities;

import android.content.Intent;
import android.os.Bundle;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class VerifyAccountSSNActivity extends VZWSuwBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle paraBundle = new Bundle();
        paraBundle.putInt("HEADER_TEXT", R.string.verify_your_account);
        paraBundle.putInt("CONTENT_TEXT", R.string.verify_account_ssn_content);
        paraBundle.putBoolean("SHOW_BACK_BUTTON", false);
        paraBundle.putInt("TYPE_FRAGMENT",2);
        setXMLView(R.layout.activity_vzw_suw_base, paraBundle);
    }

    @Override
    public void clickNext()
    {
        super.clickNext();
        startNextActivity();
    }

    private void startNextActivity()
    {
        // Unlike the PIN screen, this step reports RESULT_OK as the wizard result code.
        Intent mIntent = WizardManagerHelper.getNextIntent(getIntent(), RESULT_OK);
        mIntent.putExtra("ssn",getEditText());
        mIntent.putExtra("ispin",false);
        startActivityForResult(mIntent,SUWActivity.NEXT_REQUEST);
        finish();
    }

}
