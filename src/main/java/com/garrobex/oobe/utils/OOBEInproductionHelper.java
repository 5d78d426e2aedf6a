/*
 * Reads the boot-time in-production flag and turns the setup wizard state on or off. modifyOOBE
 * logs the current provisioned and setup-complete values first. With enable true it clears both to
 * 0 and enables the setup wizard activity component; with enable false it only sets both to 1.
 */
package com.garrobex.oobe.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.provider.Settings;

public class OOBEInproductionHelper {

    public static boolean readInproduction()
    {
            String PROP_STATUS_INPRODUCTIONFLAG = "ro.boot.inproductionflag";
            // Boolean.parseBoolean gives true only for "true", ignoring case, so an unset or empty
            // property reads as false.
            boolean inprodflag = Boolean.parseBoolean(SystemProperties.get(PROP_STATUS_INPRODUCTIONFLAG));
            OOBELogger.d("OOBE Inprod read " + inprodflag);
            return inprodflag;
    }

    public static void modifyOOBE(Context context, boolean enable) {
        int dev_prov = 0;
        int user_setup_complete = 0;
        // A missing setting leaves the default of 0; these two reads only feed the log line below.
        try {
            dev_prov = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED);
        } catch (Settings.SettingNotFoundException e) {
            OOBELogger.d("DEVICE_PROVISIONED Setting not found");
        }
        try {
            user_setup_complete = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE);
        } catch (Settings.SettingNotFoundException e) {
            OOBELogger.d("USER_SETUP_COMPLETE Setting not found");
        }
        OOBELogger.d("Device Provisioned " + dev_prov + " User Setup Complete " + user_setup_complete);
        if (enable) {
            // Clearing both values marks the device as not provisioned and setup as incomplete.
            // The component is then enabled with DONT_KILL_APP, so the calling process keeps
            // running.
            Settings.Secure.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0);

            OOBELogger.d("Enabling SetupWizard Package");

            try {
                    PackageManager pm = context.getPackageManager();
                    ComponentName name = new ComponentName("com.google.android.setupwizard",
                            "com.google.android.setupwizard.SetupWizardActivity");
                    pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    OOBELogger.e("Exception while enabling SetupWizard" + e.toString());
                }
                OOBELogger.d("DONE enabling SetupWizard Package");

        } else {
            OOBELogger.d("Disabling SetupWizard");
            // Only the two settings change here; the wizard component's enabled state is left
            // untouched.
            Settings.Secure.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
        }
    }
 }
