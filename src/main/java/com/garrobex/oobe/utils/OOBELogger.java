/*
 * Sends debug, error and warning messages to android.util.Log, all under the single tag OOBE so
 * they can be filtered together.
 */
package com.garrobex.oobe.utils;

import android.util.Log;

/**
 * The app's logger: every message goes to android.util.Log under one tag.
 */
public class OOBELogger {

    private static final String TAG = "OOBE";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
