/*
 * Shows the activation success message with the device's line number filled in. On next it returns
 * a result chosen from the stored PCO status and the Wi-Fi state. On a device that passes the
 * partition, owner and SIM checks, repeated taps on the content text open a retail demo mode
 * dialog, unless that mode has been disabled. Confirming the dialog enables the demo package and
 * setting and finishes with result 104; disabling it stores a flag that keeps the dialog from
 * opening again.
 */
package com.garrobex.oobe.vzw.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garrobex.oobe.R;
import com.garrobex.oobe.fragments.OOBEVZWDemoModeDialogFragment;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;
import com.garrobex.oobe.vzw.util.SimCardConfig;

public class ActivationSuccActivity extends VZWSuwBaseActivity implements OOBEVZWDemoModeDialogFragment.VZWDialogInteractionListener {

    /**
     * Static, so one value is shared by all instances and outlives each activity. onCreate reloads
     * it from default preferences only on the VZW OEM partition; otherwise it keeps its last
     * value, which starts as true.
     */
    private static boolean mVzwDemoModeEnabled = true;
    private static String VZW_RETAILDEMO_ENABLED = "vzwRetailDemoEnabled";

    EditText mEdtPass;

    /**
     * Replaced in onCreate by the value stored under "pco", or PCO_0 when none is stored.
     */
    int mPcoStatus = SimCardConfig.PCO_0;
    /**
     * Counts content-text taps toward opening the demo dialog.
     */
    int count = 0;
    int falseCount = 0;
    String cPass = "DEMO_PASSWORD_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        String phone = tm.getLine1Number();

        // getLine1Number can return null; a single space is used instead, so CONTENT_TEXT_FILL is
        // never null.
        if (phone == null) {
            phone = " ";
        }

        Bundle data = new Bundle();
        data.putInt("HEADER_TEXT", R.string.activation);
        data.putInt("CONTENT_TEXT", R.string.activating_succ_content_from_welcome);
        data.putString("CONTENT_TEXT_FILL", phone);
        data.putBoolean("SHOW_BACK_BUTTON", false);
        data.putBoolean("SHOW_NEXT_BUTTON", true);
        setXMLView(R.layout.activity_vzw_suw_base, data);

        //Check PCO status
        mPcoStatus = SharedPreferenceUtil.getInt(this, "pco", SimCardConfig.PCO_0);

        if (OOBEDeviceData.isVZWOEMPartition()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            mVzwDemoModeEnabled = prefs.getBoolean(VZW_RETAILDEMO_ENABLED, true);
        }
    }

    @Override
    public void clickNext() {
        super.clickNext();
        startNextActivity();
    }

    @Override
    public void clickContentText() {
        super.clickContentText();
        if (OOBEDeviceData.isVZWOEMPartition() && OOBEDeviceData.isOwner(this) && OOBEDeviceData.isVerizonSIM(this)) {
            // Taps 1 to 10 raise count from 0 to 10, and the 11th tap resets it to 0 and opens the
            // dialog if the mode is enabled. Each later opening needs another 11 taps.
            if (count < 10) {
                count++;
            } else {
                count = 0;

                if (mVzwDemoModeEnabled) {
                    popBBStoreModeDialog();
                }
            }
        }
    }

    public void popBBStoreModeDialog() {
        // This activity implements the dialog's interaction listener, whose three callbacks
        // follow.
        OOBEVZWDemoModeDialogFragment.show(this);
    }

    @Override
    public void processVZWDialogButtonOk() {
        // Enabling VZW Retail Demo
        try {
            // The steps run in order inside one try: enable the package without killing the app,
            // set store_demo_mode to 1, launch the agent activity, send the manual-start
            // broadcast, then finish with result 104. An exception at any step is logged and skips
            // the remaining steps, while earlier ones stay applied.
            getPackageManager().setApplicationEnabledSetting("com.customermobile.preload.vzw", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            Settings.Secure.putInt(getContentResolver(), "store_demo_mode", 1);
			
            Intent adv = new Intent("com.verizon.llkagent.intent.action.Launch");
            startActivity(adv);

            Intent i = new Intent("com.customermobile.preload.ManualStart");
            sendBroadcast(i);
			
            OOBELogger.d("DONE enabling VZW Package");
			
            OOBEUtil.startActivityGoogleWithResule(ActivationSuccActivity.this, 104, true);

        } catch (Exception e) {
            OOBELogger.e("Exception while enabling Retail Demo... " + e.toString());
        }
    }

    @Override
    public void processVZWDialogButtonCancel() {

    }

    @Override
    public void processVZWDialogButtonDisable() {
        // Clears the static flag for this process and stores false, so onCreate on the OEM
        // partition reads it back and clickContentText no longer opens the dialog. commit writes
        // synchronously.
        mVzwDemoModeEnabled = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(VZW_RETAILDEMO_ENABLED, false);
        editor.commit();
    }

    private void popPassDialog() {
        if (falseCount < 3) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View layout_password = inflater.inflate(R.layout.dialog_password, null);
            mEdtPass = (EditText) layout_password.findViewById(R.id.edt_pass);
            DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String pass = mEdtPass.getText().toString();
                    if (pass.equals(cPass)) {
                        falseCount = 0;
                        popFirstWarningDialog();
                    } else {
                        falseCount++;
                    }
                }
            };
            DialogInterface.OnClickListener Cancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle(R.string.store_demo_mode)
                    .setView(layout_password)
                    .setPositiveButton(R.string.agreement_view_ok, OK)
                    .setNegativeButton(R.string.agreement_dialog_cancel, Cancel)
                    .show();
        }
    }

    private void popFirstWarningDialog() {

        DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popSecondWarningDialog();
            }
        };
        DialogInterface.OnClickListener Cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.store_demo_mode)
                .setMessage(R.string.store_demo_mode_first_text)
                .setPositiveButton(R.string.agreement_view_ok, OK)
                .setNegativeButton(R.string.agreement_dialog_cancel, Cancel)
                .show();
    }

    private void popSecondWarningDialog() {
        DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        DialogInterface.OnClickListener Cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.store_demo_mode)
                .setMessage(R.string.store_demo_mode_second_text)
                .setPositiveButton(R.string.agreement_view_ok, OK)
                .setNegativeButton(R.string.agreement_dialog_cancel, Cancel)
                .show();
    }

    private void startNextActivity() {
        // PCO_2 gives result 101. PCO_3 gives 102 when Wi-Fi is connected and 103 when it is not.
        // Any other status, including the default PCO_0, gives 103.
        if (mPcoStatus == SimCardConfig.PCO_2) {
            OOBEUtil.startActivityGoogleWithResule(ActivationSuccActivity.this, 101, true);
        } else if (mPcoStatus == SimCardConfig.PCO_3) {
            if (OOBEUtil.isWifiConnected(this)) {
                OOBEUtil.startActivityGoogleWithResule(ActivationSuccActivity.this, 102, true);
            } else {
                OOBEUtil.startActivityGoogleWithResule(ActivationSuccActivity.this, 103, true);
            }
        } else {
            OOBEUtil.startActivityGoogleWithResule(ActivationSuccActivity.this, 103, true);
        }
    }
}
