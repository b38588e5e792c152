/*
 * Stacks a start indicator, the subclass's view and an end indicator, and turns vertical drags
 * into indicator growth and a refresh state machine. onInterceptTouchEvent claims a gesture only
 * when it moves past the touch slop away from an edge the subclass reports as ready. onTouchEvent
 * then sizes the indicator and moves between PULL_TO_REFRESH and RELEASE_TO_REFRESH. setState is
 * the one place state changes, indicators resize and listeners hear of it, while currentMode, set
 * by the claimed drag, picks the indicator and direction.
 */
package com.valdarex.hlc.ui.view.p2r;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that can be pulled past its start (top) or end (bottom) to ask for a refresh. It stacks a
 * pull indicator, the refreshable view and a second indicator. While the inner view is scrolled to
 * an edge, a drag away from that edge grows the indicator; released past the threshold it enters
 * REFRESHING and calls the OnRefreshListener, and stays there until x() (refresh complete). Each
 * state change is reported to the OnPullEventListener with the edge being pulled.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * DISABLED allows no edge, since it is never the edge being asked about; BOTH allows
         * either.
         */
        boolean allows(Mode edge) {
            return this == BOTH || this == edge;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    public interface OnPullEventListener {
        void onPullEvent(PullToRefreshBase refreshView, State state, Mode direction);
    }

    private final TextView startIndicator, endIndicator;
    private final int touchSlop, threshold;
    private Mode mode = Mode.BOTH;
    /**
     * Edge of the last claimed drag, used by setIndicatorHeight and the pull listener, so a
     * refresh started by code shows the start indicator until a drag from the end has happened.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener refreshListener;
    private OnPullEventListener pullListener;
    private float downY;
    private boolean dragging;

    protected final View refreshableView;

    protected PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pull distance in pixels that separates PULL_TO_REFRESH from RELEASE_TO_REFRESH, and the
        // indicator height held while refreshing: 64 dp, e.g. 128 px at density 2.
        threshold = Math.round(64 * getResources().getDisplayMetrics().density);
        startIndicator = createIndicator(context);
        endIndicator = createIndicator(context);
        // createRefreshableView runs inside this constructor, before the subclass's own field
        // initialisers, so implementations cannot rely on those fields.
        refreshableView = createRefreshableView(context, attrs);
        // Both indicators start at height 0 and the refreshable view has weight 1, so an opened
        // indicator takes space from that view.
        addView(startIndicator, LayoutParams.MATCH_PARENT, 0);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endIndicator, LayoutParams.MATCH_PARENT, 0);
    }

    private static TextView createIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText("\u21BB");
        return view;
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener listener) {
        pullListener = listener;
    }

    /** Whether a refresh is running (refreshing): true from the release (or a manual start) until x(). */
    public boolean t() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    /** Ends a refresh (refresh complete): the indicators close. */
    public void x() {
        if (t()) {
            setState(State.RESET, false);
        }
    }

    /** Starts a refresh by code, calling the listener after the indicator has been shown. */
    public void E() {
        setRefreshing(true);
    }

    /** Starts a refresh by code; the listener is called at once, or after the indicator shows when doScroll. */
    public void setRefreshing(boolean doScroll) {
        if (!t()) {
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    /**
     * State is assigned before the switch, so t() already reports true when the refresh listener
     * runs; the pull listener is told on every call, including the RESET that ends a refresh.
     */
    private void setState(State newState, boolean doScroll) {
        state = newState;
        switch (state) {
            case RESET:
                setIndicatorHeight(0);
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                setIndicatorHeight(threshold);
                if (doScroll) {
                    // With doScroll the refresh listener is posted, so it runs after the current
                    // caller or touch event has returned instead of inside this call.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callRefreshListener();
                        }
                    });
                } else {
                    callRefreshListener();
                }
                break;
            default:
                break;
        }
        if (pullListener != null) {
            pullListener.onPullEvent(this, state, currentMode);
        }
    }

    private void callRefreshListener() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * At most one indicator is open: the one for currentMode gets the height and the other is
     * forced to 0, so switching edges between pulls cannot leave the old one showing.
     */
    private void setIndicatorHeight(int height) {
        TextView shown = currentMode == Mode.PULL_FROM_END ? endIndicator : startIndicator;
        TextView hidden = shown == startIndicator ? endIndicator : startIndicator;
        shown.getLayoutParams().height = height;
        hidden.getLayoutParams().height = 0;
        shown.requestLayout();
        hidden.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing, every touch goes to the child, so no new pull can start
        // until x() resets the state.
        if (mode == Mode.DISABLED || t()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downY is the reference for both the slop test and the later pull distance, so
                // that distance includes the slop.
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // A positive dy means the finger moved down, pulling the start (top) edge; the
                // edge must be allowed by mode and ready in the subclass, otherwise the child
                // keeps the events.
                if (dy > touchSlop && mode.allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
                    currentMode = Mode.PULL_FROM_START;
                    dragging = true;
                } else if (dy < -touchSlop && mode.allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
                    currentMode = Mode.PULL_FROM_END;
                    dragging = true;
                }
                break;
            default:
                // Up, cancel and other actions clear the flag, so a stale drag never carries into
                // the next gesture.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a claimed drag, events here get the plain layout handling.
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The indicator grows at half the finger's travel from the down point: with a 128
                // px threshold, a 256 px drag gives 128 and flips to RELEASE_TO_REFRESH, and
                // growth continues past it.
                int pulled = Math.round(Math.abs(event.getY() - downY) / 2);
                setIndicatorHeight(pulled);
                State next = pulled >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                // Only changes are reported, so the pull listener sees one event per threshold
                // crossing rather than one per move.
                if (next != state) {
                    setState(next, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A refresh starts only on a real release past the threshold; a cancel, or a
                // release short of it, closes the indicator.
                if (state == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(State.REFRESHING, true);
                } else {
                    setState(State.RESET, false);
                }
                return true;
            default:
                return true;
        }
    }
}
