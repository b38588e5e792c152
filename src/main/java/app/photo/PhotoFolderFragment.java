/*
 * Lets the user pick photos or videos by media folder, or take a picture directly, and passes the
 * outcome back through a callback. newInstance stores mode, maximum count and target size;
 * onCreateView reads them, builds the toolbar, takes permission helpers from the main activity and
 * calls checkPermissionsAndLoad. Depending on the SDK level and mode, that method first gets
 * storage, media or camera permission, then either fills the folder list from MediaStore or starts
 * a capture. Mode 0 lists image folders, mode 1 video folders, and mode 2 opens the camera. Child
 * grid and edit fragments report back through onActivityResult with fixed request codes. A
 * successful result closes this fragment and stores adShown and resultIntent for onDestroy to hand
 * to the callback.
 */
package app.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import alert.AlertBuilder;
import alert.DialogAction;
import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.DialogHelper;
import app.helper.FragmentUtils;
import app.photo2.FolderListAdapter;
import app.photo2.PhotoEntry;
import app.photo2.PhotoItem;
import app.photo2.VideoThumbnailTask;
import ui.ToolbarBuilder;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CameraCapture;
import app.util.FileUtils;
import app.util.PermissionRequester;
import app.util.ResourceHelper;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public final class PhotoFolderFragment extends BaseFragment implements View.OnClickListener {

    public static PhotoFolderFragment newInstance(HlcBaseFragmentActivity owner, int mode,
                                                  int max, int width, int height, ResultListener callback) {
        Bundle bundle = new Bundle();
        bundle.putInt("2973126251", mode);
        bundle.putInt("2973126252", max);
        bundle.putInt("2973126253", width);
        bundle.putInt("2973126254", height);

        PhotoFolderFragment fragment = new PhotoFolderFragment();
        return (PhotoFolderFragment) FragmentUtils.addFragmentSlideUp(owner, bundle, fragment, callback);
    }

    /**
     * Image-folder mode (0) with no target size, limited to maxCount picks.
     */
    public static PhotoFolderFragment newInstanceWithCount(HlcBaseFragmentActivity owner, int maxCount, ResultListener callback) {
        return newInstance(owner, 0, maxCount, 0, 0, callback);
    }

    /**
     * modePhoto is compared with mode only in checkPermissionsAndLoad, where 1 is the video-folder
     * mode of its switch. modeCamera is the marker the toolbar camera button stores in
     * pendingPermissionRequest.
     */
    private final int modePhoto = 1;
    private final int modeVideo = 2;
    private final int modeCamera = 3;

    private int mode;
    /**
     * Defaults to 1 and is passed on to the image grid as its selection limit.
     */
    private int maxCount;

    /**
     * Forwarded to the grid and edit fragments; 0 when the caller gave none.
     */
    private int targetWidth;
    private int targetHeight;

    /**
     * PhotoItem list shared by reference with folderAdapter; item clicks index it directly by list
     * position.
     */
    private ArrayList folders;

    private ListView folderList;
    private FolderListAdapter folderAdapter;

    private PermissionRequester cameraPermissions;

    private PermissionRequester storagePermissions;

    /**
     * Taken from the main activity, and only on API 34 (UPSIDE_DOWN_CAKE) and higher; on lower
     * levels it stays null.
     */
    private ActivityResultLauncher mediaPermissionLauncher;

    /**
     * Set just before the app settings screen opens, so the next onResume rechecks the media
     * permissions.
     */
    private boolean awaitingSettingsReturn;

    private RelativeLayout rootLayout;

    private CameraCapture cameraCapture;

    /**
     * Set only when mode 2 opens the camera directly; a cancelled capture then closes this
     * fragment, since it has no folder list to fall back to.
     */
    private boolean awaitingCameraResult;

    /**
     * Holds 3 (modeCamera) after the toolbar camera request, or 2 after the mode-2 request. The
     * mode-2 denial dialog closes the fragment only for 2.
     */
    private int pendingPermissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.svc_photo_picker_folder_fragment, container, false);
        if (initialized) {
            return null;
        }

        // Missing arguments give image-folder mode with a single pick and no target size.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("2973126251", 0);
            maxCount = bundle.getInt("2973126252", 1);
            targetWidth = bundle.getInt("2973126253", 0);
            targetHeight = bundle.getInt("2973126254", 0);
        } else {
            mode = 0;
            maxCount = 1;
            targetWidth = 0;
            targetHeight = 0;
        }

        folders = new ArrayList();

        rootLayout = rootView.findViewById(ViewIds.lytAllTodayMain);

        folderList = rootView.findViewById(ViewIds.folderList);

        // Builds the toolbar inside rootLayout, so it must run after that lookup.
        showPickerDialog();

        // Passes this fragment as the click listener, which routes the bottom button to onClick.
        applyBottomButtonStyle(rootView, this);

        app.getPendingItems();

        // Must run before checkPermissionsAndLoad, which uses the helpers and launcher set here.
        registerPermissionLaunchers();

        // true runs the permission checks before any loading.
        checkPermissionsAndLoad(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (folderAdapter != null) {
            folderAdapter.recycleThumbnails();
        }
        // The callback fires only while the host activity is still alive.
        if (callback != null && isActivityAlive()) {
            callback.onResult(adShown, resultIntent);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // back from the app settings screen opened for the media permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && awaitingSettingsReturn) {
            // Cleared first so that later resumes do not repeat the check.
            awaitingSettingsReturn = false;

            int photoGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            int videoGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            // Full image access loads the folders directly. Partial (user-selected) access goes
            // through the check path again, which loads it too.
            if (photoGranted != 0) {
                checkPermissionsAndLoad(false);
            } else if (videoGranted != 0) {
                checkPermissionsAndLoad(true);
            } else {
                // Neither permission was granted in settings: a dialog that cannot be dismissed
                // explains this, and its OK button closes the fragment.
                new AlertBuilder.DialogBuilder(activity)
                        .title(ResourceIds.permissionsGuideSettings)
                        .content(ResourceIds.권한미허용_이용불가안내_사진)
                        .positiveText(ResourceIds.ok)
                        .cancelable(false)
                        .onPositive(new AlertBuilder.SingleButtonCallback() {
                            @Override
                            public void onClick(AlertBuilder dialog, DialogAction which) {
                                FragmentUtils.removeFragmentSlideDown(activity, PhotoFolderFragment.this);
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 51 comes from the image grid, 52 from the video grid, 55 from the edit screen after a
        // camera shot; 53 and 54 are the camera image and video captures.
        switch (requestCode) {
            case 51:
            case 52:
            case 55:
                if (resultCode == Activity.RESULT_OK) {
                    // Stored so that onDestroy, which runs after the removal, hands them to the
                    // callback.
                    adShown = true;
                    resultIntent = data;
                    FragmentUtils.removeFragmentSlideDown(activity, this);
                } else {
                    // On cancel the pending items are flushed. Mode 2 also closes, because it has
                    // no folder list to return to.
                    app.flushPendingItems();
                    if (mode == 2) {
                        FragmentUtils.removeFragmentSlideDown(activity, this);
                    }
                }
                break;

            case 53:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Bitmap captured = cameraCapture.loadCapturedBitmap(data);
                        if (captured != null) {
                            // Always the same file name in the cache directory; the delete keeps
                            // an older capture from being left in place.
                            String saved = FileUtils.getCacheDirPath(activity) + "_TAKEPHOTO.jpg";
                            FileUtils.deleteFile(saved);

                            if (BitmapUtils.saveAsJpeg(captured, saved)) {
                                int thumb = ResourceHelper.getDimensionPixelSize(DimenRes.takePhotoThumbSize);
                                // Square thumbnail with its side taken from the takePhotoThumbSize
                                // dimension.
                                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(captured, thumb, thumb);
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // A bounds-only decode reads the saved JPEG's width and height
                                // without loading its pixels.
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(saved, opts);

                                PhotoEntry entry = new PhotoEntry();
                                entry.thumbnail = thumbnail;
                                entry.path = saved;
                                entry.width = opts.outWidth;
                                entry.height = opts.outHeight;
                                // The entry is appended to the application's second pending list
                                // before the edit screen opens.
                                ArrayList entries = app.getPendingItems2();
                                entries.add(entry);

                                // The edit result comes back here as code 55, so it gets the same
                                // success and cancel handling as the grids.
                                ImageEditFragment.newInstance(activity, 0, targetWidth, targetHeight, new ResultListener() {
                                    @Override
                                    public void onResult(boolean shown, Intent result) {
                                        PhotoFolderFragment.this.onActivityResult(55, shown ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                                    }
                                });
                            }

                            // Recycles the full-size capture once it has been saved and the
                            // separate thumbnail extracted; this also happens when saving fails.
                            BitmapUtils.recycle(captured);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // A cancelled capture closes the fragment only when it was opened directly in
                    // mode 2, and the flag is cleared so this happens once.
                    if (awaitingCameraResult) {
                        awaitingCameraResult = false;
                        FragmentUtils.removeFragmentSlideDown(activity, this);
                    }
                }
                break;

            case 54:
                if (resultCode == Activity.RESULT_OK) {
                    Uri videoUri = data.getData();
                    // The chosen video's Uri goes to a background thumbnail task.
                    new VideoThumbnailTask(activity).execute(videoUri);
                } else {
                    if (awaitingCameraResult) {
                        awaitingCameraResult = false;
                        FragmentUtils.removeFragmentSlideDown(activity, this);
                    }
                }
                break;

            default:
                // Any other request code goes to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The bottom button closes the fragment; its text is changed to "cancel" after loading.
        if (id == ViewIds.btnBottomPositive) {
            FragmentUtils.removeFragmentSlideDown(activity, this);
        }
    }

    private void showPickerDialog() {
        ToolbarBuilder toolbar = new ToolbarBuilder(activity, rootLayout, toolbarClickListener);
        // Mode 1 gets the video title; every other mode gets the photo title.
        toolbar.setTitle(mode == 1 ? ResourceIds.selectVideo : ResourceIds.selectPhoto);
        toolbar.setLeftButton(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));
    }

    /**
     * mediaType is 1 for image folders and 2 for video folders, matching the switch in
     * checkPermissionsAndLoad.
     */
    private void setupFolderAdapter(int mediaType) {
        folderAdapter = new FolderListAdapter(activity, mediaType, folders);
        folderList.setAdapter(folderAdapter);

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                PhotoItem folder = (PhotoItem) folders.get(position);

                // Mode 1 opens a video grid reporting as code 52; other modes open an image grid
                // limited to maxCount, reporting as code 51.
                if (mode == 1) {
                    ImageGridFragment.newVideoInstance(activity, folder, targetWidth, targetHeight, new ResultListener() {
                        @Override
                        public void onResult(boolean shown, Intent result) {
                            PhotoFolderFragment.this.onActivityResult(52, shown ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                        }
                    });
                } else {
                    ImageGridFragment.newImageInstance(activity, folder, maxCount, targetWidth, targetHeight, new ResultListener() {
                        @Override
                        public void onResult(boolean shown, Intent result) {
                            PhotoFolderFragment.this.onActivityResult(51, shown ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                        }
                    });
                }
            }
        });
    }

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
                // A false return is treated as "not yet granted". The first runnable replays this
                // same click once the permission arrives, and the second shows a settings guide.
                if (!cameraPermissions.requestPermission(new Runnable() {
                    @Override
                    public void run() {
                        toolbarClickListener.onClick(v);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        new AlertBuilder.DialogBuilder(activity)
                                .title(ResourceIds.permissionsGuideSettings)
                                .content(ResourceIds.cameraTakepicture1)
                                .positiveText(ResourceIds.ok)
                                .show();
                    }
                })) {
                    pendingPermissionRequest = modeCamera;
                    return;
                }

                // Created on the first use and then reused.
                if (cameraCapture == null) {
                    cameraCapture = new CameraCapture(activity);
                }

                // Mode 0 captures a still image (code 53); other modes capture video (code 54).
                if (mode == 0) {
                    cameraCapture.startImageCapture(53);
                } else {
                    cameraCapture.startVideoCapture(54);
                }
            } else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
                FragmentUtils.removeFragmentSlideDown(activity, PhotoFolderFragment.this);
            }
        }
    };

    /**
     * Queries every image, most recently modified first, and keeps one PhotoItem per distinct
     * bucket display name. Because the newest row of each bucket is seen first, a folder's image
     * id and orientation come from its most recently modified image.
     */
    private int loadImageFolders() {
        if (!folders.isEmpty()) {
            folders.clear();
        }

        String[] columns = new String[]{
                Media.BUCKET_DISPLAY_NAME,
                Media._ID, Media.BUCKET_ID,
                Media.ORIENTATION
        };
        String selection = "";
        String order = Media.DATE_MODIFIED + " desc";

        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, columns, selection, null, order);
        if (cursor != null && cursor.moveToFirst()) {
            // Sized to the row count, which is the upper bound on distinct folder names.
            HashSet<String> folderNames = new HashSet<String>(cursor.getCount());

            do {
                String folderName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));

                // Rows with no bucket name are skipped. Buckets are merged by display name, so two
                // buckets named "Camera" with different ids become a single entry using the first
                // bucket id seen.
                if (folderName != null && !folderNames.contains(folderName)) {
                    PhotoItem folder = new PhotoItem(
                            cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID)),
                            folderName,
                            cursor.getString(cursor.getColumnIndex(Media._ID)),
                            cursor.getInt(cursor.getColumnIndex(Media.ORIENTATION)));
                    folders.add(folder);
                    folderNames.add(folderName);
                }

                // The loop ends after the last row, and the cursor is closed on that exit.
                if (cursor.isLast() || !cursor.moveToNext()) {
                    cursor.close();
                    break;
                }
            } while (true);
        }

        return folders.size();
    }

    /**
     * Same walk as loadImageFolders over the video table; orientation is always passed as 0.
     */
    private int loadVideoFolders() {
        String[] columns = new String[]{
                Video.Media.BUCKET_DISPLAY_NAME,
                Video.Media._ID, Video.Media.BUCKET_ID
        };
        String selection = "";
        String order = Video.Media.DATE_MODIFIED + " desc";

        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, columns, selection, null, order);
        if (cursor != null && cursor.moveToFirst()) {
            HashSet<String> folderNames = new HashSet<String>(cursor.getCount());

            do {
                String folderName = cursor.getString(cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME));

                // Unlike the image query, this does not clear the list before adding.
                if (!folderNames.contains(folderName)) {
                    PhotoItem folder = new PhotoItem(
                            cursor.getString(cursor.getColumnIndex(Video.Media.BUCKET_ID)),
                            folderName,
                            cursor.getString(cursor.getColumnIndex(Video.Media._ID)),
                            0);
                    folders.add(folder);
                    folderNames.add(folderName);
                }

                if (cursor.isLast() || !cursor.moveToNext()) {
                    cursor.close();
                    break;
                }
            } while (true);
        }

        return folders.size();
    }

    /**
     * With true, the needed permissions are checked or requested first; the grant callbacks call
     * back with false to go straight to loading. Modes 0 and 1 use the storage helper below API 34
     * and direct media checks from API 34 on. Mode 2 needs the camera permission.
     */
    private void checkPermissionsAndLoad(boolean skipMediaImages) {
        if (skipMediaImages && (mode == 0 || mode == modePhoto)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Returns here while permission is pending; a grant calls back with false, and a
                // denial shows a dialog whose OK button closes the fragment.
                if (!storagePermissions.requestPermission(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionsAndLoad(false);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        new AlertBuilder.DialogBuilder(activity)
                                .title(ResourceIds.permissionsGuideSettings)
                                .content(Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU
                                        ? ResourceIds.권한미허용_이용불가안내_사진
                                        : ResourceIds.권한미허용_이용불가안내_저장공간읽기)
                                .positiveText(ResourceIds.ok)
                                .onPositive(new AlertBuilder.SingleButtonCallback() {
                                    @Override
                                    public void onClick(AlertBuilder dialog, DialogAction which) {
                                        FragmentUtils.removeFragmentSlideDown(activity, PhotoFolderFragment.this);
                                    }
                                })
                                .cancelable(false)
                                .show();
                    }
                })) {
                    return;
                }
            } else {
                // Video mode (1) reads videos, which need their own media permission.
                final String mediaPermission = mode == 1 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
                int readMedia = ContextCompat.checkSelfPermission(activity, mediaPermission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                int readMediaVisual = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                // Loading continues when the user-selected permission is granted; it comes with
                // full access and with access to selected photos only.
                if (readMediaVisual == 0) {
                    // Inside this branch the user-selected permission is missing, so only
                    // readMedia matters. If full image or video access is held, both permissions
                    // are requested again.
                    if (readMedia != 0 || readMediaVisual != 0) {
                        mediaPermissionLauncher.launch(new String[]{
                                mediaPermission,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        });
                        return;
                    }
                    // Neither permission is held. On OK the app settings open if the system would
                    // show a rationale for both permissions; otherwise a new request is launched.
                    new AlertBuilder.DialogBuilder(activity)
                            .title(ResourceIds.permissionsGuideSettings)
                            .content(ResourceIds.readMediaImages_OS14Over)
                            .positiveText(ResourceIds.ok)
                            .cancelable(false)
                            .onPositive(new AlertBuilder.SingleButtonCallback() {
                                @Override
                                public void onClick(AlertBuilder dialog, DialogAction which) {
                                    if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                            mediaPermission) && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                                    activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                                        AppIntents.openAppSettings(activity);
                                        awaitingSettingsReturn = true;
                                    } else {
                                        mediaPermissionLauncher.launch(new String[]{
                                                mediaPermission,
                                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                                        });
                                    }
                                }
                            })
                            .show();
                    return;
                }
            }
        } else if (skipMediaImages && mode == 2 && !cameraPermissions.requestPermission(new Runnable() {
            @Override
            public void run() {
                checkPermissionsAndLoad(false);
            }
        }, new Runnable() {
            @Override
            public void run() {
                DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                        ResourceIds.cameraTakepicture1, ResourceIds.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes only when the denial came from this mode-2 request, not
                                // from the toolbar camera button, which stores 3.
                                if (pendingPermissionRequest == 2) {
                                    FragmentUtils.removeFragmentSlideDown(activity, PhotoFolderFragment.this);
                                }
                            }
                        }, null);
            }
        })) {
            pendingPermissionRequest = 2;
            return;
        }

        // A mode outside 0–2 loads nothing, but the bottom button is still relabelled.
        switch (mode) {
            case 0:
                loadImageFolders();
                setupFolderAdapter(1);
                break;
            case 1:
                loadVideoFolders();
                setupFolderAdapter(2);
                break;
            case 2:
                // Mode 2 starts a fresh capture at once, and the flag makes a cancelled capture
                // close the fragment.
                cameraCapture = new CameraCapture(activity);
                cameraCapture.startImageCapture(53);
                awaitingCameraResult = true;
                break;
        }

        Button cancelButton = rootLayout.findViewById(ViewIds.btnBottomPositive);
        cancelButton.setText(ResourceIds.cancel);
    }

    private void registerPermissionLaunchers() {
        // The permission helpers and the launcher belong to the main activity's single instance.
        // The callback set here is on that activity, where this fragment installs it each time it
        // creates its view.
        HlcViewPagerActivity mainActivity = HlcViewPagerActivity.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mediaPermissionLauncher = mainActivity.getPermissionLauncher();
            mainActivity.setPermissionCallback(new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // The launches in checkPermissionsAndLoad request READ_MEDIA_VIDEO for mode 1,
                    // so the READ_MEDIA_IMAGES key is missing (null) and only the user-selected
                    // entry decides in that case.
                    Boolean photoGranted = result.get(Manifest.permission.READ_MEDIA_IMAGES);
                    Boolean videoGranted = result.get(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

                    // Full image access or access to selected photos only both load.
                    if ((photoGranted != null && photoGranted) || (videoGranted != null && videoGranted)) {
                        checkPermissionsAndLoad(false);
                    } else {
                        new AlertBuilder.DialogBuilder(activity)
                                .title(ResourceIds.permissionsGuideSettings)
                                .content(ResourceIds.권한미허용_이용불가안내_사진)
                                .positiveText(ResourceIds.ok)
                                .onPositive(new AlertBuilder.SingleButtonCallback() {
                                    @Override
                                    public void onClick(AlertBuilder dialog, DialogAction which) {
                                        FragmentUtils.removeFragmentSlideDown(activity, PhotoFolderFragment.this);
                                    }
                                })
                                .cancelable(false)
                                .show();
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            // API 33 and lower levels share one storage helper but set different explanation
            // messages.
            storagePermissions = mainActivity.getPhotoPermission();
            storagePermissions.setMessageRes(ResourceIds.extStorageReadImportPhoto_OS13);
        } else {
            storagePermissions = mainActivity.getPhotoPermission();
            storagePermissions.setMessageRes(ResourceIds.extStorageReadImportPhoto1);
        }

        // The camera helper is needed on every API level, for mode 2 and for the toolbar camera
        // button.
        cameraPermissions = mainActivity.getCameraPermission();
    }
}
