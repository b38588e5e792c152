/*
 * Lets the user pick a media folder or capture new media, and passes the result back to the
 * caller. onCreate reads media type, grid columns, max selection and picker option from the
 * intent, then calls checkPermissionsAndLoad. That method asks for storage, media or camera
 * permission when it is missing; otherwise it lists folders (type 0 images, type 1 videos) or
 * starts a camera capture (type 2). A folder click opens the item picker, and onActivityResult
 * relays OK results, turns a captured photo into a pending entry for the editor, and hands
 * captured video to a thumbnail task. pendingPermissionAction records which flow asked for request
 * 999, so onRequestPermissionsResult can resume that flow.
 */
package com.valdarex.hlc.svc.misc.photo;

import android.Manifest;
import android.app.Activity;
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.calendar.AnimIds;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.DialogHelper;
import app.photo2.FolderListAdapter;
import app.photo2.PhotoEntry;
import app.photo2.PhotoItem;
import app.photo2.VideoThumbnailTask;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CameraCapture;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.ResourceHelper;

import ads.banner.AdManager;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import ui.ToolbarBuilder;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Folder view for selecting photo/video.
 *
 *
 */
public final class CkyPhotoPickerFolderActivity extends HlcBaseFragmentActivity implements View.OnClickListener {
	/**
	 * These values are stored in pendingPermissionAction to tell which flow started permission
	 * request 999.
	 */
	private final int photoMode = 1;
	private final int videoMode = 2;
	private final int cameraMode = 3;
	
	private int pendingPermissionAction;
	
	private RelativeLayout mainLayout;
	private ListView folderList;
	private FolderListAdapter folderAdapter;

	private ArrayList folders;
	private int mediaType;
	private int gridColumns;
	private int maxSelect;
	/**
	 * Set when capture starts straight away in type 2, so that cancelling the camera closes this
	 * screen.
	 */
	private boolean finishOnCancel;
	private int pickerOption;
	private CameraCapture cameraHelper;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// When the inherited introShown flag is set, the rest of setup is skipped.
		if (introShown) {
			return;
		}

		setContentView(LayoutIds.svc_photo_picker_folder);

		final Intent i = getIntent();
		mediaType = i.getIntExtra("2973126251", 0);
		gridColumns = i.getIntExtra("2973126252", 1);
		maxSelect = i.getIntExtra("2973126253", 0);
		pickerOption = i.getIntExtra("2973126254", 0);
		folders = new ArrayList();

		mainLayout = (RelativeLayout) findViewById(ViewIds.lytAllTodayMain);
		folderList = (ListView) findViewById(ViewIds.folderList);

		setupToolbar();
		applyBarColor();
		getApp().getPendingItems();

