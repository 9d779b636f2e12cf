/*
 * Lets the user edit the low battery warning, the device expiry warning and the device inactivity
 * timeout with number pickers. onCreate loads the values from UserPreferences and, for the
 * timeout, from the shared device client. SavePreferences writes them back and runs both on pause
 * and when Done is pressed.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;

public class OptionsGeneralActivity extends Activity {

	NumberPicker LowBatteryWarning;
	NumberPicker DeviceExpiryWarning;
	NumberPicker DeviceInactivityTimeout;
	Button buttonDone;
	
	/**
	 * Read once when the activity is constructed, so a device client set later is only seen when
	 * the screen is created again.
	 */
	TTDeviceClient device = MyApplication.s_TTDevice;

	@Override
	protected void onPause() {
		super.onPause();
		SavePreferences();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optionsgeneral);
		int screenheight;
		// Note that NumberPicker is not available pre-11
		LowBatteryWarning = (NumberPicker) findViewById(R.id.numericUDlowbatterywarn);
		DeviceExpiryWarning = (NumberPicker) findViewById(R.id.numericUDdeviceexpirywarn);
		DeviceInactivityTimeout = (NumberPicker) findViewById(R.id.numericUDdeviceinactivitytimeout);
		// Blocking descendant focus keeps the pickers' text fields from taking focus, so values
		// change by scrolling rather than typing.
		LowBatteryWarning.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		DeviceExpiryWarning.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		DeviceInactivityTimeout.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		LowBatteryWarning.setMaxValue(100);
		LowBatteryWarning.setMinValue(0);
		DeviceExpiryWarning.setMaxValue(30);
		DeviceExpiryWarning.setMinValue(0);
		DeviceInactivityTimeout.setMaxValue(60);
		DeviceInactivityTimeout.setMinValue(0);
		LowBatteryWarning.setValue(UserPreferences
				.getLowBatteryWarning());
		DeviceExpiryWarning.setValue(UserPreferences
				.getDeviceExpiryWarning());
		// With no device, the timeout shows 0 and is disabled, and SavePreferences skips writing
		// it.
		if(device != null)
		{
			DeviceInactivityTimeout.setValue(device.getInactivityTimeout());
			DeviceInactivityTimeout.setEnabled(true);
		}
		else
		{
			DeviceInactivityTimeout.setValue(0);
			DeviceInactivityTimeout.setEnabled(false);
		}
		
		// BUTTON DONE
		buttonDone = (Button) findViewById(R.id.btnDone);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() also leads to onPause, so the same values are saved a second time.
				SavePreferences();
				OptionsGeneralActivity.this.finish();
			}
		});

		Display display = getWindowManager().getDefaultDisplay();

		final Point size = new Point();
		display.getSize(size);
		screenheight = size.y;
		
		LinearLayout buttonlayout = (LinearLayout) findViewById(R.id.OptionsGeneralButton_LinearLayout);
	    ViewGroup.LayoutParams lp = buttonlayout.getLayoutParams();
	    // Example: a 1280-pixel-tall screen gives a 160-pixel button row; the layout params object
	    // is changed in place.
	    lp.height = screenheight/8;
	}

	private void SavePreferences() {

		int nLow = LowBatteryWarning.getValue();
		if(device != null)
			device.setInactivityTimeout((byte)DeviceInactivityTimeout.getValue());
		
		UserPreferences.saveLowBatteryWarning(nLow);
		int nExpiry = DeviceExpiryWarning.getValue();
		UserPreferences.saveDeviceExpiryWarning(nExpiry);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_options_exit) {
			this.finish();
			return true;
		}

		return false;
	}
}
