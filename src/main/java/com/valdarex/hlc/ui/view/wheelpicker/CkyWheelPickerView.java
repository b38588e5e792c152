/*
 * Draws a vertical wheel of adapter strings around a float position counted in items and turns
 * touch into changes of that position. Drags move it directly through moveTo, while flings and
 * taps animate it through animateTo; every path ends in updateCurrent, which rounds position to
 * the current item and reports changes. The scrolling flag brackets a user or programmed scroll
 * from its first move until finishScroll snaps to the target and posts onScrollFinished. In cyclic
 * mode position may run past the item range and is folded back with floorMod.
 */
package com.valdarex.hlc.ui.view.wheelpicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * 세로로 굴리는 값 선택 휠. 가운데 줄의 항목이 현재 항목이며, 끌거나 튕겨서 바꾸고,
 * 가운데 줄을 누르면 {@link WheelListener#onWheelClicked}가 불린다.
 */
public class CkyWheelPickerView extends View {

    /** 휠의 항목 목록 */
    public interface WheelAdapter {
        int getItemsCount();

        String getItem(int index);

        /** 가장 긴 항목의 글자 수 (휠의 너비를 정한다) */
        int getMaxLength();
    }

    /** 휠의 스크롤 시작/끝, 현재 항목 변경, 가운데 줄 클릭을 받는다 */
    public interface WheelListener {
        void onScrollStarted(CkyWheelPickerView wheel);

        void onScrollFinished(CkyWheelPickerView wheel);

        void onValueChanged(CkyWheelPickerView wheel, int oldValue, int newValue);

        void onWheelClicked(CkyWheelPickerView wheel);
    }

    private WheelAdapter adapter;
    private WheelListener listener;
    private Interpolator interpolator;
    private int visibleItems = 3;
    private int currentItem;
    private boolean cyclic;
    private int valueTextColor = Color.BLACK;
    private final int textColor = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    /** 항목 단위의 스크롤 위치. 정수일 때 그 항목이 가운데 줄에 있다. */
    private float position;
    /**
     * True from the first drag or animated scroll until finishScroll; it keeps onScrollStarted to
     * once per scroll and tells onTouchEvent to snap on release.
     */
    private boolean scrolling;
    /**
     * The running snap animation, or null; onTouchEvent reads null as no fling having started.
     */
    private ValueAnimator animator;

    public CkyWheelPickerView(Context context) {
        this(context, null);
    }

    public CkyWheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                // A touch cancels the animation without finishing it, so scrolling stays set and
                // the release snap in onTouchEvent completes and reports the scroll.
                stopAnimation();
                return true;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scrolling) {
                    scrolling = true;
                    if (listener != null) listener.onScrollStarted(CkyWheelPickerView.this);
                }
                // dy is the distance since the previous event, positive when the finger moves up,
                // so moving up advances to later items at one item per itemHeight pixels.
                moveTo(position + dy / itemHeight());
                return true;
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocity is pixels per second, positive downward; a quarter second of travel is
                // converted to items and rounded, so vy 2000 with 100 px rows moves back 5 items.
                animateTo(Math.round(position - vy / itemHeight() / 4));
                return true;
            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                // Rounds the tap's offset from the centre to whole rows: with a 300 px view and
                // 100 px rows, a tap at y 260 gives floor(1.1 + 0.5) = 1, one row below the
                // centre.
                int rows = (int) Math.floor((e.getY() - getHeight() / 2f) / itemHeight() + 0.5f);
                if (rows == 0) {
                    if (listener != null) listener.onWheelClicked(CkyWheelPickerView.this);
                } else {
                    scrollToItem(currentItem + rows, true);
                }
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setListener(WheelListener listener) {
        this.listener = listener;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = itemsCount();
        // Shrinks currentItem into the new range without calling onValueChanged; an empty or
        // missing adapter gives 0.
        if (currentItem >= count) currentItem = Math.max(0, count - 1);
        position = currentItem;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 애니메이션 없이 항목을 바꾼다. 바뀌면 onValueChanged가 불린다. 굴리는 중이면 굴림이 목표 항목에서 끝난다. */
    public void setCurrentItem(int index) {
        position = normalize(index);
        updateCurrent();
        invalidate();
    }

    /** 항목까지 굴린다. 굴림이 끝나면 onScrollFinished가 불린다. */
    public void scrollToItem(int index, boolean animate) {
        if (!animate || itemsCount() == 0) {
            setCurrentItem(index);
            return;
        }
        int target = normalize(index);
        int delta = target - currentItem;
        int count = itemsCount();
        // 순환 휠은 짧은 쪽으로 돈다.
        if (cyclic && Math.abs(delta) > count / 2) delta += delta > 0 ? -count : count;
        if (!scrolling) {
            scrolling = true;
            if (listener != null) listener.onScrollStarted(this);
        }
        // In cyclic mode the target may fall outside 0 to count-1; finishScroll folds it back into
        // range.
        animateTo(Math.round(position) + delta);
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        // Rows are 1.8 times the text size, e.g. 60 px text gives 108 px rows; every pixel-to-item
        // conversion and the measured height use this.
        return paint.getTextSize() * 1.8f;
    }

    private int normalize(int index) {
        int count = itemsCount();
        if (count == 0) return 0;
        // Cyclic indexes wrap, so -1 becomes count-1; non-cyclic ones clamp to the first or last
        // item.
        if (cyclic) return Math.floorMod(index, count);
        return Math.max(0, Math.min(count - 1, index));
    }

    private void moveTo(float pos) {
        // Non-cyclic positions are clamped, so dragging past an end stops on the end item.
        if (!cyclic) pos = Math.max(0, Math.min(itemsCount() - 1, pos));
        position = pos;
        updateCurrent();
        invalidate();
    }

    private void updateCurrent() {
        // The item changes once position passes halfway between rows: 2.49 stays on 2 and 2.5
        // rounds to 3.
        int item = normalize(Math.round(position));
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            if (listener != null) listener.onValueChanged(this, old, item);
        }
    }

    private void animateTo(final int target) {
        stopAnimation();
        // start is captured once, so each frame interpolates from the position at the call to
        // target over 400 ms, shaped by the interpolator if one is set.
        final float start = position;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) {
                moveTo(start + (target - start) * (Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also fires onAnimationEnd, and this flag keeps a cancelled run from
            // snapping to a target it never reached.
            private boolean cancelled;

            @Override public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override public void onAnimationEnd(Animator a) {
                if (!cancelled) finishScroll(target);
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator a = animator;
            // The field is cleared before cancel so callbacks and onTouchEvent already see no
            // running animation.
            animator = null;
            a.cancel();
        }
    }

    private void finishScroll(int target) {
        animator = null;
        // Normalizing pulls a cyclic position back into range; because drawing also uses floorMod,
        // the view does not jump.
        position = normalize(target);
        updateCurrent();
        invalidate();
        if (scrolling) {
            scrolling = false;
            // 같은 프레임에 끝나는 다른 휠들이 자리를 잡은 뒤에 알린다.
            post(new Runnable() {
                @Override public void run() {
                    if (listener != null) listener.onScrollFinished(CkyWheelPickerView.this);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling on ACTION_UP has already set animator; only when it
        // has not does the release snap to the nearest row.
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        // 손을 뗐는데 튕김이 없으면 가장 가까운 항목에 맞춘다.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling && animator == null) {
            animateTo(Math.round(position));
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width allows one text size per character of the longest item, or 3 with no adapter;
        // height is itemHeight times visibleItems, e.g. 3 rows of 108 px give 324 plus padding.
        int chars = adapter == null ? 3 : Math.max(1, adapter.getMaxLength());
        int width = (int) (paint.getTextSize() * chars) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        if (count == 0) return;
        float h = itemHeight(), cx = getWidth() / 2f, cy = getHeight() / 2f;
        // One extra row on each side covers partly visible rows: position 4.3 with 3 visible items
        // draws rows 2 to 7.
        int first = (int) Math.floor(position) - visibleItems / 2 - 1;
        int last = (int) Math.ceil(position) + visibleItems / 2 + 1;
        for (int i = first; i <= last; i++) {
            if (!cyclic && (i < 0 || i >= count)) continue;
            float y = cy + (i - position) * h;
            // Only the row within half an item of position gets valueTextColor.
            paint.setColor(Math.abs(i - position) < 0.5f ? valueTextColor : textColor);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(adapter.getItem(Math.floorMod(i, count)), cx, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(textColor);
        // Two lines half a row above and below the centre frame the selected row.
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
    }
}
