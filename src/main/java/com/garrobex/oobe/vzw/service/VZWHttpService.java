/*
 * Runs as a started Android service that turns permission-protected broadcasts into HTTP POST
 * requests and turns the parsed replies back into result broadcasts. onCreate registers a receiver
 * for the three request actions. The receiver calls the matching request method, which gathers
 * device and SIM identifiers or the stored correlation ID and hands the request to HttpHelp, with
 * this service as the callback. result then maps the reply's errorCode to one of the result
 * actions, together with orderFound for a lookup or customerValidated for a validation. Both
 * incoming requests and outgoing broadcasts are limited to holders of PERMISSION_VZW_HTTP.
 */
package com.garrobex.oobe.vzw.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.vzw.http.HttpHelp;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

import java.util.HashMap;

public class VZWHttpService extends Service implements HttpHelp.CallBack {

	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so requests are handled
	 * only between those two calls.
	 */
	private SimBroadcastReceiver mBroadcastReceiver;

	public static final String ACTION_VZW_HTTP_SERVICE_START = "action_vzw_http_service_start";
	public static final String ACTION_HTTP_LOOKUP_ORDER = "action_http_lookup_order";
	public static final String ACTION_HTTP_VALIDATE_CUSTOMER = "action_http_validate_customer";
	public static final String ACTION_HTTP_RELEASE_ORDER = "action_http_release_order";

	/**
	 * Result actions sent by handleResult; each handleResult call sends at most one of them.
	 */
	public static final String ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_NOT_FOUND = "action_http_lookup_order_result_order_not_found";
	public static final String ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_FOUND = "action_http_lookup_order_result_order_found";
	public static final String ACTION_HTTP_LOOKUP_ORDER_RESULT_ERROR = "action_http_lookup_order_result_error";
	public static final String ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_CUSTOMER_VALIDATE = "action_http_validate_customer_result_customer_validate";
	public static final String ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_CUSTOMER_NOT_VALIDATE = "action_http_validate_customer_result_customer_not_validate";
	public static final String ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_ERROR = "action_http_validate_customer_result_error";
	public static final String ACTION_HTTP_RELEASE_ORDER_RESULT_SUCCESS = "action_http_release_order_result_success";
	public static final String ACTION_HTTP_RELEASE_ORDER_RESULT_ERROR = "action_http_release_order_result_error";

	/**
	 * Only holders of this permission may send the request actions or receive what the service
	 * broadcasts.
	 */
	public static final String PERMISSION_VZW_HTTP = "com.garrobex.oobe.permission.VZW_HTTP";

