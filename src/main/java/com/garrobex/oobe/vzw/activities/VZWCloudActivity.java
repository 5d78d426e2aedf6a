/*
 * Decides whether cloud setup must still run. If it is not done, it calls
 * OOBEDeviceData.initVZWCloud and returns code 101; otherwise it returns 102.
 */
package com.garrobex.oobe.vzw.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEUtil;

public class VZWCloudActivity extends Activity {
	/**
	 * Static and assigned only while null, so it keeps the intent of the first launch across later
	 * instances in the same process.
	 */
	public static Intent vzwCloudIntent;
	private boolean vzwCloudEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (vzwCloudIntent == null) {
			vzwCloudIntent = getIntent();
		}
		boolean cloudDone = OOBEDeviceData.isInitVZWCloudDone(this);
		if (vzwCloudEnable)
			if (!cloudDone) {
				OOBEDeviceData.initVZWCloud(this);
				OOBEUtil.startActivityGoogleWithResule(this, 101, true);
			} else {
				OOBEUtil.startActivityGoogleWithResule(this, 102, true);
			}
		else {
			OOBEUtil.startActivityGoogleWithResule(this, 102, true);
		}
	}
}
