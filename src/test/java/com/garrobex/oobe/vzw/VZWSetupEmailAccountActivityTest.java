/*
 * Tests the email-account setup screen under Robolectric. Each test sets the wifi key with
 * Device.set, and sometimes accounts or cloud state, then opens the screen. It checks the listed
 * accounts, the skip or done label, the add-account intent, the network dialog and how back
 * behaves. Account and network state must be in place before open(), because the screen reads them
 * while it starts.
 */
package com.garrobex.oobe.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.setupwizard.Device;
import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.vzw.activities.VZWSetupEmailAccountActivity;
import com.vcast.mediamanager.CloudSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VZWSetupEmailAccountActivityTest {

    /**
     * Only accounts of this type are listed; accounts of other types are left out, as the third
     * account in the first test shows.
     */
    private static final String TYPE = "com.garrobex.email.unified";

    private static Activity open() {
        return Robolectric.buildActivity(VZWSetupEmailAccountActivity.class,
                Wizard.screen(VZWSetupEmailAccountActivity.class)).setup().get();
    }

    @Test
    public void listsAccountsOneALineAndTurnsSkipIntoDone() {
        // With wifi on, no network dialog may appear; the assertNull on the latest dialog below
        // depends on this.
        Device.set("wifi", "on");
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(am).addAccount(new Account("ann@example.com", TYPE));
        shadowOf(am).addAccount(new Account("bob@example.com", TYPE));
        shadowOf(am).addAccount(new Account("other@example.com", "com.example.other"));
        Activity activity = open();
        // Matching accounts are joined with one newline, in the order they were added, with no
        // trailing separator.
        assertEquals("ann@example.com\nbob@example.com", ((TextView) activity.findViewById(R.id.account)).getText().toString());
        // When accounts exist, the skip button is relabelled done, and clicking it returns
        // RESULT_OK.
        assertEquals(activity.getString(R.string.done), ((Button) activity.findViewById(R.id.skip_next)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.skip_next).performClick();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void noAccountHidesTheListAndAddStartsTheInsertIntent() {
        Device.set("wifi", "on");
        Activity activity = open();
        // With no accounts the list area is INVISIBLE rather than GONE, so it still takes up its
        // place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.account_view).getVisibility());
        assertEquals(activity.getString(R.string.suw_skip_button_label), ((Button) activity.findViewById(R.id.skip_next)).getText().toString());

        activity.findViewById(R.id.add_account).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        // Adding an account starts an ACTION_INSERT intent for a specific account MIME type rather
        // than for a named component.
        assertEquals("vnd.android.cursor.item/vnd.blackberry.account", add.getType());
    }

    @Test
    public void noNetworkShowsTheDialog() {
        // With wifi off, a dialog whose title is the network-error string appears during open,
        // with no click needed.
        Device.set("wifi", "off");
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void backGoes101UntilTheCloudSetupIsDone() {
        Device.set("wifi", "on");
        Activity activity = open();
        activity.onBackPressed();
        // Without the cloud provider registered, back finishes the screen with 101.
        assertEquals(Integer.valueOf(101), Wizard.result(activity));
        assertTrue(activity.isFinishing());

        // Registering the provider lets the screen read appState; with appState 1, back finishes
        // with no result code.
        Robolectric.setupContentProvider(CloudSettingsProvider.class, CloudSettingsProvider.AUTHORITY);
        CloudSettingsProvider.appState = 1;
        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(Wizard.result(activity));
        // appState is static and is put back to 0 for later tests.
        CloudSettingsProvider.appState = 0;
    }
}
