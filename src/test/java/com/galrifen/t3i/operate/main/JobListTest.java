/*
 * Stores one location, one job and two scans through ttcontentproviderhelper and marks the thermal
 * scan as synced. It then walks the job list from the home menu: pick the address, then the job,
 * then check each scan row's sensor and sync icons. Clicking the radar row opens
 * PreviewRadarScanActivity, which must show the stored readings and details, and its confirmed
 * Delete removes the scan's data and clears its UUID. The list then reloads to one scan once the
 * preview's result comes back.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.TTMessage.SensorId;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Scan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Date;

/** The job list from the home menu: addresses, their jobs, their scans; a scan reopened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class JobListTest {

    @Test
    public void scanReopensWithItsReadingsAndIsDeleted() throws Exception {
        long location = ttcontentproviderhelper.AddLocation("loc-1", "12 Harbour Rd");
        // 1700000000 is in seconds; the job menu entry below formats it as 1700000000000 ms,
        // followed by three spaces and the job type.
        long job = ttcontentproviderhelper.AddJob("job-1", location, 1700000000L, "J7", "Ann", "op1",
                "Residential", "Inspection", 0);
        ScanDocument radar = Scans.document(SensorId.RadarSensor, 6);
        // The radar scan, log 1, holds the document made above so its readings can be compared
        // later; the thermal scan is log 2.
        long radarScan = Scans.addScan(job, 1, radar, 4, 0);
        long thermalScan = Scans.addScan(job, 2, Scans.document(SensorId.TemperatureSensor, 4), 2, 0);
        // Only the thermal scan's UUID is marked as synced, so the two rows get different cloud
        // icons.
        ttcontentproviderhelper.updateScanSyncStatus(Collections.singletonList(
                ttcontentproviderhelper.GetScan(thermalScan).getUUID()));

        WelcomeActivity home = Robolectric.setupActivity(WelcomeActivity.class);
        JobListActivity list = Bench.open(JobListActivity.class, Bench.menu(home, R.string.View_Jobs));

        Scans.pick(list, R.id.JobList_ACTV_Address, "12 Harbour Rd");
        Scans.pick(list, R.id.JobList_ACTV_Jobs, MyApplication.dateformat.format(new Date(1700000000000L)) + "   Inspection");
        ListView scans = (ListView) list.findViewById(R.id.JobList_List_Scans);
        // The scan list fills later, so the test polls for up to 10 s until the adapter holds both
        // scans.
        Bench.waitFor("two scans", 10000, () -> scans.getAdapter() != null && scans.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.JobList_Text_Scans).getVisibility());

        // newest first: the thermal scan (log 2, sent), then the radar scan (log 1, not sent)
        View row = scans.getAdapter().getView(1, null, scans);
        assertTrue(((TextView) row.findViewById(R.id.txt)).getText().toString().endsWith("Log: 1"));
        assertEquals(R.drawable.radar, resourceOf(row, R.id.imgsensor));
        assertEquals(R.drawable.cloudalert, resourceOf(row, R.id.imgsync));
        View sent = scans.getAdapter().getView(0, null, scans);
        assertEquals(R.drawable.temperature, resourceOf(sent, R.id.imgsensor));
        assertEquals(R.drawable.cloudcheck, resourceOf(sent, R.id.imgsync));

        // Clicking row 1, the radar scan, must start the preview for a result.
        scans.performItemClick(row, 1, 1);
        Intent preview = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(PreviewRadarScanActivity.class.getName(), preview.getComponent().getClassName());
        PreviewRadarScanActivity view = Robolectric.buildActivity(PreviewRadarScanActivity.class,
                Scans.delivered(preview)).setup().get();
        // The preview's readings must match the stored document exactly, with tolerance 0.
        assertArrayEquals(Scans.readings(radar), Scans.readings(PreviewRadarScanActivity.document), 0f);
        assertEquals("Gain: 5", text(view, R.id.PreviewRadarScan_text_Gain));
        assertEquals("Kitchen 1", text(view, R.id.PreviewRadarScan_text_RoomValue));
        assertEquals("T3I-00042", text(view, R.id.PreviewRadarScan_text_SerialNumberValue));
        // For a reopened scan the Save button is labelled Delete.
        assertEquals(view.getString(R.string.Delete), text(view, R.id.PreviewRadarScan_SaveButton));

        view.findViewById(R.id.PreviewRadarScan_SaveButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(view.getString(R.string.Confirm_Delete), shadowOf(confirm).getTitle().toString());
        // Confirming the dialog deletes the scan; idling the looper lets the deletion and the
        // finish complete.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        // After deletion the scan's data rows are gone and its UUID is null, while GetScan still
        // returns the scan record.
        assertEquals(0, ttcontentproviderhelper.GetScanData(radarScan).size());
        assertEquals(null, ttcontentproviderhelper.GetScan(radarScan).getUUID());

        // Passing the OK result back to the list must lead to a reload that ends as a CustomList
        // with one scan.
        shadowOf(list).receiveResult(preview, Activity.RESULT_OK, new Intent());
        Bench.waitFor("one scan", 10000, () -> scans.getAdapter() instanceof CustomList && scans.getAdapter().getCount() == 1);
    }

    /**
     * Returns the drawable resource id that an ImageView in the row was created from.
     */
    private static int resourceOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
