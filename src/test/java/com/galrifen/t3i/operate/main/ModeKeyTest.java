/*
 * Connects a device whose sensorMask is RadarAndMoisture and checks the home screen's sensor
 * buttons: thermal is greyed and starts nothing, while radar starts RadarActivity. pressMode waits
 * for readings and has the device press Mode. It then checks that the scan finished with the Mode
 * button's value and a buttonpress extra of mode, destroys the scan and hands its result to home,
 * which must start the next sensor. Radar leads to moisture, and moisture wraps back to radar.
 * With no socket and no device, the sensor buttons start nothing.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** Job 12: the device's Mode key ends a scan and the home screen starts the next sensor the device has; its sensor buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class ModeKeyTest {
	T3iStandIn standIn;

	@Before
	public void setUp() {
		standIn = Bench.standIn();
		// Only radar and moisture are present, so the thermal button is greyed and the Mode cycle
		// never reaches it.
		standIn.sensorMask = TTMessage.SensorMask.RadarAndMoisture.getValue();
		Bench.connect();
	}

	/** Presses Mode on the scan once it streams and hands its result to the home screen; returns the screen home starts next. */
	private Intent pressMode(WelcomeActivity home, Intent started, ActivityController<? extends Activity> scan, BooleanSupplier streaming)
			throws Exception {
		Activity screen = scan.get();
		// Waits up to 2000 ms for the first reading, so the key press arrives while the scan is
		// streaming.
		Bench.waitFor("a reading", 2000, streaming);
		standIn.press(TTMessage.ButtonId.ModeButton);
		Bench.waitFor("the scan to end", 2000, screen::isFinishing);
		// The result code is the Mode button's value rather than a standard activity result.
		assertEquals(TTMessage.ButtonId.ModeButton.getValue(), shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("mode", result.getStringExtra("buttonpress"));
		// The scan is destroyed before home receives its result, as it would be once it closes.
		scan.pause().stop().destroy();
		shadowOf(home).receiveResult(started, shadowOf(screen).getResultCode(), result);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void modeKeyMovesOnToTheNextSensorTheDeviceHas() throws Exception {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView thermal = home.findViewById(R.id.imageViewThermal);
		assertEquals(R.drawable.thermalbuttongrey, shadowOf(thermal.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.radarbutton, shadowOf(((ImageView) home.findViewById(R.id.imageViewRadar)).getDrawable()).getCreatedFromResId());
		thermal.performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		home.findViewById(R.id.imageViewRadar).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		Intent next = pressMode(home, started, Bench.start(RadarActivity.class, started), () -> RadarActivity.Document.getCount() > 0);
		assertEquals(MoistureActivity.class.getName(), next.getComponent().getClassName());
		next = pressMode(home, next, Bench.start(MoistureActivity.class, next), () -> MoistureActivity.Document.getCount() > 0);
		// From moisture, the last sensor present, the cycle wraps back to radar.
		assertEquals(RadarActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void sensorButtonsStartNoScanBeforeAConnection() {
		// Clearing both the socket and the device object leaves the app unconnected.
		MyApplication.mmSocket = null;
		MyApplication.s_TTDevice = null;
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		home.findViewById(R.id.imageViewRadar).performClick();
		home.findViewById(R.id.imageViewMoisture).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
