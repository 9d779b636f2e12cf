/*
 * Takes one saved scan from the home menu's job list to the preview screen's sync item, then
 * checks the requests the inherited server received, the parent links it stored, the SENT status
 * of each local row and the row's sync icon before and after. The address, job and scan lists fill
 * only after the item above is chosen, and adapters and the sync result arrive later, so each step
 * waits with Bench.waitFor before going on.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Scan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncScanTest extends Online {

    @Test
    public void previewSyncSendsLocationJobScanAndTheJobListShowsItSent() throws Exception {
        // The waits below expect exactly one address, one job and one scan, the ones whose ids and
        // UUIDs saved holds.
        Saved saved = new Saved("T3I1234B07", "1 High Street");
        Activity home = Robolectric.setupActivity(WelcomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.MENU_VIEWJOBS);
        // clickMenuItem only records the start; the job list is built here from that recorded
        // intent.
        JobListActivity list = Robolectric.buildActivity(JobListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final AutoCompleteTextView address = list.findViewById(R.id.JobList_ACTV_Address);
        final AutoCompleteTextView jobs = list.findViewById(R.id.JobList_ACTV_Jobs);
        final ListView scans = list.findViewById(R.id.JobList_List_Scans);
        Bench.waitFor("the address", 5000, () -> address.getAdapter() != null && address.getAdapter().getCount() == 1);
        // Position 0 picks the only address, as a user's choice would, which lets the job list
        // fill.
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Bench.waitFor("the job", 5000, () -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 1);
        jobs.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Bench.waitFor("the scan", 5000, () -> scans.getAdapter() != null && scans.getAdapter().getCount() == 1);
        // cloudalert marks a scan not yet sent; after the sync the same row is expected to show
        // cloudcheck.
        assertEquals(R.drawable.cloudalert, syncIcon(scans));

        scans.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // A scan opened from the list comes up view-only.
        assertTrue(open.getBooleanExtra("ViewOnly", false));
        PreviewRadarScanActivity preview = Robolectric.buildActivity(PreviewRadarScanActivity.class, open).setup().get();
        RoboMenu menu = new RoboMenu(preview);
        preview.onCreateOptionsMenu(menu);
        MenuItem sync = menu.findItem(PreviewRadarScanActivity.MENU_SYNC);
        assertEquals(preview.getString(R.string.Sync), sync.getTitle());
        preview.onOptionsItemSelected(sync);
        // The longer wait of 12 seconds covers the three requests of one sync.
        Bench.waitFor("the sync toast", 12000, () -> toast().equals(preview.getString(R.string.Syncing_successful)));

        // Addresses go before jobs and jobs before scans, and the lines below check that each
        // job's LocationUUID and each scan's JobUUID name the UUID sent just before.
        assertEquals(Arrays.asList("AddAddresses", "AddJobs", "AddScans"), server.requests);
        assertEquals("1 High Street", server.addresses.get(saved.locationUuid).get("address"));
        assertEquals(saved.locationUuid, server.jobs.get(saved.jobUuid).get("LocationUUID"));
        assertEquals(saved.jobUuid, server.scans.get(saved.scanUuid).get("JobUUID"));
        assertTrue(server.scans.get(saved.scanUuid).get("data").contains("<PriY>5.0</PriY>"));
        // Statuses are stored as the ordinal of a Syncstatus value, so the ordinal is what is
        // compared.
        int sent = MyApplication.Syncstatus.SENT.ordinal();
        assertEquals(sent, ttcontentproviderhelper.getLocationStatus(saved.locationId));
        assertEquals(sent, ttcontentproviderhelper.getJobStatus(saved.jobId));
        assertEquals(sent, ttcontentproviderhelper.getScanStatus(saved.scanId));

        preview.findViewById(R.id.PreviewRadarScan_DoneButton).performClick();
        // Choosing the job again reloads its scans, so the status written by the sync shows in the
        // list.
        jobs.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Waits on the row's status rather than on the count, since the count is already one
        // before the reload.
        Bench.waitFor("the scan sent", 5000, () -> scans.getAdapter() != null && ((Scan) scans.getAdapter().getItem(0)).getStatus() == sent);
        assertEquals(R.drawable.cloudcheck, syncIcon(scans));
    }

    /**
     * Builds the view for row 0 and reads the resource id Robolectric recorded for its drawable,
     * so icons are compared by id and not by pixels.
     */
    private static int syncIcon(ListView scans) {
        ImageView icon = scans.getAdapter().getView(0, null, scans).findViewById(R.id.imgsync);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
