/*
 * Turns a JSON entry's fileName into full image and thumbnail paths under the shared directory,
 * which initDirectory must set before any ImageFile is built.
 */
package app.store;

import android.content.Context;

import app.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 객체에서 이미지 파일 정보를 읽는다.
 */
public final class ImageFile {

	public String fileName;
	public String path;
	public String thumbPath;

    public static String directory;

    public static void initDirectory(Context context) {
        directory = FileUtils.getFilesSubDirPath(context, "image", true);
    }

    public ImageFile(JSONObject obj) throws JSONException {
		this.fileName  = obj.getString("fileName");
		this.path = directory + fileName;
		// The thumbnail path is the image path plus "_thumb", so a.jpg gives a.jpg_thumb in the
		// same directory.
		this.thumbPath = path + "_thumb";
	}
}
