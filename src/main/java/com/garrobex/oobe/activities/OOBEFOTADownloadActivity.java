/*
 * Shows a progress screen for a firmware download that an external bound service carries out,
 * talking to it through Messengers. Binding in onStart leads to onServiceConnected, which stores
 * the service Messenger and sends START_DOWNLOAD with mMessengerDownload as the reply target. The
 * service's replies drive the progress bar, the failure dialogs and the launch of the next wizard
 * step after verification. Retrying after a download failure goes through showDataOrRetry, which
 * may ask before using mobile data and stores that consent in shared preferences. A back press
 * sends PAUSE_DOWNLOAD before leaving.
 */
package com.garrobex.oobe.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;

import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBELogger;
import com.garrobex.oobe.utils.OOBEUtil;
import com.garrobex.oobe.vzw.util.SharedPreferenceUtil;

public class OOBEFOTADownloadActivity extends SUWActivity {
	static final String TAG = "OOBEFOTADownloadActivity";
	private ProgressBar mProgressBar;

	private Messenger mService;

	private boolean isConn;
	/**
	 * Checked by the reply handler, which can still receive messages after onDestroy; replies that
	 * arrive then get only the default handling.
	 */
	private Boolean isActivityAlive = false;
	/**
	 * Together with dialog, this allows only one failure dialog at a time: a new one is built only
	 * when none is flagged as shown or none has been created yet.
	 */
	private Boolean isDialogShown = false;

    /**
     * Message codes shared with the service: the reply codes must match what it sends and the
     * request codes must match what it accepts.
     */
    public static final int DOWNLOAD_PROGRESS = 10;
    public static final int DOWNLOAD_FAILED  = 5;
    public static final int VERIFY_SUCCESS = 6;
    public static final int VERIFY_FAILED = 7;
    private static final int SETUP_WIZARD_CHECK = 0;
    private static final int START_DOWNLOAD = 1;
    private static final int PAUSE_DOWNLOAD = 11;
    private static final int WIZARD_CHECK_SUCCESS = 3;
    private static final int WIZARD_CHECK_FAILED = 4;
    private final String FOTA_DOWNLOAD_IS_WIFI = "fota_download_is_wifi";
    
    private AlertDialog dialog;
    
    private AlertDialog dialogData;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActivityAlive = true;
		// There is no fragment; the screen consists only of the header, the image and the
		// template's progress bar.
		setFragment(null);
		setHeader(R.string.check_fota_download_title);
		setImage(R.drawable.ic_system_update);
		setNextButtonVisibility(View.GONE);
		
		setProgressBarShown(true);
		mProgressBar = getLayout().peekProgressBar();
        // Set to determinate so that the percentages from DOWNLOAD_PROGRESS replies are displayed.
        mProgressBar.setIndeterminate(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		bindServiceInvoked();
		OOBELogger.e("onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinds on every stop. The next onStart rebinds, and its connection callback sends
		// START_DOWNLOAD again.
		unbindService(mConn);
		OOBELogger.e("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityAlive = false;
		OOBELogger.e("onDestory");
	}

	@Override
	public void onNavigateNext() {

		super.onNavigateNext();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

    private void bindServiceInvoked() {
        Intent intent = new Intent();
        intent.setPackage("com.tcl.ota.bb");
        intent.setAction("com.tcl.ota.firmware.bootupdateservice");
        bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        OOBELogger.e("bindServiceInvoked: ");
    }	


	private Messenger mMessengerDownload = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OOBELogger.e("OOBEFOTADownloadActivity" + "handleMessage: " + msg.what);
			if(!isActivityAlive){
				super.handleMessage(msg);
				return;
			}
			if (msg.what == DOWNLOAD_FAILED) {
				// The dialog field is shared by the download-failure and verification-failure
				// cases, so while one of them is flagged as shown, the other is suppressed.
				if(!isDialogShown || dialog==null) {
				dialog=new AlertDialog.Builder(OOBEFOTADownloadActivity.this)
					.setTitle(R.string.fota_download_fail_title)
					.setMessage(R.string.fota_download_fail_content)
					.setPositiveButton(
		    				R.string.try_again,
		    				new DialogInterface.OnClickListener() {
		    		            @Override
		    		            public void onClick(DialogInterface dialog, int which) {
		    		            	showDataOrRetry();
		    		            }
		    		        })
		            .setNegativeButton(
		            		R.string.suw_skip_button_label, 
		            		 new DialogInterface.OnClickListener() {
		    		            @Override
		    		            public void onClick(DialogInterface dialog, int which) {
		    		            	isDialogShown = false;
		                			OOBEUtil.returnToGoogleSetupWizard(OOBEFOTADownloadActivity.this);
		                			finish();
		    		            }
		    		        })
					.setCancelable(false)
					.create();
				dialog.show();
				isDialogShown = true;
				}
			} else if (msg.what == VERIFY_SUCCESS) {
				// A successful verification launches the next wizard step with request code 101;
				// the retry from a verification failure uses 102.
				OOBEUtil.startActivityGoogleWithResule(OOBEFOTADownloadActivity.this, 101, true);
			} else if (msg.what == VERIFY_FAILED) {
				if(!isDialogShown || dialog==null) {
				dialog=new AlertDialog.Builder(OOBEFOTADownloadActivity.this)
					.setTitle(R.string.fota_verify_fail_title)
					.setMessage(R.string.fota_verify_fail_content)
					.setPositiveButton(
		    				R.string.try_again,
		    				new DialogInterface.OnClickListener() {
		    		            @Override
		    		            public void onClick(DialogInterface dialog, int which) {
		    		            	isDialogShown = false;
		    		            	OOBEUtil.startActivityGoogleWithResule(OOBEFOTADownloadActivity.this, 102, true);
		    		            }
		    		        })
		            .setNegativeButton(
		            		R.string.suw_skip_button_label, 
		            		 new DialogInterface.OnClickListener() {
		    		            @Override
		    		            public void onClick(DialogInterface dialog, int which) {
		    		            	isDialogShown = false;
		                			OOBEUtil.returnToGoogleSetupWizard(OOBEFOTADownloadActivity.this);
			                		finish();
		    		            }
		    		        })
					.setCancelable(false)
					.create();
				dialog.show();
				isDialogShown = true;
				}
			} else if (msg.what == DOWNLOAD_PROGRESS) {
                Bundle data = msg.getData();
                long totalSize = data.getLong("totalSize");
                long currentSize = data.getLong("currentSize");
                // Converts the byte counts in the bundle to a percentage: currentSize 250 and
                // totalSize 1000 give 0.25, which times 100 truncates to 25. The cast to double
                // keeps long division from truncating to 0 before scaling.
                int degree = (int)(100*((double)currentSize/totalSize));
                OOBELogger.e("OOBEFOTADownloadActivity" + "currentBytes:" + currentSize +" totalBytes:" + totalSize + "degree:" + degree);
                mProgressBar.setProgress(degree);
			} else if (msg.what == WIZARD_CHECK_FAILED) {


			}
			super.handleMessage(msg);
		}
	});

