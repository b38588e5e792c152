/*
 * Plugs a plain ListView into PullToRefreshBase and tells the base when the list rests at its top
 * or bottom edge, while the setters forward to the inner list. The edge tests read the currently
 * laid-out rows, so they answer for what is on screen now.
 */
package com.valdarex.hlc.ui.view.p2r;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that can be pulled at its top or bottom to load more (see PullToRefreshBase). */
public class PullToRefreshListView extends PullToRefreshBase {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // Called from the base constructor; attrs is not passed on, so XML attributes on this view
        // never reach the list.
        return new ListView(context);
    }

    public ListView getRefreshableView() {
        return (ListView) refreshableView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // With no laid-out rows the list counts as being at both edges, so a pull either way is
        // allowed.
        if (list.getChildCount() == 0) {
            return true;
        }
        // At the top means adapter item 0 is the first visible row and its top has not scrolled
        // above the top padding, e.g. a top of -5 with padding 0 still blocks the pull.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        if (count == 0) {
            return true;
        }
        // At the bottom means the last adapter item is visible and its bottom lies within the
        // height less the bottom padding, so a partly hidden last row blocks the pull.
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
