/*
 * Drives device registration from the home screen's menu. Each test opens RegisterDeviceActivity
 * from WelcomeActivity and then takes one of three paths: it registers a connected device, stops
 * the server first to force the failure path, or skips Bench.connect so the screen asks for a
 * device. The server, standIn and toast() used here are not declared in this class and come from
 * the Online superclass. A registration is checked both in UserPreferences and in the server's
 * registrations map, which is keyed by the device serial.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 18: register the device for codes, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Online {

    /**
     * Clicking a menu item under Robolectric only records the started intent, so the screen is
     * built here from that intent. Any Bench.connect a test wants must run before this call, so
     * that the device is present when the screen is created.
     */
    private RegisterDeviceActivity openFromHome() {
        Activity home = Robolectric.setupActivity(WelcomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.MENU_DEVICE_REGISTRATION);
        return Bench.open(RegisterDeviceActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theConnectedDeviceIsRegisteredWithANewRegistrationId() throws Exception {
        Bench.connect();
        RegisterDeviceActivity screen = openFromHome();
        screen.findViewById(R.id.RegisterDevice_Button_Register).performClick();
        // Registration completes asynchronously, so the test polls for up to ten seconds until the
        // success toast appears, rather than asserting right after the click.
        Bench.waitFor("the success toast", 10000, () -> toast().equals(screen.getString(R.string.Registration_successful)));

        String regid = UserPreferences.getRegistrationId();
        assertFalse(regid.isEmpty());
        assertEquals(1, server.registrations.size());
        assertEquals(regid, server.registrations.get(standIn.serial));
    }

    @Test
    public void anUnreachableServiceGivesTheFailureMessage() throws Exception {
        Bench.connect();
        RegisterDeviceActivity screen = openFromHome();
        // The server is stopped after the screen has opened but before the click, so the screen's
        // set-up succeeds and only the registration request itself fails.
        server.stop();
        screen.findViewById(R.id.RegisterDevice_Button_Register).performClick();
        String failed = screen.getString(R.string.Registration_not_successful_Please_try_again_or_contact_Galrifen);
        Bench.waitFor("the failure toast", 10000, () -> toast().equals(failed));
        // The failure text is shown twice: once as the toast and again in the progress text view.
        assertEquals(failed, ((TextView) screen.findViewById(R.id.RegisterDevice_Text_ProgressText)).getText().toString());
    }

    @Test
    public void withNoDeviceItAsksForOne() throws Exception {
        RegisterDeviceActivity screen = openFromHome();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.Please_connect_to_Galrifen_T3i_device), shadowOf(dialog).getMessage());
        // Pressing the dialog's positive button makes the screen finish itself; the finishing can
        // lag behind the click, hence the short wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bench.waitFor("the screen to close", 1000, screen::isFinishing);
    }
}
