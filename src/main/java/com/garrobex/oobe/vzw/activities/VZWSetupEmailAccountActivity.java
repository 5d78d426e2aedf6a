/*
 * Shows the accounts of type BB_ACCOUNT_TYPE and lets the user add one or move on. The list is
 * drawn on creation and again on each LOGIN_ACCOUNTS_CHANGED broadcast, through a receiver that
 * lives from onCreate to onDestroy. Adding starts an ACTION_INSERT intent with the account item
 * MIME type, and skip or done returns to the setup wizard. Without an active network a dialog
 * warns the user first, but the screen still loads. Back either finishes with a reverse animation
 * or restarts the wizard step, depending on OOBEDeviceData.isInitVZWCloudDone.
 */
package com.garrobex.oobe.vzw.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEUtil;

public class VZWSetupEmailAccountActivity extends Activity implements
        View.OnClickListener {

    /**
     * Account type queried from AccountManager; only accounts of this type are listed.
     */
    private final String BB_ACCOUNT_TYPE = "com.garrobex.email.unified";

    /**
     * MIME type set on the ACTION_INSERT intent, which decides which activity handles the
     * add-account tap.
     */
    private final String BB_ACCOUNT_ITEM_MIMETYPE = "vnd.android.cursor.item/vnd.blackberry.account";

    private View mAccountView;
    private TextView mAccount;
    private Button mSkipNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vzw_setup_email_account);
        // Hide virtual buttons and navigation bar
        SystemBarHelper.hideSystemBars(getWindow());
        ((TextView) findViewById(R.id.tv_secondary_header)).setText(R.string.email_accounts);
        findViewById(R.id.add_account).setOnClickListener(this);
        mAccountView = findViewById(R.id.account_view);
        mAccount = (TextView) findViewById(R.id.account);

        mSkipNextButton = (Button) findViewById(R.id.skip_next);
        mSkipNextButton.setText(R.string.suw_skip_button_label);
        mSkipNextButton.setOnClickListener(this);

        // Register a BroadcastReceiver to make sure we get account-change
        // notifications.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
        // Registered here and unregistered in onDestroy, so the list refreshes while this activity
        // exists even if it is not in front.
        registerReceiver(mAccountsUpdatedReceiver, intentFilter);

        // check if network is connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        boolean netWorkIsConnected = info != null ? info.isConnected() : false;
        if (!netWorkIsConnected) {
            showNoNetworkDialog();
        }
        // Draws the current accounts at once instead of waiting for the first broadcast.
        updateEmailAccount();
    }

    private final BroadcastReceiver mAccountsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action)) {
                // Update and render the accounts button.
                updateEmailAccount();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.add_account) {
            Intent addAccountIntent = new Intent();
            addAccountIntent.setAction(android.content.Intent.ACTION_INSERT);
            addAccountIntent.setType(BB_ACCOUNT_ITEM_MIMETYPE);
            startActivity(addAccountIntent);
        } else if (viewId == R.id.skip_next) {
            // The same button skips or finishes, depending on the label that updateEmailAccount
            // set.
            OOBEUtil.returnToGoogleSetupWizard(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mAccountsUpdatedReceiver);
        super.onDestroy();
    }

    private void showNoNetworkDialog() {
        // Both buttons only dismiss the dialog: the positive one has no listener and the negative
        // one has an empty one.
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_error_title)
                .setMessage(R.string.network_error_msg)
                .setPositiveButton(R.string.ccl_ok,
                        null).setNegativeButton(R.string.use_wifi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void updateEmailAccount() {
        final AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(BB_ACCOUNT_TYPE);

        if (accounts != null && accounts.length > 0) {
            // With at least one account the button label becomes done and the account area is
            // shown.
            mSkipNextButton.setText(R.string.done);
            mAccountView.setVisibility(View.VISIBLE);
            String acs = "";
            // Joins the names with newlines, so accounts "a" and "b" show as "a", then "b" on the
            // next line.
            for (int i = 0; i < accounts.length; i++) {
                if (i == 0) {
                    acs = accounts[i].name;
                } else {
                    acs = acs + "\n" + accounts[i].name;
                }
            }
            mAccount.setText(acs);
        } else {
            // INVISIBLE keeps the area's space in the layout, so the rest of the screen does not
            // shift.
            mAccountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Is Init Context cloud done ?
        boolean cloudDone = OOBEDeviceData.isInitVZWCloudDone(this);
        // When the cloud step is done, back returns to the earlier screen; otherwise it restarts
        // the wizard step with request code 101.
        if (cloudDone) {
            // go back to main
            finish();
            // override trun-in activity animation.
            overridePendingTransition(R.animator.vzw_screen_back_in_animation,
                    R.animator.vzw_screen_back_out_animation);
        } else {
            // back to google setup wizard
            OOBEUtil.startActivityGoogleWithResule(this, 101, true);
        }
    }
}
