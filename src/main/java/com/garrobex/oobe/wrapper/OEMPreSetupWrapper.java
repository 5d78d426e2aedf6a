package com.garrobex.oobe.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import oem.android.os.SystemProperties;
import android.provider.Settings;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEFotaStatusUtil;
import com.garrobex.oobe.utils.OOBELocaleHelper;
import com.garrobex.oobe.utils.OOBELogger;

/**
 * OEMPreSetupWrapper - the OEM pre setup step of the Setup Wizard.
 */
public class OEMPreSetupWrapper extends OEMSetupWrapper {
 /**
  * Reads FOTA status off the calling thread. onStartOEMWrapper starts it and never waits for it to
  * finish.
  */
 class ReadFotaStatusThread extends Thread {

     private Context mContext;

     public ReadFotaStatusThread(Context context) {
         mContext = context;
     }

     @Override
     public void run() {
         OOBEFotaStatusUtil.readFotaStatus(mContext);
     }
 }

    /***
     * Called when the activity is first initialized.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /** Disable the auto-rotation  of the screen while the Pre-Setup is running **/
        android.provider.Settings.System.putInt(this.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);

        // Set up pre-requisites and call parent create

        // URI of the script to run
        OEM_SCRIPT_URI_BASE = getString(R.string.oobe_oem_pre_setup_wizard_script_uri);

        // Name of the OEM Wrapper
        OEM_ACTION_ID = "oem_pre_setup";

        // Action that starts this wrapper
        OEM_Setup_Wrapper_Start_Action = "com.android.setupwizard.OEM_PRE_SETUP";

        // Action used when the wrapper finishes
        OEM_Setup_Wrapper_Finish_Action = "com.garrobex.oobe.OEM_PRE_SETUP_FINISH";

        // Sub-class must override saved preference tag names
        OEM_SCRIPT_URI_SHARED_PREFERENCES_TAG = "setupwizard.oem.pre_setup.saved_script";
        OEM_ACTION_ID_SHARED_PREFERENCES_TAG = "setupwizard.oem.pre_setup.saved_action_id";
        // All wrapper fields and the rotation lock are set before the parent is created.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStartOEMWrapper() {
        // The SIM locale, the optional delay and the FOTA read happen only for the owner user.
        if (OOBEDeviceData.isOwner(this)) {

            // Set the default locale from the SIM
            OOBELocaleHelper.setSIMDefaultLocale(this);

            // Short delay on Sprint devices
            if (SystemProperties.isSprintEcid()) {
                // Blocks the calling thread for 700 ms; an interrupt only ends the wait early.
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ReadFotaStatusThread mReadFotaStatusThread = new ReadFotaStatusThread(this);
            mReadFotaStatusThread.start();

        }
        // The Wi-Fi calling app starts only for the owner on a TMO OEM partition, and before the
        // parent's start logic.
        if (OOBEDeviceData.isOwner(this) && OOBEDeviceData.isTMOOEMPartition()) {
            startWifiCallingApp();
        }
        super.onStartOEMWrapper();
    }

    public void startWifiCallingApp() {

        Intent mIntent = new Intent();
        mIntent.setAction("android.intent.action.MAIN");
        mIntent.addCategory("android.intent.category.DEFAULT");
        mIntent.setComponent(new ComponentName("com.garrobex.wificallingdetails","com.garrobex.wificallingdetails.DummyActivity"));
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed launch is only logged, so the wizard still proceeds.
        try {
            startActivity(mIntent);
        } catch (Exception e) {
            OOBELogger.d("Exception in starting the WifiCallingApp" + e.toString());
        }
    }

    /**
     * Logs the change, then keeps the base handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
  OOBELogger.e("onConfigurationChanged");
  super.onConfigurationChanged(newConfig);
    }
}
