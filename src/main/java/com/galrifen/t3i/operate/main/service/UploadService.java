/*
 * Uploads every unsent location, job and scan to the web service, first running
 * MyApplication.backup when the "Backup" extra is true. When anything is pending it enables Wi-Fi
 * if needed and polls for a connection once a second for up to 30 seconds. After that it checks
 * Play Services and starts a background GCM registration if no valid id is stored. It then syncs
 * locations, then jobs, then scans, stopping at the first stage that fails. Wi-Fi is then set back
 * to its earlier state, and the registration id and app version live in UserPreferences.
 */
package com.galrifen.t3i.operate.main.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galrifen.t3i.operate.main.MyApplication;
import com.galrifen.t3i.operate.main.UserPreferences;
import com.galrifen.t3i.operate.main.XMLWriter;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Job;
import com.galrifen.t3i.operate.main.database.Location;
import com.galrifen.t3i.operate.main.database.Scan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Intents are handled one after another on a single worker thread, so these fields are only ever
 * set and read within one onHandleIntent call at a time.
 */
public class UploadService extends IntentService {

	WifiManager wifiManager;
	/**
	 * Remembers whether Wi-Fi was on before this service enabled it, so the earlier state can be
	 * restored after syncing.
	 */
	boolean wasWIFIOn;
	
    public UploadService() {
      super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
      // Requires the intent to carry extras; Bundle.getBoolean gives false when the key is
      // missing.
      boolean backupRequired = intent.getExtras().getBoolean("Backup");
      boolean ConnectWifiTimedOut = false;
      if(backupRequired){
    	  Log.i("Backup", "Doing Backup....");
    	  MyApplication.backup();
      }
      List<Location> unsyncedAddresses = ttcontentproviderhelper.getUnsentLocations();
      List<Scan> unsyncedScans = ttcontentproviderhelper.getUnsentScans();
      List<Job> unsyncedJobs = ttcontentproviderhelper.getUnsentJobs();
      // Any single non-empty list is enough to bring up Wi-Fi and run the full sync.
      if(unsyncedScans.size() > 0 || unsyncedJobs.size() > 0 || unsyncedAddresses.size() > 0)
      {
    	  wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    	  wasWIFIOn = wifiManager.isWifiEnabled();
    	      if (!wifiManager.isWifiEnabled()) {
    	          wifiManager.setWifiEnabled(true);
    	      }
    	      // wait up to 30 seconds for a network connection
    	      int timeout = 30;
    	      try {
        	      // Checks before sleeping and decrements after. Connecting on the third check
        	      // breaks with timeout 28; never connecting takes 30 checks and about 30 s and
        	      // leaves timeout at 0, which marks the wait as timed out.
        	      do {
        	          if(isConnected(this)) {
        	              break;
        	          } else {
        	              Thread.sleep(1000);     
        	          }
        	          timeout--;
        	      } while(timeout != 0);
        	      ConnectWifiTimedOut = (timeout == 0);
    	      }catch(Exception ex)
    	      {
    	    	  Log.e("WiFi", ex.getMessage());
	    	      // An interrupted sleep or other error is treated the same as a timeout, so no
	    	      // sync runs.
	    	      ConnectWifiTimedOut = true;
    	      }
    	      if(!ConnectWifiTimedOut) 
    	      {
				  try {
					  // Waits a further 3 seconds after a connection is reported before doing any
					  // network work; an interruption only shortens this wait.
					  Thread.sleep(3000);
				  } catch (Exception ex) {
				  }
				  if (checkPlayServices()) {
					  String regid = getRegistrationId(MyApplication.getContext());
					  // Registration runs on an AsyncTask that is not awaited, so SyncData below
					  // sends scans with whatever id UserPreferences holds at that moment.
					  if (regid.isEmpty()) {
						  registerInBackground();;
					  }
					  Log.i("registration ID", regid);
					  SyncData();
				  }
			  }
			  // Runs whether or not the connection succeeded, so Wi-Fi ends as it was found.
			  wifiManager.setWifiEnabled(wasWIFIOn);
    	      //done messing with the wifi manager
      }
      else
      {
    	  Log.i("No scans to upload", "No scans to upload");
      }
    }
    