	/**
	 * Filled by getDeviceAndSim just before a lookup or release request; they start empty and keep
	 * the last values read.
	 */
	private TelephonyManager tm;
	private String imsi = "";
	private String imei = "";
	private String iccid = "";

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public class SimBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			OOBELogger.e("service action:" + action);
			if (action.equals(ACTION_HTTP_LOOKUP_ORDER)) {
				requestLookupOrder();
			} else if (action.equals(ACTION_HTTP_VALIDATE_CUSTOMER)) {
				// The user's answer and the question ID arrive as string extras; getStringExtra
				// returns null for a missing extra, and that null is passed on unchanged.
				String securityResponse = intent
						.getStringExtra("securityResponse");
				String securityQuestionID = intent
						.getStringExtra("securityQuestionID");
				requestValidateCustomer(securityResponse, securityQuestionID);
			} else if (action.equals(ACTION_HTTP_RELEASE_ORDER)) {
				requestReleaseOrder();
			}

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		OOBELogger.e("VZWHttpService onCreate");
		mBroadcastReceiver = new SimBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_HTTP_LOOKUP_ORDER);
		intentFilter.addAction(ACTION_HTTP_VALIDATE_CUSTOMER);
		intentFilter.addAction(ACTION_HTTP_RELEASE_ORDER);
		// Passing the permission means only senders holding PERMISSION_VZW_HTTP reach this
		// receiver; with a null handler, onReceive runs on the main thread.
		registerReceiver(mBroadcastReceiver, intentFilter, PERMISSION_VZW_HTTP, null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		OOBELogger.e("VZWHttpService onStartCommand");
		// Keeps the default start mode from Service, then announces that requests can now be sent;
		// onCreate has always run and registered the receiver before onStartCommand.
		int mStartMode = super.onStartCommand(intent, flags, startId);
		Intent mIntent = new Intent();
		mIntent.setAction(ACTION_VZW_HTTP_SERVICE_START);
		sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
		return mStartMode;
	}

	@Override
	public void onDestroy() {
		OOBELogger.e("VZWHttpService onDestroy");
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	private void requestLookupOrder() {
		OOBELogger.e("VZWHttpService requestLookupOrder");

		// IMSI and IMEI are read fresh here because the lookup body is built from them.
		getDeviceAndSim();

		HttpHelp.getInstance().requestPost("LookupOrder", "<service-user>",
				"<service-password>",
				HttpHelp.getLookupHeader(getRequestID()),
				HttpHelp.getLookupBody(imsi, imei), true, this);
	}

	private void requestValidateCustomer(String securityResponse,
			String securityQuestionID) {
		OOBELogger.e("VZWHttpService requestValidateCustomer");

		// Read from shared preferences under "correlationid"; if nothing is stored, the header
		// carries an empty string.
		String correlationID = SharedPreferenceUtil.getString(this,
				"correlationid", "");

		HttpHelp.getInstance().requestPost(
				"ValidateCustomer",
				"<service-user>",
				"<service-password>",
				HttpHelp.getValidateHeader(getRequestID(), correlationID),
				HttpHelp.getValidateBody(securityResponse, securityQuestionID),
				true, this);
	}

	private void requestReleaseOrder() {
		OOBELogger.e("VZWHttpService requestReleaseOrder");

		getDeviceAndSim();

		String correlationID = SharedPreferenceUtil.getString(this,
				"correlationid", "");

		HttpHelp.getInstance().requestPost("ReleaseOrder", "<service-user>",
				"<service-password>",
				HttpHelp.getReleaseHeader(getRequestID(), correlationID),
				HttpHelp.getReleaseBody(iccid, imei), true, this);
	}

	/**
	 * Returns the same fixed value on every call, so all three request headers carry the same ID.
	 */
	private String getRequestID() {
		return "abcd1234";
	}

	/**
	 * Overwrites the three identifier fields from TelephonyManager; getSimSerialNumber and
	 * getSubscriberId return null when no SIM is available, and that null goes into the request
	 * body.
	 */
	private void getDeviceAndSim() {
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		iccid = tm.getSimSerialNumber();
		imsi = tm.getSubscriberId();
	}

	/**
	 * isSuccess is not consulted; routing rests only on type and on the errorCode in the map,
	 * where a parse failure shows up as "-1".
	 */
	@Override
	public void result(String type, HashMap<String, String> result,
			boolean isSuccess) {
		handleResult(type, result);
	}

	private void handleResult(String type, HashMap<String, String> result) {
		OOBELogger.e("service result:" + result);

		String errorCode = result.get("errorCode");

		// Lookup: "00000" splits on orderFound, where only "Y" counts as found, and 00001 to 00005
		// also send not found. "-1", 00006 and 00007 to 00010 send the error action, and any other
		// code sends nothing.
		if (type.equals("LookupOrder")) {
			if (errorCode.equals("-1")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_LOOKUP_ORDER_RESULT_ERROR);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			} else if (errorCode.equals("00000")) {
				if (result.get("orderFound").equals("Y")) {
					Intent mIntent = new Intent();
					mIntent.setAction(ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_FOUND);
					sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
				} else {
					Intent mIntent = new Intent();
					mIntent.setAction(ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_NOT_FOUND);
					sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
				}
			} else if (errorCode.equals("00001")
					|| errorCode.equals("00002")
					|| errorCode.equals("00003")
					|| errorCode.equals("00004")
					|| errorCode.equals("00005")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_LOOKUP_ORDER_RESULT_ORDER_NOT_FOUND);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);	
			} else if (errorCode.equals("00006")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_LOOKUP_ORDER_RESULT_ERROR);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			} else if (errorCode.equals("00007")
					|| errorCode.equals("00008")
					|| errorCode.equals("00009")
					|| errorCode.equals("00010")) {

				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_LOOKUP_ORDER_RESULT_ERROR);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			}
		} else if (type.equals("ValidateCustomer")) {
			// Validate: only "00000" with customerValidated "Y" sends the validated action, while
			// "00000" with "N" sends the not-validated action. "-1", 00001 to 00005 and 00009 send
			// the error action, and other codes send nothing.
			if (errorCode.equals("-1")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_ERROR);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			} else if (errorCode.equals("00000")) {
				if (result.get("customerValidated").equals("Y")) {
					Intent mIntent = new Intent();
					mIntent.setAction(ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_CUSTOMER_VALIDATE);
					sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
				} else {
					Intent mIntent = new Intent();
					mIntent.setAction(ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_CUSTOMER_NOT_VALIDATE);
					sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
				}
			} else if (errorCode.equals("00001")
					|| errorCode.equals("00002")
					|| errorCode.equals("00003")
					|| errorCode.equals("00004")
					|| errorCode.equals("00005")
					|| errorCode.equals("00009")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_VALIDATE_CUSTOMER_RESULT_ERROR);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			}
		} else if (type.equals("ReleaseOrder")) {
			// Release: "00000", 00001 to 00005 and 00013 all broadcast success. Only "-1" sends
			// the error action, and any other code sends nothing.
			if (errorCode.equals("-1")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_RELEASE_ORDER_RESULT_ERROR);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			} else if (errorCode.equals("00000")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_RELEASE_ORDER_RESULT_SUCCESS);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			} else if (errorCode.equals("00001")
					|| errorCode.equals("00002")
					|| errorCode.equals("00003")
					|| errorCode.equals("00004")
					|| errorCode.equals("00005")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_RELEASE_ORDER_RESULT_SUCCESS);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			} else if (errorCode.equals("00013")) {
				Intent mIntent = new Intent();
				mIntent.setAction(ACTION_HTTP_RELEASE_ORDER_RESULT_SUCCESS);
				sendBroadcast(mIntent, PERMISSION_VZW_HTTP);
			}
		}

	}

}
