/*
 * Static helpers that the setup flow calls to read device facts and to trigger a few side effects.
 * The facts are locale strings, a dialog width based on the screen size, carrier-variant build
 * properties, and network and SIM state. Carrier checks go through either getOEMPartition, which
 * reads the ro.oem.tag property, or getECID, which parses ro.ecid as an int and returns -1 when it
 * is missing or not a number. The cloud helpers share static fields: initVZWCloud sets
 * mVZWCloudReady after it broadcasts, setVZWCloudStarterIntent stores an intent, and
 * isInitVZWCloudDone polls a content provider. The telephony and NetworkPolicyManager methods are
 * thin pass-throughs that fetch their manager on each call.
 */
package com.garrobex.oobe.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import oem.android.net.NetworkPolicyManager;
import android.net.Uri;
import oem.android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.garrobex.oobe.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class OOBEDeviceData {

    public static String VERIZON_CLOUD_APP = "com.vcast.mediamanager";
    public static Intent mVZWCloudStarterIntent = null;
    /**
     * Only initVZWCloud sets this, to true, after both broadcasts have gone out; nothing in this
     * class sets it back to false.
     */
    public static boolean mVZWCloudReady = false;
    public static boolean mDrawDefaultCloudUI = false;
    public static String PROP_ECID = "ro.ecid";

    /**
     * Uses the eula_locale global setting when it is present, otherwise language_country from the
     * current configuration. Either way underscores become "-r", the resource-qualifier form, so
     * "en_US" becomes "en-rUS". An empty country gives "en_" and therefore "en-r".
     */
    public static String getDeviceLocale(Context context) {
        String locale =
                Settings.Global.getString(context.getContentResolver(), "eula_locale");
        if (locale == null) { // fallback to default
            Locale defaultLocale =  context.getResources().getConfiguration().locale;
            locale = defaultLocale.getLanguage() + '_' + defaultLocale.getCountry();
            locale = locale.replace("_", "-r");
        } else {
            locale = locale.replace("_", "-r");
        }
        return locale;
    }

    /**
     * Returns the usable width minus activity_dialog_margin on each side. When portrait is true
     * the shorter screen side is used, so a landscape screen still gets a portrait-sized dialog:
     * 1920x1080 with a 24px margin gives 1080 - 48 = 1032.
     */
    public static int getDialogWidthInPixels(Activity activity, boolean portrait)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float margin = activity.getResources().getDimension(R.dimen.activity_dialog_margin);

        int width = displayMetrics.widthPixels;
        if (portrait) {
            if(displayMetrics.widthPixels < displayMetrics.heightPixels)
                width = displayMetrics.widthPixels;
            else
                width = displayMetrics.heightPixels;
        }
        int dialogWidth = width - ((int)(2 *margin));

        // If the two margins are wider than the screen, the full width is returned instead of a
        // negative size.
        if (dialogWidth < 0) {
            dialogWidth = width;
        }
        return dialogWidth;
    }

    public static String getOEMPartition() {
        return SystemProperties.get("ro.oem.tag", "unknown");
    }

    public static Boolean isTMOOEMPartition() {
        return getOEMPartition().equals("tmo");
    }

    public static Boolean isATTOEMPartition() {
       return getOEMPartition().equals("att");
    }

    /**
     * This check, isVZWAPK and isCNOEMPartition all compare the parsed ECID rather than
     * ro.oem.tag, so all three are false when ro.ecid is unset (-1) or not a number.
     */
    public static Boolean isVZWOEMPartition() {
          return (getECID() == 538);
    }

    public static Boolean isVZWAPK() {
        return (getECID() == 538);
     }

    public static Boolean isCNOEMPartition() {
        return (getECID() == 10029);
    }

    /**
     * getResourceLocaleName and getLocaleNameFromResource are inverse conversions, for example
     * "zh_CN" and "zh-rCN". Every occurrence is replaced, not just the first.
     */
    public static String getResourceLocaleName(String name) {
        return name.replace("_", "-r");
    }

    public static String getLocaleNameFromResource(String res) {
        return res.replace("-r", "_");
    }

    /**
     * networkType is TYPE_MOBILE, TYPE_WIFI, or -1 for either one. Mobile is checked first, and
     * Wi-Fi is checked only when mobile isn't connected. Any other type returns false.
     */
    public static boolean isNetworkConnected(final Context context, final int networkType) {
        boolean isConnected = false;
        try {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (networkType == android.net.ConnectivityManager.TYPE_MOBILE
                    || networkType == -1) {
                final NetworkInfo netInfo = cm
                        .getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
                if (netInfo != null && netInfo.isConnected()) {
                    isConnected = true;
                }
            }
            if (!isConnected) {
                if (networkType == android.net.ConnectivityManager.TYPE_WIFI
                        || networkType == -1) {
                    final NetworkInfo netInfo = cm
                            .getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
                    if (netInfo != null && netInfo.isConnected()) {
                        isConnected = true;
                    }
                }
            }
        } catch (Exception e) {
            OOBELogger.e("Exception checking network connectivity "+e.getMessage());
        }
        return isConnected;
    }

    /**
     * The owner is the user whose serial number is 0; the result is false when UserManager is
     * unavailable.
     */
    public static boolean isOwner(Context context) {
        boolean owner = false;
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um != null) {
            if (um.getSerialNumberForUser(android.os.Process.myUserHandle()) == 0) {
                owner = true;
            }
        }
        return owner;
    }

    /**
     * Builds language_country with an underscore, not the "-r" form. A Simplified-script locale in
     * HK or MO is reported as CN, so zh-Hans-HK gives "zh_CN", while zh-Hant-HK stays "zh_HK".
     */
    public static String getFormattedLocale(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        StringBuilder builder;
        if (("HK".equals(current.getCountry()) || "MO".equals(current.getCountry())) &&
                ("Hans".equals(current.getScript()))) {
            builder = new StringBuilder(current.getLanguage()).append("_").append("CN");
        } else {
            builder = new StringBuilder(current.getLanguage()).append("_").append(current.getCountry());
        }
        String strLocale = builder.toString();
        return strLocale;
    }

    public static boolean isRTL(Context context) {
        Locale currentLoc = context.getResources().getConfiguration().locale;
        return TextUtils.getLayoutDirectionFromLocale(currentLoc) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The default "-1" covers an unset property. A non-numeric value is logged and also gives -1.
     * Every carrier check calls this, so each check writes a log line.
     */
    public static int getECID() {
        int ecid = -1;
        try {
            ecid = Integer.parseInt(SystemProperties.get(PROP_ECID, "-1"));
            OOBELogger.d("Read property " + "ro.ecid" + " = " + ecid);
        } catch (NumberFormatException ne) {
            OOBELogger.e("Failed to get prop ecid " + " " + ne);
        }
        return ecid;
    }

    /**
     * Writes value to a marker file under /nvram/nvuser, at most once. It returns false if the
     * directory is missing, true without writing if the marker already exists, and otherwise true
     * only when the write succeeded.
     */
    public static boolean writeNVcomplete(String value) {
        boolean written = false;

        File nvFile;
        FileWriter fileWriter = null;
        try {
            nvFile = new File("/nvram/nvuser/setup_wizard_complete");
            File nvUserDir = new File(nvFile.getParent());
            if (!nvUserDir.exists()) {
                OOBELogger.d("ERROR: NV dir does NOT exist!");
                return written;
            }
            else if(nvFile.exists()) {
                OOBELogger.d("File exists don't write again!");
                return true;
            }
        } catch (Exception e) {
            OOBELogger.d("ERROR creating /nvram/nvuser/setup_wizard_complete : " + e.getMessage());
            return written;
        }

        try {
            // The false argument means overwrite, not append, although the existence check above
            // means the file is new at this point.
            fileWriter = new FileWriter(nvFile, false);
            fileWriter.write(value);
            written = true;
        } catch (Exception e) {
            OOBELogger.d("ERROR writing to file: " + e.getMessage());
        }
        // Closing happens whether or not the write succeeded; a close failure is logged and does
        // not change the result.
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException e) {
                OOBELogger.d("Error closing file: " + e.getMessage());
            }
        }
        return written;
    }

    /**
     * A package counts as installed when getPackageInfo succeeds; NameNotFoundException means it
     * is absent.
     */
    public static boolean isPackageInstalled(Context mContext, String packagename) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setVZWCloudStarterIntent(Intent starterIntent) {
        mVZWCloudStarterIntent = starterIntent;
    }

     /**
      * Acts only when the ECID is 538 and the VERIZON_CLOUD_APP package is installed. It sends
      * START_SETUP and then START_CLOUD, and only then sets mVZWCloudReady.
      */
     public static void initVZWCloud(Context mContext) {
        if (isVZWAPK() && isPackageInstalled(mContext.getApplicationContext(), VERIZON_CLOUD_APP)) {
            OOBELogger.d("Init VZW cloud.");
            Intent initIntent = new Intent("com.vcast.mediamanager.START_SETUP");
            mContext.sendBroadcast(initIntent);

            Intent startCloudIntent = new Intent("com.vcast.mediamanager.START_CLOUD");
            startCloudIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.sendBroadcast(startCloudIntent);
            mVZWCloudReady = true;
        }
    }

    /**
     * Looks for the row named app.state in the provider's settings table and reads its integer
     * value column; a value above zero means setup is done. A null or empty cursor makes
     * moveToFirst/getInt throw, and that exception, like any other, is caught and gives false.
     */
    public static boolean isInitVZWCloudDone(Context mContext) {
        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri queryUri = Uri
                    .parse("content://com.fusionone.android.sync.provider.chsettings/settings");
            String DATA_ID = "name";
            String DATA_VALUE = "value";
            String projection[] = new String[] {
                    DATA_ID, DATA_VALUE
            };
             String where = DATA_ID + "='app.state'";

            Cursor setupCursor = resolver.query(queryUri, projection, where, null, null);
            setupCursor.moveToFirst();
            int  index = setupCursor.getColumnIndex(DATA_VALUE);

            int  value = setupCursor.getInt(index);
            setupCursor.close();
            if (value > 0) {
                 return true;
             }
             return false;
        } catch (Exception e) {
             return false;
        }
    }

    /**
     * True only for a CDMA phone on a build whose ECID is 538 and whose network operator name
     * contains the operator string below, ignoring case. This differs from isVerizonSim further
     * down, which asks NetworkPolicyManager.isVZWCard instead.
     */
    public static boolean isVerizonSIM(Context mContext) {
        Boolean isVerizon = false;
        TelephonyManager telManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telManager.getNetworkOperatorName();
        int phoneType = telManager.getPhoneType();
        OOBELogger.d("Operator= "+operatorName+", phonetype= "+phoneType);
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA){
            isVerizon = isVZWOEMPartition() ? operatorName.toLowerCase().contains("verizon") : false;
        }
        return isVerizon;
    }

    public static String getDeviceIMEI(Context context){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = tm.getDeviceId();
        return deviceid;
        }

    public static String getSIMCardIMSI(Context context){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = tm.getSubscriberId();
        return subscriberId;
        }

    public static boolean hasSIMCard(Context context){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Boolean hasCard = tm.hasIccCard();
        return hasCard;
        }

    public static boolean isSIMCardError(Context context){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only the card I/O error state counts, so an absent or locked SIM gives false here.
        Boolean isError = tm.getSimState() == TelephonyManager.SIM_STATE_CARD_IO_ERROR;
        return isError;
        }

    /**
     * This method and the four after it each fetch a NetworkPolicyManager for the context and
     * return its answer unchanged.
     */
    public static int getCurrentPCO(Context context) {
        NetworkPolicyManager npm = NetworkPolicyManager.from(context);
       return npm.getCurrentPCO();
        }

    public static int getEmmCause(Context context) {
        NetworkPolicyManager npm = NetworkPolicyManager.from(context);
        int emmCause = npm.getEmmCause();
       return emmCause;
        }


     public static Boolean isVerizonSim(Context context) {
        NetworkPolicyManager npm = NetworkPolicyManager.from(context);
        return npm.isVZWCard();
     }

     public static int getSimProvisionState(Context context) {
        NetworkPolicyManager npm = NetworkPolicyManager.from(context);
        return npm.getSimProvisionState();
     }

    public static boolean deleteGuti(Context context) {
        NetworkPolicyManager npm = NetworkPolicyManager.from(context);
        return npm.deleteGuti();
    }

     /**
      * Returns the raw property string and falls back to "enabled" when ro.product.google.services
      * is unset.
      */
     public static String getGoogleServiceState(){
         return SystemProperties.get("ro.product.google.services",
                "enabled");
     }
}
