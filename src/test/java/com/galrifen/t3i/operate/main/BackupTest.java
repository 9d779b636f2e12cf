/*
 * Checks both halves of the backup after a save. First, the home screen's onResume turns
 * MyApplication.SaveDBFlag into one UploadService start with the Backup extra. Second, the service
 * copies job.db into a new timestamped folder under JOB_BACKUP_PATH and prunes the folders to
 * MAXRESTOREPOINTS.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.DatabaseHelper;
import com.galrifen.t3i.operate.main.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

/** The backup of the database after a scan was saved. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void homeStartsTheBackupOnceAfterASave() {
        // Set before the activity is created, so the first onResume sees it.
        MyApplication.SaveDBFlag = true;
        WelcomeActivity home = Robolectric.setupActivity(WelcomeActivity.class);
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("Backup", false));
        // Cleared, so a later resume would not start a second backup.
        assertFalse(MyApplication.SaveDBFlag);
    }

    @Test
    public void backupCopiesTheDatabaseAndKeepsTheNewestFive() throws Exception {
        ttcontentproviderhelper.GetAddresses(); // the provider opens (creates) job.db
        File root = new File(MyApplication.JOB_BACKUP_PATH);
        // Emptying the backup root first makes the folder count depend only on this test.
        MyApplication.removeDirectory(root);
        long now = MyApplication.db.toDBDate(new Date());
        // Six older folders, named now-6000 through now-1000 in steps of 1000, all sort before the
        // new backup's folder.
        for (long old = now - 6000; old < now; old += 1000)
            new File(root, Long.toString(old)).mkdirs();

        // setupService only creates the service, so the command is delivered by calling
        // onStartCommand directly.
        UploadService service = Robolectric.setupService(UploadService.class);
        service.onStartCommand(new Intent().putExtra("Backup", true), 0, 1); // an empty log: nothing to upload
        Bench.waitFor("the backups", 10000, () -> root.list().length == MyApplication.MAXRESTOREPOINTS); // on the service's thread

        File[] kept = root.listFiles();
        // Sorting compares the names as text, which matches time order while the names have the
        // same number of digits.
        Arrays.sort(kept);
        assertEquals(MyApplication.MAXRESTOREPOINTS, kept.length);
        // Seven folders are pruned to five, so the two oldest, now-6000 and now-5000, are gone.
        assertEquals(Long.toString(now - 4000), kept[0].getName());
        File database = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DATABASE_NAME);
        // The newest folder holds a byte-for-byte copy of the app's database file.
        assertArrayEquals(Files.readAllBytes(database.toPath()),
                Files.readAllBytes(new File(kept[4], DatabaseHelper.DATABASE_NAME).toPath()));
    }
}
