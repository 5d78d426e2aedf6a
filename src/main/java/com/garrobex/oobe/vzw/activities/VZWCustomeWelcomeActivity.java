/*
 * Runs the first welcome screen of the setup flow: it offers an emergency call, accessibility
 * settings, a locale picker and a Next button, and it ignores the back key. On creation it binds a
 * service in the settings package and asks for an FRP check through a pair of Messengers; the
 * reply sets mDeviceIsFRP, which decides where Next leads. A five-press volume-key sequence opens
 * a password dialog. A matching password sets Constants.DEBUG and posts a LookupOrder request
 * through HttpHelp. The reply arrives in result, and parse stores its order and PIN fields through
 * SharedPreferenceUtil.
 */
package com.garrobex.oobe.vzw.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.garrobex.oobe.vzw.http.Constants;
import com.garrobex.oobe.vzw.http.HttpHelp;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;
import com.garrobex.oobe.vzw.util.SimCardConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VZWCustomeWelcomeActivity extends Activity implements
        HttpHelp.CallBack {

    private TextView mTxtEmergency;
    private TextView mTxtNext;
    private TextView mTvVisionSetting;
    private TextView mTvLanguage;
    private RelativeLayout mLayoutLanguage;
    private Spinner mSpinner;
    /**
     * Progress dialog that requestLookupOrder creates and result dismisses, so it has to exist
     * before any HttpHelp callback reaches result.
     */
    Dialog dialog;
    private ImageView mImgLanguage;
    /**
     * Stays false until FRPHandler receives the service reply, so a Next tap before that reply
     * takes the returnToGoogleSetupWizard path.
     */
    private boolean mDeviceIsFRP;
    /**
     * Static, so the launching intent outlives this instance; each onCreate replaces it.
     */
    public static Intent setupwizardIntent;

    private Messenger mServiceMessenger;
    /**
     * Sent as replyTo with each check message, so the service answers to FRPHandler on the thread
     * that created it in onCreate.
     */
    private Messenger mClientMessenger;
    private boolean mIsConn;
    private EditText mEdtPass;


    /**
     * availableLocales and listName run in parallel: entry i of listName is the display name of
     * availableLocales[i], and spinner positions index straight into this array.
     */
    Locale[] availableLocales = Locale.getAvailableLocales();
    List<String> listName = new ArrayList<String>();
    private Locale mCurrentLocale = null;
    private final Handler mHandler = new Handler();
    /**
     * Applies mCurrentLocale system-wide through LocalePicker. It is always posted with a
     * one-second delay, so several quick locale changes lead to a single update.
     */
    private final Runnable mUpdateLocale = new Runnable() {
        @Override
        public void run() {
            if (mCurrentLocale != null) {
                LocalePicker.updateLocale(mCurrentLocale);
            }
        }
    };
    private LocaleList mLocaleList;
    /**
     * Position in the volume-key sequence Up, Down, Up, Down, Up: 0 means no progress, and at 4
     * the next Up opens the password dialog.
     */
    int debugCount = 0;
    /**
     * SHA-256 of the debug password, Base64: the package holds no password that a reader could
     * learn.
     */
    String cPassSha256 = "PUbawrVEkQF5QyODbcgvm5tFOlD6kFg6k55ZPIU8FVY=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vzwcustome_welcome);
        setupwizardIntent = getIntent();
        // Must exist before bindFRPService, because the check message sent on connection carries
        // it as the reply address.
        mClientMessenger = new Messenger(new FRPHandler());
        // Hide virtual buttons and navigation bar
        SystemBarHelper.hideSystemBars(getWindow());
        bindFRPService();
        mTxtEmergency = (TextView) findViewById(R.id.txt_emergency);
        mTxtEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(VZWCustomeWelcomeActivity.this)
                        .setMessage(R.string.emergency_call_notification)
                        .setPositiveButton(R.string.dial,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        OOBEUtil.callEmergencyCall(VZWCustomeWelcomeActivity.this);
                                    }
                                }).setNegativeButton(R.string.agreement_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
        mTxtNext = (TextView) findViewById(R.id.txt_next);
        mTxtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FRP reported, the flow goes through startActivityGoogleWithResule with
                // request code 101; otherwise it returns straight to the setup wizard.
                if (mDeviceIsFRP) {
                    OOBEUtil.startActivityGoogleWithResule(VZWCustomeWelcomeActivity.this, 101, false);
                } else {
                    OOBEUtil.returnToGoogleSetupWizard(VZWCustomeWelcomeActivity.this);
                }
            }
        });
        mTvVisionSetting = (TextView) findViewById(R.id.tv_vision_setting);
        mTvVisionSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW");
                startActivity(intent);
            }
        });

        mLayoutLanguage = (RelativeLayout) findViewById(R.id.layout_select_lanuage);
        mLayoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.garrobex.oobe.SELECT_LOCALE");
                // Request code 202 is the one onActivityResult acts on to refresh the language
                // row.
                startActivityForResult(intent, 202);
            }
        });
        mTvLanguage = (TextView) findViewById(R.id.tv_language);
        mImgLanguage = (ImageView) findViewById(R.id.img_language_arrow);
        initLanguageSelect();
    }


    private void initLanguageSelect() {
        mCurrentLocale = Locale.getDefault();
        // Names the locale in its own language with sentence case, so a French default shows as
        // "Français".
        mTvLanguage.setText(LocaleHelper.getDisplayName(mCurrentLocale, mCurrentLocale, true));
    }

    /**
     * Fills mSpinner with every available locale and preselects the one equal to the default
     * locale; choosing an item passes the locale at that position to onLocaleChanged(Locale).
     */
    private void initLanguage() {
        mCurrentLocale = Locale.getDefault();
        mSpinner = (Spinner) findViewById(R.id.sp_language);
        mSpinner.setGravity(Gravity.CENTER);
        listName.clear();
        int initPosition = 0;

        for (int i = 0; i < availableLocales.length; i++) {
            String langName = availableLocales[i].getDisplayName(availableLocales[i]);
            listName.add(langName);
            // If several entries match, the last one wins; with no match the selection stays at
            // position 0.
            if (mCurrentLocale.equals(availableLocales[i])) {
                initPosition = i;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.locale_picker_item, R.id.locale, listName);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                Locale locale = availableLocales[position];
                VZWCustomeWelcomeActivity.this.onLocaleChanged(locale);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinner.setSelection(initPosition);

    }

    /**
     * Writes mCurrentLocale into the current configuration so this activity's resources switch at
     * once. The system-wide update is delayed: removeCallbacks first means a second call within
     * the second replaces the pending update instead of adding another.
     */
    private void onLocaleChanged() {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.locale = mCurrentLocale;
        resources.updateConfiguration(config, null);
        this.mHandler.removeCallbacks(this.mUpdateLocale);
        this.mHandler.postDelayed(this.mUpdateLocale, 1000L);
    }

    private void onLocaleChanged(Locale locale) {
        Resources resources = getResources();
        Configuration configOld = resources.getConfiguration();
        // A fresh Configuration is applied with the new locale, and then the configuration read
        // before the change is passed back to updateConfiguration.
        Configuration config = new Configuration();
        config.locale = locale;
        resources.updateConfiguration(config, null);
        resources.updateConfiguration(configOld, null);
        this.mHandler.removeCallbacks(this.mUpdateLocale);
        // Set before posting, because mUpdateLocale reads this field when it runs.
        mCurrentLocale = locale;
        this.mHandler.postDelayed(this.mUpdateLocale, 1000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 202:
                // Runs whatever the resultCode is: it rereads the default locale into
                // mCurrentLocale and the label, then applies it.
                initLanguageSelect();
                VZWCustomeWelcomeActivity.this.onLocaleChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                // Mute is consumed so it has no effect on this screen.
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Down advances only from 1 or 3; at 2 or 4 it resets to 0, and at 0 it changes
                // nothing.
                switch (debugCount) {
                    case 1:
                        debugCount++;
                        break;
                    case 2:
                        debugCount = 0;
                        break;
                    case 3:
                        debugCount++;
                        break;
                    case 4:
                        debugCount = 0;
                        break;
                    default:
                        break;
                }

                // Unlike Up, Down falls through to super.onKeyDown, so it still reaches the
                // default key handling.
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Trace: Up 0→1, Down 1→2, Up 2→3, Down 3→4, Up at 4 opens the dialog and resets.
                // An Up at 1 or 3 starts over from 0.
                switch (debugCount) {
                    case 0:
                        debugCount++;
                        break;
                    case 1:
                        debugCount = 0;
                        break;
                    case 2:
                        debugCount++;
                        break;
                    case 3:
                        debugCount = 0;
                        break;
                    case 4:
                        popPassDialog();
                        debugCount = 0;
                        break;
                    default:
                        break;
                }

                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only text whose SHA-256 equals cPassSha256 turns on Constants.DEBUG and starts the
     * lookup; any other entry just closes the dialog.
     */
    private void popPassDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_password, null);
        mEdtPass = (EditText) view.findViewById(R.id.edt_pass);
        new AlertDialog.Builder(this)
                .setTitle(R.string.debug_mode)
                .setView(view)
                .setPositiveButton(R.string.agreement_view_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pass = mEdtPass.getText().toString();
                        if (isDebugPassword(pass)) {
                            debugCount = 0;
                            Constants.DEBUG = true;
                            requestLookupOrder();
                        }
                    }
                })
                .setNegativeButton(R.string.agreement_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Hashes the UTF-8 bytes of the entry with SHA-256 and Base64-encodes the digest without line
     * breaks, so the text has the same form as cPassSha256 and an exact string compare works. If
     * SHA-256 is unavailable, every entry is rejected.
     */
    private boolean isDebugPassword(String pass) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP).equals(cPassSha256);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    private void requestLookupOrder() {
        // Not cancelable by back or outside touch, so it stays up until result dismisses it.
        dialog = new AlertDialog.Builder(this).setTitle("processing").create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String requestid = "abc12345";
        // The IMEI and IMSI come from shared preferences, with "" when nothing was stored.
        String imei = SharedPreferenceUtil.getString(this,"imei","");
        String imsi = SharedPreferenceUtil.getString(this,"imsi","");
        // This activity is passed as the callback, so the reply comes back through result.
        HttpHelp.getInstance().requestPost("LookupOrder",
                "EAS_BLB",
                "YOUR_LOOKUP_PASSWORD",
                HttpHelp.getLookupHeader(requestid),
                HttpHelp.getLookupBody(imsi, imei),
                true,
                this);
    }


    @Override
    public void result(String which, HashMap<String, String> resultMap, boolean isSuccess) {
        // The progress dialog is dismissed whether or not the request succeeded; only a success
        // writes anything to preferences.
        if (isSuccess){
            this.parse(resultMap);
        }
        dialog.dismiss();
    }

    private void parse(HashMap<String, String> resultMap) {
        //ORDER INFO


        String correlationID = resultMap.get("correlationID");
        // Stored on every successful reply, even when the map has no correlationID.
        SharedPreferenceUtil.putString(this, "correlationid", correlationID);
        String errorCode = resultMap.get("errorCode");
        String orderFound = resultMap.get("orderFound");
        String securityQuestionID = resultMap.get("securityQuestionID");
        String accountRestricted = resultMap.get("accountRestricted");
        String orderType = resultMap.get("orderType");


        // An absent or empty orderType leaves any earlier stored value in place.
        if (orderType != null && !orderType.equals("")) {
            SharedPreferenceUtil.putString(this, "otdertype", orderType);
        }

        if (securityQuestionID != null) {
            if (!securityQuestionID.equals("")) {
                // Only "001" and "002" are mapped to a PIN status; any other ID leaves
                // pinexiststatus as it was.
                if (securityQuestionID.equals("001")) {
                    SharedPreferenceUtil.putInt(this, "pinexiststatus", SimCardConfig.ACCOUNT_PIN_EXISTS);
                } else if (securityQuestionID.equals("002")) {
                    SharedPreferenceUtil.putInt(this, "pinexiststatus", SimCardConfig.ACCOUNT_PIN_NOT_EXIST);
                }
            }
        }

        // Example: errorCode "00000", orderFound "Y", accountRestricted "N" stores orderfound true
        // with PENDING_ORDER_FINE. Any other combination stores orderfound false.
        if (errorCode.equals("00000") && orderFound.equals("Y")) {
            SharedPreferenceUtil.putBool(this, "orderfound", true);
            // Calling equals on the literal makes a missing accountRestricted count as not
            // restricted.
            if ("Y".equals(accountRestricted)) {
                SharedPreferenceUtil.putInt(this, "orderfoundstatus", SimCardConfig.PENDING_ORDER_RESTRICTED_BY_BUSINESS);
            } else {
                SharedPreferenceUtil.putInt(this, "orderfoundstatus", SimCardConfig.PENDING_ORDER_FINE);
            }
        } else if (errorCode.equals("00000") && orderFound.equals("N")) {
            SharedPreferenceUtil.putBool(this, "orderfound", false);
        } else {
            SharedPreferenceUtil.putBool(this, "orderfound", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate by bindFRPService.
        unbindService(mConn);
    }

    private void bindFRPService() {
        Intent intent = new Intent();
        // The action and package together make the intent explicit enough for bindService, which
        // targets the FRP_CHECK service in the settings package.
        intent.setAction("com.android.settings.action.FRP_CHECK");
        intent.setPackage("com.android.settings");
        bindService(intent, mConn, Context.BIND_AUTO_CREATE);
    }


    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The check is sent only after the binder is wrapped and mIsConn is set, because
            // checkFRPEnable sends nothing while mIsConn is false.
            mServiceMessenger = new Messenger(service);
            mIsConn = true;
            checkFRPEnable();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once disconnected, no further checks are sent; mDeviceIsFRP keeps the last reply.
            mServiceMessenger = null;
            mIsConn = false;
        }
    };

    private void checkFRPEnable() {
        Log.v("FRPCheck", "mIsConn");

        // A send failure is printed and ignored, which leaves mDeviceIsFRP false.
        Message msgFromClient = Message.obtain(null, FRPHandler.MSG_CHECK_FRP);
        msgFromClient.replyTo = mClientMessenger;
        if (mIsConn) {
            Log.v("FRPCheck", "mIsConn");
            try {
                mServiceMessenger.send(msgFromClient);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the service reply for MSG_CHECK_FRP; any other message code goes to the default
     * Handler behaviour.
     */
    class FRPHandler extends Handler {
        public static final int MSG_CHECK_FRP = 1;

        @Override
        public void handleMessage(Message msgFromServer) {
            switch (msgFromServer.what) {
                case MSG_CHECK_FRP:
                    // Only arg1 == 1 means FRP; any other value, 0 included, clears the flag.
                    mDeviceIsFRP = msgFromServer.arg1 == 1;
                    break;
                default:
                    super.handleMessage(msgFromServer);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing.
    }
}
