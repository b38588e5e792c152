/*
 * Groups one thumbnail's views with its position, which stays -1 until assigned.
 */
package app.photo2;

import android.widget.ImageView;
import android.widget.TextView;

final class ThumbnailHolder {

		public int position = -1;
		public ImageView imageView, overlayView;
		public TextView labelView;
		public ImageView checkView;
	}
