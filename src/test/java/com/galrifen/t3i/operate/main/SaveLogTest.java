package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Saving a scan to the log. */
@RunWith(RobolectricTestRunner.class)
public class SaveLogTest {

    @Test
    public void missingLocationThenMissingJobIsRefused() {
        SavelogActivity save = Robolectric.setupActivity(SavelogActivity.class);
        EditText location = (EditText) save.findViewById(R.id.SaveLog_EditLocation);
        assertEquals("None", location.getText().toString());
        save.findViewById(R.id.SaveLog_SaveButton).performClick();
        assertEquals(save.getString(R.string.Cannot_be_blank), location.getError().toString());
        assertFalse(save.isFinishing());

        // a location chosen earlier, but no job yet
        UserPreferences.setLastLocation(ttcontentproviderhelper.AddLocation("loc-9", "9 Quay St"));
        save = Robolectric.setupActivity(SavelogActivity.class);
        location = (EditText) save.findViewById(R.id.SaveLog_EditLocation);
        EditText job = (EditText) save.findViewById(R.id.SaveLog_Edit_Job);
        assertEquals("9 Quay St", location.getText().toString());
        save.findViewById(R.id.SaveLog_SaveButton).performClick();
        assertEquals(save.getString(R.string.Cannot_be_blank), job.getError().toString());
        assertEquals(null, location.getError());
        assertFalse(save.isFinishing());
        assertTrue(save.findViewById(R.id.SaveLog_SaveButton).isEnabled());
        assertFalse(MyApplication.SaveDBFlag);
    }
}