    /**
     * Created lazily inside registerInBackground.
     */
    GoogleCloudMessaging gcm;

    /**
     * True for any active network in CONNECTED state, not only Wi-Fi.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        if (cm != null)
            ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
    }

  	/**
  	 * Any exception during the three stages is logged, and the remaining stages are skipped.
  	 */
  	private void SyncData()
  	{     
      try 
      {
    	  // locations and jobs must be sent before their scans
    	  if(syncLocationData() && syncJobData())
    		  syncScanData();
      }
      catch(Exception ex)
      {
    	  Log.e("Error Syncing Data", ex.toString());
      }
    }
  	
  	/**
  	 * Reads unsent locations again and sends every one that has a serial number in a single batch.
  	 * It returns false when the rows updated differ from the UUIDs returned or are zero. For
  	 * example, 3 sent and 2 UUIDs back gives false, and then no jobs or scans are sent. Nothing to
  	 * send counts as success.
  	 */
  	private boolean syncLocationData()
  	{
		List<Location> unsyncedAddresses = ttcontentproviderhelper.getUnsentLocations();
		if(unsyncedAddresses.size() > 0)
		{
	        List<String> AddressXMLs = new ArrayList<String>();
	        List<Location> addresses = new ArrayList<Location>();
	        
	        for(int i=0; i<unsyncedAddresses.size(); i++) 
	        {
	        	Location addy = unsyncedAddresses.get(i);
		        List<NameValuePair> NVPaddresses = addy.toNameValuePairs(); 
		        // The isEmpty call below needs this lookup to return a non-null string.
		        String deviceSerialNumber = ttcontentproviderhelper.getDeviceSerialNumber(addy); 
		        if(!deviceSerialNumber.isEmpty())
		        {
			        BasicNameValuePair SerialNumber = new BasicNameValuePair("deviceSerialNumber", deviceSerialNumber);
			        NVPaddresses.add(SerialNumber);//add device serial number to call
			        
			        String AddressXMLString = XMLWriter.writeAddressXml(NVPaddresses);
			        AddressXMLs.add(AddressXMLString);
		        }
			}
			
			if(AddressXMLs.size() > 0)
			{
				String AllAddressesXML = XMLWriter.AddAddressesXML(AddressXMLs);
				String WebXMLResult = TTSyncHelper.callWebService(AllAddressesXML); 
		        List<String> UUIDs = XMLWriter.getUUIDsfromXML(WebXMLResult);
		        int rows = ttcontentproviderhelper.updateLocationSyncStatus(UUIDs);
		        if(rows != UUIDs.size() || rows == 0)
		        	return false;
			}
		}
		return true;
  	}
  	
  	/**
  	 * Same batching and row check as syncLocationData, applied to unsent jobs.
  	 */
  	private boolean syncJobData()
  	{
		List<Job> unsyncedJobs = ttcontentproviderhelper.getUnsentJobs();
        List<String> JobXMLs = new ArrayList<String>();
        List<Job> jobs = new ArrayList<Job>();
        for(int i=0; i<unsyncedJobs.size(); i++) 
        {
	        Job job = unsyncedJobs.get(i);
	        List<NameValuePair> NVPjobs = job.toNameValuePairs(); 
	        String deviceSerialNumber = ttcontentproviderhelper.getDeviceSerialNumber(job);
	        if(!deviceSerialNumber.isEmpty())
	        {
		        BasicNameValuePair SerialNumber = new BasicNameValuePair("deviceSerialNumber", deviceSerialNumber);
		        NVPjobs.add(SerialNumber);//add device serial number to call
		        
		        String JobXMLString = XMLWriter.writeJobXml(NVPjobs);
		        JobXMLs.add(JobXMLString);
	        }
		}
		
		if(JobXMLs.size() > 0)
		{
			String AllJobsXML = XMLWriter.AddJobsXML(JobXMLs);
			String WebXMLResult = TTSyncHelper.callWebService(AllJobsXML); 
	        List<String> UUIDs = XMLWriter.getUUIDsfromXML(WebXMLResult);
	        int rows = ttcontentproviderhelper.updateJobSyncStatus(UUIDs);
			if(rows != UUIDs.size() || rows == 0)
	        	return false;
		}
		return true;
  	}
  	
