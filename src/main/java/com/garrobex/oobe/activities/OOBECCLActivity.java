/*
 * Shows a diagnostics-consent screen with an agree/decline radio choice, and when Next is pressed
 * it broadcasts the choice to a settings receiver before advancing. The fragment clears the
 * selection and disables Next until a button is checked. It writes the choice into the activity's
 * mAgreeSelected field, which onNavigateNext reads. The learn-more link opens an informational
 * dialog, and the activity receives and ignores that dialog's button callbacks.
 */
package com.garrobex.oobe.activities;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.fragments.OOBEDialogFragment;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.views.OOBECustomScrollView;

public class OOBECCLActivity extends SUWActivity implements
OOBEDialogFragment.DialogInteractionListener {

	/**
	 * True only when the checked id is the agree button; any other checked id is treated as a
	 * decline, and the field stays false if nothing was ever checked.
	 */
	boolean mAgreeSelected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setFragment(new PlaceholderFragment());
	}

	@Override
	public void onNavigateNext() {
		OOBELogger.d("mAgreeSelected=" + mAgreeSelected);
		Intent telemetryIntent = null;
		if (mAgreeSelected) {
			telemetryIntent = new Intent("com.garrobex.ddt.intent.TELEMETRY_ACCEPTANCE");
		} else {
			telemetryIntent = new Intent("com.garrobex.ddt.intent.TELEMETRY_DECLINED");
		}
		// The explicit component restricts delivery to that single receiver rather than to every
		// receiver matching the action.
		telemetryIntent.setPackage("com.android.settings");
		telemetryIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.BbTelemetryConsentReceiver"));
				sendBroadcast(telemetryIntent);
		super.onNavigateNext();
	}
	@Override
	public void processDialogButtonCancel(OOBEDialogFragment.DIALOG_TYPE dialogType) {
		// No-op.
	}

	@Override
	public void processDialogButtonOk(OOBEDialogFragment.DIALOG_TYPE dialogType) {
		// No-op.
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_ccl, container, false);

			final OOBECCLActivity activity = (OOBECCLActivity) getActivity();

			activity.setHeader(R.string.ccl_title);

			activity.setImage(R.drawable.icn_diagnostics_header);

			final RadioGroup agreeRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
			// The selection is cleared each time the view is created, so returning to this screen
			// requires a fresh pick before Next becomes usable again.
			agreeRadioGroup.clearCheck();
			activity.enableNextButton(false);
			agreeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any check enables Next, so declining is also an explicit choice and never a
					// default.
					activity.enableNextButton(true);
					activity.mAgreeSelected = (checkedId == R.id.agree);
				}               
			});

			TextView learnMore = (TextView) rootView.findViewById(R.id.learn_more_textview);
			learnMore.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {
					OOBEDialogFragment.show(activity, OOBEDialogFragment.DIALOG_TYPE.CCL);
				}
			});

			OOBECustomScrollView embedScrollView = (OOBECustomScrollView) rootView.findViewById(R.id.content);
			// Turns on scrolling in the custom scroll view that wraps the consent text.
			embedScrollView.isScrollable(true);

			return rootView;
		}
	}
}
