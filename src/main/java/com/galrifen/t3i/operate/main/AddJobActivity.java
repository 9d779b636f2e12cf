/*
 * Lets the user pick or type a job date for the last selected location, then either creates a new
 * job or returns the ID of the job already on that date. The location's jobs are read
 * synchronously in onCreate into the static jobs list and replaced when the cursor loader
 * finishes; getDates, getDate, getJobId and populateJobFields all read that shared list. Choosing
 * a date that matches a loaded job fills the other fields and locks them, while an unknown date
 * clears and unlocks them. On Done the chosen ID is returned under JOB_ID and saved as the last
 * job.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentprovider;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Job;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class AddJobActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

	AutoCompleteTextView datetime;
	AutoCompleteTextView jobnumber;
	EditText customername;
	EditText operatorid;
	TextView labelbuildingcategory;
	AutoCompleteTextView buildingcategory;
	TextView labeljobtype;
	AutoCompleteTextView jobtype;
	ImageView calendar;
	ImageView calendardelete;
	TextView mandatoryfield;
	Button donebutton;
	Button cancelbutton;
	/**
	 * Static, so it is shared by every instance of this activity and outlives it; onCreate and
	 * onLoadFinished both overwrite it.
	 */
	static List<Job> jobs;

	/**
	 * Request code that onActivityResult matches to recognise the calendar picker's reply.
	 */
	static final int ACTION_INITIATE_CALENDAR_PICKER = 0;

	/**
	 * Loader ID checked in onCreateLoader; any other ID gets no loader.
	 */
	private static final int GETJOB_LOADER_ID = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set the layout header content view
		setContentView(R.layout.activity_add_job);
		
		//pass the location_id to the cursor loader
		Bundle lastlocation = new Bundle();
		// The location ID travels in the bundle under LastLocation, which onCreateLoader reads to
		// build its selection.
		lastlocation.putLong("LastLocation", UserPreferences.getLastLocation());
		
		getLoaderManager().initLoader(GETJOB_LOADER_ID, lastlocation, this);
		
		// Filled directly here so the date default and field setup below can use jobs before the
		// loader delivers anything.
		jobs = ttcontentproviderhelper.GetJobs(UserPreferences.getLastLocation());
		
		donebutton = (Button) findViewById(R.id.addjob_donebutton);
		cancelbutton = (Button) findViewById(R.id.addjob_cancelbutton);
		
		datetime = (AutoCompleteTextView) findViewById(R.id.AddJob_ACTV_Date);
		jobnumber = (AutoCompleteTextView) findViewById(R.id.AddJob_ACTV_JobNumber);
		jobtype = (AutoCompleteTextView) findViewById(R.id.AddJob_ACTV_JobType);
		customername = (EditText) findViewById(R.id.AddJob_EditText_CustomerName);
		operatorid = (EditText) findViewById(R.id.AddJob_EditText_OperatorId);
		buildingcategory = (AutoCompleteTextView) findViewById(R.id.AddJob_ACTV_BuildingCategory);
		
		labelbuildingcategory = (TextView) findViewById(R.id.AddJob_Text_BuildingCategory);
		// The asterisk marks the two fields Done refuses when blank; job number, customer name and
		// operator ID may be left empty.
		labelbuildingcategory.setText(getString(R.string.Building_Category) + "*");
		labeljobtype = (TextView) findViewById(R.id.AddJob_Text_JobType);
		labeljobtype.setText(getString(R.string.Job_Type) + "*");
		mandatoryfield = (TextView) findViewById(R.id.addjob_mandatoryfield);
		mandatoryfield.setText("(*) " + getString(R.string.Mandatory_Field));
		calendar = (ImageView) findViewById(R.id.AddJob_Image_Calendar);
		calendardelete = (ImageView) findViewById(R.id.AddJob_Image_ClearText);
		
		
		//set the default "date"
		if (jobs.size() == 0)
		{
			//no records
			
			Date currentdate = new Date();
			
			//set time to 00:00:00
			currentdate.setHours(0);
			currentdate.setMinutes(0);
			currentdate.setSeconds(0);
			// Only the formatted date string is used, with the time fields zeroed first.
			String today = MyApplication.dateformat.format(currentdate);
			
			datetime.setText(today);			
		}
		else
		{
			//get the date
			
			long lastjobid = UserPreferences.getLastJob();
			
			// The form opens on the last saved job's date and details; if that ID is not in jobs,
			// the date is empty and the fields are cleared and unlocked.
			datetime.setText(getDate(lastjobid));
			
			//populate the fields
			populateJobFields(lastjobid);
			
			//dropdown for date
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_dropdown_item_1line,getDates());
			// One suggestion per loaded job, in list order; this adapter is built once and is not
			// rebuilt when the loader later replaces jobs.
			datetime.setAdapter(adapter);			
		}
			
		//dropdown for job type
		ArrayAdapter<String> JTadapter = new ArrayAdapter<String>(this,R.layout.simple_dropdown_item_1line,getJobTypes());
		jobtype.setAdapter(JTadapter);
		
		//dropdown for building category
		ArrayAdapter<String> BCadapter = new ArrayAdapter<String>(this,R.layout.simple_dropdown_item_1line,getBuildingCategories());
		buildingcategory.setAdapter(BCadapter);
		
		
		cancelbutton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		donebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				try
				{
		    		String dateString = datetime.getText().toString();
		    		if (dateString.equals(""))
		    		{
		    			datetime.setError(getString(R.string.Please_select_a_date));
		    			datetime.requestFocus();
		    			return;
		    		}
		    		
		    		String myjobtype = jobtype.getText().toString();
		    		if (myjobtype.equals(""))
		    		{
		    			jobtype.setError(getString(R.string.Cannot_be_blank));
		    			jobtype.requestFocus();
		    			return;
		    		}
		    		
		    		String bldgcategory = buildingcategory.getText().toString();
		    		if (bldgcategory.equals(""))
		    		{
		    			buildingcategory.setError(getString(R.string.Cannot_be_blank));
		    			buildingcategory.requestFocus();
		    			return;
		    		}
		    		
		    		// Starts as the last job ID; both branches that reach setLastJob replace it.
		    		long rowid = UserPreferences.getLastJob();
		    		
		    		// isDateValid parses leniently, but the strict parse below can still throw
		    		// ParseException. The catch then shows the invalid-date toast and keeps the
		    		// form open, as an invalid date does.
		    		if (AddJobActivity.isDateValid(dateString))
		    		{	
		    			DateFormat df = new SimpleDateFormat(MyApplication.dateformat.toPattern());
			    		df.setLenient(false);
			    		// Strict parsing rejects out-of-range fields that the lenient check
			    		// accepted, such as a day or month past its limit.
			    		Date date = df.parse(dateString);
			    		// The existing-date branch multiplies this value by 1000 to get
			    		// milliseconds, so the code treats it as seconds.
			    		long DBdate = MyApplication.db.toDBDate(date);
			    		
			    		// A new job is created only when no loaded job formats to exactly the same
			    		// date string.
			    		if (!Contains(getDates(),MyApplication.dateformat.format(date)))
			    		{
			    			//add the job date
			    			String uuid = UUID.randomUUID().toString();
			    			// The new job gets a random UUID, the last location, the form's five
			    			// text fields and a final argument of 0.
			    			rowid = ttcontentproviderhelper.AddJob(uuid, UserPreferences.getLastLocation(), DBdate, 
			    					jobnumber.getText().toString(), 
			    					customername.getText().toString(), 
			    					operatorid.getText().toString(), 
			    					buildingcategory.getText().toString(), 
			    					jobtype.getText().toString(), 
			    					0);
			    			
			    			//return the job ID
			    			Intent resultIntent = new Intent();
			    			resultIntent.putExtra("JOB_ID", rowid);
			    			setResult(Activity.RESULT_OK,resultIntent);    			
			    		}
			    		else
			    		{
			    			// Turns the stored date back into a string, for example 86400 becomes
			    			// 86,400,000 ms, and getJobId returns the job whose dateTime matches
			    			// it, or 0 if none does.
			    			rowid = getJobId(MyApplication.dateformat.format(DBdate*1000));
			    			//return the job ID
			    			Intent resultIntent = new Intent();
			    			resultIntent.putExtra("JOB_ID", rowid);
			    			setResult(Activity.RESULT_OK,resultIntent);
			    		}
	    		
		    		}
		    		else
		    		{
		    			// Reached when even the lenient parse fails; returning here skips
		    			// setLastJob and keeps the form open.
		    			Toast.makeText(getApplicationContext(), getString(R.string.Invalid_Date), Toast.LENGTH_LONG).show();
		    			return;
		    		}
		    		
		    		//save the last job
		    		UserPreferences.setLastJob(rowid);
				}
	    		catch (ParseException ex)
		    	{
		    		Toast.makeText(getApplicationContext(), getString(R.string.Invalid_Date), Toast.LENGTH_LONG).show();
		    		return;
		    	}
				
				// Runs on every path past the blank-field and date checks.
				finish();
			}
		});
		
		//CALENDAR PICKER INITIATE BUTTON
		calendar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//create an intent to initiate the calendar picker
	    		Intent InitiateCalendarPicker = new Intent(getApplicationContext(), CalendarPickerActivity.class);
	    		// The picked date comes back through onActivityResult under
	    		// ACTION_INITIATE_CALENDAR_PICKER.
	    		startActivityForResult(InitiateCalendarPicker, ACTION_INITIATE_CALENDAR_PICKER);
			}
		});
		
		
		calendardelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the date also resets the other fields: passing -1 makes the lookup fall
				// through to clearing and unlocking them when no job has that ID.
				datetime.setError(null);
				datetime.setText("");
				populateJobFields(-1);				
			}
		});
		
		//show the suggestion list when touched
        datetime.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	// Opens the dropdown on every touch; returning false lets the normal touch
            	// handling, such as placing the cursor, continue.
            	datetime.showDropDown();
            	
                return false;
            }
        });
        
        //disable text input
		jobtype.setKeyListener(null);
		
        jobtype.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	jobtype.showDropDown();
            	
                return false;
            }
        });
        
        //disable text input
		buildingcategory.setKeyListener(null);
		        
        buildingcategory.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	buildingcategory.showDropDown();
            	
                return false;
            }
        });     
        
        datetime.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    		{
	    		// The field already holds the chosen suggestion here, so its job is found and the
	    		// form is filled and locked to match.
	    		String DateString = datetime.getText().toString();
	    		
	    		if (AddJobActivity.isDateValid(DateString))
	    		{
	    			long jobId = getJobId(DateString);
	    			
	    			//populate the fields
	    			populateJobFields(jobId);
	    		}
	    	}
	    });
        
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The buttons row gets an eighth of the display height, for example 1920 px gives 240 px;
		// the params object is changed in place before the first layout.
		int screenheight = size.y;
		
		ViewGroup.LayoutParams lp = ((LinearLayout)findViewById(R.id.AddJob_LinearLayout_Buttons)).getLayoutParams();
		lp.height = screenheight/8;
	}
	
	
	/**
	 * Fills the form from the first job with this ID and disables the fields, so an existing job
	 * is shown read-only; with no match every field is blanked and enabled for a new job.
	 */
	private void populateJobFields(long jobid)
	{
		boolean bFound = false;
		for (Job job : jobs)
		{
			if (job.getID() != jobid)
				continue;
			
			bFound = true;
			
			//found the record
			jobnumber.setText(job.getNumber());
			customername.setText(job.getCustomerName());
			operatorid.setText(job.getOperatorId());
			jobtype.setText(job.getJobType());
			buildingcategory.setText(job.getBuildingCategory());					
			
			//disable fields
			jobnumber.setEnabled(false);
			customername.setEnabled(false);
			operatorid.setEnabled(false);
			jobtype.setEnabled(false);
			buildingcategory.setEnabled(false);
			
			break;
		}
		
		if (!bFound)
		{
			//unable to find the date in the joblist
			jobnumber.setText("");
			customername.setText("");
			operatorid.setText("");
			jobtype.setText("");
			buildingcategory.setText("");
			
        	//enable fields
			jobnumber.setEnabled(true);
			customername.setEnabled(true);
			operatorid.setEnabled(true);
			jobtype.setEnabled(true);
			buildingcategory.setEnabled(true);
		}
	}
	
	
	//dates come from job list
	private String[] getDates()
	{
		String[] arr;
		
		if (jobs.size() == 0)
		{
			arr = new String[0];
		}
		else
		{
			List<String> dates = new ArrayList<String>();
			for(Job j : jobs)
			{
				// Dates go through fromDBDate here, while getDate and getJobId multiply by 1000
				// directly; two jobs on one day give two equal entries.
				Date d = MyApplication.db.fromDBDate(j.getDateTime());
				dates.add(MyApplication.dateformat.format(d));
		    }
            arr = dates.toArray(new String[dates.size()]);
		}
		
		return arr;
	}
	
	
	/**
	 * Returns the formatted date of the first job with this ID, or an empty string when none
	 * matches; dateTime is taken as seconds, so 86400 becomes 86,400,000 ms.
	 */
	private String getDate(long jobid)
	{
		String retval = "";
		
		for (Job job : jobs)
		{
			if (job.getID() == jobid)
			{
				//found the record
				retval = MyApplication.dateformat.format(new Date(job.getDateTime()*1000));
				break;
			}
		}
		
		return retval;
	}
	
	/**
	 * Exact, case-sensitive match: contentEquals compares the characters, so a string that differs
	 * only in case counts as absent.
	 */
	private boolean Contains(String[] source, String target)
	{
		boolean retval = false;
		for (String s: source)
		{
			if (s.contentEquals(target) == true)
			{
				retval = true;
				break;
			}
		}
		return retval;
	}
	
	/**
	 * Localized strings in a fixed order; the job stores the displayed text, so the stored value
	 * depends on the device language.
	 */
	private String[] getJobTypes()
	{
		List<String> jobTypes = new ArrayList<String>();
		
		jobTypes.add(getString(R.string.Inspection));
		jobTypes.add(getString(R.string.Initial));
		jobTypes.add(getString(R.string.Follow_Up));
		jobTypes.add(getString(R.string.Annual));
		jobTypes.add(getString(R.string.Other));
		
		return jobTypes.toArray(new String[jobTypes.size()]);
	}
	
	/**
	 * Works like getJobTypes, for the three building categories.
	 */
	private String[] getBuildingCategories()
	{
		List<String> buildingCategories = new ArrayList<String>();
		
		buildingCategories.add(getString(R.string.Residential));
		buildingCategories.add(getString(R.string.Industrial));
		buildingCategories.add(getString(R.string.Commercial));
		
		return buildingCategories.toArray(new String[buildingCategories.size()]);
	}
	
	/**
	 * Lenient check: out-of-range fields roll over, and only text the pattern cannot match at all
	 * makes this return false.
	 */
	public static boolean isDateValid(String date){
	       boolean dateiscorrect = true; //assume date is correct
	        try{
	        	DateFormat df = new SimpleDateFormat(MyApplication.dateformat.toPattern());
	        	df.setLenient(true);
	            df.parse(date);
	        }catch(ParseException ex){
	            dateiscorrect = false;
	        }
	        return dateiscorrect;
	    }
	
	
	//returns 0 if the date isn't found, otherwise it returns the ID of the selected date
	public long getJobId(String DateString)
	{
		// Parses strictly and compares exact milliseconds, so a parse result of 86,400,000 matches
		// a dateTime of 86400; a parse failure is swallowed and leaves 0.
		long retval = 0;
		
		try
		{
			DateFormat df = new SimpleDateFormat(MyApplication.dateformat.toPattern());
			df.setLenient(false);
			Date targetdate = df.parse(DateString);
			
			long targetdatemillis = targetdate.getTime();
			
			for (Job job : jobs)
			{
				long dbdatemillis = job.getDateTime() * 1000; //1000 converts sec to millisec
				
				if (targetdatemillis == dbdatemillis)
				{
					//found the record
					retval = job.getID();
					break;
				}
			}
		}
		catch (Exception ex)
		{
		}
		
		return retval;
	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 switch(requestCode)
		 {	
			case ACTION_INITIATE_CALENDAR_PICKER:
			{
				// Only RESULT_OK changes the date; any other result code for this request still
				// reaches the error clearing below.
				switch(resultCode)
				{
					case RESULT_OK:
					{
						//get the date requested from the calendar
						long date = data.getLongExtra("DATE", 0);
						
						// DATE is read as epoch milliseconds, defaulting to 0, and format accepts
						// the boxed long as a time value.
						String DateString = MyApplication.dateformat.format(date);
						long jobid = getJobId(DateString);
						
						datetime.setText(DateString);
						
						populateJobFields(jobid);
					}
				}
				
				//remove error
				datetime.setError(null);
			}
		 }      
	 }
	 
	 //Instantiate and return a new Loader for the given ID (the loader ID we specified in initLoader when we constructed this activity)
	 @Override
	 public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		 //make sure we are working with the correct loader
		 if (id == GETJOB_LOADER_ID) {
			 //define cursor loader params
 			 String[] projection = null;
 			 String sortOrder = null;
 			 String selection = null;
 			 
 			 projection = new String[]{"_id","uuid","location_id","dateTime","number","customerName",
 					 "operatorId","buildingCategory","jobType","status","flags"};
 			 sortOrder = "dateTime DESC";
 			 // The location ID is joined into the selection as a number, and getLong gives 0 if
 			 // the key is absent; the sort puts the newest dateTime first.
 			 selection = "location_id=" + args.getLong("LastLocation"); //my query
 			 //return the new cursor loader
 			 return new CursorLoader(this, ttcontentprovider.JOB_CONTENT_URI, projection, selection, null, sortOrder);
		 }
		 else
		 {
			 //default
			 return null; 
		 }
	 }
	  
	 @Override
	 public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		 
			try
			   {
				 List<Job> JobList= new ArrayList<Job>();
				 
				 // A null or empty cursor leaves JobList empty, so jobs becomes an empty list.
				 if (c != null && c.getCount() > 0)
				 {
				 if (c.moveToFirst()) 
				 {
				 		do
				 		{
				 			long Id = 			c.getLong(c.getColumnIndexOrThrow("_id"));
				 			String uuid = 		c.getString(c.getColumnIndexOrThrow("uuid"));
				 			long locationId = 	c.getLong(c.getColumnIndexOrThrow("location_id"));
				 			// dateTime is read with getInt, and the Job constructor takes flags
				 			// before status, unlike the projection order.
				 			int dateTime = 		c.getInt(c.getColumnIndexOrThrow("dateTime"));
				 			String number = 	c.getString(c.getColumnIndexOrThrow("number"));
				 			String customerName = c.getString(c.getColumnIndexOrThrow("customerName"));
				 			String operatorId = c.getString(c.getColumnIndexOrThrow("operatorId"));
				 			String buildingCategory = c.getString(c.getColumnIndexOrThrow("buildingCategory"));
				 			String jobType = c.getString(c.getColumnIndexOrThrow("jobType"));
				 			int flags = c.getInt(c.getColumnIndexOrThrow("flags"));			
				 			int status = c.getInt(c.getColumnIndexOrThrow("status"));
				 			
				 			Job j = new Job(Id,uuid,locationId,dateTime,number,customerName,operatorId,buildingCategory,jobType,flags,status);
				 			
				 			JobList.add(j);
				 			
				 		}
				 		while (c.moveToNext() == true);
				 	}
					 
					c.close();
				 }
				 
				// The shared list is replaced only when every row reads cleanly; on an exception
				// the catch closes the cursor and jobs keeps its earlier contents.
				jobs = JobList;
		     }
	         catch(Exception ex)
	         {
	        	 if (c != null)
	        	 {
	        		 if (c.isClosed() == false)
	        			 c.close();
	        	 }
	         }
	     
	         finally
	         {       
	            // Closes the cursor on every path unless it was already closed above.
	            if (c != null)
	            {
	            	if (c.isClosed() == false)
	            		c.close();
	            }
	         }
	 }

	/**
	 * No cursor is kept after onLoadFinished, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) 
	{
	} 


}
