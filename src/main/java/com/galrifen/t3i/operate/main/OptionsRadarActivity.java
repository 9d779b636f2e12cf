/*
 * Lets the user pick the radar view mode from a spinner and stores the chosen position through
 * UserPreferences. The spinner lists one localized label per RadarViewMode constant, in the order
 * of values(), so the saved number is that position. The choice is saved when Done is pressed and
 * again in onPause, so leaving the screen another way also keeps it.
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

public class OptionsRadarActivity extends Activity {
	
	private Spinner modeSpinner;
	List<String> modeList = new ArrayList<String>();
	private Button doneButton;

	/**
	 * Saving here as well as on Done means back navigation keeps the current choice. After Done,
	 * the same position is simply saved twice.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SavePreferences();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_optionsradar);
		
		modeSpinner=(Spinner)findViewById(R.id.OptionsRadar_Spinner_GraphMode);
		doneButton=(Button)findViewById(R.id.OptionsRadar_Button_Done);
		
		addRadarModes();
		
		int mode=UserPreferences.getRadarViewMode();
		// A stored mode past the last spinner entry falls back to position 0.
		if(mode<=(modeSpinner.getCount()-1)){
			modeSpinner.setSelection(mode);
		}else{
			modeSpinner.setSelection(0);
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
		
		LinearLayout buttonlayout = (LinearLayout)findViewById(R.id.OptionsRadar_LinearLayout_Button);
		ViewGroup.LayoutParams lp = buttonlayout.getLayoutParams();
		lp.height = screenheight/8;
		
	}
	
	private void SavePreferences(){
		//get the selected dropdown position
		int selectedpos=modeSpinner.getSelectedItemPosition();
		UserPreferences.saveRadarViewMode(selectedpos);
	}
	
	/**
	 * Add items into spinner dynamically
	 */
	private void addRadarModes() {

		modeList.clear();
		 for (UserPreferences.RadarViewMode mode : UserPreferences.RadarViewMode.values()) {
			 String s=mode.toString();
			 String app=getBaseContext().getPackageName();

			 // Each constant's toString() must match the name of a string resource in this
			 // package, since getIdentifier returns 0 when none exists.
			 int resId = getResources().getIdentifier(s,"string",app);
			 modeList.add(getString(resId));
		 }

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, modeList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(dataAdapter);
	}
}
