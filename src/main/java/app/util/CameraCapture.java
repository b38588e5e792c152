/*
 * Launches the system camera through intents and reads the photo back. A photo capture first
 * clears a fixed cache file, hands the camera app a FileProvider content URI for it with write
 * permission, and loadCapturedBitmap later decodes that file at reduced size, falling back to the
 * preview bitmap in the result. Video capture passes no output location.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo or a video with the device's camera app. A photo is written in full size to a
 * file in the app's cache; the video's address comes back in the result intent's data.
 */
public final class CameraCapture {
    private final Activity activity;
    private final File photoFile;

    public CameraCapture(Activity activity) {
        this.activity = activity;
        this.photoFile = new File(activity.getCacheDir(), "camera_capture.jpg");
    }

    /** Opens the camera for a photo; the result comes to onActivityResult with requestCode. */
    public void startImageCapture(int requestCode) {
        // Clearing the old photo first means a non-empty file later can only come from this
        // capture.
        FileUtils.deleteFile(photoFile.getPath());
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant lets the camera app write into the app's cache file through the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppIntents.startIntentWithResult(activity, intent, requestCode, 0, 0);
    }

    /** Opens the camera for a video; the result's data is the recorded video. */
    public void startVideoCapture(int requestCode) {
        AppIntents.startIntentWithResult(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode, 0, 0);
    }

    /**
     * The photo just taken: the full-size file when the camera app wrote it, else the small
     * preview some camera apps return in the result, else null.
     */
    public Bitmap loadCapturedBitmap(Intent data) {
        // File.length is 0 when the file does not exist.
        if (photoFile.length() > 0) {
            return BitmapUtils.decodeScaled(photoFile.getPath());
        }
        Bundle extras = data != null ? data.getExtras() : null;
        Object preview = extras != null ? extras.get("data") : null;
        return preview instanceof Bitmap ? (Bitmap) preview : null;
    }
}
