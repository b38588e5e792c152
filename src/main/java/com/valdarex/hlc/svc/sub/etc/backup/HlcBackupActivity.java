/*
 * Lists the backup zips in the app's external backup folder, writes a new timestamped zip of the
 * database, image and data files, and restores a chosen zip over the current data. Tapping a list
 * row opens a dialog that shares, moves, restores or deletes that file, and the start button steps
 * through BackupState from the list to backup-done or restore-done. ZipArchiver callbacks report
 * progress and send view changes through runOnUiThread. Fields such as backupZipPath,
 * currentFileIndex and bytesDone are shared between the screen and those callbacks. File-picker
 * results are stored in pending fields by onActivityResult and acted on later in onResume.
 */
package com.valdarex.hlc.svc.sub.etc.backup;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.banner.AdManager;

import alarm.AlarmEvent;

import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;

import db.DatabaseHelper;

import app.dialog.DialogHelper;
import app.dialog.ProgressIndicator;

import screen.ScreenMetrics;

import app.toast.ToastHelper;
import ui.ToolbarBuilder;

import app.util.AppIntents;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.util.ZipArchiver;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.etc.HlcAlarmReceiver;
import com.valdarex.hlc.svc.sub.etc.filepick.HlcFilePickerActivity;

import dalvik.system.ZipPathValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * 백업/복원 화면
 */
public final class HlcBackupActivity extends HlcBaseFragmentActivity {

    /**
     * Root layout of the screen; initFileList looks up its list and empty view inside it, and the
     * toolbar is attached to it.
     */
    private RelativeLayout layout;
    private ListView fileList;
    private Button startButton;
    /**
     * Chooses what onClickStartBackup does. refreshBackupList sets BACKUP_FILELIST, the last
     * zipped entry sets BACKUP_DONE, and the end of an import sets RESTORE_DONE.
     */
    private BackupState state;

    /**
     * Holds HTML display rows built from backupFileNames in the same sorted order, so one list
     * position indexes both.
     */
    private ArrayAdapter fileAdapter;
    /**
     * Plain names of the files that start with hlcbackup_. It is created lazily in
     * refreshBackupList and stays null until some listing finds a match.
     */
    private ArrayList backupFileNames;
    private String backupDirPath;
    /**
     * The archive being written, or the one last tapped in the list. Sharing, moving, restoring
     * and deleting all act on whatever path it holds at that moment.
     */
    private String backupZipPath;
    /**
     * Entry name copied out of the zip callback so the UI runnable can read it later.
     */
    private String currentEntryName;
    /**
     * currentFileIndex is the position in sourceFilePaths of the file being zipped, and
     * sourceFileCount is that list's size. currentFileSize is the current file's byte length cast
     * to int.
     */
    private int currentFileIndex, sourceFileCount, currentFileSize;
    /**
     * bytesDone adds up the bytes reported for the current file and is reset to zero before each
     * file is queued. percentDone is derived from it.
     */
    private int bytesDone, percentDone;
    /**
     * Fixed tails of the progress labels, for example " / 4" for four files or " / " followed by
     * the formatted size of the current file.
     */
    private String countSuffix, sizeSuffix;
    /**
     * Filled by collectFiles, which does nothing while this is null, so startBackup creates a
     * fresh list before collecting.
     */
    private ArrayList sourceFilePaths;
    /**
     * One archiver object, used for either writing or importing. Each start replaces it, and it is
     * set to null when the work completes.
     */
    private ZipArchiver zipTask;
    /**
     * Backup progress views, looked up only once startWriter has succeeded.
     */
    private TextView backupFilePathView, backupPercentView, backupSizeView, totalPercentView, totalCountView, backupResultView;
    private ProgressBar backupProgressBar, totalProgressBar;
    private TextView restoreFilePathView, restoreFileView, restoreResultView;
    private ProgressBar restoreProgressBar;
    /**
     * The two in-progress flags make finish refuse to close the screen. awaitingFilePick keeps
     * onPause from playing the exit animation while the picker is in front.
     */
    private boolean backupInProgress, restoreInProgress, awaitingFilePick;
    /**
     * Picker results stored by onActivityResult. onResume acts on each one once and then clears
     * it.
     */
    private String pendingImportPath, pendingRestorePath;

    /**
     * Passed to the toolbar. It reacts only to the title's left image button, and finish may still
     * refuse while a job runs.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(v.getId() == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
                finish();
            }
        }
    };

    /**
     * A path stored under this preference key means a backup was started but its last entry was
     * never reported done. That partial zip is deleted and the key removed before the screen is
     * built.
     */
    public HlcBackupActivity() {
        //백업 도중 남은 임시백업파일 삭제
        String tmpBackupZipPath = PrefsUtils.getString("\ubc31\uc5c5\uc9c4\ud589\uc911\uc778\ud30c\uc77c\uacbd\ub85c", null);
        if(tmpBackupZipPath != null) {
            FileUtils.deleteFile(tmpBackupZipPath);
            PrefsUtils.remove("\ubc31\uc5c5\uc9c4\ud589\uc911\uc778\ud30c\uc77c\uacbd\ub85c", true);
        }
    }

