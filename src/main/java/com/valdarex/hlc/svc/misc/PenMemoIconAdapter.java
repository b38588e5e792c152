/*
 * Supplies the tiles of an icon grid: each tile is a vertical LinearLayout with an image decoded
 * from a file path above a text label cut out of that path. Tiles are reused through convertView.
 * The ImageView tag holds the path last decoded into it, so a tile bound again to the same path
 * skips decoding. The tile's own tag holds the extracted label, which is compared with the
 * activity's icon index to pick the focus or normal background. setSelectedPath forces a matching
 * tile to reload once on its next bind.
 */
package com.valdarex.hlc.svc.misc;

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

import app.calendar.DrawableRes;
import screen.ScreenMetrics;
import app.util.ResourceHelper;

import java.util.ArrayList;

final class PenMemoIconAdapter extends BaseAdapter {
	private HlcIconPickerActivity activity;
	private ArrayList paths;
	private AbsListView.LayoutParams itemLayoutParams;
	/**
	 * Icon index taken from the activity once, as a string, and compared with each tile's
	 * extracted label.
	 */
	private String currentSelection;
	/**
	 * Path to decode again on the next bind even if the tile already shows it; getView clears it
	 * after one use.
	 */
	private String selectedPath;
	private static Bitmap placeholderBitmap;			// 로딩중에 사용되는 이미지
	private LinearLayout.LayoutParams imageLayoutParams;		// 아이템의 imageview에 적용되는 레이아웃 파라미터
	
	public PenMemoIconAdapter(HlcIconPickerActivity activity, ArrayList paths, int width, int height) {
		this.activity = activity;
		currentSelection = String.valueOf(activity.getIconIndex());
		itemLayoutParams = new AbsListView.LayoutParams(width, height);
		this.paths = paths;
		// The field is static, so the placeholder is loaded once and shared by every adapter
		// instance.
		if (placeholderBitmap == null) {
			placeholderBitmap = ResourceHelper.getBitmap(DrawableRes.img_loading);
		}
		imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.weight = 1;
	}

	public void setSelectedPath(String selPath) {
		selectedPath = selPath;
	}

	@Override
	public final int getCount() {
		return (paths != null) ? paths.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, not the path string.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		ImageView imgView;
		TextView txtView;
		View view;
		if (convertView == null) {
			layout = ScreenMetrics.createLinearLayout(activity, LinearLayout.VERTICAL, LinearLayout.LayoutParams.FILL_PARENT);
			layout.setPadding(1, 1, 1, 1);
			layout.setLayoutParams(itemLayoutParams);

			imgView = new ImageView(activity);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The image must be child 0 and the label child 1, because the reuse branch looks them
			// up by those indexes.
			layout.addView(imgView, imageLayoutParams);
			txtView = ScreenMetrics.createTextView(activity, 0, 12, Color.DKGRAY, 0, Gravity.CENTER);
			txtView.setText("--------");
			layout.addView(txtView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			view = layout;
		} else {
			layout = (LinearLayout) convertView;
			imgView = (ImageView)layout.getChildAt(0);
			txtView = (TextView)layout.getChildAt(1);
			view = convertView;
		}
		if (paths != null) {
			// Label extracted on an earlier bind of this view; it is kept when the path has not
			// changed.
			String name = (String) view.getTag();
			String path = (String) paths.get(position);
			boolean changed = !TextUtils.equals(path, (String)imgView.getTag());
			// 선택 경로로 지정된 경우에는 다시 로드한다.
			if (!changed && (selectedPath != null && selectedPath.equals(path))) {
				changed = true;
				selectedPath = null;		// 한번 처리되었으므로 reset한다.
			}
			if (changed) {
				imgView.setTag(path);

				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// A file that cannot be decoded shows the shared loading placeholder instead.
				if (bitmap == null) {
					bitmap = placeholderBitmap;
				}
				imgView.setImageBitmap(bitmap);

				// "/pmf" 이후부터 끝의 10자 앞까지를 이름으로 추출한다.
				int idx1 = path.indexOf("/pmf") + 4;
				int idx2 = path.length() - 10;
				// Example: "/a/pmf12abcdefghij" gives idx1 6 and idx2 8, so the label is "12".
				// When nothing is left between the two indexes, the else branch clears the label.
				if (idx1 > 0 && idx1 < idx2) {
					name = path.substring(idx1, idx2);
					txtView.setText(name);
					view.setTag(name);				// 추출한 이름을 태깅한다.
				} else {
					// 이름을 추출하지 못하는 경우
					name = null;
					view.setTag(null);
					txtView.setText("--------");
				}
			}
			// 현재 아이콘 컬러
			if (TextUtils.equals(name, currentSelection)) {
				layout.setBackgroundResource(DrawableRes.shape_penmemo_focus);
				txtView.setTextColor(Color.WHITE);
			} else {
				layout.setBackgroundResource(DrawableRes.shape_penmemo_normal);
				txtView.setTextColor(Color.DKGRAY);
			}
		} else {
			// With no path list, each tile is reset to blank, tags included, so the next real list
			// forces fresh decodes.
			layout.setBackgroundResource(DrawableRes.shape_penmemo_normal);
			txtView.setTextColor(Color.DKGRAY);
			imgView.setImageBitmap(placeholderBitmap);
			txtView.setText("--------");
			imgView.setTag(null);
			view.setTag(null);
		}
		return view;
	}
}
