/*
 * Shows a read-only, two-line list of the installed software version, the last connected device
 * name and the last connection date. getAboutDetails builds the list from package info,
 * UserPreferences and the application object. It runs once in onCreate and again after the clear
 * menu item resets the saved last-device preferences, so the rows pick up the cleared values. The
 * Done button and the exit menu item both just finish the activity.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galrifen.t3i.operate.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends Activity {

    Button buttonDone;
    ArrayAdapter<String> mArrayAdapter;
    SimpleAdapter mSimpleAdapter = null;
    ListView listAbout = null;
	/**
	 * Application object, read for the last connected date each time the list is built.
	 */
	MyApplication myapp = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//set the layout header content view
		setContentView(R.layout.activity_about);
		
		listAbout = (ListView) findViewById(R.id.AboutList);
		
		myapp = (MyApplication) this.getApplication();
		
		//done button
		buttonDone = (Button) findViewById(R.id.About_DoneButton);
		buttonDone.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{	
				finish();
			}
		});
		
		// Called here and again from the clear menu item, so the list is rebuilt from the
		// preferences as they are at that moment.
		getAboutDetails();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// Stays false for the clear item, so only the exit item reports the menu selection as
		// handled.
		boolean bIsMenuSelected = false;
		if (id == R.id.menu_about_exit) 
		{
		    finish();
		    bIsMenuSelected = true;
		}
		else
		{
			if(id == R.id.menu_about_clear_lastconnected_device)
			{
				// Blanks the saved address and name, stores 0L as the date and turns off
				// remember-password; the list then shows the name row as None.
				UserPreferences.saveLastConnectedDeviceAddr("");
				UserPreferences.saveLastConnectedDeviceDateAndTime(0L);
				UserPreferences.saveLastConnectedDeviceName("");
				UserPreferences.saveRememberPasswordOption(false);
				
				//refresh the about list
				getAboutDetails();
			}		
		}
		
		return bIsMenuSelected;

	}
	
	private void getAboutDetails()
	{
		String swver = "";
		
		try
		{		
			//the list
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			
			//the map
			Map<String, String> datum = null;
	
			String pkgname = getPackageName();
			PackageInfo pInfo;
			// Flag 0 asks for no extra package details, since only versionName is read.
			pInfo = this.getPackageManager().getPackageInfo(pkgname, 0);
		    swver = pInfo.versionName;
		    
		    //Software Version
		    datum = new HashMap<String, String>(2);
		    // Every row map uses the keys title and value, which the adapter binds to text1 and
		    // text2 in that order.
		    datum.put("title", getString(R.string.Software_Version));
		    datum.put("value", swver);
			data.add(datum);
		    
			//last connected device
			String lcdevname = UserPreferences.getLastConnectedDeviceName();
		    datum = new HashMap<String, String>(2);
		    datum.put("title", getString(R.string.Last_Connected_Device));
		    // An empty saved name is shown as the None string instead of a blank row.
		    if (lcdevname.equalsIgnoreCase(""))
		    	lcdevname = getString(R.string.None);
		    datum.put("value", lcdevname);
			data.add(datum);
			
		    //last connected device date
		    Date lcdt = myapp.GetLastConnectedDateTime();
		    datum = new HashMap<String, String>(2);
		    datum.put("title", getString(R.string.Last_Connected_Date));
		    // A Date at epoch millisecond 0 marks no connection date, so a stored time of 0
		    // compares equal and the row shows None.
		    Date emptydate = new Date();
		    emptydate.setTime(0);
		    String localdt;
		    if (lcdt.equals(emptydate))
		    	localdt = getString(R.string.None);
		    else
		    	localdt = lcdt.toLocaleString();
		    datum.put("value", localdt);
			data.add(datum);
		    
	
			// simple_list_item_2 gives each row two text lines, the title above its value.
			mSimpleAdapter = new SimpleAdapter
			(
				this, 
				data,
				android.R.layout.simple_list_item_2,
	        new String[] {"title", "value"},
	        new int[] {android.R.id.text1,
	                android.R.id.text2});
			
			//set the list adapter
			listAbout.setAdapter(mSimpleAdapter);
				
		}
		catch(Exception ex)
		{
			// Any failure while building, such as a package lookup error, is swallowed and nothing
			// is logged; the list keeps whatever adapter it had before.
			ex.setStackTrace(new StackTraceElement[0]);
		}
	}


	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
}
