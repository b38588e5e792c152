/*
 * Lets the user back up app data into a timestamped zip archive in the app's external backup
 * folder, restore from one, and manage those archives: upload to Google Drive, share, move, delete
 * and import. startBackup collects source paths, then a ZipArchiver is fed one file at a time, the
 * first by hand and each next one from onEntryAddDone, while shared counter fields drive the
 * progress views. restoreBackup closes the database, cancels every stored alarm and extracts the
 * chosen archive over the app's external files root. Picker and sign-in results come back through
 * onActivityResult, which stores pending paths or intents; the handle methods then queue the file
 * work as Runnables on messageHandler after a 500 ms delay. The state field decides what the
 * single start button does next.
 */
package com.valdarex.hlc.svc.sub.etc.backup;

import app.helper.FragmentUtils;
import app.helper.ConfigUtil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.dialog.ProgressIndicator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.services.drive.model.FileList;
import com.valdarex.hlc.svc.etc.HlcAlarmReceiver;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.svc.misc.HlcWebActivity;
import com.valdarex.hlc.svc.sub.etc.filepick.FilePickerFragment;

import alert.AlertBuilder;
import alert.DialogAction;

import app.util.ZipArchiver;
import app.util.LocaleUtils;
import app.util.PermissionRequester;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.util.DocumentFiles;
import app.util.CursorUtils;
import app.util.AppIntents;
import app.util.FileUtils;

import app.base.BaseFragment;
import app.base.ResultListener;

import app.calendar.R;

import app.constants.BuildFlavor;
import ads.banner.AdManager;
import screen.ScreenMetrics;
import ui.ToolbarBuilder;
import app.toast.ToastHelper;
import cloud.alvania.DriveService;
import db.DatabaseHelper;
import alarm.AlarmEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;

/**
 *
 * Backup or restore data screen
 *
 */
