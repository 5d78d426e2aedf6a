/*
 * Final summary screen: each row starts another app or a settings screen, and the got-it button
 * returns to the setup wizard. The email row's subtitle depends on whether an account of
 * BB_ACCOUNT_TYPE exists. It is recomputed in every onResume, so it is current when the user comes
 * back from adding an account. Back does nothing, so only got-it leaves the screen.
 */
package com.garrobex.oobe.vzw.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;

public class VZWSummaryActivity extends Activity implements View.OnClickListener {
    /**
     * Package and class pairs for explicit component launches; an app that is missing or renamed
     * makes startActivity fail for that row.
     */
    private final String MY_VERIZON_PACKAGE = "com.vzw.hss.myverizon";
    private final String MY_VERIZON_CLASS = "com.vzw.hss.myverizon.ui.activities.LauncherActivity";
    /**
     * Same account type and MIME type as the email setup screen, so both screens see and add the
     * same accounts.
     */
    private final String BB_ACCOUNT_TYPE = "com.garrobex.email.unified";
    private final String BB_ACCOUNT_ITEM_MIMETYPE = "vnd.android.cursor.item/vnd.blackberry.account";
    private final String VOICE_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";
    private final String VOICE_SEARCH_CLASS = "com.google.android.googlequicksearchbox.VoiceSearchActivity";

    private View mMyVerizon;
    private TextView mAddEmailAccountSummary;
    private View mAddEmailAccount;
    private View mVoiceSearch;
    private View mLockScreenNotifications;
    private Button mGotIt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vzw_summary);
        // Hide virtual buttons and navigation bar
        SystemBarHelper.hideSystemBars(getWindow());
        ((TextView) findViewById(R.id.tv_secondary_header)).setText(R.string.read_to_go);

        mMyVerizon = findViewById(R.id.my_verizon_area);
        mMyVerizon.setOnClickListener(this);
        mAddEmailAccountSummary = (TextView)findViewById(R.id.add_email);
        mAddEmailAccount = findViewById(R.id.add_email_area);
        mAddEmailAccount.setOnClickListener(this);
        mVoiceSearch = findViewById(R.id.voice_search_area);
        mVoiceSearch.setOnClickListener(this);
        mLockScreenNotifications = findViewById(R.id.lock_screen_notification_area);
        mLockScreenNotifications.setOnClickListener(this);
        mGotIt = (Button)findViewById(R.id.got_it);
        mGotIt.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so an account added in another activity
        // updates the subtitle on return.
        updateEmailAccount();
    }

    private void updateEmailAccount() {
        final AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(BB_ACCOUNT_TYPE);
        // Any account at all switches the text to the add-another wording; with none it shows the
        // first-account wording.
        if (accounts != null && accounts.length > 0) {
            mAddEmailAccountSummary.setText(getString(R.string.add_another_email_summary));
        } else {
            mAddEmailAccountSummary.setText(getString(R.string.add_email_summary));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on all five views come here and are dispatched by view ID; any other ID does
        // nothing.
        switch (v.getId()) {
            case R.id.my_verizon_area:
                startMyVerizon();
                break;
            case R.id.add_email_area:
                startAddEmail();
                break;
            case R.id.voice_search_area:
                startVoiceSearch();
                break;
            case R.id.lock_screen_notification_area:
                startLockScreenNotification();
                break;
            case R.id.got_it:
                OOBEUtil.returnToGoogleSetupWizard(this);
                break;
        }
    }

    private void startMyVerizon() {
        // ACTION_MAIN together with an explicit component opens that app's launcher activity
        // directly.
        Intent myVerizonIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName voiceComponent = new ComponentName(MY_VERIZON_PACKAGE, MY_VERIZON_CLASS);
        myVerizonIntent.setComponent(voiceComponent);
        startActivity(myVerizonIntent);
    }

    private void startAddEmail() {
        Intent addAccountIntent = new Intent();
        // Uses the same ACTION_INSERT intent and MIME type as the email setup screen's add-account
        // button.
        addAccountIntent.setAction(Intent.ACTION_INSERT);
        addAccountIntent.setType(BB_ACCOUNT_ITEM_MIMETYPE);
        startActivity(addAccountIntent);
    }

    private void startVoiceSearch() {
        Intent voiceSearchIntent = new Intent();
        // The explicit component alone selects the target, so no action is set.
        ComponentName voiceComponent = new ComponentName(VOICE_SEARCH_PACKAGE, VOICE_SEARCH_CLASS);
        voiceSearchIntent.setComponent(voiceComponent);
        startActivity(voiceSearchIntent);
    }

    private void startLockScreenNotification() {
        // Settings action given as a string; the variable name is shared with the voice search
        // method but holds the lock-screen notification intent.
        Intent voiceSearchIntent = new Intent(
                "android.settings.ACTION_APP_NOTIFICATION_REDACTION");
        startActivity(voiceSearchIntent);
    }

    @Override
    public void onBackPressed() {
        // do nothing.
    }
}
