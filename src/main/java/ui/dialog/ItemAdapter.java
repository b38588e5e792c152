/*
 * Supplies the rows of a dialog list, each inflated from md_simplelist_item and filled from a
 * ListItem. Until setBuilder supplies an AlertBuilder, rows keep the plain ArrayAdapter look, with
 * text taken from each item's toString. After that, getView shows or hides each item's icon and
 * tints its background with the item's color. It also takes the title's color and text style from
 * the builder's config. Item ids are simply their positions.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alert.AlertBuilder;

import app.calendar.LayoutIds;

import widget.DialogListAdapter;

public class ItemAdapter extends ArrayAdapter implements DialogListAdapter {
    private AlertBuilder callback;

    public ItemAdapter(Context context) {
        // android.R.id.title names the TextView that ArrayAdapter fills with each item's
        // toString().
        super(context, LayoutIds.md_simplelist_item, android.R.id.title);
    }

    @Override
    public void setBuilder(AlertBuilder callback) {
        this.callback = callback;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The superclass inflates or recycles the row and sets the title from toString().
        view = super.getView(i, view, viewGroup);
        if (callback != null) {
            // Once a builder is set, every item must be a ListItem, or this cast fails.
            final ListItem item = (ListItem) getItem(i);
            ImageView imageView = view.findViewById(android.R.id.icon);
            // Visibility is set in both branches because a recycled row may still show the
            // previous item's icon.
            if (item.getIcon() != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(item.getIcon());
                imageView.setPadding(
                    item.getIconPadding(),
                    item.getIconPadding(),
                    item.getIconPadding(),
                    item.getIconPadding()
                );
                // The icon view must have a background drawable; SRC_ATOP keeps that drawable's
                // shape and paints it in the item's color.
                imageView
                    .getBackground()
                    .setColorFilter(item.getColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setVisibility(View.GONE);
            }
            TextView textView = view.findViewById(android.R.id.title);
            textView.setTextColor(callback.getConfig().getItemColor());
            // Replaces the toString() text set by the superclass.
            textView.setText(item.getText());
            callback.applyStyle(textView, callback.getConfig().getItemStyle());
        }
        return view;
    }

    /**
     * Returning true lets the list match rows across data changes by getItemId, which here is the
     * row's position.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }
}
