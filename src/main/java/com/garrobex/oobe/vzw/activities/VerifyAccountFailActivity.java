package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

public class VerifyAccountFailActivity extends VZWSuwBaseActivity
{
    /**
     * Stays on the PIN path until onCreate reads the stored "lastispin" flag.
     */
    Boolean mLastIsPin = true;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle paraBundle = new Bundle();
        paraBundle.putInt("HEADER_TEXT", 0);
        paraBundle.putInt("CONTENT_TEXT", R.string.verify_account_fail_content);
        paraBundle.putBoolean("SHOW_BACK_BUTTON", true);
        paraBundle.putBoolean("SHOW_NEXT_BUTTON", false);

        setXMLView(R.layout.activity_vzw_suw_base, paraBundle);

        mLastIsPin =   SharedPreferenceUtil.getBool(this,"lastispin",true);
    }
    /**
     * Back does not finish this screen. It routes by the type of the last attempt, as stored by
     * VerifyingAccountActivity: 101 after a PIN, 102 after an SSN. The shown single button calls
     * clickNext, which routes the same way.
     */
    @Override
    public void clickBack()
    {
        startNextActivity();
    }

    @Override
    public void clickNext()
    {
        startNextActivity();
    }

    private void startNextActivity()
    {
        if(mLastIsPin)
            OOBEUtil.startActivityGoogleWithResule(this,101,true);
        else
            OOBEUtil.startActivityGoogleWithResule(this,102,true);
    }
}
