package com.android.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.android.settings", FrpCheckService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(ACTION));
        Intent intent = new Intent(ACTION).setPackage("com.android.settings");
        IBinder binder = Robolectric.buildService(FrpCheckService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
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
