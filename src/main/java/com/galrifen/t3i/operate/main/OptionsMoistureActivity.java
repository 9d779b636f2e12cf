/*
 * Lets the user set three relative moisture thresholds (wet, wetter and very wet) and a
 * sound-alert flag, and writes them back through UserPreferences. Each threshold is a NumberPicker
 * over the same 21 labels, from 0.0 to 10.0 in steps of 0.5, so a picker index is twice its value.
 * Change listeners keep the three indices strictly rising by pushing a moved picker back beside
 * its neighbour. Done saves the thresholds only if their order holds, always saves the sound flag,
 * then returns RESULT_OK and closes.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Toast;

import com.galrifen.t3i.operate.R;

import java.util.Arrays;

public class OptionsMoistureActivity extends Activity {
	
	LinearLayout headingslayout;
	LinearLayout pickerslayout;
	NumberPicker relative_wetpicker;
	NumberPicker relative_wetterpicker;
	NumberPicker relative_verywetpicker;
	CheckBox relative_enablesound;
	Button donebutton;
	/**
	 * Index i stands for i × 0.5, so index 7 is "3.5". SavePreferences parses the label at the
	 * picked index back to a float, so every entry must be numeric text.
	 */
	String[] relativedisplayvalues={"0.0", "0.5", "1.0", "1.5", "2.0", "2.5", 
			"3.0", "3.5", "4.0", "4.5", "5.0", "5.5", "6.0", "6.5", "7.0", "7.5", "8.0", "8.5", "9.0", "9.5", "10.0"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optionsmoisture);
		
		donebutton = (Button)findViewById(R.id.OptionsMoisture_Button_Done);
		relative_wetpicker = (NumberPicker)findViewById(R.id.OptionsMoisture_numberPicker_RelativeWet);
		relative_wetterpicker = (NumberPicker)findViewById(R.id.OptionsMoisture_numberPicker_RelativeWetter);
		relative_verywetpicker = (NumberPicker)findViewById(R.id.OptionsMoisture_numberPicker_RelativeVeryWet);
		
		relative_wetpicker.setMaxValue(relativedisplayvalues.length-1);
		relative_wetpicker.setMinValue(0);
		relative_wetpicker.setWrapSelectorWheel(false);
		relative_wetpicker.setDisplayedValues(relativedisplayvalues);
		relative_wetterpicker.setMaxValue(relativedisplayvalues.length-1);
		relative_wetterpicker.setMinValue(0);
		relative_wetterpicker.setWrapSelectorWheel(false);
		relative_wetterpicker.setDisplayedValues(relativedisplayvalues);
		relative_verywetpicker.setMaxValue(relativedisplayvalues.length-1);
		relative_verywetpicker.setMinValue(0);
		relative_verywetpicker.setWrapSelectorWheel(false);
		relative_verywetpicker.setDisplayedValues(relativedisplayvalues);
		// Stops each picker's inner text field from taking focus, so values change by scrolling
		// rather than typing.
		relative_wetpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		relative_wetterpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		relative_verywetpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		relative_enablesound =  (CheckBox)findViewById(R.id.OptionsMoisture_CheckBox_RelativeEnableSound);
		relative_enablesound.setChecked(UserPreferences.getRelativeMoistureEnableSound());
		relative_enablesound.setText(getString(R.string.Enable_Sound_Alerts));
		relative_enablesound.setGravity(Gravity.CENTER);
		
		// The stored threshold is turned to text and looked up among the labels. A stored 2.5
		// gives "2.5" and index 5, while text that matches no label gives -1.
		relative_wetpicker.setValue(
				Arrays.asList(relativedisplayvalues).indexOf(String.valueOf(UserPreferences.getRelativeMoistureWet())));
		relative_wetterpicker.setValue(
				Arrays.asList(relativedisplayvalues).indexOf(String.valueOf(UserPreferences.getRelativeMoistureWetter())));
		relative_verywetpicker.setValue(
				Arrays.asList(relativedisplayvalues).indexOf(String.valueOf(UserPreferences.getRelativeMoistureVeryWet())));
		
		// RESULT_OK is returned whether or not the thresholds passed the order check inside
		// SavePreferences.
		donebutton.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				SavePreferences();
				Intent returnIntent = new Intent();
				setResult(RESULT_OK,returnIntent); 
			    finish();
			}
			
		});
		
		// Keeps wet below wetter. If wetter is at 6 and wet is moved to 6, wet is set back to 5.
		// These fields are scratch values, overwritten on each change.
		relative_wetpicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			int wetvalue=0;
			int wettervalue=0;
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				wetvalue=newVal;
				wettervalue=relative_wetterpicker.getValue();
				if(wetvalue>=wettervalue){
					relative_wetpicker.setValue(wettervalue-1);
				}
			}
			
		});
		
		// Keeps wetter between its neighbours. With wet at 4 and very wet at 9, moving wetter to 9
		// sets it to 8, and moving it to 4 sets it to 5.
		relative_wetterpicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			int wetvalue=0;
			int wettervalue=0;
			int verywetvalue=0;
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				wetvalue=relative_wetpicker.getValue();
				wettervalue=newVal;
				verywetvalue=relative_verywetpicker.getValue();
				if(wettervalue>=verywetvalue){
					relative_wetterpicker.setValue(verywetvalue-1);
				}
				if(wettervalue<=wetvalue){
					relative_wetterpicker.setValue(wetvalue+1);
				}
				
			}
			
		});
		
		// Keeps very wet above wetter. With wetter at 8, moving very wet to 8 or lower sets it to
		// 9.
		relative_verywetpicker.setOnValueChangedListener(new OnValueChangeListener()
		{
			int wettervalue=0;
			int verywetvalue=0;
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				wettervalue=relative_wetterpicker.getValue();
				verywetvalue=newVal;
				if(verywetvalue<=wettervalue){
					relative_verywetpicker.setValue(wettervalue+1);
				}
			}
			
		});
		
		// Row sizes come from the screen size in pixels. On a 1080×1920 display the headings get
		// 96 high, the pickers 480 and the buttons 240, and the first two rows are 1050 wide.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenwidth = size.x;
		int screenheight = size.y;
		
		headingslayout = (LinearLayout)findViewById(R.id.OptionsMoisture_LinearLayout_RelativeHeadings);
		ViewGroup.LayoutParams headinglp = headingslayout.getLayoutParams();
		headinglp.height = screenheight/20;
		headinglp.width= screenwidth-30;
		
		pickerslayout = (LinearLayout)findViewById(R.id.OptionsMoisture_LinearLayout_RelativePickers);
		ViewGroup.LayoutParams pickerslp = pickerslayout.getLayoutParams();
		pickerslp.height = screenheight/4;
		pickerslp.width= screenwidth-30;
		
		LinearLayout buttonlayout = (LinearLayout)findViewById(R.id.OptionsMoistureButtons_LinearLayout);
		ViewGroup.LayoutParams lp = buttonlayout.getLayoutParams();
		lp.height = screenheight/8;
		lp.width= screenwidth;
		
	}

	/**
	 * Index 5 is saved as 2.5f. The sound flag is saved even when the thresholds are rejected.
	 */
	private void SavePreferences(){
		
		if(wetlimitsOK()){
			UserPreferences.saveRelativeMoistureWet(Float.parseFloat(relativedisplayvalues[relative_wetpicker.getValue()]));
			UserPreferences.saveRelativeMoistureWetter(Float.parseFloat(relativedisplayvalues[relative_wetterpicker.getValue()]));
			UserPreferences.saveRelativeMoistureVeryWet(Float.parseFloat(relativedisplayvalues[relative_verywetpicker.getValue()]));
		}
		else{
			Toast.makeText(this, "Moisture settings not saved", Toast.LENGTH_LONG).show();
		}
		
		UserPreferences.saveRelativeMoistureEnableSound(relative_enablesound.isChecked());
		
		
	}
	
	/**
	 * Fails only when the order falls. Equal indices pass, which is looser than the strict order
	 * the listeners keep.
	 */
	private boolean wetlimitsOK(){
		if(relative_wetpicker.getValue()>relative_wetterpicker.getValue())
			return false;
		if(relative_wetterpicker.getValue()>relative_verywetpicker.getValue())
			return false;
		
		return true;
	}
}
