/*
 * Sends ReleaseOrder as soon as the screen is created and shows only a progress indicator while it
 * waits. releaseOrder reads the requestid, correlationid, iccid and imei that earlier screens
 * stored in shared preferences, using fixed defaults for any absent key. The reply arrives through
 * result, which records errorCode and routes on it: a successful request with errorCode "00000"
 * calls startActivityGoogleWithResule with 102, and every other outcome, including a failed
 * request, uses 101.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;
import com.garrobex.oobe.vzw.http.HttpHelp;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

import java.util.HashMap;

public class PendingOrderNewActivatingActivity extends VZWSuwBaseActivity implements HttpHelp.CallBack {
    /**
     * Starts empty so that a failed request, which skips parse, can never match "00000".
     */
    String errorCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        b.putInt("HEADER_TEXT", R.string.pending_order_getting_phone_number);
        b.putInt("CONTENT_TEXT", R.string.pending_order_new_activating_content);
        b.putBoolean("SHOW_BACK_BUTTON", false);
        b.putBoolean("SHOW_NEXT_BUTTON", false);
        b.putBoolean("SHOW_PROGRESS", true);
        setXMLView(R.layout.activity_vzw_suw_base, b);

        releaseOrder();

    }

    private void releaseOrder() {
        String requestid = SharedPreferenceUtil.getString(this, "requestid", "abcd1234");
        String correlationid = SharedPreferenceUtil.getString(this, "correlationid", "asdasda22312-sadasd-1231");
        String iccid = SharedPreferenceUtil.getString(this, "iccid", "asda");
        String imei = SharedPreferenceUtil.getString(this, "imei", "asdad");
        HttpHelp.getInstance().requestPost("ReleaseOrder", "YOUR_USERNAME", "YOUR_PASSWORD",
                HttpHelp.getReleaseHeader(requestid, correlationid), HttpHelp.getReleaseBody(iccid, imei), true, this);
    }

    /**
     * Example: isHttpOk true with errorCode "00000" gives 102; true with "12345" gives 101; false
     * gives 101 without looking at errorCode.
     */
    private void startNextActivity(Boolean isHttpOk) {
        if(isHttpOk) {
            if("00000".equals(errorCode)) {
                OOBEUtil.startActivityGoogleWithResule(this, 102, true);
            } else {
                OOBEUtil.startActivityGoogleWithResule(this, 101, true);
            }
        } else {
            OOBEUtil.startActivityGoogleWithResule(this, 101, true);
        }
    }

    @Override
    public void clickNext() {
        super.clickNext();
        // Passing false always routes with 101.
        startNextActivity(false);
    }

    @Override
    public void result(String which, HashMap<String, String> result, boolean isSuccess) {
        if(isSuccess) {
            parse(result);
        }
        startNextActivity(isSuccess);
    }

    private void parse(HashMap<String, String> resultMap) {
        // Returns null when the reply has no errorCode; the literal-first equals above then yields
        // 101 rather than throwing.
        errorCode = resultMap.get("errorCode");
    }

}
