/*
 * Shows a welcome screen with an emergency-call button, a Next button that hands control back
 * through OOBEUtil.returnToGoogleSetupWizard, and a language row. Tapping the language row starts
 * the com.garrobex.oobe.SELECT_LOCALE action with request code 202. When a result for 202 returns,
 * the label is refreshed from Locale.getDefault() and that locale is written into the resources
 * configuration. Both locale-change paths defer the system-wide switch by one second through
 * mHandler and the shared mUpdateLocale runnable, which applies whatever mCurrentLocale holds when
 * it runs. Back presses are ignored.
 */
package com.garrobex.oobe.cn.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.app.LocaleHelper;
import com.android.internal.app.LocalePicker;
import com.android.setupwizardlib.util.SystemBarHelper;
import com.garrobex.oobe.R;
import com.garrobex.oobe.utils.OOBEUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CnCustomeWelcomeActivity extends Activity {

  private Button mBtnEmergency, mBtnNext;
  private RelativeLayout mLayoutLanguage;
  private TextView mTvLanguage, mTvVisionSetting;
  private Spinner mSpinner;
  private EditText mEdtPass;
  private ImageView mImgLanguage;
  private LocaleList mLocaleList;
  /**
   * Indices here match the entries added to listName, so a spinner position maps straight back to
   * its Locale.
   */
  Locale[] availableLocales = Locale.getAvailableLocales();
  /**
   * Static, so each onCreate overwrites it with the newest launching intent.
   */
  static public Intent setupwizardIntent;
  List<String> listName = new ArrayList<String>();
  /**
   * Milliseconds, compared against differences of Calendar wall-clock times in chooseLocale.
   */
  public static final int MIN_CLICK_DELAY_TIME = 100;

  private Locale mCurrentLocale = null;
  private final Handler mHandler = new Handler();
  private long lastClickTime = 0;

  /**
   * Skips the update while mCurrentLocale is null; because callers remove pending copies before
   * posting, several quick changes end in one updateLocale call with the latest locale.
   */
  private final Runnable mUpdateLocale = new Runnable() {
    @Override
    public void run() {
      if (mCurrentLocale != null) {
        LocalePicker.updateLocale(mCurrentLocale);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cn_custome_welcome);
    setupwizardIntent = getIntent();
    SystemBarHelper.hideSystemBars(getWindow());
    mBtnEmergency = (Button)findViewById(R.id.btn_emergency);
    mBtnEmergency.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        OOBEUtil.callEmergencyCallForGeneral(CnCustomeWelcomeActivity.this);
      }
    });
    mBtnNext = (Button)findViewById(R.id.btn_next);
    mBtnNext.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        OOBEUtil.returnToGoogleSetupWizard(CnCustomeWelcomeActivity.this);
      }
    });

    mLayoutLanguage = (RelativeLayout)findViewById(R.id.layout_select_lanuage);
    mLayoutLanguage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        chooseLocale();
      }
    });
    mTvLanguage = (TextView)findViewById(R.id.tv_language);
    mImgLanguage = (ImageView)findViewById(R.id.img_language_arrow);
    initLanguageSelect();
  }

  /**
   * Left empty without calling super, so the back key cannot leave this screen.
   */
  @Override
  public void onBackPressed(){
  }

  public void chooseLocale() {
    // set delay time between two click, to prevent user clicks too fast
    long currentTime = Calendar.getInstance().getTimeInMillis();
    // Example: an accepted click at 1000 ms followed by one at 1080 ms gives 80, not above 100, so
    // the second is dropped; lastClickTime moves only on accepted clicks.
    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
      lastClickTime = currentTime;
      Intent intent = new Intent();
      intent.setAction("com.garrobex.oobe.SELECT_LOCALE");
      startActivityForResult(intent, 202);
    }
  }

  private void initLanguageSelect() {
    mCurrentLocale = Locale.getDefault();
    // Passing the same locale twice shows each language's name in that language itself.
    mTvLanguage.setText(LocaleHelper.getDisplayName(mCurrentLocale, mCurrentLocale, true));
  }

  private void initLanguage() {
    mCurrentLocale = Locale.getDefault();
    mSpinner = (Spinner)findViewById(R.id.sp_language);
    mSpinner.setGravity(Gravity.CENTER);
    listName.clear();
    int initPosition = 0;

    // initPosition ends at the last index equal to the current locale, or stays 0 when none
    // matches.
    for (int i = 0; i < availableLocales.length; i++) {
      String langName = availableLocales[i].getDisplayName(availableLocales[i]);
      listName.add(langName);
      if(mCurrentLocale.equals(availableLocales[i])){
        initPosition = i;
      }
    }
    ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.locale_picker_item,R.id.locale,listName);

    mSpinner.setAdapter(adapter);
    mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, android.view.View view, int position,
          long id) {
        Locale locale = availableLocales[position];
        onLocaleChanged(locale);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    mSpinner.setSelection(initPosition);
  }

  /**
   * Edits the live Configuration object in place, unlike the overload below that builds a fresh
   * one.
   */
  private void onLocaleChanged() {
    Resources resources = getResources();
    Configuration config = resources.getConfiguration();
    config.locale = mCurrentLocale;
    resources.updateConfiguration(config, null);
    // apply the locale system-wide after a short delay
    mHandler.removeCallbacks(mUpdateLocale);
    mHandler.postDelayed(mUpdateLocale, 1000);
  }


  private void onLocaleChanged(Locale locale) {
    Resources resources = getResources();
    Configuration configOld = resources.getConfiguration();
    Configuration config = new Configuration();
    config.locale = locale;
    resources.updateConfiguration(config, null);
    resources.updateConfiguration(configOld, null);

    // apply the locale system-wide after a short delay
    mHandler.removeCallbacks(mUpdateLocale);
    // Set after removing the pending runnable and before reposting it, so the delayed update sees
    // the new locale.
    mCurrentLocale = locale;
    mHandler.postDelayed(mUpdateLocale, 1000);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // resultCode and data are not checked, so the label and configuration refresh even when the
    // picker is cancelled.
    if (requestCode == 202){
      initLanguageSelect();
      onLocaleChanged();
    }
  }
}
