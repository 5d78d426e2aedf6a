/*
 * Runs when a broadcast arrives and acts only on boot completion. It reads the DEVICE_PROVISIONED
 * setting, and when the value is 1 it asks OOBEDeviceData.writeNVcomplete to record a completion
 * marker string. It then logs whether that write succeeded. Any other action is only logged.
 */
package com.garrobex.oobe.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;

/**
 * This receives boot complete events
 *
 */

public class OOBEBootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        OOBELogger.d("onReceive action = " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Starts at 0 so a missing setting counts as unprovisioned and no marker gets written.
            int dev_prov = 0;
            try {
                dev_prov = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Global.DEVICE_PROVISIONED);
            }
            catch (Settings.SettingNotFoundException e){
                OOBELogger.d("DEVICE_PROVISIONED Setting not found");
            }
            OOBELogger.d("Device Provisioned " + dev_prov);
            // Only the exact value 1 triggers the write; 0 or any other value skips it.
            if (dev_prov == 1) {
                final String nvuser_file_string = "com.garrobex.oobe.intent.COMPLETE BootComplete";
                boolean fileWrite = OOBEDeviceData.writeNVcomplete(nvuser_file_string);
                if (fileWrite) {
                    OOBELogger.d("Success writing to NV complete file in boot complete");
                } else {
                    OOBELogger.d("Failed to write NV complete file in boot complete");
                }
            }
        }
    }
}
