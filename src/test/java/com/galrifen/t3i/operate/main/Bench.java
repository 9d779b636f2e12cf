package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Shared set-up of the device and scan tests: a fresh app state with the T3i stand-in nearby. */
final class Bench {
	static final String ADDRESS = "00:11:22:33:44:55";

	/** Resets the statics that outlive a test (notes/device.md §2.5.3) and puts a stand-in nearby. */
	static T3iStandIn standIn() {
		T3iStandIn.reset();
		MyApplication.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		MyApplication.mmSocket = null;
		MyApplication.s_TTDevice = null;
		return new T3iStandIn("T3I00042", ADDRESS);
	}

	/** Remembers a device, as a connect before this run would have. */
	static void remember(String name, String address) {
		UserPreferences.saveLastConnectedDeviceName(name);
		UserPreferences.saveLastConnectedDeviceAddr(address);
	}

	/** Connects the way the app does with a remembered device: DoconnectActivity reconnects to it. */
	static void connect() {
		remember("T3I00042", ADDRESS);
		Robolectric.buildActivity(DoconnectActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the menu item of that title and returns the intent of the screen it starts. */
	static Intent menu(Activity activity, int title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(activity.getString(title)))
				activity.onOptionsItemSelected(item);
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The rows of a two-line list as "title: value". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			rows.add(row.get("title") + ": " + row.get("value"));
		}
		return rows;
	}

	/** Opens the screen that the intent starts, which must be the one named. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return start(screen, intent).get();
	}

	/** As open, keeping the screen's controller for its later lifecycle (pause, restart, destroy). */
	static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Runs the main looper, where the scan threads' messages arrive, with its clock kept up with
	 * real time (the moisture beeps are delayed posts), until the condition holds; fails after the bound.
	 */
	static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		shadowOf(Looper.getMainLooper()).idle();
		boolean held;
		while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		}
		assertTrue(what, held);
	}

	/** Taps a scan's inactivity clock, shown as near the timeout: its Ping's reply restarts the watch and hides the clock. */
	static void tapClock(View clock, Supplier<TimeWatch> watch) throws InterruptedException {
		TimeWatch before = watch.get();
		clock.setVisibility(View.VISIBLE);
		clock.performClick();
		waitFor("the Ping's reply", 1000, () -> watch.get() != before && clock.getVisibility() == View.INVISIBLE);
	}

	/** Waits for the screen to start another (a device's key does it from a scan thread) and returns its intent. */
	static Intent started(Activity screen) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor("the next screen", 1000, () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}
}
