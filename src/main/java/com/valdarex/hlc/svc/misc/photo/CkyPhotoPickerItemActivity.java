/*
 * Shows a grid of the media in one storage folder, images or videos depending on the pick type,
 * and lets the user add them to the app's shared pending list. The grid adapter is given the
 * maximum pick count. loadFolderItems queries MediaStore for the folder, newest first, before the
 * adapter is built on those results and the shared list. Confirming with pick type 0 opens the
 * edit screen at the first entry, unless nothing is picked; other types hand the picked list to
 * SaveImageTask. When the edit screen returns RESULT_OK with request code 55, this screen finishes
 * with RESULT_OK too.
 */
package com.valdarex.hlc.svc.misc.photo;

import app.photo2.PhotoItem;
import app.photo2.PhotoPickerAdapter;
import app.photo2.SaveImageTask;
import app.photo2.Thumbnails;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;

import com.valdarex.hlc.base.activity.HlcBaseActivity;

import ads.banner.AdManager;

import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.util.AppIntents;
import app.util.CursorUtils;

import ui.ToolbarBuilder;

import java.util.ArrayList;
import java.util.Locale;

public final class CkyPhotoPickerItemActivity extends HlcBaseActivity implements View.OnClickListener {

  private int maxCount;
  private int pickType; // 0: image 1: video
  private int cropAspectX;
  private int cropAspectY;

  private String folderId;

  private ToolbarBuilder bottomBar;

  private TextView selectCountText;

  private GridView photoGrid;
  /**
   * Folder contents, refilled by loadFolderItems.
   */
  private ArrayList photoItems = new ArrayList<>();
  /**
   * The same list object the edit and crop screens read, so picks made here are what they show.
   */
  private ArrayList pickedItems;
  private RelativeLayout rootLayout;
  private PhotoPickerAdapter gridAdapter;

