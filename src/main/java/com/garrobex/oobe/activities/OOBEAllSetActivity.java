/*
 * Shows the final "all set" setup screen and, while the screen is started, binds to an external
 * update service if one resolves, so that it can send that service one request message. onStart
 * looks the service up and binds to it. The connection callback stores a Messenger, marks the link
 * as live and then sends the request code. onStop unbinds only if the earlier lookup found the
 * service. The nested fragment fills in the header, the image and a subtitle whose product names
 * depend on the device build property.
 */
package com.garrobex.oobe.activities;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBELogger;

public class OOBEAllSetActivity extends SUWActivity {

	/**
	 * Assigned on connect and cleared on disconnect; it is only dereferenced after isConn has been
	 * checked.
	 */
	private Messenger mService;
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			isConn = true;
			OOBELogger.e("onServiceConnected: ");
			// Binding completes asynchronously after onStart returns, so the request is sent from
			// here, where mService is known to exist.
			disableZeroDayFota();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isConn = false;
			OOBELogger.e("onServiceDisconnected: ");
		}
	};
	private boolean isConn;
	/**
	 * Passed as replyTo so that the service has a reply target; any reply only reaches the default
	 * Handler handling.
	 */
	private Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	});
	/**
	 * Records the result of the last lookup so that onStop unbinds only a connection that
	 * bindService was asked to make, since unbindService throws for a connection that was never
	 * bound.
	 */
	private Boolean isUpdateServiceExist = false;
	private static final int DISABLE_ZERO_DAY_FOTA = 15;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	PlaceholderFragment allset = new PlaceholderFragment();
		super.onCreate(savedInstanceState);
		setFragment(allset);
		setNextButtonText(getString(R.string.suw_finish_button_label));
	}
	
	private void bindServiceInvoked() {
        Intent intent = new Intent();
        intent.setPackage("com.tcl.ota.bb");
        intent.setAction("com.tcl.ota.firmware.bootupdateservice");
        // An empty query result means no service matches the package and action, so binding is
        // skipped and the flag stays false.
        if(getPackageManager().queryIntentServices(intent, 0).isEmpty()){
        	isUpdateServiceExist = false;
        }else{
        	isUpdateServiceExist = true;
        	OOBELogger.e("bindServiceInvoked: ");
        	bindService(intent, mConn, Context.BIND_AUTO_CREATE);	
        }
    }
	
	public void disableZeroDayFota(){
		try {
			// Ask the update service to disable zero-day FOTA
			Message msgFromClient = Message.obtain(null, DISABLE_ZERO_DAY_FOTA);
			msgFromClient.replyTo = mMessenger;
			// If the link is not up yet, the message is dropped rather than queued; the connection
			// callback calls this method once it connects.
			if (isConn) mService.send(msgFromClient);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		bindServiceInvoked();
		OOBELogger.e("onStart");
	}

	@Override
	protected void onStop() {
		if(isUpdateServiceExist)
			unbindService(mConn);
		OOBELogger.e("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		OOBELogger.e("onDestory");
		super.onDestroy();
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	@SuppressWarnings("deprecation")
	public static class PlaceholderFragment extends Fragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this fragment instance across configuration changes instead of recreating it.
			setRetainInstance(true);
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_allset,
					container, false);
			((OOBEAllSetActivity) getActivity()).setHeader(R.string.allset_title);
			((OOBEAllSetActivity) getActivity()).setImage(R.drawable.icn_learn_as_you_go_header);
			
			TextView textView = (TextView) rootView.findViewById(R.id.blankIsReady);
			String deviceInfo = getDeviceName();
			textView.setText(deviceInfo);
			return rootView;
		}
		private String getDeviceName()
		{
			// This is the default subtitle for any device property value that matches none of the
			// three checks below. The checked values are distinct, so at most one branch
			// overwrites it.
			String out = getResources().getString(R.string.allset_subtitle, "BlackBerry", "BlackBerry");	
			String deviceName = SystemProperties.get("ro.product.device");
            if(deviceName.equals("venice"))
            	out = getResources().getString(R.string.allset_subtitle, "PRIV", "PRIV");
            if(deviceName.equals("hamburg"))
            	out = getResources().getString(R.string.allset_subtitle, "DTEK50\u2122", "DTEK50");
            if(deviceName.equals("argon"))
            	out = getResources().getString(R.string.allset_subtitle, "DTEK60\u2122", "DTEK60");
            return out;
		}
	}
}
