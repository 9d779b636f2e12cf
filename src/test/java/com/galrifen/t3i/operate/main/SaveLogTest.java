/*
 * Tests saving scans to the log and finding them again. A scan is captured into a preview screen,
 * whose Save button starts SavelogActivity; from there the location, job and calendar screens are
 * opened for results. Robolectric does not run the activities an activity starts, so each one is
 * built here from its recorded intent. The requests map remembers which intent opened which
 * screen, so that back can hand the result to the right parent. Saved rows are then read through
 * the content provider helper and compared field by field, and the job list screen must find each
 * scan by its address and job.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.TTMessage.SensorId;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Scan;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 13: saving a scan to the log, with its location and job; found again in the job list (job 14). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class SaveLogTest {
    // Filled by open and read by back. Keys are activity instances, so each opened screen maps to
    // its own request even when the same screen class is opened once per loop pass.
    private final Map<Activity, Intent> requests = new HashMap<>(); // each screen opened for a result: its intent

    @Test
    public void aScanOfEachSensorIsSavedWithANewJobAndLocationAndReopenedWithItsReadings() throws Exception {
        T3iStandIn standIn = Bench.standIn();
        Bench.connect();
        // The arrays below are parallel and indexed by the same i: for each i they hold the
        // sensor, its preview screen, that preview's save button and its room field.
        SensorId[] sensors = {SensorId.RadarSensor, SensorId.TemperatureSensor, SensorId.MoistureSensor};
        List<Class<? extends Activity>> previews = Arrays.asList(PreviewRadarScanActivity.class,
                PreviewThermalScanActivity.class, PreviewMoistureScanActivity.class);
        int[] saveButtons = {R.id.PreviewRadarScan_SaveButton, R.id.PreviewThermalScan_SaveButton, R.id.PreviewMoistureScan_SaveButton};
        int[] rooms = {R.id.PreviewRadarScan_text_RoomValue, R.id.PreviewThermalScan_text_RoomValue, R.id.PreviewMoistureScan_text_RoomValue};
        ScanDocument[] docs = new ScanDocument[3];
        String[] days = new String[3];
        for (int i = 0; i < 3; i++) {
            // Reading counts are 5 + i, that is 5 for radar, 6 for thermal and 7 for moisture, so
            // the three saved documents differ in length as well as in values.
            docs[i] = Scans.document(sensors[i], 5 + i);
            // The 3 passed here is the gain setting the stored row is later expected to hold.
            Intent scan = PreviewTest.capture(previews.get(i), docs[i], 3);
            if (sensors[i] == SensorId.MoistureSensor) // and the calibration MoistureActivity passes
                scan.putExtra("MoistureOffset", 5f).putExtra("MoistureSlope", 0.0005f).putExtra("MoistureDelta", 2f)
                        .putExtra("MoistureMin", 10).putExtra("MoistureMax", 90);
            // Scans.delivered copies the intent through a Parcel, so the preview sees only what
            // survives parceling, as it would on a device.
            Activity preview = Robolectric.buildActivity(previews.get(i), Scans.delivered(scan)).setup().get();
            preview.findViewById(saveButtons[i]).performClick();
            SavelogActivity save = Robolectric.buildActivity(SavelogActivity.class,
                    Scans.delivered(shadowOf(preview).getNextStartedActivity())).setup().get();

            // The location field opens its picker on a touch, so a bare ACTION_DOWN is dispatched
            // rather than a click.
            touch(save.findViewById(R.id.SaveLog_EditLocation));
            AddLocationActivity location = open(save, AddLocationActivity.class);
            ((EditText) location.findViewById(R.id.AddLocation_ACTV)).setText((i + 1) + " Harbour Rd");
            location.findViewById(R.id.AddLocation_ButtonDone).performClick();
            back(save, location);
            // The address typed in the location screen appears in the save form only after back
            // has delivered the location screen's result.
            assertEquals((i + 1) + " Harbour Rd", text(save, R.id.SaveLog_EditLocation));

            touch(save.findViewById(R.id.SaveLog_Edit_Job));
            AddJobActivity job = open(save, AddJobActivity.class);
            job.findViewById(R.id.AddJob_Image_Calendar).performClick();
            CalendarPickerActivity calendar = open(job, CalendarPickerActivity.class);
            // Each pass taps a different column, so the three jobs get three different dates and
            // the job list can tell them apart later.
            days[i] = tapDay(calendar, i);
            calendar.findViewById(R.id.CalendarPicker_Button_Done).performClick();
            back(job, calendar);
            // The day chosen in the calendar comes back into the job form as text, in the app's
            // date format.
            assertEquals(days[i], text(job, R.id.AddJob_ACTV_Date));
            Scans.pick(job, R.id.AddJob_ACTV_JobType, job.getString(R.string.Inspection));
            Scans.pick(job, R.id.AddJob_ACTV_BuildingCategory, job.getString(R.string.Residential));
            job.findViewById(R.id.addjob_donebutton).performClick();
            back(save, job);
            // The job field in the save form shows the job's date.
            assertEquals(days[i], text(save, R.id.SaveLog_Edit_Job));
            // Each pass uses a new location and a new job, so the job has no earlier logs and the
            // proposed log number is 1.
            assertEquals("1", text(save, R.id.SaveLog_Edit_LogNum));

            Scans.pick(save, R.id.SaveLog_ACTV_Area, save.getString(R.string.Interior));
            Scans.pick(save, R.id.SaveLog_ACTV_Floor, save.getString(R.string.Level));
            ((EditText) save.findViewById(R.id.SaveLog_Edit_FloorNumber)).setText("2");
            Scans.pick(save, R.id.SaveLog_ACTV_Room, save.getString(R.string.Kitchen));
            ((EditText) save.findViewById(R.id.SaveLog_Edit_RoomNumber)).setText("1");
            Scans.pick(save, R.id.SaveLog_ACTV_HowUsed, save.getString(R.string.Handheld));
            Scans.pick(save, R.id.SaveLog_ACTV_Positioned, save.getString(R.string.Flush_against_surface));
            Scans.pick(save, R.id.SaveLog_ACTV_Compass, save.getString(R.string.North_East));
            ((EditText) save.findViewById(R.id.SaveLog_Edit_Notes)).setText("damp patch " + i);
            ((CheckBox) save.findViewById(R.id.SaveLog_CheckBox_DamageVisible)).setChecked(true);
            // The flag is cleared first, so the assert after the click proves that this save set
            // it, not an earlier one.
            MyApplication.SaveDBFlag = false;
            save.findViewById(R.id.SaveLog_SaveButton).performClick();
            // A save that passes validation closes the form.
            assertTrue(save.isFinishing());
            assertTrue(MyApplication.SaveDBFlag);
        }

        // After the three saves, a fresh home screen is built and the job list is opened from its
        // menu.
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        JobListActivity list = Bench.open(JobListActivity.class, Bench.menu(home, R.string.View_Jobs));
        for (int i = 0; i < 3; i++) {
            Scans.pick(list, R.id.JobList_ACTV_Address, (i + 1) + " Harbour Rd");
            // Job entries in the list read as the date, three spaces, then the job type.
            Scans.pick(list, R.id.JobList_ACTV_Jobs, days[i] + "   " + list.getString(R.string.Inspection));
            ListView scans = (ListView) list.findViewById(R.id.JobList_List_Scans);
            // The scan list fills in the background, so the test waits until it holds exactly the
            // one scan saved for this address and job.
            Bench.waitFor("the saved scan", 10000, () -> scans.getAdapter() != null && scans.getAdapter().getCount() == 1);
            scans.performItemClick(scans.getAdapter().getView(0, null, scans), 0, 0);
            // The list starts the preview for a result, so the intent is taken from the for-result
            // record rather than the plain started-activity record.
            Intent reopen = shadowOf(list).getNextStartedActivityForResult().intent;
            assertEquals(previews.get(i).getName(), reopen.getComponent().getClassName());
            Activity view = Robolectric.buildActivity(previews.get(i), Scans.delivered(reopen)).setup().get();
            // shown reads the reopened preview's static document for this index, and its primary
            // values must equal those of the document that was saved, with zero tolerance.
            assertArrayEquals(Scans.readings(docs[i]), Scans.readings(shown(i)), 0f);
            // The room is stored as the picked name and the typed number joined, so the room
            // "Kitchen" with number "1" becomes "Kitchen 1".
            assertEquals("Kitchen 1", text(view, rooms[i]));
            // The ScanId extra in the list's intent leads back to the stored row; 0 is returned if
            // the extra is missing.
            Scan saved = ttcontentproviderhelper.GetScan(reopen.getLongExtra("ScanId", 0));
            assertEquals(Arrays.asList(1, "Interior", "Level 2", "Kitchen 1", "North East", true, "Handheld",
                    "Flush against surface", "damp patch " + i, 3, sensors[i].getValue(), 7.4f, standIn.serial),
                    Arrays.asList(saved.getLogNumber(), saved.getScanArea(), saved.getFloor(), saved.getRoom(),
                    saved.getCompass(), saved.getDamageVisible(), saved.getHowUsed(), saved.getHowPositioned(),
                    saved.getNotes(), saved.getGainSetting(), saved.getSensorId(), saved.getBatteryVolt(),
                    saved.getDeviceSerialNumber()));
            assertEquals(TTMessage.ScanLogFlags.Expired.getValue(), saved.getFlags()); // the stand-in's lease ran out
            view.finish();
        }
        // Only the moisture preview received the calibration extras, so this stored scan is the
        // one expected to carry them back unchanged.
        Scan moisture = ttcontentproviderhelper.GetScans(ttcontentproviderhelper.GetJobs(
                ttcontentproviderhelper.GetAddresses().get(0).getID()).get(0).getID()).get(0); // "3 Harbour Rd"
        assertEquals(Arrays.asList(5f, 0.0005f, 2f, 10, 90), Arrays.asList(moisture.getMoistureOffset(),
                moisture.getMoistureSlope(), moisture.getMoistureDelta(), moisture.getMoistureMin(), moisture.getMoistureMax()));
    }

    @Test
    public void aScanIsSavedToAChosenLocationAndJob() throws Exception {
        Bench.standIn();
        Bench.connect();
        // Two locations exist before the save, so the pick must select the second. The address
        // count still being two afterwards shows that choosing an existing location adds no row.
        ttcontentproviderhelper.AddLocation("loc-1", "1 Dock St");
        long pier = ttcontentproviderhelper.AddLocation("loc-5", "5 Pier St");
        Calendar day = Calendar.getInstance();
        day.set(2023, Calendar.NOVEMBER, 14, 0, 0, 0); // jobs are dated at midnight
        day.set(Calendar.MILLISECOND, 0);
        // The job's date is stored in seconds, hence the division of the milliseconds by 1000.
        long job = ttcontentproviderhelper.AddJob("job-5", pier, day.getTimeInMillis() / 1000, "J5", "Bo", "op2",
                "Commercial", "Annual", 0);
        // An earlier scan with log number 4 already sits in this job, so the form should propose 5
        // for the next one.
        Scans.addScan(job, 4, Scans.document(SensorId.RadarSensor, 2), 3, 0);
        // The app's own formatter is used, so this string matches the date entry in the job
        // drop-down.
        String date = MyApplication.dateformat.format(day.getTime());

        Activity preview = Robolectric.buildActivity(PreviewRadarScanActivity.class,
                PreviewTest.capture(PreviewRadarScanActivity.class, Scans.document(SensorId.RadarSensor, 4), 3)).setup().get();
        preview.findViewById(R.id.PreviewRadarScan_SaveButton).performClick();
        SavelogActivity save = Robolectric.buildActivity(SavelogActivity.class,
                Scans.delivered(shadowOf(preview).getNextStartedActivity())).setup().get();
        touch(save.findViewById(R.id.SaveLog_EditLocation));
        AddLocationActivity location = open(save, AddLocationActivity.class);
        Scans.pick(location, R.id.AddLocation_ACTV, "5 Pier St");
        location.findViewById(R.id.AddLocation_ButtonDone).performClick();
        back(save, location);
        touch(save.findViewById(R.id.SaveLog_Edit_Job));
        AddJobActivity chooseJob = open(save, AddJobActivity.class);
        // Picking an existing date selects that existing job instead of creating a new one.
        Scans.pick(chooseJob, R.id.AddJob_ACTV_Date, date);
        assertEquals("Annual", text(chooseJob, R.id.AddJob_ACTV_JobType)); // the job's own fields, shown fixed
        // The building category is disabled because it belongs to the chosen job.
        assertFalse(chooseJob.findViewById(R.id.AddJob_ACTV_BuildingCategory).isEnabled());
        chooseJob.findViewById(R.id.addjob_donebutton).performClick();
        back(save, chooseJob);
        assertEquals(date, text(save, R.id.SaveLog_Edit_Job));
        assertEquals("5", text(save, R.id.SaveLog_Edit_LogNum)); // after the job's log 4

        Scans.pick(save, R.id.SaveLog_ACTV_Area, save.getString(R.string.Exterior));
        Scans.pick(save, R.id.SaveLog_ACTV_Room, save.getString(R.string.Plant_Room)); // a Commercial exterior room
        save.findViewById(R.id.SaveLog_SaveButton).performClick();
        assertTrue(save.isFinishing());
        // There are still two addresses and the pier location has one job, so reusing both added
        // no rows.
        assertEquals(2, ttcontentproviderhelper.GetAddresses().size());
        assertEquals(1, ttcontentproviderhelper.GetJobs(pier).size());
        List<Scan> scans = ttcontentproviderhelper.GetScans(job);
        // No room number was typed, so the stored room is the room name followed by its joining
        // space and nothing after it.
        assertEquals(Arrays.asList(5, "Plant Room "), Arrays.asList(scans.get(0).getLogNumber(), scans.get(0).getRoom()));
    }

    @Test
    public void aTurnedScreenSavesItsScanAndAClearedLogNumberKeepsItOpen() throws Exception {
        Bench.standIn();
        Bench.connect();
        // With a last location and a last job in the preferences, the save form opens with both
        // filled, which leaves only the log number under test.
        UserPreferences.setLastLocation(ttcontentproviderhelper.AddLocation("loc-5", "5 Pier St"));
        long job = ttcontentproviderhelper.AddJob("job-5", UserPreferences.getLastLocation(), 1700000000L, "J5", "Bo",
                "op2", "Commercial", "Annual", 0);
        UserPreferences.setLastJob(job);
        Activity preview = Robolectric.buildActivity(PreviewRadarScanActivity.class,
                PreviewTest.capture(PreviewRadarScanActivity.class, Scans.document(SensorId.RadarSensor, 4), 3)).setup().get();
        preview.findViewById(R.id.PreviewRadarScan_SaveButton).performClick();
        // recreate destroys the activity and builds it again, so the rest of the test checks that
        // the form still holds its scan after the rebuild.
        SavelogActivity save = Robolectric.buildActivity(SavelogActivity.class,
                Scans.delivered(shadowOf(preview).getNextStartedActivity())).setup().recreate().get(); // the device turned
        EditText number = (EditText) save.findViewById(R.id.SaveLog_Edit_LogNum);
        // An empty log number must block the save, so the activity stays open.
        number.setText("");
        save.findViewById(R.id.SaveLog_SaveButton).performClick();
        assertFalse(save.isFinishing());
        number.setText("7");
        save.findViewById(R.id.SaveLog_SaveButton).performClick();
        assertTrue(save.isFinishing());
        // The typed 7 is stored as the log number in place of the number the form proposed.
        assertEquals(7, ttcontentproviderhelper.GetScans(job).get(0).getLogNumber());
    }

    @Test
    public void aDateThatIsNoDayKeepsTheJobFormOpen() throws Exception {
        // A last location must be set for the job form to add a job under; the final assert checks
        // that location for jobs.
        UserPreferences.setLastLocation(ttcontentproviderhelper.AddLocation("loc-9", "9 Quay St"));
        AddJobActivity job = Robolectric.setupActivity(AddJobActivity.class);
        Scans.pick(job, R.id.AddJob_ACTV_JobType, job.getString(R.string.Inspection));
        Scans.pick(job, R.id.AddJob_ACTV_BuildingCategory, job.getString(R.string.Residential));
        for (String typed : new String[] {"next week", "32, Jan, 2024"}) { // no date; a day past the month's end
            ((EditText) job.findViewById(R.id.AddJob_ACTV_Date)).setText(typed);
            // Each typed value is tried with the other required fields already picked, so the date
            // alone decides whether the form closes.
            job.findViewById(R.id.addjob_donebutton).performClick();
            assertFalse(typed, job.isFinishing());
        }
        // Neither refused attempt added a job to the location.
        assertEquals(0, ttcontentproviderhelper.GetJobs(UserPreferences.getLastLocation()).size());
    }

    @Test
    public void missingLocationThenMissingJobIsRefused() {
        MyApplication.SaveDBFlag = false;
        SavelogActivity save = Robolectric.setupActivity(SavelogActivity.class);
        EditText location = (EditText) save.findViewById(R.id.SaveLog_EditLocation);
        // With no last location the field shows the literal text None, which saving treats as
        // blank.
        assertEquals("None", location.getText().toString());
        save.findViewById(R.id.SaveLog_SaveButton).performClick();
        // The blank location is flagged on the field itself through setError, and the form stays
        // open.
        assertEquals(save.getString(R.string.Cannot_be_blank), location.getError().toString());
        assertFalse(save.isFinishing());

        // a location chosen earlier, but no job yet
        UserPreferences.setLastLocation(ttcontentproviderhelper.AddLocation("loc-9", "9 Quay St"));
        // A new screen is built so that it reads the last location just stored in the preferences.
        save = Robolectric.setupActivity(SavelogActivity.class);
        location = (EditText) save.findViewById(R.id.SaveLog_EditLocation);
        EditText job = (EditText) save.findViewById(R.id.SaveLog_Edit_Job);
        assertEquals("9 Quay St", location.getText().toString());
        save.findViewById(R.id.SaveLog_SaveButton).performClick();
        assertEquals(save.getString(R.string.Cannot_be_blank), job.getError().toString());
        // Now only the missing job carries the error; the location field in this new screen has
        // none.
        assertEquals(null, location.getError());
        assertFalse(save.isFinishing());
        // The save button stays enabled and SaveDBFlag, cleared at the start of the test, is still
        // false.
        assertTrue(save.findViewById(R.id.SaveLog_SaveButton).isEnabled());
        assertFalse(MyApplication.SaveDBFlag);
    }

    // Maps the loop index 0, 1, 2 to the static document of the radar, thermal or moisture
    // preview, in the same order as the sensors array.
    private static ScanDocument shown(int sensor) {
        return sensor == 0 ? PreviewRadarScanActivity.document
                : sensor == 1 ? PreviewThermalScanActivity.document : PreviewMoistureScanActivity.document;
    }

    /** A finger down on the field. */
    private static void touch(View field) {
        // Down time and event time are both 0, the point (1, 1) lies inside the field, and no meta
        // state is set.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Opens the screen the parent started for a result. */
    private <T extends Activity> T open(Activity parent, Class<T> screen) {
        // Takes the latest request the parent made for a result, builds the screen from it and
        // records the pair for back.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        T opened = Bench.open(screen, request);
        requests.put(opened, request);
        return opened;
    }

    /** Hands the finished screen's result back to the one that opened it. */
    private void back(Activity parent, Activity finished) {
        // The finished screen must already have called finish before its result is read.
        assertTrue(finished.isFinishing());
        // The request intent tells Robolectric which startActivityForResult call this answers; the
        // result code and data are those the finished screen set.
        shadowOf(parent).receiveResult(requests.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps a day of a past week and returns it as the app writes dates. */
    private static String tapDay(CalendarPickerActivity picker, int column) {
        CalendarView calendar = (CalendarView) picker.findViewById(R.id.calendarView1);
        calendar.setDate(System.currentTimeMillis()); // the user scrolls to this month
        // Idling the main looper lets the calendar lay out and scroll before its rows are touched.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar[] tapped = {null};
        // The listener keeps the tapped day, set to midnight, in a one-element array so that the
        // lambda can write to it.
        calendar.setOnDateChangeListener((v, y, m, d) -> {
            tapped[0] = Calendar.getInstance();
            tapped[0].set(y, m, d, 0, 0, 0);
        });
        // The weeks are rows of a ListView inside the CalendarView, found by searching its
        // children.
        ViewGroup weeks = find(calendar, ListView.class);
        View week = weeks.getChildAt(1); // a week or two back: the list shows two weeks above the chosen one
        float x = week.getWidth() * (column + 2.5f) / 8; // eight cells: the week number, then the days
        // For column 0, x is 2.5/8 of the row's width, the middle of the third cell, which is the
        // second day; columns 1 and 2 each move one day further.
        week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, week.getHeight() / 2f, 0));
        // An up event at the same point 10 ms after the down completes the tap.
        week.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, week.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The day is formatted with the app's date format, so it compares equal to the text of the
        // job fields.
        return MyApplication.dateformat.format(tapped[0].getTime());
    }

    // Depth-first search that returns the first view of the given type, the starting view
    // included, or null if there is none.
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        // A leaf view fails the instanceof test, so the loop body never runs for it.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Reads a TextView's or EditText's current text by view id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
