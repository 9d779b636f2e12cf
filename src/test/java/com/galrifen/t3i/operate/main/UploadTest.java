/*
 * Starts the home screen with SaveDBFlag set and checks that it starts UploadService with the
 * Backup extra and clears the flag, then runs that service by hand and checks that both saved
 * addresses, with their jobs and scans, reached the server and that every row is marked SENT,
 * leaving no unsent scan.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends Online {

    @Test
    public void backupAfterASaveUploadsTheUnsentRowsAndMarksThemSent() throws Exception {
        Saved first = new Saved("T3I1234B07", "1 High Street");
        Saved second = new Saved("T3I1234B07", "2 Low Road");
        // Set before the home screen opens, which is what reads and clears it.
        MyApplication.SaveDBFlag = true;
        WelcomeActivity home = Robolectric.setupActivity(WelcomeActivity.class);
        // Robolectric records the service start without running it, so the service is built and
        // its intent handled by hand below.
        Intent upload = shadowOf(home).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("Backup", false));
        assertFalse(MyApplication.SaveDBFlag);

        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();

        int sent = MyApplication.Syncstatus.SENT.ordinal();
        for (Saved saved : new Saved[] {first, second}) {
            assertEquals(saved.locationUuid, server.jobs.get(saved.jobUuid).get("LocationUUID"));
            assertEquals(saved.jobUuid, server.scans.get(saved.scanUuid).get("JobUUID"));
            assertEquals(sent, ttcontentproviderhelper.getLocationStatus(saved.locationId));
            assertEquals(sent, ttcontentproviderhelper.getJobStatus(saved.jobId));
            assertEquals(sent, ttcontentproviderhelper.getScanStatus(saved.scanId));
        }
        // Two different addresses give two stored entries.
        assertEquals(2, server.addresses.size());
        assertTrue(ttcontentproviderhelper.getUnsentScans().isEmpty());
    }
}
