/*
 * Looks up the URI path without its leading slash; an unset key gives null rather than an empty
 * cursor.
 */
package com.garrobex.deviceconfig;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.setupwizard.QueryOnlyProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device-config provider (content://com.garrobex.deviceconfig.provider/GROUP/KEY):
 * answers a one-row "value" cursor for each key it has been given, nothing for any other.
 */
public class DeviceConfigProvider extends QueryOnlyProvider {

    public static final String AUTHORITY = "com.garrobex.deviceconfig.provider";

    /** Values by path, e.g. "nfc/radio_turned_off_by_default" -> 1. */
    public static final Map<String, Integer> values = new HashMap<String, Integer>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Integer value = values.get(uri.getPath().substring(1));
        if (value == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
        cursor.addRow(new Object[] {value});
        return cursor;
    }
}
