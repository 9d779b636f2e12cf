/*
 * Opens the device details screen from the home menu while a device is connected, and compares the
 * rows of its list with the expected label and value text. The rows are compared as one list, so
 * both their order and their count matter.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Job 5: the device details screen from the home menu shows the device's values. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class DeviceDetailsTest {

	@Before
	public void setUp() {
		// The device is set up and connected before home opens, because the screen lists values
		// read from it.
		Bench.standIn();
		Bench.connect();
	}

	@Test
	public void showsTheDevicesDetails() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		DeviceDetailsActivity screen = Bench.open(DeviceDetailsActivity.class, Bench.menu(home, R.string.Device_Details));
		// Ten rows in all: removing the system code row at index 8 leaves the nine compared below.
		List<String> rows = Bench.rows((ListView) screen.findViewById(R.id.DeviceDetailsList));
		// The system code (days past the expiry) grows by the day; its row is checked by its title.
		assertTrue(rows.remove(8).startsWith(screen.getString(R.string.System_Code) + ": "));
		// Each value follows its row's own format: battery as a float in millivolts, the expiry
		// code as hex bytes each followed by a space, and usage mode and password as string
		// resources.
		assertEquals(Arrays.asList(
				screen.getString(R.string.Serial_Number) + ": T3I-00042",
				screen.getString(R.string.Build_Tag) + ": R291-07",
				screen.getString(R.string.Firmware_Version) + ": 2.09.1",
				screen.getString(R.string.Company_Name) + ": Acme Surveys",
				screen.getString(R.string.Usage_Mode) + ": " + screen.getString(R.string.Leased),
				screen.getString(R.string.Battery_Volts) + " (mV): 7400.0",
				screen.getString(R.string.Expiry_Date) + ": 31/01/2025",
				screen.getString(R.string.Expiry_Code) + ": 12 34 56 78 9A ",
				screen.getString(R.string.Password) + ": " + screen.getString(R.string.Enabled)), rows);
	}
}
