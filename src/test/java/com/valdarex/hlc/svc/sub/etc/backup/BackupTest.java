/*
 * Exercises the backup screen opened from settings. The tests make a zip backup, list it, delete
 * it, restore events and image files from it, and check the message shown when a Drive upload gets
 * no account. Before each test, shared storage is marked mounted, settings are opened through
 * SettingsTest.startSettings and the backup cell is tapped. The backup fragment's root view is
 * kept in a field that every helper reads. Zip and restore work runs off the main thread, so the
 * helpers mix short sleeps with main-looper idling, each with a bounded wait. chooseOption expects
 * a backup to be listed already.
 */
package com.valdarex.hlc.svc.sub.etc.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import alarm.CalendarEvent;
import app.calendar.R;
import app.settings.SettingsFragment;
import app.settings.SettingsTest;
import app.util.FileUtils;
import app.util.PrefsUtils;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;

/** Backup and restore from the settings screen (BackupFragment in the main screen). */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Main screen opened fresh before each test.
     */
    private HlcViewPagerActivity pager;
    /**
     * Root view of the BackupFragment, which later lookups search.
     */
    private View root;

    @Before
    public void openBackupScreen() {
        // a device whose shared storage is mounted, where the app keeps its backups
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pager = SettingsTest.startSettings();
        SettingsFragment settings = (SettingsFragment) pager.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        // Tapping the cell adds the backup fragment, which can be found by tag only after idling.
        settings.getView().findViewById(R.id.backupRestoreTableCellLayout).performClick();
        idle();
        root = pager.getSupportFragmentManager().findFragmentByTag("BackupFragment").getView();
    }

    private static void idle() {
        SettingsTest.idle();
    }

    /** Runs posted work until the view is shown (the zip work runs on its own thread). */
    private static void waitShown(View view) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, before the assertion fails.
        for (int i = 0; i < 200 && !view.isShown(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(view.isShown());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ListView fileList() {
        return (ListView) root.findViewById(R.id.backupFileList);
    }

    private static CalendarEvent event(String title) {
        CalendarEvent event = new CalendarEvent(100);
        event.title = title;
        event.setSolarDate(2024, 5, 17, true);
        assertTrue(event.save());
        return event;
    }

    private static boolean hasEvent(String title) {
        java.util.ArrayList events = CalendarEvent.loadAll();
        for (int i = 0; events != null && i < events.size(); i++) {
            if (title.equals(((CalendarEvent) events.get(i)).title)) return true;
        }
        return false;
    }

    /** Backs up, returns to the list and gives the backup's file name. */
    private String makeBackup() throws InterruptedException {
        // The last backup time is read first so the loop below can see it change; it is 0 when no
        // backup was ever noted.
        final long lastBackup = PrefsUtils.getLong("lastBackupTimeMillis", 0);
        root.findViewById(R.id.startBackupButton).performClick();
        waitShown(root.findViewById(R.id.backupResult));
        // the zip thread notes the time once the archive is closed
        for (int i = 0; i < 200 && PrefsUtils.getLong("lastBackupTimeMillis", 0) == lastBackup; i++) {
            Thread.sleep(25);
        }
        // The second tap on the same button returns the screen to the file list.
        root.findViewById(R.id.startBackupButton).performClick();
        idle();
        // Exactly one backup must be listed. A row whose text has the form name<br>rest yields
        // name as the file name.
        assertEquals(1, fileList().getAdapter().getCount());
        String row = fileList().getAdapter().getItem(0).toString();
        return row.substring(0, row.indexOf("<br>"));
    }

    /** Taps the first backup and picks one of its options (0 Drive, 1 send, 2 move, 3 restore, 4 delete). */
    private void chooseOption(int option) {
        // Position 0 is the only backup after makeBackup. A null view, with the id equal to the
        // position, is enough for the list's click handling.
        fileList().performItemClick(null, 0, 0);
        idle();
        latestDialog().getListView().performItemClick(null, option, option);
        idle();
    }

    @Test
    public void backupIsMadeListedAndDeleted() throws InterruptedException {
        event("backup me");
        String name = makeBackup();
        assertTrue(name.startsWith("hlcbackup_") && name.endsWith(".zip"));
        // The backup file must sit, non-empty, in the app's external files subfolder named backup.
        String dir = FileUtils.getExternalFilesSubDirPath(pager, "backup");
        assertTrue(new File(dir, name).length() > 0);

        chooseOption(4);
        // Confirms the delete prompt; afterwards both the list row and the file must be gone.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, fileList().getAdapter().getCount());
        assertTrue(!new File(dir, name).exists());
    }

    @Test
    public void restoreBringsBackAnEventDeletedAfterTheBackup() throws InterruptedException {
        CalendarEvent kept = event("dentist");
        makeBackup();
        // The event is removed after the backup, so only the restore can bring it back.
        assertTrue(kept.delete(pager));
        assertTrue(!hasEvent("dentist"));

        chooseOption(3);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitShown(root.findViewById(R.id.restoreResult));
        assertTrue(hasEvent("dentist"));
    }

    @Test
    public void restoreBringsBackAPenMemoWhoseFolderIsGone() throws Exception {
        File folder = new File(FileUtils.getFilesSubDirPath(pager, "image", true));
        File memo = new File(folder, "pmf20240517.png");
        // Three bytes are written, so a length of 3 after the restore shows the file came back
        // with its contents.
        java.nio.file.Files.write(memo.toPath(), new byte[] {1, 2, 3});
        makeBackup();
        // a device where the app's image folder does not exist yet
        for (File f : folder.listFiles()) assertTrue(f.delete());
        assertTrue(folder.delete());

        chooseOption(3);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitShown(root.findViewById(R.id.restoreResult));
        assertEquals(3, memo.length());
    }

    @Test
    public void driveUploadWithoutAnAccountShowsTheFailureMessage() throws InterruptedException {
        makeBackup();
        chooseOption(0);
        // the sign-in screen comes back with no account in its result
        Intent signIn = shadowOf(pager).getNextStartedActivityForResult().intent;
        // The sign-in returns RESULT_OK but with an empty intent, so no account can be read from
        // it.
        shadowOf(pager).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
        String message = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        // The actual message is the assertion text, so a failure shows what appeared. startsWith
        // lets the message carry extra detail after the failure text.
        assertTrue(message, message.startsWith(pager.getString(R.string.googleDriveConnectionFailed)));
    }
}
