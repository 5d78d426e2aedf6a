/*
 * Confirmation screen that offers to download the update found by the check screen. onCreate
 * copies OOBEUtil.fotaSize into the static size field, which the nested fragment formats into its
 * description. The fragment adapts the buttons to the Wi-Fi state: on Wi-Fi it hides the back
 * button, and otherwise it shows it labelled as skip together with an extra note. Pressing next
 * records in shared preferences whether the download runs over Wi-Fi, then starts the next wizard
 * step. When Wi-Fi is not connected, the user is first asked to accept mobile data use; pressing
 * back returns to the setup wizard.
 */
package com.garrobex.oobe.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

public class OOBEFotaConfirmActivity extends SUWActivity {
    /**
     * Static so that the nested static fragment can read it; onCreate assigns it before calling
     * setFragment.
     */
    static long size = 0;
    private final String FOTA_DOWNLOAD_IS_WIFI="fota_download_is_wifi";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        size=OOBEUtil.fotaSize;
        OOBELogger.e("size:"+size);
        setFragment(new PlaceholderFragment());
        setHeader(R.string.check_fota_confirm_title);
        setImage(R.drawable.ic_system_update);
        setNextButtonText(R.string.update);
    }

    @Override
    public void clickBack() {
        OOBEUtil.returnToGoogleSetupWizard(this);
        finish();
    }

    @Override
    public void onNavigateNext() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the connected state of the Wi-Fi network decides the path, so being connected over
        // mobile data alone counts as no Wi-Fi.
        NetworkInfo activeNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(activeNetInfo != null && activeNetInfo.isConnected()) {
            OOBELogger.e("haswifi");
            SharedPreferenceUtil.putBool(OOBEFotaConfirmActivity.this, FOTA_DOWNLOAD_IS_WIFI, true);
            OOBEUtil.startActivityGoogleWithResule(OOBEFotaConfirmActivity.this, 101, true);
        }else{
            OOBELogger.e("nowifi");
            new AlertDialog.Builder(this).setMessage(R.string.fota_confirm_data_alert)
                    .setPositiveButton(R.string.agreement_view_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferenceUtil.putBool(OOBEFotaConfirmActivity.this, FOTA_DOWNLOAD_IS_WIFI, false);
                            OOBEUtil.startActivityGoogleWithResule(OOBEFotaConfirmActivity.this, 101, true);
                        }
                    }).setNegativeButton(R.string.agreement_dialog_cancel, null).show();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    public static class PlaceholderFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance is kept across configuration changes instead of being recreated
            // along with the activity.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_fota_confirm, container,
                    false);
            OOBEFotaConfirmActivity activity = (OOBEFotaConfirmActivity) getActivity();
            TextView mSecondaryDescription = (TextView) rootView.findViewById(R.id.secondary_description);
            mSecondaryDescription.setText(getResources().getString(R.string.check_fota_confirm_content, calculateSizeFromByte(size)));
            TextView mSecondaryDescriptionSkip = (TextView)rootView.findViewById(R.id.secondary_description_skip);
            mSecondaryDescriptionSkip.setText(R.string.check_fota_confirm_content_skip);
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(activeNetInfo != null && activeNetInfo.isConnected()){
                OOBELogger.e("haswifi");
                activity.setBackButtonVisibility(View.GONE);
                mSecondaryDescriptionSkip.setVisibility(View.GONE);
            }else{
                OOBELogger.e("nowifi");
                activity.setBackButtonVisibility(View.VISIBLE);
                mSecondaryDescriptionSkip.setVisibility(View.VISIBLE);
                activity.setBackButtonText(R.string.suw_skip_button_label);
            }
            return rootView;
        }

        /**
         * Formats a byte count in 1024-based units with one decimal, dropping the decimal above
         * 100 in the MB and kb ranges. For example, 157286400 bytes is exactly 150 MB and prints
         * "150MB", 1572864 prints "1.5MB", and 512 prints "512B". String.format uses the default
         * locale, so the decimal separator can be a comma.
         */
        public static String calculateSizeFromByte(long size) {
            long MB = 1024 * 1024;
            long GB = MB * 1024;
            if (size >= GB) {
                return String.format("%.1fGB", (float) size / GB);
            }else if (size >= MB) {
                float f = (float) size / MB;
                return String.format(f > 100 ? "%.0fMB" : "%.1fMB", f);
            } else if (size >= 1024) {
                float f = (float) size / 1024;
                return String.format(f > 100 ? "%.0fkb" : "%.1fkb", f);
            } else {
                return String.format("%dB", size);
            }
        }
    }
}
