/*
 * Lets the user crop one photo from the app's shared pending list and saves the crop to the cache
 * directory. The photo is picked by an index in the launching intent. onCreate decodes the entry's
 * file and rotates it to match its EXIF orientation. It then shows the image in the crop view,
 * with a fixed aspect ratio when both aspect extras are positive. If the image is too small, it
 * shows an alert that finishes on OK instead. On OK, the crop is saved as PNG or JPEG, the same
 * PhotoEntry object in the shared list gets the new path and a square thumbnail, and RESULT_OK
 * goes back to the caller that used request code 56.
 */
package com.valdarex.hlc.svc.misc.photo;

import app.photo2.PhotoEntry;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.valdarex.hlc.base.activity.HlcBaseActivity;

import app.calendar.AnimIds;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.DialogHelper;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.ResourceHelper;

import java.io.File;
import java.io.InputStream;

public class CkyPhotoPickerImageCropActivity extends HlcBaseActivity {

  /**
   * Entry shared with the caller through the app's pending list; changes made to it here are what
   * the caller sees after RESULT_OK.
   */
  private PhotoEntry pickerItem;

  private String imagePath;

  private int imageWidth;
  private int imageHeight;
  private int cropAspectX;
  private int cropAspectY;

  /**
   * Full-size decoded image, shown by the crop view and recycled in onDestroy.
   */
  private Bitmap bitmap;
  private CropImageView cropView;
  private ContentResolver contentResolver;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(LayoutIds.svc_photo_picker_image_crop);

    contentResolver = getContentResolver();
    cropView = findViewById(ViewIds.ctvCrop);

    Intent intent = getIntent();
    int pickerIndex = intent.getIntExtra("pickerImagePosition", 0);
    cropAspectX = intent.getIntExtra("cropAspectX", 0);
    cropAspectY = intent.getIntExtra("cropAspectY", 0);

    // The caller must pass an index inside the pending list; with no extra, the first entry is
    // used.
    pickerItem = (PhotoEntry) getApp().getPendingItems2().get(pickerIndex);
    imagePath = pickerItem.path;
    bitmap = loadBitmap(imagePath);

    if (bitmap != null) {
      imageWidth = bitmap.getWidth();
      imageHeight = bitmap.getHeight();
    }

    // A failed decode, including running out of memory, closes the screen without setting a result
    // here.
    if (bitmap == null) {
      finish();
      return;
    }

