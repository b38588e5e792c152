/*
 * Layers swipe handling on ListView's touch flow. ACTION_DOWN records the touched row. A mostly
 * sideways move past the touch slop claims the gesture, cancels ListView's own tracking and lets
 * the row's layer follow the finger. ACTION_UP then springs the layer back, opens it a third of
 * the way, or hands the row to the action provider. While a row is open or an undo is pending, the
 * next gesture is taken whole and its ACTION_UP closes, clicks or undoes. closeRunnable ends
 * either state after swipeDuration.
 */
package com.valdarex.hlc.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide sideways. The sliding part of a row is the view with the swipe
 * layout id; sliding it left opens the delete side, right the edit side. A row slid past a third of
 * its width stays open until it is tapped (the side's button) or the swipe duration passes; with
 * dismiss-on-swipe the row is handed to the action provider instead, and a tap within the swipe
 * duration undoes it.
 */
public class CkySwipeListView extends ListView {

    /** Told of each swipe: may refuse it, hears which side opened, and gets the open side's tap. */
    public interface SwipeListener {
        boolean onSwipeIntercept(CkySwipeListView view, View itemView, int position);

        void onSwipeStateChanged(CkySwipeListView view, View itemView, int position, boolean isDeleteSide);

        void onSwipeButtonClick(CkySwipeListView view, View itemView, int position, boolean isDeleteSide);
    }

    /** Gives the action for a row dismissed by a swipe, or null to keep it. */
    public interface SwipeActionProvider {
        SwipeAction getSwipeAction(CkySwipeListView view, int position);
    }

    /** A dismissed row: its label, and onDelete, which undoes the dismissal. */
    public interface SwipeAction {
        String getLabel();

        void onDelete();
    }

    private final int touchSlop;
    private boolean swipeEnabled;
    private int swipeLayoutResId;
    /**
     * Milliseconds an open row or a pending undo lasts before closeRunnable clears it.
     */
    private int swipeDuration = 1000;
    private boolean dismissOnSwipe;
    private SwipeListener swipeListener;
    private SwipeActionProvider actionProvider;

    private float downX;
    private float downY;
    /**
     * Captured on every ACTION_DOWN and compared against on later events of the same gesture.
     */
    private int downPosition = INVALID_POSITION;
    private View swipeView;
    private boolean swiping;
    /**
     * true while the row slides left, which opens the delete side.
     */
    private boolean deleteSide;

    private View openView;
    private int openPosition = INVALID_POSITION;
    private boolean openDeleteSide;
    /**
     * Set only in dismiss mode; while it is non-null, the next tap undoes instead of reaching the
     * rows.
     */
    private SwipeAction pendingAction;

    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after swipeDuration; from then on no undo or button tap remains possible.
            closeOpenRow();
            pendingAction = null;
        }
    };

    public CkySwipeListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void enableSwipe() {
        swipeEnabled = true;
    }

    public void setSwipeLayoutResId(int resId) {
        swipeLayoutResId = resId;
    }

    public void setSwipeDuration(int durationMs) {
        swipeDuration = durationMs;
    }

    public void setDismissOnSwipe(boolean dismiss) {
        dismissOnSwipe = dismiss;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setSwipeActionProvider(SwipeActionProvider provider) {
        actionProvider = provider;
    }

    /** Drops the open row, any pending undo and the listeners. */
    public void release() {
        // Removing the queued close keeps it from running on a released list.
        removeCallbacks(closeRunnable);
        closeOpenRow();
        pendingAction = null;
        swipeListener = null;
        actionProvider = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            // While a row is open or an undo waits, the list takes the gesture, so row children
            // never see the tap that closes or undoes.
            if (openView != null || pendingAction != null) {
                return true;
            }
        }
        // A move that starts a swipe takes the gesture away from the row's children.
        if (swipeEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                if (openView != null || pendingAction != null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are swallowed so the list neither scrolls nor starts a new swipe while a
                // row is open.
                if (openView != null || pendingAction != null) {
                    return true;
                }
                if (swiping || checkSwipeStart(ev)) {
                    slide(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A pending undo wins over an open row, and a lift anywhere in the list undoes.
                if (pendingAction != null) {
                    undoDismiss();
                    return true;
                }
                if (openView != null) {
                    tapOpenRow();
                    return true;
                }
                if (swiping) {
                    endSwipe(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // A cancelled swipe springs back without opening or dismissing.
                    swipeView.animate().translationX(0).setDuration(200);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        // INVALID_POSITION when the touch is outside every row, which blocks a swipe later.
        downPosition = pointToPosition((int) downX, (int) downY);
        swiping = false;
        swipeView = null;
    }

    /** A sideways move past the touch slop on a row with a swipe layer starts a swipe. */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        final float dx = ev.getX() - downX;
        final float dy = ev.getY() - downY;
        // The move must pass the slop and be more sideways than vertical: with slop 16, dx 20 and
        // dy 10 starts a swipe, but dx 20 and dy 25 does not.
        if (downPosition == INVALID_POSITION || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // Adapter position minus the first visible position gives the child index: position 7 with
        // 5 first visible is child 2.
        final View row = getChildAt(downPosition - getFirstVisiblePosition());
        final View layer = row != null ? row.findViewById(swipeLayoutResId) : null;
        // No layer, or a listener returning true, leaves the touch to ListView.
        if (layer == null || (swipeListener != null && swipeListener.onSwipeIntercept(this, layer, downPosition))) {
            return false;
        }
        swipeView = layer;
        swiping = true;
        // Set to the opposite of the real side so the slideSide call sees a change and the
        // listener always hears the first side: dx -20 sets false, then slideSide makes it true.
        deleteSide = dx >= 0;
        slideSide(dx < 0);
        final MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // The synthetic cancel ends ListView's own press and scroll tracking for this gesture.
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void slideSide(boolean toDelete) {
        if (toDelete != deleteSide) {
            deleteSide = toDelete;
            if (swipeListener != null) {
                swipeListener.onSwipeStateChanged(this, swipeView, downPosition, deleteSide);
            }
        }
    }

    private void slide(float dx) {
        // dx 0 keeps the last side; the layer follows the finger by its distance from the down
        // point.
        if (dx != 0) {
            slideSide(dx < 0);
        }
        swipeView.setTranslationX(dx);
    }

    private void endSwipe(float dx) {
        swiping = false;
        final int width = swipeView.getWidth();
        // A third of the width decides: for a 900 px layer, dx -250 springs back and dx -400 opens
        // the delete side at -300.
        if (width == 0 || Math.abs(dx) < width / 3f) {
            swipeView.animate().translationX(0).setDuration(200);
            return;
        }
        if (dismissOnSwipe && actionProvider != null) {
            final SwipeAction action = actionProvider.getSwipeAction(this, downPosition);
            // In dismiss mode the layer snaps back at once, and a null action leaves nothing
            // pending and no timer.
            swipeView.setTranslationX(0);
            if (action != null) {
                pendingAction = action;
                postDelayed(closeRunnable, swipeDuration);
            }
            return;
        }
        openView = swipeView;
        openPosition = downPosition;
        openDeleteSide = deleteSide;
        openView.animate().translationX(deleteSide ? -width / 3f : width / 3f).setDuration(200);
        // Each open schedules its own close; tapOpenRow, undoDismiss and release remove it.
        postDelayed(closeRunnable, swipeDuration);
    }

    private void tapOpenRow() {
        removeCallbacks(closeRunnable);
        // Copied before closeOpenRow clears them.
        final View view = openView;
        final int position = openPosition;
        final boolean side = openDeleteSide;
        closeOpenRow();
        // A tap on another row only closes the open one.
        if (position == downPosition && swipeListener != null) {
            swipeListener.onSwipeButtonClick(this, view, position, side);
        }
    }

    private void undoDismiss() {
        removeCallbacks(closeRunnable);
        final SwipeAction action = pendingAction;
        // Cleared before onDelete, so neither closeRunnable nor the next tap sees the used action.
        pendingAction = null;
        action.onDelete();
    }

    private void closeOpenRow() {
        // Does nothing when no row is open; openDeleteSide is left as it was.
        if (openView != null) {
            openView.animate().translationX(0).setDuration(200);
            openView = null;
            openPosition = INVALID_POSITION;
        }
    }
}