  	/**
  	 * Unlike locations and jobs, the serial number is read from the scan itself. XML is built for
  	 * every scan, but only scans with a non-empty serial number join the batch.
  	 */
  	private boolean syncScanData()
  	{
        List<Scan> unsyncedScans = ttcontentproviderhelper.getUnsentScans();
        List<String> ScanXMLs = new ArrayList<String>();
        List<Scan> scans = new ArrayList<Scan>();
        for(int i=0; i<unsyncedScans.size(); i++) 
        {
	        Scan scan = unsyncedScans.get(i);
	        List<NameValuePair> NVPscans = scan.toNameValuePairs(); 
	        NVPscans.add(new BasicNameValuePair("RegistrationId", UserPreferences.getRegistrationId()));
            NVPscans.add(new BasicNameValuePair("AppVer", String.valueOf(UserPreferences.getRegisteredAppVersion())));
	        
	        String ScanXMLString = XMLWriter.writeScanXml(NVPscans);
	        
	        if(scan.getDeviceSerialNumber() != null && !scan.getDeviceSerialNumber().isEmpty())
	        	ScanXMLs.add(ScanXMLString);
		}
		
		if(ScanXMLs.size() > 0)
		{
			String AllScansXML = XMLWriter.AddScansXML(ScanXMLs);
			String WebXMLResult = TTSyncHelper.callWebService(AllScansXML); 
	        List<String> UUIDs = XMLWriter.getUUIDsfromXML(WebXMLResult);
	        int rows = ttcontentproviderhelper.updateScanSyncStatus(UUIDs);
			if(rows != UUIDs.size() || rows == 0)
	        	return false;
		}
		return true;
  	}
  	
  	/**
  	 * Returns false for any result other than SUCCESS and only logs when the error is not
  	 * user-recoverable; no dialog is shown.
  	 */
  	private boolean checkPlayServices() 
  	{
  	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
  	    boolean isValid = true;
  	    if (resultCode != ConnectionResult.SUCCESS) {
  	        if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
  	            Log.i("Google Play", "This device is not supported.");
  	        }
  	        isValid = false;
  	    }
  	    return isValid;
  	}
  	
  	/**
  	 * On success, stores the new id together with the current app version. On IOException nothing
  	 * is stored, and the next upload tries again because the stored id is still empty.
  	 */
  	private void registerInBackground() {
  		
  	    new AsyncTask<Void, Void, String>() {
  	        @Override
  	        protected String doInBackground(Void... params) {
  	            String msg = "";
  	            try {
  	                if (gcm == null) {
  	                    gcm = GoogleCloudMessaging.getInstance(MyApplication.getContext());
  	                }
  	                String regid = gcm.register("YOUR_GCM_SENDER_ID");
  	                msg = "Device registered, registration ID=" + regid;
  	                Log.i("New Registration Id", regid);

  	                // Persist the regID - no need to register again.
  	                storeRegistrationId(MyApplication.getContext(), regid);
  	            } catch (IOException ex) {
  	                msg = "Error :" + ex.getMessage();
  	            }
  	            return msg;
  	        }

  	        @Override
  	        protected void onPostExecute(String msg) {
  	        }
  	    }.execute(null, null, null);
  	}
  	
  	/**
  	 * Pairing the id with the app version lets getRegistrationId treat the id as invalid after an
  	 * update.
  	 */
  	private void storeRegistrationId(Context context, String regId) {
  	    final int appVersion = MyApplication.getAppVersion(context);
  	    Log.i("Save Registration Details", "Saving regId on app version " + appVersion);
  	    UserPreferences.setRegistrationId(regId);
  	    UserPreferences.setRegisteredAppVersion(appVersion);
  	}
  	
  	/**
  	 * Returns "" when no id is stored or when the stored version differs from the current one. For
  	 * example, stored 5 and current 6 gives "", which makes onHandleIntent register again.
  	 */
  	private String getRegistrationId(Context context) {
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
  	
}
