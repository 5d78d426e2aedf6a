/*
 * Acts as a pass-through step in the setup wizard: it runs once per launch, chooses one of two
 * flows by comparing the incoming intent action with the start and finish actions, and then
 * finishes itself at once. The start flow saves the OEM script URI and action id from the incoming
 * extras into shared preferences, then forwards to the next wizard step. It may instead end setup
 * when the user is already provisioned, or hand off elsewhere on a Sprint ECID. The finish flow
 * reads those saved values back, forwards them to the next step, clears them, adjusts locales on a
 * background thread and turns auto-rotation on.
 */
package com.garrobex.oobe.wrapper;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.LocaleList;
import oem.android.os.SystemProperties;
import android.provider.Settings;

import com.android.internal.app.LocalePicker;
import com.android.setupwizardlib.util.WizardManagerHelper;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBEInproductionHelper;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;

import java.util.Locale;

/**
 * Base activity for the OEM setup wrapper. Subclasses set the start/finish actions and the shared preference
 * tags used to store the OEM script URI and action id.
 */
public abstract class OEMSetupWrapper extends Activity {

    // OEM Setup Wizard Extra that contains the script URI and action id to display.
    public static final String EXTRA_SCRIPT_URI = "scriptUri";
    public static final String EXTRA_ACTION_ID = "actionId";

    /**
     * Result-code extra and wizard actions placed on the intent sent to the next step; ACTION_EXIT
     * replaces the action only when provisioning is already complete.
     */
    public static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";
    public static final String ACTION_NEXT = "com.android.wizard.NEXT";
    public static final String ACTION_EXIT = "com.android.setupwizard.EXIT";

    public static final String SHARED_PREFS_NAME = "SetupWizardPrefs";

    /**
     * Request code used for every startActivityForResult call in this class.
     */
    public static final int NEXT_REQUEST = 10000;

    private static final int RESULT_DPM_USER_COMPLETE = 111;               // result sent when user setup is already complete

