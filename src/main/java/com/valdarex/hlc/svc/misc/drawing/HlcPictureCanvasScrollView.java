/*
 * A scrollable Android drawing surface that keeps the picture in an off-screen bitmap buffer and
 * draws it shifted by scroll offsets of zero or less. Each touch goes to one of four handlers:
 * freehand pen drawing, moving or resizing an inserted image (cropOverlay), moving or resizing a
 * text bubble (tooltipOverlay), or dragging and flinging the buffer. Before a pen stroke, image or
 * bubble is written into the buffer, the affected region is copied onto a bounded undo stack, and
 * undo and redo trade region copies between the undo and redo stacks. The owner must call
 * resetCanvas, resetCanvasScaled or loadBitmap before touches or drawing, since those create the
 * handle rectangles, path paint, view bounds and buffer that the handlers use. The eight handle
 * rectangles and currentOverlay follow whichever overlay was added last.
 */
package com.valdarex.hlc.svc.misc.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import alert.AlertBuilder;

import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import app.toast.ToastHelper;

import java.util.Iterator;
import java.util.Stack;

import app.calendar.SolarTermIds;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.ResourceIds;

import draw.PenColors;
import draw.SliderThumb;

/**
 * 画布
 */
public final class HlcPictureCanvasScrollView extends View implements View.OnLongClickListener {
    /** Android 4.1.x旧版本 */
    private static boolean isAndroid41 = Build.VERSION.RELEASE.startsWith("4.1.");

    /**
     * Thickness of each scroll bar strip; updateScrollLimits lays the vertical bar along the right
     * edge and the horizontal bar along the bottom edge.
     */
    private static final int scrollBarWidth = ResourceHelper.getDimensionPixelSize(DimenRes.apenScrollBarWidth);
    /**
     * Default bubble size, used by addNewTooltip to centre a new bubble in the view.
     */
    private static final int tooltipDefaultWidth = ResourceHelper.getDimensionPixelSize(DimenRes.apenTooltipDefaultWidth);
    private static final int tooltipDefaultHeight = ResourceHelper.getDimensionPixelSize(DimenRes.apenTooltipDefaultHeight);
    /**
     * Half of the default bubble size, the smallest width and height a bubble can be resized to in
     * onOverlayDrag; integer division drops the remainder, so a default width of 241 gives 120.
     */
    private static final int tooltipHalfWidth = tooltipDefaultWidth / 2;
    private static final int tooltipHalfHeight = tooltipDefaultHeight / 2;
    /**
     * Radius around an overlay's centre inside which a touch that hits neither a handle nor the
     * overlay is ignored instead of committing the overlay.
     */
    private static final int tooltipHolderInnerSize = ResourceHelper.getDimensionPixelSize(DimenRes.apenTooltipHolderInnerSize);
    /**
     * Side of each square resize handle; handles are centred on the overlay outline, and their
     * touch area is grown by tooltipHolderHalfSize on every side.
     */
    private static final int tooltipHolderSize = ResourceHelper.getDimensionPixelSize(DimenRes.apenTooltipHolderSize);
    private static final int tooltipHolderHalfSize = tooltipHolderSize / 2;

    /**
     * Smallest width and height an inserted image can be resized to in resizeCrop.
     */
    private static final int addImgMinWidth = ResourceHelper.getDimensionPixelSize(DimenRes.apenAddImgMinWidth);
    private static final int addImgMinHeight = ResourceHelper.getDimensionPixelSize(DimenRes.apenAddImgMinHeight);

    /**
     * Frame attached to a new image overlay in setImage and removed by applyCrop before the image
     * is drawn into the buffer, so the frame never reaches the picture.
     */
    private Drawable imageSelDrawable;
    private Drawable scrollThumbDrawable;
    /**
     * Two bubble backgrounds at alpha 200 that addNewTooltip alternates between; placeTooltip
     * compares a bubble's drawable with tooltipDrawable1 to know on which side its extra 12 pixels
     * lie.
     */
    protected Drawable tooltipDrawable1;
    protected Drawable tooltipDrawable2;

    private Paint fillPaint;
    private Paint strokePaint;
    private TextPaint textPaint;
    private Paint bitmapPaint;
    private Paint pathPaint;

    /**
     * viewWidth and viewHeight come from setViewSize, bufferWidth and bufferHeight from
     * ensureBuffer or loadBitmap; updateScrollLimits compares the two pairs.
     */
    private int viewWidth;
    private int viewHeight;
    private int bufferWidth;
    private int bufferHeight;

    /** 画布滚动偏移量 */
    private int offsetX;
    /**
     * Each drag step clamps an offset to the range minOffset to 0: 0 shows the buffer's left or
     * top edge, and a negative value shifts the buffer left or up by that many pixels. Buffer
     * coordinates are screen coordinates minus the offset, which is why applyCrop and placeTooltip
     * add Math.abs of the offset.
     */
    private int offsetY;

    /** 画布最大允许滚动位移量（负值表示边缘） */
    private int minOffsetX;
    /**
     * With a 1280 pixel tall view and a 2560 pixel buffer, minOffsetY is -1280; on an axis that
     * does not scroll the limit is 0.
     */
    private int minOffsetY;

    /** 画笔路径 */
    private Path strokePath;

    /** 画笔粗细、画笔颜色、背景颜色 */
    private int penSize;
    /**
     * penColor goes into pathPaint and textPaint through setPenColor and is re-applied by
     * applyPenKind; bgColor starts from a stored preference and fills the buffer in redrawBuffer.
     */
    private int penColor;
    private int bgColor;

    /**
     * Bubble text size choice: 1 small, 2 normal, any other value big; it is stored in preferences
     * and marked with a check sign in showTooltipOptions.
     */
    private int tooltipTextSizeOption;

    /**
     * Rectangle from (0,0) to the view size; a scroll touch outside it is refused on press and
     * ends the gesture during a move.
     */
    private Rect viewBounds;

    /**
     * Eight handle squares in the order left-top, top-centre, right-top, right-centre,
     * right-bottom, bottom-centre, bottom-left, left-centre; activeHandle and the resize switches
     * use these indexes.
     */
    private Rect[] handleRects;

    /**
     * Index into handleRects of the handle being dragged, or -1 when none is.
     */
    private int activeHandle;

    /**
     * When true, touches draw pen strokes; when false they go to an overlay or to scrolling, as
     * chosen in onTouchEvent.
     */
    private boolean drawingMode;

    /**
     * Set by updateScrollLimits when the buffer is larger than the view on that axis; drag steps,
     * velocities and fling steps only change an axis whose flag is set.
     */
    private boolean canScrollX;
    private boolean canScrollY;

    /** 展开滚动处理器 */
    private Handler handler;
    /** 展开滚动用任务 */
    private Runnable scrollRunnable;

    /**
     * isTouching marks a gesture whose press the current handler accepted, isDragging a move of
     * the buffer or of a whole overlay, and isFlinging a running fling loop.
     */
    private boolean isTouching;
    private boolean isDragging;
    private boolean isFlinging;

    /**
     * downTime is when the gesture started and feeds tap detection and scroll velocity;
     * lastMoveTime is when the offsets last changed and sets the time step of the fling.
     */
    protected long downTime;
    protected long lastMoveTime;
    /** Y方向滚动速度 */
    private double velocityY;
    /** X方向滚动速度 */
    private double velocityX;

    /**
     * lastX and lastY hold the previous point for overlay and pen moves but only the press point
     * for scrolling; downX and downY hold the previous scroll point.
     */
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;

    /**
     * Set to the overlay most recently added and cleared when either overlay is removed; onDraw
     * draws it with its handles.
     */
    private BoundedDrawable currentOverlay;
    /**
     * Number of handled moves since an overlay was pressed; at most 2 on release counts as a tap,
     * and fewer than 6 lets a long click open the options.
     */
    private int moveCount;

    /**
     * Incremented for each new bubble; its parity picks the bubble background.
     */
    private int tooltipToggleCount;

    /**
     * cropOverlay is the inserted image still being placed; tooltipOverlay is the text bubble
     * still being edited.
     */
    private BitmapShadowDrawable cropOverlay;
    private WrappedTextDrawable tooltipOverlay;

    /** 历史堆栈上限 */
    public final int maxHistorySize = 10;

    private final float zoomStep = 0.1f;

    /** 动作移动阈值 */
    private final float moveThreshold = 4f;

    /** 开始拖动的距离阈值 */
    private final int touchSlop = 12;
    private final int defaultTimeout = 200;

