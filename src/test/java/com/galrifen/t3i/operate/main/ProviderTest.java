/*
 * Writes a location, a job, a scan and its data through the ContentResolver, reads rows back by
 * id, then deletes through the helper and the resolver. Each row refers to the one before it by
 * id, so the inserts must run in this order. insert() and byId() keep every access to the
 * resolver's URI forms.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galrifen.t3i.operate.main.contentprovider.ttcontentprovider;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider's paths the log screens use: insert, query by id, delete. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void insertQueryByIdAndDelete() {
        long location = insert(ttcontentprovider.LOCATION_CONTENT_URI, "address", "3 Mill Lane");
        long job = insert(ttcontentprovider.JOB_CONTENT_URI, "location_id", location);
        long scan = insert(ttcontentprovider.SCAN_CONTENT_URI, "job_id", job);
        byte[] blob = {1, 2, 3, 4};
        ContentValues data = new ContentValues();
        data.put("scan_id", scan);
        data.put("data", blob);
        // The data insert returns a URI ending in the scan's id, so scan data rows are keyed by
        // scan_id.
        assertEquals(scan, ContentUris.parseId(resolver.insert(ttcontentprovider.SCANDATA_CONTENT_URI, data)));

        assertEquals("3 Mill Lane", byId(ttcontentprovider.LOCATION_CONTENT_URI, location, "address"));
        // The job's location_id, read as text, equals the location's id in decimal.
        assertEquals(Long.toString(location), byId(ttcontentprovider.JOB_CONTENT_URI, job, "location_id"));
        // Data is the data row's column; one row back shows it is joined to this scan.
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ttcontentprovider.SCAN_CONTENT_URI, scan),
                new String[] {"_id", "job_id", "data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(job, c.getLong(c.getColumnIndexOrThrow("job_id")));
            assertArrayEquals(blob, c.getBlob(c.getColumnIndexOrThrow("data"))); // its data row, joined
            assertEquals(1, c.getCount());
        }

        // Deleting the scan also removes its data row, so both helper lookups come back empty.
        assertTrue(ttcontentproviderhelper.DeleteScan(scan));
        assertEquals(0, ttcontentproviderhelper.GetScans(job).size());
        assertEquals(0, ttcontentproviderhelper.GetScanData(scan).size());
        // Deleting the location by URI reports one row.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(ttcontentprovider.LOCATION_CONTENT_URI, location), null, null));
        assertEquals(0, ttcontentproviderhelper.GetAddresses().size());
    }

    /**
     * The uuid is the URI's last segment plus "-uuid", and the value is stored through toString,
     * so ids go in as text.
     */
    private long insert(Uri table, String column, Object value) {
        ContentValues v = new ContentValues();
        v.put("uuid", table.getLastPathSegment() + "-uuid");
        v.put(column, value.toString());
        return ContentUris.parseId(resolver.insert(table, v));
    }

    /**
     * Fails unless exactly one row matches, then returns the first requested column as a string.
     */
    private String byId(Uri table, long id, String column) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(table, id), new String[] {column}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
