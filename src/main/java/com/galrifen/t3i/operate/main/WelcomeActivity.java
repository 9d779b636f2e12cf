/*
 * Wires the connect button to DoconnectActivity and the three sensor images to their scan screens,
 * each started for a result so onActivityResult can react. onResume redraws the connection,
 * battery and expiry status from MyApplication.s_TTDevice, greys the images of sensors the device
 * lacks, and starts a backup after a save. After a connect it opens LoginActivity unless the
 * password is remembered. A scan that ends with the Mode key starts the next sensor the device
 * has, counting on from lastsensor.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.service.UploadService;

import java.util.Arrays;

/**
 * The home screen: connects to a device, shows its status and starts the scans and the other
 * screens from its menu.
 */
public class WelcomeActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult and read back in onActivityResult.
	 */
	private static final int ACTION_CONNECT = 1;
	private static final int ACTION_SCAN = 2;
	/**
	 * Ids of the two items added in code; they are matched in the same switch as the R.id menu
	 * ids.
	 */
	private static final int MENU_DEVICE_DETAILS = 0;
	private static final int MENU_CHANGE_PASSWORD = 1;

	/**
	 * Ten images, one per tenth of battery charge, picked in showDeviceStatus.
	 */
	private static final int[] batteryimages = {R.drawable.battery1, R.drawable.battery2,
			R.drawable.battery3, R.drawable.battery4, R.drawable.battery5, R.drawable.battery6,
			R.drawable.battery7, R.drawable.battery8, R.drawable.battery9, R.drawable.battery10};

	ImageView radarbutton;
	ImageView thermalbutton;
	ImageView moisturebutton;
	ImageView connectiontower;
	ImageView batteryimage;
	TextView devicestatus;
	/**
	 * The sensor of the last scan started; the Mode key continues from it. Because it starts as
	 * Radar, a Mode press goes to thermal first when the device has it.
	 */
	TTMessage.SensorMask lastsensor = TTMessage.SensorMask.Radar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		radarbutton = (ImageView) findViewById(R.id.imageViewRadar);
		thermalbutton = (ImageView) findViewById(R.id.imageViewThermal);
		moisturebutton = (ImageView) findViewById(R.id.imageViewMoisture);
		connectiontower = (ImageView) findViewById(R.id.connectiontower);
		batteryimage = (ImageView) findViewById(R.id.batteryimage);
		devicestatus = (TextView) findViewById(R.id.DeviceStatus);

		((Button) findViewById(R.id.btnConnect)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(WelcomeActivity.this, DoconnectActivity.class), ACTION_CONNECT);
			}
		});
		radarbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startScan(TTMessage.SensorMask.Radar);
			}
		});
		thermalbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startScan(TTMessage.SensorMask.Thermal);
			}
		});
		moisturebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startScan(TTMessage.SensorMask.Moisture);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A scan saved to the log is backed up when the home screen comes back.
		if (MyApplication.SaveDBFlag) {
			// The flag is cleared before the service starts, so a later resume does not start
			// another backup.
			MyApplication.SaveDBFlag = false;
			startService(new Intent(this, UploadService.class).putExtra("Backup", true));
		}
		showDeviceStatus();
	}

	private void showDeviceStatus() {
		boolean connected = MyApplication.isConnected();
		connectiontower.setImageResource(connected ? R.drawable.connected : R.drawable.disconnected);
		devicestatus.setText(connected ? R.string.Connected : R.string.Not_Connected);
		// Hidden first and shown only for a connected device, so a disconnect leaves no stale
		// battery level.
		batteryimage.setVisibility(View.INVISIBLE);
		// While disconnected, hasSensor returns true, so all three images stay in colour.
		radarbutton.setImageResource(hasSensor(TTMessage.SensorMask.Radar) ? R.drawable.radarbutton : R.drawable.radarbuttongrey);
		thermalbutton.setImageResource(hasSensor(TTMessage.SensorMask.Thermal) ? R.drawable.thermalbutton : R.drawable.thermalbuttongrey);
		moisturebutton.setImageResource(hasSensor(TTMessage.SensorMask.Moisture) ? R.drawable.moisturebutton : R.drawable.moisturebuttongrey);
		if (!connected || MyApplication.s_TTDevice == null)
			return;

		int battery = MyApplication.s_TTDevice.getBatteryPercentage();
		// Rounds up to tenths, clamps to 1–10 and shifts to an index. At 45%, (45+9)/10 = 5
		// selects index 4. At 0% or below, the first image is used; above 100%, the last.
		batteryimage.setImageResource(batteryimages[Math.max(1, Math.min(10, (battery + 9) / 10)) - 1]);
		batteryimage.setVisibility(View.VISIBLE);
		String status = getString(R.string.Connected);
		// Warnings are added on new lines: one when the battery is below the low-battery
		// threshold, one when the days remaining are at or under the expiry warning.
		if (battery < UserPreferences.getLowBatteryWarning())
			status += "\n" + getString(R.string.Low_Batteries);
		int daysremaining = MyApplication.s_TTDevice.getDaysRemaining();
		if (daysremaining <= UserPreferences.getDeviceExpiryWarning())
			status += "\n" + daysremaining + " " + getString(R.string.days_remaining);
		devicestatus.setText(status);

		// The expiry notice is a custom-view toast centred on the screen; it shows on every resume
		// while the device is expired.
		if (MyApplication.s_TTDevice.Expired()) {
			View layout = LayoutInflater.from(this).inflate(R.layout.toast_expired, null);
			((TextView) layout.findViewById(R.id.txt)).setText(R.string.Period_Expired);
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	}

	/**
	 * A device that does not report its sensors (Unknown) has all three.
	 */
	private boolean hasSensor(TTMessage.SensorMask sensor) {
		// Without a device every sensor counts as present, so nothing is greyed out; startScan
		// checks the connection itself.
		if (!MyApplication.isConnected() || MyApplication.s_TTDevice == null)
			return true;
		int mask = MyApplication.s_TTDevice.SensorMask();
		// The mask is a bit set. For example, a mask with only the Radar bit set greys out thermal
		// and moisture.
		return mask == TTMessage.SensorMask.Unknown.getValue() || (mask & sensor.getValue()) != 0;
	}

	private void startScan(TTMessage.SensorMask sensor) {
		// Tapping a grey image, or any image while disconnected, does nothing.
		if (!MyApplication.isConnected() || !hasSensor(sensor))
			return;
		lastsensor = sensor;
		// Any sensor other than Radar or Thermal opens MoistureActivity.
		Class<?> screen = sensor == TTMessage.SensorMask.Radar ? RadarActivity.class
				: sensor == TTMessage.SensorMask.Thermal ? ThermalActivity.class : MoistureActivity.class;
		startActivityForResult(new Intent(this, screen), ACTION_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login is asked after every connect unless the password is remembered; its result is not
		// read.
		if (requestCode == ACTION_CONNECT) {
			if (MyApplication.isConnected() && !UserPreferences.getRememberPasswordOption())
				startActivity(new Intent(this, LoginActivity.class));
		} else if (requestCode == ACTION_SCAN && resultCode == TTMessage.ButtonId.ModeButton.getValue()
				&& data != null && "mode".equals(data.getStringExtra("buttonpress"))) {
			// The device's Mode key moves on to the next sensor it has: radar, thermal, moisture.
			TTMessage.SensorMask[] order = {TTMessage.SensorMask.Radar, TTMessage.SensorMask.Thermal, TTMessage.SensorMask.Moisture};
			// Starting at i = 1 begins the search after the last sensor and wraps back to it at i
			// = 3. After Thermal it tries Moisture, then Radar, then Thermal. If none is present,
			// nothing starts.
			int last = Arrays.asList(order).indexOf(lastsensor);
			for (int i = 1; i <= order.length; i++) {
				if (hasSensor(order[(last + i) % order.length])) {
					startScan(order[(last + i) % order.length]);
					break;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_welcome, menu);
		// Added after the inflated XML items, so they appear at the end of the menu.
		menu.add(Menu.NONE, MENU_DEVICE_DETAILS, Menu.NONE, R.string.Device_Details);
		menu.add(Menu.NONE, MENU_CHANGE_PASSWORD, Menu.NONE, R.string.Change_Password);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case sets the screen to start. Exit finishes home and unknown ids go to the
		// superclass; neither starts a screen.
		Class<?> screen = null;
		switch (item.getItemId()) {
		case R.id.MENU_VIEWJOBS: screen = JobListActivity.class; break;
		case R.id.MENU_OPTIONS: screen = OptionsActivity.class; break;
		case R.id.MENU_ABOUT: screen = AboutActivity.class; break;
		case R.id.MENU_MAGICCODE: screen = MagicCodeActivity.class; break;
		case R.id.MENU_DEVICE_REGISTRATION: screen = RegisterDeviceActivity.class; break;
		case MENU_DEVICE_DETAILS: screen = DeviceDetailsActivity.class; break;
		case MENU_CHANGE_PASSWORD: screen = ChangepasswordActivity.class; break;
		case R.id.MENU_EXIT: finish(); return true;
		default: return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, screen));
		return true;
	}
}
