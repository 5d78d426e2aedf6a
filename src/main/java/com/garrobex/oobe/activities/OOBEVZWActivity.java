/*
 * Runs a multi-page setup-wizard screen whose pages come from a JSON description. The JSON is read
 * from another installed package's assets, or the pages are taken from OOBEUtil.mCloudPages.
 * onCreate either skips the screen or loads the pages, stores its launching intent and reads the
 * current page index from default shared preferences. The inner fragment then draws that single
 * page into a vertical layout, or a default title and description. Back and next copy widget
 * states into the page elements, store the target index and relaunch the activity; a negative
 * target ends the flow with a selections broadcast.
 */
package com.garrobex.oobe.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.types.VZWCloudElement;
import com.garrobex.oobe.types.VZWCloudPage;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Main Activity class that guides user through the steps of initializing Cloud services.
 * This class inherit from SUWActivity.
 */
public class OOBEVZWActivity extends SUWActivity {

    /**
     * Position in mPages of the page on screen; it is read from the "currentPageIndex" preference
     * in onCreate, because a page change finishes and relaunches the activity instead of swapping
     * content.
     */
    public int mCurrentPageIndex = 0;
    /**
     * Vertical container found in the fragment layout; every view drawn for an element is appended
     * to it in element order.
     */
    public LinearLayout mLinearLayout;
    /**
     * Pages come from OOBEUtil.mCloudPages, prepareVZWCloudPages or the saved-instance bundle;
     * saveUserSelections writes widget states into their elements, and sendCloudUserSelection
     * reports them from here.
     */
    public VZWCloudPage[] mPages = null;

    /*
     * Fragment class that renders views for SUW OOBEVZWActivity.
     */
    public class PlaceholderFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Keeps the fragment object across configuration changes instead of recreating it.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            View rootView = inflater.inflate(R.layout.fragment_vzw_cloud, container, false);

            OOBEVZWActivity activity = (OOBEVZWActivity) getActivity();
            activity.setImage(R.drawable.ic_launcher_verizon_cloud);

            mLinearLayout = (LinearLayout) rootView.findViewById(R.id.lllayout);
            // When the cloud is not ready, the default flag is forced so the default title and
            // description are drawn in place of page content.
            if (OOBEDeviceData.mVZWCloudReady) {
                setPageContent(activity, rootView);
            } else {
                OOBEDeviceData.mDrawDefaultCloudUI = true;
            }

