/*
 * Final setup step that, when the wrapped script finishes, posts a help notification and, under
 * the VZW conditions, a cloud notification. It then sends the check-in, completion and cloud
 * end-setup broadcasts, turns NFC off when a carrier setting asks for it, writes a completion flag
 * to NV, and hands control back to the base class. onCreate only fills in the base class's script
 * URI, action names and preference tags, then delegates. Check-in extras come from the default
 * shared preferences, and the two email entries are removed once read, so each is reported only
 * once.
 */
package com.garrobex.oobe.wrapper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;

import java.util.Locale;

/**
 * OEMPostSetupWrapper - the OEM post setup step of the Setup Wizard.
 */
public class OEMPostSetupWrapper extends OEMSetupWrapper {

    private static final String OOBE_CHANNEL_ID = "oobe_notification_channel1";
    private static final String VZW_OOBE_CHANNEL_ID = "oobe_notification_channel2";
    /**
     * Separate IDs keep the help and cloud notifications from replacing each other, because
     * notify() with the same ID updates the existing notification.
     */
    private static final int NOTIFICATION_ID = 101;
    private static final int VZW_NOTIFICATION_ID = 102;

    // Custom Intent, and its permission
    public static final String CUSTOM_INTENT = "com.garrobex.oobe.intent.COMPLETE";
    /**
     * Only receivers that hold this permission get the completion broadcast.
     */
    private static final String CUSTOM_INTENT_PERMISSION =
            "com.garrobex.oobe.permission.SETUP_COMPLETED";
    private static final String CHECKIN_INTENT_PERMISSION =
            "com.garrobex.ddt.permission.RECEIVE_CHECKIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up pre-requisites and call parent create

        // URI of the script to run
        OEM_SCRIPT_URI_BASE = getString(R.string.oobe_oem_post_setup_wizard_script_uri);

        // Name of the OEM Wrapper
        OEM_ACTION_ID = "oem_post_setup";

        // Action that starts this wrapper
        OEM_Setup_Wrapper_Start_Action = "com.android.setupwizard.OEM_POST_SETUP";

        // Action used when the wrapper finishes
        OEM_Setup_Wrapper_Finish_Action = "com.garrobex.oobe.OEM_POST_SETUP_FINISH";

