/*
 * Lists the stored codes for the T3i device and uploads the one the user picks to the connected
 * device over Bluetooth. On load, expired codes are deleted from the content provider, and codes
 * sharing a message id are shown once. On upload the code is split into a two-letter type and a
 * hex payload, checked against the device serial, and sent as a D1 or D2 secure command. If there
 * is no connection, the screen first asks for Bluetooth to be switched on, then opens the connect
 * screen, and sends once that returns. After an attempt the code is deleted, the shared socket is
 * closed and a 20-second wait screen is shown before the activity finishes. When no valid
 * registration ID is stored, a background task turns Wi-Fi on, registers with Google Cloud
 * Messaging, stores the ID and then puts Wi-Fi back as it was.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.MagicCode;
import com.galrifen.t3i.operate.main.service.TTSyncHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class MagicCodeActivity extends Activity {
	ListView CodeList;
	Button Done, Upload;
	/**
	 * Static reference to the most recently created instance; toasts, dialog strings and the
	 * registration task all reach the screen through it.
	 */
	static Activity thisActivity;
	protected Dialog mWaitDialog;
	final Handler waitscreenhandler = new Handler();
	/**
	 * The three Selected fields start empty and are set together when a row is tapped; an empty
	 * SelectedCode means nothing has been chosen yet.
	 */
	String SelectedCode = "";
	String SelectedCodeId = "";
	String SelectedSerialNumber = "";
	/**
	 * Holds the part of the device serial before the first "B" (for example "1234B5" gives
	 * "1234"), or the last connected device name when no device is present.
	 */
	String serialnumber = "";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the three returning
	 * screens apart by them.
	 */
	private static final int ACTION_INITIATE_UPDATE = 14;
	private static  final int REQUEST_CONNECT_DEVICE = 3;
	private static final int REQUEST_ENABLE_BT = 4;
	
	GoogleCloudMessaging gcm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_code);
		thisActivity = this;
		// getRegistrationId returns an empty string both when no ID is stored and when it was
		// stored under another app version; either case starts a new registration.
		if (getRegistrationId(this).isEmpty()){
		new LongOperation().execute("");
		}
		//Get views
		CodeList = (ListView) findViewById(R.id.Magic_Code_ListView_Codes);
		// Single choice lets the activated list item layout highlight the tapped row.
		CodeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Done = (Button)findViewById(R.id.Magic_Code_Button_Done);
		Upload = (Button) findViewById(R.id.Magic_Code_Button_Upload);

		populateCodeList();
		//set alert actions

		CodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long rowId) {
					try {
						// Each adapter item is one of the maps built in populateCodeList, so the
						// "code", "id" and "serialnumber" keys are always present.
						Object item = CodeList.getAdapter().getItem(position);
						@SuppressWarnings("unchecked")
						HashMap <String,String> hm = (HashMap <String,String>) item;
						SelectedCode=hm.get("code");
						SelectedCodeId=hm.get("id");
						SelectedSerialNumber=hm.get("serialnumber");
					} catch (Exception e) {
						Log.e("Magic Code Error", e.getMessage());
					}
			}
		});

		Done.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Upload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					if (SelectedCode.isEmpty()) {
						showToastMessage(getString(R.string.Please_select_a_code));
					}
					else {
						UploadCode();
					}
				} catch (Exception e) {
					Log.e("Magic Code", e.getMessage());
				}
			}
		});
	}
	
	private void populateCodeList() {
		 
		try {
			TTDeviceClient device = (TTDeviceClient) MyApplication.s_TTDevice;
			if (device == null){
				serialnumber = UserPreferences.getLastConnectedDeviceName();
			}
			else{
				//Get serial number
				String [] serialnumberfull = device.getSerialNumber().split("B");
				// split always returns at least one element for a non-empty serial, so index 0 is
				// the text before the first "B".
				if (serialnumberfull.length>0){
					serialnumber=serialnumberfull[0]; 
				}
				//Check firmware version
				if (!device.MeetMinimumfwVer(2,5)) {
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
					
	                dlgAlert.setMessage(thisActivity.getString(R.string.Galrifen_T3i_device_does_not_meet_the_minimum_firmware_requirement_Please_contact_Galrifen ));
	                dlgAlert.setTitle(getString(R.string.Error_sending_code));
	                // The OK listener does nothing; the dialog simply closes when it is tapped.
	                dlgAlert.setPositiveButton(MyApplication.getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
	                	@Override
	                    public void onClick(DialogInterface dialog, int which) {
	               }
	            });
	                dlgAlert.setCancelable(true);
	                dlgAlert.create().show(); 
					return;
				}
			}
			//Get codes; expired codes are deleted and not displayed.
			List<MagicCode> magiccodeslist =ttcontentproviderhelper.GetMagicCodes("T3i");
			// With no stored codes, no adapter is set and the list shows nothing.
			if (magiccodeslist.size()!=0){

				List<Map<String,String>> data = new ArrayList<Map<String,String>>();     

				// Expiry is shown as a two-digit day, a short month name and a four-digit year.
				SimpleDateFormat magiccodeDateFormat = new SimpleDateFormat("dd MMM yyyy");
				//go through all magic code msgs on provider
				for (MagicCode mc : magiccodeslist) {      
					Date now = new Date();
					// A code is expired only once the current time is strictly after its expiry.
					// Expired codes are removed from the provider while the list is built, so they
					// are gone on the next load as well.
					boolean expired = now.after(mc.getCodeExpiry());
					if (expired){
						ttcontentproviderhelper.DeleteMagicCode(mc.getID());
					}
					else{
						String expiry = magiccodeDateFormat.format(mc.getCodeExpiry());		

						Map<String, String> MagicCodeMap = new HashMap<String, String>(2);
						MagicCodeMap.put("title", mc.getDescription());
						MagicCodeMap.put("value", getString(R.string.Code_Expires)+": " + expiry);
						MagicCodeMap.put("code", mc.getCode());
						MagicCodeMap.put("id",String.valueOf(mc.getID()));
						MagicCodeMap.put("msgid",String.valueOf(mc.getmsgid()));
						MagicCodeMap.put("serialnumber", mc.getSerialNumber());

						//Check whether a code with this msg id is already listed
						Iterator<Map<String, String>> itr = data.iterator();

						boolean msgidExists = false;
						while (itr.hasNext()){
							String msgid = (String) itr.next().get("msgid");
							if (msgid.equalsIgnoreCase(MagicCodeMap.get("msgid")))
								msgidExists=true;
						}

						//prevent entry of duplicate msg id
						if (!msgidExists){
							// The subitem text is built only for rows that are kept, and it
							// becomes the second line of the list item.
							MagicCodeMap.put("subitem", getString(R.string.Serial_Number)+": " + mc.getSerialNumber() + "\n"+getString(R.string.Code_Expires)+":  " + expiry);
							data.add(MagicCodeMap);
						}
					}
				}
	
				// Binds "title" to the first text line and "subitem" to the second; the other map
				// keys are read back from the adapter item on click.
				SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, data,android.R.layout.simple_list_item_activated_2,
						new String[] {"title","subitem"},
						new int[] {android.R.id.text1,
						android.R.id.text2});
				CodeList.setAdapter(mSimpleAdapter);

				CodeList.invalidate();
			}
		} catch (Exception e) {
			// Some exceptions carry no message, so toString is logged instead to keep at least the
			// exception class.
			if (e.getMessage()==null){
				Log.e("Magic Code Error: ", e.toString());
			}
			else{
				Log.e("Magic Code Error: ", e.getMessage());
			}
		}
	}

	/**
	 * Without a connection, sendCode is not called here but from onActivityResult once the connect
	 * screen returns.
	 */
	private void UploadCode() {
		//Check if connected, otherwise connect
		if (!MyApplication.isConnected()) {
			InitiateConnect();
		}
		else{
			sendCode();
		}
	}
	
	private void sendCode() {
		try {
			boolean error=false;
			String Type, Code;
			String UserCode=SelectedCode;
			// A code is a two-character type followed by hex, e.g. "D1A0FF" gives type "D1" and
			// payload bytes 0xA0, 0xFF. Codes of two characters or fewer get empty parts, which
			// fail validation and show Invalid_Code.
			if (UserCode.length()>2){
				Type = UserCode.substring(0, 2);
				Code = UserCode.substring(2);
			}
			else{
				Type = "";
				Code = "";
			}
			if (isValidHexString(Code) & isValidType(Type)){
				byte[] bCode = Hex.decodeHex(Code.toCharArray());
				TTDeviceClient device = MyApplication.s_TTDevice;
				if (device != null) {
					String [] serialnumber = device.getSerialNumber().split("B");
		 			// The device serial up to its first "B" must match the serial stored with the
		 			// code, ignoring case; otherwise nothing is sent and the wait screen is
		 			// skipped.
		 			if (serialnumber[0].equalsIgnoreCase(SelectedSerialNumber)){
						if (device.MeetMinimumfwVer(2,5)) {
							// isValidType has already limited Type to D1 or D2, so exactly one of
							// these two sends runs.
							if (Type.equalsIgnoreCase("D1")) {device.SendSecureCmdD1(bCode);}
							if (Type.equalsIgnoreCase("D2")) {device.SendSecureCmdD2(bCode);}
						}
						else{
							showToastMessage(getString(R.string.Galrifen_T3i_device_does_not_meet_the_minimum_firmware_requirement_Please_contact_Galrifen ));
						}
		 			}
		 			else{
		 				showToastMessage(getString(R.string.This_code_is_not_intended_for_your_device));
		 				error=true;
		 			}
				}
				else {
					showToastMessage(getString(R.string.Not_Connected));
					error=true;
				}
				
				//Delete code upon any attempted upload
				if (ttcontentproviderhelper.DeleteMagicCode( Long.parseLong(SelectedCodeId))){
				}
				// After every valid-looking attempt the shared socket is closed and the shared
				// device cleared, so a later sendCode finds no device until a new one is set.
				MyApplication.mmSocket.close();
				MyApplication.s_TTDevice = null;
				// The wait screen appears only when a device was present and its serial matched.
				if (!error){
					showWaitScreen();
				}
			}
			else {
				showToastMessage(getString(R.string.Invalid_Code));
			}
				
		} catch (Exception e) {
			Log.e("send error", e.getMessage());
		}
	}

	/**
	 * With Bluetooth off, the system enable prompt returns REQUEST_ENABLE_BT, and onActivityResult
	 * calls this method again, which then takes the connect branch.
	 */
	private void InitiateConnect() {
		//Check if device is on
		if (!MyApplication.mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		else{
			Intent InitiateConnect = new Intent(getApplicationContext(), DoconnectActivity.class);
			startActivityForResult(InitiateConnect, REQUEST_CONNECT_DEVICE);
		}
	}

	private boolean isValidHexString(String substring) {
	    // The payload must be non-empty hex with an even length, since every byte takes two
	    // digits; "ABC" fails on length 3.
	    return (substring.matches("[0-9A-Fa-f]+") & substring.length()%2==0 & substring.length()>0);
	}
	private boolean isValidType(String Type) {
	    // The type must be D1 or D2, ignoring case; the empty check is also covered by the
	    // equality tests.
	    return (Type.length() != 0 & (Type.equalsIgnoreCase("D1") | Type.equalsIgnoreCase("D2")));
	}

	/**
	 * After connect, initiate send and delete code
	 */
	@Override
	public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {

			// sendCode runs whatever the connect screen returned; if it set no device, sendCode
			// shows the not-connected message.
			if (requestCode == REQUEST_CONNECT_DEVICE){
				sendCode();
			}
			if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK)
			{
				// Only once the user has let Bluetooth be switched on; a refusal asks no more.
				InitiateConnect();
			}
			// The manual-entry screen returning OK is followed by the same wait screen as a direct
			// upload.
			if (requestCode== ACTION_INITIATE_UPDATE){
				if (resultCode==RESULT_OK){
					//Show wait dialog
					showWaitScreen();
				}
			}
		} catch (Exception e) {
			Log.e("Activity result error", e.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_magic_code, menu);
		return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Only the manual-add item is handled here; anything else is passed to the superclass, and
		// its answer is returned.
		boolean done=false;
		switch (item.getItemId())
        {
        case R.id.menu_manually_add_code:  InitiateUpdate();
        done=true;
        break;
        default:
            done=false;
        }
		if (!done) {
			done=super.onOptionsItemSelected(item);
		}
		return done;
	}
	
	/**
	 * Opens the manual-entry screen; its result comes back under ACTION_INITIATE_UPDATE.
	 */
	public void InitiateUpdate() {
		Intent InitiateUpdate = new Intent(this, UploadCodeActivity.class);
		startActivityForResult(InitiateUpdate, ACTION_INITIATE_UPDATE);
	}
	protected void showWaitScreen(){
		try {

			//Show wait dialog
			mWaitDialog = new Dialog(this, R.style.WaitScreen);
			mWaitDialog.setContentView(R.layout.activity_wait_screen);
			// The dialog cannot be dismissed by the user and only closes when the 20-second
			// runnable fires or the screen is destroyed.
			mWaitDialog.setCancelable(false);
			TextView waittext = ((TextView)mWaitDialog.findViewById(R.id.WaitScreenText));
			String waittext1 = thisActivity.getString(R.string.Please_wait_while_T3i_device_is_rebooting);
			String waittext2 = thisActivity.getString(R.string.This_process_should_take_20sec);
			String waittext3 = thisActivity.getString(R.string.If_successful_the_T3i_device_will_display_a_solid_green_light);
			String waittext4 = thisActivity.getString(R.string.The_software_will_automatically_return_to_the_home_screen_when_upload_is_complete);
			// The four messages are joined into one text, separated by blank lines.
			waittext.setText(waittext1+".....\n\n"+waittext2+"\n\n"+waittext3+"\n\n"+waittext4);
			mWaitDialog.show();

			//After 20 seconds, close the wait dialog and leave the screen
			Runnable r = new Runnable() {
				@Override
				public void run() {
					removeWaitScreen();
					// Clicking Done runs its listener, which finishes the activity, just as a user
					// tap would.
					Done.performClick();
				}
			};
			// The handler was created with the activity on the main thread, so the runnable runs
			// on the UI thread 20000 ms (20 seconds) later.
			waitscreenhandler.postDelayed(r, 20000);

		} catch (Exception e1) {
			Log.e("Magic Code WaitDialog", e1.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A wait still running goes with the screen: its timer is dropped and its dialog closed.
		waitscreenhandler.removeCallbacksAndMessages(null);
		removeWaitScreen();
	}

	protected void removeWaitScreen(){
		// The null check lets both the timer and onDestroy call this; the second call does
		// nothing.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	private void showToastMessage(String message) {
		Toast toast = Toast.makeText(thisActivity, R.layout.activity_magic_code, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0); 
		// The default toast view is restyled: light grey background, no text shadow and black
		// text, with the message set on its android.R.id.message text view.
		toast.getView().setBackgroundColor(Color.LTGRAY);
		TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
		v.setShadowLayer(0, 0, 0, 0);
		v.setText(message);
		v.setTextColor(Color.BLACK);
		toast.show();
	}
	
	/**
	 * Returns true only when there is an active network in the CONNECTED state; a missing manager
	 * or no active network gives false. The registration task polls this while Wi-Fi comes up.
	 */
	public static boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = null; 
		if(cm != null) {
			netinfo = cm.getActiveNetworkInfo();
		}
		if(netinfo != null && netinfo.getState() == NetworkInfo.State.CONNECTED)
			return true;
		return false;
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 * Logs a message if the device is not supported.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisActivity);
		// Every non-success status returns false; only unrecoverable ones are logged here, and
		// onPostExecute later shows the Play Services error dialog.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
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
	    // The app version is saved with the ID so that getRegistrationId can throw away an ID
	    // stored by another version.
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
		String registrationId = UserPreferences.getRegistrationId();
		if (registrationId.isEmpty()){
			Log.i("Google Play", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = UserPreferences.getRegisteredAppVersion();
		int currentVersion = MyApplication.getAppVersion(context);
		// Any mismatch, higher or lower, makes the caller register again.
		if (registeredVersion != currentVersion) {
			Log.i("Error", "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * onPreExecute records the Wi-Fi state, doInBackground returns one of four result strings, and
	 * onPostExecute restores Wi-Fi and reports that result.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		WifiManager wifiManager;
		boolean wasWIFIOn;
		@Override
		protected String doInBackground(String... params) {
			//Timer connect WiFi
			int ConnectWifiRetries = 15;
			// Each failed check uses up one of the 15 retries and sleeps one second, so after
			// about 15 seconds without a network the loop ends timed out and returns "no wifi".
			boolean ConnectWifiTimedOut=false;
			boolean ConnectWiFiNotComplete = true;

			//Turn on wifi
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			do {
				try {
					
					if (isConnected(thisActivity  )) {
						ConnectWifiTimedOut=false;
						ConnectWiFiNotComplete = false;
					} 
					else {
						ConnectWifiRetries--;
						Thread.sleep(1000);
						if (ConnectWifiRetries == 0) {
							ConnectWiFiNotComplete = false;
							ConnectWifiTimedOut = true;
						}
					}

				} catch (Exception e) {
					// Any exception, including an interrupted sleep, ends the task as "no wifi".
					Log.e("WiFi", e.getMessage());
					ConnectWifiTimedOut=true;
					return "no wifi";
				}
			} while (ConnectWiFiNotComplete);
			if (!ConnectWifiTimedOut){
				String outcome = "Failed Execution";
				try {
					// Waits three seconds after the network comes up before checking Play
					// Services.
					Thread.sleep(3000);
				} catch (Exception e) {
					return outcome;
				}
				//Check android device supports play services
				if (checkPlayServices()) {//Get current saved reg id
					String regid = getRegistrationId(MyApplication.getContext());
					if (regid.isEmpty()) {
						try {
							// The client is created once and kept in the activity field for later
							// runs.
							if (gcm == null) {
								gcm = GoogleCloudMessaging.getInstance(MyApplication.getContext());
							}
							// register blocks until it returns an ID or throws IOException; on
							// IOException regid stays empty, and the result becomes "Failed
							// Execution".
							regid = gcm.register("YOUR_GCM_SENDER_ID");
							TTDeviceClient device = MyApplication.s_TTDevice;
							// The ID is sent to the sync service only when a device is present,
							// but it is stored locally either way.
							if (device != null) {
								Log.i("Serial Number:", device.getSerialNumber());
								Log.i("Reg ID:", regid);
								TTSyncHelper.RegisterDevice(device.getSerialNumber(), regid);
							}
							Log.i("New Registration Id", regid);
							storeRegistrationId(MyApplication.getContext(), regid);
						} catch (IOException ex) {

						}
					}
					if (regid.isEmpty()) {
						outcome = "Failed Execution";
					} else {
						outcome = "Executed";
					}
				} else {
					outcome = "No Google Play";							
				}
				return outcome;
			}
			return "no wifi";
		}

		@Override
		protected void onPostExecute(String result) {
			// Restores the Wi-Fi state saved in onPreExecute; if Wi-Fi was off before, it is
			// switched off again after registering.
			wifiManager.setWifiEnabled(wasWIFIOn);
			// Each result string matches at most one of these checks, so exactly one message or
			// dialog is shown.
			if (result.contentEquals("Executed")) {
				showToastMessage(getString(R.string.Registration_ID_received));
			}


			if (result.contentEquals("no wifi")) {
				showToastMessage(thisActivity.getString(R.string.Could_not_turn_on_WiFi));
			}

			if (result.contentEquals("Failed Execution")) {
				showToastMessage(thisActivity.getString(R.string.Error_communicating_with_T3i_device));
			}
			if (result.contentEquals("No Google Play")) {
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisActivity);
				// Asks for the current status again and shows Play Services' own error dialog for
				// it.
				GooglePlayServicesUtil.getErrorDialog(resultCode, thisActivity,9000).show();
			}
		}

		@Override
		protected void onPreExecute() {
			showToastMessage(getString(R.string.Registration_ID_not_found)+".......\n"+getString(R.string.Retrieving_new_registration_ID)+"......");
			wifiManager = (WifiManager) thisActivity.getSystemService(Context.WIFI_SERVICE);
			// Recorded on the UI thread before doInBackground may switch Wi-Fi on.
			wasWIFIOn = wifiManager.isWifiEnabled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}
}
