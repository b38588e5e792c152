/*
 * Per-item record for the picker grid, holding a MediaStore id, file path, size, dimensions,
 * duration and a selected flag. It also keeps static loading configuration shared by all
 * instances. init stores the media type, resolver and decode options and must run before
 * loadThumbnail; release clears the resolver and options. loadThumbnail asks MediaStore for a
 * MINI_KIND image thumbnail when the static mediaType is 0 and a video one otherwise, so every
 * instance follows whichever type init last set.
 */
package app.photo2;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import app.calendar.DimenRes;
import app.util.ResourceHelper;

public final class Thumbnails {

    private static int mediaType;
    private static ContentResolver resolver;
    private static BitmapFactory.Options thumbOptions;
    private static BitmapFactory.Options decodeOptions;
    private static int thumbSize;

    public int mediaId;
    public String dataPath;
    public int width;
    public int height;
    public int duration;
    public int size;
    public boolean selected; // 是否选中

    public Thumbnails(int mediaId, String dataPath, int width, int height) {
        this.mediaId = mediaId;
        this.dataPath = dataPath;
        this.width = width;
        this.height = height;
    }

    /**
     * Full form used when duration and file size are known; the shorter constructor leaves both at
     * 0.
     */
    public Thumbnails(int mediaId, String dataPath, int width, int height, int duration, int size) {
        this(mediaId, dataPath, width, height);
        this.duration = duration;
        this.size = size;
    }

    /**
     * Each call overwrites the previous configuration for all instances.
     */
    public static void init(int mediaType, ContentResolver resolver) {
        Thumbnails.mediaType = mediaType;
        Thumbnails.resolver = resolver;
        Thumbnails.thumbSize = ResourceHelper.getDimensionPixelSize(DimenRes.photoPickItemThumbSize);
        Thumbnails.thumbOptions = new BitmapFactory.Options();
        Thumbnails.thumbOptions.inSampleSize = 8;
        Thumbnails.decodeOptions = new BitmapFactory.Options();
        Thumbnails.decodeOptions.inJustDecodeBounds = false;
    }

    /**
     * mediaType and thumbSize keep their values; only the resolver and both option objects are
     * cleared.
     */
    public static void release() {
        Thumbnails.resolver = null;
        Thumbnails.thumbOptions = null;
        Thumbnails.decodeOptions = null;
    }

    public Bitmap getThumbnail() {
        // Loads by this record's own mediaId.
        return loadThumbnail(mediaId);
    }

    /**
     * Decodes with decodeOptions, not thumbOptions, against the resolver that init stored.
     */
    public synchronized Bitmap loadThumbnail(int id) {
        if (mediaType == 0) {
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, decodeOptions);
        } else {
            return MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, decodeOptions);
        }
    }
}