	private void showDataOrRetry(){
		// Defaults to true when nothing is stored, so the first retry checks connectivity; once
		// the user accepts mobile data, the stored false makes later retries restart directly.
		Boolean isWifi = SharedPreferenceUtil.getBool(this, FOTA_DOWNLOAD_IS_WIFI, true);
		Boolean hasWifi = false;
		if(isWifi){
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (nInfo != null) {
				hasWifi = nInfo.isConnected();
			}

			TelephonyManager mTelephonyManager = (TelephonyManager) OOBEFOTADownloadActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = mTelephonyManager.getSimState();
			Boolean hasData;
			// Any SIM state other than absent, including locked or not ready, is treated as having
			// data.
			if (simState == TelephonyManager.SIM_STATE_ABSENT) {
				hasData = false;
			} else {
				hasData = true;
			}
			
			// The prompt appears only when Wi-Fi is down and a SIM is present; with Wi-Fi, or with
			// neither Wi-Fi nor a SIM, the download restarts without asking.
			if (!hasWifi && hasData) {
				dialogData=new AlertDialog.Builder(OOBEFOTADownloadActivity.this)
					.setMessage(R.string.fota_confirm_data_alert)
					.setPositiveButton(
		    				R.string.agreement_view_ok,
		    				new DialogInterface.OnClickListener() {
		    		            @Override
		    		            public void onClick(DialogInterface dialog, int which) {
		    		            	isDialogShown = false;
		    		            	SharedPreferenceUtil.putBool(OOBEFOTADownloadActivity.this, FOTA_DOWNLOAD_IS_WIFI, false);
		    		            	startDownload();
		    		            }
		    		        })
		            .setNegativeButton(
		            		R.string.suw_skip_button_label, 
		            		 new DialogInterface.OnClickListener() {
		    		            @Override
		    		            public void onClick(DialogInterface dialog, int which) {
		    		            	isDialogShown = false;
		                			OOBEUtil.returnToGoogleSetupWizard(OOBEFOTADownloadActivity.this);
			                		finish();
		    		            }
		    		        })
					.setCancelable(false)
					.create();
				// Flagged as shown so that a DOWNLOAD_FAILED reply arriving while this prompt is
				// open does not open a second failure dialog on top of it.
				isDialogShown = true;
				dialogData.show();
			} else {								
				isDialogShown = false;
				startDownload();
			}
		}else{
			isDialogShown = false;
			startDownload();
		}
	}

	private ServiceConnection mConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder mBinder) {
			mService = new Messenger(mBinder);
			isConn = true;
			OOBELogger.e("onServiceConnected: ");
			// The first START_DOWNLOAD after each bind is sent here, once mService has been
			// assigned.
			startDownload();
		}

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isConn = false;
			OOBELogger.e("onServiceDisconnected: ");
		}
	};

	public void startDownload() {
		try {
			Message msgFromClient = Message.obtain(null, START_DOWNLOAD);
			msgFromClient.replyTo = mMessengerDownload;
			// While the service is not connected, requests are dropped silently rather than
			// queued.
			if(isConn){
				mService.send(msgFromClient);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void startPause() {
		try {
			Message msgFromClient = Message.obtain(null, PAUSE_DOWNLOAD);
			msgFromClient.replyTo = mMessengerDownload;
			if(isConn){
                mService.send(msgFromClient);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void startCheck() {
		try {
			Message msgFromClient = Message.obtain(null, SETUP_WIZARD_CHECK);
			msgFromClient.replyTo = mMessengerDownload;
			if(isConn){
                mService.send(msgFromClient);
            }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * Pauses the download before going back.
     */
	@Override
	public void onBackPressed() {
	    // The pause request is sent while the service is still bound, before super.onBackPressed
	    // finishes the activity and onStop unbinds.
	    startPause();
		super.onBackPressed();
	}
}
