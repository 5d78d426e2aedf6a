/*
 * Static helpers that store and read string, int and boolean values in a private preferences file
 * named "oobe" in device-protected storage, plus the key names callers pass as the tag. Each call
 * builds the device-protected context and opens the file again, so the class itself keeps no
 * state. Writes use commit(), so a value is on disk before the put method returns.
 */
package com.garrobex.oobe.vzw.util;

import android.content.Context;

public class SharedPreferenceUtil {
    /**
     * EmmCause and EMMCAUSE hold the same string, so both name one stored entry and either reads
     * what the other wrote.
     */
    public static final String EmmCause = "emmcause";

    public static final String LASTISPIN = "lastispin";

    public static final String IMEI = "imei";

    public static final String REQUESTID = "requestid";

    public static final String CORRELATIONID = "correlationid";

    public static final String EMMCAUSE = "emmcause";

    public static final String IMSI = "imsi";

    public static final String PINEXISTSTATUS = "pinexiststatus";

    public static final String VALIDATECOUNT = "validatecount";

    public static final String ICCID = "iccid";

    public static final String ORDERTYPE = "otdertype";
    public static final String PCO = "pco";
    public static final String OTA = "ota";
    public static final String ORDERFOUND = "orderfound";
    public static final String SIMSTATUS = "simstatus";
    public static final String ORDERFOUNDSTATUS = "orderfoundstatus";
    /**
     * Device-protected storage can be read before the user first unlocks the device, so setup
     * steps can use these values early; the boolean result of commit() is not passed back to the
     * caller.
     */
    public static void putString(Context mContext, String tag, String value) {
        mContext.createDeviceProtectedStorageContext()
                .getSharedPreferences("oobe", Context.MODE_PRIVATE).edit().putString(tag, value).commit();
    }

    /**
     * Returns defaultValue when the key was never written; a key stored with a different type
     * makes the platform throw ClassCastException.
     */
    public static String getString(Context mContext, String tag, String defaultValue) {
        return mContext.createDeviceProtectedStorageContext().getSharedPreferences("oobe", Context.MODE_PRIVATE).getString(tag, defaultValue);
    }

    public static void putInt(Context mContext, String tag, int value) {
        mContext.createDeviceProtectedStorageContext()
                .getSharedPreferences("oobe", Context.MODE_PRIVATE).edit().putInt(tag, value).commit();
    }

    public static int getInt(Context mContext, String tag, int defaultValue) {
        return mContext.createDeviceProtectedStorageContext().getSharedPreferences("oobe", Context.MODE_PRIVATE).getInt(tag, defaultValue);
    }

    public static void putBool(Context mContext, String tag, Boolean value) {
        mContext.createDeviceProtectedStorageContext()
                .getSharedPreferences("oobe", Context.MODE_PRIVATE).edit().putBoolean(tag, value).commit();
    }

    public static Boolean getBool(Context mContext, String tag, Boolean defaultValue) {
        return mContext.createDeviceProtectedStorageContext().getSharedPreferences("oobe", Context.MODE_PRIVATE).getBoolean(tag, defaultValue);
    }

}
