/*
 * Routes the add-user step as soon as it is created: it calls
 * OOBEUtil.startActivityGoogleWithResule with request code 101 when
 * OOBEDeviceData.isCNOEMPartition() holds, otherwise OOBEUtil.returnToGoogleSetupWizard, then
 * finishes without a layout.
 */
package com.garrobex.oobe.cn.activities;

import android.app.Activity;
import android.os.Bundle;

import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEUtil;

public class AddUserChooseActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(OOBEDeviceData.isCNOEMPartition()){
          OOBEUtil.startActivityGoogleWithResule(this, 101,false);
        }
        else {
          OOBEUtil.returnToGoogleSetupWizard(this);
        }
        finish();
    }
}