            // The flag may also have been set by prepareVZWCloudPages after a load failure; the
            // default text is then appended below whatever setPageContent added.
            if (OOBEDeviceData.mDrawDefaultCloudUI) {
                drawDefaultCloudPage(activity);
            }
            return rootView;
        }

        /**
         * Swaps one URLSpan for a ClickableSpan over the same range and flags; a tap starts an
         * ACTION_VIEW intent for the span's URL.
         */
        private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(span.getURL()));
                    startActivity(intent);
                }
            };
            // Start, end and flags were read before the URLSpan is removed, because a removed span
            // no longer has a position in the builder.
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        }

        /**
         * Converts the HTML to spans and rewrites every link through makeLinkClickable.
         * LinkMovementMethod is needed, or the TextView would not pass taps to the clickable
         * spans.
         */
        private void setTextViewHTML(TextView text, String html) {
            CharSequence sequence = Html.fromHtml(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setText(strBuilder);
        }

        /*
         * Processing VZW cloud pages and arrange views according to the page content.
         */
        private void setPageContent(OOBEVZWActivity activity, View rootView) {
            // Content is drawn only when pages exist and the stored index is in range; an
            // out-of-range index leaves the layout empty apart from default content.
            boolean bReady = mPages != null && mPages.length > 0;
            if (bReady && mCurrentPageIndex >= 0 && mCurrentPageIndex < mPages.length) {
                activity.setHeader(mPages[mCurrentPageIndex].getPageHeader());
                if (mPages[mCurrentPageIndex].hasElements()) {
                    ArrayList<VZWCloudElement> elems = mPages[mCurrentPageIndex].mElements;
                    // Counts navButtons: the first on a page sets the back label and back target,
                    // any later one sets next. With three navButtons, the third overwrites the
                    // label and target set by the second.
                    int buttonIndex = 0;
                    for (int j = 0; j < elems.size(); j++) {
                        VZWCloudElement element = elems.get(j);
                        String type = element.mType;
                        // A header is a centred TextView at header size, framed above and below by
                        // blank spacer lines.
                        if (type.equals("header")) {
                            drawLineBreak(activity);
                            TextView txt = new TextView(activity);
                            txt.setTextSize(getResources()
                                    .getDimension(R.dimen.vzw_cloud_header_text_size));
                            txt.setText(element.mContent);
                            txt.setGravity(Gravity.CENTER);
                            mLinearLayout.addView(txt);
                            drawLineBreak(activity);
                        } else if (type.equals("line_break")) {
                            // Line break
                        } else if (type.equals("text")) {
                            TextView txt = new TextView(activity);
                            txt.setTextSize(getResources()
                                    .getDimension(R.dimen.vzw_cloud_desc_text_size));
                            setTextViewHTML(txt, element.mContent);
                            mLinearLayout.addView(txt);
                        } else if (type.equals("checkbox")) {
                            // Checkbox views get sequential ids in drawing order, which
                            // saveUserSelections relies on to find them again.
                            drawCheckBoxes(activity, element);
                        } else if (type.equals("radio_group")) {
                            drawRadioGroup(activity, element);
                        } else if (type.equals("navButton")) {
                            if (buttonIndex == 0) {
                                setBackButtonText(element.mContent);
                                mPages[mCurrentPageIndex].setBackPageIndex(element.mPageIndex);
                                buttonIndex++;
                            } else {
                                setNextButtonText(element.mContent);
                                mPages[mCurrentPageIndex].setNextPageIndex(element.mPageIndex);
                            }
                        } else {
                            // Element types not handled above are logged and skipped, so the rest
                            // of the page still renders.
                            OOBELogger.d("Unrecognized element type found " + type);
                        }
                    }
                }
            }
        }

        /**
         * Builds a two-entry state list: the first entry matches the checked state, the second
         * matches the negated (unchecked) state, each paired with its colour at the same position.
         */
        private ColorStateList createCheckedColorStateList(int checkedColor, int offColor) {
            int[][] states = new int[][] {
                    new int[] {
                        android.R.attr.state_checked
                    }, new int[] {
                        -android.R.attr.state_checked
                    },
            };
            int[] colors = new int[] {
                    checkedColor, offColor,
            };
            ColorStateList sl = new ColorStateList(states, colors);
            return sl;
        }

        /**
         * A spacer: a TextView holding one space at description text size.
         */
        private void drawLineBreak(OOBEVZWActivity activity) {
            TextView txt = new TextView(activity);
            txt.setTextSize(getResources().getDimension(R.dimen.vzw_cloud_desc_text_size));
            txt.setText(" ");
            mLinearLayout.addView(txt);
        }

        // drawDefaultCloudPage
        // Returns nothing
        // Arguments: activity
        // Function: to create and set text for the header and description of the default
        // cloud page.
        private void drawDefaultCloudPage(OOBEVZWActivity activity) {

            // Same framing as a page header: spacer, centred title, spacer, then the description
            // text.
            drawLineBreak(activity);
            TextView txt = new TextView(activity);
            txt.setTextSize(getResources().getDimension(R.dimen.vzw_cloud_header_text_size));
            txt.setText(R.string.vzw_cloud_title);
            txt.setGravity(Gravity.CENTER);
            mLinearLayout.addView(txt);
            drawLineBreak(activity);

            txt = new TextView(activity);
            txt.setTextSize(getResources().getDimension(R.dimen.vzw_cloud_desc_text_size));
            txt.setText(R.string.vzw_cloud_description);
            mLinearLayout.addView(txt);
        }

        /**
         * Tints the button graphic header_blue when checked and text_gray when not.
         */
        private void setButtonTint(OOBEVZWActivity activity, CompoundButton button) {
            int offColor = activity.getResources().getColor(R.color.text_gray);
            int checkedColor = activity.getResources().getColor(R.color.header_blue);
            ColorStateList sl = createCheckedColorStateList(checkedColor, offColor);
            button.setButtonTintList(sl);
        }

        /**
         * Each checkbox id is CHECKBOX_INDEX_START plus mCheckboxCount, so the first gets 1000 and
         * the second 1001; saveUserSelections counts from 0 in the same element order to find
         * them.
         */
        private void drawCheckBoxes(OOBEVZWActivity activity, VZWCloudElement element) {
            CheckBox cb = new CheckBox(activity.getApplicationContext());
            cb.setText(element.mLabel);
            cb.setTextSize(getResources().getDimension(R.dimen.vzw_cloud_desc_text_size));
            cb.setTextColor(getResources().getColor(R.color.text_black));
            setButtonTint(activity, cb);
            // mValue is cast to Boolean here; saveUserSelections writes isChecked() back as a
            // Boolean, so the type round-trips.
            cb.setChecked((Boolean) element.mValue);
            cb.setId(CHECKBOX_INDEX_START + mCheckboxCount);
            mCheckboxCount++;
            mLinearLayout.addView(cb);
        }

        /**
         * Draws the mHeader label, then a vertical RadioGroup with the fixed id RADIO_GROUP_ID;
         * saveUserSelections finds the group by that id.
         */
        private void drawRadioGroup(OOBEVZWActivity activity, VZWCloudElement element) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView txt = new TextView(activity);
            txt.setTextSize(getResources().getDimension(R.dimen.vzw_cloud_desc_text_size));
            txt.setText(element.mHeader);
            txt.setLayoutParams(params);
            mLinearLayout.addView(txt);
            RadioGroup group = new RadioGroup(activity);
            group.setLayoutParams(params);
            group.setOrientation(LinearLayout.VERTICAL);
            group.setId(RADIO_GROUP_ID);
            // The selection is stored in mValue as an index string. For example, "2" checks the
            // button with id 102; with no value, index 0 (id 100) is checked.
            int checkIndex = 0;
            if (element.mItems != null && element.mItems.size() > 0) {
                if (element.mValue != null) {
                    checkIndex = Integer.valueOf((String) element.mValue);
                }
                for (int j = 0; j < element.mItems.size(); j++) {
                    RadioButton btn = new RadioButton(activity);
                    // Ids run BUTTON_INDEX_BUMPER + j, so three items get 100, 101 and 102, below
                    // RADIO_GROUP_ID (200) while a group has fewer than 100 items.
                    btn.setId(BUTTON_INDEX_BUMPER + j); // Ensure no id collision!
                    btn.setText(element.mItems.get(j));
                    btn.setTextColor(getResources().getColor(R.color.text_black));
                    btn.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    setButtonTint(activity, btn);
                    group.addView(btn);
                }
            }
            mLinearLayout.addView(group);
            // check selects by view id, so it must use the same BUMPER offset as the button ids
            // assigned above.
            group.check(BUTTON_INDEX_BUMPER + checkIndex);
        }
    }

    /**
     * Running count of checkboxes drawn by this activity instance; each new checkbox takes the
     * next id from it.
     */
    private int mCheckboxCount = 0;

    /**
     * Base id for checkboxes, kept above the radio-button and radio-group ids.
     */
    public static final int CHECKBOX_INDEX_START = 1000;
    public static final int BUTTON_INDEX_BUMPER = 100;
    public static final int RADIO_GROUP_ID = 200;
    /**
     * Negative page targets end the flow: onNavigateNext reports selections for VZW_CLOUD_COMPLETE
     * and an empty object for any other negative value.
     */
    public static final int VZW_CLOUD_ABORT = -1;
    public static final int VZW_CLOUD_COMPLETE = -2;

    // Instance variable keys
    public static String CURRENT_PAGE_INDEX = "currentPageIndex";
    /**
     * Bundle keys for the back and next labels, saved in onSaveInstanceState and reapplied in
     * onCreate.
     */
    public static String NAV_BACK_TEXT = "navBackText";
    public static String NAV_NEXT_TEXT = "navNextText";
    /**
     * Bundle key for the serialized page array that onRestoreInstanceState reads back.
     */
    public static String VZW_CLOUD_PAGES = "vzwCloudPages";
    public static String CURRENT_CHECK_INDEX = "curCheckIndex";
    public static String CURRENT_RADIO_INDEX = "curRadioIndex";
    /**
     * Asset names looked up in the other package; prepareVZWCloudPages picks the Spanish one when
     * the locale language contains "es".
     */
    public static String VERIZON_CLOUD_UI_FILE_EN = "en_hux_userflow_no_google_contact.json";
    public static String VERIZON_CLOUD_UI_FILE_ES = "es_hux_userflow_no_google_contact.json";
    public static String VZW_CLOUD_DONE = "vzwCloudDone";

    /*
     * Initilize class instance variables, check to see if VZW is ready to service.
     * If not, get out of VZW scope and return to SUW screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean cloudDone = OOBEDeviceData.isInitVZWCloudDone(this);
        OOBELogger.e("cloudDone =  " + cloudDone);
        // The screen is skipped when the cloud is not ready or setup is already done. It leaves
        // the back stack and the wizard advances; the return stops the fragment from being built.
        if (!OOBEDeviceData.mVZWCloudReady || cloudDone) {
            setKeepOnBackStack(false);
            super.onNavigateNext();
            return;
        }

        // Reuses pages already held in OOBEUtil.mCloudPages and parses the JSON only when that
        // array is missing or empty.
        if (OOBEUtil.mCloudPages != null && OOBEUtil.mCloudPages.length > 0) {
            mPages = OOBEUtil.mCloudPages;
        } else {
            prepareVZWCloudPages();
        }

        // Stores the launching intent; onBackPressed and onNavigateNext relaunch this activity
        // with it to show another page.
        OOBEDeviceData.setVZWCloudStarterIntent(getIntent());

        // The index is kept as a string preference. A missing or empty value keeps 0, and an
        // unparsable one is logged and leaves the index unchanged.
        String pgIndex = prefs.getString(CURRENT_PAGE_INDEX, "");
        if (pgIndex != null && pgIndex.length() > 0) {
            try {
                mCurrentPageIndex = Integer.parseInt(pgIndex);
            } catch (NumberFormatException e) {
                OOBELogger.e("Error parseInt: " + e.getMessage());
            }
        }

        setFragment(new PlaceholderFragment());
        if (savedInstanceState != null) {
            String navText = savedInstanceState.getString(NAV_BACK_TEXT);
            if (navText != null && navText.length() > 0) {
                // Reapplies labels saved before recreation; the fragment's navButton handling sets
                // them again when a page is drawn.
                setBackButtonText(navText);
            }
            navText = savedInstanceState.getString(NAV_NEXT_TEXT);
            if (navText != null && navText.length() > 0) {
                setNextButtonText(navText);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(NAV_BACK_TEXT, getBackButtonText());
        outState.putString(NAV_NEXT_TEXT, getNextButtonText());
        // Widget states are copied into the elements first, so the serialized array carries the
        // user's current choices.
        if (mPages != null && mPages.length > 0) {
            saveUserSelections();
            outState.putSerializable(VZW_CLOUD_PAGES, mPages);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restored array replaces the one onCreate loaded, keeping selections made before
        // recreation.
        mPages = (VZWCloudPage[]) savedInstanceState.getSerializable(VZW_CLOUD_PAGES);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Without a ready cloud or any pages, default back behaviour applies.
        boolean bReady = OOBEDeviceData.mVZWCloudReady && mPages != null && mPages.length > 0;
        if (!bReady) {
            super.onBackPressed();
            return;
        }

        // The back target is a string stored on the page by the first navButton in setPageContent.
        int index = Integer.parseInt(mPages[mCurrentPageIndex].getBackPageIndex());
        saveUserSelections();
        OOBELogger.d("BACK INDEX = " + index);
        // For a non-negative target, the index is committed before finishing, so the relaunched
        // instance reads it in onCreate and draws that page with the back animation.
        if (index >= 0) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(CURRENT_PAGE_INDEX, mPages[mCurrentPageIndex].getBackPageIndex());
            editor.commit();
            finish();
            startActivity(OOBEDeviceData.mVZWCloudStarterIntent);
            overridePendingTransition(R.animator.vzw_screen_back_in_animation,
                            R.animator.vzw_screen_back_out_animation);
        } else {
            // A negative back target cancels the flow: an empty selection object is broadcast, the
            // stored index is reset to "0" and the wizard advances.
            sendCloudUserSelection(true);
            clearSharedPreference();
            finish();
            overridePendingTransition(R.animator.vzw_screen_slide_in_animation,
                            R.animator.vzw_screen_slide_out_animation);

            super.onNavigateNext();
        }
    }

    @Override
    public void onNavigateNext() {
        boolean bReady = OOBEDeviceData.mVZWCloudReady && mPages != null && mPages.length > 0;
        if (!bReady) {
            // When the cloud is not ready but both OOBEDeviceData checks pass, cloud
            // initialisation starts and this activity finishes before the wizard advances.
            boolean bNeedStartSync = !OOBEDeviceData.mVZWCloudReady
                    && OOBEDeviceData.isVZWOEMPartition()
                    && OOBEDeviceData.isNetworkConnected(this, -1);
            if (bNeedStartSync) {
                OOBEDeviceData.initVZWCloud(this);
                finish();
            }
            super.onNavigateNext();
            return;
        }

        // The target comes from the last navButton handled. For example, "3" relaunches on page 3,
        // "-2" completes and sends selections, and "-1" sends an empty object.
        int index = Integer.parseInt(mPages[mCurrentPageIndex].getNextPageIndex());
        saveUserSelections();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (index >= 0) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(CURRENT_PAGE_INDEX, mPages[mCurrentPageIndex].getNextPageIndex());
            editor.commit();
            finish();
            startActivity(OOBEDeviceData.mVZWCloudStarterIntent);
            overridePendingTransition(R.animator.vzw_screen_slide_in_animation,
                            R.animator.vzw_screen_slide_out_animation);
        } else {
            if (index == VZW_CLOUD_COMPLETE) {
                sendCloudUserSelection(false);
            } else {
                sendCloudUserSelection(true);
            }
            finish();
            overridePendingTransition(R.animator.vzw_screen_slide_in_animation,
                            R.animator.vzw_screen_slide_out_animation);
            super.onNavigateNext();
            // The stored index goes back to "0" so a later visit starts on the first page.
            clearSharedPreference();
        }
    }

    /**
     * Reads widget states for the current page back into its elements. The checkbox counter starts
     * at 0 to mirror drawCheckBoxes, and a radio id of 102 stores "2".
     */
    private void saveUserSelections() {
        if (mPages[mCurrentPageIndex].hasElements()) {
            ArrayList<VZWCloudElement> elems = mPages[mCurrentPageIndex].mElements;
            int buttonCount = 0;
            for (int j = 0; j < elems.size(); j++) {
                VZWCloudElement element = elems.get(j);
                if (element.mType.equals("checkbox")) {
                    CheckBox cb = (CheckBox) findViewById(buttonCount + CHECKBOX_INDEX_START);
                    buttonCount++;
                    if (cb != null) {
                        element.mValue = cb.isChecked();
                    }
                } else if (element.mType.equals("radio_group")) {
                    RadioGroup group = (RadioGroup) findViewById(RADIO_GROUP_ID);
                    if (group != null) {
                        int selectedIndex = group.getCheckedRadioButtonId();
                        element.mValue = String.valueOf(selectedIndex - BUTTON_INDEX_BUMPER);
                    }
                }

            }
        }
    }

    /**
     * When not cancelled, collects every element with both an id and a value, across all pages,
     * into one JSON object keyed by element id. JSONObject.put replaces earlier keys, so a
     * repeated id keeps its last value.
     */
    private void sendCloudUserSelection(boolean bUserCanceled) {

        JSONObject selectObj = new JSONObject();
        if (mPages != null && !bUserCanceled) {
            for (int i = 0; i < mPages.length; i++) {
                if (mPages[i].hasElements()) {
                    ArrayList<VZWCloudElement> elems = mPages[i].mElements;
                    for (int j = 0; j < elems.size(); j++) {
                        VZWCloudElement element = elems.get(j);
                        if (element.mId != null && element.mValue != null) {
                            try {
                                selectObj.put(element.mId, element.mValue);
                            } catch (JSONException e) {
                                OOBELogger.e("Error : " + e.getMessage());
                            }
                        }
                    }
                }
            }
            OOBELogger.d("sendCloudUserSelection " + selectObj);
        }

        // Broadcasts the selections as a JSON string extra under a fixed action; when cancelled,
        // or when there are no pages, the string is "{}".
        Intent intent = new Intent("com.vcast.mediamanager.ReceiverSelections.SEND_SELECTIONS");
        intent.putExtra("com.vcast.mediamanager.ReceiverSelections.SELECTIONS_OBJECT",
                        selectObj.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);
    }

    private void clearSharedPreference() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        // Writes "0" instead of removing the key, so the next onCreate parses page 0.
        editor.putString(CURRENT_PAGE_INDEX, "0");
        editor.commit();
    }

    private void prepareVZWCloudPages() {
        InputStream stream = null;
        try {
            boolean bOpenEnglish = true;
            PackageManager manager = this.getPackageManager();
            // Assets are read from another installed package's resources; if that package is
            // missing, NameNotFoundException sends control to the default-UI fallback below.
            Resources uiResources = manager
                            .getResourcesForApplication(OOBEDeviceData.VERIZON_CLOUD_APP);
            if (uiResources != null) {
                String eulaLocale = getResources().getConfiguration().locale.getLanguage();
                // indexOf matches any language code that contains "es". An IOException on the
                // Spanish file is caught locally, leaving bOpenEnglish true so English is opened.
                if (eulaLocale != null && eulaLocale.indexOf("es", 0) >= 0) {
                    // A missing Spanish file throws; English is opened instead.
                    try {
                        stream = uiResources.getAssets().open(VERIZON_CLOUD_UI_FILE_ES);
                        bOpenEnglish = false;
                    } catch (IOException e) {
                        OOBELogger.e("Error : " + e.getMessage());
                    }
                }
                if (bOpenEnglish) {
                    stream = uiResources.getAssets().open(VERIZON_CLOUD_UI_FILE_EN);
                }
            }

            // If uiResources is null, stream stays null: nothing is parsed, mPages keeps its value
            // and the default flag is not set here.
            String jSonString =
                            stream != null ? OOBEUtil.convertStreamToString(stream) : null;
            if (jSonString != null) {
                JSONObject jSonObject = new JSONObject(jSonString);
                mPages = OOBEUtil.parseVZWCloudUI(jSonObject);
                // Parsing that yields no pages sets the default flag, so the fragment draws the
                // default title and description.
                if (mPages == null || mPages.length == 0) {
                    OOBEDeviceData.mDrawDefaultCloudUI = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            OOBELogger.e("Error : " + e.getMessage());
            OOBEDeviceData.mDrawDefaultCloudUI = true;
        } catch (IOException e) {
            OOBELogger.e("Error : " + e.getMessage());
            OOBEDeviceData.mDrawDefaultCloudUI = true;
        } catch (JSONException e) {
            OOBELogger.e("Error : " + e.getMessage());
            OOBEDeviceData.mDrawDefaultCloudUI = true;
        }
    }
}