    /**
     * Pen kinds read by applyPenKind; kinds 0 to 4 each have their own case there.
     */
    private final int penKindNormal = 0, penKindBlur = 1, penKindEmboss = 2;
    private final int penKindSrcAtop = 3, penKindEraser = 4, penKindFive = 5, penKindSix = 6, penKindSeven = 7;

    /** 是否已释放资源 */
    private boolean isReleased;

    /** 历史记录堆栈 */
    private Stack undoStack;

    /**
     * Region of the buffer about to change, in buffer coordinates; it is set by the caller, copied
     * by saveSnapshot or pushRedo, and then emptied.
     */
    private Rect dirtyRect;

    /**
     * The off-screen picture; bufferCanvas draws into it, and ensureBuffer and loadBitmap replace
     * both together.
     */
    protected Bitmap buffBitmap;

    /**
     * Copies taken by undo before it restores pixels and popped by redo; a save with clearRedo
     * true empties it.
     */
    private Stack redoStack;

    /**
     * Destination rectangle anchored at (0,0) with the size of dirtyRect, used to copy a buffer
     * region into a snapshot bitmap of the same size.
     */
    private Rect cacheRect;

    /** 画笔类别 */
    private int penKind = -1;

    /**
     * Scroll bar thumbs, created by updateScrollLimits only for axes that scroll and null
     * otherwise; onDraw draws each one that exists.
     */
    private SliderThumb verticalScrollBar;

    private SliderThumb horizontalScrollBar;

    private Canvas bufferCanvas;

    /**
     * Owning activity; onTouchEvent ignores every touch while it is null, including after release.
     */
    private HlcDrawCanvasActivity activity;

    public HlcPictureCanvasScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HlcPictureCanvasScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor stores the activity and loads drawables and paints; views built by the
     * two attribute constructors keep activity null, so onTouchEvent ignores their touches.
     */
    public HlcPictureCanvasScrollView(final HlcDrawCanvasActivity activity) {
        super(activity);
        this.activity = activity;
        initResources();
    }

    /**
     * Loads the stored background colour and bubble text size, the bubble and scroll thumb
     * drawables, and the paints; the text size maps 2 to normal, 1 to small and any other value to
     * big.
     */
    private void initResources() {
        bgColor = PrefsUtils.getInt("b000011000000", Color.WHITE);
        imageSelDrawable = ResourceHelper.getDrawable(DrawableRes.shape_image_sel);

        tooltipDrawable1 = ResourceHelper.getDrawable(DrawableRes.tooltip1);
        tooltipDrawable1.setAlpha(200);
        tooltipDrawable2 = ResourceHelper.getDrawable(DrawableRes.tooltip2);
        tooltipDrawable2.setAlpha(200);
        scrollThumbDrawable = ResourceHelper.getDrawable(DrawableRes.shape_scroll_thumb1);

        tooltipTextSizeOption = PrefsUtils.getInt("57368692476-5", 2);

        textPaint = createTextPaint(Color.BLUE,
                ResourceHelper.getDimensionPixelSize(tooltipTextSizeOption == 2
                        ? DimenRes.apenTooltipTxtSizeNormal : tooltipTextSizeOption == 1
                        ? DimenRes.apenTooltipTxtSizeSmall : DimenRes.apenTooltipTxtSizeBig),
                Paint.Align.CENTER);
        fillPaint = createPaint(null, Color.DKGRAY, Paint.Style.FILL);
        strokePaint = createPaint(null, Color.WHITE, Paint.Style.STROKE);
        // Dithering paint used to draw the buffer on screen and to copy regions into and out of
        // snapshots.
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        dirtyRect = new Rect();
    }

    /**
     * Copies template when one is given, then sets the colour and, unless style is null, the
     * style.
     */
    private Paint createPaint(Paint template, int color, Paint.Style style) {
        final Paint paint = template != null ? new Paint(template) : new Paint();
        paint.setColor(color);
        if (style != null) {
            paint.setStyle(style);
        }
        return paint;
    }

    private TextPaint createTextPaint(int color, int textSize, Paint.Align align) {
        final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        if (align != null) {
            paint.setTextAlign(align);
        }
        return paint;
    }

    /**
     * Places the handles around the image overlay's current bounds.
     */
    private void updateCropHandles() {
        final Rect bounds = cropOverlay.getBounds();
        layoutCropHandles(bounds);
    }

    /**
     * Centres a square of side tooltipHolderSize on each corner and edge midpoint of bounds. For
     * bounds (100,200,300,400) and a size of 20 the half size is 10, so left-top is
     * (90,190,110,210), top-centre starts at x 100+100-10=190, and right-centre starts at
     * (290,290).
     */
    private void layoutCropHandles(Rect bounds) {
        // 控制点顺序：左上、上中、右上、右中、右下、下中、左下、左中
        final Rect leftTopHolder = handleRects[0];
        final Rect topCenterHolder = handleRects[1];
        final Rect rightTopHolder = handleRects[2];
        final Rect rightCenterHolder = handleRects[3];
        final Rect rightBottomHolder = handleRects[4];
        final Rect bottomCenterHolder = handleRects[5];
        final Rect bottomLeftHolder = handleRects[6];
        final Rect leftCenterHolder = handleRects[7];

        final int halfSize = tooltipHolderHalfSize;
        final int size = tooltipHolderSize;

        leftTopHolder.left = bounds.left - halfSize;
        leftCenterHolder.left = leftTopHolder.left;
        bottomLeftHolder.left = leftTopHolder.left;
        leftTopHolder.right = leftTopHolder.left + size;
        leftCenterHolder.right = leftTopHolder.right;
        bottomLeftHolder.right = leftTopHolder.right;

        rightTopHolder.left = bounds.right - halfSize;
        rightCenterHolder.left = rightTopHolder.left;
        rightBottomHolder.left = rightTopHolder.left;
        rightTopHolder.right = rightTopHolder.left + size;
        rightCenterHolder.right = rightTopHolder.right;
        rightBottomHolder.right = rightTopHolder.right;

        topCenterHolder.left = bounds.left + (bounds.width() / 2) - halfSize;
        bottomCenterHolder.left = topCenterHolder.left;
        topCenterHolder.right = topCenterHolder.left + size;
        bottomCenterHolder.right = topCenterHolder.right;

        leftTopHolder.top = bounds.top - halfSize;
        topCenterHolder.top = leftTopHolder.top;
        rightTopHolder.top = leftTopHolder.top;
        leftTopHolder.bottom = leftTopHolder.top + size;
        topCenterHolder.bottom = leftTopHolder.bottom;
        rightTopHolder.bottom = leftTopHolder.bottom;

        bottomLeftHolder.top = bounds.bottom - halfSize;
        bottomCenterHolder.top = bottomLeftHolder.top;
        rightBottomHolder.top = bottomLeftHolder.top;
        bottomLeftHolder.bottom = bottomLeftHolder.top + size;
        bottomCenterHolder.bottom = bottomLeftHolder.bottom;
        rightBottomHolder.bottom = bottomLeftHolder.bottom;

        leftCenterHolder.top = bounds.top + (bounds.height() / 2) - halfSize;
        rightCenterHolder.top = leftCenterHolder.top;
        leftCenterHolder.bottom = leftCenterHolder.top + size;
        rightCenterHolder.bottom = leftCenterHolder.bottom;
    }

    /**
     * The bubble uses the same handle rectangles as the image, so after this call the handles
     * follow the bubble.
     */
    private void layoutTooltipHandles() {
        final Rect bounds = tooltipOverlay.getBounds();
        layoutCropHandles(bounds);
    }

    /**
     * Commits the image overlay into the buffer through applyCrop, which also removes it, then
     * returns to drawing mode.
     */
    private void finishCropping() {
        applyCrop();
        setDrawingMode(true);
        if (null != cropOverlay) {
            cropOverlay.recycle();
            cropOverlay = null;
            currentOverlay = null;
        }
    }

    /**
     * Recycles the drawables and drops the paints and dirtyRect; called only from release.
     */
    private void releaseDrawables() {
        tooltipDrawable1 = BitmapUtils.recycleDrawable(tooltipDrawable1);
        tooltipDrawable2 = BitmapUtils.recycleDrawable(tooltipDrawable2);
        imageSelDrawable = BitmapUtils.recycleDrawable(imageSelDrawable);
        scrollThumbDrawable = BitmapUtils.recycleDrawable(scrollThumbDrawable);
        textPaint = null;
        fillPaint = null;
        strokePaint = null;
        bitmapPaint = null;
        dirtyRect = null;
    }

    private void clearHorizontalScrollBar() {
        horizontalScrollBar = null;
    }