    /**
     * With these defaults, an incoming action matches neither branch of onCreate unless it is
     * literally this text, and the activity only finishes; subclasses assign the real actions,
     * tags and URI base.
     */
    protected String OEM_SCRIPT_URI_BASE = "Not defined";
    protected String OEM_SCRIPT_URI = "Not defined";
    protected String OEM_ACTION_ID = "Not defined";
    protected String OEM_Setup_Wrapper_Start_Action = "Not defined";
    protected String OEM_Setup_Wrapper_Finish_Action = "Not defined";
    protected String OEM_SCRIPT_URI_SHARED_PREFERENCES_TAG = "Not defined";
    protected String OEM_ACTION_ID_SHARED_PREFERENCES_TAG = "Not defined";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startingIntent = getIntent();
        String action = startingIntent.getAction();
        OOBELogger.d("action:" + action);
        if(OEM_Setup_Wrapper_Start_Action.equals(action))
            onStartOEMWrapper();
        else if(OEM_Setup_Wrapper_Finish_Action.equals(action))
            onFinishOEMWrapper();
        // Runs after either branch, so this activity never stays on screen; the next step has
        // already been started.
        finish();
    }

    /**
     * This method should extract out OEM info from intent extras, store it, and start the next setup screen
     */
    public void onStartOEMWrapper() {
        Intent originalIntent = getIntent();
        // Recover OEM setup text and actions
        if (originalIntent.getExtras() != null) {
            OOBELogger.d(originalIntent.getExtras().toString());
            String original_script_uri = originalIntent.getStringExtra(EXTRA_SCRIPT_URI);
            String original_action_id = originalIntent.getStringExtra(EXTRA_ACTION_ID);

            // Both values must be present to be stored; otherwise any earlier stored pair is
            // cleared so the finish flow will not forward stale values.
            if (original_script_uri != null && original_action_id != null) {
                getApplicationContext()
                        .getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
                        .edit()
                        .putString(
                                OEM_SCRIPT_URI_SHARED_PREFERENCES_TAG,
                                original_script_uri)
                        .apply();
                getApplicationContext()
                        .getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
                        .edit()
                        .putString(
                                OEM_ACTION_ID_SHARED_PREFERENCES_TAG,
                                original_action_id)
                        .apply();
            } else {
                removeOEMExtras();
            }
        }
        // Resolves the configured base into a raw resource URI for this user, ECID and production
        // state; the action id forwarded below is the field value, not the extra just stored.
        OEM_SCRIPT_URI = getScriptURIForCurrentConfig(OEM_SCRIPT_URI_BASE);

        if(OOBEDeviceData.isVZWAPK() && !OOBEDeviceData.mVZWCloudReady) {
            if (OOBEDeviceData.isNetworkConnected(this, -1)) {
                OOBEDeviceData.initVZWCloud(this);
            }
        }
        OOBELogger.d(String.valueOf(originalIntent.getExtras()));
        // Builds the intent for the next wizard step from the incoming one, with RESULT_OK as its
        // result.
        Intent nextIntent = WizardManagerHelper.getNextIntent(originalIntent, Activity.RESULT_OK);
        nextIntent.putExtra(EXTRA_SCRIPT_URI, OEM_SCRIPT_URI);
        nextIntent.putExtra(EXTRA_ACTION_ID, OEM_ACTION_ID);

        // In production, the intent is sent with its own result code at once, skipping the
        // provisioning check and the Sprint branch.
        if (OOBEInproductionHelper.readInproduction()) {
            nextIntent.putExtra(EXTRA_RESULT_CODE, 9999);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(nextIntent, NEXT_REQUEST);
            return;
        }

        final DevicePolicyManager dpm = getSystemService(DevicePolicyManager.class);
        // If the user is already provisioned, both the global and secure completion settings are
        // written, and the wizard is sent EXIT with result code 111 instead of the next step.
        if (dpm.getUserProvisioningState() == DevicePolicyManager.STATE_USER_SETUP_COMPLETE) {
            android.provider.Settings.Global.putInt(getContentResolver(),
                    android.provider.Settings.Global.DEVICE_PROVISIONED, 1);
            android.provider.Settings.Secure.putInt(getContentResolver(),
                    android.provider.Settings.Secure.USER_SETUP_COMPLETE, 1);
            nextIntent.setAction(ACTION_EXIT);
            nextIntent.putExtra(EXTRA_RESULT_CODE, RESULT_DPM_USER_COMPLETE);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(nextIntent, NEXT_REQUEST);
            return;
        }

        OOBELogger.d(nextIntent.getExtras().toString());
        // On a Sprint ECID, OOBEUtil starts a different screen and nextIntent with its extras is
        // never launched.
        if (SystemProperties.isSprintEcid()) {
            OOBEUtil.startActivityGoogleWithResule(this, 103, false);
        } else {
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(nextIntent, NEXT_REQUEST);
        }
    }

    /**
     * This method should bring in the saved OEM data from prefs and start the next setup screen
     */
    public void onFinishOEMWrapper(){
        // Reads the pair saved by onStartOEMWrapper; "NA" marks a value that was never stored or
        // was cleared.
        String script_uri = getApplicationContext()
                .getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
                .getString(OEM_SCRIPT_URI_SHARED_PREFERENCES_TAG, "NA");
        String action_id =
                getApplicationContext()
                        .getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
                        .getString(OEM_ACTION_ID_SHARED_PREFERENCES_TAG,
                                "NA");
        Intent originalIntent;
        // install locale
        AddLocaleThread addLocaleThread = new AddLocaleThread();
        addLocaleThread.start();

        // The OEM extras are forwarded only when both stored values exist.
        if (!"NA".equals(script_uri) && !"NA".equals(action_id)) {
            Intent sourceIntent = getIntent();
            OOBELogger.d(String.valueOf(sourceIntent.getExtras()));
            // On a CN OEM partition the next step receives result code 100 instead of RESULT_OK.
            if (OOBEDeviceData.isCNOEMPartition())
                originalIntent = WizardManagerHelper.getNextIntent(getIntent(), 100);
            else
                originalIntent = WizardManagerHelper.getNextIntent(getIntent(), Activity.RESULT_OK);
            originalIntent.putExtra(EXTRA_SCRIPT_URI, script_uri);
            originalIntent.putExtra(EXTRA_ACTION_ID, action_id);
            // remove the stored OEM extras before moving on
            removeOEMExtras();
            // Starts the next step in a new task and clears the existing one.
            originalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            OOBELogger.d("not NA");
            startActivityForResult(originalIntent, NEXT_REQUEST);
            OOBELogger.d(originalIntent.getExtras().toString());

        } else {
            // Without stored values the next step is started with no OEM extras and no result
            // request.
            if (OOBEDeviceData.isCNOEMPartition())
                originalIntent = WizardManagerHelper.getNextIntent(getIntent(), 100);
            else
                originalIntent = WizardManagerHelper.getNextIntent(getIntent(), Activity.RESULT_OK);
            originalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(originalIntent);
            OOBELogger.d("NA just finish");
        }

        // Auto-rotation is switched on in both branches.
        Settings.System.putInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    /**
     * This method removes the stored OEM extras
     */
    public void removeOEMExtras() {
        getApplicationContext()
                .getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
                .edit()
                .remove(OEM_SCRIPT_URI_SHARED_PREFERENCES_TAG)
                .apply();
        getApplicationContext()
                .getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
                .edit().remove(OEM_ACTION_ID_SHARED_PREFERENCES_TAG)
                .apply();
    }

    /**
     * Builds a resource name from the base and suffixes that exist in this package, in the order
     * _secondary, _ECID, _inproduction. Example with base ".../raw/welcome", ECID 5: a secondary
     * user with "welcome_secondary_5" present gets ".../raw/welcome_secondary_5"; a primary user
     * with "welcome_5" gets "welcome_5"; in production a primary user gets "welcome_inproduction"
     * if that exists, else plain "welcome".
     */
    private String getScriptURIForCurrentConfig(String URIBaseString) {
        // Keeps only the text after the last slash; a base with no slash is used whole, since
        // lastIndexOf gives -1.
        String resourceNameBase = URIBaseString.substring(URIBaseString.lastIndexOf("/") + 1);
        boolean isPrimaryUser = OOBEDeviceData.isOwner(this);
        int ecid = OOBEDeviceData.getECID();
        boolean isInProduction = OOBEInproductionHelper.readInproduction();

        Boolean ecidVersion = false;
        Boolean secondaryVersion = false;

        if (!isPrimaryUser) {
            if (resourceExists(resourceNameBase + "_secondary_" + ecid)) {
                ecidVersion = true;
                secondaryVersion = true;
            } else if (resourceExists(resourceNameBase + "_secondary")) {
                secondaryVersion = true;
            } else if (resourceExists(resourceNameBase + "_" + ecid)) {
                ecidVersion = true;
            }
        } else {
            if (resourceExists(resourceNameBase + "_" + ecid)) {
                ecidVersion = true;
            }
        }
        if (!ecidVersion && !isPrimaryUser) {
            if (resourceExists(resourceNameBase + "_secondary")) {
                secondaryVersion = true;
            }
        }

        // In production the ECID suffix is always dropped, and "_inproduction" is kept only if the
        // matching variant exists.
        if (isInProduction) {
            ecidVersion = false;
            if (!resourceExists(resourceNameBase + (isPrimaryUser ? "" : "_secondary") + "_inproduction")) {
                isInProduction = false;
            }
        }

        // Points at the raw folder of com.garrobex.oobe; suffixes are only added for names found
        // by resourceExists.
        String resolvedURI = "android.resource://com.garrobex.oobe/raw/" + resourceNameBase +
                (secondaryVersion ? "_secondary" : "") +
                (ecidVersion ? "_" + ecid : "") +
                (isInProduction ? "_inproduction" : "");

        return resolvedURI;
    }

    private Boolean resourceExists(String resourceName) {
        // getIdentifier returns 0 when this package has no raw resource with that name.
        Boolean exists = getApplicationContext().getResources().getIdentifier(
                resourceName, "raw", getPackageName()) != 0;
        return exists;
    }

    private void adjustLocales() {
        String ecid = String.valueOf(OOBEDeviceData.getECID());
        LocaleList locales = null; // default: do not change locales

        // Only the first current locale is examined; when it matches, the whole list is replaced
        // by the two given locales, so any further locales are dropped. Other ECIDs or locales
        // leave the list unchanged.
        Locale locale = LocalePicker.getLocales().get(0);
        if (ecid.equals("169") &&
                locale.equals(new Locale("en", "CA"))) {
            locales = new LocaleList(locale, new Locale("fr", "CA")); // for Canada only - English/French
        } else if (ecid.equals("169") &&
                locale.equals(new Locale("fr", "CA"))) {
            locales = new LocaleList(locale, new Locale("en", "CA")); // for Canada only - French/English
        }

        if (locales != null) {
            LocalePicker.updateLocales(locales);
        }
    }

    /**
     * Runs adjustLocales off the calling thread; started from onFinishOEMWrapper.
     */
    class AddLocaleThread extends Thread {
        public void run() {
            adjustLocales();
        }
    }
}
