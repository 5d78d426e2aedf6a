/*
 * Handles every broadcast it receives without checking the action. When the current user is the
 * owner and OOBEDeviceData reports a TMO OEM partition, it starts an activity in another package.
 * Then, for every user, it schedules a check 400 ms later that sets DEVICE_PROVISIONED and
 * user_setup_complete to 1 when they read 0. A setting that does not exist is only logged and is
 * never created.
 */
package com.garrobex.oobe.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;

/**
 * This receives OOBE complete events
 *
 */

public class OOBECompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean isOwner = OOBEDeviceData.isOwner(context);
        OOBELogger.d("User is: " + ((isOwner) ? "Owner" : "Secondary User"));
        OOBELogger.d("OEM Partition is: [" + OOBEDeviceData.getOEMPartition() + "]");

        // Both conditions must hold; secondary users and other partitions skip the launch but
        // still reach the settings check below.
        if (isOwner && OOBEDeviceData.isTMOOEMPartition()) {
            // Launch TMO activity if the owner completes provisioning
            Intent tmoIntent = new Intent();
            tmoIntent.setComponent(new ComponentName("com.tmobile.pr.mytmobile",
                                    "com.tmobile.pr.mytmobile.iqtoggle.ui.IQToggleActivity"));
            tmoIntent.setAction("com.metrics.tmobile.OOBE");
            // A receiver's context is not an activity, so NEW_TASK is needed for startActivity to
            // be allowed from here.
            tmoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OOBELogger.d("Launching TMO Activity");
            // Any failure, such as the target activity not being installed, is caught so it cannot
            // stop the settings check that follows.
            try {
                context.startActivity(tmoIntent);
            } catch ( Exception e) {
                OOBELogger.d("TMO Activity not able to be launched: " + e.toString());
            }
        }

        ensureSettingsValueWrote(context);
    }

    /**
     * Each setting is read and fixed in its own try block, so a missing DEVICE_PROVISIONED does
     * not skip the user_setup_complete step.
     */
    private void ensureSettingsValueWrote(final Context context) {
        Runnable ensure = new Runnable() {
            @Override
            public void run() {
                try {
                    int dev_prov = Settings.Secure.getInt(context.getContentResolver(),
                            Settings.Global.DEVICE_PROVISIONED);
                    OOBELogger.d("OOBECompleteReceiver DEVICE_PROVISIONED: " + dev_prov);
                    // Only 0 is rewritten to 1; any other stored value is left as it is.
                    if (dev_prov == 0) {
                        Settings.Secure.putInt(context.getContentResolver(),
                                Settings.Global.DEVICE_PROVISIONED, 1);
                    }
                }
                catch (Settings.SettingNotFoundException e){
                    OOBELogger.d("DEVICE_PROVISIONED Setting not found");
                }

                try {
                    int setup_complete = Settings.Secure.getInt(context.getContentResolver(),
                            "user_setup_complete");
                    OOBELogger.d("OOBECompleteReceiver USER_SETUP_COMPLETE: " + setup_complete);
                    if (setup_complete == 0) {
                        Settings.Secure.putInt(context.getContentResolver(),
                                "user_setup_complete", 1);
                    }
                }
                catch (Settings.SettingNotFoundException e){
                    OOBELogger.d("USER_SETUP_COMPLETE Setting not found");
                }
            }
        };

        // A Handler built with no arguments binds to the calling thread's Looper, so the check
        // runs on the thread that ran onReceive once 400 ms have passed.
        Handler handler = new Handler();
        handler.postDelayed(ensure, 400);
    }
}
