/*
 * Connects a device whose battery level is 2, opens the home screen and checks three things: the
 * battery image, the status text, and the lease-expired toast. The status text joins the connected
 * and low-batteries lines with 0 days remaining, which matches the expired toast.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the home screen shows the connected device's battery, warnings and expired lease. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class DeviceStatusTest {

	@Before
	public void setUp() {
		// Level 2 must select the battery2 image and add the low-batteries line to the status.
		Bench.standIn().batteryLevel = 2;
		Bench.connect();
	}

	@Test
	public void showsBatteryWarningsAndTheExpiredLease() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView battery = home.findViewById(R.id.batteryimage);
		assertEquals(R.drawable.battery2, shadowOf(battery.getDrawable()).getCreatedFromResId());
		assertEquals(home.getString(R.string.Connected) + "\n" + home.getString(R.string.Low_Batteries)
				+ "\n0 " + home.getString(R.string.days_remaining),
				((TextView) home.findViewById(R.id.DeviceStatus)).getText().toString());
		// The toast is a custom one, so it is matched by the text in its R.id.txt view.
		assertTrue(ShadowToast.showedCustomToast(home.getString(R.string.Period_Expired), R.id.txt));
	}
}
