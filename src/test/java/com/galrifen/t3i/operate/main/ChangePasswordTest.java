/*
 * Runs the change-password screen from the home menu while a device is connected. It checks the
 * screen's refusals for empty fields, mismatched entries and a wrong old password, then a change
 * that succeeds, reading each outcome from the field errors and from the standIn's stored
 * passwords. A second test calls MyApplication.ChangePassword on a socket that is connected but
 * never answers, and requires the call to return within three seconds.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.TTMessage.PasswordId;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** Job 4: change the operator password from the home menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class ChangePasswordTest {
	// Kept from setUp so the test can read the device side's stored passwords after each attempt.
	T3iStandIn standIn;

	@Before
	public void setUp() {
		standIn = Bench.standIn();
		Bench.connect();
	}

	@Test
	public void refusesEmptyMismatchedAndWrongOldPasswordsThenChangesTheDevicesPassword() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ChangepasswordActivity screen = Bench.open(ChangepasswordActivity.class, Bench.menu(home, R.string.Change_Password));
		EditText old = screen.findViewById(R.id.ChangePassword_EditOldPassword);
		EditText fresh = screen.findViewById(R.id.ChangePassword_EditNewPassword);
		EditText confirm = screen.findViewById(R.id.ChangePassword_EditConfirmNewPassword);
		View enter = screen.findViewById(R.id.ChangePassword_EnterButton);

		// Pressing Enter with every field empty must put an error on the old-password field.
		enter.performClick();
		assertNotNull(old.getError());
		old.setText("1234");
		fresh.setText("abcd");
		// The new and confirm entries differ in their last letter, so the confirm field gets the
		// error even though the old password is right.
		confirm.setText("abce");
		enter.performClick();
		assertNotNull(confirm.getError());

		// Now the new entries match but the old password is wrong: the error text is fixed, 9
		// attempts are shown as remaining, and the device password stays 1234.
		old.setText("9999");
		confirm.setText("abcd");
		enter.performClick();
		assertEquals("Incorrect Password!", old.getError().toString());
		assertEquals(screen.getString(R.string.Attempts_Remaining) + ": 9",
				((TextView) screen.findViewById(R.id.ChangePassword_FailedLoginCount)).getText().toString());
		assertEquals("1234", standIn.passwords.get(PasswordId.OperatorPassword));

		// With the right old password and Remember ticked, the screen finishes, the device holds
		// abcd, and the new password is the one saved in UserPreferences.
		old.setText("1234");
		((CheckBox) screen.findViewById(R.id.ChangePasswordForm_RememberPassword)).setChecked(true);
		enter.performClick();
		assertTrue(screen.isFinishing());
		assertEquals("abcd", standIn.passwords.get(PasswordId.OperatorPassword));
		assertTrue(UserPreferences.getRememberPasswordOption());
		assertEquals("abcd", UserPreferences.getPassword());
	}

	@Test
	public void aDeviceThatDoesNotAnswerIsGivenUpOnAfterItsSecond() throws Exception {
		// A shadow socket is connected, but nothing feeds its input stream, so no reply ever
		// arrives.
		MyApplication.mmSocket = Shadow.newInstanceOf(BluetoothSocket.class);
		MyApplication.mmSocket.connect();

		// The call runs as a daemon thread so a hang cannot keep the test run alive; join waits at
		// most 3000 ms and the thread must be finished by then.
		Thread change = new Thread(() -> MyApplication.ChangePassword("abcd", "1234", PasswordId.OperatorPassword));
		change.setDaemon(true);
		change.start();
		change.join(3000);
		assertFalse(change.isAlive());
	}
}
