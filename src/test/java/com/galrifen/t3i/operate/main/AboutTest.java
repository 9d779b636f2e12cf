package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 6: About from the home menu, and its menu's clear-last-device and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class AboutTest {

	@Before
	public void setUp() {
		Bench.standIn();
		Bench.connect();
	}

	@Test
	public void showsTheLastDeviceAndClearsIt() {
		// setup runs create, start and resume, so home has drawn its status before its menu is
		// used.
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AboutActivity about = Bench.open(AboutActivity.class, Bench.menu(home, R.string.About));
		ListView list = about.findViewById(R.id.AboutList);
		String none = about.getString(R.string.None);
		List<String> rows = Bench.rows(list);
		assertEquals(about.getString(R.string.Software_Version) + ": 1.0", rows.get(0));
		assertEquals(about.getString(R.string.Last_Connected_Device) + ": T3I-00042", rows.get(1));
		// Only checks that some date was stored, because the connect time varies from run to run.
		assertNotEquals(about.getString(R.string.Last_Connected_Date) + ": " + none, rows.get(2));

		shadowOf(about).clickMenuItem(R.id.menu_about_clear_lastconnected_device);
		rows = Bench.rows(list);
		// Clearing turns both rows into the None text and empties the stored address.
		assertEquals(about.getString(R.string.Last_Connected_Device) + ": " + none, rows.get(1));
		assertEquals(about.getString(R.string.Last_Connected_Date) + ": " + none, rows.get(2));
		assertEquals("", UserPreferences.getLastConnectedDeviceAddr());

		shadowOf(about).clickMenuItem(R.id.menu_about_exit);
		assertTrue(about.isFinishing());
	}
}
