package com.galrifen.t3i.operate.main;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.TTMessage.SensorId;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.UUID;

/** Shared set-up of the log tests: scan documents as the scan threads build them, rows, waits. */
final class Scans {
    private Scans() {
    }

    /**
     * A document of n readings of one sensor, each added the way the scan threads hand a StartSensor
     * response to ScanDocument.AddData (notes/scan.md §3.3 bodies); reading i scales with i + 1.
     */
    static ScanDocument document(SensorId sensor, int n) {
        ScanDocument doc = new ScanDocument(sensor, sensor == SensorId.MoistureSensor ? 150 : 250);
        for (int i = 0; i < n; i++) {
            float k = i + 1;
            ByteBuffer b;
            if (sensor == SensorId.RadarSensor) // RI, RQ, AX, AY, AZ
                b = ByteBuffer.allocate(20).putFloat(3e6f * k).putFloat(4e6f * k).putFloat(0).putFloat(0).putFloat(8192 * k);
            else if (sensor == SensorId.TemperatureSensor) // object, ambient °C
                b = ByteBuffer.allocate(8).putFloat(20 + k).putFloat(21.5f);
            else { // ten (magnitude, phase) pairs
                b = ByteBuffer.allocate(80);
                for (int f = 0; f < 10; f++)
                    b.putFloat(5000 * k).putFloat(100);
            }
            StartSensor s = new StartSensor((short) 0, TTMessage.ResponseStatus.Success);
            s.setSensorMask(sensor);
            s.setSensorData(b.array());
            doc.AddData(s);
        }
        return doc;
    }

    static float[] readings(ScanDocument doc) {
        float[] r = new float[doc.getCount()];
        for (int i = 0; i < r.length; i++)
            r[i] = doc.GetRecord(i).getPrimaryY();
        return r;
    }

    /** A scan row and its data row, inserted through the provider as SavelogActivity writes them. */
    static long addScan(long job, int logNumber, ScanDocument doc, int gain, int flags) {
        long id = ttcontentproviderhelper.AddScan(UUID.randomUUID().toString(), job, 1700000000L + logNumber,
                "T3I-00042B0001", "2.09.1", logNumber, "Interior", "Level 2", "Kitchen 1", "North", true,
                "damp under sink", gain, doc.getSensorId(), "Handheld", "Flush against surface", flags,
                0.0005f, 1.5f, 3f, 10, 90, 7.4f);
        ttcontentproviderhelper.AddScanData(id, Serializer.serializeObject(doc));
        return id;
    }

    /** The intent as the next activity gets it on a device: its extras copied through a Parcel. */
    static Intent delivered(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** As a tap on the drop-down item of that text, once the list holds it. */
    static void pick(Activity screen, int id, String item) throws Exception {
        AutoCompleteTextView field = (AutoCompleteTextView) screen.findViewById(id);
        int[] at = {-1};
        Bench.waitFor("the item " + item, 10000, () -> {
            for (int p = 0; field.getAdapter() != null && p < field.getAdapter().getCount(); p++)
                if (field.getAdapter().getItem(p).toString().equals(item))
                    at[0] = p;
            return at[0] >= 0;
        });
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup"); // the drop-down the user taps
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(field)).performItemClick(at[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, field.getText().toString());
    }
}
