/*
 * Checks that general options set in the home screen's options reach the device, the home status
 * line and the radar screen, and that each options tab opens its own screen. Before the test the
 * device is connected with a lease 20 days from now. The home screen is built first, so its status
 * line can be read both before and after the change.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * Job 8: the home screen's options tabs. The general options are read back by the home screen and
 * the scan screens; the other tabs are the screens the scan tests reach from each scan's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class OptionsTest {
	T3iStandIn standIn;

	@Before
	public void setUp() {
		standIn = Bench.standIn();
		// 20L keeps the product in long; 20 days is 1,728,000,000 ms.
		standIn.expiry = new Date(System.currentTimeMillis() + 20L * 24 * 60 * 60 * 1000);
		Bench.connect();
	}

	@Test
	public void generalOptionsReachTheHomeScreenTheDeviceAndTheScans() throws Exception {
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity home = controller.get();
		TextView status = home.findViewById(R.id.DeviceStatus);
		String connected = home.getString(R.string.Connected);
		// Before any change, the status line shows the days left under the connected text.
		assertEquals(connected + "\n20 " + home.getString(R.string.days_remaining), status.getText().toString());

		OptionsActivity options = Bench.open(OptionsActivity.class, Bench.menu(home, R.string.Options));
		String[] tags = {"General", "Radar", "Thermal", "Moisture", "DirectMoisture"};
		Class<?>[] screens = {OptionsGeneralActivity.class, OptionsRadarActivity.class, OptionsThermalActivity.class,
				OptionsMoistureActivity.class, OptionsMoistureDirectActivity.class};
		// tags[i] and screens[i] are paired by index, so both arrays must keep the same order and
		// length.
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec tab = shadowOf(options.getTabHost()).getSpecByTag(tags[i]);
			assertTrue(shadowOf(tab).getIndicatorIcon() instanceof BitmapDrawable);
			assertEquals(screens[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}

		TabHost.TabSpec tab = shadowOf(options.getTabHost()).getSpecByTag("General");
		OptionsGeneralActivity general = Bench.open(OptionsGeneralActivity.class, shadowOf(tab).getContentAsIntent());
		NumberPicker timeout = general.findViewById(R.id.numericUDdeviceinactivitytimeout);
		// The picker opens on the value read from the device.
		assertEquals(standIn.inactivityMinutes, timeout.getValue());
		((NumberPicker) general.findViewById(R.id.numericUDlowbatterywarn)).setValue(90);
		((NumberPicker) general.findViewById(R.id.numericUDdeviceexpirywarn)).setValue(10);
		timeout.setValue(5);
		// Done writes the timeout to the device and finishes the screen.
		general.findViewById(R.id.btnDone).performClick();
		assertTrue(general.isFinishing());
		assertEquals(5, standIn.inactivityMinutes);

		// Battery level 8 (80 %) is now under the warning; 20 days are no longer within it.
		controller.pause().resume();
		// The low-battery text replaces the days count rather than following it.
		assertEquals(connected + "\n" + home.getString(R.string.Low_Batteries), status.getText().toString());

		home.findViewById(R.id.imageViewRadar).performClick();
		ActivityController<RadarActivity> radar = Bench.start(RadarActivity.class, shadowOf(home).getNextStartedActivity());
		// The radar screen starts with the new timeout of 5.
		assertEquals(5, RadarActivity.tOut);
		radar.pause().stop().destroy();
	}
}
