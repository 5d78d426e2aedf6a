/*
 * Install screen for a downloaded firmware update. It binds to the same update service on each
 * start and unbinds on each stop; on every connection it sends START_INSTALL with
 * mMessengerInstall as the reply target. Replies from the service drive the UI. BATTERY_NOTENOUGH
 * shows a non-cancellable dialog whose OK returns to the setup wizard. INSTALL_FAILED shows a
 * dialog offering to try again through the next wizard step or to skip to the setup wizard.
 * isDialogShown and dialog stop repeated failure replies from stacking dialogs, isActivityAlive
 * keeps replies that arrive after onDestroy away from the UI, and any other reply is only logged.
 */
package com.garrobex.oobe.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;

public class OOBEFotaInstallActivity extends SUWActivity {
    static final String TAG = "OOBEFotaInstallActivity";
    /**
     * Request code sent to the service; the public reply codes 13 and 14 are the only replies this
     * screen reacts to.
     */
    private static final int START_INSTALL = 2;
    private AlertDialog dialog;
    private Boolean isActivityAlive = false;
    private boolean isConn;
    public static final int BATTERY_NOTENOUGH = 13;
    public static final int INSTALL_FAILED = 14;
    private Messenger mService = null;
    /**
     * Each dialog button clears this before it acts, so a later failure reply can open a fresh
     * dialog.
     */
    private Boolean isDialogShown = false;
    private Messenger mMessengerInstall = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            OOBELogger.e("handleMessage:" + msg.what);
            if (isActivityAlive) {
                if (msg.what == BATTERY_NOTENOUGH) {
                    // A dialog is built only when none is marked as shown or none was ever
                    // created; while one is up, further failure replies of either kind are
                    // ignored.
                    if (!isDialogShown || dialog == null) {
                        dialog = new AlertDialog.Builder(OOBEFotaInstallActivity.this).setTitle(R.string.fota_install_fail_title).setMessage(R.string.fota_install_fail_content)
                                .setPositiveButton(R.string.agreement_view_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        isDialogShown = false;
                                        OOBEUtil.returnToGoogleSetupWizard(OOBEFotaInstallActivity.this);
                                        finish();
                                    }
                                }).setCancelable(false).create();
                        dialog.show();
                        isDialogShown = true;
                    }
                } else if (msg.what == INSTALL_FAILED) {
                    if (!isDialogShown || dialog == null) {
                        dialog = new AlertDialog.Builder(OOBEFotaInstallActivity.this).setTitle(R.string.fota_verify_fail_title).setMessage(R.string.fota_verify_fail_content)
                                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        isDialogShown = false;
                                        // Retry goes through the next wizard step with request
                                        // code 102 instead of resending START_INSTALL, and this
                                        // activity is not finished here.
                                        OOBEUtil.startActivityGoogleWithResule(OOBEFotaInstallActivity.this, 102, true);
                                    }
                                }).setNegativeButton(R.string.suw_skip_button_label, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        isDialogShown = false;
                                        OOBEUtil.returnToGoogleSetupWizard(OOBEFotaInstallActivity.this);
                                        finish();
                                    }
                                }).setCancelable(false).create();
                        dialog.show();
                        isDialogShown = true;
                    }
                }
            }
            super.handleMessage(msg);
        }
    });

    private ServiceConnection mConn = new ServiceConnection() {
        // onStart binds again after each onStop unbind, so every new connection sends another
        // START_INSTALL request.
        public void onServiceConnected(ComponentName name, IBinder mBinder) {
            mService = new Messenger(mBinder);
            isConn = true;
            OOBELogger.e("onServiceConnected: ");
            try {
                Message msgFromClient = Message.obtain(null, START_INSTALL);
                msgFromClient.replyTo = mMessengerInstall;
                if (isConn) {
                    mService.send(msgFromClient);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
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
        isActivityAlive = true;
        setFragment(new PlaceholderFragment());
        setProgressBarShown(true);
        setNextButtonVisibility(View.GONE);
    }

    @Override
    public void onNavigateNext() {

    }

    @Override
    public void onStart() {
        super.onStart();
        bindServiceInvoked();
        OOBELogger.e("onStart");

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds on every stop, matching the bind made on every start.
        unbindService(mConn);
        OOBELogger.e("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityAlive = false;
        OOBELogger.e("onDestory");
    }

    private void bindServiceInvoked() {
        Intent intent = new Intent();
        intent.setPackage("com.tcl.ota.bb");
        intent.setAction("com.tcl.ota.firmware.bootupdateservice");
        bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        OOBELogger.e("bindServiceInvoked: ");
    }


    public static class PlaceholderFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance is kept across configuration changes instead of being recreated
            // with the activity.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_fota_confirm, container,
                    false);
            OOBEFotaInstallActivity activity = (OOBEFotaInstallActivity) getActivity();
            // Header and image are set while the fragment builds its view, so they are applied
            // each time that view is created.
            activity.setHeader(R.string.check_fota_install_tiitle);
            activity.setImage(R.drawable.ic_system_update);
            TextView mSecondaryDescription = (TextView) rootView.findViewById(R.id.secondary_description);
            mSecondaryDescription.setText(R.string.check_fota_install_content);
            return rootView;
        }
    }

}
