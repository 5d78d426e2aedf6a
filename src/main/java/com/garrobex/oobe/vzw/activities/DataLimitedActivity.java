/*
 * Shows a data-limited notice whose next button, labelled "Use Wi-Fi", finishes with result 101
 * when Wi-Fi is connected and 102 when it is not.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;

public class DataLimitedActivity extends VZWSuwBaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = new Bundle();
        data.putInt("HEADER_TEXT", R.string.data_limited_title);
        data.putInt("CONTENT_TEXT", R.string.data_limited_content);
        // Unlike the other screens, this one does not set SHOW_NEXT_BUTTON, so whether the button
        // shows is left to setXMLView's default.
        data.putBoolean("SHOW_BACK_BUTTON", false);
        data.putString("NEXT_BUTTON_TEXT", "Use Wi-Fi");
        setXMLView(R.layout.activity_vzw_suw_base, data);
    }

    @Override
    public void clickNext() {
        // Unlike the other screens, this skips super.clickNext, so the base class's next handling
        // does not run.
        startNextActivity();
    }

    private void startNextActivity(){
        if (OOBEUtil.isWifiConnected(this)) {
            OOBEUtil.startActivityGoogleWithResule(DataLimitedActivity.this, 101, true);
        }else{
            OOBEUtil.startActivityGoogleWithResule(DataLimitedActivity.this, 102, true);
        }
    }
}
