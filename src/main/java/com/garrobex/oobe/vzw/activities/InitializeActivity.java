/*
 * Runs the first setup screen: it classifies the SIM and network state, stores the results in
 * shared preferences and asks a remote service whether an order exists for this device. onCreate
 * shows a progress-only layout, writes simstatus, pco, emmcause and requestid, then either reads
 * the phone identifiers and posts LookupOrder or first asks for READ_PHONE_STATE, and
 * onRequestPermissionsResult resumes that same path once granted. The reply reaches result, which
 * parses it into preference keys for later screens and then hands control back through
 * returnToGoogleSetupWizard whether or not the request succeeded.
 */
package com.garrobex.oobe.vzw.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;
import com.garrobex.oobe.vzw.http.Constants;
import com.garrobex.oobe.vzw.http.HttpHelp;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;
import com.garrobex.oobe.vzw.util.SimCardConfig;

import java.util.HashMap;

public class InitializeActivity extends VZWSuwBaseActivity implements HttpHelp.CallBack {
	/**
	 * errorCode and orderFound are overwritten by parse from the lookup reply.
	 */
	private String errorCode = "";
	private String orderFound = "";
	private String accountRestricted = "";
	private String orderType = "";
	boolean mHasSimCard = false;
	/**
	 * Kept as a field so onRequestPermissionsResult can read the identifiers after the permission
	 * prompt returns.
	 */
	TelephonyManager tm;
	String imei = "";
	String iccid = "";
	String imsi = "";
	String requestid = "";

	/**
	 * Matched in onRequestPermissionsResult; results with any other request code are ignored
	 * there.
	 */
	int REQUEST_READ_PHONE_STATE = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.DEBUG = false;
		// Hides every button and shows a progress indicator while the SIM checks and the lookup
		// run.
		Bundle b = new Bundle();
		b.putInt("HEADER_MAIN_TEXT", R.string.initialization);
		b.putInt("HEADER_TEXT", 0);
		b.putInt("CONTENT_TEXT", R.string.initialization_wait);
		b.putBoolean("SHOW_BACK_BUTTON", false);
		b.putBoolean("SHOW_NEXT_BUTTON", false);
		b.putBoolean("SHOW_EMERGENCY_BUTTON", false);
		b.putBoolean("SHOW_PROGRESS", true);
		setXMLView(R.layout.activity_vzw_suw_base, b);
		//request for sim info
		int mSimStatus;
		boolean mIsSimCardError;
		boolean mIsVerizonSim;
		int mPcoStatus;

		mHasSimCard = OOBEDeviceData.hasSIMCard(this);
		mIsSimCardError = OOBEDeviceData.isSIMCardError(this);
		mIsVerizonSim = OOBEDeviceData.isVerizonSim(this);
		// A SIM that fails isVerizonSim counts as a SIM error, so a present but non-matching SIM
		// gives SIM_ERROR rather than HAS_SIM.
		if(!mIsVerizonSim) {
			mIsSimCardError = true;
		}
		if(mHasSimCard) {
			if(mIsSimCardError) {
				mSimStatus = SimCardConfig.SIM_ERROR;
			} else {
				mSimStatus = SimCardConfig.HAS_SIM;
			}
		} else {
			mSimStatus = SimCardConfig.NO_SIM;
		}

		SharedPreferenceUtil.putInt(this, "simstatus", mSimStatus);

		// PCO
		mPcoStatus = OOBEDeviceData.getCurrentPCO(this);

		// Only a present, error-free SIM keeps the PCO value the device reports; no SIM or any SIM
		// error (including a non-matching SIM) stores PCO_M_1 instead.
		if(mIsSimCardError) {
			mPcoStatus = SimCardConfig.PCO_M_1;
		} else if(!mHasSimCard) {
			mPcoStatus = SimCardConfig.PCO_M_1;
		}
		SharedPreferenceUtil.putInt(this, "pco", mPcoStatus);

		// EMMCAUSE
		int emmCause = OOBEDeviceData.getEmmCause(this);
		SharedPreferenceUtil.putInt(this, "emmcause", emmCause);

