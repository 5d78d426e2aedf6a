/*
 * Passes through without showing any content. On creation it requests an automatic update check
 * through a permission-protected broadcast if Wi-Fi is connected, then hands control back to the
 * setup wizard and finishes. When Wi-Fi is down, the check is skipped rather than deferred.
 */
package com.garrobex.oobe.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;

public class OOBEFOTAActivity extends SUWActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (nInfo.isConnected()) {
			final Intent intent = new Intent();
			intent.setAction("com.tcl.ota.action.AUTO_CHECK");
			// Only receivers that hold the named permission get this broadcast.
			sendBroadcast(intent, "com.tcl.ota.permission.CALL_CORE_SERVICE");
			OOBELogger.e("jdoeaction:com.tcl.ota.action.AUTO_CHECK");
		} else {
			OOBELogger.e("jdoeaction:com.tcl.ota.action.AUTO_CHECK not sent in wifi");
		}
		// Runs on both branches, so the wizard always moves on whether or not the check was
		// requested.
		OOBEUtil.returnToGoogleSetupWizard(this);
        finish();
	}
	
}
