/*
 * Row view cache holding the thumbnail and name views of one folder cell.
 */
package app.photo2;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderViewHolder {
    public ImageView thumb;
    public TextView nameView;
}