    /**
     * Recycles every undo bitmap and drops the stack; saveSnapshot creates a new stack when it
     * next needs one.
     */
    private void clearUndoStack() {
        recycleBitmaps(undoStack);
        undoStack = null;
    }

    /**
     * Stacks hold SizedBitmap entries; each bitmap is recycled before the stack is emptied, and a
     * null or empty stack is left as it is.
     */
    private void recycleBitmaps(final Stack stack) {
        if (stack != null && !stack.isEmpty()) {
            final Iterator iterator = stack.iterator();
            while (iterator.hasNext()) {
                SizedBitmap item = (SizedBitmap) iterator.next();
                BitmapUtils.recycle(item.bitmap);
            }
            stack.clear();
        }
    }

    private void clearVerticalScrollBar() {
        verticalScrollBar = null;
    }

    /**
     * Edits the bubble text in a multi-line input dialog prefilled with the current text; an empty
     * entry leaves the text unchanged.
     */
    private void showTextInputDialog() {
        new AlertBuilder.DialogBuilder(activity)
                .setTitle(ResourceIds.tooltip)
                .setMessage(ResourceIds.msg_plz_enter_text)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .setInput("", tooltipOverlay.text, new AlertBuilder.InputListener() {
                    @Override
                    public void onInput(AlertBuilder builder, CharSequence text) {
                        if (!TextUtils.isEmpty(text)) {
                            tooltipOverlay.setText(text.toString());
                            invalidate();
                        }
                    }
                })
                .show();
    }

    /**
     * Makes the given bubble the edited overlay and leaves drawing mode; it returns false and
     * changes nothing while a bubble is already being edited. A running fling is stopped so the
     * offsets stay fixed until placeTooltip converts the bubble's screen bounds with them.
     */
    public boolean addTooltip(final WrappedTextDrawable overlay) {
        if (null != tooltipOverlay) {
            return false;
        }
        tooltipOverlay = overlay;
        currentOverlay = overlay;
        layoutTooltipHandles();
        stopScrolling(false);
        invalidate();
        setDrawingMode(false);
        return true;
    }

