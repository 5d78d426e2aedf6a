/*
 * Runs the SIM activation wait screen. On creation it keeps the screen on, shows a progress
 * layout, calls deleteGuti with airplane mode on, turns airplane mode off and starts a five-minute
 * countdown. A broadcast received while the activity is started ends the wait early with result
 * 101, but only when the SIM provision state is 2. Otherwise the countdown's end picks 101 or 102
 * from that same state. The receiver is registered between onStart and onStop, and the timer is
 * cancelled in onDestroy.
 */
package com.garrobex.oobe.vzw.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;
import com.garrobex.oobe.vzw.util.SimCardConfig;

public class ActivatingActivity extends VZWSuwBaseActivity {
    private String ACTION_SIM_ACTIVATION_STATUS_CAHNGED = "com.garrobex.intent.action.SIM_ACTIVATION_STATUS_CAHNGED";

    // Count down 5 mins
    private CountDownTimer timer = new CountDownTimer(5 * 60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            OOBELogger.e("millisUntilFinished:" + millisUntilFinished);
        }

        public void onFinish() {
            int mSimProvisionState = OOBEDeviceData.getSimProvisionState(ActivatingActivity.this);
            OOBELogger.e("mSimProvisionState:" + mSimProvisionState);
            // Provision state 2 leads to result 101; any other value leads to 102.
            if (mSimProvisionState == 2) {
                OOBEUtil.startActivityGoogleWithResule(ActivatingActivity.this, 101, true);
            } else {
                OOBEUtil.startActivityGoogleWithResule(ActivatingActivity.this, 102, true);
            }
        }
    };
    private ActivatingActivity.SimBroadcastReceiver broadcastReceiver = new SimBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle data = new Bundle();
        data.putInt("HEADER_TEXT", R.string.activation);
        data.putInt("CONTENT_TEXT", R.string.activating__content);
        data.putBoolean("SHOW_BACK_BUTTON", false);
        data.putBoolean("SHOW_NEXT_BUTTON", false);
        data.putBoolean("SHOW_PROGRESS", true);
        setXMLView(R.layout.activity_vzw_suw_base, data);

        // Runs only here, so the countdown starts once per activity instance.
        forceOta();
    }

    @Override
    public void clickNext() {
        super.clickNext();
        startNextActivity();
    }

    private void checkOta() {
        if (OOBEDeviceData.getSimProvisionState(ActivatingActivity.this) == 2) {
            OOBEUtil.startActivityGoogleWithResule(ActivatingActivity.this, 101, true);
        } else {
            forceOta();
        }
    }

    private void forceOta() {
        // In both branches deleteGuti runs while airplane mode is on and airplane mode is then
        // turned off. The first branch switches it on only because it was off.
        if (!isAirPlaneOn(this)) {
            setAirPlaneMode(this, true);
            Boolean isSuccessful = OOBEDeviceData.deleteGuti(this);
            OOBELogger.e("isSuccessful:" + isSuccessful);
            setAirPlaneMode(this, false);
        } else {
            Boolean isSuccessful = OOBEDeviceData.deleteGuti(this);
            OOBELogger.e("isSuccessful:" + isSuccessful);
            setAirPlaneMode(this, false);
        }

        // The countdown starts only after airplane mode has been switched back off.
        countDownStart();
    }

    private void countDownStart() {
        timer.start();
    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.ACTION_SIM_ACTIVATION_STATUS_CAHNGED);
        // Broadcasts that arrive while the activity is stopped are missed, and then the countdown
        // alone decides the result.
        registerReceiver(this.broadcastReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    public class SimBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            OOBELogger.e("SimBroadcastReceiver: com.garrobex.intent.action.SIM_ACTIVATION_STATUS_CAHNGED");
            if (OOBEDeviceData.getSimProvisionState(ActivatingActivity.this) == 2) {
                // The timer is cancelled before launching, so onFinish cannot later launch a
                // second result.
                timer.cancel();
                OOBEUtil.startActivityGoogleWithResule(ActivatingActivity.this, 101, true);
            }
        }
    }

    public void setAirPlaneMode(Context context, boolean enable) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.setAirplaneMode(enable);
    }

    public boolean isAirPlaneOn(Context context) {
        // Reads Settings.Global.AIRPLANE_MODE_ON and treats a missing value as 0, meaning off.
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
            return true;
        else
            return false;
    }

    /**
     * Maps SimCardConfig.mActivationStatus to result 101 for success, 102 for timeout and 103 for
     * failure. Any other status launches nothing.
     */
    private void startNextActivity() {
        if (SimCardConfig.mActivationStatus == SimCardConfig.ACTIVATION_SUCC) {
            OOBEUtil.startActivityGoogleWithResule(ActivatingActivity.this, 101, true);
        } else if (SimCardConfig.mActivationStatus == SimCardConfig.ACTIVATION_TIME_OUT) {
            OOBEUtil.startActivityGoogleWithResule(ActivatingActivity.this, 102, true);
        } else if (SimCardConfig.mActivationStatus == SimCardConfig.ACTIVATION_FAIL) {
            OOBEUtil.startActivityGoogleWithResule(ActivatingActivity.this, 103, true);
        }
    }
}
