/*
 * Shows a read-only two-line list of properties of the device held in MyApplication.s_TTDevice,
 * each row a map with a "title" label from string resources and a "value" read from the device.
 * onCreate wires the Done button and then builds the list once through getDeviceDetails, and both
 * the Done button and the exit menu item just finish the activity. Rows for the expiry code and
 * system code appear only when the device firmware is at least 2.5, and the password row reports a
 * real state only from firmware 2.6 onward.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDetailsActivity extends Activity {
	ArrayAdapter<String> mArrayAdapter;
	/**
	 * Created anew by getDeviceDetails and bound to listDevices; it stays null when no device is
	 * connected or building the rows throws.
	 */
	SimpleAdapter mSimpleAdapter = null;
	ListView listDevices = null;
	Button buttonDone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_details);
		// Must be found before getDeviceDetails runs, because that method binds the adapter to
		// this list.
		listDevices = (ListView)findViewById(R.id.DeviceDetailsList);
		
		buttonDone = (Button)findViewById(R.id.DeviceDetails_DoneButton);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		
		// Runs after the views are found; if s_TTDevice is null nothing is bound and the list
		// stays empty.
		getDeviceDetails();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_device_details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection		
		boolean rval=false;

		// Only the exit item is handled and returns true; any other item returns false so it is
		// left to other handlers.
		if (item.getItemId() == R.id.menu_devicedetails_exit){
			finish();		
			rval=true;
		}
	
		return rval;	
	}
	
	// Displays the details of the connected device
    private void getDeviceDetails() {    		 

    	// Any exception thrown by a device getter or by formatting is caught below and only
    	// logged, and no adapter is set, so one bad value leaves the whole list empty.
    	try{ 
            TTDeviceClient device = MyApplication.s_TTDevice;
            if (device != null){
                // Rows are shown in the order they are added here.
                List<Map<String, String>> data = new ArrayList<Map<String, String>>();      		
          		//serial Number
          		{
              	Map<String, String> map = new HashMap<String, String>(2);
              	map.put("title",getString(R.string.Serial_Number));
              	// Keeps only the text before the first 'B': a serial of "1234B01" shows as "1234",
              	// one with no 'B' shows whole, and one starting with 'B' shows as empty.
              	map.put("value",device.getSerialNumber().split("B")[0]);
              	data.add(map);
          		}
          		
          		// BuildTag
            	{
              	Map<String, String> map = new HashMap<String, String>(2);
              	map.put("title",getString(R.string.Build_Tag));
              	map.put("value",device.getBuildTag());
              	data.add(map);
            	}

          		//Firmware Version
          		{
              	Map<String, String> map = new HashMap<String, String>(2);
              	map.put("title",getString(R.string.Firmware_Version));
              	map.put("value",device.getFirmwareVersion());
              	data.add(map);
          		}
           	
           		// CompanyName 
               	{
                  	Map<String, String> map = new HashMap<String, String>(2);
                  	map.put("title",getString(R.string.Company_Name));
                  	map.put("value",device.getCompanyName());
                  	data.add(map);
              	}

          		// UsageMode
            	String usagemode = device.getUsageModeString();	
           		String usagemodevalue = usagemode;
           		// The case-insensitive test sends any mode other than "Leased", including an
           		// unknown one, to the Purchased label.
           		if(usagemode.equalsIgnoreCase("Leased"))
           			usagemodevalue = getString(R.string.Leased);
           		else
           			usagemodevalue = getString(R.string.Purchased);
            	{
                	Map<String, String> map = new HashMap<String, String>(2);
                  	map.put("title",getString(R.string.Usage_Mode));
                  	map.put("value", usagemodevalue);
                  	data.add(map);
            	}              	
              
           	
               	// BattVolts (mV)
               	{
               		Map<String, String> map = new HashMap<String, String>(2);
                   	map.put("title",getString(R.string.Battery_Volts) + " (mV)");
                   	map.put("value", Float.toString(device.getBatteryVoltage()));
                   	data.add(map);
               	}
            	

            	// DeviceExpiry
            	DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            	Date d = device.getDeviceExpiry();
            	
            	{
              	Map<String, String> map = new HashMap<String, String>(2);
            	// This test is exact and case-sensitive, so only the raw string "Purchased" titles
            	// the date as a service date; every other mode gets the expiry title.
            	if("Purchased".equals(usagemode))
              		map.put("title",getString(R.string.Service_Date));
            	else
                	map.put("title",getString(R.string.Expiry_Date));
              	// Shown as a two-digit day and month and a four-digit year, separated by slashes.
              	map.put("value", df.format(d));
              	data.add(map);
            	}
            	
            	//FW (2-5 +) Expiry/System Codes
            	if(device.MeetMinimumfwVer(2, 5)) {
            		
            		// Reached only when the firmware meets version 2.5; the System Code row below
            		// is filled from getDaysPast.
            		String expirycode = device.getExpiryCode();

                	{
                   		Map<String, String> map = new HashMap<String, String>(2);
                   		map.put("title",getString(R.string.Expiry_Code));
                   		map.put("value",expirycode);
                   		data.add(map);
                	}
            		                    	
                	String dayspast = device.getDaysPast();
                	
                	{
                   		Map<String, String> map = new HashMap<String, String>(2);
                   		map.put("title",getString(R.string.System_Code));
                   		map.put("value", dayspast);
                   		data.add(map);
                	}
                	
            	}
            	
            	// if FW less than 2.6 -> Not supported
            	// otherwise -> Disabled, Enabled, Not defined

            	String passflag = getString(R.string.Not_supported);
            	// passflag stays Not supported below firmware 2.6, and at 2.6 or above it also
            	// stays unchanged when the value matches none of the three PasswordFlag values.
            	if(device.MeetMinimumfwVer(2, 6)) {            		
            		int passflagval = device.getPasswordFlag();

                	if(passflagval == TTMessage.PasswordFlag.Clear.getValue())
                			passflag = getString(R.string.Disabled);
                	if(passflagval == TTMessage.PasswordFlag.Set.getValue())          	
                			passflag = getString(R.string.Enabled);
                	if(passflagval == TTMessage.PasswordFlag.Undefined.getValue())
                			passflag = getString(R.string.Not_defined);
               }
            	
                {
                	Map<String, String> map = new HashMap<String, String>(2);
                	map.put("title",getString(R.string.Password));
              	map.put("value", passflag);
              	data.add(map);
            	}
        
              	// Each map's "title" goes to the built-in text1 view and its "value" to text2 of
              	// the two-line row layout.
              	mSimpleAdapter = new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
                  new String[]{"title","value"},new int[]{android.R.id.text1, android.R.id.text2});
              	listDevices.setAdapter(mSimpleAdapter);
        
            }
    	}
    	catch(Exception e){
    		// String.valueOf turns a missing message into the text "null" so the log call always
    		// gets a string.
    		Log.e("Error Device Details",  String.valueOf(e.getMessage()));

    	}
    
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
    }
    

}
