/*
 * Opens the radar and moisture preview screens with intents built as a scan screen builds them,
 * then checks drawing, the Save and Done results, the flag a scan log gets from the device's lease
 * and usage mode, and state kept across recreation. Drawing is checked without a display:
 * surface() gives the preview a SurfaceHolder whose canvas writes into a Bitmap, and topOfTrace()
 * measures that bitmap. flag() reads the static flag the preview sets while it is built.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.TTMessage.ScanLogFlags;
import com.galrifen.t3i.operate.main.TTMessage.SensorId;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.standin.T3iStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Date;

/** Job 13, first half: the preview a scan screen opens with its document, in capture mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})
public class PreviewTest {
    T3iStandIn standIn;

    @Before
    public void setUp() {
        standIn = Bench.standIn();
        Bench.connect();
    }

    /** As RadarActivity opens it (notes/data.md §1.1). */
    static Intent capture(Class<? extends Activity> preview, ScanDocument doc, int gain) {
        // ViewOnly false puts the preview in capture mode; Gain is the value the saved log reports
        // and BatteryVolt goes into that log.
        return Scans.delivered(new Intent(RuntimeEnvironment.getApplication(), preview).putExtra("Document", doc)
                .putExtra("Gain", gain).putExtra("ViewOnly", false).putExtra("BatteryVolt", 7.4f));
    }

    @Test
    public void drawsTheScanAtTheChosenGainAndHandsItToTheSaveScreen() {
        ScanDocument doc = Scans.document(SensorId.RadarSensor, 8);
        PreviewRadarScanActivity preview = Robolectric.buildActivity(PreviewRadarScanActivity.class,
                capture(PreviewRadarScanActivity.class, doc, 2)).setup().get();
        // The bitmap takes the frame layout's laid-out size, so the graph is drawn at screen
        // scale.
        Bitmap graph = Bitmap.createBitmap(preview.findViewById(R.id.FrameLayoutPreviewRadarScan).getWidth(),
                preview.findViewById(R.id.FrameLayoutPreviewRadarScan).getHeight(), Bitmap.Config.ARGB_8888);
        preview.surfaceCreated(surface(graph)); // the device's surface is ready
        // The bar labels progress p as Gain p + 1 (9 reads Gain: 10), so the opening value 2 shows
        // as Gain 3.
        int atGain3 = topOfTrace(graph);
        SeekBar gain = (SeekBar) preview.findViewById(R.id.PreviewRadarScan_Seek_Gain);
        // Changing the bar redraws onto the same bitmap, so the second topOfTrace call measures
        // the new gain.
        gain.setProgress(9);
        assertEquals("Gain: 10", ((TextView) preview.findViewById(R.id.PreviewRadarScan_text_Gain)).getText().toString());
        assertTrue(topOfTrace(graph) < atGain3); // a higher gain draws the same readings taller

        preview.findViewById(R.id.PreviewRadarScan_SaveButton).performClick();
        // Save returns RESULT_OK, finishes, and starts the save screen with a TTScanLog.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        Intent save = shadowOf(preview).getNextStartedActivity();
        assertEquals(SavelogActivity.class.getName(), save.getComponent().getClassName());
        TTScanLog log = (TTScanLog) Scans.delivered(save).getSerializableExtra("Log");
        assertEquals(standIn.serial, log.getDeviceSerialNumber());
        // The firmware text comes back with its middle part as two digits.
        assertEquals("2.09.1", log.getDeviceFirmwareVersion());
        assertEquals(SensorId.RadarSensor, log.getSensorId());
        assertEquals(2, log.getGainSetting()); // the gain it was opened with
        assertEquals(ScanLogFlags.Expired, log.getFlags()); // the stand-in's lease has run out
        assertEquals(7.4f, log.getScanBatteryVolt(), 0f);
        // Readings are compared exactly, with a delta of zero.
        assertArrayEquals(Scans.readings(doc), Scans.readings(log.getDocument()), 0f);

        PreviewRadarScanActivity again = Robolectric.buildActivity(PreviewRadarScanActivity.class,
                capture(PreviewRadarScanActivity.class, Scans.document(SensorId.RadarSensor, 8), 5)).setup().get();
        // Done returns RESULT_CANCELED, finishes and starts no screen.
        again.findViewById(R.id.PreviewRadarScan_DoneButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void scanIsFlaggedByTheLease() {
        // 30L matters: 30 × 24 × 3600 × 1000 is 2,592,000,000, past int's maximum of
        // 2,147,483,647, so int arithmetic would wrap to a negative and put the expiry in the
        // past.
        standIn.expiry = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        assertEquals(ScanLogFlags.None.getValue(), flag());
        standIn.expiry = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
        assertEquals(ScanLogFlags.Expired.getValue(), flag());
        // The expiry is still a day past here, yet the flag becomes Uncalibrated, so the purchased
        // usage mode decides ahead of the lease.
        standIn.usageMode = TTMessage.UsageModeId.Purchased;
        MyApplication.s_TTDevice = new TTDeviceClient(MyApplication.mmSocket); // it keeps the usage mode it read
        assertEquals(ScanLogFlags.Uncalibrated.getValue(), flag());
    }

    @Test
    public void directViewWithoutCalibrationOpensInRelativeView() {
        // Direct view is stored first, so the preview must be the one that switches it.
        UserPreferences.saveMoistViewMode(UserPreferences.MoistViewMode.Direct.getValue());
        PreviewMoistureScanActivity preview = Robolectric.buildActivity(PreviewMoistureScanActivity.class,
                capture(PreviewMoistureScanActivity.class, Scans.document(SensorId.MoistureSensor, 8), 2)).setup().get();
        // The preview stays open and the stored mode drops back to relative.
        assertFalse(preview.isFinishing());
        assertEquals(UserPreferences.MoistViewMode.Relative.getValue(), UserPreferences.getMoistViewMode());
    }

    @Test
    public void aTurnedPreviewKeepsItsScanAndItsMode() {
        // A stored moisture scan, opened to view, then the screen turns.
        long job = ttcontentproviderhelper.AddJob("job-1", ttcontentproviderhelper.AddLocation("loc-1", "12 Harbour Rd"),
                1700000000L, "J7", "Ann", "op1", "Residential", "Inspection", 0);
        ScanDocument stored = Scans.document(SensorId.MoistureSensor, 8);
        // ViewOnly true and a ScanId from Scans.addScan open the preview on a stored row.
        Intent view = new Intent(RuntimeEnvironment.getApplication(), PreviewMoistureScanActivity.class).putExtra("Document", stored)
                .putExtra("Gain", 2).putExtra("ViewOnly", true).putExtra("ScanId", Scans.addScan(job, 1, stored, 2, 0));
        // recreate() destroys and rebuilds the activity as a turn does; the checks run on the
        // rebuilt one, which must recover its scan and mode.
        PreviewMoistureScanActivity moisture = Robolectric.buildActivity(PreviewMoistureScanActivity.class,
                Scans.delivered(view)).setup().recreate().get();
        // In view mode the save button reads Delete.
        assertEquals(moisture.getString(R.string.Delete),
                ((TextView) moisture.findViewById(R.id.PreviewMoistureScan_SaveButton)).getText().toString());
        assertEquals(View.VISIBLE, moisture.findViewById(R.id.PreviewMoistureScan_LinearLayout_ScanDetails).getVisibility());
        // Drawing onto a 400 by 300 bitmap must leave the rebuilt screen open.
        moisture.surfaceCreated(surface(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertFalse(moisture.isFinishing());

        // A radar scan just taken, then the screen turns: Save hands on the same readings.
        ScanDocument doc = Scans.document(SensorId.RadarSensor, 8);
        PreviewRadarScanActivity radar = Robolectric.buildActivity(PreviewRadarScanActivity.class,
                capture(PreviewRadarScanActivity.class, doc, 2)).setup().recreate().get();
        radar.findViewById(R.id.PreviewRadarScan_SaveButton).performClick();
        // Save on the rebuilt radar preview still hands on the same readings.
        TTScanLog log = (TTScanLog) Scans.delivered(shadowOf(radar).getNextStartedActivity()).getSerializableExtra("Log");
        assertArrayEquals(Scans.readings(doc), Scans.readings(log.getDocument()), 0f);
    }

    // Builds a preview from a three-reading radar document at gain 5 and returns the static flag
    // set during setup; each call overwrites it, so the value read comes from the build just done.
    private static int flag() {
        Robolectric.buildActivity(PreviewRadarScanActivity.class,
                capture(PreviewRadarScanActivity.class, Scans.document(SensorId.RadarSensor, 3), 5)).setup();
        return PreviewRadarScanActivity.flag;
    }

    /** A surface whose canvas draws into the bitmap. */
    private static SurfaceHolder surface(Bitmap bitmap) {
        // Every method but lockCanvas returns null: void methods such as unlockCanvasAndPost then
        // do nothing, and any method with a primitive return type would throw NullPointerException
        // when null is unboxed.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(bitmap) : null);
    }

    /** The highest row with a blue pixel of the radar trace (the upper half). */
    private static int topOfTrace(Bitmap graph) {
        // Only height / 2 rows are scanned, rows 0 to 149 for a 300-high bitmap; a pixel counts
        // only with blue over 128 and red under 128, so white and grey do not.
        for (int y = 0; y < graph.getHeight() / 2; y++)
            for (int x = 0; x < graph.getWidth(); x++)
                if (Color.blue(graph.getPixel(x, y)) > 128 && Color.red(graph.getPixel(x, y)) < 128)
                    return y;
        // With no trace, the full height is returned, which is larger than any row found, so a
        // missing trace never reads as taller.
        return graph.getHeight();
    }
}
