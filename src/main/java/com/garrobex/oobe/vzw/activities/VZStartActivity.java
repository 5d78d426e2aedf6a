/*
 * Reads stored SIM, PCO, EMM-cause, order and PIN states plus the live provision state, then picks
 * one result code from 101 to 110 and passes it to OOBEUtil.startActivityGoogleWithResule. The
 * if/else chain is ordered, so the first branch that matches wins. The "ota" flag is rewritten on
 * every start before any branch runs.
 */
package com.garrobex.oobe.vzw.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;
import com.garrobex.oobe.vzw.util.SimCardConfig;

public class VZStartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int mSimStatus = SharedPreferenceUtil.getInt(this, "simstatus", SimCardConfig.NO_SIM);
		int mPcoStatus = SharedPreferenceUtil.getInt(this, "pco", SimCardConfig.PCO_M_1);
		// Defaults to EMM_CAUSE_8 when nothing was stored. In that case, once the first three
		// branches miss, the 104 branch matches.
		int mEmmCause = SharedPreferenceUtil.getInt(this, "emmcause", SimCardConfig.EMM_CAUSE_8);
		int mSimProvisionState = OOBEDeviceData.getSimProvisionState(this);
		// Only provision state 2 counts as OTA-provisioned. The result is saved under "ota" on
		// each start, overwriting any earlier value.
		boolean mSimOtaStatus = (mSimProvisionState == 2);
		SharedPreferenceUtil.putBool(this, "ota", mSimOtaStatus);

		boolean mOrderFound = SharedPreferenceUtil.getBool(this, "orderfound", false);
		int mOrderFoundStatus = SharedPreferenceUtil.getInt(this, "orderfoundstatus", SimCardConfig.PENDING_ORDER_RESTRICTED_BY_BUSINESS);
		int mPinExistStatus = SharedPreferenceUtil.getInt(this, "pinexiststatus", SimCardConfig.ACCOUNT_PIN_EXIST_TIME_OUT);

		// With HAS_SIM, provision state 2 and PCO_3, this branch gives 101; the same inputs with
		// state 1 give 102. PCO_5 never matches either of the first two branches.
		if ((mSimStatus == SimCardConfig.HAS_SIM) && mSimOtaStatus
				&& ((mPcoStatus == SimCardConfig.PCO_0) || (mPcoStatus == SimCardConfig.PCO_2)
				|| (mPcoStatus == SimCardConfig.PCO_3) || (mPcoStatus == SimCardConfig.PCO_4))) {
			// 101: SIM readable, OTA provisioned, Pco 0, 2, 3 or 4
			OOBEUtil.startActivityGoogleWithResule(this, 101, true);
		} else if ((mSimStatus == SimCardConfig.HAS_SIM) && !mSimOtaStatus
				&& ((mPcoStatus == SimCardConfig.PCO_0) || (mPcoStatus == SimCardConfig.PCO_2)
				|| (mPcoStatus == SimCardConfig.PCO_3) || (mPcoStatus == SimCardConfig.PCO_4))) {
			// 102: SIM readable, not OTA provisioned, Pco 0, 2, 3 or 4
			OOBEUtil.startActivityGoogleWithResule(this, 102, true);
		} else if (mSimStatus == SimCardConfig.NO_SIM) {
			// 103: SIM status 0
			OOBEUtil.startActivityGoogleWithResule(this, 103, true);
		} else if ((mSimStatus == SimCardConfig.SIM_ERROR)
				|| ((mPcoStatus == SimCardConfig.PCO_5) && !mOrderFound)
				|| (mEmmCause == SimCardConfig.EMM_CAUSE_8)) {
			// 104: SIM error, Pco 5 without pending order, or EMM cause 8
			OOBEUtil.startActivityGoogleWithResule(this, 104, true);
		} else if ((mSimStatus == SimCardConfig.HAS_SIM) && (mPcoStatus == SimCardConfig.PCO_5) && mOrderFound) {
			// Reached only with HAS_SIM, PCO_5, a found order and an EMM cause other than
			// EMM_CAUSE_8, because the 104 branch is tested first. The order status selects 108,
			// 109 or 110. A fine order defers to the PIN status for 105, 106 or 107, and any other
			// value starts nothing.
			if (mOrderFoundStatus == SimCardConfig.PENDING_ORDER_FINE) {
				if (mPinExistStatus == SimCardConfig.ACCOUNT_PIN_EXISTS) {
					// 106: Pco 5, order found, PIN exists
					OOBEUtil.startActivityGoogleWithResule(this, 106, true);
					Toast.makeText(this, "106", Toast.LENGTH_SHORT).show();
				} else if (mPinExistStatus == SimCardConfig.ACCOUNT_PIN_NOT_EXIST) {
					// 107: Pco 5, order found, no PIN
					OOBEUtil.startActivityGoogleWithResule(this, 107, true);
					Toast.makeText(this, "107", Toast.LENGTH_SHORT).show();
				} else if (mPinExistStatus == SimCardConfig.ACCOUNT_PIN_EXIST_TIME_OUT) {
					// 105: Pco 5, order found, PIN check
					OOBEUtil.startActivityGoogleWithResule(this, 105, true);
					Toast.makeText(this, "105", Toast.LENGTH_SHORT).show();
				}
			} else if (mOrderFoundStatus == SimCardConfig.PENDING_ORDER_RESTRICTED_BY_BUSINESS) {
				// 108: Pco 5, order check error
				OOBEUtil.startActivityGoogleWithResule(this, 108, true);
				Toast.makeText(this, "108", Toast.LENGTH_SHORT).show();
			} else if (mOrderFoundStatus == SimCardConfig.PENDING_ORDER_AUTH_NEEDED) {
				// 109: Pco 5, no order
				OOBEUtil.startActivityGoogleWithResule(this, 109, true);
				Toast.makeText(this, "109", Toast.LENGTH_SHORT).show();
			} else if (mOrderFoundStatus == SimCardConfig.PENDING_ORDER_LOST) {
				// 110: Pco 5, pending upgrade
				OOBEUtil.startActivityGoogleWithResule(this, 110, true);
				Toast.makeText(this, "110", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
