/*
 * Shows the end-user agreement one part per screen during device setup. The owner gets an
 * agree/disagree choice, and secondary users see only an accept button. Each Next either starts a
 * new instance of this activity for the following part, with the index passed in an intent extra,
 * or, on the last part, asks for confirmation in a dialog. Confirming saves the owner's agreement
 * locale and version, then advances the wizard. The embedded fragment reads and writes the host
 * activity's index and selection fields. On Verizon builds, tapping the header ten times offers
 * retail demo mode, whose dialog calls back into this activity.
 */
package com.garrobex.oobe.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.util.MemInfoReader;
import com.android.setupwizardlib.util.WizardManagerHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.fragments.OOBEDialogFragment;
import com.garrobex.oobe.fragments.OOBEVZWDemoModeDialogFragment;
import com.garrobex.oobe.models.OOBEDocumentModel;
import com.garrobex.oobe.tctsib.SibHelper;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.types.OOBEDocumentTypes;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.views.OOBECustomScrollView;

public class OOBEAgreementActivity extends SUWActivity
        implements OOBEDialogFragment.DialogInteractionListener, OOBEVZWDemoModeDialogFragment.VZWDialogInteractionListener {
    /**
     * These URIs are matched by exact string equality in onNewIntent to pick which document dialog
     * to open.
     */
    public static final String OFFLINE_URI = "oobe://com.garrobex.oobe.agreement/offline";
    public static final String PRIVACY_URI = "oobe://com.garrobex.oobe.agreement/privacy";
    public static final String GDPR_URI = "oobe://com.garrobex.oobe.agreement/gdpr";
    public static final String WARRANTY_URI = "oobe://com.garrobex.oobe.agreement/warranty";
    public static final String SIB_URI = "oobe://com.garrobex.oobe.agreement/sib";
    public static final String LOADING_ERROR_URI = "oobe://com.garrobex.oobe.agreement/server_error";
    /**
     * Request code used when onNavigateNext starts the instance for the next agreement part.
     */
    public static final int INTENT_REQUEST_CODE = 123;
    /**
     * Intent extra key for the zero-based part index this instance shows; when it is absent the
     * index defaults to 0.
     */
    private static final String CURRENT_EULA_PART_INDEX = "current_eula_part_index";
    /**
     * Static, so the header tap count is shared by every instance of this activity; it resets to 0
     * each time the demo dialog opens.
     */
    static int mAgreementClickedCount = 0;
    /**
     * Gates the header tap counter. onCreate reloads it from preferences on Verizon builds, and
     * processVZWDialogButtonDisable clears it and stores false.
     */
    static boolean mVzwDemoModeEnabled = true;
    private static String VZW_RETAILDEMO_ENABLED = "vzwRetailDemoEnabled";
    /* Physical RAM SIZE */
    private static final double TOTAL_RAM_3G = 3221225472D;  // 3GB RAM

    private static final double TOTAL_RAM_4G = 4294967296D;  // 4GB RAM
    int mCurrentEulaPartIndex;
    /**
     * Starts true so the owner first sees Agree checked and Next enabled; the fragment keeps it in
     * step with the radio group.
     */
    boolean mAgreeSelected = true;
    private OOBEDocumentModel mDocModel;
    private boolean mIsSecondaryUser;
    /**
     * Filled in by getIsRam3G during onCreate.
     */
    private Boolean isRam3G = true;

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        private OOBEDocumentModel mDocModel;

        public PlaceholderFragment() {
            // EMPTY
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment instance across configuration changes, so onCreate and the model
            // lookup are not repeated; onCreateView still runs again and rebuilds the view.
            setRetainInstance(true);
            mDocModel = OOBEDocumentModel.getInstance(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_agreement, container, false);
            final OOBEAgreementActivity activity = (OOBEAgreementActivity) getActivity();

            int numParts = mDocModel.getNumContentParts(OOBEDocumentTypes.DOCUMENT_TYPE.EULA_PREVIEW);

            String title;

            // The multipart title receives a one-based part number and the total, so with three
            // parts and index 1 the arguments are 2 and 3.
            if (numParts > 1) {
                title = getResources().getString(R.string.agreement_view_title_multipart,
                        activity.mCurrentEulaPartIndex + 1, numParts);
            } else {
                title = getResources().getString(R.string.agreement_view_title);
            }
            activity.setHeader(title);

            // The ten-tap demo trigger is wired only on Verizon builds, and only for the owner
            // with a Verizon SIM inserted.
            if (OOBEDeviceData.isVZWAPK()) {
                /*
                * On tapping the agreement_activity header for 10 times
                * Retail demo mode will be shown
                * */
                if (OOBEDeviceData.isOwner(activity) && OOBEDeviceData.isVerizonSIM(getActivity().getApplicationContext())) {
                    TextView headerView = (TextView) activity.findViewById(R.id.header_txt);
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mVzwDemoModeEnabled) {
                                mAgreementClickedCount++;
                                // The count reaches 10 on the tenth tap, which opens the demo
                                // dialog and restarts counting from zero.
                                if (mAgreementClickedCount > 9) {
                                    OOBEVZWDemoModeDialogFragment.show(activity);
                                    mAgreementClickedCount = 0;
                                }
                            }
                        }
                    });
                }
            }

            activity.setImage(R.drawable.icn_agreement_header);

            // Content
            final OOBECustomScrollView scrollView = (OOBECustomScrollView) rootView.findViewById(R.id.scroll_view);
            scrollView.isScrollable(true);
            final TextView eulaPreview = (TextView) rootView.findViewById(R.id.eula_preview);
            // Shows only the text of the current part, picked by the index the activity read from
            // its launching intent.
            eulaPreview.setText(mDocModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.EULA_PREVIEW, activity.mCurrentEulaPartIndex));
            eulaPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the preview or the full-text link opens the same dialog for the
                    // current part.
                    OOBEDialogFragment.show(activity, OOBEDialogFragment.DIALOG_TYPE.EULANEW, activity.mCurrentEulaPartIndex);
                }
            });

            final TextView eulaLink = (TextView) rootView.findViewById(R.id.full_bbsla);
            eulaLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OOBEDialogFragment.show(activity, OOBEDialogFragment.DIALOG_TYPE.EULANEW, activity.mCurrentEulaPartIndex);
                }
            });

            final RadioGroup agreeRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);

            // Secondary users cannot decline, so Next is enabled at once under the accept label.
            // The owner must leave Agree checked to keep Next enabled.
            if (!OOBEDeviceData.isOwner(getActivity())) {
                agreeRadioGroup.setVisibility(View.GONE);
                activity.enableNextButton(true);
                activity.setNextButtonText(getResources().getString(R.string.agreement_accept_button_text));

            } else {
                agreeRadioGroup.setVisibility(View.VISIBLE);
                // Restores the last choice when the view is rebuilt, because mAgreeSelected lives
                // on the activity.
                agreeRadioGroup.check(activity.mAgreeSelected ? R.id.agree : R.id.n_agree);
                agreeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Next stays enabled only while Agree is the checked button.
                        activity.mAgreeSelected = (checkedId == R.id.agree);
                        activity.enableNextButton(activity.mAgreeSelected);
                    }
                });
                activity.enableNextButton(activity.mAgreeSelected);
                activity.setNextButtonText(getResources().getString(R.string.setup_wizard_next_button_label));
            }
            return rootView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Starts the Verizon cloud setup at most once, while the ready flag is still false, and
        // only when a network connection exists.
        if (OOBEDeviceData.isVZWAPK() && !OOBEDeviceData.mVZWCloudReady &&
                OOBEDeviceData.isNetworkConnected(this, -1)) {
            OOBEDeviceData.initVZWCloud(this);
        }
        setFragment(new PlaceholderFragment());

        mIsSecondaryUser = !OOBEDeviceData.isOwner(this);
        mDocModel = OOBEDocumentModel.getInstance(this);

        Intent intent = getIntent();
        // Index 0 covers both a missing intent and a missing extra.
        mCurrentEulaPartIndex = 0;
        if (intent != null) {
            mCurrentEulaPartIndex = intent.getIntExtra(CURRENT_EULA_PART_INDEX, 0);
        }
        OOBELogger.d("mCurrentEulaPartIndex=" + mCurrentEulaPartIndex);
        if (OOBEDeviceData.isVZWAPK()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            mVzwDemoModeEnabled = prefs.getBoolean(VZW_RETAILDEMO_ENABLED, true);
        }

        if (OOBEDeviceData.isATTOEMPartition()) {
            setResultCode(50);
        }

        // Stores whether total memory is at or below three gigabytes.
        getIsRam3G();
    }

    @Override
    public void processVZWDialogButtonOk() {
        // Turns on the demo package, sets the store demo secure setting to 1, launches the agent
        // and sends the manual-start broadcast, then advances with RESULT_OK. If any step throws,
        // the exception is logged and the wizard stays on this screen. Steps that already
        // succeeded stay applied.
        try {
            final PackageManager pm = this.getPackageManager();
            pm.setApplicationEnabledSetting("com.customermobile.preload.vzw",
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            Settings.Secure.putInt(getContentResolver(),
                    "store_demo_mode", 1);

            final Intent llkAgent = new Intent("com.verizon.llkagent.intent.action.Launch");
            startActivity(llkAgent);
            final Intent demovzw = new Intent("com.customermobile.preload.ManualStart");
            sendBroadcast(demovzw);
            OOBELogger.d("DONE enabling VZW Package");
            setResultCode(Activity.RESULT_OK);
            super.onNavigateNext();
        } catch (Exception e) {
            OOBELogger.e("Exception while enabling Retail Demo... " + e.toString());
        }
    }

    @Override
    public void processVZWDialogButtonCancel() {
        // Do nothing
    }

    @Override
    public void processVZWDialogButtonDisable() {
        // commit writes synchronously, so the disabled flag is stored before returning; later
        // onCreate calls read it back into mVzwDemoModeEnabled.
        mVzwDemoModeEnabled = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(VZW_RETAILDEMO_ENABLED, false);
        editor.commit();
    }

    @Override
    public void onNavigateNext() {

        int numParts = mDocModel.getNumContentParts(OOBEDocumentTypes.DOCUMENT_TYPE.EULA_PREVIEW);

        // Example with three parts: index 0 starts index 1, index 1 starts index 2, and index 2
        // shows the confirmation dialog. With zero or one part, index 0 fails the test and goes
        // straight to the dialog.
        if (mCurrentEulaPartIndex < (numParts - 1)) {
            OOBELogger.d("mCurrentEulaPartIndex=" + mCurrentEulaPartIndex);
            Intent intent = WizardManagerHelper.getNextIntent(getIntent(), Activity.RESULT_OK);
            intent.setClass(this, OOBEAgreementActivity.class);
            intent.putExtra(CURRENT_EULA_PART_INDEX, mCurrentEulaPartIndex + 1);
            // The script and action extras are copied so the next-part instance carries the same
            // wizard context as this one.
            intent.putExtra("scriptUri", getIntent().getStringExtra("scriptUri"));
            intent.putExtra("actionId", getIntent().getStringExtra("actionId"));
            startActivityForResult(intent, INTENT_REQUEST_CODE);

        } else {
            // Next is disabled while the dialog is up. OK re-enables it; cancel re-enables it only
            // for secondary users.
            enableNextButton(false);
            OOBEDialogFragment.show(this, OOBEDialogFragment.DIALOG_TYPE.AGREEMENT);
        }
    }

    @Override
    public void processDialogButtonOk(OOBEDialogFragment.DIALOG_TYPE dialogType) {
        OOBELogger.d("dialogType=" + dialogType);
        switch (dialogType) {

            case AGREEMENT: {
                enableNextButton(true);

                /*
                 * Save EULA signature for primary user
                 */
                if (mIsSecondaryUser) {
                    OOBELogger.d("Secondary user, pass through");
                } else {
                    // The selected locale is turned into a resource locale name and back into a
                    // locale name. A null or empty result is stored as an empty string.
                    String eulaLocale = OOBEDeviceData.getResourceLocaleName(mDocModel.getSelectedLocale());
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();

                    eulaLocale = OOBEDeviceData.getLocaleNameFromResource(eulaLocale);

                    if ((eulaLocale != null) && (eulaLocale.length() > 0)) {
                        try {
                            editor.putString("eulalocale", eulaLocale);
                            // The locale also goes to the global setting "eula_locale". A false
                            // return is only logged, and the preference value is kept.
                            if (!Settings.Global.putString(getApplicationContext().getContentResolver(),
                                    "eula_locale", eulaLocale)) {
                                OOBELogger.d("Error saving locale to Settings.Global.");
                            }

                        } catch (Exception e) {
                            OOBELogger.e("Exception saving locale to Settings.Global "
                                    + e.getMessage());
                            // If writing the global setting throws, the preference is overwritten
                            // with an empty string, replacing the locale put just above.
                            editor.putString("eulalocale", "");
                        }

                    } else {
                        editor.putString("eulalocale", "");
                    }


                    OOBELogger.d("eulaLocale=" + eulaLocale + " documentVersion="
                            + mDocModel.getEulaVersion());

                    // Save version
                    editor.putString("eulaversion", mDocModel.getEulaVersion());
                    // Version and locale are committed synchronously before the wizard moves on.
                    editor.commit();
                }

                // Both secondary users and the owner advance here; only the owner's signature is
                // saved.
                super.onNavigateNext();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void processDialogButtonCancel(OOBEDialogFragment.DIALOG_TYPE dialogType) {
        OOBELogger.d("dialogType=" + dialogType);

        switch (dialogType) {
            case AGREEMENT:
                // On cancel the owner is shown Disagree checked and Next disabled, so they must
                // agree again. A secondary user can still press Next.
                enableNextButton(mIsSecondaryUser);
                mAgreeSelected = false;
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
                radioGroup.check(R.id.n_agree);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            // If the intent has no data URI, this throws. The exception is caught below, logged,
            // and no dialog is shown.
            String url = intent.getData().toString();
            OOBELogger.d("url=" + url);

            if (url != null) {
                if (url.equals(PRIVACY_URI)) {
                    // The privacy document needs a network connection; offline, the offline notice
                    // opens instead.
                    if (OOBEDeviceData.isNetworkConnected(this, -1)) {
                        OOBEDialogFragment.show(this, OOBEDialogFragment.DIALOG_TYPE.PRIVACY);

                    } else {
                        OOBEDialogFragment.show(this, OOBEDialogFragment.DIALOG_TYPE.OFFLINE);
                    }

                } else if (url.equals(GDPR_URI)) {
                    OOBEDialogFragment.show(this, OOBEDialogFragment.DIALOG_TYPE.GDPR);

                } else if (url.equals(WARRANTY_URI)) {
                    OOBEDialogFragment.show(this, OOBEDialogFragment.DIALOG_TYPE.WARRANTY);

                } else if (url.equals(SIB_URI)) {

                    // The SIB document is shown by its helper rather than by the dialog fragment.
                    SibHelper sib = new SibHelper(this);
                    sib.showDoc();

                } else if (url.equals(OFFLINE_URI)) {
                    OOBEDialogFragment.show(this, OOBEDialogFragment.DIALOG_TYPE.OFFLINE);
                } else if (url.equals(LOADING_ERROR_URI)) {
                    OOBEDialogFragment.show(this, OOBEDialogFragment.DIALOG_TYPE.LOADING_ERROR);
                }
            }

        } catch (Exception e) {
            OOBELogger.e("exception=" + e.getMessage());
        }
    }

    /**
     * Compares total memory in bytes against 3 × 1024³ = 3221225472. For example, 4294967296 bytes
     * (four gigabytes) gives false, and exactly 3221225472 gives true.
     */
    private void getIsRam3G() {
        MemInfoReader reader = new MemInfoReader();

        reader.readMemInfo();
        if (reader.getTotalSize() <= TOTAL_RAM_3G) {
            isRam3G = true;
        } else {
            isRam3G = false;
        }
    }

    private Boolean isRam3G() {
        return isRam3G;
    }
}
