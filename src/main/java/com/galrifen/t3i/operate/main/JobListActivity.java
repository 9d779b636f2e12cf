/*
 * Shows a three-step picker: the user chooses an address, then one of that location's jobs, then
 * one of that job's scans, which opens a preview screen. Each choice starts a CursorLoader on the
 * app's content provider, and onLoadFinished copies the cursor rows into model objects and sets
 * them as the next widget's adapter. Text watchers clear every later step whenever an earlier
 * field changes, so jobs or scans of an old selection are never shown. The selected job id is kept
 * so the scan list can be reloaded when a preview returns.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentprovider;
import com.galrifen.t3i.operate.main.database.Job;
import com.galrifen.t3i.operate.main.database.Location;
import com.galrifen.t3i.operate.main.database.LocationContract;
import com.galrifen.t3i.operate.main.database.Scan;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for all three loaders; the loader id given to initLoader or restartLoader
 * decides which query onCreateLoader builds and which branch of onLoadFinished handles the cursor.
 */
public class JobListActivity extends Activity
implements LoaderManager.LoaderCallbacks<Cursor>{
	
	AutoCompleteTextView address;
	InputMethodManager imm;
	
	/**
	 * Each id keeps its own loader in the LoaderManager, so reloading jobs leaves the address and
	 * scan loaders alone.
	 */
	private static final int GETADDRESSES_LOADER_ID = 1;
	private static final int GETJOBS_LOADER_ID = 2;
	private static final int GETSCANS_LOADER_ID = 3;
	
	/**
	 * Filled by the address load; it is null until that load finishes, and the address click
	 * handler reads its size.
	 */
	List<Location> locationslist;

	static Activity thisActivity;
	
	AutoCompleteTextView jobs;
	List<Job> jobslist;
	Button donebutton;
	/**
	 * Static, so its value is shared by every instance of the activity; onActivityResult uses it
	 * to reload the scans of the job chosen before the preview.
	 */
	static long selectedJobId = 0;
	
	/**
	 * Static like selectedJobId; the list view's adapter and this backing list are replaced on
	 * each scan load.
	 */
	static ListView scans;
	static List<Scan> scanslist;
	
	TextView scanstext;
	LinearLayout buttonlayout;
	
	/**
	 * Request code for the preview screen, matched in onActivityResult.
	 */
	static final int ACTION_INITIATE_PREVIEW = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_list);
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
        // Starts the address load here; the cursor arrives later on the main thread, so the views
        // and listeners set up below are in place before onLoadFinished uses them.
        Bundle bundle = new Bundle();
        bundle.putLong("LastLocation", UserPreferences.getLastLocation());
        getLoaderManager().initLoader(GETADDRESSES_LOADER_ID, bundle, this);
        
  		thisActivity = this;

  		jobslist = new ArrayList<Job>();

			address = (AutoCompleteTextView) findViewById(R.id.JobList_ACTV_Address);
			  
			jobs = (AutoCompleteTextView) findViewById(R.id.JobList_ACTV_Jobs);

			scans = (ListView) findViewById(R.id.JobList_List_Scans);
			scans.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			scanstext = (TextView) findViewById(R.id.JobList_Text_Scans);
			// Stays hidden until a scan load returns at least one row.
			scanstext.setVisibility(View.INVISIBLE);
			
			this.donebutton = (Button) findViewById(R.id.joblist_donebutton);
			
		  // Any edit of the address, including the text written when a dropdown item is picked,
		  // clears the job field, the scan list and its heading, so a new address never shows the
		  // old address's jobs.
		  address.addTextChangedListener
		           (new TextWatcher() {
		            public void afterTextChanged(Editable s) {
		            	jobs.setAdapter(null);
		            	jobs.setText("");
		            	scans.setAdapter(null);
		            	scanstext.setVisibility(View.INVISIBLE);
		            }
		            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
		            public void onTextChanged(CharSequence s, int start, int before,
		                      int count) {}
		        });
		  
		// Opens the full suggestion list on touch, without typing; returning false lets the field
		// still handle the touch, so focus and cursor placement keep working.
		address.setOnTouchListener( new View.OnTouchListener() {
		   public boolean onTouch(View v, MotionEvent event) {
		     address.showDropDown();
		     return false;
		   }

		});
			
		  address.setOnItemClickListener(
			      new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							// Guards against a click before any location has loaded. The item
							// comes from the adapter, not locationslist, because the dropdown
							// filters on typed text and position counts within the filtered
							// results: with three locations and only the third matching, position
							// 0 is the third location.
							if (locationslist.size() > 0)
							{
								Location locationselected = (Location)address.getAdapter().getItem(position);
								long locationid = locationselected.getID();
								// An id of zero loads nothing.
								if (locationid != 0)
								{
									getJobs (locationid);
								}
							}
						}
			      });
		  
		// Changing the job text only clears the scans; the job list for the chosen address stays.
		jobs.addTextChangedListener
		           (new TextWatcher() {
		            public void afterTextChanged(Editable s) {
		            	scans.setAdapter(null);
		            	scanstext.setVisibility(View.INVISIBLE);
		            }
		            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
		            public void onTextChanged(CharSequence s, int start, int before,
		                      int count) {}
		        });
		  
		jobs.setOnTouchListener( new View.OnTouchListener() {
		   public boolean onTouch(View v, MotionEvent event) {
		     jobs.showDropDown();
		     return false;
		   }
		});
				  
		  jobs.setOnItemClickListener(
		      new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Same adapter lookup as for addresses; the id is stored in the static
						// field before the zero check, so a zero id is remembered too.
						if (jobslist.size() > 0)
						{
							Job jobselected = (Job)jobs.getAdapter().getItem(position);
							selectedJobId = jobselected.getID();
							if (selectedJobId != 0)
							{
								getScans (selectedJobId);
							}
						}
					}
		      });
		  
		  scans.setOnItemClickListener(
				  new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
					try
					{
						// The scan's data blob holds a serialized ScanDocument, and its sensor id
						// picks which preview screen opens.
						Scan scanselected = (Scan)scans.getAdapter().getItem(position);
						long scanid = scanselected.getID();
            byte[] scandocumentraw = scanselected.getData();
						ScanDocument ScanDocument = (ScanDocument) Serializer.deserializeObject(scandocumentraw);
            Intent InitiatePreview = null;
						// If the sensor id matches none of the three sensors, the intent stays
						// null, the putExtra call below throws, the catch swallows it and no
						// preview opens.
						if (ScanDocument.getSensorId() == TTMessage.SensorId.RadarSensor.getValue())
						{
							InitiatePreview = new Intent(getApplicationContext(), PreviewRadarScanActivity.class); 
						}
						if (ScanDocument.getSensorId() == TTMessage.SensorId.TemperatureSensor.getValue())
						{
							InitiatePreview = new Intent(getApplicationContext(), PreviewThermalScanActivity.class); 
						}
						if (ScanDocument.getSensorId() == TTMessage.SensorId.MoistureSensor.getValue())
						{
							InitiatePreview = new Intent(getApplicationContext(), PreviewMoistureScanActivity.class); 
						}
						
						// Gain and the moisture values come from the Scan row read by the loader,
						// not from the deserialized document; ViewOnly is always passed as true
						// here.
						InitiatePreview.putExtra("Document", ScanDocument);
						InitiatePreview.putExtra("Gain", scanselected.getGainSetting());
						InitiatePreview.putExtra("ViewOnly", true);
						InitiatePreview.putExtra("ScanId", scanid);
						InitiatePreview.putExtra("MoistureOffset", scanselected.getMoistureOffset());
						InitiatePreview.putExtra("MoistureSlope", scanselected.getMoistureSlope());
						InitiatePreview.putExtra("MoistureDelta", scanselected.getMoistureDelta());
						InitiatePreview.putExtra("MoistureMin", scanselected.getMoistureMin());
						InitiatePreview.putExtra("MoistureMax", scanselected.getMoistureMax());
						// Started for a result so onActivityResult can refresh the list when the
						// preview returns RESULT_OK.
						startActivityForResult(InitiatePreview, ACTION_INITIATE_PREVIEW);
					}
					catch (Exception e)
					{
						// Any failure while deserializing or launching ends here; the toString
						// result is discarded, so the click has no visible effect.
						e.toString();
					}
						}
				  });
				  
          donebutton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
          });
        
        // Sizes the button row to one seventh of the screen height in pixels, by integer division:
        // a 1920-pixel-tall display gives 1920/7 = 274 pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenheight = size.y;  
        buttonlayout = (LinearLayout) findViewById(R.id.JobList_LinearLayout_Buttons);
        ViewGroup.LayoutParams lp = buttonlayout.getLayoutParams();
        lp.height = screenheight/7;
		 
	} // end onCreate
	  
	  /**
	   * Puts the job id in the bundle that onCreateLoader reads. initLoader is used only the first
	   * time; afterwards restartLoader is needed, since initLoader on an existing id keeps the old
	   * loader and its old arguments, so a second job would show the first job's scans.
	   */
	  private void getScans(long JobId) {
	      Bundle bundle = new Bundle();
	      bundle.putLong("JobId", JobId);
	      if (getLoaderManager().getLoader(GETSCANS_LOADER_ID) == null)
	    	  getLoaderManager().initLoader(GETSCANS_LOADER_ID, bundle, this);
	      else
	    	  getLoaderManager().restartLoader(GETSCANS_LOADER_ID, bundle, this);
	}
	
	  /**
	   * Same init-or-restart pattern as getScans, for the job loader keyed by location id.
	   */
	  private void getJobs(long LocationId) {
      Bundle bundle = new Bundle();
      bundle.putLong("LocationId", LocationId);
      if (getLoaderManager().getLoader(GETJOBS_LOADER_ID) == null)
    	  getLoaderManager().initLoader(GETJOBS_LOADER_ID, bundle, this);
      else
    	  getLoaderManager().restartLoader(GETJOBS_LOADER_ID, bundle, this);
}
	  
	  
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Check which request we're responding to
		  super.onActivityResult(requestCode, resultCode, data);
		// Only the preview request code is handled; any other result is ignored.
		switch(requestCode) {
			case ACTION_INITIATE_PREVIEW:
				if (resultCode == RESULT_OK) 
				{
					// Refresh the scan list after a preview
					getScans(selectedJobId);
				    // getScans only starts an asynchronous reload, so this adapter is built from
				    // the scan list as it was before the reload; the CustomList adapter set in
				    // onLoadFinished replaces it when the new cursor arrives.
				    ArrayAdapter<Scan> adapter =
							  new ArrayAdapter<Scan>(this,
						                android.R.layout.simple_list_item_single_choice, scanslist);
		    scans.setAdapter(adapter);
		    scans.invalidate();
				}
		}
	  }

		/**
		 * Builds the query for the given loader id and returns null for any other id; every query
		 * goes through a content provider URI and sorts in descending order.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			CursorLoader loader = null;
			if (id == GETADDRESSES_LOADER_ID)
			{
		    // The projection must include _id, uuid, address and status, which onLoadFinished
		    // reads by name.
		    String[] projColumns = LocationContract.LocationTable.Columns;
		    
		    String sortOrder = "address DESC";
		    
		    String denulledfilter = "";
		    loader =  new CursorLoader(this, ttcontentprovider.LOCATION_CONTENT_URI, projColumns, denulledfilter, null, sortOrder);
			}						
			else if (id == GETJOBS_LOADER_ID)
			{
		    // These names must match the columns read in onLoadFinished, since
		    // getColumnIndexOrThrow throws for any column not projected and the catch there then
		    // drops the whole load.
		    String[] projColumns = new String[]{
		    		"_id",
		    		"uuid",
		    		"location_id",
		    		"dateTime",
		    		"number",
		    		"customerName",
		    		"operatorId",
		    		"buildingCategory",
		    		"jobType",
		    		"flags",
		    		"status"
		    };
		    String sortOrder = "dateTime DESC";
		    long LocationId = bundle.getLong("LocationId");
		    // The selection is made by joining the numeric id onto the text, so location 12 gives
		    // location_id=12; no selection arguments are passed.
		    String Filter = "location_id=" + LocationId;
		 	loader =  new CursorLoader(this, ttcontentprovider.JOB_CONTENT_URI, projColumns, Filter, null, sortOrder);
			}
			else if (id == GETSCANS_LOADER_ID)
			{
		    // Includes the data blob, so each Scan in the list carries its full serialized
		    // document for the click handler.
		    String[] projColumns = new String[]{
		    		"_id",
		    		"uuid",
		    		"job_id",
		    		"dateTime",
		    		"deviceSerialNumber",
		    		"deviceFirmwareVersion",
		    		"logNumber",
		    		"scanArea",
		    		"floor",
		    		"room",
		    		"compass",
		    		"damageVisible",
		    		"notes",
		    		"gainSetting",
		    		"sensorId",
		    		"howUsed",
		    		"howPositioned",
		    		"flags",
		    		"status",
		    		"moistureoffset",
		    		"moistureslope",
		    		"moisturedelta",
		    		"moisturemin",
		    		"moisturemax",
		    		"batteryvolt",
		    		"data"
		    };
		    
		    String sortOrder = "dateTime DESC";
		    long JobId = bundle.getLong("JobId");
		    // Built the same way as the job filter: job 7 gives job_id=7.
		    String Filter = "job_id=" + JobId;
		    loader =  new CursorLoader(this, ttcontentprovider.SCAN_CONTENT_URI, projColumns, Filter, null, sortOrder);
			}
			                 
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// All three branches share one try; an exception in any of them is logged and the rest
			// of that branch is skipped, leaving its widget as it was.
			try
			{
			int id = loader.getId();
	
			if(id == GETADDRESSES_LOADER_ID)
			{
				List<Location> LocationList = new ArrayList<Location>();
 	   				// An empty cursor gives an empty list and an empty adapter rather than keeping
 	   				// the old addresses; this branch calls moveToFirst without a null check, so a
 	   				// null cursor lands in the catch.
 	   				if (cursor.moveToFirst()){
 	   					do {
 	   						long Id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
 	   						String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
 	   						String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
 	   						int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
 	   						Location l = new Location (Id, uuid, address, status);
 	   						LocationList.add(l);
 	   					}
 	   					while(cursor.moveToNext());
 	   				}
  	   		  locationslist = LocationList;
    	      	// A new ArrayAdapter is made on each load; the dropdown shows each Location's
    	      	// toString text and filters on it as the user types.
    	      	ArrayAdapter<Location> adapter =
    	      		    new ArrayAdapter<Location>(this,
    	      		                R.layout.simple_dropdown_item_1line, locationslist);
    	      	address.setAdapter(adapter);
			}
			if(id == GETJOBS_LOADER_ID)
			{
				List<Job> JobList = new ArrayList<Job>();
					// Unlike the other branches, this one checks for a null or empty cursor first;
					// in either case jobslist becomes an empty list.
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								do {
									long Id = cursor.getLong(cursor
											.getColumnIndexOrThrow("_id"));
									String uuid = cursor.getString(cursor
											.getColumnIndexOrThrow("uuid"));
									long locationId = cursor.getLong(cursor
											.getColumnIndexOrThrow("location_id"));
									int dateTime = cursor.getInt(cursor
											.getColumnIndexOrThrow("dateTime"));
									String number   = cursor.getString(cursor
											.getColumnIndexOrThrow("number"));
									String customerName = cursor.getString(cursor
											.getColumnIndexOrThrow("customerName"));
									String operatorId = cursor.getString(cursor
											.getColumnIndexOrThrow("operatorId"));
									String buildingCategory = cursor.getString(cursor
											.getColumnIndexOrThrow("buildingCategory"));
									String jobType = cursor.getString(cursor
											.getColumnIndexOrThrow("jobType"));
									int flags = cursor.getInt(cursor
											.getColumnIndexOrThrow("flags"));
									int status = cursor.getInt(cursor
											.getColumnIndexOrThrow("status"));
									Job j = new Job (Id, uuid, locationId, dateTime, number, customerName, operatorId, buildingCategory, jobType, flags, status);
									
									JobList.add(j);
								} while (cursor.moveToNext());
							}
						}
					}
				this.jobslist = JobList;
    			ArrayAdapter<Job> adapter =
  	      		    new ArrayAdapter<Job>(this.address.getContext(), R.layout.simple_dropdown_item_1line, jobslist);
  	  		jobs.setAdapter(adapter);
  	  		// Clearing the job text after setting the new adapter leaves no job preselected;
  	  		// setText also fires the job watcher.
  	  		jobs.setText("");
  	  		scans.setAdapter(null);
  	  		scanstext.setVisibility(View.INVISIBLE);
        }
			if(id == GETSCANS_LOADER_ID)
			{
				List<Scan> ScanList = new ArrayList<Scan>();
 	   				if (cursor.moveToFirst()){
 	   					do {
 	   						long Id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
 	   						String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
 	   						long jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"));
 	   						long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("dateTime"));
 	   						String deviceSerialNumber = cursor.getString(cursor.getColumnIndexOrThrow("deviceSerialNumber"));
 	   						String deviceFirmwareVersion = cursor.getString(cursor.getColumnIndexOrThrow("deviceFirmwareVersion"));
 	   						int logNumber = cursor.getInt(cursor.getColumnIndexOrThrow("logNumber"));
 	   						String scanArea = cursor.getString(cursor.getColumnIndexOrThrow("scanArea"));
 	   						String floor = cursor.getString(cursor.getColumnIndexOrThrow("floor"));
 	   						String room = cursor.getString(cursor.getColumnIndexOrThrow("room"));
 	   						String compass = cursor.getString(cursor.getColumnIndexOrThrow("compass"));
 	   						boolean damageVisible;
 	   						// Any value above zero counts as visible; zero or a negative value
 	   						// does not.
 	   						if (cursor.getInt(cursor.getColumnIndexOrThrow("damageVisible")) > 0)
 	   							damageVisible = true;
 	   						else
 	   							damageVisible = false;
 	   						String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
 	   						int gainSetting = cursor.getInt(cursor.getColumnIndexOrThrow("gainSetting"));
 	   						int sensorId = cursor.getInt(cursor.getColumnIndexOrThrow("sensorId"));
 	   						String howUsed = cursor.getString(cursor.getColumnIndexOrThrow("howUsed"));
 	   						String howPositioned = cursor.getString(cursor.getColumnIndexOrThrow("howPositioned"));
 	   						int flags = cursor.getInt(cursor.getColumnIndexOrThrow("flags"));
 	   						int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
 	   						// These columns are read as strings and parsed; a NULL value makes
 	   						// Float.valueOf throw, which sends the whole scan load into the catch
 	   						// before scanslist is replaced.
 	   						float directmoistoffset = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("moistureoffset")));
 	   						float directmoistslope = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("moistureslope")));
 	   						float directmoistdelta = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("moisturedelta")));
 	   						int directmoistmin = cursor.getInt(cursor.getColumnIndexOrThrow("moisturemin"));
 	   						int directmoistmax = cursor.getInt(cursor.getColumnIndexOrThrow("moisturemax"));
 	   						float batteryvolt = Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("batteryvolt")));
 	   						byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));
 	   						Scan s = new Scan (Id, uuid, jobId, dateTime, deviceSerialNumber, deviceFirmwareVersion, logNumber, scanArea, floor, room, compass, damageVisible, notes, gainSetting, sensorId, howUsed, howPositioned, flags, status, directmoistoffset, directmoistslope, directmoistdelta, directmoistmin, directmoistmax, batteryvolt, data);
 	   						ScanList.add(s);
 	   					}
 	   					while(cursor.moveToNext());
 	   				}
				this.scanslist = ScanList;
        // Three parallel arrays feed CustomList: a sync icon, a sensor icon and a label per scan.
        // The icon arrays get an entry only for values they recognise, so they can be shorter than
        // scanslist.
        Integer[] imageId = generateSyncImageList(scanslist);
        Integer[] otherimageId = generateSensorImageList(scanslist);
        String[] web = generateSyncTextList(scanslist);
  	        CustomList adapter = new
  	                CustomList(JobListActivity.this, web, imageId, otherimageId, scanslist);
				scans.setAdapter(adapter);
				
				// The scans heading is shown only when at least one scan was loaded.
				if (adapter.isEmpty())
				{
					scanstext.setVisibility(View.INVISIBLE);
				}
				else
				{
					scanstext.setVisibility(View.VISIBLE);
				}
				
				// Hides the soft keyboard once the scans are shown.
				imm.hideSoftInputFromWindow(jobs.getWindowToken(), 0);
			}
			}
			catch (Exception e)
			{
				Log.e("JobListActivity", e.toString());
			}
		}

		/**
		 * Each load copies the rows into model objects and keeps no reference to the cursor, so
		 * there is nothing to release here.
		 */
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		/**
		 * One label per scan, in list order, taken from Scan.toString.
		 */
		private String[] generateSyncTextList(List<Scan> Scans) {
      List<String> strings = new ArrayList<String>();

      for (Scan scan : Scans) {

          strings.add(scan.toString());
      }

      return strings.toArray(new String[strings.size()]);
    }

    /**
     * Maps each scan's status to a cloud icon by comparing it with the Syncstatus ordinals; a
     * status that is neither SENT nor NOTSENT adds no entry.
     */
    private Integer[] generateSyncImageList(List<Scan> Scans) {
      List<Integer> pics = new ArrayList<Integer>();

      for (Scan scan : Scans) {
        if (scan.getStatus() == MyApplication.Syncstatus.SENT.ordinal())
        	pics.add(R.drawable.cloudcheck);
        if (scan.getStatus() == MyApplication.Syncstatus.NOTSENT.ordinal())
        	pics.add(R.drawable.cloudalert);
      }

      return pics.toArray(new Integer[pics.size()]);
    }
    
    /**
     * Maps each scan's sensorId to an icon using the same three sensor ids that pick the preview
     * activity in the scan click handler; any other id adds no entry.
     */
    private Integer[] generateSensorImageList(List<Scan> Scans) {
      List<Integer> pics = new ArrayList<Integer>();

      for (Scan scan : Scans) {
        if (scan.getSensorId() == TTMessage.SensorId.RadarSensor.getValue())
        	pics.add(R.drawable.radar);
        if (scan.getSensorId() == TTMessage.SensorId.TemperatureSensor.getValue())
        	pics.add(R.drawable.temperature);
        if (scan.getSensorId() == TTMessage.SensorId.MoistureSensor.getValue())
        	pics.add(R.drawable.moisture);
      }

      return pics.toArray(new Integer[pics.size()]);
    }

}
