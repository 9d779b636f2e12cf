/*
 * Walks the user through registering a Galrifen T3i device for push messages. onCreate finds the
 * serial number, either from the live device connection or from stored preferences, and shows an
 * explanatory text. The Register button starts a LongOperation background task, and the Done
 * button cancels that task and closes the screen. The task turns WiFi on if needed, waits for a
 * connection, checks Google Play services, gets a new GCM registration ID or reuses the one kept
 * in UserPreferences, and passes the serial number and ID to TTSyncHelper.RegisterDevice. It
 * returns one of a few fixed result strings, which onPostExecute turns into progress text and
 * toasts.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;
import com.galrifen.t3i.operate.main.service.TTSyncHelper;

import java.io.IOException;

public class RegisterDeviceActivity extends Activity {
	
	Activity thisActivity;
	GoogleCloudMessaging gcm;
	Button DoneButton;
	Button RegisterButton;
	TextView Blurb;
	LinearLayout ProgressLayout;
	ProgressBar Progress;
	TextView ProgressText;
	TTDeviceClient device;
	LongOperation registerOperation;
	/**
	 * Pieces of the serial number after splitting on the letter B. Only element 0 is shown and
	 * used for registration, and onCreate finishes the activity if the array is empty.
	 */
	String[] serialnumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_device);
		
		this.thisActivity = this;
		
		DoneButton = (Button)findViewById(R.id.RegisterDevice_Button_Done);
		RegisterButton = (Button)findViewById(R.id.RegisterDevice_Button_Register);
		Blurb = (TextView)findViewById(R.id.RegisterDevice_Text_Blurb);
		Progress = (ProgressBar)findViewById(R.id.RegisterDevice_ProgressBar);
		ProgressText = (TextView)findViewById(R.id.RegisterDevice_Text_ProgressText);
		ProgressLayout = (LinearLayout)findViewById(R.id.RegisterDevice_LinearLayout_Progress);
		
		ProgressLayout.setVisibility(View.INVISIBLE);
		Progress.setProgress(0);
		Progress.setMax(100);
		ProgressText.setText("");

		// A live device connection comes first. Without one, the last connected device's full name
		// from preferences is used, and after that its short name.
		device = MyApplication.s_TTDevice;
		serialnumber = new String[]{};
		if (device == null) {
			String snfull = UserPreferences.getLastConnectedDeviceFullName();
			if (snfull.isEmpty()){
				String snshort = UserPreferences.getLastConnectedDeviceName();
				if (snshort.isEmpty())
					ShowDialog(thisActivity.getString(R.string.Please_connect_to_Galrifen_T3i_device), thisActivity.getString(R.string.Not_Connected));
				// An empty short name still gives a one-element array holding the empty string.
				serialnumber = new String[]{snshort};
			}
			else
				serialnumber = snfull.split("B");
		}
		else
		{
			if (!device.MeetMinimumfwVer(2, 5)) {
				ShowDialog(thisActivity.getString(R.string.Galrifen_T3i_device_does_not_meet_the_minimum_firmware_requirement_Please_contact_Galrifen), thisActivity.getString(R.string.Error_Registering));
			}
			
			String sn = device.getSerialNumber();
			if (sn == null) {
				ShowDialog(thisActivity.getString(R.string.Invalid_Galrifen_T3i_device_serial_number_Please_contact_Galrifen), thisActivity.getString(R.string.Invalid_Serial_Number));
				return;
			}
			// For example "12B34" splits into {"12", "34"}, and "12" becomes the displayed serial
			// number.
			serialnumber = sn.split("B");
		}
		// String.split drops trailing empty strings, so the array is empty only when the source
		// holds nothing but 'B' characters, such as "BB".
		if (serialnumber.length == 0) {
			ShowDialog(thisActivity.getString(R.string.Invalid_Galrifen_T3i_device_serial_number_Please_contact_Galrifen), thisActivity.getString(R.string.Invalid_Serial_Number));
			finish();
			return;
		}
		
		String Blurb0 = thisActivity.getString(R.string.Register_Blurb);
		String Blurb1 = "  *  " + thisActivity.getString(R.string.Register_Blurb_Point1);
		String Blurb2 = "  *  " + thisActivity.getString(R.string.Register_Blurb_Point2);
		String Blurb3 = "  *  " + thisActivity.getString(R.string.Register_Blurb_Point3);
		String sn = serialnumber[0];
		// The serial number goes on its own indented line under the first bullet point.
		Blurb.setText(Blurb0 + "\n\n" + Blurb1 + "\n      " + sn + "\n\n" + Blurb2 + "\n\n" + Blurb3);
		
		RegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new task and replaces the stored reference; doInBackground
				// never reads the execute argument.
				registerOperation = (LongOperation)new LongOperation().execute("");
			}
		});
		
		DoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (registerOperation != null) {
					if (!registerOperation.isCancelled())
						registerOperation.cancel(true);
					registerOperation = null;
				}
				finish();
			}
		});
	}
	
	/**
	 * Shows an alert that can't be cancelled, whose only button, OK, finishes the activity, so
	 * every dialog raised here closes the registration screen once dismissed.
	 */
	private void ShowDialog(String msg, String title) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage(msg);
		dlgAlert.setTitle(title);
		dlgAlert.setPositiveButton(MyApplication.getContext().getString(R.string.OK),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		
			dlgAlert.setCancelable(false);
			
			dlgAlert.create().show();
	}

	/**
	 * Shows the message in a long, centred toast with a light grey background and black text
	 * without a shadow.
	 */
	private void showToastMessage(String message) {

		Toast toast = Toast.makeText(thisActivity, R.layout.activity_register_device, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.getView().setBackgroundColor(Color.LTGRAY);
		// set the message
		TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
		v.setShadowLayer(0, 0, 0, 0);
		v.setText(message);
		v.setTextColor(Color.BLACK);

		toast.show();
	}

	/**
	 * Returns true only when a ConnectivityManager exists, it reports an active network, and that
	 * network's state is CONNECTED; if any of these is missing the result is false.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = null;
		NetworkInfo networkInfo = null;
		if ((connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null)
			networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS and false for every other code; only codes
	 * the user cannot recover from are logged. onPostExecute later shows the Play services error
	 * dialog for a false result.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				return false;
			else {
				Log.i("Google Play", "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the user preferences.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		int appVersion = MyApplication.getAppVersion(context);
		Log.i("Save Registration Details", "Saving regId on app version " + appVersion);
		UserPreferences.setRegistrationId(regId);
		UserPreferences.setRegisteredAppVersion(appVersion);
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		// An empty return value means a new GCM registration is needed. That happens when no ID is
		// stored, or when the stored ID was saved under a different app version from the running
		// one.
		String registrationId = UserPreferences.getRegistrationId();
		if (registrationId.isEmpty()) {
			Log.i("Google Play", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = UserPreferences.getRegisteredAppVersion();
		int currentVersion = MyApplication.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("Error", "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * Runs the registration off the UI thread. doInBackground returns "Executed", "no wifi",
	 * "Failed Execution", "No Google Play" or "Cancelled", and onPostExecute branches on these
	 * exact strings, so a change to one string must be made in both places.
	 */
	private class LongOperation  extends AsyncTask<String, String, String> {
		
        /**
         * WiFi state recorded in onPreExecute before anything changes it, and put back in
         * onPostExecute and onCancelled.
         */
        boolean wasWIFIOn;
        WifiManager wifiManager;
        /**
         * Set by whichever RegisterDevice call runs last; for an "Executed" result it picks the
         * success or failure message.
         */
        boolean registered = false;
        
        @Override
        protected String doInBackground(String... params) {
    		// Progress counts toward 100: 1 at the start, +20 before the WiFi wait, +1 for each
    		// second waited (at most 15), +20 after the pause, +20 when a new ID is obtained, +20
    		// after that, and 100 before the serial-number attempt. A connection after 3 seconds
    		// with a new ID reaches 1+20+3+20+20+20 = 84.
    		Integer progress = 0;
    		boolean ConnectWifiTimedOut = false;    		
            
    		progress++;
    		publishProgress(progress.toString());
            Progress.setProgress(progress);
            if (isCancelled())
            	return "Cancelled";
            
            // WiFi is only turned on here, never off; onPostExecute and onCancelled put back the
            // earlier state.
            if (!wifiManager.isWifiEnabled()) 
                wifiManager.setWifiEnabled(true);
            if (isCancelled())
            	return "Cancelled";

            try {
            	progress += 20;
                int timeout = 15;	
                // Polls once a second for an active connection; after 15 failed polls the loop
                // ends with ConnectWifiTimedOut set. The check comes before the countdown, so a
                // network that is already connected exits at once without sleeping.
                while (true){
	            	if(isConnected(thisActivity))
	            		break;
	            	progress++;
	        		publishProgress(progress.toString());
	                Progress.setProgress(progress);
	                Thread.sleep(1000);
	            	timeout--;
	            	if (timeout == 0){
	            		ConnectWifiTimedOut = true;
	            		break;
	            	}
	            	if (isCancelled())
	                	return "Cancelled";
            	}
            }

            catch (Exception e) {
            	// Any exception here, including the interruption caused by cancel(true), is
            	// treated as a WiFi timeout.
            	Log.e("WiFi", e.getMessage());
            	ConnectWifiTimedOut = true;
            }
            
            if (ConnectWifiTimedOut)
            	return "no wifi";
            
            // wait 3 seconds before continuing
            try {
            	// Fixed three-second pause after the connection appears, before the Play services
            	// check and the network calls.
            	Thread.sleep(3000);
            }
            catch (Exception e) {
            	return "Failed Execution";
            }
            if (isCancelled())
            	return "Cancelled";

            progress += 20;
    		publishProgress(progress.toString());
            Progress.setProgress(progress);
            
            if (!checkPlayServices())
            	return "No Google Play";
            
            if (isCancelled())
            	return "Cancelled";
            
            // A stored ID that is valid for this app version skips the GCM call and the first
            // RegisterDevice attempt, so only the serial-number attempt below registers the
            // device.
            String regid = getRegistrationId(MyApplication.getContext());
            if (regid.isEmpty()) {
            	try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(MyApplication.getContext());
					}
					regid = gcm.register("YOUR_GCM_SENDER_ID");

		            if (isCancelled())
		            	return "Cancelled";

		            // With a live device, the device's own serial number is registered; if that
		            // call returns true, the later attempt is skipped.
		            if (device != null){
		            	Log.i("Serial Number:", device.getSerialNumber());
		            	Log.i("Reg ID:", regid);
		            	registered = TTSyncHelper.RegisterDevice(device.getSerialNumber(), regid);
		            }
		            
					Log.i("New Registration Id", regid);					
					// The new ID is saved with the current app version whether or not
					// RegisterDevice succeeded.
					storeRegistrationId(MyApplication.getContext(), regid);
					if (isCancelled())
		            	return "Cancelled";
					
					progress += 20;
					publishProgress(progress.toString());
		            Progress.setProgress(progress);
				} catch (IOException e) {
				}
            }
            
            progress += 20;
			publishProgress(progress.toString());
            Progress.setProgress(progress);

            Log.i("registration ID", regid);
            
            // An empty ID, whether none was stored or the GCM call produced none, ends with
            // "Failed Execution".
            if (regid.isEmpty())
            	return "Failed Execution";
            
            // Second attempt, which runs when there was no live device, when the ID came from
            // preferences, or when the first call returned false; it registers serialnumber[0]
            // with the ID.
            if (!registered) {
	            if (isCancelled())
	            	return "Cancelled";
	            
	            progress = 100;
	            publishProgress(progress.toString());
	            Progress.setProgress(progress);
	
	            String sn = serialnumber[0];
	            Log.i("Attempt register", sn);
	            registered = TTSyncHelper.RegisterDevice(sn, regid);
	            if (isCancelled())
	            	return "Cancelled";
	            
				if (registered) {
					Log.i("registered", sn);
				}
				else {
					Log.i("not registered", sn);
				}
            }
            
            return "Executed";
        }
        
        @Override
        protected void onCancelled() {
			// Puts back the WiFi state found before the task started, because a cancelled task
			// does not get onPostExecute.
			wifiManager.setWifiEnabled(wasWIFIOn);
			showToastMessage(thisActivity.getString(R.string.Registration_Cancelled));
		}

        /**
         * Runs on the UI thread. It restores the screen and the WiFi state, then maps the result
         * string to progress text and a toast; a string that matches no branch only restores the
         * screen.
         */
        @Override
        protected void onPostExecute(String result) {
			ProgressLayout.setVisibility(View.INVISIBLE);
			Blurb.setVisibility(View.VISIBLE);
			RegisterButton.setClickable(true);
            wifiManager.setWifiEnabled(wasWIFIOn);
				
			if (result.contentEquals("Executed")) {
				if (registered) {
		            Progress.setIndeterminate(false);
		            Progress.setProgress(100);
		            ProgressText.setText(thisActivity.getString(R.string.Registration_Complete));
					showToastMessage(thisActivity.getString(R.string.Registration_successful));
					
				}
				else {
		            Progress.setIndeterminate(false);
		            Progress.setProgress(100);
		            ProgressText.setText(thisActivity.getString(R.string.Registration_not_successful_Please_try_again_or_contact_Galrifen));
					showToastMessage(thisActivity.getString(R.string.Registration_not_successful_Please_try_again_or_contact_Galrifen));
				}
			}
			if (result.contentEquals("no wifi")) {
	            Progress.setIndeterminate(false);
	            Progress.setProgress(100);
	            ProgressText.setText(thisActivity.getString(R.string.Could_not_turn_on_WiFi));
				showToastMessage(thisActivity.getString(R.string.Could_not_turn_on_WiFi));
			}
			if (result.contentEquals("Failed Execution")) {
	            Progress.setIndeterminate(false);
	            Progress.setProgress(100);
	            ProgressText.setText(thisActivity.getString(R.string.Error_communicating_with_T3i_device));
				showToastMessage(thisActivity.getString(R.string.Error_communicating_with_T3i_device));
			}
			if (result.contentEquals("No Google Play")) {
	            Progress.setIndeterminate(false);
	            Progress.setProgress(100);
	            ProgressText.setText(thisActivity.getString(R.string.Later_version_of_Google_Play_Services_required));
	            // The status code is fetched again because doInBackground returned only a string;
	            // 9000 is the request code passed to the Play services error dialog.
	            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisActivity);
			    GooglePlayServicesUtil.getErrorDialog(resultCode, thisActivity, 9000).show();
			}
			if (result.contentEquals("Cancelled")) {
				showToastMessage(thisActivity.getString(R.string.Registration_Cancelled));
			}
		}
		
		@Override
		protected void onPreExecute() {
			ProgressLayout.setVisibility(View.VISIBLE);
			Blurb.setVisibility(View.INVISIBLE);
			RegisterButton.setClickable(false);
            Progress.setProgress(0);
            Progress.setIndeterminate(true);
            
            // The WiFi manager is fetched and its state recorded on the UI thread, before
            // doInBackground can turn WiFi on.
            wifiManager = (WifiManager) thisActivity.getSystemService(Context.WIFI_SERVICE);
            wasWIFIOn = wifiManager.isWifiEnabled();    	
		}
		
		@Override
		protected void onProgressUpdate(String... msg) {
			// msg[0] is the progress count as text, shown for example as "41/100   " followed by
			// the in-progress string and four dots.
			ProgressText.setText(msg[0] + "/100   " + thisActivity.getString(R.string.Registration_in_progress) + "....");
		}
	}
}
