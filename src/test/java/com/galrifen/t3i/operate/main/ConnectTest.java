/*
 * Tests the connect screen: discovery started from the home screen's Connect button, filtering by
 * device class, and saving the connected device's name, serial, address and time to
 * UserPreferences. It also covers the automatic reconnect to that saved device when the screen
 * opens again, the clearing of the saved device and password when that reconnect fails, and
 * keeping them when Bluetooth is off. The last test writes raw bytes into a ConnectedThread's
 * socket and checks that a key press reaches its handler.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.ButtonPress;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Job 2: connect from the home screen by discovery, reconnect on the next start, forget on a failed connect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class ConnectTest {
	T3iStandIn standIn;

	@Before
	public void setUp() {
		standIn = Bench.standIn();
	}

	// Presses Connect on home and starts the activity home asked for, so each test reaches the
	// connect screen the way a user does.
	private DoconnectActivity connectScreen() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		home.findViewById(R.id.btnConnect).performClick();
		return Bench.open(DoconnectActivity.class, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void connectsToTheChosenDeviceAndReconnectsOnTheNextStart() {
		DoconnectActivity screen = connectScreen();
		ListView list = screen.findViewById(R.id.listView1);
		// Each list row is the discovered name, a newline, then the device address.
		assertEquals("T3I00042\n" + Bench.ADDRESS, list.getItemAtPosition(0));
		list.setItemChecked(0, true);
		screen.findViewById(R.id.DoConnectActivity_btnConnect).performClick();
		// Idling the main looper runs the work the connect click posted, so the finish and the
		// saved preferences can be checked afterwards.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertTrue(MyApplication.isConnected());
		// The saved short name has a hyphen that the listed name lacks, and the saved full name
		// equals the standIn's serial.
		assertEquals("T3I-00042", UserPreferences.getLastConnectedDeviceName());
		assertEquals(standIn.serial, UserPreferences.getLastConnectedDeviceFullName());
		assertEquals(Bench.ADDRESS, UserPreferences.getLastConnectedDeviceAddr());
		assertNotEquals(0L, (long) UserPreferences.getLastConnectedDateAndTime());

		// Kept to prove that the second screen opens a new socket instead of reusing this one.
		BluetoothSocket first = MyApplication.mmSocket;
		// Opened directly with a device already saved: it reconnects and finishes without listing
		// anything, so the list count is 0.
		DoconnectActivity again = Robolectric.buildActivity(DoconnectActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(0, ((ListView) again.findViewById(R.id.listView1)).getCount());
		assertNotSame(first, MyApplication.mmSocket);
		assertTrue(MyApplication.isConnected());
	}

	@Test
	public void discoveryListsOnlyDevicesOfClass1296() {
		// A second device of class 0x404; only the device of class 1296 may be listed, so the
		// count stays 1.
		T3iStandIn other = new T3iStandIn("HEADSET1", "00:11:22:33:44:66");
		shadowOf(other.device).setBluetoothClass(new BluetoothClass(0x404));
		ListView list = connectScreen().findViewById(R.id.listView1);
		assertEquals(1, list.getCount());
		assertEquals("T3I00042\n" + Bench.ADDRESS, list.getItemAtPosition(0));
	}

	@Test
	public void failedConnectForgetsTheDeviceAndPasswordAndDiscoversAgain() {
		// Remembers an address that no device in this test was created with, so the automatic
		// connect on opening fails.
		Bench.remember("T3I00099", "00:11:22:33:44:99");
		UserPreferences.savePassword("1234");
		UserPreferences.saveRememberPasswordOption(true);
		DoconnectActivity screen = Robolectric.buildActivity(DoconnectActivity.class).setup().get();

		// After the failed connect, the screen stays open, the saved name, address and password
		// are emptied, Remember is off, and discovery lists the available device again.
		assertFalse(screen.isFinishing());
		assertFalse(MyApplication.isConnected());
		assertEquals("", UserPreferences.getLastConnectedDeviceName());
		assertEquals("", UserPreferences.getLastConnectedDeviceAddr());
		assertEquals("", UserPreferences.getPassword());
		assertFalse(UserPreferences.getRememberPasswordOption());
		assertEquals("T3I00042\n" + Bench.ADDRESS, ((ListView) screen.findViewById(R.id.listView1)).getItemAtPosition(0));
	}

	@Test
	public void withBluetoothOffTheRememberedDeviceIsNotConnectedAndTheScreenStays() {
		Bench.remember("T3I00042", Bench.ADDRESS);
		// With the adapter disabled, nothing connects but the saved address is kept, unlike after
		// a failed connect.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		DoconnectActivity screen = Robolectric.buildActivity(DoconnectActivity.class).setup().get();

		assertFalse(screen.isFinishing());
		assertFalse(MyApplication.isConnected());
		assertEquals(Bench.ADDRESS, UserPreferences.getLastConnectedDeviceAddr());
	}

	@Test
	public void theReaderThreadReportsAKeyPressAfterAShortPacket() throws Exception {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		List<Integer> keys = new ArrayList<>();
		// The handler records each message's what code; for a key press this is the button's
		// value.
		ConnectedThread reader = new ConnectedThread(socket, new Handler(Looper.getMainLooper(), m -> keys.add(m.what)));
		OutputStream device = shadowOf(socket).getInputStreamFeeder();
		// Three bytes on their own, shorter than the ButtonPress frame sent next; the wait below
		// confirms all three sit in mbuffer before more data arrives.
		device.write(new byte[] {0x02, 0x01, 0x01});
		reader.start();
		Bench.waitFor("the short packet read", 1000, () -> reader.mbuffer.size() == 3);
		ButtonPress key = new ButtonPress((short) 0, TTMessage.ResponseStatus.Success);
		key.setButtonMask(TTMessage.ButtonId.ActionButton);
		// A whole ButtonPress frame follows the leftover short bytes, and the key must still be
		// reported within 3000 ms.
		device.write(key.AsArray());
		Bench.waitFor("the key reported", 3000, () -> keys.contains(TTMessage.ButtonId.ActionButton.getValue()));
		// Stops the reader so its thread does not outlive the test.
		reader.Stop();
	}
}
