/*
 * Feeds HlcIconPickerActivity's list of icons from an array of drawable resource ids. Each cell is
 * an ImageView sized to the width and height given to the constructor, and cells handed back by
 * the list are reused. Item and item id are both just the position.
 */
package com.valdarex.hlc.svc.misc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

final class IconPickerAdapter extends BaseAdapter {

	private int[] iconIds;
	private AbsListView.LayoutParams layoutParams;
	
	private HlcIconPickerActivity activity;
	
	public IconPickerAdapter(HlcIconPickerActivity activity, int[] ids, int w, int h) {
		
		this.activity = activity;
		layoutParams = new AbsListView.LayoutParams(w, h);
		iconIds = ids;
	}
	
	@Override
	public final int getCount() {
		
		// A null id array shows an empty list.
		return iconIds != null ? iconIds.length : 0;
	}

	@Override
	public final Object getItem(int position) {
		
		// Returns the position itself, so the activity looks up the id in its own array.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView imageView;
		// A recycled view is already sized and scaled, so only its image changes.
		if (convertView == null) {
			imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(layoutParams);
		} else {
			imageView = (ImageView) convertView;
		}
		if (iconIds != null) {
			imageView.setImageResource(iconIds[position]);
		} else {
			imageView.setImageBitmap(null);
		}
		return imageView;
	}
}
