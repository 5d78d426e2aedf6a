/*
 * Shows a loading screen while it asks an external update service whether a firmware update is
 * available, then either moves on or falls back to the setup wizard. onStart looks up the service
 * by package and action. If none resolves, the activity returns to the setup wizard at once.
 * Otherwise it binds, and once the service connects, startCheck sends a SETUP_WIZARD_CHECK request
 * whose replyTo is mMessenger. A success reply stores the reported total size in OOBEUtil.fotaSize
 * and starts the next wizard step, and a failure reply returns to the setup wizard; a 30 s timer
 * does the same fallback if no reply comes before onStop cancels it.
 */
package com.garrobex.oobe.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;

public class OOBEFotaCheckActivity extends SUWActivity {
    static final String TAG = "OOBEFotaCheckActivity";
    /**
     * Message codes shared with the update service: 0 is the request sent out, and 3 and 4 are the
     * replies handled below; any other reply code is only logged.
     */
    private static final int SETUP_WIZARD_CHECK=0;
    private static final int WIZARD_CHECK_SUCCESS = 3;
    private static final int WIZARD_CHECK_FAILED = 4;
    private Messenger mService = null;
    private boolean isConn;
    private Handler mHandlerSkip;
    /**
     * Set by bindServiceInvoked; onStop unbinds only when it is true, because unbindService on a
     * connection that was never bound throws IllegalArgumentException.
     */
    private Boolean isUpdateServiceExist = false;
    /**
     * True from onCreate until onDestroy; the reply handler and the timeout both check it, so a
     * late reply or timer does not navigate from a destroyed activity.
     */
    private Boolean isActivityAlive = false;
    private Messenger mMessenger=new Messenger(new Handler(){
        @Override
        public void handleMessage(Message msg) {
            OOBELogger.e("handleMessage: "+msg.what);
            if(isActivityAlive){
                if (msg.what == WIZARD_CHECK_FAILED) {
                    OOBEUtil.returnToGoogleSetupWizard(OOBEFotaCheckActivity.this);
                    finish();
                } else if (msg.what == WIZARD_CHECK_SUCCESS) {
                    Bundle bundle =msg.getData();
                    OOBELogger.e("bundle == null"+(bundle==null));
                    // This size is what OOBEFotaConfirmActivity later shows to the user; if the
                    // key is missing from the bundle, the stored value is 0.
                    OOBEUtil.fotaSize=bundle.getLong("totalSize");
                    // Starts the next wizard step and then finishes, so this loading screen does
                    // not stay on the back stack.
                    Intent intent = WizardManagerHelper.getNextIntent(getIntent(), 101);
                    startActivityForResult(intent, NEXT_REQUEST);
                    finish();
                }
            }
            super.handleMessage(msg);
        }

    });

    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            isConn = true;
            OOBELogger.e("onServiceConnected: ");
            // The request can only be sent here, because mService stays null until the connection
            // exists.
            startCheck();
        }

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            isConn = false;
            OOBELogger.e("onServiceDisconnected: ");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityAlive=true;
        setFragment(null);
        setHeader(R.string.check_fota_title);
        setImage(R.drawable.ic_loading);
        setProgressBarShown(true);
        setNextButtonVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindServiceInvoked();
        OOBELogger.e("onStart");
        // Every onStart creates a new handler with its own 30000 ms (30 s) timer; onStop cancels
        // it, so only the timer of the current start can fire.
        mHandlerSkip=new Handler();
        // Falls back to the setup wizard if the update service gives no answer in time
        mHandlerSkip.postDelayed(new Runnable() {
            @Override public void run() {
                if(isActivityAlive){
                    OOBELogger.e("oobe skip");
                    OOBEUtil.returnToGoogleSetupWizard(OOBEFotaCheckActivity.this);
                    finish();
                }
            }
        }, 30000L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandlerSkip.removeCallbacksAndMessages(null);
        if(isUpdateServiceExist){
            unbindService(mConn);
        }
        OOBELogger.e("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityAlive=false;
        OOBELogger.e("onDestory");
    }

    @Override
    public void onNavigateNext() {
        super.onNavigateNext();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private void bindServiceInvoked() {
        Intent intent = new Intent();
        intent.setPackage("com.tcl.ota.bb");
        intent.setAction("com.tcl.ota.firmware.bootupdateservice");
        // With no matching service, binding could not succeed, so the update check is skipped and
        // control goes back to the setup wizard immediately.
        if (getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            isUpdateServiceExist=false;
            OOBELogger.e("bootupdateservice not exist");
            OOBEUtil.returnToGoogleSetupWizard(this);
            finish();
        } else {
            isUpdateServiceExist=true;
            OOBELogger.e("bindServiceInvoked: ");
            bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        }
    }

    public void startCheck(){
        try {
            // If the connection is already gone, the isConn check drops the request silently, and
            // a RemoteException is only printed; in both cases the 30 s timer from onStart is what
            // moves the flow on.
            Message msgFromClient = Message.obtain(null,SETUP_WIZARD_CHECK);
            msgFromClient.replyTo = mMessenger;
            if (isConn) {
                mService.send(msgFromClient);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
