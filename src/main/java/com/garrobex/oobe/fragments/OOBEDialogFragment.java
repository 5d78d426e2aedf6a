/*
 * Shows one modal setup dialog per DIALOG_TYPE and reports its OK or Cancel result to the host
 * activity through DialogInteractionListener. The dialog fills a web view with HTML built from
 * string resources or read from OOBEDocumentModel. Callers go through the static show(), which
 * records the type in a process-wide EnumSet so that a second request for the same type is ignored
 * until dismiss() or onDestroy() removes it. onCreate reads the type and document index from the
 * arguments. onCreateView then calls initContent once to choose the title, buttons, width and
 * content, and reuses a retained web view whenever the view is recreated. For TCTPPAPAC on a
 * device whose ECID is "10025", the OK button first swaps a second page into the web view before
 * it reports OK.
 */
package com.garrobex.oobe.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.models.OOBEDocumentModel;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.types.OOBEDocumentTypes;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.views.OOBECustomWebView;

import java.util.EnumSet;

/**
 * This is a DialogFragment class to handle all pop up dialogs.
 */
public class OOBEDialogFragment extends DialogFragment implements OOBECustomWebView.WebViewInteractionListener {

    /**
     * Argument key for the DIALOG_TYPE, which is stored as a Serializable and cast back in
     * onCreate.
     */
    private static final String EXTRA_DIALOG_TYPE = "dialog_type";

    /**
     * Argument key for the index passed to OOBEDocumentModel.getContent; the two-argument show()
     * stores 0.
     */
    private static final String EXTRA_DOC_INDEX = "doc_index";
    /**
     * Formatted as an argument into the LOADING_ERROR and OFFLINE message resources.
     */
    private static final String PRIVACY_POLICY_URL = "http://privacy.example/legal/privacy-policy.html";

    // Callbacks to the host activity for the dialog buttons.
    public interface DialogInteractionListener {
        /**
         * Called from the OK button's click handler just before dismiss(), except while the first
         * TCTPPAPAC page is showing on an ECID "10025" device.
         */
        public void processDialogButtonOk(DIALOG_TYPE dialogType);

        /**
         * Called from the cancel button and from onCancel; the button reports before dismissing,
         * while onCancel dismisses first and then reports.
         */
        public void processDialogButtonCancel(DIALOG_TYPE dialogType);
    }

    /**
     * Each constant has its own case in initContent's switch, and the constant itself travels to
     * the fragment as a Serializable argument.
     */
    public enum DIALOG_TYPE { AGREEMENT, GDPR, IN_PRODUCTION, OFFLINE, WARRANTY, SIB, CCL, EULA, PRIVACY, LOADING_ERROR,EULANEW,TCTPPAPAC,
                              TCTPPCN,TCTPPEU,TCTPPUSA,TCTPPRUS}

    /**
     * Read from the arguments in onCreate and passed to getContent by every case that loads from
     * OOBEDocumentModel.
     */
    private int mDocIndex;
    private DIALOG_TYPE mDialogType;
    /**
     * String resource id for the title, where 0 hides the title view; the TCTPP cases never set
     * it, so those dialogs have no title.
     */
    private int mTitleId;
    private DialogInteractionListener mListener;
    /**
     * Passed to the web view's loadUrl or loadData; only AGREEMENT sets it to false.
     */
    private boolean mDisableLinks;
    /**
     * Chooses the narrow width in OOBEDeviceData.getDialogWidthInPixels for the main container.
     */
    private boolean mNarrowWidth;
    /**
     * When true the cancel button is hidden, so the dialog can be closed only with OK, the back
     * key or a load error.
     */
    private boolean mHideCancelButton;
    private OOBEDocumentModel.CONTENT_TYPE mContentType;
    /**
     * Stays null until initContent fills it, and a non-null value tells initContent that this
     * retained instance has already prepared its content.
     */
    private String mContent = null;
    private FrameLayout webViewPlaceholder;
    /**
     * Created once and kept across view recreation because the fragment is retained; onCreateView
     * moves it into the new placeholder instead of reloading it.
     */
    private OOBECustomWebView mWebView;
    private Button mOkButton;

