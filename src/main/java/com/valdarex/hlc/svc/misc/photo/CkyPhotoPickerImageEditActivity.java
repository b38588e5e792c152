/*
 * Previews the app's shared pending photo list in a pager, one page per entry, and lets the user
 * rotate or crop the current photo before confirming. Pages register their bitmap and layout by
 * index through registerPage and unregisterPage. The current index and layout are tracked from
 * page-change callbacks, and rotate and crop act on that index. Rotate writes a 90-degree copy as
 * JPEG to the cache directory and updates the entry. Crop launches the crop screen with request
 * code 56 and, on RESULT_OK, decodes the entry's new path into the current page. The check button
 * returns RESULT_OK to the caller, and the back button finishes without setting a result.
 */
package com.valdarex.hlc.svc.misc.photo;

import app.photo2.PhotoEntry;
import app.photo2.PhotoPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.valdarex.hlc.base.activity.HlcBaseActivity;
import com.valdarex.hlc.svc.misc.photo.view.CkyImageViewForViewPager;
import com.valdarex.hlc.svc.misc.photo.view.CkyOutlineTextView;

import ads.banner.AdManager;

import app.calendar.AnimIds;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.LogUtils;

import screen.ScreenMetrics;

import ui.ToolbarBuilder;

import java.util.ArrayList;

public final class CkyPhotoPickerImageEditActivity extends HlcBaseActivity implements View.OnClickListener {

  /**
   * Initial capacity for both per-page maps, not a limit on the number of pages.
   */
  private final int maxSelection = 10;

  /**
   * Size of the pending list at creation; 0 when that list is null.
   */
  private int itemCount;

  /**
   * The page that rotate and crop act on.
   */
  private int currentPosition;
  /**
   * The page before the last selection, compared with currentPosition when scrolling settles.
   */
  private int previousPosition;

  private int cropAspectX;
  private int cropAspectY;

  /**
   * Set while dragging, settling or scrolling, and cleared on idle.
   */
  private boolean isPageScrolling;
  /**
   * Paging setting applied when scrolling settles on the same page; it is reset to true after each
   * idle.
   */
  private boolean allowPaging = true;

  private String outputDir;

  private ToolbarBuilder bottomBar;

  private ArrayList pickerItems;
  private PhotoPagerAdapter pagerAdapter;
  private CkyImageViewForViewPager viewPager;

  private RelativeLayout mainLayout;
  private RelativeLayout currentLayout;

  private CkyOutlineTextView pageIndexText;

  /**
   * Bitmap shown on each page, keyed by page index; an entry is recycled when it is replaced or
   * unregistered.
   */
  private SparseArray bitmaps = new SparseArray<Bitmap>(maxSelection);
  /**
   * Page layouts keyed by index; onPageSelected takes currentLayout from here, and
   * setCurrentBitmap draws into its first child.
   */
  private SparseArray thumbnailLayouts = new SparseArray<RelativeLayout>(maxSelection);