        // Sub-class must override saved preference tag names
        OEM_SCRIPT_URI_SHARED_PREFERENCES_TAG = "setupwizard.oem.post_setup.saved_script";
        OEM_ACTION_ID_SHARED_PREFERENCES_TAG = "setupwizard.oem.post_setup.saved_action_id";
        // The fields above are assigned before super.onCreate, so they are already set while the
        // parent's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the value column of the first row of the device config provider's NFC radio setting.
     * It returns 0 when the cursor is null or empty, when the column is missing, or when any
     * exception is thrown. Because the return sits in finally, the method completes normally in
     * every case. A result of 1 makes onFinishOEMWrapper disable NFC.
     */
    private int readCarrierPrefix() {
        int nfcOnValue = 0;
        try {
            ContentResolver contentResolver = getContentResolver();
            Uri NFC_URI =
                    Uri.parse("content://com.garrobex.deviceconfig.provider/nfc/radio_turned_off_by_default");
            Cursor cursor = contentResolver.query(NFC_URI, new String[]{"value"}, null, null, null);

            if (cursor == null || cursor.getCount() <= 0) {
                OOBELogger.d("null cursor for carrier prefix");
                // A cursor that is empty but not null still has to be closed here.
                if (cursor != null) cursor.close();
            } else {
                try {
                    if (cursor.moveToFirst()) {
                        nfcOnValue = cursor.getInt(cursor.getColumnIndexOrThrow("value"));
                        OOBELogger.d("NFC value is " + nfcOnValue);
                    }
                } catch (Exception e) {
                    OOBELogger.e("Exception while processing cursor" + e);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            OOBELogger.d("exception in readCarrierPrefix " + e);
        } finally {
            return nfcOnValue;
        }
    }

    /**
     * Posts the notifications, sends the completion broadcasts and finishes the wrapper.
     */
    @Override
    public void onFinishOEMWrapper() {

        // Post notification for help
        Intent notificationIntent = new Intent();
        notificationIntent.setComponent(new ComponentName("com.blackberrymobile.aota", "com.blackberrymobile.aota.UI.activity.NewMainActivity"));
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Both notification PendingIntents use request code 0, but they target different
        // components, so the system treats them as separate intents instead of reusing one.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationManager nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel nChannel = new NotificationChannel(OOBE_CHANNEL_ID, this.getResources().getString(R.string.help_notification_title),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel whose ID already exists does not add a second channel; it updates the
        // existing channel's name, so repeated runs keep one channel.
        nManager.createNotificationChannel(nChannel);
        Notification.Builder builder = new Notification.Builder(this, OOBE_CHANNEL_ID)
                .setContentTitle(this.getResources().getString(R.string.help_notification_title))
                .setContentText(this.getResources().getString(R.string.help_notification_body))
                .setTicker(this.getResources().getString(R.string.help_notification_body))
                .setStyle(new Notification.BigTextStyle().bigText(this.getResources().getString(R.string.help_notification_body)))
                .setSmallIcon(R.drawable.ic_help_white_24dp)
                .setAutoCancel(true)
                .setContentIntent(intent);
        Notification notification = builder.build();
        nManager.notify(NOTIFICATION_ID, notification);

        //Post Notification for Vcast
        if (OOBEDeviceData.mDrawDefaultCloudUI && OOBEDeviceData.isVZWAPK()) {
            // The cloud notification is posted only for the owner user, and only when the default
            // cloud UI was drawn on a VZW build.
            if (OOBEDeviceData.isOwner(this)) {
                notificationIntent = new Intent();
                notificationIntent.setComponent(new ComponentName("com.vcast.mediamanager", "com.vcast.mediamanager.gui.activities.SplashLogoActivity"));
                notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                nChannel = new NotificationChannel(VZW_OOBE_CHANNEL_ID, this.getResources().getString(R.string.vzw_cloud_notification_title),
                        NotificationManager.IMPORTANCE_DEFAULT);
                nManager.createNotificationChannel(nChannel);
                builder = new Notification.Builder(this, VZW_OOBE_CHANNEL_ID)
                        .setContentTitle(this.getResources().getString(R.string.vzw_cloud_notification_title))
                        .setContentText(this.getResources().getString(R.string.vzw_cloud_notification_text))
                        .setTicker(this.getResources().getString(R.string.vzw_cloud_notification_text))
                        .setStyle(new Notification.BigTextStyle().bigText(this.getResources().getString(R.string.vzw_cloud_notification_text)))
                        .setSmallIcon(R.drawable.ic_listview_verizon_cloud)
                        .setColor(Color.RED)
                        .setAutoCancel(true)
                        .setContentIntent(intent);
                notification = builder.build();
                nManager.notify(VZW_NOTIFICATION_ID, notification);
            }
        }

        // Send this as a broadcast
        Intent checkin = new Intent("com.garrobex.intent.DEVICE_CHECKIN");

        // These stay null if reading preferences throws, and the length checks below treat null
        // the same as an empty string.
        String eulaVersion = null;
        String eulaLocale = null;
        String userEmail = null;
        String betaEmail = null;
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            userEmail = sharedPref.getString("userEmail", "");
            betaEmail = sharedPref.getString("betaUserEmail", "");
            eulaLocale = sharedPref.getString("eulalocale", "");
            eulaVersion = sharedPref.getString("eulaversion", "");
            SharedPreferences.Editor editor = sharedPref.edit();
            // Only the email entries are removed; the EULA entries stay, so a later run still
            // reports them. apply() writes asynchronously, but the values were already copied into
            // locals.
            editor.remove("userEmail");
            editor.remove("betaUserEmail");
            editor.apply();
        } catch (Exception e) {
            OOBELogger.d("Failed to retrieve sharePref.");
        }

        // Locale will be the system locale
        Locale systemLocale = getResources().getConfiguration().locale;

        if (eulaVersion != null && eulaVersion.length() > 0) {
            checkin.putExtra("eulaVersion", eulaVersion);
        }
        if (eulaLocale != null && eulaLocale.length() > 0) {
            checkin.putExtra("eulaLocale", eulaLocale);
        }
        // countryCode is added only together with a marketing email and comes from the current
        // system locale; for example, a US English locale gives "US".
        if (userEmail != null && userEmail.length() > 0) {
            checkin.putExtra("marketingEmail", userEmail);
            checkin.putExtra("countryCode", systemLocale.getCountry());
        }
        // Check-in is sent even when every extra is absent, in which case it carries only the
        // action.
        sendBroadcast(checkin, CHECKIN_INTENT_PERMISSION);

        // The beta email goes out in a separate explicit broadcast after check-in, not as a
        // check-in extra.
        if (betaEmail != null && betaEmail.length() > 0) {
            uploadBetaUserEmailAddress(betaEmail);
        }

        // Provide a catchall intent
        Intent intentTemp = new Intent();
        intentTemp.setAction(CUSTOM_INTENT);
        // Also deliver to background receivers
        intentTemp.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        // The FLAG_RECEIVER_INCLUDE_BACKGROUND flag set above lets manifest-declared receivers in
        // background apps get this implicit broadcast.
        sendBroadcast(intentTemp, CUSTOM_INTENT_PERMISSION);

        if (OOBEDeviceData.isVZWAPK() && OOBEDeviceData.mVZWCloudReady) {
            // Tell Verizon Cloud that setup has ended
            Intent routerIntent = new Intent("com.vcast.mediamanager.END_SETUP");
            routerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(routerIntent);
        }

        // disable nfc if the carrier policy turns the radio off by default
        int nfcOnValue;
        nfcOnValue = readCarrierPrefix();
        // Only an exact value of 1 turns NFC off; the 0 returned by a failed read leaves NFC as it
        // is.
        if (nfcOnValue == 1) {
            try {
                NfcAdapter mNfcAdapter = NfcAdapter.getNfcAdapter(this);
                // disable() is called only when the adapter is fully on, not while it is turning
                // on or off.
                if (mNfcAdapter != null && NfcAdapter.STATE_ON == mNfcAdapter.getAdapterState()) {
                    mNfcAdapter.disable();
                }
            } catch (RuntimeException e) {
                // This catch also covers devices where the adapter cannot be obtained.
                OOBELogger.e("Could not get nfc adapter " + e);
            }
        }

        // Write the flag to NV
        if (OOBEDeviceData.writeNVcomplete(CUSTOM_INTENT)) {
            // The NV write result is only logged, and setup finishes either way.
            OOBELogger.d("Success writing to NV complete file");
        } else {
            OOBELogger.d("Failed to write NV complete file");
        }

        // The parent's finish step runs last, after every broadcast and the NFC change.
        super.onFinishOEMWrapper();
    }

    // Intent used by AOTA
    public void uploadBetaUserEmailAddress(String betaEmail) {
        // setPackage limits delivery of the beta email to the AOTA package; the receiver is not
        // required to hold any permission.
        Intent aotaIntent = new Intent();
        aotaIntent.setPackage("com.blackberrymobile.aota");
        aotaIntent.setAction("com.blackberrymobile.aota.INSIDERINFO");
        aotaIntent.putExtra("insider_account", betaEmail);
        sendBroadcast(aotaIntent);
    }
}
