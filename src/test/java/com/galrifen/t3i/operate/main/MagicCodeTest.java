/*
 * Tests the magic code screen, opened from the home menu after registered() from Online. Codes
 * stored with ttcontentproviderhelper are listed, an expired one is deleted on opening, and a code
 * for another serial is refused with a toast. An uploaded code reaches the device as a secure
 * command; the app then disconnects, the code is removed, and a wait dialog shows until 20 s of
 * looper time pass and the screen finishes. A separate test checks that the wait dialog is
 * dismissed when its screen is destroyed.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

/** Job 20: the magic codes of the home menu, and the expiry and serial checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MagicCodeTest extends Online {

    /**
     * Formats today plus the given number of days as yyyy-MM-dd, at 86400000 ms per day; negative
     * values give past days.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    private MagicCodeActivity openFromHome() {
        registered();
        Activity home = Robolectric.setupActivity(WelcomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.MENU_MAGICCODE);
        return Bench.open(MagicCodeActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** Chooses the code in the given row and presses Upload. */
    private static void upload(MagicCodeActivity screen, int row) {
        ListView codes = screen.findViewById(R.id.Magic_Code_ListView_Codes);
        codes.performItemClick(null, row, row);
        screen.findViewById(R.id.Magic_Code_Button_Upload).performClick();
    }

    @Test
    public void aChosenCodeIsSentToTheDeviceAsItsSecureCommandThenTheWaitScreenShows() throws Exception {
        ttcontentproviderhelper.AddMagicCode("T3I-00042", "Lease extension", "D1A0FF01", day(30), 18L);
        Bench.connect();
        MagicCodeActivity screen = openFromHome();
        ListView codes = screen.findViewById(R.id.Magic_Code_ListView_Codes);
        assertEquals("Lease extension", ((Map<?, ?>) codes.getItemAtPosition(0)).get("title"));

        upload(screen, 0);
        Bench.waitFor("the secure command", 5000, () -> standIn.secureCommands.size() == 1);
        // The stored hex D1A0FF01 reaches the device as the three bytes A0 FF 01, without the
        // leading D1.
        assertArrayEquals(new byte[] {(byte) 0xA0, (byte) 0xFF, 0x01}, standIn.secureCommands.get(0));
        // After the upload the app is disconnected and the code is gone from storage.
        assertFalse(MyApplication.isConnected());
        assertTrue(ttcontentproviderhelper.GetMagicCodes("T3I").isEmpty());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(((TextView) wait.findViewById(R.id.WaitScreenText)).getText().toString()
                .startsWith(screen.getString(R.string.Please_wait_while_T3i_device_is_rebooting)));

        // Twenty seconds of main-looper time must close the wait dialog and finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(wait.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theWaitScreenGoesWithItsScreen() {
        registered();
        Activity home = Robolectric.setupActivity(WelcomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.MENU_MAGICCODE);
        ActivityController<MagicCodeActivity> screen = Bench.start(MagicCodeActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(screen.get()).clickMenuItem(R.id.menu_manually_add_code);
        Intent add = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // An OK result from the manual-add screen shows the wait dialog, just as an upload does.
        shadowOf(screen.get()).receiveResult(add, Activity.RESULT_OK, null); // a code sent by hand
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // Destroying the screen must dismiss its dialog.
        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }

    @Test
    public void anExpiredCodeIsDeletedAndOneValidTomorrowIsListed() {
        // One code is dated yesterday and one tomorrow; after opening, only tomorrow's is listed
        // and kept in storage.
        ttcontentproviderhelper.AddMagicCode("T3I-00042", "Expired", "D1A0FF", day(-1), 1L);
        ttcontentproviderhelper.AddMagicCode("T3I-00042", "Valid", "D2B1", day(1), 2L);

        ListView codes = openFromHome().findViewById(R.id.Magic_Code_ListView_Codes);

        assertEquals(1, codes.getCount());
        assertEquals("Valid", ((Map<?, ?>) codes.getItemAtPosition(0)).get("title"));
        assertEquals(1, ttcontentproviderhelper.GetMagicCodes("T3I").size());
    }

    @Test
    public void aCodeForAnotherDeviceIsRefused() throws Exception {
        // The code's serial differs from the connected device's, so the upload is refused with a
        // toast, nothing is sent and no wait dialog appears.
        ttcontentproviderhelper.AddMagicCode("T3I-00099", "Other device", "D1A0FF", day(1), 3L);
        Bench.connect();
        MagicCodeActivity screen = openFromHome();

        upload(screen, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.This_code_is_not_intended_for_your_device), toast());
        assertTrue(standIn.secureCommands.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
