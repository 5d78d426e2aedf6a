/*
 * Base activity for setup-wizard screens. Subclasses call setFragment to inflate the shared
 * layout, place their content fragment and wire the Back and Next buttons, then adjust the header,
 * icon, button text and visibility through the helpers. Next reports mResultCode in one of two
 * ways: it hands the code to the wizard manager, which launches the following screen, or it calls
 * setResult for a plain caller, and it may then finish this screen. Back goes through
 * onBackPressed and can be blocked. A result from a launched screen switches onStart to the
 * reverse animation, and static helpers hide system bars and copy system UI flags to dialogs.
 */
package com.garrobex.oobe.templates;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.util.WizardManagerHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBELogger;

import java.util.Calendar;

public class SUWActivity extends Activity implements View.OnTouchListener
{

    /**
     * Selects the flag set hideSystemBars applies. HIDE_ACTION_BAR_ONLY hides the status bar under
     * a stable fullscreen layout, LEAN_BACK also hides navigation, and the two immersive values
     * add their immersive flag to LEAN_BACK's set.
     */
    public enum HideSystemBars {

        HIDE_ACTION_BAR_ONLY, LEAN_BACK, IMMERSIVE,STICKY_IMMERSIVE
    }

    public final static String ACTION_NEXT = "com.android.wizard.NEXT";

    public final static String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";

    public final static String EXTRA_SCRIPT_URI = "scriptUri";

    public final static String EXTRA_ACTION_ID = "actionId";

    /**
     * Request code sent with the launch of the next wizard screen; onActivityResult does not check
     * it.
     */
    public static final int NEXT_REQUEST = 10000;

    private final static String FRAGMENT_TAG = "fragment_tag";

    /**
     * Equals Activity.RESULT_FIRST_USER, the first code reserved for app-defined results, and is
     * what Next reports until setResultCode changes it.
     */
    private static final int RESULT_SKIP = RESULT_FIRST_USER;

    // Minimum time in milliseconds between two accepted clicks on the next button.
    public static final int MIN_CLICK_DELAY_TIME = 4000;

    private static final int HIDE_ACTION_BAR_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private static final int LEAN_BACK_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private int mResultCode = RESULT_SKIP;

    /**
     * When false, onBackPressed swallows the back key and the Back button does nothing.
     */
    private boolean mBackAllowed;

    /**
     * When false, Next also finishes this activity, so returning from the next screen skips past
     * it.
     */
    private boolean mKeepOnBackStack;

    /**
     * Set by onActivityResult and read in onStart to choose the backward animation.
     */
    private boolean mIsGoingBack;

    /**
     * Time of the last accepted Next click on the Calendar clock; starting at zero lets the first
     * click through.
     */
    private long lastClickTime = 0;

    private Button mBtnNext;

    private Button mBtnBack;

    public SUWActivity() {
        mKeepOnBackStack = true;
        mBackAllowed = true;
        mIsGoingBack = false;
    }

    @Deprecated
    public void initializeUI() {
    }