  View.OnClickListener titleClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int id = v.getId();
          // The right button confirms with RESULT_OK; the left button finishes with Android's
          // default canceled result.
          if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
            setResult(Activity.RESULT_OK);
            finish();
          } else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
            finish();
          }
        }
      };

  public int getItemCount() {
    return itemCount;
  }

  /**
   * Stores a page's bitmap and layout under its index and recycles any bitmap already held there.
   * The first layout registered becomes currentLayout, so rotate can work before any page-change
   * callback.
   */
  public void registerPage(int index, RelativeLayout thumbnailLayout, Bitmap bitmap) {
    Bitmap obsoleteBitmap = (Bitmap) bitmaps.get(index);
    BitmapUtils.recycle(obsoleteBitmap);
    bitmaps.put(index, bitmap);
    thumbnailLayouts.put(index, thumbnailLayout);
    if (currentLayout == null) {
      currentLayout = thumbnailLayout;
    }
  }

  public void unregisterPage(int index) {
    // Negative indices are ignored, and only keys present in a map are removed from it.
    if (index >= 0) {
      // Only indices present in each map are recycled and removed.
      if (bitmaps.indexOfKey(index) >= 0) {
        Bitmap obsoleteBitmap = (Bitmap) bitmaps.get(index);
        BitmapUtils.recycle(obsoleteBitmap);
        bitmaps.remove(index);
      }
      if (thumbnailLayouts.indexOfKey(index) >= 0) {
        thumbnailLayouts.remove(index);
      }
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(LayoutIds.svc_photo_picker_image_edit);

    Intent intent = getIntent();
    currentPosition = intent.getIntExtra("initPosition", 0);
    // Read under the same key that startWithIntent writes.
    cropAspectX = intent.getIntExtra("cropAaspectX", 0);
    cropAspectY = intent.getIntExtra("cropAspectY", 0);

    pickerItems = getApp().getPendingItems2();
    if (pickerItems != null) {
      itemCount = pickerItems.size();
    }
    // Out-of-range start positions, and any position when the list is empty or null, fall back to
    // the first page.
    if (currentPosition < 0 || currentPosition >= itemCount) {
      currentPosition = 0;
    }

    // Rotated files are written here; in onClickRotate, only files under this directory are
    // deleted.
    outputDir = FileUtils.getCacheDirPath(this);

    mainLayout = findViewById(ViewIds.lytMain);

    // Page index text paints
    pageIndexText = findViewById(ViewIds.ctvPageIndex);
    int textSize = ScreenMetrics.getDimensionPixelSize(DimenRes.imageViewPagerIndexTextSize);
    pageIndexText.setPaints(
        BitmapUtils.createTextPaint(Color.WHITE, textSize, Paint.Align.CENTER),
        BitmapUtils.createTextPaint(Color.DKGRAY, textSize, Paint.Align.CENTER),
        false);

    initBottomBar();
    applyBarColor();

    pagerAdapter = new PhotoPagerAdapter(this);

    viewPager = (CkyImageViewForViewPager) findViewById(ViewIds.viewPager);
    // Keeps one page on each side of the current one loaded.
    viewPager.setOffscreenPageLimit(1);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrollStateChanged(int state) {
            switch (state) {
              case ViewPager.SCROLL_STATE_DRAGGING:
                // Records the page the drag started from.
                currentPosition = viewPager.getCurrentItem();
                isPageScrolling = true;
                break;
              case ViewPager.SCROLL_STATE_SETTLING:
                isPageScrolling = true;
                break;
              case ViewPager.SCROLL_STATE_IDLE:
                isPageScrolling = false;
                if (currentPosition != previousPosition) {
                  // 다른 페이지로 이동했으면 페이징 허용
                  viewPager.setPagingEnabled(true);
                } else {
                  // 같은 페이지면 allowPaging 값에 따름
                  viewPager.setPagingEnabled(allowPaging);
                }
                // Reset so that a later settle on the same page enables paging unless allowPaging
                // is cleared again.
                allowPaging = true;
                break;
            }
          }

          @Override
          public void onPageScrolled(
              int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll movement turns paging back on.
            isPageScrolling = true;
            viewPager.setPagingEnabled(true);
          }

          @Override
          public void onPageSelected(int position) {
            // Keeps the old page so the idle handler can tell whether the page changed.
            previousPosition = currentPosition;
            currentPosition = position;
            // May be null until that page has registered its layout; setCurrentBitmap then only
            // stores the bitmap.
            currentLayout = (RelativeLayout) thumbnailLayouts.get(position);
            // The counter is 1-based: position 2 of 5 entries reads 3/5.
            pageIndexText.setText((currentPosition + 1) + "/" + itemCount);
            pageIndexText.invalidate();
          }
        });

    // Show the initial entry
    viewPager.setCurrentItem(currentPosition, true);
    viewPager.setPagingEnabled(true);

    // Load banner ad
    AdManager.loadBanner(this, ViewIds.adLayout);
  }

  @Override
  protected void onDestroy() {
    // Recycles the stored bitmaps and clears both maps, but only when at least one bitmap is held.
    if (bitmaps != null) {
      int size = bitmaps.size();
      if (size > 0) {
        for (int i = 0; i < size; i++) {
          BitmapUtils.recycle((Bitmap) bitmaps.get(i));
        }
        bitmaps.clear();
        if (thumbnailLayouts != null) {
          thumbnailLayouts.clear();
        }
      }
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
  }

  private void initBottomBar() {
    bottomBar = new ToolbarBuilder(this, mainLayout, titleClickListener);
    bottomBar.setTitle(ResourceIds.preview);
    bottomBar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
    bottomBar.setRightIcon(DrawableRes.icons8_checkmark_filled);

    // Needs pageIndexText, which is why onCreate looks it up before calling this method.
    pageIndexText.setText((currentPosition + 1) + "/" + itemCount);
  }

  public static boolean start(Activity activity, int currentIndex, int cropAspectX, int cropAspectY) {
    Intent intent = new Intent(activity, CkyPhotoPickerImageEditActivity.class);
    return startWithIntent(activity, intent, currentIndex, cropAspectX, cropAspectY);
  }

  private static boolean startWithIntent(Activity activity, Intent intent, int currentIndex, int cropAspectX, int cropAspectY) {
    // A negative index leaves out the extra, so onCreate starts at page 0.
    if (currentIndex >= 0) {
      intent.putExtra("initPosition", currentIndex);
    }
    intent.putExtra("cropAaspectX", cropAspectX);
    intent.putExtra("cropAspectY", cropAspectY);
    // Request code 55 is the one the item picker screen checks in its onActivityResult.
    return AppIntents.startIntentWithResult(
        activity,
        intent,
        55,
        AnimIds.activity_slideup_100_to_0,
        AnimIds.activity_hold);
  }

  @Override
  protected void onActivityResult(int type, int code, Intent intent) {
    super.onActivityResult(type, code, intent);
    switch (type) {
      // 56 is the crop screen's request code; that screen has already saved the crop and changed
      // the shared entry's path, so the new file is decoded from that path.
      case 56:
        if (code == Activity.RESULT_OK) {
          PhotoEntry pickerItem = (PhotoEntry) pickerItems.get(currentPosition);
          Bitmap cropBitmap = BitmapUtils.decodeScaled(pickerItem.path);
          if (cropBitmap != null) {
            // Replaces the current page image; the bitmap is stored under currentPosition and
            // recycled later like the others.
            setCurrentBitmap(cropBitmap);
            Bitmap thumbnail = BitmapUtils.squareThumbnail(cropBitmap);
            // Stored as the secondary bitmap; the crop screen set the primary one from the same
            // crop.
            pickerItem.setSecondaryBitmap(thumbnail, true);
          }
        }
        break;
    }
  }

  private void setCurrentBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }

    // The page layout's first child is used as its image view.
    ImageView imageView = currentLayout != null ? (ImageView) currentLayout.getChildAt(0) : null;
    if (imageView != null) {
      imageView.setImageBitmap(bitmap);
    }
    // 인덱스별 비트맵을 저장(저장된 비트맵은 액티비티 종료 시 recycle됨)
    bitmaps.put(currentPosition, bitmap);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ViewIds.btnBottomPositive) {
      bottomBar.onPositiveClick(); // ok
    } else if (id == ViewIds.btnBottomNegative) {
      bottomBar.onNegativeClick(); // cancel
    }
  }

  public void onClickCrop(View v) {
    // The result comes back as request code 56 in onActivityResult.
    CkyPhotoPickerImageCropActivity.start(this, currentPosition, cropAspectX, cropAspectY);
  }

  public void onClickRotate(View v) {
    if (pickerItems == null) {
      return;
    }
    PhotoEntry pickerItem = (PhotoEntry)pickerItems.get(currentPosition);
    // Rotates the bitmap on screen, not a fresh decode of the file.
    Bitmap sourceBitmap = (Bitmap)bitmaps.get(currentPosition);
    Bitmap rotateBitmap = BitmapUtils.rotate(sourceBitmap, 90);

    // Nothing changes when rotation fails, returns the same object, or no page layout is known
    // yet.
    if (rotateBitmap == null || rotateBitmap == sourceBitmap || currentLayout == null) {
      return;
    }

    // The old bitmap is recycled before setCurrentBitmap puts the rotated one under the same
    // index.
    BitmapUtils.recycle(sourceBitmap);

    setCurrentBitmap(rotateBitmap);

    // Get output path
    String path;
    try {
      // Paths with a directory part keep their file name in the cache directory; otherwise a
      // time-based .jpg name is used. Rotation saves JPEG even for a PNG source.
      int index = pickerItem.path.lastIndexOf('/');
      if (index > 0) {
        path = outputDir + FileUtils.getFileName(pickerItem.path);
      } else {
        path = outputDir + System.currentTimeMillis() + ".jpg";
      }
      // Clears any earlier file of the same name, such as one from a previous rotation of this
      // entry.
      FileUtils.deleteFile(path);

      // Save to file
      if (BitmapUtils.saveAsJpeg(rotateBitmap, path)) {
        pickerItem.path = path;
        // The thumbnail name is the image path plus _thumb; for example, cache path a.jpg becomes
        // a.jpg_thumb.
        String thumbnailFilename = path + "_thumb";

        // Create thumbnail bitmap & set
        Bitmap thumbnailBitmap = BitmapUtils.squareThumbnail(rotateBitmap);
        if (thumbnailBitmap != null) {
          pickerItem.setPrimaryBitmap(thumbnailBitmap, true);
          if (pickerItem.path != null
              && !CursorUtils.equalsIgnoreCaseNullSafe(pickerItem.path, path)) {
            if (pickerItem.path.startsWith(outputDir)) {
              pickerItem.deleteImageFile();
            }
          }
          if (pickerItem.fileName != null
              && !CursorUtils.equalsIgnoreCaseNullSafe(pickerItem.fileName, thumbnailFilename)) {
            if (pickerItem.fileName.startsWith(outputDir)) {
              pickerItem.deleteThumbnailFile();
            }
          }
          pickerItem.path = path;
          pickerItem.fileName = thumbnailFilename;
        }
      }
    } catch (Exception e) {
      LogUtils.logException(e);
    }
  }
}
