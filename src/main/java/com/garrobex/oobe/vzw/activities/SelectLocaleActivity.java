/*
 * Hosts a language-picker fragment above a cancel button. The fragment reports the chosen locale
 * and the header text back through the LocaleSelectedListener methods implemented here.
 */
package com.garrobex.oobe.vzw.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.app.LocaleStore;
import com.garrobex.oobe.R;
import com.garrobex.oobe.vzw.fragment.VZWLocalePickerFragment;

import java.util.Locale;

public class SelectLocaleActivity extends Activity implements VZWLocalePickerFragment.LocaleSelectedListener {
	private TextView mTvLanguage;
	private Button mBtnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_locale);
		// Must be assigned before the picker is attached below, because setHeader and setHeaderInt
		// write to it.
		mTvLanguage = (TextView) findViewById(R.id.tv_select_language);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCancel();
			}
		});

		VZWLocalePickerFragment fragment = VZWLocalePickerFragment.createLanguagePicker(getApplicationContext(), this, true);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.commitAllowingStateLoss();
		// Runs the replace now rather than on a later main-loop pass, so the picker is attached
		// before onCreate returns.
		getFragmentManager().executePendingTransactions();
	}

	public void clickCancel() {
		finish();
		// Called right after finish so the given animations apply to the transition that finish
		// starts.
		this.overridePendingTransition(R.animator.dialog_fade_out, 0);
	}

	@Override
	public void onLocaleSelected(LocaleStore.LocaleInfo locale) {
		// Changes only the default Locale of this process; the screen stays open.
		Locale.setDefault(locale.getLocale());
	}

	@Override
	public void setHeader(String content) {
		mTvLanguage.setText(content);
	}

	@Override
	public void setHeaderInt(int id) {
		mTvLanguage.setText(getResources().getString(id));
	}
}
