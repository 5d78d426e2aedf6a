/*
 * Serves as the parent of the verification screens. setXMLView loads a layout, places a
 * VZWSUWBaseFragment built from the screen's parameter bundle into R.id.content, and keeps it in a
 * field. The fragment reports button taps through the listener methods here, which subclasses
 * override, and getEditText and setEditText delegate to the same fragment.
 */
package com.garrobex.oobe.vzw.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.fragment.VZWSUWBaseFragment;

public class VZWSuwBaseActivity extends Activity implements VZWSUWBaseFragment.OnFragmentInteractionListener
{
    VZWSUWBaseFragment fragment;
    private Boolean isDebug = true;

    public void setXMLView(int viewId,Bundle aPara)
    {
        setContentView(viewId);
        fragment = VZWSUWBaseFragment.newInstance(aPara);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content,fragment);
        transaction.commitAllowingStateLoss();
        // Running the pending transaction at once attaches the fragment before setXMLView returns,
        // so later calls such as getEditText reach a placed fragment.
        getFragmentManager().executePendingTransactions();
        SystemBarHelper.hideSystemBars(getWindow());
    }

    // key-up events are only handled in debug mode
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(isDebug)
            return super.onKeyUp(keyCode, event);
        else
            return false;
    }

    @Override
    public void clickNext()
    {
    }

    /**
     * Back finishes the activity unless a subclass overrides it.
     */
    @Override
    public void clickBack(){finish();}

    public void clickMore(){}

    public void clickNextTest(){}

    @Override
    public void clickLink()
    {
    }

    @Override
    public void clickContentText()
    {
    }

    /**
     * The fragment field is set only by setXMLView, so this must follow that call.
     */
    public String  getEditText()
    {
        return  fragment.getEditText();
    }

    public void setEditText(String aContent){fragment.setEditText(aContent);}

    @Override
    public void clickEmergencyCall(){
        // Dialing happens only after the user confirms in the dialog; the negative button just
        // dismisses it.
        new AlertDialog.Builder(this).setMessage(R.string.emergency_call_notification).setPositiveButton(R.string.dial, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OOBEUtil.callEmergencyCall(VZWSuwBaseActivity.this);
            }
        }).setNegativeButton(R.string.agreement_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
}
