/*
 * Checks the rules scans rest on: how TTMessage splits a StartSensor response frame into its body
 * and radar values, how a moisture ScanDocument averages its readings, the ring buffer's eviction,
 * and how the moisture option screens keep their thresholds in order. Frames are built byte by
 * byte by frame, so each test controls the sensor id, the extra bytes and the floats. floats
 * writes the same values in the same byte order, which gives the expected body bytes.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** The rules the scans rest on: the payload of each sensor's frame, moisture averaging, the ring buffer, threshold order. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

	/** A StartSensor response frame: header, sensor id, the extra bytes, the floats, ETX, CRC. */
	private static byte[] frame(int sensor, byte[] extra, float... values) {
		// The 12 fixed bytes are seven header bytes, the two-byte length, the sensor id, ETX and
		// the check byte. A ByteBuffer writes big-endian by default, so the length and every float
		// go out high byte first.
		ByteBuffer b = ByteBuffer.allocate(12 + extra.length + 4 * values.length);
		// The length counts the sensor id, the extra bytes and the floats; a radar frame of five
		// floats gives 1 + 0 + 20 = 21.
		b.put(new byte[] {2, 1, 1, 0x41, 0, 0, 0}).putShort((short) (1 + extra.length + 4 * values.length));
		b.put((byte) sensor).put(extra);
		for (float v : values)
			b.putFloat(v);
		b.put((byte) 3);
		// The check byte is the XOR of every byte from index 1 up to and including ETX, which
		// skips the first byte.
		byte crc = 0;
		for (int i = 1; i < b.position(); i++)
			crc ^= b.get(i);
		return b.put(crc).array();
	}

	private static byte[] floats(float... values) {
		ByteBuffer b = ByteBuffer.allocate(4 * values.length);
		for (float v : values)
			b.putFloat(v);
		return b.array();
	}

	@Test
	public void radarFrameGivesItsFiveFloatsAndTheirMagnitudes() {
		byte[] frame = frame(1, new byte[0], 3e6f, 4e6f, 0, 6000, 8000);
		// The body is the floats alone, without the sensor id or the header.
		assertArrayEquals(floats(3e6f, 4e6f, 0, 6000, 8000), TTMessage.getbody(frame));
		// The two values are sqrt(3e6² + 4e6²) = 5e6 from the first pair and sqrt(0² + 6000² +
		// 8000²) = 10000 from the last three floats; the half-unit tolerance absorbs float
		// rounding.
		assertArrayEquals(new float[] {5e6f, 10000}, TTMessage.getSensorValue(frame), 0.5f);
	}

	@Test
	public void thermalFrameGivesItsTwoTemperaturesAndNoRadarValue() {
		byte[] frame = frame(2, new byte[0], 25f, 21.5f);
		assertArrayEquals(floats(25f, 21.5f), TTMessage.getbody(frame));
		// Only radar frames yield a sensor value; a thermal frame gives null.
		assertNull(TTMessage.getSensorValue(frame));
	}

	@Test
	public void moistureFrameGivesTenPairsAfterItsCountByte() {
		float[] pairs = new float[20];
		for (int i = 0; i < pairs.length; i++)
			pairs[i] = 1000 + i;
		// The frame carries one extra byte holding the count 10 before its 20 floats, and that
		// byte is left out of the body.
		byte[] frame = frame(4, new byte[] {10}, pairs);
		assertArrayEquals(floats(pairs), TTMessage.getbody(frame));
		assertNull(TTMessage.getSensorValue(frame));
	}

	/** A moisture reading as MoistureConnectedThread hands it on: ten (magnitude, phase) pairs. */
	private static StartSensor moisture(float magnitude, float phase) {
		// Every one of the ten pairs gets the same magnitude and phase, so each point of the
		// reading equals the passed values.
		float[] pairs = new float[20];
		for (int i = 0; i < 10; i++) {
			pairs[2 * i] = magnitude;
			pairs[2 * i + 1] = phase;
		}
		StartSensor s = new StartSensor((short) 0, TTMessage.SensorId.MoistureSensor);
		s.setSensorData(floats(pairs));
		return s;
	}

	@Test
	public void moistureDocumentKeepsTheAverageOfTheLastTenReadings() {
		ScanDocument document = new ScanDocument(TTMessage.SensorId.MoistureSensor, 150);
		document.AddData(moisture(100, 1));
		document.AddData(moisture(300, 3));
		// Ten points at unit spacing give nine trapezoids: a reading of 100 at every point sums to 900.
		assertEquals(9 * 200, document.GetRecord(1).getPrimaryY(), 0.01f);
		// The phases 1 and 3 average to 2, so the secondary value is 9 × 2 = 18.
		assertEquals(9 * 2, document.GetRecord(1).getSecondaryY(), 0.01f);
		// Readings 3 to 12 push the first two out of the last ten.
		for (int k = 3; k <= 12; k++)
			document.AddData(moisture(100 * k, k));
		// Readings 3..12 are the last ten: their mean is 7.5.
		assertEquals(9 * 750, document.GetRecord(11).getPrimaryY(), 0.01f);
		// The phase values 3 to 12 also average to 7.5.
		assertEquals(9 * 7.5f, document.GetRecord(11).getSecondaryY(), 0.01f);
		// Record 0 keeps the value computed when it was added, from the first reading alone: 9 ×
		// 100.
		assertEquals(9 * 100, document.GetRecord(0).getPrimaryY(), 0.01f);
	}

	@Test
	public void ringBufferDropsItsOldestWhenFull() {
		CircularFifoBuffer buffer = new CircularFifoBuffer(3);
		for (int i = 1; i <= 5; i++)
			buffer.add(i);
		// With capacity 3, adding 1 to 5 keeps 3, 4 and 5, oldest first.
		assertEquals(Arrays.asList(3, 4, 5), Arrays.asList(buffer.toArray()));
	}

	@Test
	public void relativeThresholdPickersStayInOrder() {
		OptionsMoistureActivity options = Robolectric.buildActivity(OptionsMoistureActivity.class).setup().get();
		NumberPicker wet = options.findViewById(R.id.OptionsMoisture_numberPicker_RelativeWet);
		NumberPicker wetter = options.findViewById(R.id.OptionsMoisture_numberPicker_RelativeWetter);
		NumberPicker verywet = options.findViewById(R.id.OptionsMoisture_numberPicker_RelativeVeryWet);
		// The pickers hold whole steps shown at half their value, so the defaults 5, 7 and 10 read
		// 2.5, 3.5 and 5.0.
		assertEquals("2.5 3.5 5.0", wet.getValue() * 0.5f + " " + wetter.getValue() * 0.5f + " " + verywet.getValue() * 0.5f);
		turn(wet, 9);
		// Wet turned to 9 would pass wetter at 7, so it ends at 6, one step below.
		assertEquals(6, wet.getValue());
		turn(wetter, 12);
		// Wetter turned to 12 would pass very wet at 10, so it ends at 9.
		assertEquals(9, wetter.getValue());
		turn(verywet, 4);
		// Very wet turned to 4 falls below wetter's 9, so it ends at 10, one step above.
		assertEquals(10, verywet.getValue());
		options.findViewById(R.id.OptionsMoisture_Button_Done).performClick();
		// Done stores each picker value halved: 6, 9 and 10 become 3.0, 4.5 and 5.0.
		assertEquals(3.0f, UserPreferences.getRelativeMoistureWet(), 0);
		assertEquals(4.5f, UserPreferences.getRelativeMoistureWetter(), 0);
		assertEquals(5.0f, UserPreferences.getRelativeMoistureVeryWet(), 0);
	}

	/** Turns the picker's wheel to a value, as a user's swipe does. */
	private static void turn(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		// setValue does not notify the listener, so the test calls it itself with the old and new
		// values, as a swipe would.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	@Test
	public void directThresholdsOutOfOrderAreNotSaved() {
		OptionsMoistureDirectActivity options = Robolectric.buildActivity(OptionsMoistureDirectActivity.class).setup().get();
		((NumberPicker) options.findViewById(R.id.OptionsMoistureDirect_numberPicker_Wet)).setValue(40);
		// After Done with wet set to 40, all three stored thresholds are expected to be 12.5, 13.5
		// and 15.0, none of them taken from the new picker value.
		options.findViewById(R.id.OptionsMoistureDirect_Button_Done).performClick();
		assertEquals(12.5f, UserPreferences.getDirectMoistureWet(), 0);
		assertEquals(13.5f, UserPreferences.getDirectMoistureWetter(), 0);
		assertEquals(15.0f, UserPreferences.getDirectMoistureVeryWet(), 0);
	}
}
