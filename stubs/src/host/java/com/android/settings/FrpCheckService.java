package com.android.settings;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.setupwizard.Device;

/**
 * Stand-in for the settings app's factory-reset-protection check service (host side): action
 * com.android.settings.action.FRP_CHECK; code 1 answers with arg1 1 when FRP is on.
 */
public class FrpCheckService extends Service {

    public static final String ACTION = "com.android.settings.action.FRP_CHECK";
    public static boolean frpOn;

    /** Installs the service so that the app binds it. */
    public static void register(boolean on) {
        frpOn = on;
        Device.installService(FrpCheckService.class, "com.android.settings", ACTION);
    }

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    msg.replyTo.send(Message.obtain(null, 1, frpOn ? 1 : 0, 0));
                } catch (RemoteException e) {
                    // the client is gone
                }
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
