/*
 * Screen shown after an update run. It reads the fota_success_status preference and clears it. If
 * the flag was true, it shows a loading screen for 4 s; otherwise it returns at once, and both
 * paths end back in the setup wizard.
 */
package com.garrobex.oobe.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

public class OOBEFotaPrepareActivity extends SUWActivity {
    static final String TAG = "OOBEFotaPrepareActivity";
    public static final String FOTA_SUCCESS_STATUS = "fota_success_status";
    /**
     * Runs the delayed return; onDestroy removes the pending runnable so that it cannot call
     * finish after the activity is gone.
     */
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            OOBEUtil.returnToGoogleSetupWizard(OOBEFotaPrepareActivity.this);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(null);
        setHeader(R.string.fota_prepare);
        setImage(R.drawable.ic_loading);
        setProgressBarShown(true);
        setNextButtonVisibility(View.GONE);
        // The flag is reset on both branches, so one true value causes the 4000 ms delay only on
        // the next launch and not on later ones.
        if(SharedPreferenceUtil.getBool(this,FOTA_SUCCESS_STATUS,false)){
            SharedPreferenceUtil.putBool(this,FOTA_SUCCESS_STATUS,false);
            mHandler.postDelayed(mRunnable,4000);
        }else{
            SharedPreferenceUtil.putBool(this,FOTA_SUCCESS_STATUS,false);
            OOBEUtil.returnToGoogleSetupWizard(this);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }
}