public final class BackupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Screen mode read by onClickStartBackup: BACKUP_FILELIST makes the start button begin a
     * backup, BACKUP_DONE makes it return to the list, and RESTORE_DONE makes it ask for an app
     * restart. refreshFileList always sets BACKUP_FILELIST, and the zip callbacks set the two done
     * values.
     */
    private enum BackupState {
        BACKUP_FILELIST,
        BACKUP_DONE,
        RESTORE_DONE }

    /**
     * Storage permission helper taken from HlcViewPagerActivity in onCreateView; only the paths
     * for API levels below 30 (move) and below 33 (import) call it.
     */
    private PermissionRequester permissionHelper;
    /**
     * Shared Drive service obtained in onCreate and reset in onDestroyView; handleBack also asks
     * it whether a Drive operation is busy.
     */
    private DriveService driveService;

    private RelativeLayout rootLayout;
    private com.google.android.gms.ads.AdView adView;
    private Button startBackupButton;
    private Button importFileSystemButton;
    private LinearLayout backupProgressLayout, restoreProgressLayout;
    private TextView backupFilePathText, backupFilePercentText, backupFileSizeText,
            backupTotalPercentText, backupTotalCountText, backupResultText,
            restoreResultText, decompressFileText;
    private ProgressBar backupFileProgress, backupTotalProgress, restoreProgressBar;

    /**
     * Resolved lazily by refreshFileList. startBackup, the item click and the copy handlers build
     * paths from it, so refreshFileList must have run first, which setupFileList ensures during
     * onCreateView.
     */
    private String backupDir;

    /**
     * Names in backupDir that start with "hlcbackup_", in the order refreshFileList sorts them. A
     * list position indexes this list directly, so it must stay in step with the adapter rows. It
     * stays null until the folder first holds such a file.
     */
    private ArrayList<String> backupFileNames;
    private ArrayAdapter fileListAdapter;

    /**
     * Progress counters written from the zip callbacks and read inside runOnUiThread blocks.
     * currentFileIndex indexes sourcePaths, fileCount is its size, and bytesDone and
     * currentFileSize belong only to the entry being added.
     */
    private int filePercent, fileCount, currentFileIndex, bytesDone, currentFileSize;
    /**
     * selectedFilePath holds either the archive picked in the list or, during a backup, the new
     * archive's path. Drive upload, move, share, delete and restore all read it later, so changing
     * it before those run changes their target.
     */
    private String currentEntryName, selectedFilePath, sizeSuffix, countSuffix;
    private ArrayList<String> sourcePaths;
    private ZipArchiver archiveTask;
    /**
     * Either flag being true blocks closing the screen from the toolbar and from back.
     */
    private boolean backupRunning, restoreRunning;
    private BackupState state;

    /**
     * The four pending fields below are set by onActivityResult and taken (then nulled) by
     * handleMoveResult or handleCopyResult, so each picked result is acted on at most once.
     */
    private Intent pendingFileIntent;
    private Intent pendingUriIntent;
    private String pendingMovePath;
    private String pendingCopyPath;
    /**
     * Set when the in-app file picker is opened and cleared when its result is forwarded.
     */
    private boolean awaitingActivityResult;

    /**
     * Message codes for messageHandler. The three Drive codes are handled inline; the codes from
     * 10 to 13 fall to the default branch, which runs the Runnable stored under the same code in
     * pendingActions.
     */
    private final int MSG_DRIVE_LIST = 5;
    private final int MSG_DRIVE_DOWNLOAD = 6;
    private final int MSG_DRIVE_UPLOAD = 7;
    private final int MSG_MOVE_INTENT = 10;
    private final int MSG_COPY_INTENT = 11;
    private final int MSG_MOVE_FILE = 12;
    private final int MSG_COPY_FILE = 13;
    /**
     * Runnables keyed by message code. A second put under the same code replaces the first, so
     * only the latest queued action of each kind runs. onDestroyView clears it.
     */
    private final HashMap<Integer, Runnable> pendingActions = new HashMap<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. Drive
     * callbacks post here with sendEmptyMessage to move work back onto that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Lists the app's Drive files in a choice dialog labelled "name / size". Picking
                // one stores it in driveService and posts MSG_DRIVE_DOWNLOAD, which reads it back
                // from there.
                case MSG_DRIVE_LIST: {
                    ProgressDialog progress = ScreenMetrics.showProgress(activity, R.string.msg_plzwait);
                    driveService.listFiles(new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {
                            progress.dismiss();
                            final List<com.google.api.services.drive.model.File> files = fileList.getFiles();
                            // An empty list shows a notice dialog instead of the chooser.
                            if (!files.isEmpty()) {
                                final int count = files.size();
                                final String[] labels = new String[count];
                                for (int i = 0; i < count; i++) {
                                    com.google.api.services.drive.model.File file = files.get(i);
                                    labels[i] = file.getName() + " / " + CursorUtils.formatFileSize(file.getQuotaBytesUsed());
                                }

                                new AlertBuilder.DialogBuilder(activity)
                                        .titleRes(R.string.googleDrive)
                                        .items(labels)
                                        .itemsCallback(new AlertBuilder.ItemSelectCallback() {
                                        @Override
                                        public void onSelection(AlertBuilder dialog, View view, int index, CharSequence item) {
                                            // The index from the dialog is bounds-checked before
                                            // it is used against the file list.
                                            if (index >= 0 && index < labels.length) {
                                                driveService.setDriveFile(files.get(index));
                                                messageHandler.sendEmptyMessage(MSG_DRIVE_DOWNLOAD);
                                            }
                                        }
                                    })
                                    .show();

                            } else {
                                new AlertBuilder.DialogBuilder(activity)
                                        .titleRes(R.string.googleDrive)
                                        .content("구글드라이브에 업로된 백업파일이 없습니다.(앱을 통해 업로드한 백업파일만 조회)")
                                        .positiveText(R.string.ok)
                                        .show();
                            }
                        }
                    }, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception ex) {
                            progress.dismiss();
                            new AlertBuilder.DialogBuilder(activity)
                                    .titleRes(R.string.googleDrive)
                                    .content(getString(R.string.googleDriveConnectionFailed) + " " + ex.getLocalizedMessage())
                                    .positiveText(R.string.ok)
                                    .show();
                        }
                    });
                } break;
                // Downloads the Drive file chosen in the list step into the local backup folder,
                // so it must follow that selection. Any local file with the same name is deleted
                // first; success refreshes the list so the download shows up.
                case MSG_DRIVE_DOWNLOAD: {
                    com.google.api.services.drive.model.File file = driveService.getDriveFile();
                    String path = FileUtils.getExternalFilesSubDirPath(activity, "backup") + File.separator + file.getName();
                    FileUtils.deleteFile(path);

                    String downloadingText = getString(R.string.downloading__);
                    final ProgressDialog progress = ScreenMetrics.showProgress(activity, downloadingText);
                    driveService.download(
                            file.getId(),
                            new java.io.File(path),
                            new MediaHttpDownloaderProgressListener() {
                                @Override
                                public void progressChanged(final MediaHttpDownloader downloader) {
                                    // Progress callbacks may arrive off the UI thread, so the
                                    // dialog is updated through runOnUiThread. For example,
                                    // getProgress 0.42 gives 100 * 0.42 = 42, shown as
                                    // "Downloading… 42%".
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MediaHttpDownloader.DownloadState state = downloader.getDownloadState();
                                            if (state == MediaHttpDownloader.DownloadState.MEDIA_IN_PROGRESS) {
                                                String message = downloadingText + " " + (int)(100 * downloader.getProgress()) + "%";
                                                progress.setMessage(message);
                                            } else if (state == MediaHttpDownloader.DownloadState.MEDIA_COMPLETE) {
                                                progress.setMessage(downloadingText + " 100%");
                                            }
                                        }
                                    });
                                }
                            },
                            new OnSuccessListener<com.google.api.services.drive.model.File>() {
                                @Override
                                public void onSuccess(com.google.api.services.drive.model.File file) {
                                    progress.dismiss();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshFileList();
                                        }
                                    });
                                }
                            },
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception ex) {
                                    progress.dismiss();
                                    new AlertBuilder.DialogBuilder(activity)
                                            .titleRes(R.string.googleDrive)
                                            .content(getString(R.string.googleDriveBackupFileDownloadFailed) + " " + ex.getLocalizedMessage())
                                            .positiveText(R.string.ok)
                                            .show();
                                }
                            });
                } break;
                // Uploads selectedFilePath with the zip MIME type. If the file no longer exists,
                // nothing happens and no dialog is shown.
                case MSG_DRIVE_UPLOAD: {
                    final java.io.File selectedFile = new java.io.File(selectedFilePath);
                    if (selectedFile.exists()) {
                        String uploadingText = getString(R.string.uploading__);
                        final ProgressDialog progress = ScreenMetrics.showProgress(activity, uploadingText);
                        driveService.upload(
                                getString(R.string.mimeTypeAppZip),
                                selectedFile.getName(),
                                selectedFile,
                                new MediaHttpUploaderProgressListener() {
                                    @Override
                                    public void progressChanged(final MediaHttpUploader uploader) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MediaHttpUploader.UploadState state = uploader.getUploadState();
                                                if (state == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS) {
                                                    // An exception from getProgress is ignored, which
                                                    // only leaves the previous percentage on screen.
                                                    try {
                                                        String message = uploadingText + " " + (int)(100 * uploader.getProgress()) + "%";
                                                        progress.setMessage(message);
                                                    } catch (Exception ignored) { }
                                                } else if (state == MediaHttpUploader.UploadState.MEDIA_COMPLETE) {
                                                    progress.setMessage(uploadingText + " 100%");
                                                }
                                            }
                                        });
                                    }
                                },
                                new OnSuccessListener<String>() {
                                    @Override
                                    public void onSuccess(String fileId) {
                                        progress.dismiss();
                                        new AlertBuilder.DialogBuilder(activity)
                                                .titleRes(R.string.googleDrive)
                                                .content(getString(R.string.uploadedToGoogleDrive) + "\n" + selectedFile.getName())
                                                .positiveText(R.string.ok)
                                                .show();
                                    }
                                },
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception ex) {
                                        progress.dismiss();
                                        new AlertBuilder.DialogBuilder(activity)
                                                .titleRes(R.string.googleDrive)
                                                .content(getString(R.string.uploadToGoogleDriveFailed) + " " + ex.getLocalizedMessage())
                                                .positiveText(R.string.ok)
                                                .show();
                                    }
                                });
                    }
                } break;

                // Runs and removes the Runnable queued by the move and copy handlers. Removing it
                // means each queued action runs once; a missing entry (for example after
                // onDestroyView cleared the map) is skipped.
                default: {
                    final Runnable runnable = pendingActions.remove(msg.what);
                    if (runnable != null) {
                        runnable.run();
                    }
                } break;
            }
        }
    };

    /**
     * Each new instance looks for the path that startBackup records in preferences while an
     * archive is being written. A path still present means that backup never reached its final
     * entry, so the partial archive is deleted and the key removed.
     */
    public BackupFragment() {
        // '현재 진행중인 백업' 처리
        final String backupInProgress = PrefsUtils.getString("백업진행중인파일경로", null);
        if (backupInProgress != null) {
            FileUtils.deleteFile(backupInProgress);
            PrefsUtils.remove("백업진행중인파일경로", true);
        }
    }

    /**
     * Shows a medium-rectangle banner only when the build is not ad-free and ConfigUtil allows it.
     * The first call creates the view and adds it to parent at full width and wrapped height (-1,
     * -2). Later calls only resume the existing view, wherever it was first added.
     */
    private void loadAd(final LinearLayout parent) {
        final boolean isShowingAd = !BuildFlavor.isAdFree() && ConfigUtil.canShow(activity);
        if (isShowingAd) {
            if (adView == null) {
                adView = new com.google.android.gms.ads.AdView(activity);
                adView.setAdUnitId(AdManager.bannerUnitId);

                parent.addView(adView, -1, -2);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setContentDescription(activity.getString(R.string.adBanner));

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() { }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) { }

                    @Override
                    public void onAdImpression() { }

                    @Override
                    public void onAdLoaded() { }

                    @Override
                    public void onAdOpened() { }
                });

                // The listener overrides are empty, so load results have no effect on the screen.
                AdRequest.Builder builder = new AdRequest.Builder();
                adView.loadAd(builder.build());

            } else {
                adView.resume();
            }
        }
    }

    /**
     * Wires the list's item menu, builds the HTML-aware adapter, sets the empty view and fills the
     * list once. onCreateView calls it after rootLayout is bound.
     */
    private void setupFileList() {
        final ListView listView = (ListView)rootLayout.findViewById(R.id.backupFileList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {
                // The clicked position indexes backupFileNames, which refreshFileList fills in the
                // same order as the adapter rows.
                final String fileName = backupFileNames.get(position);
                selectedFilePath = backupDir + File.separator + fileName;
                // The file may have been removed since the last refresh.
                if (!FileUtils.isFile(selectedFilePath)) {
                    // 백업 파일 정보가 존재하지 않음 - 오류
                    ToastHelper.show(activity, R.string.notice, R.string.fileDoesNotExist, Toast.LENGTH_SHORT);
                    return;
                }

                new AlertBuilder.DialogBuilder(activity)
                        .title(fileName)
                        .itemsRes(R.array.backup_file_popup_options)
                        .itemsCallback(new AlertBuilder.ItemSelectCallback() {
                        @Override
                        public void onSelection(AlertBuilder dialog, View view, int position, CharSequence text) {
                            // Positions follow the order of the backup_file_popup_options array:
                            // upload, send, move, restore, delete.
                            switch (position) {
                                case 0: { // upload to google drive
                                    // The wait indicator is dismissed in onActivityResult under
                                    // request 8128 when the sign-in result arrives.
                                    ProgressIndicator.showWithResId(activity, R.string.msg_plzwait);
                                    driveService.signIn(activity, 8128,
                                            new OnSuccessListener<GoogleSignInAccount>() {
                                                @Override
                                                public void onSuccess(GoogleSignInAccount account) {
                                                    // Upload runs through the handler, which reads
                                                    // selectedFilePath at that moment.
                                                    messageHandler.sendEmptyMessage(MSG_DRIVE_UPLOAD);
                                                }
                                            },
                                            new OnCanceledListener() {
                                                @Override
                                                public void onCanceled() {
                                                    new AlertBuilder.DialogBuilder(activity)
                                                            .titleRes(R.string.notice)
                                                            .contentRes(R.string.googleDriveConnectionFailed)
                                                            .positiveText(R.string.ok)
                                                            .show();
                                                }
                                            },
                                            new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception ex) {
                                                    new AlertBuilder.DialogBuilder(activity)
                                                            .titleRes(R.string.notice)
                                                            .content(getString(R.string.googleDriveConnectionFailed) + " " + ex.getLocalizedMessage())
                                                            .positiveText(R.string.ok)
                                                            .show();
                                                }
                                            });
                                } break;
                                case 1: { // send
                                    final ArrayList<String> paths = new ArrayList<>(1);
                                    paths.add(selectedFilePath);
                                    AppIntents.shareFiles(activity, "application/zip", ResourceHelper.getString(R.string.send), paths);
                                } break;
                                case 2: // move backup file
                                    moveBackupFile(fileName);
                                    break;
                                case 3: // restore
                                    // Restore deletes the current data, so it runs only after the
                                    // user confirms; restoreBackup then uses selectedFilePath.
                                    new AlertBuilder.DialogBuilder(activity)
                                            .titleRes(R.string.notice)
                                            .content(String.format(ResourceHelper.getString(R.string.restoringAllExistingDataDeleted), fileName))
                                            .positiveText(R.string.yes)
                                            .onPositive(new AlertBuilder.SingleButtonCallback() {
                                                @Override
                                                public void onClick(AlertBuilder dialog, DialogAction which) {
                                                    restoreBackup();
                                                }
                                            })
                                            .negativeText(R.string.no)
                                            .show();
                                    break;
                                case 4: // delete
                                    new AlertBuilder.DialogBuilder(activity)
                                            .titleRes(R.string.notice)
                                            .content(String.format(ResourceHelper.getString(R.string.doYouWantToDeleteX), fileName))
                                            .positiveText(R.string.ok)
                                            .onPositive(new AlertBuilder.SingleButtonCallback() {
                                                @Override
                                                public void onClick(AlertBuilder dialog, DialogAction which) {
                                                    // The list is refreshed only when the delete
                                                    // succeeds.
                                                    if (FileUtils.deleteFile(selectedFilePath)) {
                                                        refreshFileList();
                                                    }
                                                }
                                            })
                                            .show();
                                    break;
                            }
                        }
                    })
                    .show();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, final View view, final int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // The row at position 0 gets rgb1 and every other row gets rgb2.
        final int rgb1 = ContextCompat.getColor(app.getThemedContext(), R.color.backupFgmtFileList1);
        final int rgb2 = ContextCompat.getColor(app.getThemedContext(), R.color.backupFgmtFileList2);
        // Items are HTML strings built in refreshFileList; each bind converts the row text with
        // Html.fromHtml.
        fileListAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are styled only when first created. Recycled rows keep their gravity and
                // size; the HTML text is rebound and the color set on every bind.
                if (convertView == null) {
                    TextView textView = (TextView)super.getView(position, convertView, parent);
                    textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                    textView.setText(Html.fromHtml(textView.getText().toString()));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
                    convertView = textView;
                } else {
                    TextView textView = (TextView)super.getView(position, convertView, parent);
                    textView.setText(Html.fromHtml(textView.getText().toString()));
                }
                ((TextView)convertView).setTextColor(position == 0 ? rgb1 : rgb2);
                return convertView;
            }
        };
        listView.setAdapter(fileListAdapter);
        listView.setEmptyView(rootLayout.findViewById(R.id.emptyElement));

        refreshFileList();
    }

    /**
     * 백업할 파일 조회
     */
    private void addFilesFiltered(final String path, final String startsWith, final String endsWith) {
        if (path != null && sourcePaths != null) {
            File file = new File(path);
            if (file.isDirectory()) {
                addFilesRecursive(file, startsWith, endsWith);

            } else {
                String p = file.getAbsolutePath();
                if (!p.endsWith(".nomedia")) { // .nomedia 파일 제외
                    if (endsWith != null) {
                        if (p.endsWith(endsWith)) {
                            if (startsWith != null) {
                                if (file.getName().startsWith(startsWith)) {
                                    sourcePaths.add(p);
                                }
                            } else {
                                sourcePaths.add(p);
                            }
                        }
                    } else if (startsWith != null) {
                        if (file.getName().startsWith(startsWith)) {
                            sourcePaths.add(p);
                        }
                    } else {
                        sourcePaths.add(p);
                    }
                }
            }
        }
    }

    /**
     * Depth-first walk using the same filter rules at every depth. Entries whose listFiles returns
     * null, such as unreadable folders, are skipped.
     */
    private void addFilesRecursive(final File file, final String startsWith, final String endsWith) {
        if (file != null) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        addFilesRecursive(f, startsWith, endsWith);
                    } else {
                        String p = f.getAbsolutePath();
                        if (!p.endsWith(".nomedia")) { // .nomedia 파일 제외
                            if (endsWith != null) {
                                if (p.endsWith(endsWith)) {
                                    if (startsWith != null) {
                                        if (f.getName().startsWith(startsWith)) {
                                            sourcePaths.add(p);
                                        }
                                    } else {
                                        sourcePaths.add(p);
                                    }
                                }
                            } else if (startsWith != null) {
                                if (f.getName().startsWith(startsWith)) {
                                    sourcePaths.add(p);
                                }
                            } else {
                                sourcePaths.add(p);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 백업파일 옮기기
     */
    private void moveBackupFile(final String fileName) {
        // On API 30 and above, the system create-document screen is opened with request 980;
        // onActivityResult passes the result to handleCopyResult, which copies the file out and
        // deletes the local one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DocumentFiles.createDocument(this.activity, getString(R.string.mimeTypeAppZip), fileName, 980);
            return;
        }

        // API < 30
        permissionHelper.setMessageRes(R.string.extStorageReadWriteMoveFile);
        // requestPermission returns true only when permission is already held. Otherwise the first
        // Runnable re-runs this method after a grant, and the second explains that the permission
        // was denied.
        if (permissionHelper.requestPermission(new Runnable() {
            @Override
            public void run() {
                moveBackupFile(fileName);
            }
        }, new Runnable() {
            @Override
            public void run() {
                new AlertBuilder.DialogBuilder(activity)
                        .titleRes(R.string.permissionsGuideSettings)
                        .contentRes(R.string.extStorageReadWriteImportMoveFile)
                        .positiveText(R.string.ok)
                        .show();
            }
        })) {
            // Only reached when the permission is held. The picker's result is forwarded as
            // request 31, with the boolean mapped to RESULT_OK or RESULT_CANCELED so that
            // onActivityResult handles both pickers the same way.
            FilePickerFragment.newSingleSelectInstance(activity,
                ResourceHelper.getString(R.string.moveBackupFiles),
                null,
                new ResultListener() {
                    @Override
                    public void onResult(boolean result, Intent data) {
                        onActivityResult(31, result ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                    }
                });
            awaitingActivityResult = true;
        }
    }

    // Returns false when the activity is not ready, storage is not mounted or the picked file is rejected.
    private boolean handleMoveResult() {
        if (activity.isIntroShown() || activity.isExiting()) {
            return false;
        }

        if (!checkExternalStorage()) {
            return false;
        }

        if (!TextUtils.isEmpty(pendingMovePath)) {
            final String targetFolder = pendingMovePath;
            // Cleared before the work is queued so a later call cannot repeat the move.
            pendingMovePath = null;
            if (!TextUtils.isEmpty(targetFolder) && FileUtils.isDirectory(targetFolder)) {
                // The moved file is the list item picked earlier, not anything from the picker
                // result.
                final String fileName = FileUtils.getFileName(selectedFilePath);
                String targetPath;
                // Avoids a doubled separator. For example, "/x/Download/" gives "/x/Download/" +
                // name, while "/x/Download" gives "/x/Download" + "/" + name.
                if (targetFolder.charAt(targetFolder.length() - 1) == File.separatorChar) {
                    targetPath = targetFolder + fileName;
                } else {
                    targetPath = targetFolder + File.separator + fileName;
                }

                // The move runs 500 ms later through messageHandler. The success dialog and the
                // list refresh happen only if moveFileByPath succeeds.
                pendingActions.put(MSG_MOVE_FILE, new Runnable() {
                    @Override
                    public void run() {
                        if (FileUtils.moveFileByPath(selectedFilePath, targetPath)) {
                            refreshFileList();
                            new AlertBuilder.DialogBuilder(activity)
                                    .titleRes(R.string.notice)
                                    .content(String.format(ResourceHelper.getString(R.string.moveXFileToYFolder), fileName, targetFolder))
                                    .positiveText(R.string.ok)
                                    .show();
                        }
                    }
                });
                messageHandler.sendEmptyMessageDelayed(MSG_MOVE_FILE, 500L);
            }
        }

        if (!TextUtils.isEmpty(pendingCopyPath)) {
            final String sourcePath = pendingCopyPath;
            pendingCopyPath = null;
            final String fileName = FileUtils.getFileName(sourcePath);
            final String backupFilePath = backupDir + File.separator + fileName;

            String errMessage = null;
            // An import must contain "hlcbackup_", since refreshFileList lists only names that
            // start with it, and must not overwrite a file with the same name in backupDir. Either
            // failure shows a dialog and returns false.
            if (!sourcePath.contains("hlcbackup_")) {
                errMessage = ResourceHelper.getString(R.string.plzCheckNameOfBackupFile);
            } else if (FileUtils.isFile(backupFilePath)) {
                errMessage = ResourceHelper.getString(R.string.FileWithSameNameExists) + "\n(" + backupFilePath + ")";
            }

            if (errMessage != null) {
                new AlertBuilder.DialogBuilder(activity)
                        .titleRes(R.string.notice)
                        .content(errMessage)
                        .positiveText(R.string.ok)
                        .show();
                return false;
            }

            final String destPath = backupFilePath;
            // The indicator shown here is dismissed at the end of the queued Runnable, whether the
            // copy succeeds or fails.
            ProgressIndicator.showWithResId(activity, R.string.copyingFiles_N_plzWait);
            pendingActions.put(MSG_COPY_FILE, new Runnable() {
                @Override
                public void run() {
                    if (FileUtils.copyFileByPath(sourcePath, destPath)) {
                        refreshFileList();
                    } else {
                        new AlertBuilder.DialogBuilder(activity)
                                .titleRes(R.string.notice)
                                .contentRes(R.string.fileCopyFailed)
                                .positiveText(R.string.ok)
                                .show();
                    }
                    ProgressIndicator.dismissCurrent();
                }
            });
            messageHandler.sendEmptyMessageDelayed(MSG_COPY_FILE, 500L);
        }

        return true;
    }

    // Returns false when the activity is not ready, storage is not mounted or the picked file is rejected.
    private boolean handleCopyResult() {
        if (activity.isIntroShown() || activity.isExiting()) {
            return false;
        }

        if (!checkExternalStorage()) {
            return false;
        }

        if (pendingUriIntent != null) {
            final Intent uriData = pendingUriIntent;
            pendingUriIntent = null;
            pendingActions.put(MSG_MOVE_INTENT, new Runnable() {
                @Override
                public void run() {
                    if (DocumentFiles.copyToUri(activity, uriData, selectedFilePath)) {
                        // The local file is deleted only after copyToUri reports success, so a
                        // failed copy leaves the archive in place.
                        FileUtils.deleteFile(selectedFilePath); // 파일 삭제
                        refreshFileList();
                        new AlertBuilder.DialogBuilder(activity)
                                .titleRes(R.string.notice)
                                .contentRes(R.string.fileHasBeenMoved)
                                .positiveText(R.string.ok)
                                .show();
                    }
                }
            });
            messageHandler.sendEmptyMessageDelayed(MSG_MOVE_INTENT, 500L);
        }

        if (pendingFileIntent != null) {
            final Intent fileData = pendingFileIntent;
            pendingFileIntent = null;
            // The display name comes from the picked document's Uri; the same name and duplicate
            // checks as the path import then apply.
            final String displayName = DocumentFiles.getFileName(activity, fileData.getData());
            final String backupFilePath = backupDir + File.separator + displayName;

            String errMessage = null;
            if (!displayName.contains("hlcbackup_")) {
                errMessage = ResourceHelper.getString(R.string.plzCheckNameOfBackupFile);
            } else if (FileUtils.isFile(backupFilePath)) {
                errMessage = ResourceHelper.getString(R.string.FileWithSameNameExists) + "\n(" + backupFilePath + ")";
            }

            if (errMessage != null) {
                new AlertBuilder.DialogBuilder(activity)
                        .titleRes(R.string.notice)
                        .content(errMessage)
                        .positiveText(R.string.ok)
                        .show();
                return false;
            }

            ProgressIndicator.showWithResId(activity, R.string.copyingFiles_N_plzWait);
            pendingActions.put(MSG_COPY_INTENT, new Runnable() {
                @Override
                public void run() {
                    if (DocumentFiles.copyFromUri(activity, fileData, backupDir, displayName)) {
                        refreshFileList();
                    } else {
                        new AlertBuilder.DialogBuilder(activity)
                                .titleRes(R.string.notice)
                                .contentRes(R.string.fileCopyFailed)
                                .positiveText(R.string.ok)
                                .show();
                    }
                    ProgressIndicator.dismissCurrent();
                }
            });
            messageHandler.sendEmptyMessageDelayed(MSG_COPY_INTENT, 500L);
        }

        return true;
    }

    /**
     * Destroys the banner and clears the field so the next loadAd builds a fresh one.
     */
    private void removeAd(final LinearLayout layout) {
        if (adView != null) {
            layout.removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    private void setupToolbar() {
        ToolbarBuilder builder = new ToolbarBuilder(activity, rootLayout, toolbarClickListener);
        builder.setTitle(R.string.backupRestore);
        builder.setLeftButton(R.drawable.icons8_arrow_pointing_left, this.getString(R.string.close));
        builder.setRightButton(R.drawable.navbar_circlebtn_icon_info, this.getString(R.string.setting_guide));
    }

    /**
     * The right toolbar button opens the help page. Any other click, including the left close
     * button, slides the fragment away unless a backup or restore runs.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The right button's id is checked first, so the help page opens even while a backup
            // or restore runs.
            if (v.getId() == R.id.viewPagerFrgmntTitleRightImgBtn) {
                HlcWebActivity.start(activity, getString(R.string.setting_guide),
                        getString(R.string.nCafeBackupRestoreHelpUrl));
            } else if (!backupRunning && !restoreRunning) {
                FragmentUtils.removeFragmentSlideDown(activity, BackupFragment.this);
            }
        }
    };

    /**
     * Cancels the scheduled broadcast of each stored alarm event. Each PendingIntent is rebuilt
     * with the same receiver and the event's request code so it matches the one registered.
     * Android 12 (API 31, S) and later require a mutability flag. A null or empty event list does
     * nothing.
     */
    private void cancelAlarms() {
        ArrayList<AlarmEvent> events = AlarmEvent.queryAll();
        if (events != null && !events.isEmpty()) {
            AlarmManager clarocMgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(app, HlcAlarmReceiver.class);
            for (AlarmEvent event : events) {
                int pendingFlags = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingFlags = PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent pIntent = PendingIntent.getBroadcast(
                        app, event.reqCode, intent, pendingFlags);
                clarocMgr.cancel(pIntent);
            }
        }
    }

    /**
     * Steps run in order: close the database before its files are replaced, drop any earlier
     * import, cancel every alarm, then extract selectedFilePath into the app's external files
     * root. Progress callbacks update decompressFileText on the UI thread.
     */
    private void restoreBackup() {
        DatabaseHelper.closeIfOpen(); // DB 오픈상태이면 종료
        if (archiveTask != null) {
            archiveTask.resetImport();
        }
        archiveTask = new ZipArchiver();
        cancelAlarms(); // 모든 알람 취소

        final String appRootPath = FileUtils.getExternalFilesSubDirPath(activity, "");
        final String archivePath = selectedFilePath;
        final boolean started = archiveTask.importArchive(activity, appRootPath, archivePath, new ZipArchiver.ProgressListener() {
            @Override
            public void onEntryAddStart(ZipEntry entry) { }

            @Override
            public void onEntryProgress(ZipEntry entry, int bytesRead) { }

            @Override
            public void onEntryExtractProgress(final ZipEntry entry, final int filePos, final int fileSize) {
                // Percentage of the current entry. For example, filePos 3000 of fileSize 12000
                // gives 3000 * 100 / 12000 = 25, shown as "name (25%)".
                final String s = String.format("%s (%d%%)", entry.getName(), filePos * 100 / fileSize);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decompressFileText.setText(s);
                    }
                });
            }

            @Override
            public void onEntryExtractDone(final ZipEntry entry) {
                final String s = entry.getName();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decompressFileText.setText(s + " (100%)");
                    }
                });
            }

            @Override
            public void onEntryExtractStart(final ZipEntry entry, final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decompressFileText.setText(entry.getName());
                    }
                });
            }

            @Override
            public void onEntryAddDone(ZipEntry mostRecentFileEntry) { }

            @Override
            public void onDone() {
                // The archiver is released when extraction ends, before a boolean preference is
                // committed under a fixed key.
                archiveTask.resetImport();
                archiveTask = null;

                PrefsUtils.putBooleanWithCommit("82513222-13222", true, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreProgressBar.setVisibility(View.GONE);
                        restoreResultText.setVisibility(View.VISIBLE);
                        startBackupButton.setEnabled(true); // 백업 파일 목록으로 이동하기 위함
                        // RESTORE_DONE makes the re-enabled start button ask for a restart instead
                        // of starting a backup.
                        state = BackupState.RESTORE_DONE;
                        restoreRunning = false;
                        ToastHelper.show(activity, R.string.notice,
                                R.string.allAlarmCancelledRestartReRegist, Toast.LENGTH_LONG);
                    }
                });
            }
        });

        // The progress views are looked up only here, so extraction callbacks depend on them being
        // bound right after importArchive returns true.
        if (started) {
            startBackupButton.setEnabled(false);
            startBackupButton.setText(R.string.ok);
            restoreProgressLayout = (LinearLayout)rootLayout.findViewById(R.id.restoreProgressLayout);
            restoreProgressLayout.setVisibility(View.VISIBLE);
            loadAd(restoreProgressLayout);
            rootLayout.findViewById(R.id.backupFileListLayout).setVisibility(View.GONE);
            TextView restoreFilePathText = (TextView)rootLayout.findViewById(R.id.restoreFilePath);
            restoreProgressBar = (ProgressBar)rootLayout.findViewById(R.id.restoreProgressBar);
            decompressFileText = (TextView)rootLayout.findViewById(R.id.restoreDecompressFile);
            restoreResultText = (TextView)rootLayout.findViewById(R.id.restoreResult);
            restoreResultText.setVisibility(View.GONE);

            restoreFilePathText.setText(FileUtils.getFileName(selectedFilePath));

            restoreRunning = true;
        } else {
            // When the import does not start, the archiver is discarded and the list stays on
            // screen.
            archiveTask.resetImport();
            archiveTask = null;
        }
    }

    public  String newBackupFileName() {
        return buildFileName("hlcbackup_");
    }

    /**
     * Builds prefix + "yyyy-MM-dd_HHmmss.zip". Calendar.MONTH counts from zero, hence the +1; for
     * example, March at 9:05:07 gives "-03-" and "_090507". The name has one-second resolution, so
     * two backups in the same second get the same name.
     */
    public String buildFileName(final String prefix) {
        final Calendar ca = LocaleUtils.getCalendar();
        return prefix + String.format("%04d-%02d-%02d_%02d%02d%02d.zip",
                ca.get(Calendar.YEAR),
                ca.get(Calendar.MONTH) + 1,
                ca.get(Calendar.DAY_OF_MONTH),
                ca.get(Calendar.HOUR_OF_DAY),
                ca.get(Calendar.MINUTE),
                ca.get(Calendar.SECOND));
    }

    /**
     * When storage is not mounted, a dialog is shown whose OK closes the fragment, and the method
     * returns false.
     */
    private boolean checkExternalStorage() {
        final String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            new AlertBuilder.DialogBuilder(activity)
                    .titleRes(R.string.notice)
                    .contentRes(R.string.sdcardMountedForBackupRestore)
                    .positiveText(R.string.ok)
                    .onPositive(new AlertBuilder.SingleButtonCallback() {
                        @Override
                        public void onClick(AlertBuilder dialog, DialogAction which) {
                            FragmentUtils.removeFragmentSlideDown(activity, BackupFragment.this);
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Returns the screen to list mode, rebuilds the rows from the "hlcbackup_" files in backupDir,
     * and returns the row count.
     */
    private int refreshFileList() {
        state = BackupState.BACKUP_FILELIST;
        rootLayout.findViewById(R.id.backupFileListLayout).setVisibility(View.VISIBLE);

        if (backupDir == null) {
            backupDir = FileUtils.getExternalFilesSubDirPath(activity, "backup");
        }

        fileListAdapter.clear();

        final File[] files = new File(backupDir).listFiles();
        // The list is cleared rather than replaced, so the item click keeps indexing the same
        // object.
        if (backupFileNames != null) {
            backupFileNames.clear();
        }

        if (files != null && files.length > 0) {
            String fname;
            for (File file : files) {
                fname = file.getName();
                if (fname.startsWith("hlcbackup_")) {
                    if (backupFileNames == null) {
                        backupFileNames = new ArrayList<>();
                    }
                    backupFileNames.add(fname);
                }
            }

            if (backupFileNames != null && !backupFileNames.isEmpty()) {
                if (backupFileNames.size() > 1) {
                    // Sorted with ReverseStringComparator; that order decides which file gets the
                    // rgb1 color at position 0.
                    Collections.sort(backupFileNames, new ReverseStringComparator());
                }

                final Locale locale = Locale.getDefault();
                int size;
                String item;
                for (String fileName : backupFileNames) {
                    size = (int)FileUtils.getFileLength(backupDir + File.separator + fileName);
                    // Each row is "name<br><small><b>formatted size</b> (N byte)</small>", which
                    // the adapter renders as HTML. The length is cast to int.
                    item = String.format(locale, "%s<br>" + "<small><b>%s</b> (%d byte)</small>", fileName, CursorUtils.formatFileSize(size), size);
                    fileListAdapter.add(item);
                }
            }
        }

        fileListAdapter.notifyDataSetChanged();
        return fileListAdapter.getCount();
    }

    /**
     * Collects database files matching "hlc"…".db" from the folder of hlc.db, plus every file
     * under the image and data folders, then zips them into a new archive in backupDir.
     */
    private void startBackup() {
        sourcePaths = new ArrayList<String>();

        // DB 파일 백업
        String startsWithItem = "hlc", endsWithItem = ".db";
        addFilesFiltered(activity.getDatabasePath("hlc.db").getParent(), startsWithItem, endsWithItem);

        startsWithItem = endsWithItem = null;

        // 이미지 백업
        addFilesFiltered(FileUtils.getFilesSubDirPath(activity, "image", true), startsWithItem, endsWithItem);
        // 데이터 백업
        addFilesFiltered(FileUtils.getExternalFilesSubDirPath(activity, "data"), startsWithItem, endsWithItem);

        // With no source files the method returns without any message or state change.
        if (!sourcePaths.isEmpty()) {
            // 백업파일명 생성
            selectedFilePath = backupDir + File.separator + newBackupFileName();

            if (archiveTask != null) {
                // Any earlier archiver's streams are closed before a new one takes the field.
                archiveTask.closeStreams();
            }
            archiveTask = new ZipArchiver();

            currentFileIndex = 0;
            fileCount = sourcePaths.size();
            countSuffix = " / " + fileCount;

            final String archivePath = selectedFilePath;
            final boolean started = archiveTask.startWriter(archivePath, new ZipArchiver.ProgressListener() {
                @Override
                public void onEntryAddStart(ZipEntry entry) {
                    currentEntryName = entry.getName();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backupFilePathText.setText(currentEntryName);
                            backupFilePercentText.setText("0%");
                            backupFileSizeText.setText("0Byte" + sizeSuffix);
                            backupFileProgress.setProgress(0);
                            int fileNumber = currentFileIndex + 1;
                            backupTotalCountText.setText(fileNumber + countSuffix);
                            // The total progress counts files, not bytes. For example, starting
                            // file 3 of 12 gives 3 * 100 / 12 = 25%.
                            int totalPercent = fileNumber * 100 / fileCount;
                            backupTotalPercentText.setText(totalPercent + "%");
                            backupTotalProgress.setProgress(totalPercent);
                        }
                    });
                }

                @Override
                public void onEntryProgress(ZipEntry entry, int bytesRead) {
                    // bytesDone adds up across the onEntryProgress calls for one entry. For example, 3
                    // calls of 4096 bytes on a 16384-byte file give 12288 * 100 / 16384 = 75%.
                    bytesDone += bytesRead;
                    filePercent = bytesDone * 100 / currentFileSize;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backupFilePercentText.setText(filePercent + "%");
                            backupFileProgress.setProgress(filePercent);
                            backupFileSizeText.setText(CursorUtils.formatFileSize(bytesDone) + sizeSuffix);
                        }
                    });
                }

                @Override
                public void onEntryExtractProgress(ZipEntry entry, int filePos, int fileSize) {
                    // not used
                }

                @Override
                public void onEntryExtractDone(ZipEntry entry) {
                    // not used
                }

                @Override
                public void onEntryExtractStart(ZipEntry entry, String message) {
                    // not used
                }

                @Override
                public void onEntryAddDone(ZipEntry mostRecentFileEntry) {
                    // Advances to the next source path and either queues it or finishes. The next
                    // addFile is called from inside this callback, which keeps the entries
                    // strictly one after another.
                    currentFileIndex++;
                    if (currentFileIndex < fileCount) {
                        // 다음 파일 백업
                        final String sourcePath = sourcePaths.get(currentFileIndex);

                        // 파일백업 진행 완료 처리
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                backupFileProgress.setProgress(100);
                            }
                        });

                        // The byte counter and size are reset before addFile, so the onEntryProgress
                        // percentages for the new entry start from zero and divide by that entry's
                        // own size.
                        bytesDone = 0;
                        currentFileSize = (int)FileUtils.getFileLength(sourcePath);
                        sizeSuffix = " / " + CursorUtils.formatFileSize(currentFileSize);
                        archiveTask.addFile(sourcePath, false);

                    } else {
                        // 전체 백업 완료
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                backupFileProgress.setProgress(100);
                                backupTotalProgress.setProgress(100);
                                backupResultText.setVisibility(View.VISIBLE);

                                String fileName = FileUtils.getFileName(selectedFilePath);
                                String s1 = ResourceHelper.getString(R.string.backupCompleted);
                                String s2 = ResourceHelper.getString(R.string.filePath);
                                // Bolds the file name inside the full path by text replacement.
                                String s4 = selectedFilePath.replace(fileName, "<b>" + fileName + "</b>");
                                String s5 = CursorUtils.formatFileSize((int)FileUtils.getFileLength(selectedFilePath));

                                backupResultText.setText(Html.fromHtml("<big>" + s1 + "</big>" + "<br><br>" +
                                        s2 + ": " + s4 + "<br>" + s5));

                                startBackupButton.setEnabled(true); // 백업 파일 목록으로 이동하기 위함
                            }
                        });

                        state = BackupState.BACKUP_DONE;
                        backupRunning = false;

                        archiveTask.closeStreams();
                        archiveTask = null;

                        // Clearing the in-progress path stops the constructor from deleting this
                        // finished archive next time.
                        PrefsUtils.putStringWithCommit("백업진행중인파일경로", null, false);
                        // Records the completion time under lastBackupTimeMillis with a commit.
                        PrefsUtils.putLongWithCommit("lastBackupTimeMillis", System.currentTimeMillis(), true);

                        // 잔재 제거
                        FileUtils.noOp(backupDir);
                    }
                }

                // Completion is detected through the index check in onEntryAddDone, so this
                // callback does nothing.
                @Override
                public void onDone() {
                    // onEntryAddDone()에서 처리
                }
            });

            // On start, the list is swapped for the progress layout and the progress views are
            // bound; the zip callbacks write to these fields.
            if (started) {
                startBackupButton.setEnabled(false);
                startBackupButton.setText(R.string.ok);
                backupProgressLayout = (LinearLayout)rootLayout.findViewById(R.id.backupProgressLayout);
                backupProgressLayout.setVisibility(View.VISIBLE);
                loadAd(backupProgressLayout);
                rootLayout.findViewById(R.id.backupFileListLayout).setVisibility(View.GONE);
                backupFilePathText = (TextView)rootLayout.findViewById(R.id.backupFilePath);
                backupFileProgress = (ProgressBar)rootLayout.findViewById(R.id.backupProgressBar);
                backupFilePercentText = (TextView)rootLayout.findViewById(R.id.backupFilePercent);
                backupFileSizeText = (TextView)rootLayout.findViewById(R.id.backupFileSize);
                backupTotalProgress = (ProgressBar)rootLayout.findViewById(R.id.backupTotalProgressBar);
                backupTotalPercentText = (TextView)rootLayout.findViewById(R.id.backupTotalFilePercent);
                backupTotalCountText = (TextView)rootLayout.findViewById(R.id.backupTotalCount);
                backupResultText = (TextView)rootLayout.findViewById(R.id.backupResult);
                backupResultText.setVisibility(View.GONE);

                // The first file is fed here by hand. Every later file is fed from
                // onEntryAddDone, so this line starts the chain and must stay after the views are
                // bound and the counters are reset.
                final String sourcePath = sourcePaths.get(currentFileIndex);
                bytesDone = 0;
                currentFileSize = (int)FileUtils.getFileLength(sourcePath);
                sizeSuffix = " / " + CursorUtils.formatFileSize(currentFileSize);

                backupRunning = true;
                // The path is recorded before the first file is queued, because a small backup
                // can finish on the zip thread, and clear it, before addFile returns. If the app
                // dies before onEntryAddDone clears it, the constructor deletes this half-written
                // archive on the next open.
                PrefsUtils.putString("백업진행중인파일경로", selectedFilePath);
                archiveTask.addFile(sourcePath, false);
                return;
            }

            // Reached only when startWriter returned false.
            ToastHelper.show(activity, R.string.notice, R.string.nodataToBackup, Toast.LENGTH_SHORT);
            backupRunning = false;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes: 31 and 32 come from the in-app pickers, 980 and 981 from the system
        // document screens, 8128 from Drive sign-in, and 8125–8127 are accepted without action.
        // Any other code goes to the base class.
        switch (requestCode) {
            case 31: {
                if (resultCode == Activity.RESULT_OK) {
                    final String folderPath = data.getStringExtra("210732578_6");
                    // The folder is kept only if it exists as a directory; otherwise
                    // handleMoveResult finds nothing to move.
                    pendingMovePath = FileUtils.isDirectory(folderPath) ? folderPath : null;
                }
                awaitingActivityResult = false;

                handleMoveResult();
            } break;
            case 32: {
                if (resultCode == Activity.RESULT_OK) {
                    final String filePath =  data.getStringExtra("210732578_7");
                    // The picked path is kept only if it is an existing file; it feeds the import
                    // branch of handleMoveResult.
                    pendingCopyPath = FileUtils.isFile(filePath) ? filePath : null;
                }
                awaitingActivityResult = false;

                handleMoveResult();
            } break;

            // SDK30 이상에서 SAF로 백업파일 이동
            case 980: {
                if (resultCode == Activity.RESULT_OK){
                    pendingUriIntent = data;
                    awaitingActivityResult = false;
                    handleCopyResult();
                }
            } break;

            // SDK30 이상에서 SAF로 백업파일 가져오기
            case 981: {
                if (resultCode == Activity.RESULT_OK){
                    pendingFileIntent = data;
                    awaitingActivityResult = false;
                    handleCopyResult();
                }
            } break;

            case 8125:
            case 8126:
            case 8127:
                break;

            case 8128: {
                // Dismisses the wait indicator shown before signIn. The result is passed to the
                // service only on RESULT_OK with data.
                ProgressIndicator.dismissCurrent();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    driveService.handleSignInResult(activity, data);
                }
            } break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Both import buttons go to onClickImportBackup, which tells them apart by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.startBackupButton) {
            onClickStartBackup(v);
        } else if (id == R.id.btnImportBackupFileSystem) {
            onClickImportBackup(v);
        } else if (id == R.id.btnImportBackupGoogleDrive) {
            onClickImportBackup(v);
        }
    }

    /**
     * The start button's meaning follows state. A done state only acts once its running flag has
     * been cleared.
     */
    public void onClickStartBackup(View v) {
        if (state == BackupState.BACKUP_FILELIST) {
            startBackup();

        } else if (state == BackupState.BACKUP_DONE) {
            if (!backupRunning) {
                // Returning to the list restores the button text and removes the banner before
                // refreshing the list, which sets state back to BACKUP_FILELIST.
                startBackupButton.setText(R.string.backup2);
                if (backupProgressLayout != null) {
                    removeAd(backupProgressLayout);
                    backupProgressLayout.setVisibility(View.GONE);
                }
                refreshFileList();
                new AlertBuilder.DialogBuilder(activity)
                        .titleRes(R.string.notice)
                        .contentRes(R.string.recommendedMoveBackupFiles)
                        .positiveText(R.string.ok)
                        .show();
            }

        } else if (state == BackupState.RESTORE_DONE) {
            if (!restoreRunning) {
                // One path restarts the app directly; the other sets a pending flag on the app
                // object and finishes the activity.
                if (ConfigUtil.canShow(activity)) {
                    new ConfigUtil(activity).showWithTitleResId(R.string.restoreCompletedRestart, R.string.restart, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CursorUtils.restartApp(activity);
                                }
                            });
                } else {
                    new AlertBuilder.DialogBuilder(activity)
                            .titleRes(R.string.notice)
                            .contentRes(R.string.restoreCompletedRestart)
                            .positiveText(R.string.ok)
                            .onPositive(new AlertBuilder.SingleButtonCallback() {
                                @Override
                                public void onClick(AlertBuilder dialog, DialogAction which) {
                                    app.setPendingFlag(true);
                                    activity.finish();
                                }
                            })
                            .show();
                }
            }
        }
    }

    public void onClickImportBackup(final View v) {
        int id = v.getId();
        if (id == R.id.btnImportBackupFileSystem) {
            // Below API 33, storage permission is needed first. When it is not yet held,
            // requestPermission returns false; the first Runnable re-enters this method after a
            // grant and the second explains the denial.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionHelper.setMessageRes(R.string.extStorageReadWriteImportFile);
                if (!permissionHelper.requestPermission(new Runnable() {
                    @Override
                    public void run() {
                        onClickImportBackup(v);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        new AlertBuilder.DialogBuilder(activity)
                                .titleRes(R.string.permissionsGuideSettings)
                                .contentRes(R.string.extStorageReadWriteImportMoveFile)
                                .positiveText(R.string.ok)
                                .show();
                    }
                })) {
                    return;
                }
            }

            // API 30 and above use the system open-document screen (request 981); older versions
            // use the multi-select zip picker, whose result is forwarded as request 32.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                DocumentFiles.openDocument(this.activity, getString(R.string.mimeTypeAppZip), 981);
                return;

            } else {
                FilePickerFragment.newMultiSelectInstance(activity,
                        ResourceHelper.getString(R.string.selectBackupFile),
                        null,
                        new String[] {"zip"},
                        false,
                        new ResultListener() {
                            @Override
                            public void onResult(boolean result, Intent data) {
                                onActivityResult(32, result ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                            }
                        });
                awaitingActivityResult = true;
            }

        } else if (id == R.id.btnImportBackupGoogleDrive) {
            ProgressIndicator.showWithResId(activity, R.string.msg_plzwait);
            // After sign-in succeeds, the file list is fetched through MSG_DRIVE_LIST; request
            // 8128 returns through onActivityResult.
            driveService.signIn(activity, 8128,
                    new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount account) {
                            messageHandler.sendEmptyMessage(MSG_DRIVE_LIST);
                        }
                    },
                    new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            new AlertBuilder.DialogBuilder(activity)
                                    .titleRes(R.string.notice)
                                    .contentRes(R.string.googleDriveConnectionFailed)
                                    .positiveText(R.string.ok)
                                    .show();
                        }
                    },
                    new OnFailureListener() {
                        @Override
                        public void onFailure(Exception ex) {
                            new AlertBuilder.DialogBuilder(activity)
                                    .titleRes(R.string.notice)
                                    .content(getString(R.string.googleDriveConnectionFailed) + " " + ex.getLocalizedMessage())
                                    .positiveText(R.string.ok)
                                    .show();
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        driveService = DriveService.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.backup_fragment, container, false);
        // When the base class marks the fragment as initialized, no view is returned and nothing
        // is rebound.
        if (initialized) {
            return null;
        }

        permissionHelper = HlcViewPagerActivity.getInstance().getStoragePermission();
        // rootLayout must be bound before the toolbar and the file list, which both look up views
        // under it.
        rootLayout = (RelativeLayout)ScreenMetrics.bindClick(root, R.id.backupRestoreLayout, this);
        setupToolbar();
        startBackupButton = (Button)ScreenMetrics.bindClick(rootLayout, R.id.startBackupButton, this);
        importFileSystemButton = (Button)ScreenMetrics.bindClick(rootLayout, R.id.btnImportBackupFileSystem, this);
        ScreenMetrics.bindClick(rootLayout, R.id.btnImportBackupGoogleDrive, this);
        setupFileList();
        state = BackupState.BACKUP_FILELIST;
        // The interstitial is considered only when storage is mounted; otherwise
        // checkExternalStorage shows its dialog.
        if (checkExternalStorage()) {
            AdManager.showInterstitialIfDue(activity, "BackupRestoreFullAd_yyyymmdd");
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // A backup or restore still running has its streams closed and its import state reset.
        if (archiveTask != null) {
            archiveTask.closeStreams();
            archiveTask.resetImport();
        }
        // Delivers the base class's result callback, but only while the activity is alive.
        if (callback != null && isActivityAlive()) {
            callback.onResult(adShown, resultIntent);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Queued actions and messages are dropped before the handler is released, so no Runnable
        // queued by the move or copy handlers can touch the destroyed views.
        pendingActions.clear();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        DriveService.reset();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The banner is paused with the fragment and resumed in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public boolean handleBack() {
        // Back is held while the Drive service is busy or a backup or restore runs; the
        // fragment's own handling runs only otherwise.
        if (driveService.isBusy() || backupRunning || restoreRunning) {
            return true;
        }
        return super.handleBack();
    }
}
