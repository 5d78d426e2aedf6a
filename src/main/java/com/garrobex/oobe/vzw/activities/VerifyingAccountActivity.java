/*
 * Sends the entered PIN or SSN to the ValidateCustomer service and routes the setup flow by the
 * answer. onCreate shows a progress screen with no buttons and calls validateOrder at once.
 * HttpHelp reports back through result, which stores customerValidated on success and then calls
 * startNextActivity, where the validatecount preference chooses between result codes 101 and 102.
 */
package com.garrobex.oobe.vzw.activities;

import android.content.Intent;
import android.os.Bundle;

import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.base.VZWSuwBaseActivity;
import com.garrobex.oobe.vzw.http.HttpHelp;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;
import com.garrobex.oobe.vzw.util.SimCardConfig;

import java.util.HashMap;
import java.util.Map;

public class VerifyingAccountActivity extends VZWSuwBaseActivity implements HttpHelp.CallBack
{
    private Boolean isPin = false;
    private  String securityQuestionID = "001";//001:pin;002:ssn
    String securityResponse = ""; //pin,ssn value
    String customerValidated = "";
    String orderType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle paraBundle = new Bundle();
        paraBundle.putInt("HEADER_TEXT", R.string.verify_your_account);
        paraBundle.putInt("CONTENT_TEXT", R.string.verify_account_content);
        paraBundle.putBoolean("SHOW_BACK_BUTTON", false);
        paraBundle.putBoolean("SHOW_NEXT_BUTTON", false);
        paraBundle.putBoolean("SHOW_PROGRESS",true);

        setXMLView(R.layout.activity_vzw_suw_base, paraBundle);

        validateOrder();

    }

    private void validateOrder()
    {
        Intent intent = getIntent();
        // A missing ispin flag reads as false, so the intent is treated as an SSN attempt.
        isPin =  intent.getBooleanExtra("ispin",false);
        if(isPin)
        {
            securityResponse = intent.getStringExtra("pin");
            securityQuestionID = "001";
        }
        else
        {
            securityResponse = intent.getStringExtra("ssn");
            securityQuestionID = "002";
        }

        // The literal second arguments are fallbacks, used only when no value is stored.
        String requestid = SharedPreferenceUtil.getString(this,"requestid","abcd1234");
        String correlationID = SharedPreferenceUtil.getString(this,"correlationid","asdasda22312-sadasd-1231");
        Map<String, String> header = HttpHelp.getValidateHeader(requestid,correlationID);
        Map<String, String> request = HttpHelp.getValidateBody(securityResponse,securityQuestionID);
        HttpHelp.getInstance().requestPost("ValidateCustomer","YOUR_APP_ID","YOUR_APP_SECRET",header,request,true,this);
    }

    @Override
    public void clickNext()
    {
        super.clickNext();
        // Passing false sends a manual next through the connection-failure branch, where it is
        // counted as a retry.
        startNextActivity(false);
    }

    private void startNextActivity(Boolean aIsHttpOk)
    {
        if(securityQuestionID.equals("001"))
            SharedPreferenceUtil.putBool(this,"lastispin",true);
        else if(securityQuestionID.equals("002"))
            SharedPreferenceUtil.putBool(this,"lastispin",false);

        // Order type defaults to N, which picks 103 for a validated customer; any other value
        // picks 104.
        orderType = SharedPreferenceUtil.getString(this,"otdertype","N");

        if(aIsHttpOk) //connect ok
        {
            // validatecount is shared with the connection-failure branch. Stored values 0 to 9
            // allow another 101 and are bumped by one; once the count holds 10, an N answer falls
            // through to the last branch.
            int count = SharedPreferenceUtil.getInt(this,"validatecount",0);
            if(customerValidated.equals("Y"))
            {
                if(orderType.equals("N"))
                {
                    OOBEUtil.startActivityGoogleWithResule(this,103,true);
                }
                else
                {
                    OOBEUtil.startActivityGoogleWithResule(this,104,true);
                }
            }
            else if(customerValidated.equals("N")&& count <= 9)
            {
                count++;
                SharedPreferenceUtil.putInt(this,"validatecount",count);
                OOBEUtil. startActivityGoogleWithResule(this,101,true);
            }
            else
            {
                // This else also takes an answer other than Y or N. Without the FAIL_9TH status in
                // SimCardConfig, no next screen is started here.
                if(SimCardConfig.mAccountValidatedStatus == SimCardConfig.ACCOUNT_VALIDATED_FAIL_9TH)
                    OOBEUtil.startActivityGoogleWithResule(this,102,true);
            }
        }
        else  //can not connect
        {
            int count = SharedPreferenceUtil.getInt(this,"validatecount",0);
            // Example: ten straight connection failures read 0 to 9, each launching 101 and
            // storing 1 to 10. The eleventh reads 10 and launches 102 without incrementing.
            if(count <= 9)
            {
                count++;
                SharedPreferenceUtil.putInt(this,"validatecount",count);
                OOBEUtil. startActivityGoogleWithResule(this,101,true);
            }
            else
                OOBEUtil.startActivityGoogleWithResule(this,102,true);
        }

    }

    @Override
    public void result(String which, HashMap<String, String> resultMap, boolean isSuccess)
    {
        if(isSuccess)
        {
            parse(resultMap);
        }

        startNextActivity(isSuccess);
    }

    private void parse(HashMap<String, String> resultMap)
    {
        customerValidated = resultMap.get("customerValidated");
    }
}