    /**
     * Looks up the wizard layout in the current content view, so it resolves only after
     * setContentView; the header, icon and progress helpers all depend on it.
     */
    protected GlifLayout getLayout() {
        return (GlifLayout) findViewById(R.id.setup_wizard_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registered on view_inproduction by setFragment; returning false leaves each touch
     * unconsumed, so the view still handles it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
    /**
     * Must run before any button helper, because it assigns mBtnNext and mBtnBack; calling a
     * helper first throws NullPointerException.
     */
    protected void setFragment(Fragment newFragment) {

        // Change the layout
        setContentView(R.layout.activity_suw);
        findViewById(R.id.view_inproduction).setOnTouchListener(this);

        FragmentManager fm = getFragmentManager();
        Fragment oldFragment = fm.findFragmentByTag(FRAGMENT_TAG);
        // A fragment already registered under FRAGMENT_TAG, such as one restored when the activity
        // is recreated, is kept instead of adding a second one; a null newFragment adds nothing.
        if (oldFragment == null && newFragment != null) {

            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.bb_component_fragment, newFragment, FRAGMENT_TAG);
            transaction.commit();
        }

        mBtnBack = ((Button) findViewById(R.id.btn_back));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        mBtnNext = ((Button) findViewById(R.id.btn_next));
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateNext();
            }
        });
    }

    protected void setHeader(int id) {
        getLayout().setHeaderText(id);
    }

    protected void setHeader(CharSequence text) {
        getLayout().setHeaderText(text);
    }

    public TextView getHeaderTextView() {
        return getLayout().getHeaderTextView();
    }

    protected void setImage(int id) {
        getLayout().setIcon(ContextCompat.getDrawable(this, id));
    }

    protected void setKeepOnBackStack(boolean keep) {
        mKeepOnBackStack = keep;
    }

    protected boolean isBackAllowed() {
        return mBackAllowed;
    }

    protected void setBackAllowed(boolean backAllowed) {
        this.mBackAllowed = backAllowed;
    }

    protected void setBBComponentFragment(Fragment fragment, String TAG) {
    }

    protected void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void clickBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (isBackAllowed()) {
            super.onBackPressed();
        }
    }

    /**
     * Debounces Next on the wall clock: a click counts only if more than MIN_CLICK_DELAY_TIME ms
     * have passed since the last accepted one. With lastClickTime 10000, a click at 14000
     * (difference 4000) is ignored, while one at 14001 is accepted and becomes the new reference.
     */
    public void onNavigateNext() {
        Calendar myCal = Calendar.getInstance();
        long currentTime = myCal.getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            // The result goes to the wizard manager when the activity was launched with a script
            // URI, and otherwise to the caller through setResult.
            if (isUsingWizardManager()) {
                sendResultsToSetupWizard(mResultCode);
            } else {
                setResult(mResultCode);
            }
            // Finishing comes after the result is set or the next screen is launched, so the
            // result reaches the caller before this screen closes.
            if (!mKeepOnBackStack) {
                finish();
            }
        }
    }

    /**
     * Like the other button helpers, this relies on setFragment having assigned the buttons.
     */
    public void setNext() {
        mBtnNext.setText(R.string.setup_wizard_next_button_label);
    }

    public void setSkip() {
        mBtnNext.setText(R.string.suw_skip_button_label);
    }

    public void enableNextButton(boolean enableNextButton) {
        mBtnNext.setEnabled(enableNextButton);
    }

    public void enableBackButton(boolean enableBackButton) {
        mBtnBack.setEnabled(enableBackButton);
    }

    public void setNextButtonText(int resId) {
        mBtnNext.setText(resId);
    }

    public void setNextButtonText(String text) {
        mBtnNext.setText(text);
    }

    public void setBackButtonText(int resId) {
        mBtnBack.setText(resId);
    }

    public void setBackButtonText(String text) {
        mBtnBack.setText(text);
    }

    public void setBackButtonVisibility(int visibility) {
        mBtnBack.setVisibility(visibility);
    }

    public void setNextButtonVisibility(int visibility) {
        mBtnNext.setVisibility(visibility);
    }

    public String getBackButtonText() {
        return mBtnBack.getText().toString();
    }

    public String getNextButtonText() {
        return mBtnNext.getText().toString();
    }

    /**
     * The wizard manager is detected solely by the scriptUri extra on the launching intent.
     */
    private boolean isUsingWizardManager() {
        return getIntent().hasExtra(EXTRA_SCRIPT_URI);
    }

    private void sendResultsToSetupWizard(int resultCode) {
        Intent currentIntent = getIntent();
        // getExtras is non-null here because the caller already found the scriptUri extra.
        OOBELogger.d(currentIntent.getExtras().toString());
        // WizardManagerHelper builds the next screen's intent from the current intent and the
        // result code.
        Intent nextIntent = WizardManagerHelper.getNextIntent(currentIntent, resultCode);
        OOBELogger.d(nextIntent.getExtras().toString());
        startActivityForResult(nextIntent, NEXT_REQUEST);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so a return after onActivityResult uses the backward animation and
        // a first start uses the forward one.
        if (mIsGoingBack) {
            // Screen going backwards
            overridePendingTransition(R.animator.screen_back_in_animation, R.animator.screen_back_out_animation);
        } else {
            // Screen going forwards
            overridePendingTransition(R.animator.screen_slide_in_animation, R.animator.screen_slide_out_animation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request and result codes are ignored, so any returning screen counts as going back.
        mIsGoingBack = true;
    }

    /**
     * Applies the flags for hideType to view when one is given, and hides the activity's action
     * bar for every listed type; a null view skips the flags but still hides the action bar.
     */
    public static void hideSystemBars(View view, Activity activity, HideSystemBars hideType)
    {
        int hideFlags = 0;
        switch (hideType)
        {
            case HIDE_ACTION_BAR_ONLY:
                hideFlags = HIDE_ACTION_BAR_FLAGS;
                break;
            case LEAN_BACK:
                hideFlags = LEAN_BACK_FLAGS;
                break;
            case IMMERSIVE:
                hideFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | LEAN_BACK_FLAGS;
                break;
            case STICKY_IMMERSIVE:
                hideFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | LEAN_BACK_FLAGS;
                break;
            // Returns for any value not listed, leaving both the view and the action bar
            // untouched.
            default:
                return;
        }

        if (null != view) {
            view.setSystemUiVisibility(hideFlags);
        }

        ActionBar actionBar = activity.getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }


    /**
     * Copies the system UI flags from the activity view to the dialog view and
     * sets FLAG_NOT_FOCUSABLE on the dialog window until the dialog is shown.
     */
    public static void setFocusableFLags(final Dialog dialog, Activity activity) {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Once the dialog is shown, clearing the flag lets it take focus and key input
                // again.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
    }

    /**
     * Toggles the wizard layout's progress indicator, so like getLayout it needs the content view
     * in place.
     */
    public void setProgressBarShown(Boolean shown)
    {
        getLayout().setProgressBarShown(shown);
    }
}
