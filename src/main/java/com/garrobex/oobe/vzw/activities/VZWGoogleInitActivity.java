/*
 * Forwards at once to OOBEUtil.startActivityGoogleWithResule, with request code 101 when
 * OOBEDeviceData.isNetworkConnected reports a connection and 102 otherwise.
 */
package com.garrobex.oobe.vzw.activities;

import android.app.Activity;
import android.os.Bundle;

import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEUtil;

public class VZWGoogleInitActivity extends Activity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OOBEDeviceData.isNetworkConnected(this,-1)){
			OOBEUtil.startActivityGoogleWithResule(this,101,true);
		}else {
			OOBEUtil.startActivityGoogleWithResule(this,102,true);
		}
    }
}
