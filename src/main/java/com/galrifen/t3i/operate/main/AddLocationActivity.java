/*
 * Lets the user type or pick an address, stores it as a new location when it is not already known,
 * and returns the chosen location's ID. All known locations are read once in onCreate into the
 * locations list, which supplies the suggestions, the starting text and the ID lookup. On Done the
 * ID is saved as the last location and returned under LOCATION_ID before the activity finishes.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddLocationActivity extends Activity {

	AutoCompleteTextView addressEdit;
	Button buttonDone;
	Button buttonCancel;
	ImageView clearbutton;
	/**
	 * Read once in onCreate; an address added here is not put into this list, but the activity
	 * finishes right after adding it.
	 */
	List<Location> locations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set the layout header content view
		setContentView(R.layout.activity_add_location);	
		
		locations = ttcontentproviderhelper.GetAddresses();
		
		addressEdit = (AutoCompleteTextView) findViewById(R.id.AddLocation_ACTV);
		
		long lastlocation = UserPreferences.getLastLocation();
		
		// Starts with the last used location's address, or empty text when its ID is not in the
		// list.
		addressEdit.setText(GetAddress(lastlocation));
		
		//for autocomplete
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_dropdown_item_1line,getAddresses());
		addressEdit.setAdapter(adapter);
		
		buttonDone = (Button) findViewById(R.id.AddLocation_ButtonDone);
		buttonDone.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v)
			{	
				// Overwritten on both non-blank branches before it is saved.
				long rowid = UserPreferences.getLastLocation();
				
				String Address = addressEdit.getText().toString();
				
				// Whitespace-only input is rejected and the form stays open; other text is kept
				// untrimmed, so leading or trailing spaces make a different address.
				if (Address.trim().equalsIgnoreCase(""))
				{
					addressEdit.setError(getString(R.string.Cannot_be_blank));
					addressEdit.requestFocus();
				}
				else
				{
					String[] Addresses = getAddresses();
				
					if (Contains(Addresses,Address) == false)
					{
						//add the address
						String uuid = UUID.randomUUID().toString();
						rowid = ttcontentproviderhelper.AddLocation(uuid, Address);
					}
					else
						rowid = GetAddressId(Address);
		    		
					//save the last location (location_id)
		    		UserPreferences.setLastLocation(rowid);
		    			    		
		    		//return the location ID
	    			Intent resultIntent = new Intent();
	    			resultIntent.putExtra("LOCATION_ID", rowid);
	    			setResult(Activity.RESULT_OK,resultIntent);
		    		
		    		finish();
				}
			}
		});
		
		buttonCancel = (Button) findViewById(R.id.AddLocation_ButtonCancel);
		buttonCancel.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v)
			{	
				finish();
			}
		});
		
		
		clearbutton = (ImageView) findViewById(R.id.AddLocation_Image_ClearField);
		clearbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressEdit.setText("");
			}
		});
		
		//show the suggestion list when touched
		addressEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	// Shows every known address on touch; returning false lets normal touch handling
            	// continue.
            	addressEdit.showDropDown();
            	
                return false;
            }
        });
	}
	
	
	private String[] getAddresses()
	{		
		List<String> addresses = new ArrayList<String>();
		
		for(Location l : locations)
			addresses.add(l.getAddress());

    	return addresses.toArray(new String[addresses.size()]);
    }
	
	private String GetAddress(long location_id)
	{
		String retval = "";
		
		for(Location l : locations)
		{
			if (l.getID() == location_id)
			{
				retval = l.getAddress();
				break;
			}
		}
		
		return retval;
	}
	
	/**
	 * Returns the ID of the first location whose address matches exactly, or -1 when none does.
	 */
	private long GetAddressId(String address)
	{
		long retval = -1;
		
		for(Location l : locations)
		{
			if (l.getAddress().contentEquals(address))
			{
				retval = l.getID();
				break;
			}
		}
		
		return  retval;
	}
	
	/**
	 * Exact, case-sensitive match, so addresses that differ only in case are stored as separate
	 * locations.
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

}
