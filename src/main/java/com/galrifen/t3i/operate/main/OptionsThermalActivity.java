/*
 * Lets the user choose Celsius or Fahrenheit from a spinner and stores the matching unit string
 * through UserPreferences. The spinner gets one localized label per TemperatureUnit constant, in
 * the order of values(). Both the initial selection and the save step treat each constant's
 * getValue() as its spinner position. The choice is saved on Done and again in onPause.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galrifen.t3i.operate.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsThermalActivity extends Activity {
	private Spinner unitSpinner;
	List<String> unitList = new ArrayList<String>();
	private Button doneButton;

	/**
	 * Saving on pause keeps the choice when the screen is left without pressing Done.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SavePreferences();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_optionsthermal);
		
		unitSpinner=(Spinner)findViewById(R.id.OptionsThermal_Spinner_ThermalUnit);
		doneButton=(Button)findViewById(R.id.OptionsThermal_Button_Done);
		
		addThermalUnits();
		// Only a stored "f" selects Fahrenheit. Any other text, such as an unset preference, shows
		// Celsius.
		if(UserPreferences.getTemperatureUnit().contentEquals("f")){
			unitSpinner.setSelection(UserPreferences.TemperatureUnit.Fahrenheit.getValue());
		}else{
			//default for celsius
			unitSpinner.setSelection(UserPreferences.TemperatureUnit.Celsius.getValue());
		}
		
		doneButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SavePreferences();
				finish();
			}});
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenheight = size.y;
		
		LinearLayout buttonlayout = (LinearLayout)findViewById(R.id.OptionsThermal_LinearLayout_Button);
		ViewGroup.LayoutParams lp = buttonlayout.getLayoutParams();
		lp.height = screenheight/8;
		
	}
	
	/**
	 * Maps the spinner position back to a unit by comparing it with each constant's getValue(). A
	 * position that matches neither leaves the stored unit unchanged.
	 */
	private void SavePreferences(){
		//get the selected dropdown position
		int selectedpos=unitSpinner.getSelectedItemPosition();
		
		if (selectedpos==UserPreferences.TemperatureUnit.Celsius.getValue()) {
			//user selected celsius
			UserPreferences.saveTemperatureUnit(UserPreferences.TemperatureUnit
					.Celsius.toUnitString());
		}

		if (selectedpos==UserPreferences.TemperatureUnit.Fahrenheit.getValue()) {
			//user selected fahrenheit
			UserPreferences.saveTemperatureUnit(UserPreferences.TemperatureUnit
					.Fahrenheit.toUnitString());

		}
	}
	
	/**
	 * Add items into spinner dynamically
	 */
	private void addThermalUnits() {

		unitList.clear();
		for (UserPreferences.TemperatureUnit unit : UserPreferences.TemperatureUnit.values()) {
			String s=unit.toString();
			String app=getBaseContext().getPackageName();

			// Labels are found by resource name, so each constant's toString() needs a string
			// resource of that name. A label's list position follows declaration order, and it
			// must agree with getValue() for the right unit to be shown and saved.
			int resId = getResources().getIdentifier(s,"string",app);
			unitList.add(getString(resId));
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, unitList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(dataAdapter);
	}
}
