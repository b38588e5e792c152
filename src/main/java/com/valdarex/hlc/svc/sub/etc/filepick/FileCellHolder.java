package com.valdarex.hlc.svc.sub.etc.filepick;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View lookups cached per list row so getView skips findViewById on reuse.
 */
final class FileCellHolder {
	public ImageView typeIcon;
	public TextView nameText;
	public TextView sizeText;
	public TextView dateText;
	public TextView mimeText;
	/**
	 * Last icon resource set on typeIcon; 0 until the first set.
	 */
	public int iconRes;  // 이전 아이콘대비 변경이 있는 경우만 처리한다.
}
