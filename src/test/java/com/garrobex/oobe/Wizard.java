/*
 * Test helpers for the setup-wizard contract. They build a screen's start intent and read the NEXT
 * intent a screen sends back with its result code. They also list sent broadcasts and pump the
 * main looper while waiting for replies from other threads.
 */
package com.garrobex.oobe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the setup wizard hands a screen, and what a screen hands back to it. */
public final class Wizard {

    public static final String NEXT = "com.android.wizard.NEXT";
    public static final String RESULT_CODE = "com.android.setupwizard.ResultCode";

    /** A screen's intent as the wizard starts it: with its script and action. */
    public static Intent screen(Class<? extends Activity> screen) {
        // The script URI and action id are fixed test values carried as extras.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("scriptUri", "android.resource://com.garrobex.oobe/raw/test_script")
                .putExtra("actionId", "test_action");
    }

    /** The actions of the broadcasts the app has sent, in order. */
    public static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** Runs the main looper until the condition holds: the app's HTTP replies come from another thread. */
    public static void await(BooleanSupplier condition) {
        // Runs at most 250 rounds of 20 ms, about five seconds. If the condition never holds, or
        // the thread is interrupted, it returns quietly and the caller's own assertion fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The result code that the activity sends once its HTTP reply is in. */
    public static Integer awaitResult(Activity activity) {
        // A one-slot array lets the lambda store the value it tested.
        Integer[] result = new Integer[1];
        await(() -> (result[0] = result(activity)) != null);
        return result[0];
    }

    /** The result code of the NEXT intent that the activity sent last; null when it sent none. */
    public static Integer result(Activity activity) {
        // Each call removes the intent it returns, so intents other than NEXT are dropped during
        // the search. A later call sees only the intents not yet taken.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !NEXT.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        // Integer.MIN_VALUE marks a NEXT intent that has no result code.
        return next == null ? null : next.getIntExtra(RESULT_CODE, Integer.MIN_VALUE);
    }
}
