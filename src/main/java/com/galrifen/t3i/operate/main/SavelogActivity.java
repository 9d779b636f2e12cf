/*
 * Collects the details of one scan (location, job, log number, area, floor, room, compass heading,
 * how the device was used and positioned, visible damage and notes), writes them into the
 * TTScanLog handed over in the "Log" extra, and stores it through ttcontentproviderhelper as a
 * scan row plus serialized document bytes. Location and job are chosen by starting
 * AddLocationActivity and AddJobActivity for a result, and onActivityResult refreshes the fields
 * from the returned ids. The static locations and jobs lists are loaded in onCreate, reloaded by
 * GetAddress, getJobDate and onActivityResult, and cleared in onDestroy. getFloors and getRooms
 * read jobs to build choices from the job's building category and the chosen area. Saving is gated
 * on the UserPreferences last location and last job ids, where a negative id means none is chosen.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Job;
import com.galrifen.t3i.operate.main.database.Location;
import com.galrifen.t3i.operate.main.database.Scan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SavelogActivity extends Activity {
	
	EditText lognumEdit;
	EditText locationEdit;
	EditText jobEdit;
	EditText notesEdit;
	EditText floorNumber;
	EditText roomNumber;
	AutoCompleteTextView area;
	AutoCompleteTextView floor;
	AutoCompleteTextView room;
	AutoCompleteTextView howused;
	AutoCompleteTextView howpositioned;
	TextView currentjob;
	TextView currentlocation;
	TextView mandatoryfield;
	AutoCompleteTextView compass;
	Button savebutton;
	Button cancelbutton;
	CheckBox damagevisibleCheck;
	boolean saveClicked;
	
	/**
	 * Set in onCreate and used by the save handler's error path as the Toast context.
	 */
	static Activity thisActivity;
	
	/**
	 * Static, so shared by every instance of this screen. getFloors and getRooms return empty
	 * arrays while jobs is null.
	 */
	static List<Location> locations = null;
	static List<Job> jobs = null;
	
	/**
	 * The scan record being edited. It is written to the saved state under "Log" so it survives
	 * the screen being recreated.
	 */
	TTScanLog log;
	
	/**
	 * Request codes passed to startActivityForResult by the touch listeners and matched by the
	 * switch in onActivityResult.
	 */
	public static final int ACTION_INITIATE_NEW_LOCATION = 1;
	public static final int ACTION_INITIATE_NEW_JOB = 2;
	
	
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one onCreate reads back. putSerializable needs TTScanLog to be
		// Serializable.
		outState.putSerializable("Log", log);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Clearing the statics makes the next onCreate load fresh lists.
		locations = null;
		jobs = null;
		log = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_log);
		
		thisActivity = this;
		
		locations = ttcontentproviderhelper.GetAddresses();
		// The job list is loaded per location, which is why a new location later resets the chosen
		// job.
		jobs = ttcontentproviderhelper.GetJobs(UserPreferences.getLastLocation());
		
		locationEdit = (EditText)findViewById(R.id.SaveLog_EditLocation);
		
		jobEdit = (EditText)findViewById(R.id.SaveLog_Edit_Job);
		
		lognumEdit = (EditText)findViewById(R.id.SaveLog_Edit_LogNum);
		area = (AutoCompleteTextView)findViewById(R.id.SaveLog_ACTV_Area);
		floor = (AutoCompleteTextView)findViewById(R.id.SaveLog_ACTV_Floor);
		room = (AutoCompleteTextView)findViewById(R.id.SaveLog_ACTV_Room);
		howused = (AutoCompleteTextView)findViewById(R.id.SaveLog_ACTV_HowUsed);
		howpositioned = (AutoCompleteTextView)findViewById(R.id.SaveLog_ACTV_Positioned);
		compass = (AutoCompleteTextView)findViewById(R.id.SaveLog_ACTV_Compass);
		notesEdit = (EditText)findViewById(R.id.SaveLog_Edit_Notes);
		floorNumber = (EditText)findViewById(R.id.SaveLog_Edit_FloorNumber);
		roomNumber = (EditText)findViewById(R.id.SaveLog_Edit_RoomNumber);
		cancelbutton = (Button)findViewById(R.id.SaveLog_CancelButton);
		savebutton = (Button)findViewById(R.id.SaveLog_SaveButton);
		currentlocation = (TextView)findViewById(R.id.SaveLog_Text_CurrentLocation);
		currentjob = (TextView)findViewById(R.id.SaveLog_Text_CurrentJob);
		// The asterisk marks these two as required, matching the legend set on mandatoryfield
		// below.
		currentlocation.setText(getString(R.string.Current_Location) + "*");
		currentjob.setText(getString(R.string.Current_Job) + "*");
		
		mandatoryfield = (TextView)findViewById(R.id.SaveLog_Text_MandatoryField);
		mandatoryfield.setText("(*) " + getString(R.string.Mandatory_Field));
		damagevisibleCheck = (CheckBox)findViewById(R.id.SaveLog_CheckBox_DamageVisible);
		
		// These four choice lists are fixed. The floor and room adapters are only attached once an
		// area is picked, through populatefloors and populaterooms.
		ArrayAdapter<String> compassadapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line,getCompass());
		compass.setAdapter(compassadapter);
		
		ArrayAdapter<String> howusedadapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line,getHowUsed());
		howused.setAdapter(howusedadapter);
		
		ArrayAdapter<String> howpositionedadapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line,getHowPositioned());
		howpositioned.setAdapter(howpositionedadapter);
		
		ArrayAdapter<String> areaadapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line,getAreas());
		area.setAdapter(areaadapter);

		// A negative id means no location has been picked yet, so "None" is shown instead of an
		// address.
		if(UserPreferences.getLastLocation()<0){
			locationEdit.setText("None");	
		}else{
			locationEdit.setText(GetAddress(UserPreferences.getLastLocation()));
		}
		
		if(UserPreferences.getLastJob()<0){
			jobEdit.setText("None");			
			lognumEdit.setText("");
		}else{
			jobEdit.setText(getJobDate(UserPreferences.getLastJob()));
			// Prefills the log number with one more than the highest number already saved for this
			// job.
			Integer nextlognum = getNextLogNumber(UserPreferences.getLastJob());
			lognumEdit.setText(Integer.toString(nextlognum));
		}
       
        // log is set from the "Log" extra on a fresh start, and from the saved state when the
        // screen is recreated; writetolog and the save handler expect it to be non-null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                log = null;
            } else {
                log = (TTScanLog)extras.getSerializable("Log");
            }
        } else {
            log = (TTScanLog)savedInstanceState.getSerializable("Log");
        }
    
        // Touching the field opens the picker instead of editing text. Returning false leaves the
        // event unconsumed, so the EditText still handles it as usual.
        locationEdit.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					Intent InitiateNewLocation = new Intent(getApplicationContext(),AddLocationActivity.class);
					startActivityForResult(InitiateNewLocation, ACTION_INITIATE_NEW_LOCATION);					
				}
				return false;
			}
		});
		
		jobEdit.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent InitiateNewJob = new Intent(getApplicationContext(),AddJobActivity.class);
					startActivityForResult(InitiateNewJob, ACTION_INITIATE_NEW_JOB);
				}
				return false;
			}
		});
		
		area.setKeyListener(null);// Disable key listener(disable keyboard appearance)
		area.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				// Runs on every touch event, not only ACTION_DOWN, so the list opens as soon as
				// the field is touched.
				area.showDropDown();
				return false;
			}
		});
		// Floors and rooms depend on the area chosen, so picking an area rebuilds both lists and
		// clears any earlier floor or room entry.
		area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				populatefloors();
				populaterooms();
			}
		});
		
		floor.setKeyListener(null);// Disable key listener(disable keyboard appearance)
		floor.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				floor.showDropDown();
				return false;
			}
		});
		
		// Unlike the other dropdowns, room keeps its key listener, so a room name can also be
		// typed.
		room.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				room.showDropDown();
				return false;
			}
		});
		
		compass.setKeyListener(null);// Disable key listener(disable keyboard appearance)
		compass.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				compass.showDropDown();
				return false;
			}
		});
		
		howused.setKeyListener(null);// Disable key listener(disable keyboard appearance)
		howused.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				howused.showDropDown();
				return false;
			}
		});
		
		howpositioned.setKeyListener(null);// Disable key listener(disable keyboard appearance)
		howpositioned.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				howpositioned.showDropDown();
				return false;
			}
		});
		
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		savebutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Disabled while saving so a second tap cannot store the scan twice. Every early
				// return and the error path turn it back on.
				savebutton.setEnabled(false);
				
				try {
					// Validation reads the stored preference ids, not the text in the fields, so a
					// field showing "None" fails here.
					if(UserPreferences.getLastLocation()<0){
						locationEdit.setError(getString(R.string.Cannot_be_blank));
						locationEdit.requestFocus();
						savebutton.setEnabled(true);
						return;
					}
					
					if(UserPreferences.getLastJob()<0){
						jobEdit.setError(getString(R.string.Cannot_be_blank));
						jobEdit.requestFocus();
						savebutton.setEnabled(true);
						return;
					}
					
					// An empty or non-numeric log number throws here. The catch below then shows
					// the error toast and keeps the screen open.
					writetolog();
					
					// A fresh random id is made for each save and passed as the scan's session id.
					String SessionGUID = UUID.randomUUID().toString();
					
					Log.i("slope", log.getMoistureSlope().toString());
					// The scan row is filed under the last chosen job. The date goes through
					// toDBDate, and sensor id and flags are stored as their raw getValue()
					// numbers.
					long scanid = ttcontentproviderhelper.AddScan(SessionGUID,UserPreferences.getLastJob(),
							MyApplication.db.toDBDate(log.getDateTime()), 
							log.getDeviceSerialNumber(), 
							log.getDeviceFirmwareVersion(), 
							log.getLogNumber(), 
							log.getScanArea(), 
							log.getFloor(), 
							log.getRoom(), 
							log.getCompass(), 
							log.getDamageVisible(), 
							log.getTextNote(), 
							log.getGainSetting(), 
							log.getSensorId().getValue(), 
							log.getHowUsed(), 
							log.getHowPositioned(), 
							log.getFlags().getValue(), 
							log.getMoistureOffset(), 
							log.getMoistureSlope(),
							log.getMoistureDelta(), 
							log.getMoistureMin(), 
							log.getMoistureMax(), 
							log.getScanBatteryVolt());
					
					// Only a positive id is taken as a stored row. Otherwise the data write is
					// skipped, and the method still goes on to close the screen.
					if (scanid>0){
											
						// The log's document is turned into bytes by Serializer and attached to
						// the new scan row.
						byte[] data = Serializer.serializeObject(log.getDocument());
																					
						// SaveDBFlag is raised only when AddScanData returns a non-null result.
						if (ttcontentproviderhelper.AddScanData(scanid,data) != null) {
							MyApplication.SaveDBFlag = true;
						}
						Log.e("LOG SAVED", "LOG SAVED");
					}
				}
				catch (Exception ex){
			
					Toast.makeText(SavelogActivity.thisActivity, "Error: Cannot save log", Toast.LENGTH_LONG).show();
					Log.e("ERROR SAVING LOG", ex.toString());
					savebutton.setEnabled(true);
					return;
				}			
				
				// Reached only when nothing threw, so the screen closes after a save; the
				// validation returns and a caught error keep it open.
				savebutton.setEnabled(true);
				finish();
					
				}
		});

		
		// The button bar is sized to an eighth of the screen height, for example 1920 px gives 240
		// px. The params object is changed in place.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenheight = size.y;
		LinearLayout buttonlayout = (LinearLayout)findViewById(R.id.SaveLog_LinearLayout_Buttons);
		ViewGroup.LayoutParams params = buttonlayout.getLayoutParams ();
		params.height = screenheight / 8;
	}

	
	/**
	 * Copies the widget values into log and needs log to be set. Floor and room join the chosen
	 * type and the typed number with a space, so "Level" and "3" become "Level 3", and an empty
	 * number leaves a trailing space.
	 */
	private void writetolog() {
		
		log.setCompass(compass.getText().toString());
		
		log.setLogNumber(Integer.parseInt(lognumEdit.getText().toString()));
		log.setScanArea(area.getText().toString());
		log.setFloor(floor.getText().toString() + " " + floorNumber.getText().toString());
		log.setRoom(room.getText().toString() + " " + roomNumber.getText().toString());
		log.setDamageVisible(damagevisibleCheck.isChecked());
		log.setHowUsed(howused.getText().toString());
		log.setHowPositioned(howpositioned.getText().toString());
		log.setTextNote(notesEdit.getText().toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Locations are reloaded for every returning request, whatever the request or result code.
		locations = ttcontentproviderhelper.GetAddresses();
		
		switch(requestCode) {
		
		case ACTION_INITIATE_NEW_LOCATION:
			if(resultCode == RESULT_OK){
			
				// An id of -1 is used when the extra is absent, and it is handled the same as no
				// selection.
				long locationid = data.getLongExtra("LOCATION_ID", -1);
				
				if(locationid < 0){
				
					locationEdit.setText("None");
				}
				else{
				
					locationEdit.setText(GetAddress(locationid));
					locationEdit.setError(null);
				}
				// A new location invalidates the chosen job, so the job preference is reset to -1
				// and the job and log number fields are cleared. Save then stays blocked until a
				// job is picked.
				UserPreferences.setLastJob(-1L);
				jobEdit.setText("None");
				lognumEdit.setText("");
			}
			break;
			
		case ACTION_INITIATE_NEW_JOB:
			if(resultCode == RESULT_OK){
				
				long jobid = data.getLongExtra("JOB_ID", -1);
				
				if(jobid < 0){
					
					jobEdit.setText("None");			
					lognumEdit.setText("");
				}
				else{
				
					// getJobDate also reloads the static jobs list for the current last location
					// before looking up this id.
					jobEdit.setText(getJobDate(jobid));
					jobEdit.setError(null);
					Integer nextlognum = getNextLogNumber(jobid);
					lognumEdit.setText(Integer.toString(nextlognum));
				}
			}
			break;
			
		}
	} 
	
	/**
	 * Clears the old floor before attaching a list built for the current job and area.
	 */
	private void populatefloors(){
		
		floor.setText("");
		ArrayAdapter<String> floorsadapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line,getFloors());
		floor.setAdapter(floorsadapter);
		
	}
	private void populaterooms(){
		
		room.setText("");
		ArrayAdapter<String> roomsadapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line,getRooms());
		room.setAdapter(roomsadapter);
		
	}
	
	
	/**
	 * Entries whose resource string is empty or exactly "NOTUSED" are dropped, so a string
	 * resource can hide an option. The rest are sorted in String natural order, which is
	 * case-sensitive.
	 */
	private String[] getCompass(){
		
		List<String> compassHeadings = new ArrayList<String>();
		
		compassHeadings.add(getString(R.string.North));
		compassHeadings.add(getString(R.string.North_East));
		compassHeadings.add(getString(R.string.North_West));
		
		compassHeadings.add(getString(R.string.South));
		compassHeadings.add(getString(R.string.South_East));
		compassHeadings.add(getString(R.string.South_West));
		
		
		compassHeadings.add(getString(R.string.East));
		compassHeadings.add(getString(R.string.West));
		
		compassHeadings.removeAll(Arrays.asList("", "NOTUSED"));
		Collections.sort(compassHeadings);
		
		return compassHeadings.toArray(new String[compassHeadings.size()]);
	}
	
	private String[] getAreas(){
		
		List<String> areas = new ArrayList<String>();
		
		areas.add(getString(R.string.Interior));
		areas.add(getString(R.string.Exterior));
		
		areas.removeAll(Arrays.asList("", "NOTUSED"));
		Collections.sort(areas);
		
		return areas.toArray(new String[areas.size()]);
	}
	
	/**
	 * A job is matched by comparing its formatted date with the text in the job field, ignoring
	 * case. If the field shows "None", nothing matches and the list is empty. If several jobs
	 * format to the same date, each adds its floors, so entries can repeat. For example, an
	 * Industrial job with the Interior area yields the Level and Basement strings, then sorted.
	 */
	private String[] getFloors(){
		
		
		if (jobs== null){
			
			return new String[0];
		}
		else {
			
			List<String> floors = new ArrayList<String>();
			
			for(Job job : jobs){
				
				if(toDateString(job.getDateTime()).equalsIgnoreCase(jobEdit.getText().toString())){
					
					String buildingCategory = job.getBuildingCategory();
					String areaName = area.getText().toString();
					
					// The single & evaluates both comparisons every time. Each category and area
					// pair appends its own fixed set, and both Commercial branches give Level
					// alone.
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Residential))) & (areaName.equalsIgnoreCase(getString(R.string.Interior)))){
						
						floors.add(getString(R.string.Ground));
						floors.add(getString(R.string.Level));
						floors.add(getString(R.string.Basement));
						floors.add(getString(R.string.Attic));
					}
					
					if( (buildingCategory.equalsIgnoreCase(getString(R.string.Residential))) & (areaName.equalsIgnoreCase(getString(R.string.Exterior))) ){
						
						floors.add(getString(R.string.Balcony));
					}
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Commercial))) & (areaName.equalsIgnoreCase(getString(R.string.Interior))) ){
						
						floors.add(getString(R.string.Level));
					}
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Commercial))) & (areaName.equalsIgnoreCase(getString(R.string.Exterior))) ){
						
						floors.add(getString(R.string.Level));
					}
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Industrial))) & (areaName.equalsIgnoreCase(getString(R.string.Interior))) ){
						
						floors.add(getString(R.string.Level));
						floors.add(getString(R.string.Basement));
					}
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Industrial))) & (areaName.equalsIgnoreCase(getString(R.string.Exterior))) ){
						
						floors.add(getString(R.string.Level));
					}
				}
			}
			
			floors.removeAll(Arrays.asList("", "NOTUSED"));
			Collections.sort(floors);
			
			return floors.toArray(new String[floors.size()]);
		}
	}
	
	/**
	 * Uses the same job matching by date text as getFloors. The Residential, Commercial and
	 * Industrial categories, each with Interior or Exterior, add their own room set, which is then
	 * filtered and sorted.
	 */
	private String[] getRooms(){
		
		 
		if (jobs == null){
			
			return new String[0];
		}
		else {
		
			
			List<String> rooms = new ArrayList<String>();
			
			for(Job job : jobs){
				
				if(toDateString(job.getDateTime()).equalsIgnoreCase(jobEdit.getText().toString())){
					
					String buildingCategory = job.getBuildingCategory();
					String areaName = area.getText().toString();
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Residential))) & (areaName.equalsIgnoreCase(getString(R.string.Interior))) ){
						
						rooms.add(getString(R.string.Foyer_Entry));
						rooms.add(getString(R.string.Lounge));
						rooms.add(getString(R.string.Dining));
						rooms.add(getString(R.string.Kitchen));
						rooms.add(getString(R.string.Breakfast_Area));
						rooms.add(getString(R.string.Formal_Lounge));
						rooms.add(getString(R.string.Formal_Dining));
						rooms.add(getString(R.string.Family_Room));
						rooms.add(getString(R.string.Media_Room));
						rooms.add(getString(R.string.Laundry));
						rooms.add(getString(R.string.Stair_Case));
						rooms.add(getString(R.string.Bedroom));
						rooms.add(getString(R.string.Ensuite));
						rooms.add(getString(R.string.Bathroom));
						rooms.add(getString(R.string.Toilet));
						rooms.add(getString(R.string.Study));
						rooms.add(getString(R.string.Utility_Room));
						rooms.add(getString(R.string.Office));
						rooms.add(getString(R.string.Parent_Retreat));
						rooms.add(getString(R.string.Ceiling_Area));
						rooms.add(getString(R.string.Roof_Void));
						rooms.add(getString(R.string.Garage));
					}
					
					if( (buildingCategory.equalsIgnoreCase(getString(R.string.Residential))) & (areaName.equalsIgnoreCase(getString(R.string.Exterior))) ){
						
						rooms.add(getString(R.string.Front_Patio));
						rooms.add(getString(R.string.Front_Veranda));
						rooms.add(getString(R.string.Front_Entry));
						rooms.add(getString(R.string.Garden_Beds));
						rooms.add(getString(R.string.Front_Walls));
						rooms.add(getString(R.string.Side_Walls));
						rooms.add(getString(R.string.Rear_Walls));
						rooms.add(getString(R.string.Rear_Patio));
						rooms.add(getString(R.string.Under_Floor_Area_Void));
						rooms.add(getString(R.string.Garden_Shed));
						rooms.add(getString(R.string.Shed));
						rooms.add(getString(R.string.Garage_Area));
						rooms.add(getString(R.string.Workshop));
						rooms.add(getString(R.string.Fence));
						rooms.add(getString(R.string.Trees));
					}
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Commercial))) & (areaName.equalsIgnoreCase(getString(R.string.Interior))) ){
						
						rooms.add(getString(R.string.Reception_Area));
						rooms.add(getString(R.string.Showroom));
						rooms.add(getString(R.string.Display_Area));
						rooms.add(getString(R.string.Main_Office));
						rooms.add(getString(R.string.Accounts));
						rooms.add(getString(R.string.Office));
						rooms.add(getString(R.string.Sales_Area));
						rooms.add(getString(R.string.Meeting_Room));
						rooms.add(getString(R.string.Board_Room));
						rooms.add(getString(R.string.Computer_Room));
						rooms.add(getString(R.string.Archive_Storeroom));
						rooms.add(getString(R.string.Stationary_Room));
						rooms.add(getString(R.string.Stock_Room));
						rooms.add(getString(R.string.Sick_Room));
						rooms.add(getString(R.string.Lunch_Room));
						rooms.add(getString(R.string.Male_Toilet));
						rooms.add(getString(R.string.Female_Toilet));
						rooms.add(getString(R.string.Washroom));
						rooms.add(getString(R.string.Warehouse));
						rooms.add(getString(R.string.Lift_Well));
						rooms.add(getString(R.string.Stair_Case));
					}
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Commercial))) & (areaName.equalsIgnoreCase(getString(R.string.Exterior))) ){
						
						rooms.add(getString(R.string.Front_Entry));
						rooms.add(getString(R.string.Garden_Area));
						rooms.add(getString(R.string.Front_Walls));
						rooms.add(getString(R.string.Side_Walls));
						rooms.add(getString(R.string.Rear_Walls));
						rooms.add(getString(R.string.Plant_Room));
						rooms.add(getString(R.string.Fire_Escape));
						rooms.add(getString(R.string.Engineers_Workshop));
						rooms.add(getString(R.string.Boiler_Room));
					}
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Industrial))) & (areaName.equalsIgnoreCase(getString(R.string.Interior))) ){
						
						rooms.add(getString(R.string.Reception_Area));
						rooms.add(getString(R.string.Office));
						rooms.add(getString(R.string.Male_Toilet));
						rooms.add(getString(R.string.Female_Toilet));
						rooms.add(getString(R.string.Production_Area));
						rooms.add(getString(R.string.Machine_Area));
						rooms.add(getString(R.string.Supervisors_Office));
						rooms.add(getString(R.string.General_Warehouse_Area));
						rooms.add(getString(R.string.Sick_Room));
						rooms.add(getString(R.string.Stair_Case));
						rooms.add(getString(R.string.Lunch_Room));
						rooms.add(getString(R.string.Recreation_Room));
						rooms.add(getString(R.string.Shower_Room));
						rooms.add(getString(R.string.Change_Room));
						rooms.add(getString(R.string.Mezzanine_Floor));
					}
					
					if ( (buildingCategory.equalsIgnoreCase(getString(R.string.Industrial))) & (areaName.equalsIgnoreCase(getString(R.string.Exterior))) ){
						
						rooms.add(getString(R.string.Main_Entry));
						rooms.add(getString(R.string.Garden_Area));
						rooms.add(getString(R.string.Front_Walls));
						rooms.add(getString(R.string.Side_Walls));
						rooms.add(getString(R.string.Rear_Walls));
						rooms.add(getString(R.string.Car_Park));
						rooms.add(getString(R.string.Trees));
					}
				}
			}
			
			rooms.removeAll(Arrays.asList("", "NOTUSED"));
			Collections.sort(rooms);
			
			return rooms.toArray(new String[rooms.size()]);
		}
	}
	
	private String[] getHowUsed(){
		
		List<String> HowUsed = new ArrayList<String>();
		
		HowUsed.add(getString(R.string.Handheld));
		HowUsed.add(getString(R.string.On_a_solid_platform));
		HowUsed.add(getString(R.string.Other));
		
		HowUsed.removeAll(Arrays.asList("", "NOTUSED"));
		Collections.sort(HowUsed);
		
		return HowUsed.toArray(new String[HowUsed.size()]);
	}
	
	private String[] getHowPositioned(){
		
		List<String> HowPositioned = new ArrayList<String>();
		
		HowPositioned.add(getString(R.string.Flush_against_surface));
		HowPositioned.add(getString(R.string.fortyfive_degrees_to_surface));
		HowPositioned.add(getString(R.string.Other));
		
		HowPositioned.removeAll(Arrays.asList("", "NOTUSED"));
		Collections.sort(HowPositioned);
		
		return HowPositioned.toArray(new String[HowPositioned.size()]);
	}
	
	/**
	 * Reads the log numbers of every scan under the job, sorts them and adds one to the last,
	 * which is the maximum. For example, 1, 4 and 2 give 5, and no scans give 1. A maximum of
	 * Integer.MAX_VALUE would wrap to Integer.MIN_VALUE.
	 */
	private int getNextLogNumber(final long id){
		
		List<Integer> lognums = new ArrayList<Integer>();
		List<Scan> scans = ttcontentproviderhelper.GetScans(id);
		for(Scan scan : scans){
		
			lognums.add(scan.getLogNumber());
		}
		
		int nextLogNumber;
		
		if(lognums.size()==0){
			
			nextLogNumber = 1;
		}
		else{
			
			Integer[] lognumbers = lognums.toArray(new Integer[lognums.size()]);
			Arrays.sort(lognumbers);
			int max = lognumbers[lognumbers.length - 1];
			nextLogNumber = max + 1;
		}
		return nextLogNumber;
	}
	
	/**
	 * Reloads the static locations list and searches it in order, returning the address whose id
	 * matches, or "" when none does.
	 */
	private String GetAddress(final long id){
		
		locations = ttcontentproviderhelper.GetAddresses();
		
		for(Location location : locations){
			
			if (location.getID() == id){
				
				return location.getAddress();
			}
		}
		return "";		
	}
	
	/**
	 * Reloads jobs for the last location, not for the job id given, and returns the matching job's
	 * formatted date or "". This date text is what getFloors and getRooms later compare against.
	 */
	private String getJobDate(final long id){
		
		jobs = ttcontentproviderhelper.GetJobs(UserPreferences.getLastLocation());
		
		for(Job job : jobs){
			if (job.getID() == id){
				
				return toDateString(job.getDateTime());
			}
		}
		return "";
	}
	
	// dateseconds is in seconds; Date expects milliseconds
	private String toDateString(long dateseconds){
		
		// The multiply is done in long, so large second counts do not overflow int. For example,
		// 86400 seconds becomes 86400000 ms, one day after the epoch.
		return MyApplication.dateformat.format(new Date(dateseconds*1000));
	}
}
