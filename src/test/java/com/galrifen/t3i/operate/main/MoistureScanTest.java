/*
 * Drives the moisture screen end to end under Robolectric: each test opens it from the home
 * screen's moisture button, changes options through the options screens, then sets standIn.wetness
 * and other standIn fields to steer the readings the screen streams. Assertions read the screen's
 * views, its static fields such as primary, raw_primarydata, pinvalue and Document, the tones
 * recorded by ShadowToneGenerator, and the intents the screen starts. setUp connects the device
 * before every test, and the last test then clears MyApplication.s_TTDevice before the button is
 * pressed.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;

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

/** Job 11: moisture scans from the home screen's moisture button: calibration, then relative or direct readings with alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class MoistureScanTest {
	T3iStandIn standIn;

	@Before
	public void setUp() {
		// Both calls run before each test, so every test begins with the device connected.
		standIn = Bench.standIn();
		Bench.connect();
	}

	// Returns true when any tone recorded so far has the given type, so it cannot tell when a tone
	// played, only that it did.
	static boolean played(int tone) {
		for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones())
			if (t.type() == tone)
				return true;
		return false;
	}

	@Test
	public void calibratesWarnsOfInterferenceAndAlertsOnRelativeReadings() throws Exception {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		home.findViewById(R.id.imageViewMoisture).performClick();
		// The click only records the intent; Bench.start builds the moisture screen from it.
		ActivityController<MoistureActivity> controller = Bench.start(MoistureActivity.class, shadowOf(home).getNextStartedActivity());
		MoistureActivity moisture = controller.get();
		assertEquals(View.VISIBLE, moisture.findViewById(R.id.MoistureActivity_Switch_Toggle).getVisibility());

		// The options menu: relative thresholds of 1.0, 2.0 and 3.0 (tenths of full scale) with sound.
		Intent optionsIntent = Bench.menu(moisture, R.string.Options);
		// The moisture screen is paused and stopped while the options screen is in front, so that
		// restart().resume() later runs its resume path again and picks up the new options.
		controller.pause().stop();
		// Each picker value is twice its threshold in tenths: 2, 4 and 6 give 1.0, 2.0 and 3.0.
		OptionsMoistureActivity options = Bench.open(OptionsMoistureActivity.class, optionsIntent);
		((NumberPicker) options.findViewById(R.id.OptionsMoisture_numberPicker_RelativeWet)).setValue(2);
		((NumberPicker) options.findViewById(R.id.OptionsMoisture_numberPicker_RelativeWetter)).setValue(4);
		((NumberPicker) options.findViewById(R.id.OptionsMoisture_numberPicker_RelativeVeryWet)).setValue(6);
		((CheckBox) options.findViewById(R.id.OptionsMoisture_CheckBox_RelativeEnableSound)).setChecked(true);
		options.findViewById(R.id.OptionsMoisture_Button_Done).performClick();

		// Calibrating against a reading half as much again as the device's free air: interference.
		standIn.wetness = 0.5f;
		// Resuming starts a new calibration, so its message must be visible straight after.
		controller.restart().resume();
		View calibration = moisture.findViewById(R.id.FrameLayoutMoistureCalibrationMessage);
		assertEquals(View.VISIBLE, calibration.getVisibility());
		// The wait checks for INVISIBLE exactly, so it would not pass if the screen hid the
		// message with GONE.
		Bench.waitFor("the end of calibration", 13000, () -> calibration.getVisibility() == View.INVISIBLE);
		assertEquals(10, ((ProgressBar) moisture.findViewById(R.id.MoistureCalibrationProgressBar)).getProgress());
		// 93 is the tone for the interference this calibration meets; the direct test below
		// asserts it absent when its interference limit is 60 %.
		assertTrue(played(93));

		// At the finest gain (full scale 1000) a rise of 150 over the pin is between 0.1 and 0.2: the low alert.
		((SeekBar) moisture.findViewById(R.id.seekBar1)).setProgress(9);
		standIn.wetness = 1.75f;
		// 55 is the low alert's tone.
		Bench.waitFor("the low alert", 3000, () -> played(55));
		// The primary bar starts at the left edge and has some width, so the reading is on screen.
		assertTrue(MoistureActivity.primary.left == 0 && MoistureActivity.primary.width() > 0);

		// A touch pins the average of the last ten readings, with a beep.
		View surface = moisture.findViewById(R.id.surfaceView1);
		// A single ACTION_DOWN at (10, 10) is enough to pin; no ACTION_UP is sent.
		surface.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		// At least ten readings must be held by now, or the loop below indexes before the array's
		// start.
		Object[] readings = MoistureActivity.raw_primarydata.toArray();
		float sum = 0;
		// For an array of length n this sums indices n - 10 to n - 1, the same window the screen
		// averages.
		for (int i = readings.length - 10; i < readings.length; i++)
			sum += (Float) readings[i];
		// The 0.01 tolerance absorbs float rounding between the two sums.
		assertEquals(sum / 10, MoistureActivity.pinvalue, 0.01f);
		// 24 is the beep that goes with pinning.
		assertTrue(played(24));

		Bench.tapClock(moisture.findViewById(R.id.MoistureTimeoutClock), () -> MoistureActivity.InactivityTimeout);

		// Save opens the preview with the scan taken so far.
		moisture.findViewById(R.id.MoistureScan_btnSave).performClick();
		Intent preview = shadowOf(moisture).getNextStartedActivity();
		assertEquals(PreviewMoistureScanActivity.class.getName(), preview.getComponent().getClassName());
		// The count is exact, so a change in how many readings the document keeps breaks this
		// line.
		assertEquals(150, ((ScanDocument) preview.getSerializableExtra("Document")).getCount());
		// The slope must reach the preview unchanged; the tolerance is zero.
		assertEquals(standIn.moistureSlope, preview.getFloatExtra("MoistureSlope", 0), 0);
		// The delta passed on must lie within 2 of -60.
		assertEquals(-60, preview.getFloatExtra("MoistureDelta", 0), 2);

		// Stop finishes the screen; the controller then runs the rest of its life cycle.
		moisture.findViewById(R.id.MoistureScan_btnStop).performClick();
		assertTrue(moisture.isFinishing());
		controller.pause().stop().destroy();
		// The gain chosen on the seek bar, 9, is in preferences once the screen is destroyed.
		assertEquals(9, UserPreferences.getMoistureGain());
	}

	@Test
	public void directReadingsAfterTheHomeOptionsWarnOfLowBattery() throws Exception {
		// 6000 mV is low enough for the low-battery tone, 36, at the end of calibration.
		standIn.batteryMillivolts = 6000;
		standIn.moistureSlope = 0.05f;
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		// The home screen's options, direct moisture tab: thresholds of 15, 17.5 and 25 %, sound, a scale of 5 to 20 %
		// and interference only past 60 %.
		OptionsActivity tabs = Bench.open(OptionsActivity.class, Bench.menu(home, R.string.Options));
		// The home options screen is a TabHost; the content intent of its DirectMoisture tab opens
		// the direct options screen on its own.
		TabHost.TabSpec tab = shadowOf(tabs.getTabHost()).getSpecByTag("DirectMoisture");
		// Each picker value is twice its percentage: 30, 35 and 50 give 15, 17.5 and 25 %.
		OptionsMoistureDirectActivity options = Bench.open(OptionsMoistureDirectActivity.class, shadowOf(tab).getContentAsIntent());
		((NumberPicker) options.findViewById(R.id.OptionsMoistureDirect_numberPicker_Wet)).setValue(30);
		((NumberPicker) options.findViewById(R.id.OptionsMoistureDirect_numberPicker_Wetter)).setValue(35);
		((NumberPicker) options.findViewById(R.id.OptionsMoistureDirect_numberPicker_VeryWet)).setValue(50);
		((CheckBox) options.findViewById(R.id.OptionsMoistureDirect_CheckBox_EnableSound)).setChecked(true);
		((SeekBar) options.findViewById(R.id.OptionsMoistureDirect_seekbar_Max)).setProgress(20);
		((EditText) options.findViewById(R.id.OptionsMoistureDirect_edit_Interference)).setText("60");
		// Done must store these before the moisture screen is built below, as that screen reads
		// them when it starts.
		options.findViewById(R.id.OptionsMoistureDirect_Button_Done).performClick();

		home.findViewById(R.id.imageViewMoisture).performClick();
		ActivityController<MoistureActivity> controller = Bench.start(MoistureActivity.class, shadowOf(home).getNextStartedActivity());
		MoistureActivity moisture = controller.get();
		((Switch) moisture.findViewById(R.id.MoistureActivity_Switch_Toggle)).setChecked(true);
		// With the toggle on, the gain seek bar is hidden.
		assertEquals(View.INVISIBLE, moisture.findViewById(R.id.seekBar1).getVisibility());

		// Half as much again as free air is not past 60 %: no interference, but the battery is low.
		standIn.wetness = 0.5f;
		View calibration = moisture.findViewById(R.id.FrameLayoutMoistureCalibrationMessage);
		Bench.waitFor("the end of calibration", 13000, () -> calibration.getVisibility() == View.INVISIBLE);
		assertTrue(played(36));
		// 93 must stay silent because half as much again as free air is under the 60 % limit.
		assertFalse(played(93));

		// 0.05 x (480 - 60) + 5 = 26 % shows as the scale's top, 20 %: between wetter and very wet, the medium alert.
		standIn.wetness = 3;
		Bench.waitFor("the medium alert", 3000, () -> played(54));
		// The capped 20 %, not the raw 26 %, decides the band; 26 % would pass the 25 % threshold.
		assertFalse(played(53));

		// The action button pressed on the device opens the preview, as the on-screen Save does in
		// the first test.
		standIn.press(TTMessage.ButtonId.ActionButton);
		Intent preview = Bench.started(moisture);
		assertEquals(PreviewMoistureScanActivity.class.getName(), preview.getComponent().getClassName());
		// The preview receives the scale top of 20 set in the options.
		assertEquals(20, preview.getIntExtra("MoistureMax", 0));

		controller.pause().stop().destroy();
		// The direct view chosen with the toggle is in preferences once the screen is destroyed.
		assertEquals(UserPreferences.MoistViewMode.Direct.getValue(), UserPreferences.getMoistViewMode());
	}

	@Test
	public void streamsAgainWhenResumedAfterAPauseAlone() throws Exception {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		home.findViewById(R.id.imageViewMoisture).performClick();
		ActivityController<MoistureActivity> controller = Bench.start(MoistureActivity.class, shadowOf(home).getNextStartedActivity());
		// Three readings first show the stream runs before the pause.
		Bench.waitFor("readings", 3000, () -> MoistureActivity.Document.getCount() >= 3);

		// A dialog over the screen for half a second pauses it without stopping it.
		controller.pause();
		Thread.sleep(500);
		controller.resume();
		// Runs whatever resume posted to the main looper, so the count taken next is the baseline
		// after resume.
		shadowOf(Looper.getMainLooper()).idle();
		int count = MoistureActivity.Document.getCount();
		// Passes only if new readings arrive after the resume, so it would fail if streaming
		// stopped on pause and restarted only on a later start.
		Bench.waitFor("readings after the pause", 3000, () -> MoistureActivity.Document.getCount() > count);
		controller.pause().stop().destroy();
	}

	@Test
	public void withoutTheDeviceTellsOfTheError() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MyApplication.s_TTDevice = null; // as after a code is sent to the device
		home.findViewById(R.id.imageViewMoisture).performClick();
		Bench.start(MoistureActivity.class, shadowOf(home).getNextStartedActivity());
		// The toast text is compared exactly, so any change to the screen's wording must be made
		// here too.
		assertEquals("Error Communicating with T3i device", ShadowToast.getTextOfLatestToast());
	}
}
