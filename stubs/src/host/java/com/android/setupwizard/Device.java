package com.android.setupwizard;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Process;
import android.os.UserManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import com.android.settings.FrpCheckService;
import com.tcl.ota.bb.UpdateService;
import com.vcast.mediamanager.CloudApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import oem.android.net.NetworkPolicyManager;
import oem.android.os.SystemProperties;
import vzw.eas.ActivationServer;

/**
 * Stand-in for the device around the app (host side): sets the facts the app reads, for the
 * start's `device KEY VALUE` and for the tests.
 */
public class Device {

    /** How the user answers permission requests. */
    public static boolean grantPermissions = true;

    /** A system property when the key has a dot, else one of the device facts below. */
    public static void set(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        boolean on = value.equals("on") || value.equals("yes");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (key.contains(".")) {
            ShadowSystemProperties.override(key, value);
        } else if (key.equals("wifi")) {
            wifi(app, on);
        } else if (key.equals("sim")) {
            shadowOf(tm).setSimState(value.equals("ready") ? TelephonyManager.SIM_STATE_READY
                    : value.equals("error") ? TelephonyManager.SIM_STATE_CARD_IO_ERROR : TelephonyManager.SIM_STATE_ABSENT);
        } else if (key.equals("owner")) {
            UserManager um = (UserManager) app.getSystemService(Context.USER_SERVICE);
            shadowOf(um).setSerialNumberForUser(Process.myUserHandle(), on ? 0 : 10);
        } else if (key.equals("sprint")) {
            SystemProperties.sprintEcid = on;
        } else if (key.equals("update")) {
            // none, or FILE [SHA-256]: the update package the update service offers
            String[] words = value.split("\\s+");
            File file = value.equals("none") ? null : new File(words[0]);
            try {
                UpdateService.register(file, file == null ? null : words.length > 1 ? words[1] : UpdateService.sha256(file));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (key.equals("battery")) {
            UpdateService.battery = Integer.parseInt(value);
        } else if (key.equals("cloud")) {
            try {
                CloudApp.install(value);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        } else if (key.equals("permissions")) {
            grantPermissions = value.equals("grant");
        } else if (key.equals("frp")) {
            FrpCheckService.register(on);
        } else if (key.equals("pco")) {
            NetworkPolicyManager.currentPCO = Integer.parseInt(value);
        } else if (key.equals("emm")) {
            NetworkPolicyManager.emmCause = Integer.parseInt(value);
        } else if (key.equals("vzwcard")) {
            NetworkPolicyManager.vzwCard = on;
        } else if (key.equals("provision")) {
            NetworkPolicyManager.simProvisionState = Integer.parseInt(value);
        } else if (key.equals("imei")) {
            shadowOf(tm).setDeviceId(value);
        } else if (key.equals("imsi")) {
            shadowOf(tm).setSubscriberId(value);
        } else if (key.equals("iccid")) {
            shadowOf(tm).setSimSerialNumber(value);
        } else if (key.equals("line")) {
            shadowOf(tm).setLine1Number(value);
        } else if (key.equals("cdma")) {
            shadowOf(tm).setPhoneType(on ? TelephonyManager.PHONE_TYPE_CDMA : TelephonyManager.PHONE_TYPE_GSM);
        } else if (key.equals("operator")) {
            shadowOf(tm).setNetworkOperatorName(value);
        } else if (key.equals("account")) {
            // as the e-mail app adds an account
            shadowOf(AccountManager.get(app)).addAccount(new Account(value, "com.garrobex.email.unified"));
            app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        } else if (key.equals("model")) {
            ShadowBuild.setModel(value);
        } else if (key.equals("usersetup")) {
            shadowOf(app.getSystemService(DevicePolicyManager.class)).setUserProvisioningState(value.equals("complete")
                    ? DevicePolicyManager.STATE_USER_SETUP_COMPLETE : DevicePolicyManager.STATE_USER_UNMANAGED);
        } else if (key.equals("order")) {
            // IMSI IMEI ICCID TYPE restricted|open pin|ssn SECRET: an order of the activation service
            String[] o = value.split("\\s+");
            ActivationServer.orders.add(new ActivationServer.Order(o[0], o[1], o[2], o[3],
                    o[4].equals("restricted"), o[5].equals("pin") ? "001" : "002", o[6]));
        } else {
            throw new IllegalArgumentException("unknown device fact " + key);
        }
    }

    /**
     * Installs a service of another package so that the app finds it by package and action
     * (queryIntentServices) and binds it.
     */
    public static void installService(Class<? extends Service> service, String pkg, String action) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(pkg, service.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(action));
        Intent intent = new Intent(action).setPackage(pkg);
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
    }

    /** Wi-Fi connected or not; mobile data is off, so Wi-Fi is the only network. */
    private static void wifi(Application app, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }
}
