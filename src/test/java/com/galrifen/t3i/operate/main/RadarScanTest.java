package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** Job 9: a radar scan from the home screen's radar button, with its gain, view mode, clock, Action key and Stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class RadarScanTest {
	T3iStandIn standIn;

	@Before
	public void setUp() {
		standIn = Bench.standIn();
		Bench.connect();
	}

	@Test
	public void showsTheStreamAndOpensThePreviewOnTheActionKey() throws Exception {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		home.findViewById(R.id.imageViewRadar).performClick();
		ActivityController<RadarActivity> controller = Bench.start(RadarActivity.class, shadowOf(home).getNextStartedActivity());
		RadarActivity radar = controller.get();
		Bench.waitFor("readings", 3000, () -> RadarActivity.Document.getCount() >= 10);
		float low = Float.MAX_VALUE, high = 0;
		for (Object reading : RadarActivity.raw_primarydata.toArray()) {
			low = Math.min(low, (Float) reading);
			high = Math.max(high, (Float) reading);
		}
		assertTrue(low + " .. " + high, low >= 4e6f && high <= 6e6f && high > low);
		int bar = RadarActivity.primary.width();
		assertTrue(bar > 0 && RadarActivity.secondary.width() > 0);

		// Gain: the highest step has a quarter of the full scale of the default, so the bar grows.
		SeekBar gain = radar.findViewById(R.id.seekBar1);
		assertEquals(5, gain.getProgress());
		gain.setProgress(9);
		assertEquals(radar.getString(R.string.Gain) + ": 10", ((TextView) radar.findViewById(R.id.Gain)).getText().toString());
		int count = RadarActivity.Document.getCount();
		Bench.waitFor("a reading at the new gain", 1000, () -> RadarActivity.Document.getCount() > count);
		assertTrue(RadarActivity.primary.width() > 2 * bar);

		// The clock, shown near the timeout, sends a Ping when tapped; its reply restarts the watch and hides the clock.
		assertEquals(standIn.inactivityMinutes, RadarActivity.tOut);
		Bench.tapClock(radar.findViewById(R.id.imageClock), () -> RadarActivity.InactivityTimeout);

		// The options menu: the bar graph alone, read when the scan starts again.
		assertTrue(RadarActivity.showcombinedgraph);
		Intent optionsIntent = Bench.menu(radar, R.string.Options);
		controller.pause().stop();
		OptionsRadarActivity options = Bench.open(OptionsRadarActivity.class, optionsIntent);
		((Spinner) options.findViewById(R.id.OptionsRadar_Spinner_GraphMode)).setSelection(0);
		options.findViewById(R.id.OptionsRadar_Button_Done).performClick();
		controller.restart().resume();
		Bench.waitFor("readings after the restart", 3000, () -> RadarActivity.Document.getCount() >= 3);
		assertFalse(RadarActivity.showcombinedgraph);
		assertEquals(2, RadarActivity.primary.left);
		assertEquals(9, UserPreferences.getRadarGain());

		// The device's Action key opens the preview with the scan.
		standIn.press(TTMessage.ButtonId.ActionButton);
		Intent preview = Bench.started(radar);
		assertEquals(PreviewRadarScanActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(((ScanDocument) preview.getSerializableExtra("Document")).getCount() > 0);
		assertEquals(9, preview.getIntExtra("Gain", 0));

		radar.findViewById(R.id.btnStop).performClick();
		assertTrue(radar.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void withoutTheDeviceTellsOfTheError() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MyApplication.s_TTDevice = null; // as after a code is sent to the device
		home.findViewById(R.id.imageViewRadar).performClick();
		Bench.start(RadarActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("Error Communicating with T3i device", ShadowToast.getTextOfLatestToast());
	}
}
