package com.garrobex.oobe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/** What the setup wizard hands a screen, and what a screen hands back to it. */
public final class Wizard {

    public static final String NEXT = "com.android.wizard.NEXT";
    public static final String RESULT_CODE = "com.android.setupwizard.ResultCode";

    /** A screen's intent as the wizard starts it: with its script and action. */
    public static Intent screen(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("scriptUri", "android.resource://com.garrobex.oobe/raw/test_script")
                .putExtra("actionId", "test_action");
    }

    /** The result code of the NEXT intent that the activity sent last; null when it sent none. */
    public static Integer result(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !NEXT.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getIntExtra(RESULT_CODE, Integer.MIN_VALUE);
    }
}
