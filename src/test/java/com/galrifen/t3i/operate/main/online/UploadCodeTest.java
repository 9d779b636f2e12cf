package com.galrifen.t3i.operate.main.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.MagicCodeActivity;
import com.galrifen.t3i.operate.main.UploadCodeActivity;
import com.galrifen.t3i.operate.main.WelcomeActivity;
import com.lamerman.FileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class UploadCodeTest extends Online {

    /** Home, magic codes, its menu's add-a-code item: the upload screen. */
    private UploadCodeActivity openFromHome() {
        registered();
        Activity home = Robolectric.setupActivity(WelcomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.MENU_MAGICCODE);
        MagicCodeActivity codes = Robolectric.buildActivity(MagicCodeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(codes).clickMenuItem(R.id.menu_manually_add_code);
        return Robolectric.buildActivity(UploadCodeActivity.class, shadowOf(codes).getNextStartedActivity()).setup().get();
    }

    /** Chooses the named .txt file of the storage root in the file dialog the Load button opens. */
    private void load(UploadCodeActivity upload, String name, String contents) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(contents);
        }
        upload.findViewById(R.id.buttonfileopen).performClick();
        ShadowActivity.IntentForResult open = shadowOf(upload).getNextStartedActivityForResult();
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, open.intent).setup().get();
        ListView files = dialog.getListView();
        for (int i = 0; i < files.getCount(); i++)
            if (files.getItemAtPosition(i).equals(name))
                files.performItemClick(null, i, i);
        shadowOf(upload).receiveResult(open.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void aFileWithInvalidCharactersIsRefused() throws Exception {
        UploadCodeActivity upload = openFromHome();
        load(upload, "code.txt", "D1A0FG\n");
        waitFor(1, () -> true);
        assertEquals(upload.getString(R.string.Code_contains_invalid_characters), toast());
        assertEquals("", ((EditText) upload.findViewById(R.id.editTextCode1)).getText().toString());
    }
}
