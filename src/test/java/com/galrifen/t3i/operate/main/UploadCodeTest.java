/*
 * Reaches the upload screen the way a user would, home menu to magic codes to its add item, and
 * covers three paths: a code loaded from a file through FileDialog and sent to standIn as a secure
 * command, Bluetooth off asking once to be enabled, and invalid codes refused with a toast and
 * nothing sent. openFromHome keeps the magic codes activity and the intent that opened the upload
 * screen in fields, so a test can hand the upload's result back to that activity with the same
 * intent. load writes the file, then drives the dialog and returns its result the same way.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.galrifen.t3i.operate.R;
import com.lamerman.FileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** Job 21: a code typed or read from a .txt file, sent from the magic codes' menu; the hex check of a code. */
@RunWith(RobolectricTestRunner.class)
public class UploadCodeTest extends Online {

    /**
     * Kept so the upload's result can be delivered back to it.
     */
    private MagicCodeActivity codes;
    private Intent add;

    /** Home, magic codes, its menu's add-a-code item: the upload screen. */
    private UploadCodeActivity openFromHome() {
        registered();
        Activity home = Robolectric.setupActivity(WelcomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.MENU_MAGICCODE);
        codes = Bench.open(MagicCodeActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(codes).clickMenuItem(R.id.menu_manually_add_code);
        add = shadowOf(codes).getNextStartedActivity();
        return Bench.open(UploadCodeActivity.class, add);
    }

    /** Chooses the named .txt file of the storage root in the file dialog the Load button opens. */
    private void load(UploadCodeActivity upload, String name, String contents) throws Exception {
        // The loop below finds the file only if the dialog lists the folder that holds it; if no
        // entry matches, nothing is clicked and the result stays RESULT_CANCELED, as the dialog
        // sets on create.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(contents);
        }
        upload.findViewById(R.id.buttonfileopen).performClick();
        // getNextStartedActivityForResult keeps the request intent, which receiveResult needs to
        // route the result back.
        ShadowActivity.IntentForResult open = shadowOf(upload).getNextStartedActivityForResult();
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, open.intent).setup().get();
        ListView files = dialog.getListView();
        // Names are compared with the list text exactly; FileDialog lists folders with a trailing
        // slash, so a folder never matches a file name.
        for (int i = 0; i < files.getCount(); i++)
            if (files.getItemAtPosition(i).equals(name))
                files.performItemClick(null, i, i);
        // Hands the dialog's result code and intent to the upload screen as its activity result.
        shadowOf(upload).receiveResult(open.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void aCodeReadFromATextFileIsSentToTheDeviceThenTheWaitScreenShows() throws Exception {
        Bench.connect();
        UploadCodeActivity upload = openFromHome();
        // The file holds a space and CRLF, and the field then reads D20A0B, so loading drops the
        // whitespace.
        load(upload, "code.txt", "D2 0A0B\r\n");
        assertEquals("D20A0B", ((EditText) upload.findViewById(R.id.editTextCode1)).getText().toString());

        upload.findViewById(R.id.buttonupload).performClick();
        Bench.waitFor("the secure command", 5000, () -> standIn.secureCommands.size() == 1);
        // The D2 prefix is not sent: the secure command holds only the bytes written after it.
        assertArrayEquals(new byte[] {0x0A, 0x0B}, standIn.secureCommands.get(0));
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // On RESULT_OK the magic codes screen shows a dialog, which is what is checked next.
        shadowOf(codes).receiveResult(add, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bluetoothRefusedIsAskedForOnce() {
        // With the adapter off, the upload button asks to enable Bluetooth instead of sending.
        BluetoothAdapter.getDefaultAdapter().disable();
        UploadCodeActivity upload = openFromHome();
        upload.findViewById(R.id.buttonupload).performClick();
        Intent ask = shadowOf(upload).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        // After a refusal no second request is started.
        shadowOf(upload).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(upload).getNextStartedActivity());
    }

    @Test
    public void onlyD1OrD2WithWholeHexBytesIsSent() throws Exception {
        Bench.connect();
        UploadCodeActivity upload = openFromHome();
        // G is not a hex digit, so the loaded code is refused with a toast and the field is left
        // empty.
        load(upload, "code.txt", "D1A0FG\n");
        assertEquals(upload.getString(R.string.Code_contains_invalid_characters), toast());
        EditText code = upload.findViewById(R.id.editTextCode1);
        assertEquals("", code.getText().toString());
        // Each case breaks one rule: D1A0F has an odd number of hex digits, D3A0FF a prefix other
        // than D1 or D2, and D1 no bytes at all.
        for (String typed : new String[] {"D1A0F", "D3A0FF", "D1"}) {
            code.setText(typed);
            // Counting toasts proves each click makes exactly one new toast, not merely that the
            // last text matches.
            int shown = ShadowToast.shownToastCount();
            upload.findViewById(R.id.buttonupload).performClick();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(upload.getString(R.string.Invalid_Code), toast());
        }
        assertTrue(standIn.secureCommands.isEmpty());
        // Refused codes leave the connection up.
        assertTrue(MyApplication.isConnected());
    }
}
