/*
 * Tests the summary screen under Robolectric. It clicks each row and checks the intent that row
 * starts, and it checks that back is ignored while the got-it button returns RESULT_OK. It also
 * checks that the add-email row's label depends on whether a matching email account exists when
 * the screen opens.
 */
package com.garrobex.oobe.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.Wizard;
import com.garrobex.oobe.vzw.activities.VZWSummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VZWSummaryActivityTest {

    private static Activity open() {
        return Robolectric.buildActivity(VZWSummaryActivity.class, Wizard.screen(VZWSummaryActivity.class)).setup().get();
    }

    /**
     * Each call clicks once and takes the next started intent off the shadow's queue, so every
     * row's check sees only the intent its own click started.
     */
    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsStartTheirTargetsAndGotItReturns() {
        Activity activity = open();
        // With no matching account, the row shows the plain add-email summary.
        assertEquals(activity.getString(R.string.add_email_summary), ((TextView) activity.findViewById(R.id.add_email)).getText().toString());

        // These rows start explicit components, identified by class name; the add-email row uses
        // ACTION_INSERT and the lock-screen row a settings action.
        assertEquals("com.vzw.hss.myverizon.ui.activities.LauncherActivity", clicked(activity, R.id.my_verizon_area).getComponent().getClassName());
        assertEquals(Intent.ACTION_INSERT, clicked(activity, R.id.add_email_area).getAction());
        assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity",
                clicked(activity, R.id.voice_search_area).getComponent().getClassName());
        assertEquals("android.settings.ACTION_APP_NOTIFICATION_REDACTION", clicked(activity, R.id.lock_screen_notification_area).getAction());

        activity.onBackPressed();
        // Back is swallowed: the screen does not finish, so only got-it can leave it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.got_it).performClick();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), Wizard.result(activity));
    }

    @Test
    public void anAccountOffersAnotherOne() {
        // One account of the unified email type, added before open, turns the row into the
        // add-another-email summary.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.garrobex.email.unified"));
        Activity activity = open();
        assertEquals(activity.getString(R.string.add_another_email_summary), ((TextView) activity.findViewById(R.id.add_email)).getText().toString());
    }
}
