/*
 * Shows a progress-only screen while it posts a release-order request, then hands a result code to
 * OOBEUtil.startActivityGoogleWithResule. onCreate builds the view and calls releaseOrder at once.
 * The HTTP helper replies through result, which stores the response's errorCode via parse before
 * startNextActivity picks 101 or 102.
 */
package com.garrobex.oobe.vzw.activities;

import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;
import com.garrobex.oobe.vzw.http.HttpHelp;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

import java.util.HashMap;

public class PendingOrderUpgradeActivatingActivity extends VZWSuwBaseActivity implements HttpHelp.CallBack {

	/**
	 * Starts empty, so a failed request, where parse never runs, cannot match "00000".
	 */
	String errorCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = new Bundle();
		bundle.putInt("HEADER_TEXT", R.string.pending_order_deactivating_your_old_phome);
		bundle.putInt("CONTENT_TEXT", R.string.pending_order_upgrade_activating_content);
		bundle.putBoolean("SHOW_BACK_BUTTON", false);
		bundle.putBoolean("SHOW_NEXT_BUTTON", false);
		bundle.putBoolean("SHOW_PROGRESS", true);
		setXMLView(R.layout.activity_vzw_suw_base, bundle);
		// Runs right after the view is set, so the request starts as soon as the screen is built.
		// Its reply arrives in result because this activity is passed as the callback.
		releaseOrder();
	}

	private void releaseOrder() {
		// Each of the four values falls back to a fixed default when that preference was never
		// stored.
		String requestid = SharedPreferenceUtil.getString(this, "requestid", "abcd1234");
		String correlationid = SharedPreferenceUtil.getString(this, "correlationid", "asdasda22312-sadasd-1231");
		String iccid = SharedPreferenceUtil.getString(this, "iccid", "asda");
		String imei = SharedPreferenceUtil.getString(this, "imei", "asdad");
		HttpHelp.getInstance().requestPost("ReleaseOrder", "CLIENT_ID_PLACEHOLDER", "PASSWORD_PLACEHOLDER", HttpHelp.getReleaseHeader(requestid, correlationid),
				HttpHelp.getReleaseBody(iccid, imei), true, this);
	}

	@Override
	public void clickNext() {
		super.clickNext();
		// Passes false, so a Next click always leads to code 101 whatever errorCode holds.
		startNextActivity(false);
	}

	/**
	 * Only a successful request whose errorCode is exactly "00000" gives 102; a failed request or
	 * any other code gives 101.
	 */
	private void startNextActivity(Boolean isHttpOk) {
		if (isHttpOk) {
			// The literal is on the left, so a response map without "errorCode" yields null here,
			// gives false and leads to 101 rather than throwing.
			if ("00000".equals(this.errorCode)) {
				OOBEUtil.startActivityGoogleWithResule(this, 102, true);
			} else {
				OOBEUtil.startActivityGoogleWithResule(this, 101, true);
			}
		} else {
			OOBEUtil.startActivityGoogleWithResule(this, 101, true);
		}
	}

	@Override
	public void result(String which, HashMap<String, String> result, boolean isSuccess) {
		if (isSuccess) {
			parse(result);
		}
		startNextActivity(isSuccess);
	}

	private void parse(HashMap<String, String> resultMap) {
		this.errorCode = resultMap.get("errorCode");
	}
}
