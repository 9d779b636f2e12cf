/*
 * Feeds GCM push messages through the app's receiver and intent service, then checks their effect
 * on stored rows and on the check-in server that Online starts. push() sends the broadcast, runs
 * the main looper so the receiver hands on the intent, then runs GcmIntentService on the test
 * thread. The resend test then runs the UploadService the handler started, so the whole path from
 * message to upload runs synchronously.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.MagicCode;
import com.galrifen.t3i.operate.main.service.GcmIntentService;
import com.galrifen.t3i.operate.main.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends Online {

    /** GCM's ordered receive broadcast carrying the message, through GcmBroadcastReceiver to GcmIntentService. */
    private void push(String message) throws Exception {
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.galrifen.t3i.operate").putExtra("message", message), null);
        // Idling runs the receiver; without it no service would be queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf((Application) app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // handleIntent runs on the test thread, so its effects are complete when it returns.
        Robolectric.buildIntentService(GcmIntentService.class, handed).create().handleIntent();
    }

    @Test
    public void resendMarksTheDevicesRowsUnsentAcknowledgesAndUploadsThemAgain() throws Exception {
        // T3I1234B07 starts with the T3I1234 the message names; T3I9999B01 does not.
        Saved mine = new Saved("T3I1234B07", "1 High Street");
        Saved other = new Saved("T3I9999B01", "2 Low Road");
        for (Saved saved : new Saved[] {mine, other}) {
            // Every row is marked sent first, so a NOTSENT afterwards can only come from the
            // resend.
            ttcontentproviderhelper.updateLocationSyncStatus(Collections.singletonList(saved.locationUuid));
            ttcontentproviderhelper.updateJobSyncStatus(Collections.singletonList(saved.jobUuid));
            ttcontentproviderhelper.updateScanSyncStatus(Collections.singletonList(saved.scanUuid));
        }

        push("<resend><msgid>17</msgid><serialnumber>T3I1234</serialnumber></resend>");

        int notsent = MyApplication.Syncstatus.NOTSENT.ordinal(), sent = MyApplication.Syncstatus.SENT.ordinal();
        assertEquals(notsent, ttcontentproviderhelper.getScanStatus(mine.scanId));
        assertEquals(notsent, ttcontentproviderhelper.getJobStatus(mine.jobId));
        assertEquals(notsent, ttcontentproviderhelper.getLocationStatus(mine.locationId));
        assertEquals(sent, ttcontentproviderhelper.getScanStatus(other.scanId));
        // The ack carries msgid 17 from the message, and list equality rules out any other ack.
        assertEquals(Arrays.asList("ResendAck 17 OK"), server.acks);
        Intent upload = shadowOf((Application) app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // The default is true, so this passes only if Backup is present and false.
        assertFalse(upload.getBooleanExtra("Backup", true));

        // The upload sends the matching scan with its job's uuid and leaves the other scan off the
        // server.
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
        assertEquals(sent, ttcontentproviderhelper.getScanStatus(mine.scanId));
        assertEquals(mine.jobUuid, server.scans.get(mine.scanUuid).get("JobUUID"));
        assertFalse(server.scans.containsKey(other.scanUuid));
    }

    @Test
    public void magicCodeIsStoredAndAcknowledged() throws Exception {
        push("<magiccode><msgid>18</msgid><serialnumber>T3I1234</serialnumber><code>D1A0FF</code>"
                + "<codeexpiry>2099-12-31</codeexpiry><description>Lease extension</description></magiccode>");

        // Codes are looked up by the serial the message carried.
        List<MagicCode> codes = ttcontentproviderhelper.GetMagicCodes("T3I1234");
        assertEquals(1, codes.size());
        assertEquals("D1A0FF", codes.get(0).getCode());
        assertEquals("Lease extension", codes.get(0).getDescription());
        assertEquals(18, codes.get(0).getmsgid());
        // The ack carries msgid 18, and no other ack was sent.
        assertEquals(Arrays.asList("MagicCodeAck 18 OK"), server.acks);
    }
}