    /**
     * 0 keeps the layout's own OK label; only IN_PRODUCTION sets a resource here.
     */
    private int mOkButtonTextId = 0;
    private View mRootView;

    /**
     * Shared by every instance in the process: a type stays in this set from show() until
     * dismiss() runs on its fragment or the fragment is destroyed, and while it is there further
     * show() calls for that type do nothing.
     */
    private static EnumSet<DIALOG_TYPE> mDialogMask = EnumSet.noneOf(OOBEDialogFragment.DIALOG_TYPE.class);



    // Shows the dialog unless one of the same type is already showing.
    public static final void show(Activity activity, DIALOG_TYPE dialogType) {
        // Delegates with document index 0.
        OOBEDialogFragment.show(activity, dialogType, 0);
    }

    public static final void show(Activity activity, DIALOG_TYPE dialogType, int docIndex) {
        // The type is added before the fragment transaction runs, so a repeated call made before
        // the dialog appears is also blocked.
        if (!mDialogMask.contains(dialogType)) {
            mDialogMask.add(dialogType);
            // Created the dialog fragment and show it.
            OOBEDialogFragment newDialogFragment = new OOBEDialogFragment();

            // Supply index as input.
            Bundle args = new Bundle();
            args.putInt(EXTRA_DOC_INDEX, docIndex);
            args.putSerializable(EXTRA_DIALOG_TYPE, dialogType);
            newDialogFragment.setArguments(args);
            // All dialog types share the tag "dialog".
            newDialogFragment.show(activity.getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onAttach(Activity context) {
        // The cast happens in the onAttach overload that receives an Activity.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogInteractionListener so we can send events to the host
            mListener = (DialogInteractionListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, log an error
            OOBELogger.e("Must implement DialogInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Immersive mode is applied again each time the dialog starts, for example after the host
        // returns to the foreground; before onCreateView has run there is no view to act on.
        if (mRootView != null) {
            SUWActivity.hideSystemBars(mRootView, getActivity(),
                    SUWActivity.HideSystemBars.STICKY_IMMERSIVE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example with the back key, because touches
        // outside are disabled in onCreateView.
        dismiss();
        mListener.processDialogButtonCancel(mDialogType);
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The built-in title bar is removed because the layout has its own title TextView.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // A retained instance keeps mContent, mWebView and optiemusPart across configuration
        // changes, which is why initContent and the web view creation are skipped after the first
        // run.
        setRetainInstance(true);
        // The arguments must be present, so the fragment has to be created through show().
        mDocIndex = getArguments().getInt(EXTRA_DOC_INDEX);
        mDialogType = (DIALOG_TYPE) getArguments().getSerializable(EXTRA_DIALOG_TYPE);
    }

    @Override
    public void dismiss() {
        // Every close path goes through dismiss(); a dialog destroyed with its host is cleared in
        // onDestroy().
        mDialogMask.remove(mDialogType);
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        // Removing a type that dismiss() already removed has no effect on an EnumSet, so both
        // paths can clear it.
        mDialogMask.remove(mDialogType);
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is destroyed.
        if ((getDialog() != null) && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide textview_title, webview_placeholder, progressbar, button_cancel,
        // button_ok and main_container, all of which are looked up below.
        mRootView = inflater.inflate(R.layout.fragment_dialog, container);
        // Must run before the title and web view setup, because both read the fields it sets.
        initContent();

        TextView title = (TextView) mRootView.findViewById(R.id.textview_title);
        if (mTitleId > 0) {
            title.setText(mTitleId);
        } else {
            title.setVisibility(View.GONE);
        }

        // Remove existing web view from its placeholder, if any.  This can occur when the
        // dialog gets rotated and therefore recreated.
        if ((webViewPlaceholder != null) && (mWebView != null)) webViewPlaceholder.removeView(mWebView);
        // Replace the web view.
        webViewPlaceholder = (FrameLayout) mRootView.findViewById(R.id.webview_placeholder);
        // A reused web view keeps whatever page it last showed, including the second TCTPPAPAC
        // page.
        if (mWebView == null) {
            mWebView = new OOBECustomWebView(getActivity(), this);
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mContentType == OOBEDocumentModel.CONTENT_TYPE.URL) {
                // Only URL content gets the layout's progress bar; inline data loads without one.
                mWebView.loadUrl(mContent, mRootView, (ProgressBar) mRootView.findViewById(R.id.progressbar), mDisableLinks);

            } else {

                // The ECID from OOBEDeviceData is turned into a string so that it can be compared
                // with "10025".
                String deviceCountry=String.valueOf(OOBEDeviceData.getECID());

                // The same three-part test appears here, in the OK handler and for the OK label,
                // so the page shown, the click behaviour and the label stay in step.
                if("10025".equals(deviceCountry) && optiemusPart==0 &&
                        mDialogType.ordinal()==DIALOG_TYPE.TCTPPAPAC.ordinal())
                {
                    // First part of the two-part privacy policy.
                    mContentOptiemusPP = getActivity().getResources()
                            .getString(R.string.optiemus_privacy_policy_content);
                    // This first page bypasses convertTxtToHtml, so its line breaks are turned
                    // into HTML breaks here.
                    mContentOptiemusPP = mContentOptiemusPP.replace("\n", "<br>");
                    // mContent, which holds the second page, is left untouched for the first OK
                    // click.
                    mWebView.loadData(mContentOptiemusPP, mRootView, null/*progress bar*/, mDisableLinks);
                }else {
                    mWebView.loadData(mContent, mRootView, null/*progress bar*/, mDisableLinks);
                }

            }
        }
        // Both a new web view and a reused one are attached to the freshly inflated placeholder.
        webViewPlaceholder.addView(mWebView);

        Button button = (Button) mRootView.findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before dismiss() runs.
                mListener.processDialogButtonCancel(mDialogType);
                dismiss();
            }
        });
        // The click listener is attached even when the button is hidden.
        if (mHideCancelButton) button.setVisibility(View.GONE);

        mOkButton = (Button) mRootView.findViewById(R.id.button_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String deviceCountry=String.valueOf(OOBEDeviceData.getECID());

                // Worked example: a TCTPPAPAC dialog on ECID "10025" starts with optiemusPart 0,
                // so the first click loads mContent and sets optiemusPart to 1, and the second
                // click fails this test, so it reports OK and dismisses.
                if("10025".equals(deviceCountry) && optiemusPart==0
                        && mDialogType.ordinal()==DIALOG_TYPE.TCTPPAPAC.ordinal())
                {
                    // Move on to the second part of the privacy policy.
                    mWebView.loadData(mContent, mRootView, null/*progress bar*/, mDisableLinks);
                    // Because the fragment is retained, the counter survives rotation, and the
                    // second page does not send the user back to the first.
                    optiemusPart++;
                    // Once optiemusPart is 1, a later view recreation skips the NEXT label below,
                    // so the label falls back to mOkButtonTextId or the layout's text.
                    mOkButton.setText(R.string.agreement_view_ok);
                }else {
                    mListener.processDialogButtonOk(mDialogType);
                    dismiss();
                }
            }
        });

        String deviceCountry=String.valueOf(OOBEDeviceData.getECID());
        if("10025".equals(deviceCountry) && optiemusPart==0 &&
                mDialogType.ordinal()==DIALOG_TYPE.TCTPPAPAC.ordinal())
        {
            // The label is upper-cased in code rather than taken from the resource as it is.
            mOkButton.setText(getActivity().getResources().getString(R.string.next).toUpperCase());
        }
        else if (mOkButtonTextId > 0) {
            mOkButton.setText(mOkButtonTextId);
        }
        Dialog dialog = getDialog();
        // Touches outside the dialog don't cancel it, but the back key still reaches onCancel.
        if (dialog != null) dialog.setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams params = mRootView.findViewById(R.id.main_container).getLayoutParams();
        // The width in pixels is written into the existing LayoutParams of the main container.
        params.width = OOBEDeviceData.getDialogWidthInPixels(getActivity(), mNarrowWidth);

        // Focus flags are set on the dialog window before the system bars are hidden for the new
        // view.
        SUWActivity.setFocusableFLags(getDialog(), getActivity());
        SUWActivity.hideSystemBars(mRootView, getActivity(), SUWActivity.HideSystemBars.STICKY_IMMERSIVE);
        return mRootView;
    }

    @Override
    public void processWebViewLoadingError(int errorCode) {
        // Any load error closes the dialog without calling either listener method; dismiss() still
        // clears the type from the mask.
        this.dismiss();
    }

    /**
     * Prepare the content for the dialogs.
     */
    private void initContent() {
        if (mContent == null) {    // content codes not executed if there is a configuration change (like screen rotation)
            // The model is fetched even for cases that only use string resources.
            OOBEDocumentModel docModel = OOBEDocumentModel.getInstance(getActivity());
            // Every DIALOG_TYPE has a case here, and none has a default, so a constant added
            // without a case would leave mContent null.
            switch (mDialogType) {
                case LOADING_ERROR:  //Ok Button
                    mDisableLinks = true;
                    mNarrowWidth = true;
                    mHideCancelButton = true;
                    mTitleId = R.string.title_privacy_policy;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    // The message resource takes the privacy policy address as its format
                    // argument.
                    mContent = getResources().getString(R.string.agreement_privacy_policy_loading_error, 
                                                        PRIVACY_POLICY_URL);
                    break;

                case GDPR: //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = true;
                    mHideCancelButton = true;
                    mTitleId = 0;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    // The six GDPR parts are joined in order into one text, which is converted to
                    // HTML after the switch.
                    mContent = getResources().getString(R.string.additional_privacy_policy_gdpr_part1)
                            + getResources().getString(R.string.additional_privacy_policy_gdpr_part2)
                            + getResources().getString(R.string.additional_privacy_policy_gdpr_part3)
                            + getResources().getString(R.string.additional_privacy_policy_gdpr_part4)
                            + getResources().getString(R.string.additional_privacy_policy_gdpr_part5)
                            + getResources().getString(R.string.additional_privacy_policy_gdpr_part6);
                    break;

                case IN_PRODUCTION:    //Ok Button
                    mDisableLinks = true;
                    mNarrowWidth = true;
                    mHideCancelButton = false;
                    mTitleId = 0;
                    // IN_PRODUCTION is the only case that shows both buttons with a custom OK
                    // label.
                    mOkButtonTextId = R.string.inprod_dialog_ok_label;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    mContent = getResources().getString(R.string.inprod_dialog_content);
                    break;

                case OFFLINE://Ok Button
                    mDisableLinks = true;
                    mNarrowWidth = true;
                    mHideCancelButton = true;
                    mTitleId = R.string.title_privacy_policy;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    mContent = getResources().getString(R.string.agreement_offline, PRIVACY_POLICY_URL);
                    break;

                case CCL:   //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mTitleId = R.string.ccl_title;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.HTML;
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.CCL, mDocIndex);
                    // CCL is converted here and marked HTML, so the TXT conversion after the
                    // switch leaves it alone.
                    mContent = OOBECustomWebView.convertTxtToHtml(mContent, OOBEDeviceData.isRTL(getActivity()));
                    break;
                case AGREEMENT:  // Cancel and OK Buttons
                    mDisableLinks = false;
                    mNarrowWidth = true;
                    mHideCancelButton = false;
                    mTitleId = R.string.agreement_view_title;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    // The template has two placeholders, filled below with the EULA body and the
                    // formatted links.
                    mContent = "<p1>#p1#</p1><br><br><p2 style='line-height: 2.0'>#p2#</p2>";
                    mContent = mContent.replace("#p1#", getResources().getString(R.string.agreement_dialog_body_eula));
                    String linkContents = getResources().getString(R.string.agreement_dialog_links);
                    // A links resource with a %4$s slot gets four links, with gdpr second;
                    // otherwise it gets three, because a four-slot format given three arguments
                    // would throw a format exception.
                    if ((linkContents != null) && linkContents.contains("%4$s")) {
                        OOBELogger.e("initContent linkContents include %4$s.");
                        mContent = mContent.replace("#p2#", getResources().getString(R.string.agreement_dialog_links,
                                "oobe://com.garrobex.oobe.agreement/privacy",
                                "oobe://com.garrobex.oobe.agreement/gdpr",
                                "oobe://com.garrobex.oobe.agreement/warranty",
                                "oobe://com.garrobex.oobe.agreement/sib"));
                    } else {
                        mContent = mContent.replace("#p2#", getResources().getString(R.string.agreement_dialog_links,
                                "oobe://com.garrobex.oobe.agreement/privacy",
                                "oobe://com.garrobex.oobe.agreement/warranty",
                                "oobe://com.garrobex.oobe.agreement/sib"));
                    }
                    break;

                case EULA: //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mTitleId = R.string.title_eula_new;
                    // EULA, WARRANTY, SIB, PRIVACY and EULANEW take their content type from the
                    // model, so URL content reaches loadUrl in onCreateView.
                    mContentType = docModel.getContentType(OOBEDocumentTypes.DOCUMENT_TYPE.EULA);
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.EULA, mDocIndex);
                    break;

                case WARRANTY://Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mTitleId = R.string.title_warranty_info;
                    mContentType = docModel.getContentType(OOBEDocumentTypes.DOCUMENT_TYPE.WARRANTY);
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.WARRANTY, mDocIndex);
                    break;

                case SIB: //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mTitleId = R.string.title_sib;
                    mContentType = docModel.getContentType(OOBEDocumentTypes.DOCUMENT_TYPE.SIB);
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.SIB, mDocIndex);
                    break;

                case PRIVACY: //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mTitleId = R.string.title_privacy_policy;
                    mContentType = docModel.getContentType(OOBEDocumentTypes.DOCUMENT_TYPE.PRIVACY);
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.PRIVACY, mDocIndex);
                   break;
                case EULANEW: //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mTitleId = R.string.title_eula_new;
                    mContentType = docModel.getContentType(OOBEDocumentTypes.DOCUMENT_TYPE.EULANEW);
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.EULANEW, mDocIndex);
                    OOBELogger.e("mContent=null:"+(mContent == null));
                    break;
                case TCTPPEU: //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    // The TCTPP cases always treat model content as plain text, so it is converted
                    // to HTML after the switch.
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPEU, mDocIndex);
                    OOBELogger.e("mContent=null:"+(mContent == null));
                    break;
                case TCTPPUSA: //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPUSA, mDocIndex);
                    OOBELogger.e("mContent=null:"+(mContent == null));
                    break;
                case TCTPPRUS: //Close Button
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPRUS, mDocIndex);
                    OOBELogger.e("mContent=null:"+(mContent == null));
                    break;
                case TCTPPCN:
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPCN , mDocIndex);
                    OOBELogger.e("mContent=null:"+(mContent == null));
                    break;
                case TCTPPAPAC:
                    mDisableLinks = true;
                    mNarrowWidth = false;
                    mHideCancelButton = true;
                    mContentType = OOBEDocumentModel.CONTENT_TYPE.TXT;
                    mContent = docModel.getContent(OOBEDocumentTypes.DOCUMENT_TYPE.TCTPPAPAC, mDocIndex);
                    OOBELogger.e("mContent=null:"+(mContent == null));

                    break;
            }
            // Check if the content type is plain text, and if so, convert it to HTML.
            if (mContentType == OOBEDocumentModel.CONTENT_TYPE.TXT) {
                mContentType = OOBEDocumentModel.CONTENT_TYPE.HTML;
                mContent = OOBECustomWebView.convertTxtToHtml(mContent, OOBEDeviceData.isRTL(getActivity()));
            }
        }
    }

    // State for the two-part privacy policy shown on ECID 10025 devices.
    private String mContentOptiemusPP="";
    /**
     * optiemusPart is 0 while the first page held in mContentOptiemusPP is showing, and 1 after
     * the first OK click loads mContent.
     */
    private int optiemusPart=0;

}