		// get requestid
		requestid = "abc12345";
		// Later screens read this key back; PendingOrderNewActivatingActivity uses it in its
		// ReleaseOrder header.
		SharedPreferenceUtil.putString(this, "requestid", requestid);

		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The identifiers need READ_PHONE_STATE, so without it the lookup is deferred until
		// onRequestPermissionsResult reports a grant.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			requestReadPhoneStatePermission();
		} else {
			imei = tm.getDeviceId();
			iccid = tm.getSimSerialNumber();
			imsi = tm.getSubscriberId();
			// iccid and imei are kept for the later ReleaseOrder request; imsi and imei go into
			// the lookup body.
			SharedPreferenceUtil.putString(this, "imei", imei);
			SharedPreferenceUtil.putString(this, "iccid", iccid);
			SharedPreferenceUtil.putString(this, "imsi", imsi);

			requestLookupOrder();
		}

	}

	/**
	 * Must run only after imsi and imei are read, or the body is built from empty strings; the
	 * reply comes back through result on this activity.
	 */
	private void requestLookupOrder() {
		// Http LookupOrder
		HttpHelp.getInstance().requestPost("LookupOrder", "YOUR_USERNAME", "YOUR_PASSWORD",
				HttpHelp.getLookupHeader(requestid), HttpHelp.getLookupBody(imsi, imei), true, this);
	}

	/**
	 * When a rationale is due, a non-cancelable dialog asks first and its positive button sends
	 * the request; otherwise the request goes out directly. The outcome arrives in
	 * onRequestPermissionsResult either way.
	 */
	private void requestReadPhoneStatePermission() {
		//When user pick "Don't ask again", it will return false
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_PHONE_STATE)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Permission Request").setMessage("get read phone state permission")
					.setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					ActivityCompat.requestPermissions(InitializeActivity.this,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							REQUEST_READ_PHONE_STATE);
				}
			}).show();
		} else {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_PHONE_STATE},
					REQUEST_READ_PHONE_STATE);
		}
	}

	/**
	 * The lookup reply is parsed only on success, but setup moves on in both cases.
	 */
	@Override
	public void result(String which, HashMap<String, String> result, boolean isSuccess) {
		if(isSuccess) {
			parse(result);
		}
		startNextActivity();
	}

	private void parse(HashMap<String, String> resultMap) {
		//correlationid
		String mCorrelationid = resultMap.get("correlationID");
		SharedPreferenceUtil.putString(this, "correlationid", mCorrelationid);

		errorCode = resultMap.get("errorCode");
		orderFound = resultMap.get("orderFound");
		String securityQuestionID = resultMap.get("securityQuestionID");
		String accountRestricted = resultMap.get("accountRestricted");
		String orderType = resultMap.get("orderType");

		// An empty or missing orderType leaves any earlier stored value under otdertype unchanged.
		if(orderType != null && !orderType.equals("")) {
			SharedPreferenceUtil.putString(this, "otdertype", orderType);
		}

		if(securityQuestionID != null && !securityQuestionID.equals("")) {
			// Only "001" and "002" are mapped; any other non-empty ID leaves pinexiststatus
			// untouched.
			if(securityQuestionID.equals("001")) {
				SharedPreferenceUtil.putInt(this, "pinexiststatus", SimCardConfig.ACCOUNT_PIN_EXISTS);
			} else if(securityQuestionID.equals("002")) {
				SharedPreferenceUtil.putInt(this, "pinexiststatus", SimCardConfig.ACCOUNT_PIN_NOT_EXIST);
			}
		}

		// Example: errorCode "00000", orderFound "Y" and accountRestricted "Y" store orderfound
		// true with PENDING_ORDER_RESTRICTED_BY_BUSINESS. Every other combination stores
		// orderfound false and leaves orderfoundstatus as it was.
		if(errorCode.equals("00000") && orderFound.equals("Y")) {
			SharedPreferenceUtil.putBool(this, "orderfound", true);
			if("Y".equals(accountRestricted)) {
				SharedPreferenceUtil.putInt(this, "orderfoundstatus", SimCardConfig.PENDING_ORDER_RESTRICTED_BY_BUSINESS); //exist and restricted.
			} else {
				SharedPreferenceUtil.putInt(this, "orderfoundstatus", SimCardConfig.PENDING_ORDER_FINE);
			}
		} else if(errorCode.equals("00000") && orderFound.equals("N")) {
			SharedPreferenceUtil.putBool(this, "orderfound", false);
		} else {
			SharedPreferenceUtil.putBool(this, "orderfound", false);
		}
	}

	@Override
	public void clickNext() {
		super.clickNext();
		startNextActivity();
	}

	/**
	 * The success, failure and permission-denied paths all end here.
	 */
	private void startNextActivity() {
		OOBEUtil.returnToGoogleSetupWizard(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == REQUEST_READ_PHONE_STATE) {
			// An empty result (the prompt was interrupted) or a denial sends no lookup; setup moves
			// on as it does after a failed lookup.
			if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				imei = tm.getDeviceId();
				iccid = tm.getSimSerialNumber();
				imsi = tm.getSubscriberId();
				SharedPreferenceUtil.putString(this, "imei", imei);
				SharedPreferenceUtil.putString(this, "iccid", iccid);
				SharedPreferenceUtil.putString(this, "imsi", imsi);

				requestLookupOrder();
			} else {
				startNextActivity();
			}
		}
	}

}
