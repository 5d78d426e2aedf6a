/*
 * Static helpers for the setup flow: reading a stream into a string, parsing a JSON description of
 * cloud pages into VZWCloudPage objects, moving to the next wizard step through
 * WizardManagerHelper, checking Wi-Fi, and launching the emergency dialer. parseVZWCloudUI stores
 * its array in the static mCloudPages as well as returning it, so the pages stay reachable through
 * that field after the call.
 */
package com.garrobex.oobe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.types.VZWCloudElement;
import com.garrobex.oobe.types.VZWCloudPage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OOBEUtil {
   public static long fotaSize = 0;
    public static final String FOTA_PACKAGENAME    = "com.tcl.ota.bb";
    public static final String FOTA_SERVICEACTION  = "com.tcl.ota.firmware.bootupdateservice";
    /**
     * Replaced at the start of each parse that finds components. If parsing then throws midway,
     * the field keeps the partly filled array even though the method returns null.
     */
    public static VZWCloudPage mCloudPages[];


    /**
     * Reads the whole stream line by line with the default charset and appends "\n" after every
     * line, so any non-empty result ends with a newline. The stream is closed in every case. If a
     * read fails, the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            OOBELogger.e("Error : " +e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                OOBELogger.e("Error : " +e.getMessage());
            }
        }
        return sb.toString();
    }

     /**
      * Expects {"components":[{"pageHeader":..., "elements":[...]}, ...]}. A missing required key
      * (components, pageHeader, elements, or an element's type) throws JSONException, which is
      * caught and returns null. The other element fields use opt* calls, which give "" for missing
      * strings and null for a missing value.
      */
     public static VZWCloudPage[] parseVZWCloudUI(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray compJson = json.getJSONArray("components");
            // An empty components array returns null rather than an empty page array.
            if (compJson == null || compJson.length() <= 0) {
                OOBELogger.e("No page found in cloud data! ");
                return null;
            }
            mCloudPages = new VZWCloudPage[compJson.length()];
            for (int j = 0; j < compJson.length(); j++) {
                mCloudPages[j] = new VZWCloudPage();
                JSONObject mcomponent = compJson.getJSONObject(j);
                String header = mcomponent.getString("pageHeader");
                mCloudPages[j].setPageHeader(header);
                JSONArray elements = mcomponent.getJSONArray("elements");
                if (elements != null && elements.length() > 0) {
                    for (int i = 0; i < elements.length(); i++) {
                       JSONObject object = elements.getJSONObject(i);
                       if (object != null) {
                             mCloudPages[j].mElements.add(new VZWCloudElement (
                                     object.getString("type"),
                                     object.optString("content"),
                                     object.optString("pageIndex"),
                                     object.optString("label"),
                                     object.opt("value"),
                                     object.optString("id"),
                                     object.optString("inputType"),
                                     object.optString("buttonText"),
                                     object.optString("header"),
                                     object.optString("positiveButton"),
                                     object.optString("negativeButton"),
                                     object.optString("link")));
                             // items is optional. Each entry is added as a string to the element
                             // just appended, and mElements.get(i) relies on mElements holding
                             // exactly one entry per element index processed so far on this page.
                             JSONArray items = object.optJSONArray("items");
                             if (items != null && items.length() > 0) {
                                 OOBELogger.e("items length  =  " +items.length());
                                 for (int k = 0; k < items.length(); k++) {
                                     mCloudPages[j].mElements.get(i).mItems.add(items.getString(k));
                                     OOBELogger.e("item =  " +mCloudPages[j].mElements.get(i).mItems.get(k));
                                 }
                             }
                       } else {
                           OOBELogger.e("object NULL ");
                       }
                    }
                }
            }
            return mCloudPages;
        } catch (JSONException e) {
            OOBELogger.e("Error : " +e.getMessage());
       }
        return null;
    }

    public static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";

    public static void returnToGoogleSetupWizard(Activity activity) {
            // Hands control back to the wizard flow with RESULT_OK, under the same request code
            // that startActivityGoogleWithResule uses.
            Intent resultIntent = WizardManagerHelper.getNextIntent(activity.getIntent(), Activity.RESULT_OK);
            activity.startActivityForResult(resultIntent, SUWActivity.NEXT_REQUEST);
    }

    /**
     * Unlike returnToGoogleSetupWizard, the caller picks the result code passed to getNextIntent.
     * When finish is true, the current activity ends right after the next step is launched.
     */
    public static void startActivityGoogleWithResule(Activity mActivity, int resultcode, Boolean finish) {
        Intent resultIntent = WizardManagerHelper.getNextIntent(mActivity.getIntent(), resultcode);
        mActivity.startActivityForResult(resultIntent, SUWActivity.NEXT_REQUEST);
        if(finish)
                mActivity.finish();
    }

    /**
     * A null context gives false without querying connectivity.
     */
    public static boolean isWifiConnected(Context c) {
        if(c != null){
            ConnectivityManager mConnectivityManager;
            mConnectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifiNetworkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Opens the emergency dialer preloaded with tel:911. FLAG_ACTIVITY_NEW_TASK lets a context
     * that is not an activity start it.
     */
    public static void callEmergencyCall(Context c){
        Intent intent;
        intent = new Intent();
        intent.setData(Uri.parse("tel:911"));
        intent.setAction("com.android.phone.EmergencyDialer.DIAL");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * Uses the same dialer action with no number set, so the dialer opens empty.
     */
    public static void callEmergencyCallForGeneral(Context c){
        Intent intent;
        intent = new Intent();
        intent.setAction("com.android.phone.EmergencyDialer.DIAL");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }
}
