package com.android.setupwizardlib.util;

import android.content.Intent;

/**
 * Stand-in for the setup-wizard library's WizardManagerHelper: builds the intent with which a
 * screen reports its result to the setup wizard.
 */
public class WizardManagerHelper {

    public static final String ACTION_NEXT = "com.android.wizard.NEXT";

    public static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";

    /** A NEXT intent carrying the caller's extras (scriptUri, actionId, ...) and the result code. */
    public static Intent getNextIntent(Intent originalIntent, int resultCode) {
        Intent intent = new Intent(ACTION_NEXT);
        if (originalIntent.getExtras() != null) {
            // This copies every extra, whereas the library copies only its own wizard extras.
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        return intent;
    }
}
