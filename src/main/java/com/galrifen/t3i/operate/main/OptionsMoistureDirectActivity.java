/*
 * Loads three threshold pickers with half-step labels, two 0–100 seek bars with live percent text,
 * an interference field and a sound checkbox from UserPreferences. It writes them back only when
 * Done is pressed. The label array must be filled before initpicker runs, because the pickers both
 * show and parse those strings. Only Done calls SavePreferences, so leaving the screen any other
 * way saves nothing.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galrifen.t3i.operate.R;

import java.util.Arrays;

/**
 * The direct-moisture options tab: wet thresholds in % moisture content, the scale's min and max,
 * the interference warning and sound alerts.
 */
public class OptionsMoistureDirectActivity extends Activity {

	/**
	 * The three pickers hold indices into directdisplayvalues, not moisture values.
	 */
	NumberPicker direct_wetpicker;
	NumberPicker direct_wetterpicker;
	NumberPicker direct_verywetpicker;
	SeekBar minseekbar;
	SeekBar maxseekbar;
	TextView minvalue;
	TextView maxvalue;
	EditText interference;
	CheckBox direct_enablesound;
	Button donebutton;
	/**
	 * Index i shows i × 0.5, so the pickers hold indices 0–60 and 25 shows "12.5".
	 */
	String[] directdisplayvalues = new String[61];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optionsmoisturedirect);

		// String.valueOf of a float gives "0.0", "0.5", … up to "30.0" for index 60, and
		// initpicker matches stored values against these exact strings.
		for (int i = 0; i < directdisplayvalues.length; i++)
			directdisplayvalues[i] = String.valueOf(i * 0.5f);

		donebutton = (Button)findViewById(R.id.OptionsMoistureDirect_Button_Done);
		direct_wetpicker = initpicker(R.id.OptionsMoistureDirect_numberPicker_Wet, UserPreferences.getDirectMoistureWet());
		direct_wetterpicker = initpicker(R.id.OptionsMoistureDirect_numberPicker_Wetter, UserPreferences.getDirectMoistureWetter());
		direct_verywetpicker = initpicker(R.id.OptionsMoistureDirect_numberPicker_VeryWet, UserPreferences.getDirectMoistureVeryWet());

		minvalue = (TextView)findViewById(R.id.OptionsMoistureDirect_text_MinValue);
		maxvalue = (TextView)findViewById(R.id.OptionsMoistureDirect_text_MaxValue);
		minseekbar = initseekbar(R.id.OptionsMoistureDirect_seekbar_Min, minvalue, UserPreferences.getDirectMoistureMinPercent());
		maxseekbar = initseekbar(R.id.OptionsMoistureDirect_seekbar_Max, maxvalue, UserPreferences.getDirectMoistureMaxPercent());

		interference = (EditText)findViewById(R.id.OptionsMoistureDirect_edit_Interference);
		interference.setText(String.valueOf(UserPreferences.getMoistInterferenceWarning()));

		direct_enablesound = (CheckBox)findViewById(R.id.OptionsMoistureDirect_CheckBox_EnableSound);
		direct_enablesound.setChecked(UserPreferences.getDirectMoistureEnableSound());
		direct_enablesound.setText(getString(R.string.Enable_Sound_Alerts));

		donebutton.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				// Done returns RESULT_OK even when some settings were refused; the toasts are the
				// only sign of that.
				SavePreferences();
				Intent returnIntent = new Intent();
				setResult(RESULT_OK,returnIntent);
			    finish();
			}

		});
	}

	private NumberPicker initpicker(int id, float value) {
		NumberPicker picker = (NumberPicker)findViewById(id);
		// The range 0–60 matches the 61 labels set next, so each index shows exactly one label.
		picker.setMaxValue(directdisplayvalues.length-1);
		picker.setMinValue(0);
		picker.setWrapSelectorWheel(false);
		picker.setDisplayedValues(directdisplayvalues);
		// Blocking descendant focus stops the picker's inner text field from taking focus, so
		// values are chosen by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The stored float is turned back into its label and that label's index is looked up, so
		// 12.5 selects index 25. A value off the half-step grid is not found, and indexOf gives
		// -1.
		picker.setValue(Arrays.asList(directdisplayvalues).indexOf(String.valueOf(value)));
		return picker;
	}

	private SeekBar initseekbar(int id, final TextView valuetext, int percent) {
		SeekBar seekbar = (SeekBar)findViewById(id);
		// Progress is a whole percent from 0 to 100, matching the stored min and max percents.
		seekbar.setMax(100);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				valuetext.setText(progress + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		seekbar.setProgress(percent);
		// The text is also set directly, because setProgress does not call onProgressChanged when
		// the value is unchanged, for example a stored 0 on a new bar.
		valuetext.setText(percent + "%");
		return seekbar;
	}

	/**
	 * The thresholds are saved only in ascending order, min and max only when min is below max,
	 * the interference warning only when it is a number. The sound flag is always saved.
	 */
	private void SavePreferences(){

		// Comparing indices is the same as comparing the shown values, since the labels rise with
		// the index. Equal thresholds pass, for example 10.0, 10.0, 12.5.
		if(direct_wetpicker.getValue() <= direct_wetterpicker.getValue()
				&& direct_wetterpicker.getValue() <= direct_verywetpicker.getValue()){
			// Each index is turned back into a float through its label, so index 25 saves 12.5.
			UserPreferences.saveDirectMoistureWet(Float.parseFloat(directdisplayvalues[direct_wetpicker.getValue()]));
			UserPreferences.saveDirectMoistureWetter(Float.parseFloat(directdisplayvalues[direct_wetterpicker.getValue()]));
			UserPreferences.saveDirectMoistureVeryWet(Float.parseFloat(directdisplayvalues[direct_verywetpicker.getValue()]));
		}
		else{
			Toast.makeText(this, "Moisture settings not saved", Toast.LENGTH_LONG).show();
		}

		// Equal min and max are refused too, and unlike the thresholds, no toast appears when the
		// pair is skipped.
		if(minseekbar.getProgress() < maxseekbar.getProgress()){
			UserPreferences.saveDirectMoistureMinPercent(minseekbar.getProgress());
			UserPreferences.saveDirectMoistureMaxPercent(maxseekbar.getProgress());
		}

		try {
			// Trimming lets spaces around the number pass. An empty or decimal entry throws, so
			// only the toast shows and the stored warning stays as it was.
			UserPreferences.saveMoistInterferenceWarning(Integer.parseInt(interference.getText().toString().trim()));
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Moisture settings not saved", Toast.LENGTH_LONG).show();
		}

		UserPreferences.saveDirectMoistureEnableSound(direct_enablesound.isChecked());
	}
}
