/*
 * Grid adapter that fills each cell with an icon from ResourceTables. Every cell has the same
 * fixed size, and recycled ImageViews are reused.
 */
package app.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import app.calendar.DrawableRes;
import app.constants.ResourceTables;

/***
 * 이미지 선택 필요한 화면에서 공통으로 사용할 그리드뷰 아답터
 */
final class ImageGridAdapter extends BaseAdapter {

	private final HlcBaseFragmentActivity context;
	private final AbsListView.LayoutParams itemLayoutParams;
	private final int[] images;
	/**
	 * Gives, for each grid position, an index into images. The display order can differ from the
	 * order of the drawable table.
	 */
	private final int[] imageIndexes;

	public ImageGridAdapter(final HlcBaseFragmentActivity context, final int itemWidth, final int itemHeight) {
		this.context = context;
		this.itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
		this.images = ResourceTables.iconIds;
		this.imageIndexes = ResourceTables.iconIndexes;
	}

	@Override
	public final int getCount() {
		// The cell count follows images, so imageIndexes needs at least that many entries.
		return images.length;
	}

	@Override
	public final Object getItem(int position) {
		// The position itself serves as both the item and its id, and callers map it back through
		// the tables.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		// Layout parameters and scale type are set only on new views. Recycled views already carry
		// them.
		if (convertView == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setLayoutParams(itemLayoutParams);
		} else {
			image = (ImageView) convertView;
		}
		int imageIndex = DrawableRes.img_loading;
		if (position >= 0 && position < images.length) {
			imageIndex = imageIndexes[position];
		}
		// The resource is looked up through imageIndexes, not directly by position.
		image.setImageResource(images[imageIndex]);
		return image;
	}
}
