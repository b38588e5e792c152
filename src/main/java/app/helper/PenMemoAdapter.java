/*
 * Binds a list of thumbnail file paths to grid cells built in code, each an image above a text
 * label. getView reuses cells and decodes a file only when the cell's image tag shows another path
 * or refreshItem flagged that path. It then parses the id out of the path to fill the label, tag
 * the cell and choose the highlighted background.
 */
package app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import app.calendar.DrawableRes;
import app.util.ResourceHelper;
import screen.ScreenMetrics;

import java.util.ArrayList;

/**
 * Grid adapter of the icon picker's pen-memo tab: each cell shows a memo thumbnail
 * (".../pmf&lt;id&gt;.png_thumb") over its date id, is tagged with that id, and the memo of the
 * picker's own date is highlighted.
 */
final class PenMemoAdapter extends BaseAdapter {
	private final HlcBaseFragmentActivity activity;
	private final ArrayList paths;
	private final String currentId;
	private final AbsListView.LayoutParams itemLayoutParams;
	private final LinearLayout.LayoutParams imageLayoutParams;
	private String reloadPath;
	/**
	 * Shared by all instances and loaded only once; it is shown whenever a thumbnail file cannot
	 * be decoded.
	 */
	private static Bitmap placeholderBitmap;

	PenMemoAdapter(HlcBaseFragmentActivity activity, int penMemoId, ArrayList paths, int width, int height) {
		this.activity = activity;
		this.paths = paths;
		this.currentId = String.valueOf(penMemoId);
		itemLayoutParams = new AbsListView.LayoutParams(width, height);
		imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		if (placeholderBitmap == null) {
			placeholderBitmap = ResourceHelper.getBitmap(DrawableRes.img_loading);
		}
	}

	/** Makes the cell showing this path decode its file again (after the memo was redrawn). */
	void refreshItem(String path) {
		reloadPath = path;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return paths != null ? paths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = (LinearLayout) convertView;
		if (layout == null) {
			layout = ScreenMetrics.createLinearLayout(activity, LinearLayout.VERTICAL, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setPadding(1, 1, 1, 1);
			layout.setLayoutParams(itemLayoutParams);
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout.addView(image, imageLayoutParams);
			// The image must stay child 0 and the label child 1, because getView reads them back
			// by index.
			layout.addView(ScreenMetrics.createTextView(activity, 0, 12, Color.DKGRAY, 0, Gravity.CENTER),
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		final ImageView image = (ImageView) layout.getChildAt(0);
		final TextView label = (TextView) layout.getChildAt(1);
		final String path = (String) paths.get(position);
		// Decoding runs on the calling thread, so it is skipped when a recycled cell already shows
		// this path. reloadPath forces one fresh decode and is then cleared.
		if (!TextUtils.equals(path, (String) image.getTag()) || TextUtils.equals(path, reloadPath)) {
			if (TextUtils.equals(path, reloadPath)) reloadPath = null;
			image.setTag(path);
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			image.setImageBitmap(bitmap != null ? bitmap : placeholderBitmap);
		}
		// "<dir>/pmf20240315.png_thumb" gives "20240315"
		final int start = path.lastIndexOf("/pmf") + 4;
		final int end = path.length() - ".png_thumb".length();
		// Example: "/d/pmf1234.png_thumb" gives start 6 and end 10, so the id is "1234". Without
		// "/pmf", lastIndexOf gives -1 and start is 3, so the id is null, as it also is when
		// nothing lies between the two bounds.
		final String id = start > 3 && start < end ? path.substring(start, end) : null;
		label.setText(id != null ? id : "--------");
		// The cell's tag is the parsed id, or null when the path has none.
		layout.setTag(id);
		// currentId is penMemoId as decimal text, so a penMemoId of 1234 highlights the cell
		// parsed above.
		final boolean current = TextUtils.equals(id, currentId);
		layout.setBackgroundResource(current ? DrawableRes.shape_penmemo_focus : DrawableRes.shape_penmemo_normal);
		label.setTextColor(current ? Color.WHITE : Color.DKGRAY);
		return layout;
	}
}
