/*
 * Runs the thermal screen against standIn, whose surface temperature the test sets, and checks the
 * unit option, the pin, the red bar, a touch with a beep, the gain bar, the timeout clock, save
 * and stop, and finally the toast when no device is held. The screen's state is read through
 * static fields of ThermalActivity, so steps wait until enough readings have arrived. The options
 * screen is opened while the thermal controller is paused and stopped, and restart then resume is
 * what makes the scan read the unit again.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** Job 10: a thermal scan from the home screen's thermal button, in the unit chosen, with touch to pin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class ThermalScanTest {
	// Set before each test; the first test raises its surfaceCelsius to warm the surface.
	T3iStandIn standIn;

	@Before
	public void setUp() {
		standIn = Bench.standIn();
		// Each test starts connected; the second then drops the device to show the error.
		Bench.connect();
	}

	@Test
	public void showsTheChangeInTheUnitChosenAndPinsOnTouch() throws Exception {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		home.findViewById(R.id.imageViewThermal).performClick();
		ActivityController<ThermalActivity> controller = Bench.start(ThermalActivity.class, shadowOf(home).getNextStartedActivity());
		ThermalActivity thermal = controller.get();
		// The label starts at 8; once the bar is set to 0 it reads 1 and the saved gain reads 0.
		assertEquals(thermal.getString(R.string.Gain) + ": 8", ((TextView) thermal.findViewById(R.id.ThermalGain)).getText().toString());
		assertFalse(ThermalActivity.showfahrenheit);

		// The options menu: Fahrenheit, read when the scan starts again.
		Intent optionsIntent = Bench.menu(thermal, R.string.Options);
		// Paused and stopped as on a real switch of screens, so that restart and resume run the
		// code that reads the unit.
		controller.pause().stop();
		OptionsThermalActivity options = Bench.open(OptionsThermalActivity.class, optionsIntent);
		((Spinner) options.findViewById(R.id.OptionsThermal_Spinner_ThermalUnit)).setSelection(1);
		options.findViewById(R.id.OptionsThermal_Button_Done).performClick();
		controller.restart().resume();
		assertTrue(ThermalActivity.showfahrenheit);

		// The fourth reading is the pin; the bar shows from the fifth.
		Bench.waitFor("readings", 3000, () -> ThermalActivity.Document.getCount() >= 6);
		Object[] readings = ThermalActivity.raw_primarydata.toArray();
		// Delta 0: the pin must equal that reading exactly.
		assertEquals((Float) readings[3], ThermalActivity.pinvalue, 0);
		// Within half a degree of 25 yet unlike the first reading, so the readings vary from one
		// to the next.
		assertTrue(Math.abs((Float) readings[5] - 25) <= 0.5f && !readings[5].equals(readings[0]));

		// The surface warms by 5 degrees: a red bar from the left; a touch pins the newest reading, with a beep.
		standIn.surfaceCelsius = 30;
		// A newest record above 29 shows the readings have followed the 30-degree surface.
		Bench.waitFor("the warmer surface", 2000, () -> ThermalActivity.Document.GetRecord(ThermalActivity.Document.getCount() - 1).getObjectTemperature() > 29);
		assertTrue(ThermalActivity.primary.left == 0 && ThermalActivity.primary.width() > 0);
		View surface = thermal.findViewById(R.id.surfaceView1);
		// One ACTION_DOWN at (10, 10) is enough to pin; no up event is sent.
		surface.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		readings = ThermalActivity.raw_primarydata.toArray();
		assertEquals((Float) readings[readings.length - 1], ThermalActivity.pinvalue, 0);
		// Index 0 because this is the first tone played in the test.
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());

		SeekBar gain = thermal.findViewById(R.id.seekBar1);
		gain.setProgress(0);
		assertEquals(thermal.getString(R.string.Gain) + ": 1", ((TextView) thermal.findViewById(R.id.ThermalGain)).getText().toString());

		Bench.tapClock(thermal.findViewById(R.id.ThermalTimeoutClock), () -> ThermalActivity.InactivityTimeout);

		thermal.findViewById(R.id.ThermalScan_btnSave).performClick();
		Intent preview = shadowOf(thermal).getNextStartedActivity();
		assertEquals(PreviewThermalScanActivity.class.getName(), preview.getComponent().getClassName());
		// The Document extra holds more than five records, so the save passes on all the readings
		// taken so far.
		assertTrue(((ScanDocument) preview.getSerializableExtra("Document")).getCount() > 5);

		thermal.findViewById(R.id.ThermalScan_btnStop).performClick();
		// Stop finishes the screen; after destroy the saved gain reads 0, the value the bar was
		// last set to.
		assertTrue(thermal.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(0, UserPreferences.getThermalGain());
	}

	@Test
	public void withoutTheDeviceTellsOfTheError() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MyApplication.s_TTDevice = null; // as after a code is sent to the device
		home.findViewById(R.id.imageViewThermal).performClick();
		Bench.start(ThermalActivity.class, shadowOf(home).getNextStartedActivity());
		// The message is compared as literal text, not through a string resource.
		assertEquals("Error Communicating with T3i device", ShadowToast.getTextOfLatestToast());
	}
}
