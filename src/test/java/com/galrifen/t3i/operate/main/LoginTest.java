/*
 * Checks logging in after a connect started from the home screen's Connect button. The login
 * screen refuses a wrong password and shows the attempts left, then accepts the right one and
 * remembers it. A remembered password logs in with no login screen, and each password id reports
 * its own failed-login count from the device.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** Job 3: log in after connecting, by the login screen or by the remembered password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class LoginTest {
	T3iStandIn standIn;

	@Before
	public void setUp() {
		standIn = Bench.standIn();
		// With a device remembered, the connect screen connects to it as soon as it opens.
		Bench.remember("T3I00042", Bench.ADDRESS);
	}

	// Starts the connect screen from home and hands home a CANCELED result. After that, home
	// either starts the login screen or, with a remembered password, logs in by itself.
	private WelcomeActivity connectFromHome() {
		WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		home.findViewById(R.id.btnConnect).performClick();
		Intent connect = shadowOf(home).getNextStartedActivity();
		Bench.open(DoconnectActivity.class, connect);
		shadowOf(home).receiveResult(connect, Activity.RESULT_CANCELED, null);
		return home;
	}

	@Test
	public void loginScreenRefusesAWrongPasswordAndRemembersTheRightOne() {
		LoginActivity login = Bench.open(LoginActivity.class, shadowOf(connectFromHome()).getNextStartedActivity());
		EditText password = login.findViewById(R.id.password);
		password.setText("0000");
		login.findViewById(R.id.sign_in_button).performClick();
		// A wrong password puts the incorrect-password error on the field and shows 9 attempts
		// remaining.
		assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
		assertEquals(login.getString(R.string.Attempts_Remaining) + ": 9",
				((TextView) login.findViewById(R.id.AttemptsRemaining)).getText().toString());

		password.setText("1234");
		((CheckBox) login.findViewById(R.id.RememberPassword)).setChecked(true);
		login.findViewById(R.id.sign_in_button).performClick();
		assertTrue(login.isFinishing());
		// After the right password, the device's state is Operator and the password is saved with
		// Remember on.
		assertEquals(TTMessage.OperationalStateId.Operator, standIn.state);
		assertTrue(UserPreferences.getRememberPasswordOption());
		assertEquals("1234", UserPreferences.getPassword());
	}

	@Test
	public void aRememberedPasswordLogsInOnConnect() {
		UserPreferences.saveRememberPasswordOption(true);
		UserPreferences.savePassword("1234");
		WelcomeActivity home = connectFromHome();
		assertEquals(TTMessage.OperationalStateId.Operator, standIn.state);
		// No login screen is started, because the saved password already did the login.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void failedLoginCountIsEachPasswordsOwn() {
		// Each id gets a different count (1, 2 and 3), so any mix-up between ids would show.
		standIn.failures.put(PasswordId.ManufPassword, 1);
		standIn.failures.put(PasswordId.AdminPassword, 2);
		standIn.failures.put(PasswordId.OperatorPassword, 3);
		Bench.connect();
		assertEquals(1, MyApplication.FailedLoginCount(PasswordId.ManufPassword));
		assertEquals(2, MyApplication.FailedLoginCount(PasswordId.AdminPassword));
		assertEquals(3, MyApplication.FailedLoginCount(PasswordId.OperatorPassword));
	}
}
