/*
 * Collects a PIN for account verification, passing header, content, link and explanation strings
 * with fragment type 1 to the base fragment. Next hands the typed PIN to the wizard with result
 * code 102 and ispin=true, the flag VerifyingAccountActivity reads to choose the pin extra. The
 * link leaves through OOBEUtil with 101.
 */
package com.garrobex.oobe.vzw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class VerifyAccountPinActivity extends VZWSuwBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle paraBundle = new Bundle();
        paraBundle.putInt("HEADER_TEXT", R.string.verify_your_account);
        paraBundle.putInt("CONTENT_TEXT", R.string.verify_account_pin_content);
        paraBundle.putBoolean("SHOW_BACK_BUTTON", false);
        paraBundle.putInt("LINK_TEXT", R.string.verify_account_pin_link);
        paraBundle.putInt("EXPLANATION_TEXT", R.string.verify_account_pin_explanation);
        paraBundle.putInt("TYPE_FRAGMENT",1);
        setXMLView(R.layout.activity_vzw_suw_base, paraBundle);
    }
    @Override
    public void clickLink()
    {
        super.clickLink();
        startSSNActivity();
    }

    @Override
    public void clickNext()
    {
        super.clickNext();
        startNextActivity();
    }

    private void startNextActivity()
    {
        // getNextIntent builds the wizard's next-step intent from the launching intent, carrying
        // 102 as its result code.
        Intent mIntent = WizardManagerHelper.getNextIntent(getIntent(), 102);
        mIntent.putExtra("pin",getEditText());
        mIntent.putExtra("ispin",true);
        startActivity(mIntent);
        // Finishing keeps the PIN screen off the back stack.
        finish();
    }

    private void startSSNActivity()
    {
        OOBEUtil. startActivityGoogleWithResule(this,101,true);
        Toast.makeText(this,"startSSNAc",Toast.LENGTH_SHORT).show();
    }
}