  View.OnClickListener titleClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int id = v.getId();
          if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
            switch (pickType) {
              case 0:
                // Confirming with nothing picked shows a notice and stays on this screen.
                if (pickedItems.size() == 0) {
                  DialogHelper.showAlertWithMessage(CkyPhotoPickerItemActivity.this, 0, DrawableRes.ic_launcher,
                      ResourceIds.notice,
                      "이미지를 선택해 주세요.",
                      ResourceIds.ok,
                      null,
                      null);
                } else {
                  // Starts the preview at the first picked entry; its result arrives as request
                  // code 55.
                  CkyPhotoPickerImageEditActivity.start(CkyPhotoPickerItemActivity.this, 0, cropAspectX, cropAspectY);
                }
                break;
              case 1:
                // Video picks skip the edit screen and go straight to saving.
                new SaveImageTask(CkyPhotoPickerItemActivity.this, pickedItems).execute();
                break;
              default:
                new SaveImageTask(CkyPhotoPickerItemActivity.this, pickedItems).execute();
                break;
            }
          } else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
            finish(); // cancel
          }
        }
      };

  /**
   * Static and always true in this class, so queries always ask for the size and orientation
   * columns.
   */
  private static boolean useMetadata = true;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(LayoutIds.svc_photo_picker_image);

    Intent intent = getIntent();
    // Read under the same key that start and startSingle write.
    pickType = intent.getIntExtra("pickeType", 0);
    // With no extra, one item may be picked.
    maxCount = intent.getIntExtra("pickerMaxCount", 1);
    cropAspectX = intent.getIntExtra("cropAspectX", 0);
    cropAspectY = intent.getIntExtra("cropAspectY", 0);

    folderId = intent.getStringExtra("folderId");

    // Runs before the adapter is created, so the grid starts with the folder's items.
    loadFolderItems(folderId);

    rootLayout = (RelativeLayout) findViewById(ViewIds.lytAllTodayMain);
    selectCountText = (TextView) findViewById(ViewIds.selectCount);

    pickedItems = getApp().getPendingItems2();

    gridAdapter = new PhotoPickerAdapter(this, photoItems, pickedItems, maxCount);
    photoGrid = (GridView) findViewById(ViewIds.photoGrid);
    photoGrid.setAdapter(gridAdapter);

    initBottomBar();
    applyBarColor();
    updateSelectCount();

    // Load banner ad
    AdManager.loadBanner(this, ViewIds.adLayout);
  }

  @Override
  protected void onDestroy() {
    if (gridAdapter != null) {
      // Lets the adapter free what it holds for the grid.
      gridAdapter.release();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
  }

  private void initBottomBar() {
    bottomBar = new ToolbarBuilder(this, rootLayout, titleClickListener);
    bottomBar.setTitle(pickType == 1 ? ResourceIds.selectVideo : ResourceIds.selectPhoto);
    bottomBar.setLeftButton(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));
    bottomBar.setRightButton(DrawableRes.icons8_checkmark_filled, getString(ResourceIds.ok));
  }

  /**
   * Multi-pick of images with request code 51; a null folder starts nothing and returns false. The
   * folder's path is sent as the folder id, which loadFolderItems matches against the bucket id.
   */
  public static boolean start(Activity activity, PhotoItem folderItem, int maxCount, int cropAspectX, int cropAspectY) {
    if (folderItem == null) {
      return false;
    }

    Intent intent = new Intent(activity, CkyPhotoPickerItemActivity.class);
    intent.putExtra("pickeType", 0);
    intent.putExtra("folderId", folderItem.path);
    intent.putExtra("folderName", folderItem.name);
    intent.putExtra("pickerMaxCount", maxCount);
    intent.putExtra("cropAspectX", cropAspectX);
    intent.putExtra("cropAspectY", cropAspectY);

    return AppIntents.startIntentWithResult(
        activity, intent, 51, AnimIds.activity_slideup_100_to_0, AnimIds.activity_hold);
  }

  /**
   * Sets pick type 1 with a limit of 1, so this lists videos from the folder, and confirming goes
   * to SaveImageTask; the request code is 52.
   */
  public static boolean startSingle(Activity activity, PhotoItem folderItem, int cropAspectX, int cropAspectY) {
    if (folderItem == null) {
      return false;
    }

    Intent intent = new Intent(activity, CkyPhotoPickerItemActivity.class);
    intent.putExtra("pickeType", 1);
    intent.putExtra("folderId", folderItem.path);
    intent.putExtra("folderName", folderItem.name);
    intent.putExtra("pickerMaxCount", 1);
    intent.putExtra("cropAspectX", cropAspectX);
    intent.putExtra("cropAspectY", cropAspectY);

    return AppIntents.startIntentWithResult(
        activity, intent, 52, AnimIds.activity_slideup_100_to_0, AnimIds.activity_hold);
  }

  @Override
  protected void onActivityResult(int type, int code, Intent intent) {
    // Only code 55 from the edit screen is handled here; a canceled edit leaves this screen open
    // for more picking.
    switch (type) {
      case 55:
        if (code == Activity.RESULT_OK) {
          setResult(Activity.RESULT_OK);
          finish();
        }
        break;
      default:
        super.onActivityResult(type, code, intent);
        break;
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ViewIds.btnBottomPositive) {
      bottomBar.onPositiveClick();
    } else if (id == ViewIds.btnBottomNegative) {
      bottomBar.onNegativeClick();
    }
  }

  public int getPickType() {
    return pickType;
  }

  /**
   * Returns the number of rows loaded, or 0 when the query returns null or no rows.
   */
  public int loadFolderItems(String folderId) {
    photoItems.clear();

    // Without metadata, only the id and path are read; width, height and size stay 0, and
    // orientation stays -1.
    String[] cols =
        useMetadata
            ? new String[] {
              MediaStore.MediaColumns._ID,
              MediaStore.MediaColumns.DATA,
              MediaStore.MediaColumns.WIDTH,
              MediaStore.MediaColumns.HEIGHT,
              MediaStore.MediaColumns.SIZE,
              MediaStore.Images.ImageColumns.ORIENTATION
            }
            : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};

    int id = 0;
    int orientation = -1;
    int width = 0, height = 0, size = 0;

    String path;

    Uri photoUri;
    // Newest media first.
    String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " desc";

    if (pickType == 0) {
      photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    } else {
      photoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    // Filters by bucket id for both images and videos; String.valueOf turns a null folderId into
    // the text null.
    String where = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
    String[] whereArgs = new String[] {String.valueOf(folderId)};
    Cursor cursor = getContentResolver().query(photoUri, cols, where, whereArgs, sortOrder);
    if (cursor == null) {
      return 0;
    }

    // The first row is read before the loop, so an empty result can close the cursor and return
    // early.
    if (cursor.moveToFirst()) {
      id = CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns._ID, 0);
      path = CursorUtils.getCursorString(cursor, MediaStore.MediaColumns.DATA, null);

      if (useMetadata) {
        width = CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns.WIDTH, 0);
        height = CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns.HEIGHT, 0);
        size = CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns.SIZE, 0);
        orientation =
            CursorUtils.getCursorInt(
                cursor, MediaStore.Images.ImageColumns.ORIENTATION, 0);
      }
      // Missing numeric columns fall back to 0, and a missing path to null.
      photoItems.add(new Thumbnails(id, path, width, height, size, orientation));
    } else {
      CursorUtils.closeCursor(cursor);
      return 0;
    }

    while (cursor.moveToNext()) {
      id = CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns._ID, 0);
      path = CursorUtils.getCursorString(cursor, MediaStore.MediaColumns.DATA, null);

      if (useMetadata) {
        width = CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns.WIDTH, 0);
        height = CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns.HEIGHT, 0);
        size = CursorUtils.getCursorInt(cursor, MediaStore.MediaColumns.SIZE, 0);
        orientation =
            CursorUtils.getCursorInt(
                cursor, MediaStore.Images.ImageColumns.ORIENTATION, 0);
      }
      photoItems.add(new Thumbnails(id, path, width, height, size, orientation));
    }

    CursorUtils.closeCursor(cursor);
    return photoItems.size();
  }

  public void updateSelectCount() {
    // Shows the picked count over the folder's item count, for example 3 / 42.
    selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", pickedItems.size(), photoItems.size()));
  }
}
