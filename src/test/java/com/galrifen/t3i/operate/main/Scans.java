package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the scan tests. */
final class Scans {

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

	/** Opens the screen that the intent starts, which must be the one named, and keeps its controller. */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		assertTrue(intent.getComponent().getClassName(), screen.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(screen, intent).setup();
	}
}
