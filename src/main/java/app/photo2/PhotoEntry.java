/*
 * Holds one chosen media item: its id, image path, a second file path in fileName, size,
 * dimensions and up to two bitmaps. Helpers delete the two files and recycle or replace the
 * bitmaps; the setters recycle the old bitmap only on request and never when it is the one being
 * set.
 */
package app.photo2;

import android.graphics.Bitmap;

import app.util.BitmapUtils;
import app.util.FileUtils;

public final class PhotoEntry {
    public String id;
    public String path; // 原图文件
    public String fileName; // 略缩图文件
    public Bitmap thumbnail; // 略缩图缓存
    public Bitmap secondaryThumbnail;
    public int width; // 图片宽度
    public int height;  // 图片高度
    public int fileSize;  // 文件长度

    /**
     * Deletes the image and the thumbnail file and returns how many were deleted.
     */
    public int deleteFiles() {
        // Both deletes always run; a missing thumbnail file together with a deleted image gives 1.
        return (deleteThumbnailFile() ? 1 : 0) + (deleteImageFile() ? 1 : 0);
    }

    public boolean deleteImageFile() {
        return FileUtils.deleteFile(path);
    }

    public boolean deleteThumbnailFile() {
        return FileUtils.deleteFile(fileName);
    }

    public void reset() {
    }

    public void recycleBitmaps() {
        if (thumbnail != null) {
            // Stores whatever recycleBitmap returns in place of the old bitmap.
            thumbnail = BitmapUtils.recycleBitmap(thumbnail);
        }
        if (secondaryThumbnail != null) {
            secondaryThumbnail = BitmapUtils.recycleBitmap(secondaryThumbnail);
        }
    }

    public void setSecondaryBitmap(Bitmap bitmap, boolean recycleOld) {
        // Setting the current bitmap again with recycleOld true must not recycle the bitmap being
        // kept, hence the identity check.
        if (recycleOld && secondaryThumbnail != bitmap) {
            BitmapUtils.recycleBitmap(secondaryThumbnail);
        }
        secondaryThumbnail = bitmap;
    }

   public void setPrimaryBitmap(Bitmap bitmap, boolean recycleOld) {
        // Same identity rule as setSecondaryBitmap.
        if (recycleOld && thumbnail != bitmap) {
            BitmapUtils.recycleBitmap(thumbnail);
        }
        thumbnail = bitmap;
    }

}
