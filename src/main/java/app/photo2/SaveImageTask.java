/*
 * Saves the first PhotoEntry's thumbnail bitmap as a JPEG in the background, then closes its host
 * on the UI thread. On success the entry's fileName becomes the saved path and the list is cut
 * down to that single entry. An activity host gets RESULT_OK only on success and always finishes.
 * A fragment host gets setAdShown(true) only on success and is always removed.
 */
package app.photo2;

import android.app.Activity;
import android.os.AsyncTask;

import app.base.BaseFragment;
import app.helper.FragmentUtils;
import app.util.BitmapUtils;
import app.util.FileUtils;

import java.util.ArrayList;

/**
 * Desc 保存图片
 */
public final class SaveImageTask extends AsyncTask {

	private Activity activity;
	private BaseFragment fragment;
	private ArrayList items;

	public SaveImageTask(Activity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}

	public SaveImageTask(BaseFragment fragment, ArrayList items) {
		this.fragment = fragment;
		this.items = items;
	}

	protected Boolean saveImage(Void... params) {

		// An empty list saves nothing and reports failure.
		if (items.isEmpty()) {
			return Boolean.FALSE;
		}
		PhotoEntry item = (PhotoEntry) items.get(0);
		// Uses the activity field, or the fragment's host activity when the task was built with
		// the fragment constructor.
		String path = FileUtils.getFilesSubDirPath(activity != null ? activity : fragment.getHostActivity(), "image", true);
		// The file name is the current millisecond timestamp plus .jpg.
		path += System.currentTimeMillis() + ".jpg";
		if (BitmapUtils.saveAsJpeg(item.thumbnail, path)) {
			item.fileName = path;
			// Clearing and re-adding leaves exactly the saved entry for the host to read.
			items.clear();
			items.add(item);
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	protected void finishWithResult(Boolean result) {
		super.onPostExecute(result);

		if (activity != null) {
			// The host closes whatever the result; only success sets RESULT_OK.
			if (result) {
				activity.setResult(Activity.RESULT_OK);
			}
			activity.finish();
		} else if (fragment != null) {
			if (result) {
				fragment.setAdShown(true);
			}
			FragmentUtils.removeFragmentSlideDown(fragment.getHostActivity(), fragment);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Adapts the untyped AsyncTask entry point to saveImage.
		return saveImage((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object o) {
		// Receives the Boolean returned by doInBackground.
		finishWithResult((Boolean) o);
	}
}
