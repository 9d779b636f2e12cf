/*
 * Talks to the online web service by HTTP POST and pushes stored locations, jobs and scans to it
 * as XML. callWebService is the single transport. RegisterDevice and each sync method build a body
 * with XMLWriter, post it, and parse the reply for a result or for UUIDs. syncScan uploads one
 * scan together with its parents: first the location, then the job, each only when its stored
 * status is NOTSENT or UNKNOWN. It stops as soon as a parent fails. Local sync status changes only
 * for the UUIDs the server sends back.
 */
package com.galrifen.t3i.operate.main.service;

import android.util.Log;

import com.galrifen.t3i.operate.main.MyApplication;
import com.galrifen.t3i.operate.main.UserPreferences;
import com.galrifen.t3i.operate.main.XMLWriter;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Job;
import com.galrifen.t3i.operate.main.database.Location;
import com.galrifen.t3i.operate.main.database.Scan;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class TTSyncHelper {

	/**
	 * Posts data to MyApplication.GALRIFEN_ONLINE_URL and returns the full response body. Any
	 * exception is logged and "" is returned, so callers see a failed call as an empty reply.
	 */
	public static String callWebService(String data){
		String URL = MyApplication.GALRIFEN_ONLINE_URL;
		
		// Each call builds its own client, so no connection is reused between calls.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost( URL);
		String result = "";
		 try {
		       StringEntity se = new StringEntity( data);
		       httppost.setEntity(se);
		       HttpResponse response = httpclient.execute(httppost);
		       result = convertStreamToString(response.getEntity().getContent());
		       Log.i("HTTP request: ", result);
		  }   
		 catch (Exception e)
		 {
			 if(e.getMessage() == null)
				 Log.e("error POSTING HTTP", e.toString());
			 else
			 {
				 Log.e("HTTP request: ", e.getMessage());
			 }
		 }
		    
		 
		 // Runs after both the success and the failure paths, releasing the client's connections.
		 httpclient.getConnectionManager().shutdown();
		
		return result;
	}
	
	/**
	 * Returns true only if the reply holds a Result pair whose value is OK, ignoring case.
	 */
	public static boolean RegisterDevice(String SerialNumber, String RegistrationID)
	{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        BasicNameValuePair sn = new BasicNameValuePair("deviceSerialNumber", SerialNumber);
        BasicNameValuePair regid = new BasicNameValuePair("id", RegistrationID);
        // The registration id goes in before the serial number; writeRegistrationIdXml receives
        // the pairs in this order.
        nvps.add(regid);//registration Id
        nvps.add(sn);//add device serial number to call
        String XMLrequest = XMLWriter.writeRegistrationIdXml(nvps);
        Log.i("XMLrequest", XMLrequest);
        String WebXMLResult = TTSyncHelper.callWebService(XMLrequest); 
        Boolean registered = false;
        Log.i("WebXMLResult", WebXMLResult);

        List<NameValuePair> RegistrationResult = new ArrayList<NameValuePair>();

        // Parse response from webservice for success or failure mesage.
        RegistrationResult = XMLWriter.getRegistrationResult(WebXMLResult);//Method to get registration result
        // Stops at the first Result=OK pair; a pair that does not match sets the flag back to
        // false. An empty reply parses to no pairs and gives false. For example, [ErrorMessage=x]
        // logs x and returns false.
        for(NameValuePair nvp : RegistrationResult)
        {
        	if(nvp.getName().equalsIgnoreCase("Result")
        		&& nvp.getValue().equalsIgnoreCase("OK"))
        	{
        		registered = true;
        		break;
        	}
        	if(nvp.getName().equalsIgnoreCase("ErrorMessage"))
        		Log.e("Registration Error", nvp.getValue());
        	Log.i("result", nvp.getName());
        	registered = false;
        }
        return registered;
	}

	/**
	 * Reads the whole stream as one string and returns "" for an empty stream; closing the Scanner
	 * also closes the stream.
	 */
	private static String convertStreamToString(InputStream is)
	{
		Scanner s = new Scanner(is);
		try{
	    	// "\\A" matches only at the start of input, so the single next() below returns
	    	// everything up to end of stream as one token.
	    	s.useDelimiter("\\A");
		}
		finally{;}
		
		String st = "";
		
		try{
	       st = s.hasNext() ? s.next() : "";
		}
		catch(Exception ex)
		{
			Log.e("convert stream error", ex.getMessage());
		}
		finally {
			s.close();
		}
	    return st;
	}
	
	/**
	 * Uploads one scan. It returns false without any network call when the scan has no serial
	 * number, or when its location or job had to be sent first and that failed.
	 */
	public static boolean syncScan(Scan scan){
		boolean synced = false;
		String Serialnumber = scan.getDeviceSerialNumber();
		if(Serialnumber == null)
		{
			synced = false;
		}
		else if(Serialnumber.isEmpty())
		{
			synced = false;
		}
		else
		{
			List<String> ScanXMLs = new ArrayList<String>();
			List<Scan> scans = new ArrayList<Scan>();
			long jobid = scan.getJobId();
			int jobstatus = ttcontentproviderhelper.getJobStatus(jobid);
			// getLocationId is called on the result directly, so a job must exist for the scan's
			// job id.
			Job job = ttcontentproviderhelper.getJob(jobid);
			long locid = job.getLocationId();
			int locstatus = ttcontentproviderhelper.getLocationStatus(locid);
			Location location = ttcontentproviderhelper.getLocation(locid);
			//Send the location if its not sent or unknown, continue if the response is true
			if(locstatus == MyApplication.Syncstatus.NOTSENT.ordinal() || locstatus == MyApplication.Syncstatus.UNKNOWN.ordinal()){
				if(!syncLocation(location, Serialnumber)){
					return synced;
				}
			}
			//Send the job if its not sent or unknown, continue if the response is true
			if(jobstatus == MyApplication.Syncstatus.NOTSENT.ordinal() || jobstatus == MyApplication.Syncstatus.UNKNOWN.ordinal()){
				if(!syncJob(job, Serialnumber)){
					return synced;
				}
			}
			//Add the registration details to the scan, and send the scan.
			List<NameValuePair> NVPscans = scan.toNameValuePairs();
	        // The registration id and app version come from UserPreferences, the values
	        // UploadService stores after GCM registration.
	        NVPscans.add(new BasicNameValuePair("RegistrationId", UserPreferences.getRegistrationId()));
            NVPscans.add(new BasicNameValuePair("AppVer", String.valueOf(UserPreferences.getRegisteredAppVersion())));
	        
	        String ScanXMLString = XMLWriter.writeScanXml(NVPscans);
	        
	        if(scan.getDeviceSerialNumber() != null && !scan.getDeviceSerialNumber().isEmpty())
	        	ScanXMLs.add(ScanXMLString);
			
			if(ScanXMLs.size() > 0)
			{
				String AllScansXML = XMLWriter.AddScansXML(ScanXMLs);
				String WebXMLResult = TTSyncHelper.callWebService(AllScansXML); 
		        List<String> UUIDs = XMLWriter.getUUIDsfromXML(WebXMLResult);
		        int rows = ttcontentproviderhelper.updateScanSyncStatus(UUIDs);

		        // Succeeds only when at least one UUID came back and the update touched exactly
		        // that many rows. For example, 1 UUID and 1 row gives true; an empty reply gives 0
		        // UUIDs and false.
		        if(rows == UUIDs.size() && rows != 0)
		        {
	        		synced = true;
		        }
			}
			else
				synced = false;
		}
		return synced;
	}
	
	/**
	 * A null job gives false. Otherwise the job is sent tagged with the given serial number, and
	 * success means the rows updated equal the UUIDs returned.
	 */
	private static boolean syncJob(Job job, String SerialNumber){
        
		List<String> JobXMLs = new ArrayList<String>();
		List<Job> jobs = new ArrayList<Job>();
		boolean synced = false;
		if(job != null)
		{
				BasicNameValuePair sn = new BasicNameValuePair("deviceSerialNumber", SerialNumber);
		        List<NameValuePair> NVPjobs = job.toNameValuePairs(); 
		        NVPjobs.add(sn);//add device serial number to call
		        
		        String JobXMLString = XMLWriter.writeJobXml(NVPjobs);
		        JobXMLs.add(JobXMLString);
			
			if(JobXMLs.size() > 0)
			{
				String AllJobsXML = XMLWriter.AddJobsXML(JobXMLs);
				String WebXMLResult = TTSyncHelper.callWebService(AllJobsXML); 
		        List<String> UUIDs = XMLWriter.getUUIDsfromXML(WebXMLResult);
		        int rows = ttcontentproviderhelper.updateJobSyncStatus(UUIDs);
		        // With an empty reply, 0 rows equals 0 UUIDs and counts as synced here, unlike the
		        // check in syncScan.
		        if(rows == UUIDs.size())
		        	synced = true;
		        else
		        	synced = false;
			}
			else
				synced = true;
		}
		return synced;
	}
	
	/**
	 * Same flow as syncJob, using the address XML writers and location sync status. A null
	 * location gives false, and an empty reply passes the row check.
	 */
	private static boolean syncLocation(Location location, String SerialNumber){
	    
		List<String> LocXMLs = new ArrayList<String>();
		List<Location> locs = new ArrayList<Location>();
		boolean synced = false;

		if(location != null)
		{
				BasicNameValuePair sn = new BasicNameValuePair("deviceSerialNumber", SerialNumber);
		        List<NameValuePair> NVPlocs = location.toNameValuePairs(); 
		        NVPlocs.add(sn);//add device serial number to call
		        
		        String LocXMLString = XMLWriter.writeAddressXml(NVPlocs);
		        LocXMLs.add(LocXMLString);
			
			if(LocXMLs.size() > 0)
			{
				String AllLocsXML = XMLWriter.AddAddressesXML(LocXMLs);
				String WebXMLResult = TTSyncHelper.callWebService(AllLocsXML); 
		        List<String> UUIDs = XMLWriter.getUUIDsfromXML(WebXMLResult);
		        int rows = ttcontentproviderhelper.updateLocationSyncStatus(UUIDs);
		        if(rows == UUIDs.size())
		        	synced = true;
			}
		}
        	return synced;
	}
	
}
