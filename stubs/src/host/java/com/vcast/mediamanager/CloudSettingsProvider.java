/*
 * Ignores the URI, projection and arguments: app.state comes back only when the selection text
 * contains 'app.state' quoted.
 */
package com.vcast.mediamanager;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.setupwizard.QueryOnlyProvider;

/**
 * Stand-in for the Verizon Cloud app's settings provider
 * (content://com.fusionone.android.sync.provider.chsettings/settings): a name/value table whose
 * "app.state" row says whether the cloud setup is done (a positive value).
 */
public class CloudSettingsProvider extends QueryOnlyProvider {

    public static final String AUTHORITY = "com.fusionone.android.sync.provider.chsettings";

    /** The app.state value: 0 while the cloud setup runs, 1 once it is done. */
    public static int appState = 0;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "value"});
        if (selection != null && selection.contains("'app.state'")) {
            cursor.addRow(new Object[] {"app.state", appState});
        }
        return cursor;
    }
}