		checkPermissionsAndLoad();
	}

	private void setupToolbar() {
		final ToolbarBuilder builder = new ToolbarBuilder(this, mainLayout, clickListener);
		// Type 1 gets the video title; every other type gets the photo title.
		builder.setTitle(mediaType == 1 ? ResourceIds.selectVideo : ResourceIds.selectPhoto);
		builder.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
	}

	/**
	 * Shows the folders and opens the item picker for the selected one.
	 */
	private void setupFolderList(int listType) {
		// listType is 1 for image folders and 2 for video folders, matching the calls in
		// checkPermissionsAndLoad.
		folderAdapter = new FolderListAdapter(this, listType, folders);
		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView a, View v, int pos, long id) {
				// pos indexes folders directly, so the adapter must show the folders in list
				// order.
				final PhotoItem photoItem = (PhotoItem) folders.get(pos);
				// Video folders open the single-select picker; other types pass gridColumns to the
				// grid picker.
				if (mediaType == 1) {
					CkyPhotoPickerItemActivity.startSingle(CkyPhotoPickerFolderActivity.this, photoItem, maxSelect, pickerOption);
				} else {
					CkyPhotoPickerItemActivity.start(CkyPhotoPickerFolderActivity.this, photoItem, gridColumns, maxSelect, pickerOption);
				}
			}
		});
	}

	/**
	 * Loads one entry per image folder, newest first.
	 */
	private int loadImageFolders() {
		// Clearing first keeps a reload after a permission grant from adding duplicate folders.
		if (!folders.isEmpty()) {
			folders.clear();
		}
		// Rows are sorted newest-modified first, so the first row seen for each folder supplies
		// the stored id and orientation of that folder's newest image.
		final String[] projection = {"bucket_display_name", "_id", "bucket_id", "orientation"};
		final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
		if (cursor != null && cursor.moveToFirst()) {
			// Folders are deduplicated by display name. Two buckets with the same name give one
			// entry that holds the first bucket id seen.
			final HashSet bucketIds = new HashSet(cursor.getCount());
			String id;
			do {
				id = CursorUtils.getCursorString(cursor, "bucket_display_name", null);
				// Rows with no display name are skipped.
				if (id != null && !bucketIds.contains(id)) {
					folders.add(new PhotoItem(CursorUtils.getCursorString(cursor, "bucket_id", null),
							id,
							CursorUtils.getCursorString(cursor, "_id", null),
							CursorUtils.getCursorInt(cursor, "orientation", 0)));
					bucketIds.add(id);
				}
				// Stops after the last row; the loop condition would also end there.
				if (cursor.isLast()) {
					break;
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
		return folders.size();
	}

	/**
	 * Loads one entry per video folder, newest first.
	 */
	private int loadVideoFolders() {
		// Works like loadImageFolders without the orientation column, so each item gets
		// orientation 0. It appends to folders without clearing them, and a null display name
		// becomes an entry of its own.
		final String[] projection = {"bucket_display_name", "_id", "bucket_id"};
		final Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "", null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc");
		if (cursor != null && cursor.moveToFirst()) {
			final HashSet bucketIds = new HashSet(cursor.getCount());
			String id;
			do {
				id = CursorUtils.getCursorString(cursor, "bucket_display_name", null);
				if (!bucketIds.contains(id)) {
					folders.add(new PhotoItem(CursorUtils.getCursorString(cursor, "bucket_id", null),
							id,
							CursorUtils.getCursorString(cursor, "_id", null), 0));
					bucketIds.add(id);
				}
			} while (!cursor.isLast() && cursor.moveToNext());
			cursor.close();
		}
		return folders.size();
	}

	private final void checkPermissionsAndLoad(){
		// Types 0 and 1 need read access and type 2 needs the camera; any other type skips the
		// checks.
		switch (mediaType) {
		case 0:
		case 1:
			final int apiLevel = Build.VERSION.SDK_INT;
			// API 33 and above read images through READ_MEDIA_IMAGES and videos through
			// READ_MEDIA_VIDEO; older versions use READ_EXTERNAL_STORAGE.
			final String readImagesPermission = (apiLevel >= Build.VERSION_CODES.TIRAMISU) ? ((mediaType == 1) ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES) : Manifest.permission.READ_EXTERNAL_STORAGE;
			// From API 34 the partial-access permission is requested too; either full access or
			// the partial-access permission is enough.
			final String[] permissionArray = (apiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ? new String[]{readImagesPermission, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED} : new String[]{readImagesPermission};
			// The prompt is skipped when every listed permission is granted or, on API 34 and
			// above, when user-selected access alone is granted. Example: on API 34 with only
			// partial access, the first check fails, the second passes, and loading continues.
			if (!AppIntents.hasAllPermissions(this, permissionArray) && !(apiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && AppIntents.hasAllPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}))){
				// The notice text depends on whether the device runs API 33 or above.
				final int notice_resid = apiLevel >= Build.VERSION_CODES.TIRAMISU ? ResourceIds.extStorageReadImportPhoto_OS13 : ResourceIds.extStorageReadImportPhoto1;
				DialogHelper.showSimpleAlert(this, 0, DrawableRes.ic_launcher, ResourceIds.permissionSettings, notice_resid, ResourceIds.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						// Permission is requested only after the user confirms the explanation;
						// the result comes back in onRequestPermissionsResult.
						pendingPermissionAction = photoMode;
						AppIntents.requestPermissions(CkyPhotoPickerFolderActivity.this, permissionArray, 999);
					}
				}, null);
				// Returns with nothing loaded; loading resumes once permission is granted.
				return;
			}
			break;

		case 2:
			final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
			if (!AppIntents.hasAllPermissions(this, cameraPermissions)){
				DialogHelper.showSimpleAlert(this, 0, DrawableRes.ic_launcher, ResourceIds.permissionSettings, ResourceIds.cameraTakepicture2, ResourceIds.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						// The camera flow records videoMode; on denial the camera notice then
						// closes the screen, and on a grant this method is run again.
						pendingPermissionAction = videoMode;
						AppIntents.requestPermissions(CkyPhotoPickerFolderActivity.this, cameraPermissions, 999);
					}
				}, null);
				return;
			}
			break;

		}

		// Reached only when the needed permissions are held.
		switch (mediaType) {
		case 0:
			loadImageFolders();
			setupFolderList(1);
			break;

		case 1:
			loadVideoFolders();
			setupFolderList(2);
			break;

		case 2:
			// Type 2 starts a photo capture at once under request 53. finishOnCancel makes a
			// cancelled capture close the screen.
			cameraHelper = new CameraCapture(this);
			cameraHelper.startImageCapture(53);
			finishOnCancel = true;
			break;

		}

		((Button) findViewById(ViewIds.btnBottomPositive)).setText(ResourceIds.cancel);

		AdManager.loadBanner(this, ViewIds.adLayout);

	}

	/**
	 * Launch activity for result.
	 */
	public static boolean launchWithOptions(Activity a, int mediaType, int gridColumns, int maxSelect, int pickerOption, int requestCode) {
		// These extra keys must match the ones onCreate reads.
		final Intent i = new Intent(a, CkyPhotoPickerFolderActivity.class);
		i.putExtra("2973126251", mediaType);
		i.putExtra("2973126252", gridColumns);
		i.putExtra("2973126253", maxSelect);
		i.putExtra("2973126254", pickerOption);
		return AppIntents.startIntentWithResult(a, i, requestCode, AnimIds.activity_slideup_100_to_0, AnimIds.activity_hold);
	}

	/**
	 * Launch activity for result.
	 */
	public static boolean launch(Activity a, int gridColumns, int requestCode) {
		// Shortcut for image folders with maxSelect 0 and pickerOption 0.
		return launchWithOptions(a, 0, gridColumns, 0, 0, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// For requests 51, 52 and 55, an OK result is passed unchanged to this activity's caller,
		// which then closes. Otherwise pending items are flushed, and in camera-only mode the
		// screen closes because it has no folder list.
		case 51:
		case 52:
		case 55:
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, data);
			
				finish();
				return;
			}
			getApp().flushPendingItems();
			if (mediaType == 2) {
				finish();
			}
			break;
			
		case 53:
			// The captured photo is saved as a JPEG under a fixed cache path, replacing any
			// earlier file. It also gets a square thumbnail of takePhotoThumbSize and its saved
			// dimensions, and is added to the pending list before the editor opens.
			if (resultCode == Activity.RESULT_OK) {
				Bitmap bitmap = null;
				Bitmap scaledBitmap;
				int width;
				String path;
				BitmapFactory.Options options;
				PhotoEntry photoEntry;
				
				// Any exception while loading or saving drops the capture and adds no pending
				// entry.
				try {
					bitmap = cameraHelper.loadCapturedBitmap(data);
					if (bitmap != null) {
						path = FileUtils.getCacheDirPath(this) + "_TAKEPHOTO.jpg";
						FileUtils.deleteFile(path);
						if (BitmapUtils.saveAsJpeg(bitmap, path)) {
							width = ResourceHelper.getDimensionPixelSize(DimenRes.takePhotoThumbSize);
							scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, width);
							
							// read the saved image's dimensions without decoding it
							options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path, options);
							
							photoEntry = new PhotoEntry();
							photoEntry.thumbnail = scaledBitmap;
							photoEntry.path = path;
							photoEntry.width = options.outWidth;
							photoEntry.height = options.outHeight;
							
							getApp().getPendingItems2().add(photoEntry);
							CkyPhotoPickerImageEditActivity.start(this, 0, maxSelect, pickerOption);
						}
						// The full-size capture is recycled whether or not saving worked; the
						// entry keeps only the thumbnail and the file path.
						BitmapUtils.recycle(bitmap);
					}
				} catch (Exception ignore) {
				}
				
			} else {
				// Only the first cancel after a direct start closes the screen; the flag is then
				// cleared.
				if (finishOnCancel) {
					finishOnCancel = false;
					finish();
				}
			}
			break;
			
		// Result of a video capture started from the title bar.
		case 54:
			if (resultCode == Activity.RESULT_OK) {
				// The video result is handed to VideoThumbnailTask as its content Uri.
				new VideoThumbnailTask(this).execute(new Uri[]{data.getData()});
			} else {
				if (finishOnCancel) {
					finishOnCancel = false;
					finish();
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Slides down on pause to mirror the slide-up used by the launch methods.
		overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
	}

	@Override
	protected void onDestroy() {
		if (folderAdapter != null) {
			// Folder thumbnails are released before the base class tears down the activity.
			folderAdapter.recycleThumbnails();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The bottom button, labelled Cancel once loading finishes, closes the screen.
		if (v.getId() == ViewIds.btnBottomPositive) {
			finish();
		}
	}

	/**
	 * Handles the title bar. The right button checks camera permission, then captures an image for
	 * type 0 or a video otherwise; the left button closes the screen.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
				final String[] permissionArray = new String[]{Manifest.permission.CAMERA};
				if (!AppIntents.hasAllPermissions(CkyPhotoPickerFolderActivity.this, permissionArray)){
					DialogHelper.showSimpleAlert(CkyPhotoPickerFolderActivity.this, 0, DrawableRes.ic_launcher, ResourceIds.permissionSettings, ResourceIds.cameraTakepicture2, ResourceIds.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
							pendingPermissionAction = cameraMode;
							AppIntents.requestPermissions(CkyPhotoPickerFolderActivity.this, permissionArray, 999);
						}
					}, null);
					return;
				}

				// Created on first use and reused for later captures.
				if (cameraHelper == null) {
					cameraHelper = new CameraCapture(CkyPhotoPickerFolderActivity.this);
				}
				if (mediaType == 0) {
					cameraHelper.startImageCapture(53);
				} else {
					cameraHelper.startVideoCapture(54);
				}
				return;
			}
			if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				finish();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		final int requestCodeList = requestCode;
		// Every permission request from this activity uses code 999; other codes go to the base
		// class.
		if (requestCodeList == 999){
			// On API 34 and above, a photo request that ended with partial access counts as
			// granted, so loading resumes even if full read access was denied.
			if (pendingPermissionAction == photoMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && AppIntents.hasAllPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED})){
				checkPermissionsAndLoad();
				return;
			}
			// The first denied permission ends handling. The photo flow shows a notice and closes,
			// while both camera flows show the camera notice, which closes the screen only for
			// videoMode and keeps the folder list for cameraMode.
			for (int grantResult : grantResults){
				if (grantResult != PackageManager.PERMISSION_GRANTED){
					if (pendingPermissionAction == photoMode){
						DialogHelper.showSimpleAlert(CkyPhotoPickerFolderActivity.this, 0, DrawableRes.ic_launcher, ResourceIds.notice, ResourceIds.extStorageReadWriteImportMoveFile, ResourceIds.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which){
								finish();
							}
						}, null);
						return;
					} else if (pendingPermissionAction == videoMode || pendingPermissionAction == cameraMode){
						DialogHelper.showSimpleAlert(CkyPhotoPickerFolderActivity.this, 0, DrawableRes.ic_launcher, ResourceIds.notice, ResourceIds.cameraTakepicture1, ResourceIds.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which){
								if (pendingPermissionAction == videoMode){
									finish();
								}
							}
						}, null);
						return;
					}
					return;
				}
			}

			// With everything granted, the photo and video flows re-run the check and load, and
			// cameraMode replays the title-button click to start the capture.
			if (pendingPermissionAction == photoMode){
				checkPermissionsAndLoad();
			} else if (pendingPermissionAction == videoMode){
				checkPermissionsAndLoad();
			} else if (pendingPermissionAction == cameraMode){
				clickListener.onClick(findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