    /**
     * 백업파일목록 초기화
     */
    private void initFileList() {
        fileList = (ListView)layout.findViewById(ViewIds.backupFileList);
        // The adapter holds display HTML, not file names, so a tap looks up the real name in
        // backupFileNames at the same position.
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //현재 백업 선택
                final String backupFileName = (String)backupFileNames.get(position);
                backupZipPath = backupDirPath + File.separator + backupFileName;
                // The file can disappear between listing and tapping, so it is checked before the
                // options dialog opens.
                if(!FileUtils.isFile(backupZipPath)) {
                    ToastHelper.show(HlcBackupActivity.this, ResourceIds.notice, ResourceIds.fileDoesNotExist, 0);
                    return;
                }

                DialogHelper.showListDialog(HlcBackupActivity.this,
                        0, 0,
                        backupFileName, SolarTermIds.backup_file_popup_options,
                        ResourceIds.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is matched against 1 to 4 only. Any other value, including
                                // 0, falls out of the switch with no action.
                                switch (which) {
                                    case 1: //공유
                                        // The share helper takes a list, so the single zip is
                                        // wrapped in one.
                                        final ArrayList shareFiles = new ArrayList(1);
                                        shareFiles.add(backupZipPath);
                                        AppIntents.shareFiles(HlcBackupActivity.this, "application/zip", getString(ResourceIds.send), shareFiles);
                                        break;
                                    case 2: {//파일시스템으로 이동
                                        final String[] permissions = new String[] {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        };
                                        // Moving has three paths. Without storage permission the
                                        // user is asked with code 997, which
                                        // onRequestPermissionsResult handles. Without the
                                        // first-request key an explanation is shown first.
                                        // Otherwise the folder picker opens straight away with
                                        // request code 31.
                                        if(!AppIntents.hasAllPermissions(HlcBackupActivity.this, permissions)) {
                                            DialogHelper.showSimpleAlert(HlcBackupActivity.this,
                                                    0,
                                                    DrawableRes.ic_launcher,
                                                    ResourceIds.permissionSettings,
                                                    ResourceIds.extStorageReadWriteMoveFile,
                                                    ResourceIds.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            //권한 승인요청
                                                            AppIntents.requestPermissions(HlcBackupActivity.this, permissions, 997);
                                                        }
                                                    },
                                                    null);
                                            break;
                                        }
                                        else if(!AppIntents.isPermissionGranted(HlcBackupActivity.this, "0746164839832")) {
                                            DialogHelper.showSimpleAlert(HlcBackupActivity.this,
                                                    0,
                                                    DrawableRes.ic_launcher,
                                                    ResourceIds.permissionSettings,
                                                    ResourceIds.extStorageReadWriteMoveFile,
                                                    ResourceIds.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            //최초 권한요청 이후로 처리
                                                            PrefsUtils.putBoolean("0746164839832", true);

                                                            //파일폴더 선택창
                                                            HlcFilePickerActivity.launchSingleSelect(HlcBackupActivity.this,
                                                                    HlcBackupActivity.this.getString(ResourceIds.moveBackupFiles), null, 31);
                                                            // Raised after the picker is launched.
                                                            // onActivityResult lowers it for code 31 whatever
                                                            // the result.
                                                            awaitingFilePick = true;
                                                        }
                                                    },
                                                    null);
                                        }
                                        else {
                                            //파일폴더 선택창
                                            HlcFilePickerActivity.launchSingleSelect(HlcBackupActivity.this,
                                                    HlcBackupActivity.this.getString(ResourceIds.moveBackupFiles), null, 31);
                                            awaitingFilePick = true;
                                        }
                                    }
                                        break;
                                    case 3: //복원
                                        // Restoring wipes the current tables, so it runs only
                                        // after the user confirms this warning.
                                        DialogHelper.showMixedAlert(HlcBackupActivity.this,
                                                0, android.R.drawable.ic_dialog_alert,
                                                HlcBackupActivity.this.getString(ResourceIds.notice), String.format(ResourceHelper.getString(ResourceIds.restoringAllExistingDataDeleted), backupFileName),
                                                ResourceIds.yes, ResourceIds.no,
                                                0,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Only the positive button starts the restore;
                                                        // dismissing or answering no does nothing.
                                                        if(which == DialogInterface.BUTTON_POSITIVE) {
                                                            startRestore();
                                                        }
                                                    }
                                                },
                                                null);
                                        break;
                                    case 4: //삭제
                                        DialogHelper.showMixedAlert(HlcBackupActivity.this,
                                                0, android.R.drawable.ic_delete,
                                                ResourceHelper.getString(ResourceIds.notice), String.format(ResourceHelper.getString(ResourceIds.doYouWantToDeleteX), backupFileName),
                                                ResourceIds.delete1, ResourceIds.cancel,
                                                0,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if(which == DialogInterface.BUTTON_POSITIVE) {
                                                            // The list is rebuilt only when the delete succeeds;
                                                            // a failed delete shows nothing.
                                                            if(FileUtils.deleteFile(backupZipPath)) { //backup 파일 삭제
                                                                refreshBackupList(); //백업파일목록 변경
                                                            }
                                                        }
                                                    }
                                                },
                                                null);
                                        break;
                                }
                            }
                        });
            }
        });

        // Returning false leaves the long press unconsumed, and no action of its own is tied to
        // it.
        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                return false;
            }
        });

        //adapter
        fileAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1) {
            //row꾸미기
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if(convertView == null) {
                    // Styling runs only for a fresh view; recycled views keep their gravity and
                    // size, and only their text is rebound and rendered as HTML.
                    convertView = super.getView(position, convertView, parent);

                    //오른쪽 정렬
                    TextView view = (TextView)convertView;
                    view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    //html 태그 적용
                    view.setText(Html.fromHtml(view.getText().toString()));

                    //text size
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
                }
                else {
                    // super.getView rebinds the raw row string, so the HTML has to be parsed again
                    // every time a view is reused.
                    convertView = super.getView(position, convertView, parent);
                    ((TextView)convertView).setText(Html.fromHtml(((TextView)convertView).getText().toString()));
                }

                TextView view = (TextView)convertView;
                // Row 0, the first name after sorting with ReverseStringComparator, is drawn
                // darker than the other rows.
                view.setTextColor(position == 0 ? Color.DKGRAY : Color.GRAY);

                return convertView;
            }
        };
        // The adapter must be set before refreshBackupList below, because that method clears and
        // refills it.
        fileList.setAdapter(fileAdapter);

        // The empty element is shown whenever the adapter has no rows, for example when the backup
        // folder has no hlcbackup_ files.
        fileList.setEmptyView(layout.findViewById(ViewIds.emptyElement));

        refreshBackupList();
    }

    /**
     * setup titlebar
     */
    private void setupTitleBar() {
        // backClickListener receives the toolbar's clicks, which lets the left arrow close the
        // screen.
        ToolbarBuilder toolbar = new ToolbarBuilder(this, layout, backClickListener);
        toolbar.setTitle(ResourceIds.backupRestore);
        toolbar.setNavIcon(DrawableRes.icons8_arrow_pointing_left);
    }

    /**
     * 운영중인 모든 알람 취소
     */
    private void cancelAlarms() {
        // Each stored event's PendingIntent is rebuilt from the same receiver intent and the
        // event's reqCode. AlarmManager.cancel matches alarms by request code and an equal intent.
        ArrayList<AlarmEvent> alarmevts = AlarmEvent.queryAll();
        // A null or empty query means there are no alarms to cancel.
        if(alarmevts == null) return;
        if(alarmevts.isEmpty()) return;

        final Context ctx = HlcApplication.getOrAttachInstance(this).getApplicationContext();
        final AlarmManager alrmMngr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(ctx, HlcAlarmReceiver.class);

        for (AlarmEvent evt : alarmevts) {
            PendingIntent pintent = PendingIntent.getBroadcast(ctx,
                    evt.reqCode,
                    intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            alrmMngr.cancel(pintent);
        }
    }

    /**
     * 백업 파일 source 수집
     */
    private void collectFiles(String srcPath, String backupfilename_prefix, String fileextension) {
        // A directory is walked by collectFilesRecursive, and a single file passes through the
        // same filter. .nomedia is always skipped, a non-null extension must end the path, and a
        // non-null prefix must start the file name. With both null every file is kept. Example:
        // prefix hlc and extension .db keep hlc.db but drop hlc.db-journal and other.db.
        if(srcPath == null) return;
        // This is a no-op unless startBackup has already created the list.
        if(sourceFilePaths == null) return;

        File file = new File(srcPath);
        if(file.isDirectory()) {
            collectFilesRecursive(file, backupfilename_prefix, fileextension);
        }
        else {
            final String filePath = file.getAbsolutePath();
            if(filePath.endsWith(".nomedia")) return;

            if(fileextension != null) {
                if(filePath.endsWith(fileextension)) {
                    if(backupfilename_prefix == null) {
                        sourceFilePaths.add(filePath);
                    }
                    else if(file.getName().startsWith(backupfilename_prefix)) {
                        sourceFilePaths.add(filePath);
                    }
                }
            }
            else if(backupfilename_prefix != null) {
                if(file.getName().startsWith(backupfilename_prefix)) {
                    sourceFilePaths.add(filePath);
                }
            }
            else {
                sourceFilePaths.add(filePath);
            }
        }
    }

    /**
     * 백업 파일 source 수집 (recursive)
     */
    private void collectFilesRecursive(File file, String backupfilename_prefix, String fileextension) {
        if(file == null) return;

        // listFiles gives null for a path that is not a readable directory, and that folder is
        // then skipped.
        final File[] files = file.listFiles();
        if(files == null) return;

        String filePath;
        // Subfolders are followed to any depth. Files are added in the order listFiles returns
        // them, and that order is not guaranteed to be sorted.
        for(File f : files) {
            if(f.isDirectory()) {
                collectFilesRecursive(f, backupfilename_prefix, fileextension);
            }
            else {
                filePath = f.getAbsolutePath();
                if(filePath.endsWith(".nomedia")) continue;

                if(fileextension != null) {
                    if(filePath.endsWith(fileextension)) {
                        if(backupfilename_prefix != null) {
                            if(f.getName().startsWith(backupfilename_prefix)) {
                                sourceFilePaths.add(filePath);
                            }
                        }
                        else {
                            sourceFilePaths.add(filePath);
                        }
                    }
                }
                else if(backupfilename_prefix != null) {
                    if(f.getName().startsWith(backupfilename_prefix)) {
                        sourceFilePaths.add(filePath);
                    }
                }
                else {
                    sourceFilePaths.add(filePath);
                }
            }
        }
    }

    /**
     * start backup
     */
    private void startBackup() {
        // Collection order becomes zip order: database files first, then image files, then
        // external data files.
        sourceFilePaths = new ArrayList();

        //hlc.db 파일
        collectFiles(this.getDatabasePath("hlc.db").getParent(), "hlc", ".db");

        //이미지 파일
        collectFiles(FileUtils.getFilesSubDirPath(this, "image", true), null, null);

        //기타 저장되어 있는 데이터
        collectFiles(FileUtils.getExternalFilesSubDirPath(this, "data"), null, null);

        // With nothing to back up, the method returns quietly and leaves the screen and state as
        // they were.
        if(sourceFilePaths.isEmpty()) {
            return;
        }

        backupZipPath = backupDirPath + File.separator + createBackupFileName();
        // Any archiver left from an earlier run has its streams closed before it is replaced.
        if(zipTask != null) {
            zipTask.closeStreams();
        }
        zipTask = new ZipArchiver();

        currentFileIndex = 0;
        sourceFileCount = sourceFilePaths.size();
        // With four files this is " / 4", which is appended to the running count.
        countSuffix = " / " + sourceFileCount;

        // The result of startWriter picks the branch. On success the screen switches to the
        // progress views and the first file is queued. On failure a notice toast is shown.
        if(zipTask.startWriter(backupZipPath, new ZipArchiver.ProgressListener() {
            @Override
            public void onEntryAddStart(ZipEntry entry) {
                // The entry name is stored in a field so the posted runnable reads the current
                // value.
                currentEntryName = entry.getName();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backupFilePathView.setText(currentEntryName);
                        backupPercentView.setText("0%");
                        backupSizeView.setText("0Byte" + sizeSuffix);
                        backupProgressBar.setProgress(0);

                        final int n = currentFileIndex + 1;
                        totalCountView.setText(n + countSuffix);
                        // Progress counts started entries, not finished ones: with 4 files the
                        // first onEntryAddStart already shows 1 / 4 and 25%.
                        final int percent = n * 100 / sourceFileCount;
                        totalPercentView.setText(percent + "%");
                        totalProgressBar.setProgress(percent);
                    }
                });
            }

            @Override
            public void onEntryExtractProgress(ZipEntry entry, int bytesRead, int bytesTotal) {
            }

            @Override
            public void onEntryExtractDone(ZipEntry entry) {
            }

            @Override
            public void onEntryProgress(ZipEntry entry, int bytesRead) {
                bytesDone += bytesRead;
                // Percent of the current file from the running total. For example, 512 bytes
                // reported so far of a 2048-byte file gives 25.
                percentDone = bytesDone * 100 / currentFileSize;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backupPercentView.setText(percentDone + "%");
                        backupProgressBar.setProgress(percentDone);
                        backupSizeView.setText(CursorUtils.formatFileSize(bytesDone) + sizeSuffix);
                    }
                });
            }

            @Override
            public void onEntryAddDone(ZipEntry entry) {
                // Each finished entry triggers the next addFile from here, so files are zipped one
                // after another in the order collectFiles added them; the first one is started
                // after startWriter succeeds.
                ++currentFileIndex;
                // A lower index means another file is waiting. Reaching sourceFileCount means the
                // last entry has just finished.
                if(currentFileIndex < sourceFileCount) {
                    String newSourceFilePath = (String)sourceFilePaths.get(currentFileIndex);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The per-file bar is shown as full for the finished file before the
                            // next file's start callback sets it back to zero.
                            backupProgressBar.setProgress(100);
                        }
                    });

                    // The counters for the next file are reset before addFile, so its progress
                    // callbacks start from zero bytes.
                    bytesDone = 0;
                    currentFileSize = (int)FileUtils.getFileLength(newSourceFilePath);
                    sizeSuffix = " / " + CursorUtils.formatFileSize(currentFileSize);
                    zipTask.addFile(newSourceFilePath, false);
                }
                else { //all done
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backupProgressBar.setProgress(100);
                            totalProgressBar.setProgress(100);

                            //파일 결과
                            backupResultView.setVisibility(View.VISIBLE);
                            final String backupFileName = FileUtils.getFileName(backupZipPath);
                            // The file name is made bold by replacing it inside the full path. The
                            // zip's size is then shown below the path.
                            backupResultView.setText(Html.fromHtml("<big>" + ResourceHelper.getString(ResourceIds.backupCompleted) + "</big><br><br>"
                                    + ResourceHelper.getString(ResourceIds.filePath) + ": "
                                    + (backupZipPath.replace(backupFileName, "<b>" + backupFileName + "</b>"))
                                    + "<br>" + CursorUtils.formatFileSize((int)FileUtils.getFileLength(backupZipPath))));

                            startButton.setEnabled(true);
                        }
                    });

                    // Clears the running flag so finish is allowed again. In BACKUP_DONE, the next
                    // press of the start button goes back to the list.
                    state = BackupState.BACKUP_DONE;
                    backupInProgress = false;
                    zipTask.closeStreams();
                    zipTask = null;

                    // The stored path is cleared so the constructor will no longer delete this
                    // finished archive. The time of this backup is saved next to it.
                    PrefsUtils.putStringWithCommit("\ubc31\uc5c5\uc9c4\ud589\uc911\uc778\ud30c\uc77c\uacbd\ub85c", null, false);
                    PrefsUtils.putLongWithCommit("lastBackupTimeMillis", System.currentTimeMillis(), true);

                    FileUtils.noOp(backupDirPath);
                }
            }

            @Override
            public void onDone() {
            }

            @Override
            public void onEntryExtractStart(ZipEntry entry, String errMsg) {
            }
        })) {
            //백업시작 화면 set
            startButton.setEnabled(false);
            // The button shows OK but stays disabled until the final callback enables it again.
            startButton.setText(ResourceIds.ok);

            findViewById(ViewIds.backupProgressLayout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.backupFileListLayout).setVisibility(View.GONE);

            // The progress views are bound here, before the first addFile, because the callbacks
            // write to them.
            backupFilePathView = (TextView)findViewById(ViewIds.backupFilePath);
            backupProgressBar = (ProgressBar)findViewById(ViewIds.backupProgressBar);
            backupPercentView = (TextView)findViewById(ViewIds.backupFilePercent);
            backupSizeView = (TextView)findViewById(ViewIds.backupFileSize);

            totalProgressBar = (ProgressBar)findViewById(ViewIds.backupTotalProgressBar);
            totalPercentView = (TextView)findViewById(ViewIds.backupTotalFilePercent);
            totalCountView = (TextView)findViewById(ViewIds.backupTotalCount);

            backupResultView = (TextView)findViewById(ViewIds.backupResult);
            backupResultView.setVisibility(View.GONE);

            // The first file is set up the same way onEntryAddDone sets up each later file: byte
            // counter, size and size suffix.
            final String srcFilePath = (String)sourceFilePaths.get(currentFileIndex);
            bytesDone = 0;
            currentFileSize = (int)FileUtils.getFileLength(srcFilePath);
            sizeSuffix = " / " + CursorUtils.formatFileSize(currentFileSize);
            backupInProgress = true;

            //현재 백업중인 파일이 있음 (set before the first file is queued: a small backup can end on the zip thread first)
            PrefsUtils.putString("\ubc31\uc5c5\uc9c4\ud589\uc911\uc778\ud30c\uc77c\uacbd\ub85c", backupZipPath);
            zipTask.addFile(srcFilePath, false);
        }
        else {
            // Reached when startWriter fails. No progress views were shown, so the screen stays on
            // the list.
            ToastHelper.show(this, ResourceIds.notice, ResourceIds.nodataToBackup, 0);
            backupInProgress = false;
        }
    }

    /**
     * 백업파일 열기 가능 여부
     */
    private boolean canOpenArchive(String zipPath) {
        // The zip is opened and closed only to show it can be read. Any IOException, for a missing
        // or damaged file, gives false.
        try {
            // entries start with "/", which the zip path validation of Android 14+ rejects
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ZipPathValidator.clearCallback();
            }
            // ZipFile.close follows at once; the entries are read later by importArchive.
            new ZipFile(zipPath).close();
            return true;
        } catch(IOException e) {
            return false;
        }
    }

    /**
     * start restore
     */
    private void startRestore() {
        // Tables are cleared only after the archive could be opened, so an unreadable file
        // leaves the existing data in place.
        if(!canOpenArchive(backupZipPath)) {
            // An unreadable archive ends the restore here, before any data or alarms are touched.
            return;
        }
        // From this point the old rows are gone, even if the import below does not start.
        DatabaseHelper.clearData(); //테이블 내용 삭제

        if(zipTask != null) {
            // A previous archiver has its import reset before a new one takes its place.
            zipTask.resetImport();
        }

        //압축해제
        zipTask = new ZipArchiver();

        //모든 알람 취소
        cancelAlarms();

        //압축 해제
        final String desDirPath = FileUtils.getExternalFilesSubDirPath(this, null);
        if(zipTask.importArchive(this, desDirPath, backupZipPath, new ZipArchiver.ProgressListener() {
            @Override
            public void onEntryAddStart(ZipEntry entry) {
            }

            @Override
            public void onEntryExtractProgress(final ZipEntry entry, final int read, final int total) {
                // Percent of the current entry extracted. For example, 300 of 1200 bytes shows the
                // name followed by (25%).
                final String disp = String.format("%s (%d%%)", entry.getName(), read * 100 / total);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreFileView.setText(disp);
                    }
                });
            }

            @Override
            public void onEntryExtractDone(final ZipEntry entry) {

                final String entryName = entry.getName();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreFileView.setText(entryName + " (100%)");
                    }
                });
            }

            @Override
            public void onEntryProgress(ZipEntry entry, int bytesRead) {
            }

            @Override
            public void onEntryAddDone(ZipEntry entry) {
            }

            @Override
            public void onDone() {
                //일단 닫기
                zipTask.resetImport();
                zipTask = null;

                PrefsUtils.putBooleanWithCommit("82513222-13222", true, true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreProgressBar.setVisibility(View.GONE);

                        restoreResultView.setVisibility(View.VISIBLE);
                        startButton.setEnabled(true);
                        // The state and the running flag change inside the posted runnable, so
                        // finish stays blocked until that runnable has run.
                        state = BackupState.RESTORE_DONE;
                        restoreInProgress = false;

                        // Tells the user that every alarm was cancelled and has to be registered
                        // again after a restart.
                        ScreenMetrics.showToast(HlcBackupActivity.this, ResourceHelper.getString(ResourceIds.allAlarmCancelledRestartReRegist), Gravity.TOP, Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void onEntryExtractStart(ZipEntry entry, String errMsg) {
                // The entry is copied into a final local so the runnable can use it.
                final ZipEntry entrySafe = entry;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String curentFileName = entrySafe.getName();
                        restoreFileView.setText(curentFileName);
                    }
                });
            }
        })) {
            //복원 화면 set
            startButton.setEnabled(false);
            // As with backup, the button shows OK while disabled and is enabled again in onDone.
            startButton.setText(ResourceIds.ok);

            findViewById(ViewIds.restoreProgressLayout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.backupFileListLayout).setVisibility(View.GONE);

            restoreFilePathView = (TextView)findViewById(ViewIds.restoreFilePath);
            restoreProgressBar = (ProgressBar)findViewById(ViewIds.restoreProgressBar);
            restoreFileView = (TextView)findViewById(ViewIds.restoreDecompressFile);

            restoreResultView = (TextView)findViewById(ViewIds.restoreResult);
            restoreResultView.setVisibility(View.GONE);

            //파일경로 표시
            restoreFilePathView.setText(FileUtils.getFileName(backupZipPath));

            // Set only once the import has started, so finish blocks closing from here on.
            restoreInProgress = true;
        }
        else {
            // When the import cannot start, the archiver is released and the screen stays on the
            // list. The tables were already cleared above.
            zipTask.resetImport();
            zipTask = null;
        }
    }

    /**
     * refresh
     */
    private int refreshBackupList() {
        // Puts the screen back in the list state and shows the list layout. It returns the
        // adapter's row count.
        state = BackupState.BACKUP_FILELIST; //setup초기화면

        findViewById(ViewIds.backupFileListLayout).setVisibility(View.VISIBLE);

        //get filelist
        if(backupDirPath == null) {
            // The backup folder path is resolved on the first call and reused afterwards.
            backupDirPath = FileUtils.getExternalFilesSubDirPath(this, "backup");
        }

        // Both the display rows and the name list are emptied, so files deleted or moved since the
        // last call drop out.
        fileAdapter.clear();

        final File[] files = new File(backupDirPath).listFiles();
        if(backupFileNames != null) {
            backupFileNames.clear();
        }

        if(files != null && files.length > 0) {
            for(File file : files) {
                final String fileName = file.getName();
                // Only names starting with hlcbackup_ are listed. Other files in the folder are
                // ignored.
                if(fileName.startsWith("hlcbackup_")) {
                    if(backupFileNames == null) {
                        backupFileNames = new ArrayList();
                    }
                    backupFileNames.add(fileName);
                }
            }

            if(backupFileNames != null && !backupFileNames.isEmpty()) {
                if(backupFileNames.size() > 1) {
                    // Sorting is skipped for a single name. Afterwards both lists follow this
                    // order, which keeps tap positions correct.
                    Collections.sort(backupFileNames, new ReverseStringComparator());
                }

                String fileName;
                int fileSize;
                for(Object o : backupFileNames) {
                    fileName = (String)o;
                    fileSize = (int)FileUtils.getFileLength(backupDirPath + File.separator + fileName);

                    //*.zip<br><small><b>fileSize</b>(bytes)</small>
                    fileName = String.format("%s<br><small><b>%s</b> (%d byte)</small>", fileName, CursorUtils.formatFileSize(fileSize), fileSize);

                    fileAdapter.add(fileName);
                }
            }
        }
        fileAdapter.notifyDataSetChanged();

        // Returns the number of rows the adapter now holds.
        return fileAdapter.getCount();
    }

    @Override
    public void finish() {
        // While a backup or restore is running the toast is shown and the screen stays open,
        // unless the app is exiting.
        if(backupInProgress && !exiting) {
            ToastHelper.show(this, ResourceIds.notice, ResourceIds.backupInProgressPlzWait, 0);
            return;
        }
        else if(restoreInProgress && !exiting) {
            ToastHelper.show(this, ResourceIds.notice, ResourceIds.restoreInProgressPlzWait, 0);
            return;
        }

        // Reached when no job is running, or when the app is exiting.
        super.finish();
    }

    /**
     * 백업 파일명 생성
     */
    public String createBackupFileName() {
        // Every backup uses this prefix, which refreshBackupList and the import check both look
        // for.
        return buildTimestampedName("hlcbackup_");
    }

    /**
     * 날자,시간 포함된 파일명 생성
     */
    public String buildTimestampedName(String fileName_prefix) {
        //일단 초로 정함
        final Calendar cal = LocaleUtils.getCalendar();
        // Calendar.MONTH starts at zero, so 1 is added. Each part is zero-padded, which gives
        // names of the form prefix + YYYY-MM-DD_HHMMSS.zip that sort by time as text. Two calls
        // within the same second give the same name.
        return fileName_prefix + String.format("%04d-%02d-%02d_%02d%02d%02d.zip",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DATE),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 8125 to 8127 are taken here with no action, so they never reach the superclass.
        switch(requestCode) {
            case 8125:
            case 8126:
            case 8127:
                break;

            case 31: //폴더선택 : 파일시스템으로 이동
                //폴더선택창에서 돌아온 경우
                if(resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen folder under this extra. A path that is not a
                    // directory is dropped. The move itself waits for onResume.
                    final String filePath = data.getStringExtra("210732578_6");
                    pendingImportPath = FileUtils.isDirectory(filePath) ? filePath : null;
                }
                // Lowered for every result code, including cancel, so onPause plays the exit
                // animation again.
                awaitingFilePick = false;
                break;
            case 32: //파일선택 : 복원
                //파일선택창에서 돌아온 경우
                if(resultCode == Activity.RESULT_OK) {
                    final String filePath = data.getStringExtra("210732578_7");
                    // Only an existing file is kept. onResume later checks its name and copies it
                    // into the backup folder.
                    pendingRestorePath = FileUtils.isFile(filePath) ? filePath : null;
                }
                awaitingFilePick = false;
                break;
            default:
                // Any other request code is passed on to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 백업파일 복원 > 백업파일선택창(sdcard): filepicker
     */
    public void onClickImportBackup(View view) {
        // Uses the same three-step flow as the move option, but with permission code 998 and its
        // own first-request key. It ends in a picker limited to zip files with request code 32.
        if(view.getId() == ViewIds.btnImportBackupFileSystem) { //filepicker > 백업(external:datadir/backup)
            final String[] permissions = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            if(!AppIntents.hasAllPermissions(this, permissions)) {
                DialogHelper.showSimpleAlert(this,
                        0,
                        DrawableRes.ic_launcher,
                        ResourceIds.permissionSettings,
                        ResourceIds.extStorageReadWriteImportFile,
                        ResourceIds.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppIntents.requestPermissions(HlcBackupActivity.this, permissions, 998);
                            }
                        },
                        null);
                return;
            }
            else if(!AppIntents.isPermissionGranted(this, "0746164839831")) {
                DialogHelper.showSimpleAlert(this,
                        0,
                        DrawableRes.ic_launcher,
                        ResourceIds.permissionSettings,
                        ResourceIds.extStorageReadWriteImportFile,
                        ResourceIds.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PrefsUtils.putBoolean("0746164839831", true);

                                //파일 선택창
                                onClickImportBackup(view);
                            }
                        },
                        null);
                return;
            }
            else {
                HlcFilePickerActivity.launchMultiSelect(this,
                        ResourceHelper.getString(ResourceIds.selectBackupFile),
                        null,
                        new String[]{"zip"},
                        false,
                        32); //복원용

                // Raised so onPause skips the exit animation while the picker is in front. Request
                // code 32 lowers it again.
                awaitingFilePick = true;
            }
        }
    }

    /**
     * enum states
     */
    private enum BackupState {
        /**
         * Start-button stages: the file list, a finished backup and a finished restore.
         */
        BACKUP_FILELIST,
        BACKUP_DONE,
        RESTORE_DONE
    }

    /**
     * 백업 시작하기, 복원 시작하기
     */
    public void onClickStartBackup(View view) {
        // The list state starts a backup, BACKUP_DONE returns to the list and advises moving the
        // file elsewhere, and RESTORE_DONE asks for a restart. The done branches do nothing while
        // a job is running.
        if(state == BackupState.BACKUP_FILELIST) {
            startBackup();
        }
        else if(state == BackupState.BACKUP_DONE) {
            if(!backupInProgress) {
                // The button text goes back to the backup label before the progress layout is
                // hidden and the list rebuilt.
                startButton.setText(ResourceIds.backup2); //백업 시작하기

                findViewById(ViewIds.backupProgressLayout).setVisibility(View.GONE);
                refreshBackupList();

                DialogHelper.showSimpleAlert(this,
                        0,
                        DrawableRes.ic_launcher,
                        ResourceIds.notice,
                        ResourceIds.recommendedMoveBackupFiles,
                        ResourceIds.ok,
                        null,
                        null);
            }
        }
        else if(state == BackupState.RESTORE_DONE) {
            if(!restoreInProgress) {
                DialogHelper.showSimpleAlert(HlcBackupActivity.this,
                        0,
                        android.R.drawable.ic_dialog_alert,
                        ResourceIds.notice,
                        ResourceIds.restoreCompletedRestart,
                        ResourceIds.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A flag is set on the app object before exitApp closes the app,
                                // as the restored data requires.
                                app.setPendingFlag(true);
                                exitApp();
                            }
                        },
                        null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout, list and state are set up only when introShown is false and the app is not
        // shutting down. Otherwise the view fields stay null.
        if(!introShown && !app.isShuttingDown()) {
            setContentView(LayoutIds.backup_activity);
            layout = (RelativeLayout)findViewById(ViewIds.backupRestoreLayout);
            setupTitleBar();

            startButton = (Button)findViewById(ViewIds.startBackupButton);
            initFileList();
            // The button's first press will start a backup.
            state = BackupState.BACKUP_FILELIST;

            //배너 광고
            AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);

            //전면 광고
            AdManager.showInterstitialIfDue(this, "BackupRestoreFullAd_yyyymmdd");
        }
    }

    @Override
    protected void onDestroy() {
        AdManager.removeBanner(this);

        // Both cleanup calls run whether the archiver was writing or importing, so streams are not
        // left open when the screen goes away.
        if(zipTask != null) {
            zipTask.closeStreams();
            zipTask.resetImport();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(!introShown && !exiting) {
            // The exit animation is played only when the screen is left for something other than
            // the file picker.
            if(!awaitingFilePick) {
                overridePendingTransition(AnimIds.activity_frontfaderightout_open, AnimIds.activity_frontfaderightout_close);
            }
        }
    }

    /**
     * 권한 승인요청 결과
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 997:
            case 998:
                //check
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        //권한 거부
                        DialogHelper.showSimpleAlert(HlcBackupActivity.this,
                                0,
                                DrawableRes.ic_launcher,
                                ResourceIds.notice,
                                ResourceIds.extStorageReadWriteImportMoveFile,
                                ResourceIds.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                null);

                        return;
                    }
                }

                //permission was granted.
                switch(requestCode) {
                    // Permission for the move was granted, so the folder picker opens with code
                    // 31, as the list dialog would have done.
                    case 997: //device to filesystem(backup)
                        HlcFilePickerActivity.launchSingleSelect(HlcBackupActivity.this,
                                ResourceHelper.getString(ResourceIds.moveBackupFiles),
                                null,
                                31);
                        awaitingFilePick = true;
                        break;
                    case 998: //filesystem to backupdir(restore)
                        // Calls the import handler again with the button's view so the remaining
                        // checks run and the picker can open.
                        onClickImportBackup(findViewById(ViewIds.btnImportBackupFileSystem));
                        break;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!introShown && !exiting) {
            //외부 저장소(SDCard) 없음
            final String sdcardState = Environment.getExternalStorageState();
            // Without mounted external storage, the alert's OK closes the screen and the rest of
            // onResume is skipped.
            if(!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                DialogHelper.showSimpleAlert(this,
                        0,
                        android.R.drawable.ic_dialog_alert, //main icon
                        ResourceIds.notice,
                        ResourceIds.sdcardMountedForBackupRestore,
                        ResourceIds.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish(); //복귀
                            }
                        },
                        null);
                return;
            }

            //선택된 폴더로 백업파일 이동
            if(!TextUtils.isEmpty(pendingImportPath)) {
                //use the copy
                final String selectedFilesDirPath = pendingImportPath;
                pendingImportPath = null;

                if(!TextUtils.isEmpty(selectedFilesDirPath) && FileUtils.isDirectory(selectedFilesDirPath)) {
                    // backupZipPath still holds the file last tapped in the list, and that is the
                    // file being moved.
                    final String backupFileName = FileUtils.getFileName(backupZipPath);
                    // Prevents a doubled separator. Both /sdcard/Download/ and /sdcard/Download
                    // give /sdcard/Download/ followed by the file name.
                    final char lastc = selectedFilesDirPath.charAt(selectedFilesDirPath.length() - 1);
                    final String backupFileDestPath = (lastc == File.separatorChar) ?
                            selectedFilesDirPath + backupFileName : selectedFilesDirPath + File.separator + backupFileName;

                    final Handler handler = new Handler();
                    // The move runs 500 ms later on this thread's Handler. If the move fails,
                    // nothing is shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(FileUtils.moveFileByPath(backupZipPath, backupFileDestPath)) {
                                //백업파일목록 변경
                                refreshBackupList();

                                DialogHelper.showAlertWithMessage(HlcBackupActivity.this,
                                        0,
                                        0,
                                        ResourceIds.notice,
                                        String.format(getString(ResourceIds.moveXFileToYFolder), backupFileName, selectedFilesDirPath),
                                        ResourceIds.ok,
                                        null,
                                        null);
                            }
                        }
                    }, 500L);
                }
            } //if

            //선택된 백업파일을 백업폴더로 복사
            if(!TextUtils.isEmpty(pendingRestorePath)) {
                final String selectedFilePath = pendingRestorePath;
                pendingRestorePath = null;

                // The copy keeps the picked file's own name inside the backup folder.
                final String backupFileDestPath = backupDirPath + File.separator + FileUtils.getFileName(selectedFilePath);

                //겹쳐쓰기 불가
                String resultMessage = null;
                // The check looks for hlcbackup_ anywhere in the full path. refreshBackupList
                // still lists the copy only if its file name itself starts with it.
                if(selectedFilePath.indexOf("hlcbackup_") == -1) {
                    resultMessage = getString(ResourceIds.plzCheckNameOfBackupFile);
                }
                else if(FileUtils.isFile(backupFileDestPath)) {
                    resultMessage = getString(ResourceIds.FileWithSameNameExists) + "\n(" + backupFileDestPath + ")";
                }

                if(resultMessage != null) {
                    DialogHelper.showAlertWithMessage(HlcBackupActivity.this,
                            0,
                            android.R.drawable.ic_dialog_alert,
                            ResourceIds.notice,
                            resultMessage,
                            ResourceIds.ok,
                            null,
                            null);
                    return;
                }

                // The progress indicator stays up until the delayed copy finishes, and it is
                // dismissed whether the copy succeeds or fails.
                ProgressIndicator.showWithResId(HlcBackupActivity.this, ResourceIds.copyingFiles_N_plzWait);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(FileUtils.copyFileByPath(selectedFilePath, backupFileDestPath)) {
                            //백업파일목록 변경
                            refreshBackupList();
                        }
                        else {
                            DialogHelper.showSimpleAlert(HlcBackupActivity.this,
                                    0,
                                    android.R.drawable.ic_dialog_alert,
                                    ResourceIds.notice,
                                    ResourceIds.fileCopyFailed,
                                    ResourceIds.ok,
                                    null,
                                    null);
                        }
                        ProgressIndicator.dismissCurrent();
                    }
                }, 500L);
            }
        }
    }

}
