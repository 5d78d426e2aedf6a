/*
 * Shows the legal step of setup: a help text followed by a bold, blue, clickable policy link.
 * onCreate reduces the device locale to a language code and passes it to the retained fragment
 * through a static field. onCreateView uses that code to decide whether a space separates the help
 * text from the link. Tapping the link looks up a policy region from the device ECID and opens the
 * matching policy dialog. The dialog callbacks, onNavigateNext and onSaveInstanceState add no
 * behaviour of their own.
 */
package com.garrobex.oobe.activities;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.fragments.OOBEDialogFragment;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELocaleHelper;
import com.garrobex.oobe.utils.OOBELogger;

/**
 * Handles Legal Display and agreement.
 */
public class OOBETCTLegalActivity extends SUWActivity implements OOBEDialogFragment.DialogInteractionListener
{
    /**
     * Default used when the locale name splits into no parts; otherwise it is replaced by the part
     * before the first "-".
     */
    String language = "en";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String locale = OOBEDeviceData.getFormattedLocale(getApplicationContext());
        String[] split = OOBEDeviceData.getResourceLocaleName(locale).split("-");

        // Guards the case where split returns an empty array, as for a name of just "-"; for
        // "zh-CN" the language becomes "zh".
        if (split != null & split.length >= 1)
            this.language = split[0];

        setFragment(new PlaceholderFragment(this.language));
    }

    @Override
    public void onNavigateNext() {
        super.onNavigateNext();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void processDialogButtonOk(final OOBEDialogFragment.DIALOG_TYPE dialogType) {

    }

    @Override
    public void processDialogButtonCancel(OOBEDialogFragment.DIALOG_TYPE dialogType) {
    }

    /**
     * Placeholder fragment containing the layout for this activity.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Static, so every instance shares it and it survives recreation through the no-argument
         * constructor; the last value written wins.
         */
        static String LANGUAGE;

        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            // retain this fragment
            setRetainInstance(true);
        }

        /**
         * Used by the framework when it recreates the fragment; LANGUAGE is set again by the
         * activity's onCreate.
         */
        public PlaceholderFragment() {
        }

        /**
         * Constructor for PlaceholderFragment
         */
        public PlaceholderFragment(String language) {
            LANGUAGE = language;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_tct_legal, container, false);
            final OOBETCTLegalActivity activity = (OOBETCTLegalActivity) getActivity();

            final CheckBox  cb_select = (CheckBox) rootView.findViewById(R.id.checkbox_select);
            final CheckBox  cb_location = (CheckBox) rootView.findViewById(R.id.checkbox_location);
            final TextView experience_help = (TextView) rootView.findViewById(R.id.experience_help);
            final TextView include_my_location = (TextView) rootView.findViewById(R.id.include_my_location);

            activity.setHeader(R.string.tct_policy_title);
            activity.setImage(R.drawable.icn_policy_header);

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.experience_improvement_help));
            SpannableString content = new SpannableString(getString(R.string.policy));
            // The bold span covers the whole policy text; appending this SpannableString later
            // carries its spans into the builder.
            content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickablePolicy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        String ecid = String.valueOf(OOBEDeviceData.getECID());
                        // A region code with no branch below opens no dialog; any exception from
                        // the lookup is printed and the tap does nothing else.
                        String type = OOBELocaleHelper.getTCTPolicyByEcid(ecid);
                        if ("APAC".equals(type)) {
                            OOBEDialogFragment.show(activity, OOBEDialogFragment.DIALOG_TYPE.TCTPPAPAC, 0);
                        } else if ("CN".equals(type)) {
                            OOBEDialogFragment.show(activity, OOBEDialogFragment.DIALOG_TYPE.TCTPPCN, 0);
                        } else if ("USA".equals(type)) {
                            OOBEDialogFragment.show(activity, OOBEDialogFragment.DIALOG_TYPE.TCTPPUSA, 0);
                        } else if ("RUS".equals(type)) {
                            OOBEDialogFragment.show(activity, OOBEDialogFragment.DIALOG_TYPE.TCTPPRUS, 0);
                        } else if ("EU".equals(type)) {
                            OOBEDialogFragment.show(activity, OOBEDialogFragment.DIALOG_TYPE.TCTPPEU, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Sets the link colour and removes the underline after the base class applies
                    // its default link styling.
                    ds.setColor(getResources().getColor(R.color.text_blue));
                    ds.setUnderlineText(false);
                }
            };
            content.setSpan(clickablePolicy, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            OOBELogger.e("jdoe-LANGUAGE:" + LANGUAGE);
            // Chinese, Korean and Japanese text puts no spaces between words, so the link follows
            // the help text directly; for a language such as "en" a space is inserted first.
            if ("zh".equals(LANGUAGE) || "ko".equals(LANGUAGE) || "ja".equals(LANGUAGE)) {
                stringBuilder.append(content);
            } else {
                stringBuilder.append(" ").append(content);
            }

            experience_help.setText(stringBuilder);
            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            experience_help.setMovementMethod(LinkMovementMethod.getInstance());
            return rootView;
        }
    }

}
