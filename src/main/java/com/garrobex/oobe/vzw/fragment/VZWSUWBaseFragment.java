/*
 * Builds one setup-wizard screen whose text and controls are set only by the arguments Bundle,
 * using the key constants below. onAttach takes the host activity as the click listener, onCreate
 * copies the arguments into fields with defaults, and onCreateView inflates the layout, wires
 * every clickable view to that listener and applies the fields to text and visibility. The public
 * setters let the host change text or progress later, but they touch view fields assigned in
 * initView, so they work only once the view exists. The host supplies every behaviour through
 * OnFragmentInteractionListener; the fragment keeps no state beyond its arguments and views.
 */
package com.garrobex.oobe.vzw.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.oobe.R;

public class VZWSUWBaseFragment extends Fragment {
    /**
     * Argument keys. The header, content, link and explanation keys take string resource IDs as
     * ints, the button text keys take plain strings, and CONTENT_TEXT_FILL is a format argument
     * for the content string.
     */
    public static final String HEADER_MAIN_TEXT = "HEADER_MAIN_TEXT";
    public static final String HEADER_TEXT = "HEADER_TEXT";
    public static final String CONTENT_TEXT = "CONTENT_TEXT";
    public static final String SHOW_PROGRESS = "SHOW_PROGRESS";
    public static final String SHOW_BACK_BUTTON = "SHOW_BACK_BUTTON";
    public static final String SHOW_NEXT_BUTTON = "SHOW_NEXT_BUTTON";
    public static final String NEXT_BUTTON_TEXT = "NEXT_BUTTON_TEXT";
    public static final String BACK_BUTTON_TEXT = "BACK_BUTTON_TEXT";
    public static final String ENABLE_NEXT_BUTTON = "ENABLE_NEXT_BUTTON";
    public static final String TYPE_FRAGMENT = "TYPE_FRAGMENT";
    public static final String LINK_TEXT = "LINK_TEXT";
    public static final String EXPLANATION_TEXT= "EXPLANATION_TEXT";
    public static final String CONTENT_TEXT_FILL = "CONTENT_TEXT_FILL";
    public static final String SHOW_EMERGENCY_BUTTON = "SHOW_EMERGENCY_BUTTON";
    public static final String SHOW_IMAGE_CONTENT = "SHOW_IMAGE_CONTENT";

    /**
     * Resource IDs read from the arguments; 0 means not set, and initView then falls back or hides
     * the view.
     */
    private int headerMainText;
    private int headerText;
    private int contentText;
    private int linkText;
    private int explanationText;
    /**
     * These Booleans stay null when no arguments were set, and initView unboxes them, so the
     * fragment needs an arguments Bundle such as newInstance attaches.
     */
    private Boolean showProgress;
    private Boolean showBackButton;
    private Boolean showNextButton;
    private Boolean showEmergencyButton;
    private Boolean enableNextButton;
    private String nextButtonText;
    private String backButtonText;
    private int typeFragment;
    private String contentTextFill;
    private Boolean showImageContent;
    private Context mContext;

