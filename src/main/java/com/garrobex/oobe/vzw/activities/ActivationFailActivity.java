/*
 * Shows the activation failure message with only a next button, labelled "Use Wi-fi". Pressing it
 * hands control back to the Google setup wizard through OOBEUtil.returnToGoogleSetupWizard.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class ActivationFailActivity extends VZWSuwBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = new Bundle();
        data.putInt("HEADER_TEXT", R.string.activation);
        data.putInt("CONTENT_TEXT", R.string.activation_fail_content);
        data.putBoolean("SHOW_BACK_BUTTON", false);
        data.putBoolean("SHOW_NEXT_BUTTON", true);
        data.putString("NEXT_BUTTON_TEXT", "Use Wi-fi");
        setXMLView(R.layout.activity_vzw_suw_base, data);
    }


    @Override
    public void clickNext() {
        // The base class's next handling runs before this screen leaves the flow.
        super.clickNext();
        startNextActivity();
    }

    private void startNextActivity() {
        OOBEUtil.returnToGoogleSetupWizard(ActivationFailActivity.this);
    }
}