    /**
     * Moves the whole image while dragging, otherwise resizes it from the active handle, and
     * returns false when neither applies. A resize uses the larger move component for both axes
     * with each sign kept, so dx 3 and dy -7 become adx 7 and ady -7. Each moved edge is clamped
     * so the image keeps at least addImgMinWidth by addImgMinHeight.
     */
    protected boolean resizeCrop(final int x, final int y) {
        // A repeated point counts as handled but adds no move.
        if (lastX == x && lastY == y) {
            return true;
        }
        moveCount++;
        final int deltaX = x - lastX;
        final int deltaY = y - lastY;
        if (isDragging) {
            cropOverlay.translate(deltaX, deltaY);
        } else if (activeHandle >= 0) {
            final Rect bounds = cropOverlay.getBounds();
            int ady = y - lastY;
            int adx = x - lastX;
            int adv = Math.max(Math.abs(ady), Math.abs(adx));
            if (ady < 0) {
                ady = adv * (-1);
            } else {
                ady = adv;
            }
            if (adx < 0) {
                adx = adv * (-1);
            } else {
                adx = adv;
            }
            switch (activeHandle) {
                case 0:
                    bounds.left = Math.min(bounds.left + adx, bounds.right - addImgMinWidth);
                    bounds.top = Math.min(bounds.top + ady, bounds.bottom - addImgMinHeight);
                    break;
                case 1:
                    bounds.top = Math.min(bounds.top + ady, bounds.bottom - addImgMinHeight);
                    break;
                case 2:
                    bounds.right = Math.max(bounds.right + adx, bounds.left + addImgMinWidth);
                    bounds.top = Math.min(bounds.top + ady, bounds.bottom - addImgMinHeight);
                    break;
                case 3:
                    bounds.right = Math.max(bounds.right + adx, bounds.left + addImgMinWidth);
                    break;
                case 4:
                    bounds.right = Math.max(bounds.right + adx, bounds.left + addImgMinWidth);
                    bounds.bottom = Math.max(bounds.bottom + ady, bounds.top + addImgMinHeight);
                    break;
                case 5:
                    bounds.bottom = Math.max(bounds.bottom + ady, bounds.top + addImgMinHeight);
                    break;
                case 6:
                    bounds.left = Math.min(bounds.left + adx, bounds.right - addImgMinWidth);
                    bounds.bottom = Math.max(bounds.bottom + ady, bounds.top + addImgMinHeight);
                    break;
                case 7:
                    bounds.left = Math.min(bounds.left + adx, bounds.right - addImgMinWidth);
                    break;
            }
            // The edited bounds are applied to the overlay first, so the handles are placed around
            // the new size.
            cropOverlay.applyBounds();
            updateCropHandles();
        } else {
            return false;
        }
        invalidate();
        // The previous point advances only after a handled move, so each step measures from the
        // last handled point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Ends a running fling by cancelling its posted step and zeroing both velocities; with no
     * fling running it returns false and does not redraw.
     */
    public boolean stopScrolling(final boolean invalidate) {
        if (!isFlinging) {
            return false;
        }
        isFlinging = false;
        cancelScrollRunnable();
        velocityX = 0;
        velocityY = 0;
        if (invalidate) {
            invalidate();
        }
        return true;
    }

    /**
     * Routes image overlay events; moves and releases count only when onCropDown accepted the
     * press on a handle or the image.
     */
    protected void handleCropTouch(final int action, final int x, final int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onCropDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    resizeCrop(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                if (isTouching) {
                    onCropTouchUp(x, y);
                }
                break;
        }
    }

    /**
     * Discards both overlays without drawing them into the buffer.
     */
    public void clearOverlays() {
        clearTooltip();
        clearCrop();
        invalidate();
    }

    /**
     * A drag released after at most 2 moves and within 500 ms of the press counts as a tap and
     * opens the image options; a handle release only clears the active handle.
     */
    protected boolean onCropTouchUp(final int x, final int y) {
        isTouching = false;
        if (isDragging) {
            isDragging = false;
            updateCropHandles();
            if (moveCount <= 2) {
                long interval = System.currentTimeMillis() - downTime;
                if (interval <= 500) {
                    showImageOptions();
                }
            }
        } else if (activeHandle >= 0) {
            activeHandle = -1;
        }
        invalidate();
        return true;
    }

    /**
     * The buffer size is the view size times scale, truncated: a 720 by 1280 view at scale 1.5
     * gets a 1080 by 1920 buffer, which scrolls up to 360 pixels across and 640 down.
     */
    public boolean resetCanvasScaled(int viewWidth, int viewHeight, float scale, int bgColor) {
        return resetCanvas(viewWidth, viewHeight, (int) (((float)viewWidth) * scale), (int) (((float)viewHeight) * scale), bgColor);
    }

    /**
     * Starts a scroll gesture only inside the view; the press also halts any fling and records the
     * start point and time used for slop and velocity.
     */
    protected boolean onTouchDown(final int x, final int y) {
        isTouching = viewBounds.contains(x, y);
        if (isTouching) {
            downTime = System.currentTimeMillis();
            downX = x;
            lastX = x;
            downY = y;
            lastY = y;
            stopScrolling(true);
        } else {
            invalidate();
        }
        return isTouching;
    }

    /**
     * Handles and path paint are rebuilt first, then the view size and buffer, and
     * updateScrollLimits runs last because it needs both sizes. The new pathPaint starts with
     * default colour and width, and the buffer keeps its pixels when its size is unchanged.
     */
    public boolean resetCanvas(final int viewWidth, final int viewHeight, final int bufferWidth, final int bufferHeight, final int bgColor) {
        initHandles();
        setViewSize(viewWidth, viewHeight);
        ensureBuffer(bufferWidth, bufferHeight, bgColor);
        updateScrollLimits();
        return true;
    }

    /**
     * Leaving the view ends the gesture as a release and stops any fling. lastX and lastY still
     * hold the press point, so deltaX and deltaY measure the whole move since the press, and
     * dragging starts once that exceeds touchSlop (12) on a scrollable axis.
     */
    protected boolean onScrollMove(final int x, final int y) {
        if (!viewBounds.contains(x, y)) {
            onScrollUp(x, y);
            stopScrolling(true);
            isDragging = false;
            return false;
        }
        final int deltaY = y - lastY;
        final int deltaX = x - lastX;
        final int absDeltaY = Math.abs(deltaY);
        final int absDeltaX = Math.abs(deltaX);
        if (isDragging || (canScrollY && absDeltaY > touchSlop) || (canScrollX && absDeltaX > touchSlop)) {
            isDragging = true;
            if (isFlinging) {
                isFlinging = false;
                cancelScrollRunnable();
            }
            // downX and downY hold the previous move point, so each move adds only its own step
            // before the offset is clamped to minOffset..0.
            if (canScrollY) {
                offsetY += (y - downY);
                if (offsetY > 0) {
                    offsetY = 0;
                } else if (offsetY < minOffsetY) {
                    offsetY = minOffsetY;
                }
            }
            if (canScrollX) {
                offsetX += (x - downX);
                if (offsetX > 0) {
                    offsetX = 0;
                } else if (offsetX < minOffsetX) {
                    offsetX = minOffsetX;
                }
            }
            downX = x;
            downY = y;
            lastMoveTime = System.currentTimeMillis();
            // Velocity is pixels per millisecond over the whole gesture: 300 pixels in 150 ms
            // gives 2.
            final double period = lastMoveTime - downTime;
            if (canScrollY && canScrollX) {
                velocityY = (deltaY) / period;
                velocityX = (deltaX) / period;
            } else if (canScrollY) {
                velocityY = (deltaY) / period;
            } else if (canScrollX) {
                velocityX = (deltaX) / period;
            }
            invalidate();
        }
        return true;
    }

    /**
     * With canvasPair, its bitmap and canvas become the buffer directly; otherwise a white buffer
     * of the given size is ensured and bitmap is drawn at its top-left corner.
     */
    public boolean loadBitmap(int viewWidth, int viewHeight, final Bitmap bitmap, final int bufferWidth, final int bufferHeight, final Pair canvasPair) {
        initHandles();
        setViewSize(viewWidth, viewHeight);
        if (canvasPair != null) {
            buffBitmap = (Bitmap) canvasPair.first;
            bufferCanvas = (Canvas) canvasPair.second;
            this.bufferWidth = bufferWidth;
            this.bufferHeight = bufferHeight;
            updateScrollLimits();
        } else {
            ensureBuffer(bufferWidth, bufferHeight, Color.WHITE);
            updateScrollLimits();
            bufferCanvas.drawBitmap(bitmap, 0f, 0f, null);
        }
        return true;
    }

    /**
     * Ends a scroll gesture. An offset past a limit snaps back; a drag released inside the view
     * with an offset still in range on a scrollable axis continues as a fling with the velocity
     * from onScrollMove.
     */
    protected boolean onScrollUp(final int x, final int y) {
        isTouching = false;
        if (isDragging) {
            boolean shouldContinue = false;
            if (canScrollY) {
                if (offsetY > 0) {
                    offsetY = 0;
                } else if (offsetY < minOffsetY) {
                    offsetY = minOffsetY;
                } else {
                    shouldContinue = true;
                }
            }
            if (canScrollX) {
                if (offsetX > 0) {
                    offsetX = 0;
                } else if (offsetX < minOffsetX) {
                    offsetX = minOffsetX;
                } else {
                    shouldContinue = true;
                }
            }
            if (shouldContinue && viewBounds.contains(x, y)) {
                isDragging = false;
                startScrollAnimation();
            }
        }
        invalidate();
        return true;
    }

    /**
     * A new buffer is created only when none exists or the size differs; otherwise the current
     * pixels stay and bgColor is not applied.
     */
    protected boolean ensureBuffer(final int width, final int height, int bgColor) {
        if (buffBitmap == null || bufferWidth != width || bufferHeight != height) {
            final Pair pair = BitmapUtils.createBitmapCanvas(width, height, bgColor);
            buffBitmap = (Bitmap) pair.first;
            bufferCanvas = (Canvas) pair.second;
            bufferWidth = width;
            bufferHeight = height;
        }
        return true;
    }

    /**
     * Hit tests the bubble in order: handles first, each touch area grown by tooltipHolderHalfSize
     * per side so a 20 pixel handle answers over 40 pixels, then the bubble itself, which starts a
     * drag. A touch elsewhere and farther than tooltipHolderInnerSize from the bubble centre ends
     * editing: a bubble without text is discarded, one with text is drawn into the buffer, and
     * drawing mode resumes.
     */
    protected boolean onOverlayTouchDown(final int x, final int y) {
        lastX = x;
        lastY = y;
        activeHandle = -1;
        final Rect rect = new Rect();
        for (int i = 0; i < 8; i++) {
            rect.set(handleRects[i].left - tooltipHolderHalfSize, handleRects[i].top - tooltipHolderHalfSize,
                    handleRects[i].right + tooltipHolderHalfSize, handleRects[i].bottom + tooltipHolderHalfSize);
            if (rect.contains(x, y)) {
                activeHandle = i;
                isTouching = true;
                return true;
            }
        }
        if (activeHandle < 0 && tooltipOverlay.containsPoint(x, y)) {
            downTime = System.currentTimeMillis();
            isTouching = true;
            moveCount = 0;
            isDragging = activeHandle < 0;
            return true;
        }
        final int distanceX = Math.abs(tooltipOverlay.bounds.centerX() - x);
        final int distanceY = Math.abs(tooltipOverlay.bounds.centerY() - y);
        double distance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        if (distance > tooltipHolderInnerSize) {
            if (TextUtils.isEmpty(tooltipOverlay.text)) {
                clearTooltip();
            } else {
                placeTooltip();
            }
            setDrawingMode(true);
        }
        return false;
    }

    /**
     * Allocates the eight handle rectangles and a new round-capped, round-joined stroke paint and
     * path; pen colour, width and kind set on an earlier paint are not copied to this one.
     */
    protected void initHandles() {
        handleRects = new Rect[8];
        for (int i = 0; i < 8; i++) {
            handleRects[i] = new Rect();
        }
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        strokePath = new Path();
    }

    /**
     * Works like resizeCrop but for the bubble: each move component is used as it is, the minimum
     * size is half the default bubble size, and layoutText is called after a resize.
     */
    protected boolean onOverlayDrag(final int x, final int y) {
        if (lastX == x && lastY == y) {
            return true;
        }
        moveCount++;
        if (isDragging) {
            tooltipOverlay.translate(x - lastX, y - lastY);
        } else if (activeHandle >= 0) {
            final Rect bounds = tooltipOverlay.getBounds();
            switch (activeHandle) {
                case 0:
                    bounds.left = Math.min(bounds.left + (x - lastX), bounds.right - tooltipHalfWidth);
                    bounds.top = Math.min(bounds.top + (y - lastY), bounds.bottom - tooltipHalfHeight);
                    break;
                case 1:
                    bounds.top = Math.min(bounds.top + (y - lastY), bounds.bottom - tooltipHalfHeight);
                    break;
                case 2:
                    bounds.right = Math.max(bounds.right + (x - lastX), bounds.left + tooltipHalfWidth);
                    bounds.top = Math.min(bounds.top + (y - lastY), bounds.bottom - tooltipHalfHeight);
                    break;
                case 3:
                    bounds.right = Math.max(bounds.right + (x - lastX), bounds.left + tooltipHalfWidth);
                    break;
                case 4:
                    bounds.right = Math.max(bounds.right + (x - lastX), bounds.left + tooltipHalfWidth);
                    bounds.bottom = Math.max(bounds.bottom + (y - lastY), bounds.top + tooltipHalfHeight);
                    break;
                case 5:
                    bounds.bottom = Math.max(bounds.bottom + (y - lastY), bounds.top + tooltipHalfHeight);
                    break;
                case 6:
                    bounds.left = Math.min(bounds.left + (x - lastX), bounds.right - tooltipHalfWidth);
                    bounds.bottom = Math.max(bounds.bottom + (y - lastY), bounds.top + tooltipHalfHeight);
                    break;
                case 7:
                    bounds.left = Math.min(bounds.left + (x - lastX), bounds.right - tooltipHalfWidth);
                    break;
            }
            tooltipOverlay.applyBounds();
            tooltipOverlay.layoutText();
            layoutTooltipHandles();
        } else {
            return false;
        }
        invalidate();
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Routes bubble events; moves and releases count only when onOverlayTouchDown accepted the
     * press.
     */
    protected void handleOverlayTouch(final int action, final int x, final int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onOverlayTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    onOverlayDrag(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                if (isTouching) {
                    onOverlayTouchUp(x, y);
                }
                break;
        }
    }

    /**
     * A tap on the bubble body, at most 2 moves within 500 ms, opens the text input dialog;
     * otherwise the release only ends the drag or the resize.
     */
    protected boolean onOverlayTouchUp(final int x, final int y) {
        isTouching = false;
        if (isDragging) {
            isDragging = false;
            layoutTooltipHandles();
            if (moveCount <= 2) {
                long interval = System.currentTimeMillis() - downTime;
                if (interval <= 500) {
                    showTextInputDialog();
                }
            }
        } else if (activeHandle >= 0) {
            activeHandle = -1;
        }
        invalidate();
        return true;
    }

    /**
     * Restores the newest saved region: its current pixels are first copied to the redo stack,
     * then the saved pixels are drawn back at the position held in the snapshot's width and height
     * fields, and the snapshot bitmap is recycled. Returns false when there is nothing to undo or
     * an exception is caught and logged.
     */
    public boolean undo() {
        if (undoStack == null || undoStack.isEmpty()) {
            return false;
        }
        try {
            final SizedBitmap snapshot = (SizedBitmap) undoStack.pop();
            if (snapshot != null) {
                pushRedo(snapshot);
                bufferCanvas.drawBitmap(snapshot.bitmap, snapshot.width, snapshot.height, bitmapPaint);
                invalidate();
                BitmapUtils.recycle(snapshot.bitmap);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    public void clearCrop() {
        removeCrop(false);
    }

    /**
     * Recycles and forgets the image overlay without drawing it into the buffer; with showToast a
     * deletion message is shown. Nothing happens when there is no image overlay.
     */
    public void removeCrop(final boolean showToast) {
        if (null != cropOverlay) {
            cropOverlay.recycle();
            cropOverlay = null;
            currentOverlay = null;
            invalidate();
            if (showToast) {
                ToastHelper.show(activity, 0, ResourceHelper.getString(ResourceIds.msg_delete_target_done).replace("target", ResourceHelper.getString(ResourceIds.image)), 1);
            }
        }
    }

    public void clearTooltip() {
        removeTooltip(false);
    }

    /**
     * Same as removeCrop, for the text bubble.
     */
    public void removeTooltip(final boolean showToast) {
        if (null != tooltipOverlay) {
            tooltipOverlay.recycle();
            tooltipOverlay = null;
            currentOverlay = null;
            invalidate();
            if (showToast) {
                ToastHelper.show(activity, 0, ResourceHelper.getString(ResourceIds.msg_delete_target_done).replace("target", ResourceHelper.getString(ResourceIds.tooltip)), 1);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The flag makes later calls, including the one from finalize, do nothing. Afterwards the
        // view holds no buffer, stacks, overlays or activity, so onTouchEvent ignores touches.
        if (!isReleased) {
            isReleased = true;
            cancelScrollRunnable();
            releaseDrawables();
            clearUndoStack();
            clearRedoStack();
            cacheRect = null;
            currentOverlay = null;
            if (cropOverlay != null) {
                cropOverlay.recycle();
                cropOverlay = null;
            }
            if (tooltipOverlay != null) {
                tooltipOverlay.recycle();
                tooltipOverlay = null;
                BitmapShadowDrawable.releaseShared();
            }
            buffBitmap = BitmapUtils.recycle(buffBitmap);
            bufferCanvas = null;
            clearHorizontalScrollBar();
            clearVerticalScrollBar();
            viewBounds = null;
            handleRects = null;
            pathPaint = null;
            strokePath = null;
            isFlinging = false;
            activity = null;
        }
    }

    /**
     * Converts the image overlay's screen bounds to buffer coordinates by adding the scroll
     * distance, removes its frame, saves the region padded by 5 pixels for undo, draws the image
     * into the buffer and discards the overlay. With offsets (-40,-300), bounds at (100,200) move
     * to (140,500).
     */
    public void applyCrop() {
        final Rect bounds = cropOverlay.getBounds();
        cropOverlay.setPosition(bounds.left + Math.abs(offsetX), bounds.top + Math.abs(offsetY));
        cropOverlay.setDrawable(null);
        dirtyRect.set(bounds);
        expandSnapshot(5);
        cropOverlay.draw(bufferCanvas);
        clearCrop();
    }

    /**
     * Does the same conversion for the bubble, rebuilding its bounds in buffer coordinates with
     * the extra 12 pixels on the left for tooltipDrawable1 and on the right otherwise, as
     * addNewTooltip set them. The region is padded by 2 pixels and saved before the bubble is
     * drawn into the buffer and discarded.
     */
    public void placeTooltip() {
        final Rect bounds = tooltipOverlay.getBounds();
        int left, right;
        if (tooltipOverlay.getDrawable() == tooltipDrawable1) {
            left = (bounds.left + Math.abs(offsetX) - 12);
            right = (left + tooltipOverlay.getWidth());
        } else {
            left = (bounds.left + Math.abs(offsetX));
            right = (left + tooltipOverlay.getWidth() + 12);
        }
        int top = (bounds.top + Math.abs(offsetY));
        int bottom = (top + tooltipOverlay.getHeight());
        tooltipOverlay.setBounds(left, top, right, bottom);
        dirtyRect.set(tooltipOverlay.getBounds());
        expandSnapshot(2);
        tooltipOverlay.draw(bufferCanvas);
        clearTooltip();
    }

    /**
     * Each handle is filled dark grey and outlined in white.
     */
    protected void drawHandles(final Canvas canvas) {
        for (int i = 0; i < 8; i++) {
            canvas.drawRect(handleRects[i], fillPaint);
            canvas.drawRect(handleRects[i], strokePaint);
        }
    }

    /**
     * Saves the whole buffer for undo, then fills it with bgColor, so clearing the picture can be
     * undone.
     */
    public void redrawBuffer() {
        saveFullSnapshot();
        BitmapUtils.fillRectWithColor(bufferCanvas, 0, 0, bufferWidth, bufferHeight, bgColor);
    }

    /**
     * Per axis, scrolling is on when the buffer is larger than the view, and the offset limit
     * becomes view size minus buffer size. Scroll bars are created for scrolling axes and dropped
     * for the others.
     */
    protected void updateScrollLimits() {
        // 计算垂直方向是否支持滚动
        boolean scrollY = (bufferHeight > viewHeight);
        // 计算水平方向是否支持滚动
        boolean scrollX = (bufferWidth > viewWidth);

        // 记录支持滚动的属性
        this.canScrollX = scrollX;
        this.canScrollY = scrollY;

        // 是否水平或垂直方向支持滚动
        boolean scrollable = (scrollX || scrollY);
        // 计算水平滚动范围
        minOffsetX = scrollX ? (viewWidth - bufferWidth) : 0;
        // 计算垂直滚动范围
        minOffsetY = scrollY ? (viewHeight - bufferHeight) : 0;

        if (scrollable) {
            // 需要显示垂直滚动条
            if (scrollY) {
                // The vertical thumb lies in the strip along the right edge, spans the view height
                // and is set up with the buffer height.
                verticalScrollBar = new SliderThumb(0);
                verticalScrollBar.setup(viewWidth - scrollBarWidth, 0, viewWidth, viewHeight, bufferHeight, null,
                        scrollThumbDrawable);
            } else {
                clearVerticalScrollBar();
            }

            // 需要显示水平滚动条
            if (scrollX) {
                // The horizontal thumb lies in the strip along the bottom edge and is set up with
                // the buffer width.
                horizontalScrollBar = new SliderThumb(1);
                horizontalScrollBar.setup(0, viewHeight - scrollBarWidth, viewWidth, viewHeight, bufferWidth, null,
                        scrollThumbDrawable);
            } else {
                clearHorizontalScrollBar();
            }
        } else {
            clearHorizontalScrollBar();
            clearVerticalScrollBar();
        }
    }

    public final boolean isDrawingMode() {
        return drawingMode;
    }

    public final boolean hasCrop() {
        return (cropOverlay != null);
    }

    public final boolean hasTooltip() {
        return (tooltipOverlay != null);
    }

    /**
     * Hands the buffer to the caller and clears the field, so release will not recycle it; the
     * view has no buffer afterwards until one is set again.
     */
    public final Bitmap takeBuffer() {
        final Bitmap buff = buffBitmap;
        buffBitmap = null;
        return buff;
    }

    /**
     * Marks the whole buffer as dirty and saves it for undo, emptying the redo stack.
     */
    public void saveFullSnapshot() {
        dirtyRect.top = 0;
        dirtyRect.left = 0;
        dirtyRect.right = bufferWidth;
        dirtyRect.bottom = bufferHeight;
        saveSnapshot(true);
    }

    /**
     * Copies the buffer region that the snapshot will overwrite into a new bitmap on the redo
     * stack, positioned by the snapshot's width and height fields. While the stack holds
     * maxHistorySize entries, the entry at its top is recycled and removed first. Nothing happens
     * without a buffer or a snapshot.
     */
    public void pushRedo(final SizedBitmap snapshot) {
        if (buffBitmap == null || snapshot == null) {
            return;
        }
        dirtyRect.left = snapshot.width;
        dirtyRect.top = snapshot.height;
        dirtyRect.right = snapshot.width + snapshot.bitmap.getWidth();
        dirtyRect.bottom = snapshot.height + snapshot.bitmap.getHeight();
        // A new cacheRect replaces the shared one; saveSnapshot resizes whichever one is current.
        cacheRect = new Rect(0, 0, dirtyRect.width(), dirtyRect.height());
        if (redoStack == null) {
            redoStack = new Stack();
        }
        while (redoStack.size() >= maxHistorySize) {
            final SizedBitmap item = (SizedBitmap) redoStack.get(redoStack.size() - 1);
            BitmapUtils.recycle(item.bitmap);
            redoStack.remove(item);
        }
        final Bitmap redoBitmap = Bitmap.createBitmap(cacheRect.right, cacheRect.bottom, Bitmap.Config.ARGB_8888);
        final Canvas destCanvas = new Canvas(redoBitmap);
        destCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        destCanvas.drawBitmap(buffBitmap, dirtyRect, cacheRect, bitmapPaint);
        redoStack.push(new SizedBitmap(redoBitmap, dirtyRect.left, dirtyRect.top));
        dirtyRect.setEmpty();
    }

    /**
     * Grows dirtyRect by the padding on each side, clipped to the buffer, and saves it. For
     * example, a padding of 5 turns (3,10,50,60) into (0,5,55,65). A rectangle still empty after
     * padding or a missing buffer saves nothing.
     */
    public void expandSnapshot(final int padding) {
        if (buffBitmap == null) {
            return;
        }
        dirtyRect.left = Math.max(0, dirtyRect.left - padding);
        dirtyRect.top = Math.max(0, dirtyRect.top - padding);
        dirtyRect.right = Math.min(bufferWidth, dirtyRect.right + padding);
        dirtyRect.bottom = Math.min(bufferHeight, dirtyRect.bottom + padding);
        if (dirtyRect.isEmpty()) {
            return;
        }
        saveSnapshot(true);
    }

    /**
     * Saves the buffer region that a redo snapshot will overwrite onto the undo stack, keeping the
     * redo stack so later redos stay available.
     */
    public void applySnapshot(final SizedBitmap snapshot) {
        if (snapshot == null) {
            return;
        }
        dirtyRect.left = snapshot.width;
        dirtyRect.top = snapshot.height;
        dirtyRect.right = snapshot.width + snapshot.bitmap.getWidth();
        dirtyRect.bottom = snapshot.height + snapshot.bitmap.getHeight();
        saveSnapshot(false);
    }

    /**
     * Copies the dirtyRect region of the buffer into a bitmap of the same size, cleared to
     * transparent first, and pushes it with the region's top-left corner, where undo draws it
     * back. A new edit passes clearRedo true, since older redo copies no longer match the picture
     * after it.
     */
    public void saveSnapshot(boolean clearRedo) {
        if (cacheRect == null) {
            cacheRect = new Rect(0, 0, dirtyRect.width(), dirtyRect.height());
        } else {
            cacheRect.right = dirtyRect.width();
            cacheRect.bottom = dirtyRect.height();
        }
        if (undoStack == null) {
            undoStack = new Stack();
        }
        // While the stack holds maxHistorySize (10) entries, the oldest entry at index 0 is recycled
        // and removed before the push. The stack therefore never exceeds 10 entries.
        while (undoStack.size() >= maxHistorySize) {
            final SizedBitmap item = (SizedBitmap) undoStack.get(0);
            BitmapUtils.recycle(item.bitmap);
            undoStack.remove(item);
        }
        final Bitmap undoBitmap = Bitmap.createBitmap(cacheRect.right, cacheRect.bottom, Bitmap.Config.ARGB_8888);
        final Canvas destCanvas = new Canvas(undoBitmap);
        destCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        destCanvas.drawBitmap(buffBitmap, dirtyRect, cacheRect, bitmapPaint);
        undoStack.push(new SizedBitmap(undoBitmap, dirtyRect.left, dirtyRect.top));
        dirtyRect.setEmpty();
        if (clearRedo) {
            clearRedoStack();
        }
    }

    /**
     * Pads the stroke's bounding box by the pen size before saving, so a thick stroke around the
     * box is captured: a size of 10 turns (50,50,80,60) into (40,40,90,70).
     */
    public void expandForPen() {
        expandSnapshot(penSize);
    }

    /**
     * Releases resources when the owner never called release.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Reapplies the newest redo snapshot: the region's current pixels go back on the undo stack
     * without clearing redo, the snapshot is drawn at its stored position, and its bitmap is
     * recycled.
     */
    public boolean redo() {
        if (redoStack == null || redoStack.isEmpty()) {
            return false;
        }
        try {
            final SizedBitmap snapshot = (SizedBitmap) redoStack.pop();
            if (snapshot != null) {
                applySnapshot(snapshot);
                bufferCanvas.drawBitmap(snapshot.bitmap, snapshot.width, snapshot.height, bitmapPaint);
                invalidate();
                BitmapUtils.recycle(snapshot.bitmap);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    public int getBgColor() {
        return bgColor;
    }

    public final Bitmap getBuffBitmap() {
        return buffBitmap;
    }

    public final int getPenColor() {
        return penColor;
    }

    public final int getPenKind() {
        return penKind;
    }

    public final int getPenSize() {
        return penSize;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Recycles all redo bitmaps; saveSnapshot calls this for every new edit.
     */
    public void clearRedoStack() {
        recycleBitmaps(redoStack);
        redoStack = null;
    }

    /**
     * Removes the posted fling step and drops the handler; startScrollAnimation creates a new
     * handler when the next fling begins.
     */
    protected void cancelScrollRunnable() {
        if (handler != null) {
            if (scrollRunnable != null) {
                handler.removeCallbacks(scrollRunnable);
                scrollRunnable = null;
            }
            handler = null;
        } else {
            scrollRunnable = null;
        }
    }

    /**
     * Applies the kind only when it differs from the current one.
     */
    public final boolean setPenKind(final int penKind) {
        return applyPenKind(penKind, false);
    }

    /**
     * Long clicks go to onLongClick, which opens the overlay options.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setClickable(true);
        setLongClickable(true);
        setOnLongClickListener(this);
    }

    /**
     * In drawing mode the buffer is drawn with the dithering paint and the stroke in progress on
     * top; otherwise the buffer is drawn without a paint. Scroll bars get the scroll distance as a
     * positive number, and the current overlay is drawn in screen coordinates with its handles
     * hidden during a drag.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (buffBitmap != null) {
            if (drawingMode) {
                canvas.drawBitmap(buffBitmap, offsetX, offsetY, bitmapPaint);
                // Except on 4.1.x, the path is stored in buffer coordinates. It is shifted to screen
                // position only for this draw and shifted back afterwards, so the stored path stays
                // in buffer space.
                if (!isAndroid41) strokePath.offset(offsetX, offsetY);
                canvas.drawPath(strokePath, pathPaint);
                if (!isAndroid41) strokePath.offset(-offsetX, -offsetY);
            } else {
                canvas.drawBitmap(buffBitmap, offsetX, offsetY, null);
            }
        }
        if (verticalScrollBar != null) {
            verticalScrollBar.draw(canvas, -offsetY);
        }
        if (horizontalScrollBar != null) {
            horizontalScrollBar.draw(canvas, -offsetX);
        }
        if (currentOverlay != null) {
            currentOverlay.draw(canvas);
            if (!isDragging) {
                drawHandles(canvas);
            }
        }
    }

    /**
     * Acts only outside drawing mode and during a press on an overlay with fewer than 6 moves;
     * clearing isTouching makes the handlers skip the rest of the gesture, so the release does not
     * also count as a tap.
     */
    @Override
    public boolean onLongClick(final View view) {
        if (drawingMode) {
            return false;
        }
        if (cropOverlay != null) {
            if (isTouching && moveCount < 6) {
                isTouching = false;
                showImageOptions();
                return true;
            }
        } else if (tooltipOverlay != null) {
            if (isTouching && moveCount < 6) {
                isTouching = false;
                showTooltipOptions();
                return true;
            }
        }
        return false;
    }

    /**
     * An unspecified width uses the stored view size; otherwise both spec sizes are taken as
     * given, whatever their mode.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(viewWidth, viewHeight);
            return;
        }
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Handlers are tried in order: drawing mode, image overlay, bubble, then scrolling, so an
     * image overlay takes touches before a bubble. The activity sees every action first, and
     * View.onTouchEvent returns true for this clickable view, so the rest of the gesture keeps
     * arriving.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (activity == null) {
            return false;
        }
        final int action = event.getAction();
        activity.onAttributeCollapsed(action);
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        if (drawingMode) {
            handleDrawTouch(action, x, y);
        } else if (cropOverlay != null) {
            handleCropTouch(action, x, y);
        } else if (tooltipOverlay != null) {
            handleOverlayTouch(action, x, y);
        } else {
            handleScrollTouch(action, x, y);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Every kind first resets the transfer mode, colour and alpha. The kind is applied again only when it
     * changes or when force is true.
     */
    public final boolean applyPenKind(final int penKind, final boolean force) {
        // Blur uses an 8 pixel normal blur, emboss a light from (1,1,1) with ambient 0.4, specular
        // 6 and blur radius 3.5, SRC_ATOP paints at alpha 128, and the eraser draws white.
        if (this.penKind != penKind || force) {
            this.penKind = penKind;
            pathPaint.setXfermode(null);
            pathPaint.setColor(penColor);
            pathPaint.setAlpha(255);
            switch (penKind) {
                case penKindNormal:
                    pathPaint.setMaskFilter(null);
                    break;
                case penKindBlur:
                    pathPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
                    break;
                case penKindEmboss:
                    pathPaint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f));
                    break;
                case penKindSrcAtop:
                    pathPaint.setMaskFilter(null);
                    pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    pathPaint.setAlpha(128);
                    break;
                case penKindEraser:
                    pathPaint.setMaskFilter(null);
                    pathPaint.setColor(Color.WHITE);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Changes the stroke width only for a new value and returns whether it changed.
     */
    public final boolean setPenSize(final int size) {
        if (penSize != size) {
            penSize = size;
            pathPaint.setStrokeWidth((float) size);
            return true;
        }
        return false;
    }

    /**
     * Maps an index into PenColors.penSizePx to a width; an index out of range or a width equal to
     * the current one returns false and stores nothing. With remember, the index rather than the
     * pixel width is stored in preferences.
     */
    public final boolean setPenSizeByIndex(final int select, final boolean remember) {
        if (select >= 0 && select < PenColors.penSizePx.length) {
            if (setPenSize(PenColors.penSizePx[select])) {
                if (remember) {
                    PrefsUtils.putInt("57368692476-2", select);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the view size and resizes viewBounds, keeping its origin at (0,0).
     */
    protected void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (viewBounds == null) {
            viewBounds = new Rect(0, 0, width, height);
        } else {
            viewBounds.right = width;
            viewBounds.bottom = height;
        }
    }

    /**
     * Only stores the colour; the buffer takes it at the next redrawBuffer.
     */
    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setBgImage(int resId) {
        setBgImage(ResourceHelper.getBitmap(resId));
    }

    /**
     * Drag mode is the opposite of drawing mode.
     */
    public final void setDragingMode(boolean dragingMode) {
        this.drawingMode = !dragingMode;
    }

    public final void setDrawingMode(boolean drawingMode) {
        this.drawingMode = drawingMode;
    }

    public void setFocusState(boolean focused) {
    }

    /**
     * The colour goes to both paints; a redraw follows only while a bubble is edited, since
     * addNewTooltip builds bubbles with textPaint.
     */
    public final void setPenColor(final int penColor) {
        if (this.penColor != penColor) {
            this.penColor = penColor;
            pathPaint.setColor(penColor);
            textPaint.setColor(penColor);
            if (tooltipOverlay != null) {
                invalidate();
            }
        }
    }

    /**
     * Clearing downTime makes any later tap check in this gesture see a large interval, so the
     * options do not open twice. Item 0 commits the image into the buffer and item 1 deletes it
     * with a message; both return to drawing mode.
     */
    public void showImageOptions() {
        downTime = 0;
        new AlertBuilder.DialogBuilder(activity)
                .setTitle(ResourceIds.image)
                .setItemsRes(SolarTermIds.photoeditdraw_addimage_options)
                .setItemListener(new AlertBuilder.ItemListener() {
                    @Override
                    public void onItemClick(final AlertBuilder builder, final View view, final int which, final CharSequence text) {
                        switch (which) {
                            case 0:
                                finishCropping();
                                break;
                            case 1:
                                removeCrop(true);
                                setDrawingMode(true);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Picks the item list by whether the bubble has non-blank text and marks the current text
     * size: option 1 marks item 1, option 2 item 2, and any other value item 3. Item 0 edits the
     * text, 1 to 3 set and store the size, 4 places the bubble from the text list and deletes it
     * from the other, and 5 deletes it; 4 and 5 return to drawing mode.
     */
    public void showTooltipOptions() {
        downTime = 0;
        int arrayRes = CursorUtils.isNullOrBlank(tooltipOverlay.text) ? SolarTermIds.APenAddTooltipOption1 : SolarTermIds.APenAddTooltipOption2;
        String[] items = ResourceHelper.getStringArray(arrayRes);
        // 在当前文字大小选项后加勾号
        int index = tooltipTextSizeOption == 2 ? 2
                : tooltipTextSizeOption == 1 ? 1 : 3;
        items[index] = items[index] + " \u221A";
        // The list id is copied into a final local so the listener can tell the two lists apart.
        final int optionsId = arrayRes;
        new AlertBuilder.DialogBuilder(activity)
                .setTitle(ResourceIds.TEXT)
                .setItems(items)
                .setItemListener(new AlertBuilder.ItemListener() {
                    @Override
                    public void onItemClick(final AlertBuilder builder, final View view, final int which, final CharSequence text) {
                        switch (which) {
                            case 0:
                                showTextInputDialog();
                                break;
                            case 1:
                            case 2:
                            case 3:
                                if (which == 1) {
                                    tooltipTextSizeOption = 1;
                                } else if (which == 2) {
                                    tooltipTextSizeOption = 2;
                                } else {
                                    tooltipTextSizeOption = 3;
                                }
                                PrefsUtils.putInt("57368692476-5", tooltipTextSizeOption);

                                int dimenId = tooltipTextSizeOption == 2 ? DimenRes.apenTooltipTxtSizeNormal
                                        : tooltipTextSizeOption == 1 ? DimenRes.apenTooltipTxtSizeSmall
                                        : DimenRes.apenTooltipTxtSizeBig;
                                textPaint.setTextSize(ResourceHelper.getDimensionPixelSize(dimenId));
                                invalidate();
                                break;
                            case 4:
                                if (optionsId == SolarTermIds.APenAddTooltipOption2) {
                                    placeTooltip();
                                } else {
                                    removeTooltip(true);
                                }
                                setDrawingMode(true);
                                break;
                            case 5:
                                removeTooltip(true);
                                setDrawingMode(true);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Posts a loop on a handler that, every 50 ms, moves each offset by velocity times elapsed
     * time while slowing each velocity. An axis ends when its velocity is zero or its offset is
     * past a limit, which is then clamped; the loop stops when no offset moves in a step.
     */
    protected void startScrollAnimation() {
        isFlinging = true;
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFlinging) {
                    return;
                }
                // time is the milliseconds since the offsets last moved, and factor = velocity *
                // time / 1000 is the slow-down, so a velocity loses time/1000 of itself: after a
                // 50 ms step, 2 px/ms becomes 1.9.
                long now = System.currentTimeMillis();
                double time = (double) (now - lastMoveTime);
                double factor = time * 0.001;
                boolean finishX = false;
                boolean finishY = false;

                if (canScrollY) {
                    if (velocityY != 0) {
                        factor *= velocityY;
                        if (offsetY > 0) {
                            offsetY = 0;
                            finishY = true;
                        } else if (offsetY < minOffsetY) {
                            offsetY = minOffsetY;
                            finishY = true;
                        } else {
                            // The absolute factor exceeds the absolute velocity exactly when more
                            // than 1000 ms have passed, and then the axis stops.
                            if (Math.abs(factor) > Math.abs(velocityY)) {
                                velocityY = 0;
                            } else {
                                velocityY -= factor;
                            }
                        }
                    } else {
                        finishY = true;
                    }
                }
                if (canScrollX) {
                    if (velocityX != 0) {
                        factor = velocityX * time * 0.001;
                        if (offsetX > 0) {
                            offsetX = 0;
                            finishX = true;
                        } else if (offsetX < minOffsetX) {
                            offsetX = minOffsetX;
                            finishX = true;
                        } else {
                            if (Math.abs(factor) > Math.abs(velocityX)) {
                                velocityX = 0;
                            } else {
                                velocityX -= factor;
                            }
                        }
                    } else {
                        finishX = true;
                    }
                }

                if (finishY && finishX) {
                    stopScrolling(true);
                } else if (finishY) {
                    velocityY = 0;
                } else if (finishX) {
                    velocityX = 0;
                }

                boolean scrolled = false;

                // The step is velocity times time in pixels, so 1.9 px/ms over 50 ms moves 95
                // pixels. A step between 0.1 and 1 pixel in either direction becomes 1 so a slow
                // fling still creeps, a smaller step becomes 0, and a larger one is truncated
                // toward zero.
                if (canScrollY && !finishY) {
                    factor = velocityY * time;
                    int delta = 0;
                    if (factor < 0 && factor > -1) {
                        if (factor > -0.1f) {
                            delta = 0;
                        } else {
                            delta = -1;
                        }
                    } else if (factor > 0 && factor < 1) {
                        if (factor < 0.1f) {
                            delta = 0;
                        } else {
                            delta = 1;
                        }
                    } else {
                        delta = (int) factor;
                    }
                    if (delta != 0) {
                        offsetY += delta;
                        scrolled = true;
                    }
                }

                if (canScrollX && !finishX) {
                    factor = velocityX * time;
                    int delta = 0;
                    if (factor < 0 && factor > -1) {
                        if (factor > -0.1f) {
                            delta = 0;
                        } else {
                            delta = -1;
                        }
                    } else if (factor > 0 && factor < 1) {
                        if (factor < 0.1f) {
                            delta = 0;
                        } else {
                            delta = 1;
                        }
                    }
                    else {
                        delta = (int) factor;
                    }
                    if (delta != 0) {
                        offsetX += delta;
                        scrolled = true;
                    }
                }

                // lastMoveTime advances only when something moved, so the next step's time covers
                // just the 50 ms delay plus scheduling.
                if (scrolled) {
                    lastMoveTime = now;
                    invalidate();
                    handler.postDelayed(this, 50);
                } else {
                    stopScrolling(true);
                }
            }
        });
    }

    /**
     * Unlike the overlay handlers, ACTION_OUTSIDE is handled as a move here; onScrollMove then
     * ends the gesture when the point lies outside the view.
     */
    protected void handleScrollTouch(final int action, final int x, final int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_OUTSIDE:
                if (isTouching) {
                    onScrollMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTouching) {
                    onScrollUp(x, y);
                }
                break;
        }
    }

    /**
     * Adds an image overlay centred in the view, scaled down so its longer side fits two thirds of
     * the view on that axis; it returns false for a null bitmap or while an image overlay exists.
     * A 1200 by 800 bitmap in a 900 by 1200 view has availW 600, so it becomes 600 by 400 at
     * (150,400).
     */
    public boolean setImage(final Bitmap bitmap) {
        if (bitmap != null && cropOverlay == null) {
            int thumbWidth = bitmap.getWidth();
            int thumbHeight = bitmap.getHeight();
            int availW = viewWidth * 2 / 3;
            int availH = viewHeight * 2 / 3;
            if (thumbWidth > thumbHeight) {
                if (thumbWidth > availW) {
                    thumbHeight = availW * thumbHeight / thumbWidth;
                    thumbWidth = availW;
                }
            } else {
                if (thumbHeight > availH) {
                    thumbWidth = availH * thumbWidth / thumbHeight;
                    thumbHeight = availH;
                }
            }
            final int left = (viewWidth - thumbWidth) / 2;
            final int top = (viewHeight - thumbHeight) / 2;
            cropOverlay = new BitmapShadowDrawable(bitmap);
            currentOverlay = cropOverlay;
            cropOverlay.setDrawable(imageSelDrawable);
            cropOverlay.setBounds(left, top, left + thumbWidth, top + thumbHeight);
            updateCropHandles();
            stopScrolling(false);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Pen points are moved into buffer coordinates by subtracting the offsets, except on 4.1.x,
     * where the stroke is recorded in screen coordinates and shifted into the buffer only on
     * release. The press starts the path and a zero-size dirtyRect.
     */
    protected void handleDrawTouch(final int action, int x, int y) {
        if (!isAndroid41) {
            x -= offsetX;
            y -= offsetY;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                strokePath.reset();
                strokePath.moveTo(x, y);
                lastX = x;
                lastY = y;
                dirtyRect.right = x;
                dirtyRect.left = x;
                dirtyRect.bottom = y;
                dirtyRect.top = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Points closer than moveThreshold (4 pixels) on both axes are skipped. Each
                // accepted point adds a quadratic curve through the previous point to the
                // midpoint, which smooths the line, and widens dirtyRect to include the point.
                if (isTouching && (Math.abs(x - lastX) >= moveThreshold || Math.abs(y - lastY) >= moveThreshold)) {
                    strokePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                    lastX = x;
                    lastY = y;
                    if (x < dirtyRect.left) {
                        dirtyRect.left = x;
                    } else if (x > dirtyRect.right) {
                        dirtyRect.right = x;
                    }
                    if (y < dirtyRect.top) {
                        dirtyRect.top = y;
                    } else if (y > dirtyRect.bottom) {
                        dirtyRect.bottom = y;
                    }
                }
                break;
            // On release the stroke's box is padded by the pen size and saved for undo before the
            // path is finished with a line to the last point and drawn into the buffer; the path
            // is then reset so onDraw shows only the buffer.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                if (isTouching) {
                    isTouching = false;
                    if (isAndroid41) dirtyRect.offset(-offsetX, -offsetY);
                    expandForPen();
                    strokePath.lineTo(lastX, lastY);
                    if (isAndroid41) {
                        strokePath.offset(-offsetX, -offsetY);
                    }
                    bufferCanvas.drawPath(strokePath, pathPaint);
                    strokePath.reset();
                }
                break;
        }
        // Every event redraws, so the stroke in progress appears while the finger moves.
        invalidate();
    }

    /**
     * Builds a bubble centred in the view at the default size plus 12 pixels on one side: the
     * first call uses tooltipDrawable2 with the extra width on the right, the second
     * tooltipDrawable1 with it on the left. Returns false, like addTooltip, while a bubble is
     * being edited, though the counter still advances.
     */
    public boolean addNewTooltip() {
        final WrappedTextDrawable tooltip = new WrappedTextDrawable(textPaint);
        final int left = (viewWidth - tooltipDefaultWidth) / 2;
        final int top = (viewHeight - tooltipDefaultHeight) / 2;
        tooltipToggleCount++;
        if (tooltipToggleCount % 2 == 0) {
            tooltip.setDrawable(tooltipDrawable1);
            tooltip.setBounds(left - 12, top, left + tooltipDefaultWidth, top + tooltipDefaultHeight);
        } else {
            tooltip.setDrawable(tooltipDrawable2);
            tooltip.setBounds(left, top, left + tooltipDefaultWidth + 12, top + tooltipDefaultHeight);
        }
        return addTooltip(tooltip);
    }

    /**
     * Hit tests the image overlay the same way as onOverlayTouchDown does the bubble; a touch away
     * from the handles and the image and farther than tooltipHolderInnerSize from its centre
     * commits the image to the buffer and resumes drawing.
     */
    protected boolean onCropDown(final int x, final int y) {
        lastX = x;
        lastY = y;
        activeHandle = -1;
        final Rect rect = new Rect();
        for (int i = 0; i < 8; i++) {
            rect.set(handleRects[i].left - tooltipHolderHalfSize, handleRects[i].top - tooltipHolderHalfSize,
                    handleRects[i].right + tooltipHolderHalfSize, handleRects[i].bottom + tooltipHolderHalfSize);
            if (rect.contains(x, y)) {
                activeHandle = i;
                isTouching = true;
                return true;
            }
        }
        if (cropOverlay.containsPoint(x, y)) {
            downTime = System.currentTimeMillis();
            isTouching = true;
            moveCount = 0;
            isDragging = activeHandle < 0;
            return true;
        }
        final int distanceX = Math.abs(cropOverlay.bounds.centerX() - x);
        final int distanceY = Math.abs(cropOverlay.bounds.centerY() - y);
        double distance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        if (distance > tooltipHolderInnerSize) {
            finishCropping();
        }
        return false;
    }

    /**
     * Loads an image as the new background: the background colour becomes white, the whole buffer
     * is saved for undo, and the bitmap is drawn unscaled at the top-left corner. A null bitmap
     * changes nothing.
     */
    public void setBgImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        expandForPen();
        setBgColor(Color.WHITE);
        saveFullSnapshot();
        bufferCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        invalidate();
    }
}