    private TextView mTvMainHeader, mTvSecondaryHeader, mTvContent;
    private ProgressBar progress_bar;
    private LinearLayout mLayoutNavbarDouble;
    private Button mBtnNext, mBtnBack, mBtnSingle, mBtnEmergency,mButton_test;
    private TextView mTextViewLink, mTextView, mTextViewExplanation;
    private EditText mEditText;
    private RelativeLayout header;
    private LinearLayout footer;
    private ImageView mImgContent;


    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void clickBack();
        void clickNext();
        void clickEmergencyCall();
        void clickContentText();
        void clickLink();
    }

    public VZWSUWBaseFragment() {
    }

    /**
     * Puts the given Bundle in as the arguments, so onCreate reads its values through the key
     * constants above.
     */
    public static VZWSUWBaseFragment newInstance(Bundle bundle) {
        VZWSUWBaseFragment fragment = new VZWSUWBaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            headerMainText = getArguments().getInt(HEADER_MAIN_TEXT,0);
            headerText = getArguments().getInt(HEADER_TEXT,0);
            contentText = getArguments().getInt(CONTENT_TEXT,0);
            showProgress = getArguments().getBoolean(SHOW_PROGRESS, false);
            // Back, next and emergency buttons show and the next button is enabled unless the
            // arguments set them false; the labels default to NEXT and BACK.
            showBackButton = getArguments().getBoolean(SHOW_BACK_BUTTON, true);
            showNextButton = getArguments().getBoolean(SHOW_NEXT_BUTTON, true);
            showEmergencyButton = getArguments().getBoolean(SHOW_EMERGENCY_BUTTON, true);
            nextButtonText = getArguments().getString(NEXT_BUTTON_TEXT, "NEXT");
            backButtonText = getArguments().getString(BACK_BUTTON_TEXT, "BACK");
            enableNextButton = getArguments().getBoolean(ENABLE_NEXT_BUTTON, true);
            typeFragment = getArguments().getInt(TYPE_FRAGMENT, 0);
            linkText = getArguments().getInt(LINK_TEXT,0);
            explanationText = getArguments().getInt(EXPLANATION_TEXT, 0);
            contentTextFill = getArguments().getString(CONTENT_TEXT_FILL,"");
            showImageContent = getArguments().getBoolean(SHOW_IMAGE_CONTENT,false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_vzw_suw_base, container, false);

        mTvMainHeader = (TextView)view.findViewById(R.id.tv_main_header);
        mTvSecondaryHeader = (TextView)view.findViewById(R.id.tv_secondary_header);
        mBtnEmergency = (Button)view.findViewById(R.id.btn_emergency);
        mBtnEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickEmergencyCall();
            }
        });
        // Shown instead of the two-button bar when exactly one of back and next is requested; it
        // reports clickNext and carries the label given to setNext.
        mBtnSingle = (Button)view.findViewById(R.id.btn_single);
        mBtnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.clickNext();
                }
            }
        });
        mLayoutNavbarDouble = (LinearLayout)view.findViewById(R.id.layout_navbar_double);
        mBtnBack = (Button)view.findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.clickBack();
                }
            }
        });
        mBtnNext = (Button)view.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.clickNext();
                }
            }
        });

        mTvContent = (TextView)view.findViewById(R.id.tv_suw_content);
        mTvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.clickContentText();
                }
            }
        });

        progress_bar = (ProgressBar)view.findViewById(R.id.progress_bar);

        mTextViewLink = (TextView)view.findViewById(R.id.tv_suw_link);
        mTextViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.clickLink();
                }
            }
        });

        mEditText = (EditText)view.findViewById(R.id.edt_suw);
        mTextViewExplanation = (TextView)view.findViewById(R.id.tv_suw_explanation);

        mImgContent = (ImageView) view.findViewById(R.id.img_content);

        if(showImageContent){
            mImgContent.setVisibility(View.VISIBLE);
        }else{
            mImgContent.setVisibility(View.GONE);
        }

        // Visible only while progress is shown; see showProgress.
        mButton_test = (Button)view.findViewById(R.id.btn_next_test);
        mButton_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener){
                    mListener.clickNext();
                }
            }
        });
        header = (RelativeLayout) view.findViewById(R.id.header);
        // Returning false marks the long click as not handled.
        header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        footer = (LinearLayout) view.findViewById(R.id.footer);



        // Without a main header ID the title falls back to R.string.setup_wizard.
        if(headerMainText != 0){
            setMainHeader(getResources().getString(headerMainText));
        }else{
            setMainHeader(getResources().getString(R.string.setup_wizard));
        }

        // Without a secondary header ID that line is hidden rather than left empty.
        if(headerText != 0){
            setHeader(getResources().getString(headerText));
        }else{
            mTvSecondaryHeader.setVisibility(View.GONE);
        }

        // A non-empty fill is passed as a format argument, so a resource "Welcome %1$s" with fill
        // "X" gives "Welcome X"; an empty fill shows the string unformatted. With no content ID
        // the text is cleared.
        if(contentText != 0){
            if(contentTextFill.equals("")){
                setTvContent(getResources().getString(contentText));
            }else{
                setTvContent(getResources().getString(contentText, contentTextFill));
            }
        }else{
            setTvContent("");
        }

        showProgress(showProgress);

        Log.e("test","showEmergencyButton:"+showEmergencyButton);

        // Button layout: back and next both requested shows the two-button bar, exactly one shows
        // the single button, neither shows no navigation button. Without the emergency button, the
        // neither case also hides the whole footer.
        if(showEmergencyButton){
            mBtnEmergency.setVisibility(View.VISIBLE);
            if(showBackButton && showNextButton){
                mLayoutNavbarDouble.setVisibility(View.VISIBLE);
                mBtnSingle.setVisibility(View.GONE);
            }else if(!showBackButton && !showNextButton){
                mLayoutNavbarDouble.setVisibility(View.GONE);
                mBtnSingle.setVisibility(View.GONE);
            }else{
                mLayoutNavbarDouble.setVisibility(View.GONE);
                mBtnSingle.setVisibility(View.VISIBLE);
            }
        }else{
            mBtnEmergency.setVisibility(View.GONE);
            if(showBackButton && showNextButton){
                mLayoutNavbarDouble.setVisibility(View.VISIBLE);
                mBtnSingle.setVisibility(View.GONE);
            }else if(!showBackButton && !showNextButton){
                mLayoutNavbarDouble.setVisibility(View.GONE);
                mBtnSingle.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
            }else{
                mLayoutNavbarDouble.setVisibility(View.GONE);
                mBtnSingle.setVisibility(View.VISIBLE);
            }
        }

        // Both labels are applied whether the double bar or the single button ended up visible.
        setNext(nextButtonText);
        setBack(backButtonText);

        // Type 1 shows the link, the edit field and the explanation, filling the two texts when
        // their IDs are non-zero; type 2 shows only the edit field; 0 or any other value leaves
        // these views as the layout defines them.
        if(typeFragment != 0){
            if(typeFragment == 1){
                mTextViewLink.setVisibility(View.VISIBLE);
                mEditText.setVisibility(View.VISIBLE);
                mTextViewExplanation.setVisibility(View.VISIBLE);
                if(linkText !=0){
                    mTextViewLink.setText(getResources().getString(linkText));
                }
                if(explanationText != 0){
                    mTextViewExplanation.setText(getResources().getString(explanationText));
                }
            }else if (typeFragment == 2) {
                mTextViewLink.setVisibility(View.GONE);
                mEditText.setVisibility(View.VISIBLE);
                mTextViewExplanation.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public void setMainHeader(String content){
        mTvMainHeader.setText(content);
    }
    public void setTvContent(String content){
        mTvContent.setText(content);
    }
    public void setHeader(String content){
        mTvSecondaryHeader.setText(content);
    }
    /**
     * The test button turns INVISIBLE rather than GONE, so it keeps its space in the layout when
     * progress is hidden.
     */
    public void showProgress(Boolean isShow){
        if(isShow){
            progress_bar.setVisibility(View.VISIBLE);
        }else{
            progress_bar.setVisibility(View.GONE);
        }

        if(isShow){
            mButton_test.setVisibility(View.VISIBLE);
        }else{
            mButton_test.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the same label on the single button and on the next button of the double bar.
     */
    public void setNext(String content){
        mBtnSingle.setText(content);
        mBtnNext.setText(content);
    }
    public void setBack(String content){
        mBtnBack.setText(content);
    }
    public void setTextViewLink(String content){
        mTextViewLink.setText(content);
    }
    /**
     * Returns what the user has typed so far in the edit field, read at the moment of the call.
     */
    public String getEditText(){
        return mEditText.getText().toString();
    }
    public void setEditText(String content){
        mEditText.setText(content);
    }
    public void setTextViewExplanation(String content){
        mTextViewExplanation.setText(content);
    }


    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
