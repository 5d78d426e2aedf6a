/*
 * Binds to the update client's service, sends it one request message, and waits for the reply on
 * the main thread. The reply's arg1 becomes a stored boolean, and then the connection is released.
 * When no service matches the bind intent, false is stored at once and nothing is bound. All work
 * after the bind happens in callbacks, so the stored value is set some time after readFotaStatus
 * returns.
 */
package com.garrobex.oobe.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.garrobex.oobe.activities.OOBEFotaPrepareActivity;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

/**
 * Asks the update client whether its last update was installed, and stores the answer under
 * OOBEFotaPrepareActivity.FOTA_SUCCESS_STATUS for the prepare screen.
 */
public class OOBEFotaStatusUtil {

    private static final int READ_FOTA_STATUS = 8;

    public static void readFotaStatus(final Context context) {
        // The application context does both the bind and the unbind, because unbindService must be
        // called on the context that bound.
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setPackage(OOBEUtil.FOTA_PACKAGENAME);
        intent.setAction(OOBEUtil.FOTA_SERVICEACTION);
        if (appContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            OOBELogger.d("bootupdateservice not exist, no fota status");
            SharedPreferenceUtil.putBool(appContext, OOBEFotaPrepareActivity.FOTA_SUCCESS_STATUS, false);
            return;
        }
        ServiceConnection conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Inside the Handler subclass below, this means the handler, so the connection is
                // kept here for the unbind.
                final ServiceConnection self = this;
                Message msgFromClient = Message.obtain(null, READ_FOTA_STATUS);
                msgFromClient.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        OOBELogger.d("fota status: " + msg.arg1);
                        // Only an arg1 of 1 stores true; any other value stores false.
                        SharedPreferenceUtil.putBool(appContext, OOBEFotaPrepareActivity.FOTA_SUCCESS_STATUS, msg.arg1 == 1);
                        appContext.unbindService(self);
                    }
                });
                try {
                    new Messenger(service).send(msgFromClient);
                } catch (RemoteException e) {
                    OOBELogger.e("Error : " + e.getMessage());
                    appContext.unbindService(this);
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        appContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }
}