    // Both sides must exceed the minimum: with a minimum of 100 px, an 80x500 image gets the alert
    // instead of the crop view.
    int minSize = ResourceHelper.getDimensionPixelSize(DimenRes.cropperMinimumSize);
    if (imageWidth > minSize && imageHeight > minSize) {
      showImage();
    } else {
      DialogHelper.showSimpleAlert(
          this,
          0,
          DrawableRes.ic_launcher,
          ResourceIds.notice,
          ResourceIds.cantCropImage,
          ResourceIds.ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          },
          null);
    }
  }

  @Override
  protected void onDestroy() {
    // The crop view shows this same bitmap, so it is released only when the screen is destroyed.
    BitmapUtils.recycle(bitmap);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Keeps the next screen still while this one slides down, matching the slide-up used in start.
    overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
  }

  /**
   * Launches the crop screen for the pending entry at index with request code 56, which the edit
   * screen's onActivityResult handles. Zero or negative aspect values leave the crop free-form.
   * The cropScale extra is not read by this class.
   */
  public static boolean start(Activity activity, int index, int cropAspectX, int cropAspectY) {
    Intent intent = new Intent(activity, CkyPhotoPickerImageCropActivity.class);
    intent.putExtra("pickerImagePosition", index);
    intent.putExtra("cropScale", true);
    intent.putExtra("cropAspectX", cropAspectX);
    intent.putExtra("cropAspectY", cropAspectY);
    return AppIntents.startIntentWithResult(
        activity,
        intent,
        56,
        AnimIds.activity_slideup_100_to_0,
        AnimIds.activity_hold);
  }

  private Uri pathToUri(String path) {
    return Uri.fromFile(new File(path));
  }

  private Bitmap loadBitmap(String path) {
    Bitmap bmp = null;
    InputStream in = null;
    Uri uri = pathToUri(path);
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // A sample size of 1 decodes at full resolution, so large photos can reach the
      // OutOfMemoryError branch below.
      options.inSampleSize = 1;
      in = contentResolver.openInputStream(uri);
      bmp = BitmapFactory.decodeStream(in, null, options);
      if (bmp != null) {
        // The rotation comes from the file's EXIF data, so the crop view shows the photo upright;
        // the returned bitmap replaces the decoded one.
        int orient = BitmapUtils.getExifRotation(path);
        if (orient != 0) {
          bmp = BitmapUtils.rotateAndRecycle(bmp, orient, true);
        }
      }
    } catch (Exception e) {
      LogUtils.logException(e);
      bmp = null;
    } catch (OutOfMemoryError e) {
      // Not enough memory to decode this image; treated like any other load failure.
      bmp = null;
    } finally {
      // Runs on success and failure alike, so the stream is closed even when decoding throws.
      CursorUtils.closeInputStream(in);
    }
    return bmp;
  }

  private void showImage() {
    // Skips all view setup once the activity is finishing.
    if (isFinishing()) {
      return;
    }
    cropView.setImageBitmap(bitmap);
    // Both components must be positive; a 0 from a missing extra leaves the crop box free.
    if (cropAspectX > 0 && cropAspectY > 0) {
      cropView.setAspectRatio(cropAspectX, cropAspectY);
      cropView.setFixedAspectRatio(true);
    }
  }

  /**
   * Returns to the caller without touching the shared entry.
   */
  public void onClickCancel(View v) {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  public void onClickOK(View v) {
    Bitmap cropBitmap = cropView.getCroppedImage();
    if (cropBitmap != null) {
      try {
        String outputPath;
        // The check ignores case, so IMG.PNG is saved as PNG; every other extension, including
        // none, is saved as JPEG.
        boolean isPngCompressed = imagePath.toLowerCase().endsWith(".png");
        int index = imagePath.lastIndexOf('/');
        // An index above 0 needs a directory part: for /sdcard/DCIM/a.jpg the name a.jpg is
        // reused, while a.jpg alone (index -1) or /a.jpg (index 0) gets a time-based name.
        if (index > 0) {
          // 원래 이미지의 파일 이름 사용
          outputPath = FileUtils.getCacheDirPath(this) + imagePath.substring(index + 1);
          // A name already taken in the cache, such as by a photo of the same name from another
          // folder, gets a time prefix so that photo's crop is not overwritten.
          if (FileUtils.isFile(outputPath)) {
            outputPath =
                FileUtils.getCacheDirPath(this)
                    + System.currentTimeMillis()
                    + "_"
                    + imagePath.substring(index + 1);
          }
        } else {
          // 경로에 파일 이름이 없으면 임의의 파일 이름을 생성
          outputPath =
              FileUtils.getCacheDirPath(this)
                  + System.currentTimeMillis()
                  + (isPngCompressed ? ".png" : ".jpg");
        }
        // 기존에 존재하는 파일이 있다면 삭제함
        FileUtils.deleteFile(outputPath);

        // The output format follows the extension test made above.
        boolean isSuccess =
            isPngCompressed
                ? BitmapUtils.saveAsPng(cropBitmap, outputPath)
                : BitmapUtils.saveAsJpeg(cropBitmap, outputPath);
        if (isSuccess) {
          // Points the shared entry at the cropped file, which the edit screen decodes again when
          // it receives RESULT_OK.
          pickerItem.path = outputPath;
          pickerItem.recycleBitmaps();
          Bitmap thumbnail = BitmapUtils.squareThumbnail(cropBitmap);
          pickerItem.setPrimaryBitmap(thumbnail, true);
          setResult(Activity.RESULT_OK);
          finish();
        }
        // Recycled after the thumbnail is made from it; when saving fails, the screen stays open
        // and the user can press OK again.
        cropBitmap.recycle();
      } catch (Exception e) {
        // Errors are logged and the screen stays open.
        LogUtils.logException(e);
      }
    }
  }
}
