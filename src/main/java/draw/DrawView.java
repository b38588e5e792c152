/*
 * Implements a scrollable drawing surface that keeps strokes in an off-screen buffer bitmap, which
 * may be larger than the view, and floats at most one movable, resizable image or text tooltip
 * above it until that object is committed into the buffer. onTouchEvent routes each event by
 * state. In drawing mode it goes to the pen handler; otherwise it goes to the image, then the
 * tooltip, then plain scrolling with fling. Before any change to the buffer, the affected region
 * is copied through dirtyRect into an undo stack of SizedBitmap snapshots, and undo and redo swap
 * such regions between the two stacks. init or initFromBitmap must run before touches or drawing,
 * because they create the paints, path, buffer and scroll state that the rest of the code uses;
 * release frees them again.
 */
package draw;

import android.content.Context;
import android.content.res.Resources;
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
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.misc.drawing.BitmapShadowDrawable;
import com.valdarex.hlc.svc.misc.drawing.BoundedDrawable;
import com.valdarex.hlc.svc.misc.drawing.SizedBitmap;
import com.valdarex.hlc.svc.misc.drawing.WrappedTextDrawable;

import alert.AlertBuilder;

import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;

import screen.ScreenMetrics;

import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import java.util.Iterator;
import java.util.Stack;

/**
 * Drawing view with pen strokes, image and tooltip overlays, scrolling and undo/redo.
 */ 
public final class DrawView extends View implements View.OnLongClickListener
{

    // =======================================================
    /* Definition */

    public final int UNDO_LIMIT = 10;
    /**
     * Threshold for sub-pixel fling steps: a step smaller than this fraction of a pixel becomes
     * zero, and a larger sub-pixel step becomes one whole pixel.
     */
    private final float FLING_FRICTION = 0.1f;
    /**
     * A pen move shorter than this on both axes adds no segment, so small jitter is dropped: a
     * move of (3, 3) adds nothing while (4, 0) adds a segment.
     */
    private final float TOUCH_SLOP = 4.0f;
    
    /**
     * Serves two purposes: it is the distance a finger must move from its down point before
     * scrolling starts, and it is the extra width on one side of a new tooltip that commitTooltip
     * keeps on the same side.
     */
    private final int HANDLE_INSET = 12;
    /**
     * These codes equal the MotionEvent action values, and the handlers compare them directly with
     * getAction().
     */
    private final int ACTION_DOWN = 0;
    private final int ACTION_UP = 1;
    private final int ACTION_MOVE = 2;
    private final int ACTION_CANCEL = 3;
    private final int ACTION_OUTSIDE = 4;
    private final int ACTION_POINTER_DOWN = 5;
    private final int ACTION_POINTER_UP = 6;
    private final int ACTION_HOVER_MOVE = 7;
    /**
     * Alpha out of 255, set on both tooltip drawables in loadResources.
     */
    private final int TOOL_TIP_ALPHA = 200;
    /**
     * Static, so all instances share it and each constructor resets it. When true, pen points stay
     * in view space until the stroke ends and are shifted into buffer space in one step, instead
     * of on every event.
     */
    private static boolean isOldAndroid;	// Android 4.1.x
    
    // =======================================================
    /* Variables */
    
    private int viewWidth;
    private int viewHeight;
	private final Context context;
	private final DrawCanvasFragment host;
	private HlcBaseFragmentActivity activity;
    
    /**
     * The pixel sizes below are read once in the constructor from dimension resources and never
     * change.
     */
    private final int scrollBarWidth;
    private final int tooltipWidth;
    private final int tooltipHeight;

    /**
     * Minimum tooltip width and height allowed while resizing with handles in moveTooltipTouch.
     */
    private final int TOOLTIP_HALF_WIDTH;
    private final int TOOLTIP_HALF_HEIGHT;
    
    /**
     * Radius around the target's centre inside which a touch outside the target and its handles
     * neither commits nor drops it.
     */
    private final int HOLDER_INNER_SIZE;
    private final int HOLDER_SIZE;
    /**
     * Half of HOLDER_SIZE, rounded down. Each handle square is centred on its point by subtracting
     * it, and hit testing grows each handle by it on every side.
     */
    private final int holderHalfSize;
    /**
     * Smallest image width and height that handle resizing in moveImageTouch allows.
     */
    private final int addImageMinWidth;
    private final int addImageMinHeight;
    
    private Drawable scrollThumbDrawable;
    private Drawable tooltipDrawable1;
    private Drawable tooltipDrawable2;
    /**
     * Counts addTooltip calls; its parity picks the tooltip drawable and the side that gets the
     * extra HANDLE_INSET.
     */
    private int toggleCount;
    private Drawable selectionDrawable;
    
    private Paint penPaint;
    private int penColor, penSize;
    /**
     * Starts at -1 so that the first setPenKind with any kind from 0 upward is applied.
     */
    private int penKind = -1;		    // pen kind
    /**
     * The image or tooltip currently drawn over the buffer with handles. It is the same object as
     * imageTarget or tooltipTarget, or null.
     */
    private BoundedDrawable activeTarget;
    private BitmapShadowDrawable imageTarget;
    private WrappedTextDrawable tooltipTarget;
    /**
     * Index 0 to 7 of the held handle, in the clockwise order set by layoutHandles starting at the
     * top-left corner. It is -1 when the body is dragged or nothing is held.
     */
    private int activeHandle;			// active handle index
    private boolean touching;			// touching?
    private boolean dragging;			// dragging?
    private boolean flinging;			// flinging?
    /**
     * Pixels per millisecond, measured as the total displacement since the down point divided by
     * the time since then.
     */
    private double scrollVelocityX;		// scrolling velocity defined as the rate between distance and time
    private double scrollVelocityY;
    private long downTime, lastTime;	// start and end time (ms) of this touching
    private int downX, downY;
    private int lastX, lastY;
    private int moveCount;

    /**
     * Level 1 selects the small tooltip text size, 2 the normal one, and any other value the big
     * one.
     */
    private int textSizeLevel; 			// the tooltip text size level
    private TextPaint textPaint;
    private Paint fillPaint, strokePaint;
    /**
     * Region of the buffer, in buffer coordinates, that is about to change. saveHistory and
     * pushToRedo copy it into a snapshot and then empty it.
     */
    private Rect dirtyRect;
    
    /**
     * Eight handle squares around the active target, laid out by layoutHandles and drawn by
     * drawHandles.
     */
    private Rect[] handleRects;
    private Rect viewRect;
    
    /**
     * When true, touches draw strokes; when false, they move the image or tooltip, or scroll the
     * buffer.
     */
    private boolean drawingMode;		// drawing mode
	private boolean canScrollHorizontal, canScrollVertical;
	private boolean released;			// whether this view has been released
    /**
     * Offsets at which the buffer is drawn. They stay within [minScroll, 0], so subtracting them
     * turns a view coordinate into a buffer coordinate.
     */
    private int scrollX, scrollY;
    /**
     * View size minus buffer size on an axis that can scroll, else 0. For example, a view 1080 px
     * high over a buffer 1620 px high gives -540.
     */
    private int minScrollX, minScrollY;
    
    private int viewBgColor;
    private Paint bitmapPaint;
    /**
     * The stroke in progress. It is reset at each finger down and after it is painted into the
     * buffer.
     */
    private Path currentPath;		// current touching curve
	private Bitmap buffBitmap;
	/**
	 * Size of buffBitmap; ensureBuffer compares it with the requested size to decide whether a new
	 * buffer is needed.
	 */
	private int bufferWidth, bufferHeight;
	private Canvas bufferCanvas;		 // canvas drawing into the buffer bitmap
	/**
	 * Destination rectangle at the origin, sized like dirtyRect, used to copy a region into a
	 * snapshot bitmap.
	 */
	private Rect bufferRect;
	
	/**
	 * Created lazily by startFling and dropped by cancelFling.
	 */
	private Handler handler;
	private Runnable flingRunnable;
	private SliderThumb verticalBar, horizontalBar;
	
	/**
	 * Both hold SizedBitmap snapshots whose width and height fields carry the x and y offset of
	 * the region in the buffer, as saveHistory and pushToRedo build them. Each stack holds at most
	 * UNDO_LIMIT entries.
	 */
	private Stack undoStack, redoStack;		// stack for undo/redo
	// =======================================================
	// Implementation
	
	public DrawView(DrawCanvasFragment drawLayout)
	{
		// Only sizes and drawables are prepared here. Paints, path, handle rects and the buffer
		// come from init or initFromBitmap, which must run before touches or drawing are handled.
		super(drawLayout.getContext());
		this.host = drawLayout;
		this.activity = (HlcBaseFragmentActivity) drawLayout.getActivity();
		// The themed context of the application instance attached to the activity is used to load
		// the drawables in loadResources.
		this.context = HlcApplication.getOrAttachInstance(activity).getThemedContext();
		// Recomputed on each construction from the platform release string; it is set when that
		// string starts with 4.1.
		isOldAndroid = Build.VERSION.RELEASE.startsWith("4.1.");
		
		final Resources resources = drawLayout.getResources(); 
		this.scrollBarWidth = resources.getDimensionPixelSize(DimenRes.apenScrollBarWidth);
		this.tooltipWidth = resources.getDimensionPixelSize(DimenRes.apenTooltipDefaultWidth);
		this.tooltipHeight = resources.getDimensionPixelSize(DimenRes.apenTooltipDefaultHeight);
		this.TOOLTIP_HALF_WIDTH = tooltipWidth / 2;
		this.TOOLTIP_HALF_HEIGHT = tooltipHeight / 2;
		this.HOLDER_INNER_SIZE = resources.getDimensionPixelSize(DimenRes.apenTooltipHolderInnerSize);
		this.HOLDER_SIZE = resources.getDimensionPixelSize(DimenRes.apenTooltipHolderSize);
		this.holderHalfSize = HOLDER_SIZE / 2;
		this.addImageMinWidth = resources.getDimensionPixelSize(DimenRes.apenAddImgMinWidth);
		this.addImageMinHeight = resources.getDimensionPixelSize(DimenRes.apenAddImgMinHeight);
		loadResources();
	}

	/**
	 * Builds the current stroke in currentPath while the finger moves. On release it saves the
	 * stroke's region for undo and paints the path into the buffer. Until then, onDraw shows the
	 * unfinished path on top of the buffer.
	 */
	private void handlePenEvent(int action, int x, int y)
	{
		// scrollX and scrollY are zero or negative, so subtracting them maps a point into buffer
		// space: with scrollX at -100, a touch at x 50 lands at buffer x 150.
		if (!isOldAndroid) { x -= scrollX; y -= scrollY; }			// scrolling
		switch (action) 
		{
		case ACTION_DOWN:
			touching = true;
			currentPath.reset();
			currentPath.moveTo(x, y);
			lastX = x;
			lastY = y;
			// The dirty rectangle starts as the single down point and grows with each accepted
			// move.
			dirtyRect.right = dirtyRect.left = x;
			dirtyRect.bottom = dirtyRect.top = y;
			break;
			
		case ACTION_MOVE:
			if (touching) 
			{
				final float dx = Math.abs(x - lastX);
				final float dy = Math.abs(y - lastY);
				if (dx >= TOUCH_SLOP || dy >= TOUCH_SLOP)
				{
					// Each segment is a quadratic curve with the previous point as control and the
					// midpoint as end, which smooths the line. Integer division rounds the
					// midpoint down: last (10, 20) and new (15, 27) give end point (12, 23).
					currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
					lastX = x;
		            lastY = y;
		            // Only one side per axis can grow per move, since a valid rectangle cannot
		            // have a point both left of left and right of right.
		            if (x < dirtyRect.left) dirtyRect.left = x;
		            else if (x > dirtyRect.right) dirtyRect.right = x;
		            if (y < dirtyRect.top) dirtyRect.top = y;
		            else if (y > dirtyRect.bottom) dirtyRect.bottom = y;
				}
			}
			break;
			
		case ACTION_UP:
		case ACTION_OUTSIDE:
			if (touching)
			{
				touching = false;
				// When isOldAndroid is set, the points were kept in view coordinates, so the
				// region and the path are shifted into buffer space here in one step.
				if (isOldAndroid) dirtyRect.offset(-scrollX, -scrollY);		// scrolling
				// The region is grown by the pen size so that the stroke width is included. It is
				// copied to undo before the path is painted, so undo restores the pixels from
				// before the stroke.
				inflateDirtyByPenSize();
				// This lineTo ends the stroke at the last accepted point, because the curves only
				// reached the midpoint.
				currentPath.lineTo(lastX, lastY);
				if (isOldAndroid) currentPath.offset(-scrollX, -scrollY);		// scrolling
				bufferCanvas.drawPath(currentPath, penPaint);
				// Resetting the path stops onDraw from drawing the finished stroke again over the
				// buffer.
				currentPath.reset();
			}
			break;
		}
		// Invalidating on every event, including ignored moves, keeps the live stroke redrawn.
		invalidate();
	}
	
	/**
	 * On finger down, decides whether the touch grabs a resize handle, grabs the image body for
	 * dragging, or falls far enough outside to commit the image into the buffer.
	 */
	private boolean beginImageTouch(int x, int y)
    {
    	this.lastX = x;
    	this.lastY = y;
    	this.activeHandle = -1;
    	boolean onHandle = false;
    	
		final Rect tmpRect = new Rect();
		for (int i = 0; i < 8; i++)
		{
			Rect handleRect = handleRects[i];
			// Each handle's hit area is grown by holderHalfSize on every side, about twice its
			// drawn size.
			tmpRect.set(handleRect.left - holderHalfSize, handleRect.top - holderHalfSize, 
					handleRect.right + holderHalfSize, handleRect.bottom + holderHalfSize);
			if (tmpRect.contains(x, y))
			{
				this.activeHandle = i;
				this.touching = true;
				return true;
			}
		}
		
		if (imageTarget.containsPoint(x, y))
		{
			downTime = System.currentTimeMillis();
			touching = true;
			moveCount = 0;
			// Any handle hit has already returned above, so activeHandle is -1 here and dragging
			// becomes true.
			dragging = activeHandle < 0;
			return true;
		}
			
		// A touch outside the image commits it only when it is farther than HOLDER_INNER_SIZE from
		// the image centre. For example, with the centre at (300, 400) and a touch at (330, 440),
		// the distance is 50.
		final int dx = Math.abs(imageTarget.getBounds().centerX() - x), dy = Math.abs(imageTarget.getBounds().centerY() - y);
		if (Math.sqrt(dx * dx + dy * dy) > HOLDER_INNER_SIZE)
		{
			// cancelImage draws the image into the buffer and returns to drawing mode.
			cancelImage();
		}
		return onHandle;
    }
	
	/**
	 * Moves or resizes the image for each move event while touching. It also counts the moves that
	 * endImageTouch and onLongClick use to recognise taps and long presses.
	 */
	private boolean moveImageTouch(int x, int y)
    {
		// Repeated events at the same point change nothing and do not count toward the tap and
		// long-press move limits.
		if (lastX == x && lastY == y) return true;
		moveCount++;
		if (dragging)
		{
			imageTarget.translate(x - lastX, y - lastY);
		}
		else
		{
			if (activeHandle < 0) return false;
			
			final Rect bounds = imageTarget.getBounds();
			// Resizing moves each edge by the larger of the two finger deltas, keeping each axis's
			// sign. For example, dx 3 and dy -5 give mx 5 and my -5, so a top-left drag moves the
			// left edge right by 5 and the top edge up by 5.
			final int dx = (x - lastX), dy = (y - lastY), d = Math.max(Math.abs(dx), Math.abs(dy));
			final int mx = (dx < 0 ? -d : d), my = (dy < 0 ? -d : d);
			// Handles 0, 1 and 2 form the top row and move the top edge; 4, 5 and 6 form the
			// bottom row. The clamps keep the height at least addImageMinHeight.
			switch (activeHandle) 
			{
			case 0:
			case 1:
			case 2:
				bounds.top = Math.min(bounds.top + my, bounds.bottom - addImageMinHeight);
				break;
			case 4:
			case 5:
			case 6:
				bounds.bottom = Math.max(bounds.bottom + my, bounds.top + addImageMinHeight);
				break;
			}
			// Handles 0, 7 and 6 form the left column and 2, 3 and 4 the right. Corner handles
			// change both edges, and edge-centre handles change only one.
			switch (activeHandle) 
			{
			case 0:
			case 7:
			case 6:
				bounds.left = Math.min(bounds.left + mx, bounds.right - addImageMinWidth);
				break;
			case 2:
			case 3:
			case 4:
				bounds.right = Math.max(bounds.right + mx, bounds.left + addImageMinWidth);
				break;
			}
			// getBounds gave the rectangle that was just edited in place. applyBounds and
			// updateHandlesFromImage bring the drawable and the handle squares in line with it.
			imageTarget.applyBounds();
			updateHandlesFromImage();
		}
		invalidate();
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Routes image touches. Moves and ups count only after a down that hit the image or a handle,
	 * because any other down leaves touching unset.
	 */
	private void imageTouchEvent(int action, int x, int y)
    {
		switch (action) 
		{
		case ACTION_DOWN:
			beginImageTouch(x, y);
			break;

		case ACTION_MOVE:
			if (touching) moveImageTouch(x, y);
			break;
			
		case ACTION_OUTSIDE:
		case ACTION_UP:
			if (touching) endImageTouch(x, y);
			break;
		}
    }
    
    /**
     * Ends an image touch. A drag refreshes the handles at the final position, and a handle resize
     * releases the handle.
     */
    private boolean endImageTouch(int x, int y)
    {
    	touching = false;
    	if (dragging)
    	{
    		dragging = false;
    		updateHandlesFromImage();
    		// A touch with at most two moves, released within 500 ms, counts as a tap and opens
    		// the image options.
    		if (moveCount <= 2 && System.currentTimeMillis() - downTime <= 500)
				showImageOptions();
    	}
    	else if (activeHandle >= 0)
		{
			activeHandle = -1;
		}
    	invalidate();
    	return true;
    }
    
    /**
     * Starts a possible scroll. Any running fling stops at once, so a finger down catches moving
     * content.
     */
    private boolean beginDrawTouch(int x, int y)
    {
    	// A down outside viewRect leaves touching false, so the rest of that gesture is ignored.
    	touching = viewRect.contains(x, y);
		if (touching)
		{
			downTime = System.currentTimeMillis();
			downX = x;
			downY = y;
			lastX = x;
			lastY = y;
			stopFling(true);
			return true;
		}
		
		invalidate();
    	return false;
    }
    
    /**
     * Scrolls the buffer by each move once the gesture has moved far enough, and records a
     * velocity for the fling that endFlingTouch may start.
     */
    private boolean moveDrawTouch(int x, int y)
    {
		// Leaving the view ends the gesture as if released, and then stops any fling that
		// endFlingTouch just started.
		if (!viewRect.contains(x, y))
		{
			endFlingTouch(x, y);
			stopFling(true);
			dragging = false;
			return false;
		}

		// lastX and lastY are not updated here, so dx and dy are the total movement since the down
		// point. Scrolling starts once that movement exceeds HANDLE_INSET on a scrollable axis,
		// and dragging keeps it going for the rest of the gesture.
		final int dx = (x - lastX), dy = (y - lastY);
		final int absDx = Math.abs(dx), absDy = Math.abs(dy);
		if (dragging || (canScrollVertical && absDy > HANDLE_INSET) || (canScrollHorizontal && absDx > HANDLE_INSET))
		{
			dragging = true;								
			if (flinging) 
			{
				flinging = false;
				cancelFling();
			}
			
			// scrolling
			if (canScrollVertical)
			{
				// downX and downY hold the previous move point, so each move scrolls by its own
				// step before clamping. For example, scrollY -50 with downY 300 and y 320 becomes
				// -30, and any result above 0 becomes 0.
				scrollY += (y - downY);
				if (scrollY > 0) scrollY = 0;
				else if (scrollY < minScrollY) scrollY = minScrollY;
			}
			if (canScrollHorizontal)
			{
				scrollX += (x - downX);
				if (scrollX > 0) scrollX = 0;
				else if (scrollX < minScrollX) scrollX = minScrollX;
			}
			downX = x;
			downY = y;
			
			// fling detection
			lastTime = System.currentTimeMillis();
			// Velocity is total displacement over total time since the down point, in pixels per
			// millisecond; 40 px in 200 ms gives 0.2. Only the scrollable axes are updated.
			final double dt = (double)(lastTime - downTime);
			if (canScrollVertical && canScrollHorizontal)
			{
				scrollVelocityY = dy / dt;
				scrollVelocityX = dx / dt;
			}
			else if (canScrollVertical)
			{
				scrollVelocityY = dy / dt;
			}
			else if (canScrollHorizontal)
			{
				scrollVelocityX = dx / dt;
			}
			invalidate();
		}
		return true;
    }
    
    /**
     * Same decision as beginImageTouch, but for the tooltip. A far touch commits the tooltip only
     * when it has text.
     */
    private boolean beginTooltipTouch(int x, int y)
    {
    	this.lastX = x;
    	this.lastY = y;
    	this.activeHandle = -1;
    	boolean onHandle = false;
    	
    	final Rect tmpRect = new Rect();
		for (int i = 0; i < 8; i++)
		{
			Rect handleRect = handleRects[i];
			tmpRect.set(handleRect.left - holderHalfSize, handleRect.top - holderHalfSize, 
					handleRect.right + holderHalfSize, handleRect.bottom + holderHalfSize);
			if (tmpRect.contains(x, y))
			{
				this.activeHandle = i;
				this.touching = true;
				return true;
			}
		}
		
		// activeHandle is always -1 here, because a handle hit has returned above.
		if (activeHandle < 0 && tooltipTarget.containsPoint(x, y))
		{
			downTime = System.currentTimeMillis();
			touching = true;
			moveCount = 0;
			dragging = activeHandle < 0;
			return true;
		}
			
		final int dx = Math.abs(tooltipTarget.getBounds().centerX() - x), dy = Math.abs(tooltipTarget.getBounds().centerY() - y);
		if (Math.sqrt(dx * dx + dy * dy) > HOLDER_INNER_SIZE)
		{
			// A touch far from the tooltip commits it when it has text and drops it when it is
			// empty; either way, drawing mode resumes.
			if (TextUtils.isEmpty(tooltipTarget.text))
				clearTooltip();
			else
				commitTooltip();
			setDrawingMode(true);
		}
		return onHandle;
    }
    
    /**
     * Unlike image resizing, each edge follows the finger's own delta on its axis. The minimum
     * size is half of the default tooltip size.
     */
    private boolean moveTooltipTouch(int x, int y)
    {
		if (lastX == x && lastY == y) return true;
		moveCount++;
		if (dragging) 
		{
			tooltipTarget.translate(x - lastX, y - lastY);
		}
		else 
		{
			if (activeHandle < 0) return false;
			
			final Rect bounds = tooltipTarget.getBounds();
			switch (activeHandle) 
			{
			case 0:
			case 1:
			case 2:
				bounds.top = Math.min(bounds.top + (y - lastY), bounds.bottom - TOOLTIP_HALF_HEIGHT);
				break;
			case 4:
			case 5:
			case 6:
				bounds.bottom = Math.max(bounds.bottom + (y - lastY), bounds.top + TOOLTIP_HALF_HEIGHT);
				break;
			}
			switch (activeHandle) 
			{
			case 0:
			case 7:
			case 6:
				bounds.left = Math.min(bounds.left + (x - lastX), bounds.right - TOOLTIP_HALF_WIDTH);
				break;
			case 2:
			case 3:
			case 4:
				bounds.right = Math.max(bounds.right + (x - lastX), bounds.left + TOOLTIP_HALF_WIDTH);
				break;
			}
			tooltipTarget.applyBounds();
			// The text layout is rebuilt for the new bounds before the handles are moved to them.
			tooltipTarget.layoutText();
			updateHandlesFromTooltip();
		}
		invalidate();
		lastX = x;
		lastY = y;
		return true;
    }
    
    /**
     * Routes tooltip touches with the same touching guard as imageTouchEvent.
     */
    private void tooltipTouchEvent(int action, int x, int y)
    {
		switch (action) 
    	{
			case ACTION_DOWN:
				beginTooltipTouch(x, y);
				break;

			case ACTION_MOVE:
				if (touching) moveTooltipTouch(x, y);
				break;
				
			case ACTION_OUTSIDE:		
			case ACTION_UP:
				if (touching) endTooltipTouch(x, y);
				break;
    	}
	}
    
    /**
     * Handles touches when drawing mode is off and no target exists, which means scrolling the
     * buffer. ACTION_OUTSIDE is treated as a move, and the move's out-of-view check ends the
     * gesture.
     */
    private void touchEmptyEvent(int action, int x, int y)
    {
		switch (action)
        {
        case ACTION_DOWN:
        	beginDrawTouch(x, y);
        	break;
        case ACTION_MOVE:
        case ACTION_OUTSIDE:
            if (touching) moveDrawTouch(x, y);
            break;
        case ACTION_UP:
            if (touching) endFlingTouch(x, y);
            break;
        }
    }
    
    /**
     * Finishes a scroll gesture. An offset out of range is snapped back; otherwise a fling starts
     * with the velocity measured during the moves.
     */
    protected boolean endFlingTouch(int x, int y)
    {
    	touching = false;
		if(dragging)
		{
			// endFling becomes true when any scrollable axis is within its range, even if the
			// other axis was snapped back. The fling starts only when the finger was released
			// inside the view.
			boolean endFling = false;
			if (canScrollVertical)
			{
				if (scrollY > 0)
				{
					scrollY = 0;
				}
				else if (scrollY < minScrollY)
				{
					scrollY = minScrollY;
				}
				else
				{
					endFling = true;
				}
			}
			
			if (canScrollHorizontal)
			{
				if (scrollX > 0)
				{
					scrollX = 0;
				}
				else if (scrollX < minScrollX)
				{
					scrollX = minScrollX;
				}
				else
				{
					endFling = true;
				}
			}
			
			if (endFling && viewRect.contains(x, y))
			{
				dragging = false;
				startFling();
			}
		}
		invalidate();
    	return true;
    }
    
    /**
     * Same tap rule as endImageTouch, but a tap opens the text input dialog for the tooltip.
     */
    private boolean endTooltipTouch(int x, int y)
    {
    	touching = false;
    	if (dragging)
    	{
    		dragging = false;
    		updateHandlesFromTooltip();
    		if (moveCount <= 2 && System.currentTimeMillis() - downTime <= 500)
				showTextInputDialog();
    	}
    	else if (activeHandle >= 0)
		{
			activeHandle = -1;
		}
    	invalidate();
    	return true;
    }

	/**
	 * Makes the view clickable and long-clickable, so that the super.onTouchEvent call in
	 * onTouchEvent detects long presses and calls onLongClick.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		setClickable(true);
		setLongClickable(true);
		setOnLongClickListener(this);
	}

	// ==========================================
	// Methods
    
    private Paint createPaint(Paint paint, int color, Paint.Style style)
    {
    	// When a base paint is given, the result is a new Paint copied from it, so the base is not
    	// modified.
    	final Paint objPaint =  paint == null ? new Paint() : new Paint(paint);
    	objPaint.setColor(color);
    	if (style != null) objPaint.setStyle(style);
    	return objPaint;
    }
    
    private TextPaint createTextPaint(int color, int size, Paint.Align textAlign)
    {
    	final TextPaint objPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	objPaint.setColor(color);
    	objPaint.setTextSize(size);
    	if (textAlign != null) objPaint.setTextAlign(textAlign);
    	return objPaint;
    }
    
    private void updateHandlesFromImage()
    {
    	layoutHandles(imageTarget.getBounds());
	}
    
    private void updateHandlesFromTooltip()
    {
		layoutHandles(tooltipTarget.getBounds());
	}
    
    /**
     * Places the eight handle squares, each HOLDER_SIZE wide, centred on the rectangle's corners
     * and edge midpoints: 0 top-left, 1 top, 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6
     * bottom-left, 7 left. With rect left 100, top 50, width 200 and HOLDER_SIZE 20, handle 1
     * spans x 190 to 210 and y 40 to 60.
     */
    private void layoutHandles(Rect rect)
    {
    	final Rect leftBottom = handleRects[6], left = handleRects[7]; 
		handleRects[0].left = left.left = leftBottom.left = rect.left - holderHalfSize;
		handleRects[0].right = left.right = leftBottom.right = handleRects[0].left + HOLDER_SIZE;

		final Rect rightTop = handleRects[2], right = handleRects[3], rightBottom = handleRects[4];
		rightBottom.left = right.left = rightTop.left = rect.right - holderHalfSize;
		rightBottom.right = right.right = rightTop.right = rightBottom.left + HOLDER_SIZE;

		final Rect top = handleRects[1], bottom = handleRects[5];
		top.left = bottom.left = rect.left + rect.width() / 2 - holderHalfSize;
		top.right = bottom.right = handleRects[1].left + HOLDER_SIZE;

		handleRects[0].top = handleRects[1].top = rightTop.top = rect.top - holderHalfSize;
		handleRects[0].bottom = handleRects[1].bottom = rightTop.bottom = handleRects[0].top + HOLDER_SIZE;

		rightBottom.top = handleRects[6].top = bottom.top = rect.bottom - holderHalfSize;
		rightBottom.bottom = handleRects[6].bottom = bottom.bottom = rightBottom.top + HOLDER_SIZE;

		handleRects[3].top = handleRects[7].top = rect.top + rect.height() / 2 - holderHalfSize;
		handleRects[3].bottom = handleRects[7].bottom = handleRects[7].top + HOLDER_SIZE;
    }
    
    /**
     * Each handle is filled dark grey and then outlined in white.
     */
    private void drawHandles(Canvas canvas)
    {
    	for (int i = 0; i < 8; i++)
		{
    		canvas.drawRect(handleRects[i], fillPaint);
    		canvas.drawRect(handleRects[i], strokePaint);
		}
    }
    
    /**
     * Derives the scroll ranges and thumbs from the view and buffer sizes. It must run after both
     * sizes are set, as init and initFromBitmap do.
     */
    private void updateScrollState()
	{
		boolean needScroll = false;
		canScrollVertical = bufferHeight > viewHeight;
		canScrollHorizontal = bufferWidth > viewWidth;
		needScroll = canScrollHorizontal || canScrollVertical;
		
		// A buffer 540 px wider than the view gives minScrollX -540; an axis that fits gets 0 and
		// cannot scroll.
		minScrollX = canScrollHorizontal ? viewWidth - bufferWidth : 0;
		minScrollY = canScrollVertical ? viewHeight - bufferHeight : 0;
		if (needScroll)
		{
			if (canScrollVertical)
			{
				verticalBar = new SliderThumb(0);
				// New thumbs are created on each call: the vertical one in the scrollBarWidth
				// strip along the right edge, the horizontal one along the bottom edge.
				verticalBar.setup(viewWidth - scrollBarWidth, 0, viewWidth, viewHeight, bufferHeight, null, scrollThumbDrawable);
			}
			else clearVerticalBar();
			
			if (canScrollHorizontal)
			{
				horizontalBar = new SliderThumb(1);
				horizontalBar.setup(0, viewHeight - scrollBarWidth, viewWidth, viewHeight, bufferWidth, null, scrollThumbDrawable);
			}
			else clearHorizontalBar();
		}
		else 
		{
			clearHorizontalBar();
			clearVerticalBar();
		}
	}
    
    /**
     * Runs the fling as a Runnable on a Handler created on the calling thread. The Runnable
     * reposts itself every 50 ms while the content still moves. Each tick decays the velocity,
     * then scrolls by velocity times the elapsed milliseconds.
     */
    private void startFling()
    {
    	if (!flinging) flinging = true;
    	if (handler == null) handler = new Handler();
    	
    	flingRunnable = new Runnable()
		{
    		@Override
    		public void run()
    		{
    			// A tick that runs after flinging was cleared does nothing and is not reposted.
    			if (DrawView.this.flinging)
    			{
    				final long now = System.currentTimeMillis();
    				final double elapsed = (double)(now - lastTime);
	    			// Elapsed milliseconds are turned into seconds. On the vertical axis, dt is
	    			// then scaled by the velocity to give the decay step; the horizontal axis
	    			// scales the elapsed seconds by its own velocity.
	    			double dt = 0.001 * elapsed;
	    			boolean endFlingV = false, endFlingH = false;
	    			if (canScrollVertical)
					{
						if (scrollVelocityY != 0.0)
						{
							// dt becomes the vertical decrement
							dt *= scrollVelocityY;
							// Out-of-range offsets, which the scrolling below can produce, are
							// clamped on the next tick and end that axis.
							if (scrollY > 0) 
							{
								scrollY = 0;
								endFlingV = true;
							}
							else if (scrollY < minScrollY) 
							{
								scrollY = minScrollY;
								endFlingV = true;
							}
							else if (Math.abs(dt) > Math.abs(scrollVelocityY))
							{
								scrollVelocityY = 0;
							}
							else
							{
								scrollVelocityY -= dt;
							}
						}
						else
						{
							endFlingV = true;
						}
					}
	    			
					if (canScrollHorizontal)
					{
						if (scrollVelocityX != 0.0)
						{
							// Horizontal example: velocity 0.4 with 50 ms elapsed also gives ds
							// 0.02. ds is compared with the velocity to decide whether the
							// velocity drops to zero or is reduced by ds.
							final double ds = scrollVelocityX * 0.001 * elapsed;
							if (scrollX > 0) 
							{
								scrollX = 0;
								endFlingH = true;
							}
							else if (scrollX < minScrollX) 
							{
								scrollX = minScrollX;
								endFlingH = true;
							}
							else if (Math.abs(ds) > Math.abs(scrollVelocityX))
							{
								scrollVelocityX = 0;
							}
							else 
							{
								scrollVelocityX -= ds;
							}
						}
						else 
						{
							endFlingH = true;
						}
					}
					
					// When both axes have ended, the fling stops; when only one has, only its
					// velocity is zeroed. An axis that cannot scroll never sets its end flag, so
					// with one scrollable axis the fling stops through the no-redraw branch below.
					if (endFlingV && endFlingH) stopFling(true);
					else if (endFlingV) scrollVelocityY = 0;
					else if (endFlingH) scrollVelocityX = 0;
					
					boolean needRedraw = false;
					if (canScrollVertical && !endFlingV) 
					{
						// Steps under one pixel would be lost by the int cast, so they are
						// rounded: 0.05 becomes 0, 0.5 becomes 1 and -0.5 becomes -1.
						double ds = scrollVelocityY * elapsed;
						if (ds < 0 && ds > -1) // sub-pixel step: round to one pixel or stop
						{
							ds = ds > -FLING_FRICTION ? 0 : -1;
						}
						else if (ds > 0 && ds < 1)
						{
							ds = ds < FLING_FRICTION ? 0 : 1;
						}
						
						if (ds != 0) 
						{
							needRedraw = true;
							scrollY += (int)ds;
						}
					}
					if (canScrollHorizontal && !endFlingH)
					{
						double ds = elapsed * scrollVelocityX;
						if (ds < 0 && ds > -1)
						{
							ds = ds > -FLING_FRICTION ? 0 : -1;
						}
						else if (ds > 0 && ds < 1)
						{
							ds = ds < FLING_FRICTION ? 0 : 1;
						}
						
						if (ds != 0) 
						{
							needRedraw = true;
							scrollX += (int)ds;
						}
					}
					
					// lastTime advances only when the content moved, so the next tick measures
					// from the last actual scroll.
					if (needRedraw)
					{
						lastTime = now;
						invalidate();
						handler.postDelayed(this, 50);
					}
					else
					{
						stopFling(true);
					}
    			}
    		}
		};
		
		handler.post(flingRunnable);
    }

    /**
     *  Load essential resources
     */
    private void loadResources()
    {
        // The background colour and the text size level come from stored preferences, falling back
        // to white and level 2.
        viewBgColor = PrefsUtils.getInt("b000011000000", Color.WHITE);
        this.selectionDrawable = ContextCompat.getDrawable(context, DrawableRes.shape_image_sel);
        this.tooltipDrawable1 = ContextCompat.getDrawable(context, DrawableRes.tooltip1);
        if (tooltipDrawable1 != null) tooltipDrawable1.setAlpha(TOOL_TIP_ALPHA);
		this.tooltipDrawable2 = ContextCompat.getDrawable(context, DrawableRes.tooltip2);
		if (tooltipDrawable2 != null) tooltipDrawable2.setAlpha(TOOL_TIP_ALPHA);
		this.scrollThumbDrawable = ContextCompat.getDrawable(context, DrawableRes.shape_scroll_thumb1);
		
		textSizeLevel = PrefsUtils.getInt("57368692476-5", 2);
		// Level 2 picks the normal text size, 1 the small one, and any other value the big one.
		// Text is blue and centred until setPenColor changes it.
		this.textPaint = createTextPaint(Color.BLUE, ResourceHelper.getDimensionPixelSize(textSizeLevel == 2 ? DimenRes.apenTooltipTxtSizeNormal
						: textSizeLevel == 1 ? DimenRes.apenTooltipTxtSizeSmall : DimenRes.apenTooltipTxtSizeBig), Paint.Align.CENTER);
		this.fillPaint = createPaint(null, Color.DKGRAY, Paint.Style.FILL);
		this.strokePaint = createPaint(null, Color.WHITE, Paint.Style.STROKE);
		// Dithering applies when the buffer and snapshots are drawn with this paint.
		this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
		this.dirtyRect = new Rect();
    }

    /* Initialize handle rects, the pen paint and the stroke path */
    private void initPaints()
    {
    	// Both init methods call this, so re-initialising replaces the handle rects, pen paint and
    	// path. The new pen paint has Paint defaults for colour and width. Because penKind keeps
    	// its value, setPenKind with the same kind does nothing afterwards, while applyPenKind
    	// with force reapplies it.
    	handleRects = new Rect[8];
		for (int i = 0; i < 8; i++) handleRects[i] = new Rect();
    	
    	penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    	penPaint.setStyle(Paint.Style.STROKE);
    	penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPath = new Path();
    }

	/**
	 * A new buffer filled with color is made only when there is none or its size differs.
	 * Otherwise the existing pixels are kept and color is not applied. Always returns true.
	 */
	private boolean ensureBuffer(int width, int height, int color)
	{
		boolean makeBuffer = buffBitmap == null || bufferWidth != width || bufferHeight != height;
		if (makeBuffer)
		{
			final Pair objCanvas = BitmapUtils.createBitmapCanvas(width, height, color);
			this.buffBitmap = (Bitmap)objCanvas.first;
			this.bufferCanvas = (Canvas)objCanvas.second;
			this.bufferWidth = width;
			this.bufferHeight = height;
		}
		return true;
	}

	/**
	 * Drops the drawables and paints loaded in loadResources, as part of release.
	 */
	private void recycleDrawables()
	{
		this.tooltipDrawable1 = BitmapUtils.recycleDrawable(tooltipDrawable1);
		this.tooltipDrawable2 = BitmapUtils.recycleDrawable(tooltipDrawable2);
		this.selectionDrawable = BitmapUtils.recycleDrawable(selectionDrawable);
		this.scrollThumbDrawable = BitmapUtils.recycleDrawable(scrollThumbDrawable);
		this.textPaint = null;
		this.fillPaint = null;
		this.strokePaint = null;
		this.bitmapPaint = null;
		this.dirtyRect = null;
	}

	private void clearHorizontalBar()
	{
		this.horizontalBar = null;
	}

	private void clearUndoStack()
	{
		recycleStack(undoStack);
		undoStack = null;
	}

	/**
	 * Recycles each snapshot bitmap before clearing the stack, so the pixel memory is freed right
	 * away.
	 */
	private void recycleStack(Stack stack)
	{
		if(stack != null && !stack.isEmpty())
		{
			for(Iterator it = stack.iterator(); it.hasNext();)
			{
				SizedBitmap snapshot = (SizedBitmap) it.next();
				BitmapUtils.recycleBitmap(snapshot.bitmap);
			}
			stack.clear();
		}
	}

	private void clearVerticalBar() 
	{
		this.verticalBar = null;
	}

	/**
     *  Apply Pen Kind unless it is already set
     *  @param penKind	pen kind index
     *  @return			success
     */
	public boolean setPenKind(int penKind)
	{
		// Does nothing and returns false when the kind is unchanged, or when penPaint does not
		// exist yet.
		return applyPenKind(penKind, false);
	}
	
	/**
     *  Apply Pen Kind
     *  @param penKind	pen kind index
     *  @param force	force to apply
     *  @return			success
     */
    public boolean applyPenKind(int penKind, boolean force)
    {
		// Returns false and changes nothing when penPaint does not exist yet, or when the kind is
		// already set and force is false.
		final boolean processed = penPaint != null && (this.penKind != penKind || force);
		if (processed)
		{
			this.penKind = penKind;
			// Xfermode, colour and full alpha are reset first, so no kind inherits them from the
			// previous one. The mask filter is set per kind, so a kind outside 0 to 4 keeps the
			// previous filter.
			penPaint.setXfermode(null);
			penPaint.setColor(penColor);
			penPaint.setAlpha(0xff);
			switch (penKind)
			{
			case 0:
				penPaint.setMaskFilter(null);
				break;
				
			case 1:
				penPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
				break;
				
			case 2:
				penPaint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f));
				break;
				
			case 3:
				penPaint.setMaskFilter(null);
				// SRC_ATOP with alpha 0x80 paints at half opacity and only where the buffer
				// already has non-transparent pixels.
				penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
				penPaint.setAlpha(0x80);
				break;
				
			case 4:
				penPaint.setMaskFilter(null);
				// Kind 4 draws in white and overwrites penPaint's colour without changing
				// penColor, so the next kind applied restores penColor.
				penPaint.setColor(Color.WHITE);
				break;
			}
		}
		return processed;
	}
	
    /**
     *  Set pen size
     *  @param size size (pixel)
     *  @return		processed
     */
    public final boolean setPenSize(int size)
    {
    	// Needs penPaint, so init must have run first. An unchanged size returns false.
    	final boolean processed = this.penSize != size;
		if (processed)
		{
			this.penSize = size;
			penPaint.setStrokeWidth(size);
		}
		return processed;
    }
    
    /**
     *  Set pen size by size index
     *  @param sizeIndex	index of pen size
     *  @param saveIndex	whether to save the size index
     *  @return				processed
     */
    public final boolean setPenSizeByIndex(int sizeIndex, boolean saveIndex)
    {
    	boolean processed = false;
    	// An index outside PenColors.penSizePx returns false. The index is stored only when it
    	// changed the size and saveIndex is set.
    	if (sizeIndex >= 0 && sizeIndex < PenColors.penSizePx.length)
    	{
    		processed = setPenSize(PenColors.penSizePx[sizeIndex]);
    		if (processed && saveIndex) PrefsUtils.putInt("57368692476-2", sizeIndex);
    	}
    	return processed;
    }
    
    /**
	 *  Set background color
	 *  @param value	color value
	 */
    public void setBgColor(int value)
    {
        // Only the stored value changes and nothing is redrawn; flatten later fills the buffer
        // with it.
        this.viewBgColor = value;
    }

    /**
	 *  Set background image
	 *  @param resource background image
	 */
    public void setBgImage(int resource)
    {
    	setBgImage(ResourceHelper.getBitmap(resource));
    }

    /**
	 *  Set background image bitmap
	 *  @param bm 		background image bitmap
	 */
    public void setBgImage(Bitmap bm)
    {
    	if (bm == null) return;
    	// A stroke still being drawn and then the full buffer are saved to undo before the
    	// background image covers the whole buffer.
    	if (touching) inflateDirtyByPenSize();
    	setBgColor(Color.WHITE);
    	snapshotFull();
        final Canvas c = this.bufferCanvas;
        // The bitmap is drawn scaled to the whole buffer, using the buffer canvas's width and
        // height.
        BitmapUtils.drawBitmapFull(c, 0, 0, c.getWidth(), bufferCanvas.getHeight(), bm, bitmapPaint);
        invalidate();
    }

    public final void setDragingMode(boolean draging)
    {
    	// The inverse of setDrawingMode: true turns drawing off, so touches move targets or
    	// scroll.
    	drawingMode = !draging;
    }
    
    /**
     *  Application calls this method to enable drawing
     *  @param drawingMode
     */
    public final void setDrawingMode(boolean drawingMode)
    {
    	this.drawingMode = drawingMode;
    }
    
    /**
     * No-op; the focus state is not tracked.
     * @param focus
     */
    public void setFocusState(boolean focus)
    {
    }

    /**
     *  Set current pen color
     *  @param penColor the new pen color
     */
    public final void setPenColor(int penColor)
    {
    	// The tooltip text colour follows the pen colour through textPaint. penPaint and textPaint
    	// must exist.
    	if (this.penColor != penColor)
    	{
	        this.penColor = penColor;
	        penPaint.setColor(penColor);
	        textPaint.setColor(penColor);
	        if (tooltipTarget != null) invalidate();
    	}
    }
    
    /**
	 *  Set image and draw the image on this view
	 *  @param image	target image bitmap
	 */
    public boolean setImage(Bitmap image)
    {
		// Only one image at a time: a call while an image is present returns false and keeps the
		// existing one.
		final boolean imageAvailable = image != null && imageTarget == null;
    	if (imageAvailable)
    	{
    		int w = image.getWidth(), h = image.getHeight();
    		final int maxW = viewWidth * 2 / 3, maxH = viewHeight * 2 / 3;
    		// Only the longer side is checked against two thirds of the view, and square images
    		// take the height branch. For example, a 1200 x 800 image in a 1080 x 1920 view has
    		// maxW 720, so it becomes 720 x 480.
    		if (w > h)
    		{
    			if (w > maxW)
    			{
    				h = h * maxW / w;
    				w = maxW;
    			}
    		}
    		else
    		{
    			if (h > maxH)
    			{
    				w = w * maxH / h;
    				h = maxH;
    			}
    		}
    		
    		// The image is centred in the view; the example above gives left 180 and top 720.
    		final int left = (viewWidth - w) / 2, top = (viewHeight - h) / 2;
			this.imageTarget = new BitmapShadowDrawable(image);
			this.activeTarget = imageTarget;
			imageTarget.setDrawable(selectionDrawable);
			imageTarget.setBounds(left, top, left + w, top + h);
			updateHandlesFromImage();
    		// Drawing mode is not switched off here. onTouchEvent routes touches to the image only
    		// once drawing mode is off.
    		stopFling(false);
    		invalidate();
    		return true;
    	}
		return false;
    }

    /**
	 *  Add a tooltip
	 */
    public boolean addTooltip()
    {
    	final WrappedTextDrawable tt = new WrappedTextDrawable(textPaint); // w: this.tooltipWidth, h: this.tooltipHeight
    	final int left = (viewWidth - this.tooltipWidth) / 2, top = (viewHeight - tooltipHeight) / 2;
    	// The first call makes toggleCount 1, which is odd, so it uses tooltipDrawable2 with the
    	// extra HANDLE_INSET on the right. The next call uses tooltipDrawable1 with the extra on
    	// the left.
    	toggleCount++;
    	if (toggleCount % 2 == 0)
    	{
    		tt.setDrawable(tooltipDrawable1); 
    		tt.setBounds(left - HANDLE_INSET, top, left + tooltipWidth, top + tooltipHeight);
    	}
    	else
    	{
    		tt.setDrawable(tooltipDrawable2);
    		tt.setBounds(left, top, left + tooltipWidth + HANDLE_INSET, top + tooltipHeight);
    	}
    	return setTooltip(tt);
    }
    
    /**
	 *  Set a tooltip object
	 *  @param obj	tooltip object
	 */
    public boolean setTooltip(WrappedTextDrawable obj)
    {
    	// Returns false without taking obj when a tooltip is already present. Otherwise it turns
    	// drawing mode off so that touches reach the tooltip.
    	boolean imageAvailable = tooltipTarget == null;
    	if (imageAvailable)
    	{
	    	tooltipTarget = obj;
	    	activeTarget = obj;
			updateHandlesFromTooltip();
			stopFling(false);
	        invalidate();
	        setDrawingMode(false);
	        return true;
    	}
		return false;
    }

    /**
	 *  Stop scrolling this view
	 *  @param stop	whether to redraw
	 */
    public boolean stopFling(boolean stop)
    {
    	// Returns whether a fling was running. The velocities are zeroed, so a later startFling
    	// without new moves has nothing to move.
    	if (flinging)
    	{
    		flinging = false;
    		cancelFling();
    		scrollVelocityX = scrollVelocityY = 0;
    		if (stop) invalidate();
    		return true;
    	}
    	return false;
    }

    /**
     * Delete all graphic objects and text labels
     */
    public void clearTargets()
    {
    	// Both targets are removed without being drawn into the buffer.
    	clearTooltip();
		clearImage();
    	invalidate();
    }

    /**
     *  Initialize content of this view
     *  @param w        view width
     *  @param h        view height
     *  @param scale	buffer size scale
     *  @param bgColor  background color
     *  @return 		success
     */
    public boolean initScaled(int w, int h, float scale, int bgColor)
    {
    	// The buffer size is the view size times scale, truncated: 1080 x 1920 at 1.5 gives 1620 x
    	// 2880.
    	return init(w, h, (int)(w * scale), (int)(h * scale), bgColor);
    }
    
    /**
     *  Initialize content of this view
     *  @param w        view width
     *  @param h        view height
     *  @param bufferW	buffer width
     *  @param bufferH	buffer height
     *  @param bgColor  background color
     *  @return 		success
     */
    public boolean init(int w, int h, int bufferW, int bufferH, int bgColor)
    {
    	// Order matters: paints first, then the view size, then the buffer, and the scroll state
    	// last because it compares the two sizes.
    	initPaints();
		setViewSize(w, h);
		ensureBuffer(bufferW, bufferH, bgColor);
		updateScrollState();
    	return true;
    }
    
    /**
     *  Initialize content of this view from a prepared bitmap/canvas pair or by drawing a bitmap.
     *  @param w        	view width
     *  @param h        	view height
     *  @param buffBitmap	bitmap drawn into a new buffer when no pair is given
     *  @param bufferW		buffer width
     *  @param bufferH		buffer height
     *  @param pair			prepared buffer bitmap and canvas, or null
     *  @return 			success
     */
    public boolean initFromBitmap(int w, int h, Bitmap buffBitmap, int bufferW, int bufferH, Pair pair)
    {
    	initPaints();
    	setViewSize(w, h);
    	// A given pair is adopted as the buffer unchanged, with the passed sizes. Otherwise a
    	// white buffer is made and the buffBitmap parameter, not the field, is drawn at its
    	// top-left corner.
    	if (pair != null)
    	{
    		this.buffBitmap = (Bitmap)pair.first;
    		this.bufferCanvas = (Canvas)pair.second;
    		this.bufferWidth = bufferW;
    		this.bufferHeight = bufferH;
    		updateScrollState();
    	}
    	else
    	{
    		ensureBuffer(bufferW, bufferH, Color.WHITE);
    		updateScrollState();
    		bufferCanvas.drawBitmap(buffBitmap, 0, 0, null);
    	}
    	return true;
    }
    
    /**
	 *  Undo the last shape or stroke
	 *  @return		success
	 */
    public boolean undo()
    {
		// Takes the newest region snapshot and saves the current pixels of the same region to
		// redo. It then paints the old pixels back at the stored offset and recycles the snapshot
		// bitmap. Any exception is logged and false is returned.
		if (undoStack == null || undoStack.isEmpty()) return false;
		try 
		{
			final SizedBitmap snapshot = (SizedBitmap)undoStack.pop();
			if (snapshot != null)
			{
				pushToRedo(snapshot);
				// Here snapshot.width and snapshot.height act as the region's x and y offsets.
				bufferCanvas.drawBitmap(snapshot.bitmap, snapshot.width, snapshot.height, bitmapPaint);
				invalidate();
				BitmapUtils.recycleBitmap(snapshot.bitmap);
				return true;
			}
		}
		catch(Exception e)
		{
			LogUtils.logException(e);
		}
		return false;
    }

    /**
	 *  Removes the image object from the drawing
	 */
    public void clearImage()
    {
        clearImageNotify(false);
    }
    
    /**
	 *  Clear the image object.
	 *  @param showToast	whether to show toast
	 */
    public void clearImageNotify(boolean showToast)
    {
        // Removes the image without drawing it into the buffer. The optional toast replaces the
        // word target in the message with the image label.
        if (imageTarget != null)
        {
            imageTarget.recycle();
            imageTarget = null;
            activeTarget = null;
            invalidate();
            
            if (showToast)
            {
            	String tipMessage = ResourceHelper.getString(ResourceIds.msg_delete_target_done);
            	final String tag = "target";
            	if (tipMessage.contains(tag))
            	{
            		tipMessage = tipMessage.replace(tag, ResourceHelper.getString(ResourceIds.image));
            	}
            	ScreenMetrics.showToast(activity, tipMessage, Gravity.CENTER);
            }
        }
    }

    /**
	 *  Removes the tooltip object.
	 */
    public void clearTooltip()
    {
    	clearTooltipNotify(false);
    }
    
    /**
	 *  Clear the tooltip object.
	 *  @param showToast	whether to show toast
	 */
    public void clearTooltipNotify(boolean showToast)
    {
    	// Removes the tooltip without drawing it into the buffer, with the same toast handling as
    	// clearImageNotify but the tooltip label.
    	if (tooltipTarget != null)
    	{
    		tooltipTarget.recycle();
			tooltipTarget = null;
			activeTarget = null;
			invalidate();
    		
			if (showToast)
            {
            	String tipMessage = ResourceHelper.getString(ResourceIds.msg_delete_target_done);
            	final String tag = "target";
            	if (tipMessage.contains(tag))
            	{
            		tipMessage = tipMessage.replace(tag, ResourceHelper.getString(ResourceIds.tooltip));
            	}
            	ScreenMetrics.showToast(activity, tipMessage, Gravity.CENTER);
            }
    	}
    }

    /**
     *  Release resources used by this view
     */
    public void release()
    {
    	// Guarded by released, so the call from finalize after an explicit release does nothing.
    	// Afterwards the view has no buffer, paints, path or history.
    	if (!released)
    	{
    		released = true;
    		cancelFling();
    		recycleDrawables();
    		
	        clearUndoStack();
	        clearRedoStack();
	        bufferRect = null;
	        
	        activeTarget = null;
	        if (imageTarget != null)
	        {
	        	this.imageTarget.recycle();
	        	imageTarget = null;
	        }
	        if (tooltipTarget != null)
	        {
	        	this.tooltipTarget.recycle();
	        	tooltipTarget = null;
	        	BitmapShadowDrawable.releaseShared();
	        }
	        
			// If takeBuffBitmap handed the buffer out earlier, the field is null here and that
			// bitmap is left to its new holder.
			buffBitmap = BitmapUtils.recycleBitmap(buffBitmap);
			bufferCanvas = null;
			clearHorizontalBar();
			clearVerticalBar();
			viewRect = null;
			handleRects = null;
			penPaint = null;
			currentPath = null;
			flinging = false;
			
			activity = null;
    	}
    }
    
    /**
	 *  Release resources when the view is garbage collected.
	 */
    @Override
    protected void finalize() throws Throwable
    {
    	release();
    	super.finalize();
    }

    /**
	 *  Commit image and make it drawn on the background
	 */
    public void commitImage()
    {
    	// Needs an image to be present. Bounds are in view coordinates, and adding the absolute
    	// scroll offsets maps them into buffer coordinates. The selection drawable is removed
    	// first, so only the image is painted into the buffer. Before that, the covered region,
    	// grown by 5 px, is saved to undo.
    	final Rect bounds = imageTarget.getBounds();
    	imageTarget.setPosition(bounds.left + Math.abs(scrollX), bounds.top + Math.abs(scrollY));
    	imageTarget.setDrawable(null);
    	dirtyRect.set(bounds);
    	inflateDirty(5);
    	imageTarget.draw(bufferCanvas);
		clearImage();
    }
    
    /**
	 *  Commit tooltip and make it drawn on the background
	 */
    public void commitTooltip()
    {
    	// Maps the tooltip into buffer coordinates as commitImage does, keeping the HANDLE_INSET
    	// extension on the side addTooltip gave it: left for tooltipDrawable1, right otherwise.
    	// The region, grown by 2 px, is saved to undo before the tooltip is drawn into the buffer
    	// and removed.
    	final Rect bounds = tooltipTarget.getBounds();
    	int left, right;
    	if (tooltipTarget.getDrawable() == tooltipDrawable1) 
    	{ 
    		left = bounds.left + Math.abs(scrollX) - HANDLE_INSET;
    		right = left + tooltipTarget.getWidth();
    	}
    	else 
    	{
    		left = bounds.left + Math.abs(scrollX);
    		right = left + tooltipTarget.getWidth() + HANDLE_INSET;
    	}
    	final int top = bounds.top + Math.abs(scrollY), bottom = top + tooltipTarget.getHeight();
    	tooltipTarget.setBounds(left, top, right, bottom);
    	
    	dirtyRect.set(tooltipTarget.getBounds());
    	inflateDirty(2);
    	tooltipTarget.draw(bufferCanvas);
		clearTooltip();
    }

    /**
     * Save a full snapshot and fill the whole buffer with the background color.
     */
    public void flatten()
    {
    	// Because the snapshot is taken first, undo brings the cleared content back; the redo
    	// stack is dropped.
    	snapshotFull();
    	BitmapUtils.fillRectWithColor(bufferCanvas, 0, 0, bufferWidth, bufferHeight, viewBgColor);
    }

    /**
	 *  @return drawingMode
	 */
    public final boolean isDrawingMode()
    {
        return drawingMode;
    }
    
    /** @return Whether image is present */
    public final boolean hasImage()
    {
        return imageTarget != null;
    }
    
    /** @return Whether tooltip is present */
    public final boolean hasTooltip()
    {
        return tooltipTarget != null;
    }
    
    /**
     *  Gets the buffer bitmap of this view
     */
    public final Bitmap getBuffBitmap()
    {
        return buffBitmap;
    }
    
    /**
     * Take the whole bitmap of this view
     * @return bitmap
     */
    public final Bitmap takeBuffBitmap()
    {
    	// The caller takes the bitmap; while the field is null, onDraw skips the buffer.
    	final Bitmap bitmap = buffBitmap;
    	this.buffBitmap = null;   // set this to null to PREVENT RELEASE
    	return bitmap;
    }
    
    /**
	 *  @return Background color of the view
	 */
    public int getBgColor()
    {
        return viewBgColor;
    }
    
    /**
     * Get this pen color
     * @return color
     */
    public final int getPenColor()
    {
    	return penColor;
    }
    
    /** @return pen kind */
    public int getPenKind()
    {
    	return penKind;
    }
    
    /**
	 *  Get pen size
	 *  @return pen size
	 */
    public final int getPenSize()
    {
    	return penSize;
    }
    
    public int getViewHeight()
    {
        return viewHeight;
    }

    public int getViewWidth()
    {
        return viewWidth;
    }

    // ====================================================================
    // Track buffer modifications
    
    /**
	 *  Save the whole buffer into the undo history.
	 */
    public void snapshotFull()
    {
    	// The dirty region is set to the whole buffer and saved, which also clears the redo stack.
    	dirtyRect.top = dirtyRect.left = 0;
    	dirtyRect.right = this.bufferWidth;
    	dirtyRect.bottom = this.bufferHeight;
    	saveHistory(true);
    }
    
    /* Push the buffer region covered by the snapshot into the redo stack */
    public void pushToRedo(SizedBitmap snapshot)
    {
    	// Copies the current buffer pixels under the region that the snapshot is about to
    	// overwrite, so redo can bring them back. Returns early when there is no buffer or no
    	// snapshot.
    	if (buffBitmap == null || snapshot == null) return;
    	
    	dirtyRect.left = snapshot.width;
		dirtyRect.top = snapshot.height;
		dirtyRect.right = dirtyRect.left + snapshot.bitmap.getWidth();
		dirtyRect.bottom = snapshot.height + snapshot.bitmap.getHeight();
		
		bufferRect = new Rect(0, 0, dirtyRect.width(), dirtyRect.height());
		if (redoStack == null) redoStack = new Stack();
		// While the stack holds UNDO_LIMIT entries, the entry at the last index, the top of the
		// stack, is recycled and removed.
		while (redoStack.size() >= UNDO_LIMIT)
		{
			final SizedBitmap poped = (SizedBitmap)redoStack.get(redoStack.size() - 1);
			BitmapUtils.recycleBitmap(poped.bitmap);
			redoStack.remove(poped);
		}
	
		final Bitmap bm = Bitmap.createBitmap(bufferRect.right, bufferRect.bottom, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(bm);
		// The new bitmap is cleared to transparent before the region is copied into it.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		c.drawBitmap(buffBitmap, dirtyRect, bufferRect, bitmapPaint);
		redoStack.push(new SizedBitmap(bm, dirtyRect.left, dirtyRect.top));
		dirtyRect.setEmpty();
    }
    
    /* Inflate dirty rect by an amount of pixels and save it to the undo history */
    public void inflateDirty(int radius)
    {
    	// Grows the region by radius on every side and clamps it to the buffer: (5, 5, 50, 60)
    	// with radius 10 becomes (0, 0, 60, 70). An empty result saves nothing. Otherwise the save
    	// also clears redo, so any new edit discards the redo history.
    	if (buffBitmap != null)
    	{
	    	dirtyRect.left = Math.max(0, dirtyRect.left - radius);
	    	dirtyRect.top = Math.max(0, dirtyRect.top - radius);
	    	dirtyRect.right = Math.min(bufferWidth, dirtyRect.right + radius);
	    	dirtyRect.bottom = Math.min(bufferHeight, dirtyRect.bottom + radius);
	    	if (!dirtyRect.isEmpty()) saveHistory(true);
    	}
    }
    
    /**
	 *  Inflate dirty rect with the pen size being used.
	 */
    public void inflateDirtyByPenSize()
    {
    	inflateDirty(penSize);
    }
    
    // ====================================================================
    
    /** 
	 *  Redo the last region
	 *  @return	if any redo operation is performed 
	 */
    public boolean redo()
    {
    	// Saves the current pixels of the snapshot's region to undo without clearing redo, then
    	// paints the snapshot back and recycles it. Any exception is logged and false is returned.
    	if (redoStack == null || redoStack.isEmpty()) return false;
    	try 
    	{
    		final SizedBitmap snapshot = (SizedBitmap)redoStack.pop();
			if (snapshot != null)
			{
				restoreRect(snapshot);
				bufferCanvas.drawBitmap(snapshot.bitmap, snapshot.width, snapshot.height, bitmapPaint);
				invalidate();
				BitmapUtils.recycleBitmap(snapshot.bitmap);
				return true;
			}
		} 
    	catch (Exception e) 
    	{
    		LogUtils.logException(e);
		}
    	return false;
    }

    // ====================================================================
    
    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
    	// Nothing is handled without a host. Coordinates are truncated to ints, and routing
    	// follows a fixed priority: drawing mode, then an image, then a tooltip, then scrolling.
    	if (host == null) return false;
    	final int action = event.getAction();
		host.hideAttributeLayout(action);
    	final int x = (int)event.getX(), y = (int)event.getY();
    	if (drawingMode)
    	{
    		handlePenEvent(action, x, y);
    	}
    	else if (imageTarget != null)
    	{
    		imageTouchEvent(action, x, y);
    	}
    	else if (tooltipTarget != null)
    	{
    		tooltipTouchEvent(action, x, y);
    	}
    	else 
    	{
    		touchEmptyEvent(action, x, y);
    	}
		// super.onTouchEvent still runs, so the View's click and long-click detection sees every
		// event.
		return super.onTouchEvent(event);
	}
    
    /**
	 * draw on the view bitmap and the others on the canvas draw
	 */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (buffBitmap != null)
        {
        	if (drawingMode)
        	{
	            // The buffer is drawn at the scroll offsets, which are zero or negative, so the
	            // view's top-left shows buffer point (-scrollX, -scrollY).
	            canvas.drawBitmap(buffBitmap, scrollX, scrollY, bitmapPaint);
	            // Except on 4.1.x, the path is shifted into view coordinates only for this draw and
	            // shifted back at once, so the stored path keeps its own coordinates.
	            if (!isOldAndroid) currentPath.offset(scrollX, scrollY);		// scrolling
	            canvas.drawPath(currentPath, penPaint);
	            if (!isOldAndroid) currentPath.offset(-scrollX, -scrollY);
        	}
        	else
        	{
        		canvas.drawBitmap(buffBitmap, scrollX, scrollY, null);
        	}
		}
		
		// The thumbs receive the positive scroll distance.
		if (verticalBar != null) verticalBar.draw(canvas, -scrollY);
		if (horizontalBar != null) horizontalBar.draw(canvas, -scrollX);
		if (activeTarget != null) 
		{
			activeTarget.draw(canvas);
			// Handles are hidden while the target body is dragged and return on release.
			if (!dragging) drawHandles(canvas);
		}
    }
    
    @Override
	public boolean onLongClick(View v)
	{
    	// Acts only outside drawing mode, while a finger is still down on a target with fewer than
    	// six move events. Clearing touching makes the following up skip endImageTouch or
    	// endTooltipTouch, so the tap action does not run as well.
    	if (!drawingMode)
    	{
	    	if (imageTarget != null)
	    	{
	    		if (touching && moveCount < 6) 
	    		{
	    			touching = false;
	    			showImageOptions();
	    			return true;
	    		}
	    	}
	    	else if (tooltipTarget != null)
	    	{
	    		if (touching && moveCount < 6) 
	    		{
	    			touching = false;
	    			showTooltipOptions();
	    			return true;
	    		}
	    	}
    	}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Only the width spec's mode is checked. When it is UNSPECIFIED, the sizes from
		// setViewSize are used; otherwise both spec sizes are used.
		final int mode = MeasureSpec.getMode(widthMeasureSpec);
		if (mode == MeasureSpec.UNSPECIFIED)
		{
			setMeasuredDimension(viewWidth, viewHeight);
		}
		else
		{
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}
	}

	private void setViewSize(int w, int h) 
	{
		viewWidth = w;
		viewHeight = h;
		// viewRect keeps left and top at 0, so it always starts at the origin and matches the
		// view's own coordinates.
		if (viewRect == null)
		{
			viewRect = new Rect(0, 0, w, h);
		}
		else
		{
			viewRect.right = w;
			viewRect.bottom = h;
		}
	}

	/**
	 * Remove the pending fling callback.
	 */
	protected void cancelFling() 
	{
		// The handler is dropped as well, so the next startFling creates a new one.
		if(handler != null)
		{
			if(flingRunnable != null)
			{
				handler.removeCallbacks(flingRunnable);
				flingRunnable = null;
			}
			handler = null;
		}
		else flingRunnable = null;
	}
	
	// ==================================================
	// Undo or Redo
	
	/**
	 *  Clear the redo stack and recycle its bitmaps.
	 */
	public void clearRedoStack()
	{
		recycleStack(redoStack);
		redoStack = null;
	}
	
    /* Save the buffer region covered by the snapshot into the undo history */
    public void restoreRect(SizedBitmap snapshot)
    {
    	// Rebuilds the region from the snapshot's offset and bitmap size and saves the current
    	// pixels there to undo, keeping the redo stack.
    	if(snapshot == null) return;
		dirtyRect.left = snapshot.width;
		dirtyRect.top = snapshot.height;
		dirtyRect.right = dirtyRect.left + snapshot.bitmap.getWidth();
		dirtyRect.bottom = snapshot.height + snapshot.bitmap.getHeight();
		saveHistory(false);
    }
    
    /**
	 * Save dirty rect to undo stack.
	 */
    public void saveHistory(boolean clearRedo)
    {
    	// bufferRect takes the dirty region's size at the origin. For example, dirtyRect (100,
    	// 200, 150, 260) gives a 50 x 60 snapshot stored with offset (100, 200).
    	if (bufferRect == null) 
    	{
    		bufferRect = new Rect(0, 0, dirtyRect.width(), dirtyRect.height());
    	}
    	else
    	{
    		bufferRect.right = dirtyRect.width();
    		bufferRect.bottom = dirtyRect.height();
    	}
    	
		if (undoStack == null) undoStack = new Stack();
		// When the stack is full, the oldest entry (index 0) is recycled.
		while (undoStack.size() >= UNDO_LIMIT)
		{
			final SizedBitmap poped = (SizedBitmap)undoStack.get(0);
			BitmapUtils.recycleBitmap(poped.bitmap);
			undoStack.remove(poped);
		}
		
		// A zero-width or zero-height region pushes nothing, but the trimming above, the emptying
		// of dirtyRect and the optional redo clear still happen.
		if (bufferRect.right > 0 && bufferRect.bottom > 0)
		{
			final Bitmap bm = Bitmap.createBitmap(bufferRect.right, bufferRect.bottom, Bitmap.Config.ARGB_8888);
			final Canvas c = new Canvas(bm);
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			c.drawBitmap(buffBitmap, dirtyRect, bufferRect, bitmapPaint);
			undoStack.push(new SizedBitmap(bm, dirtyRect.left, dirtyRect.top));
		}
		dirtyRect.setEmpty();
		if (clearRedo) clearRedoStack();
    }
    
	// ==================================================
	
	public void showTooltipOptions()
	{
		// Setting downTime to 0 makes the 500 ms tap test fail if endTooltipTouch still runs for
		// this touch.
		this.downTime = 0;
		// Blank text selects the first menu array and other text the second; option keeps this
		// choice for entry 4.
		final int menuItemsRes = CursorUtils.isNullOrBlank(tooltipTarget.text) ? 
				SolarTermIds.APenAddTooltipOption1 : SolarTermIds.APenAddTooltipOption2;
		String[] menuItems = ResourceHelper.getStringArray(menuItemsRes);
		// Text size levels 1, 2 and 3 match menu entries 1, 2 and 3 in that order. The current
		// level is marked with a check sign.
		int index = textSizeLevel == 2 ? 2 : textSizeLevel == 1 ? 1 : 3;
		menuItems[index] += " \u221a";
		
		final int option = menuItemsRes;
		new AlertBuilder.DialogBuilder(activity)
		.title(ResourceIds.TEXT)
		.items(menuItems)
		.itemsCallback(new AlertBuilder.ListCallback(){

			@Override
			public void onSelection(AlertBuilder dialog, View view, int which, CharSequence text)
			{
				switch (which)
				{
				case 0: 
					showTextInputDialog();
					break;
					
				case 1:
				case 2:
				case 3:
					// Menu entries 1, 2 and 3 set levels 1, 2 and 3, matching the marking above.
					if (which == 1) textSizeLevel = 1;
					else if (which == 2) textSizeLevel = 2;
					else textSizeLevel = 3;
					PrefsUtils.putInt("57368692476-5", textSizeLevel);
					// The new level is stored and applied to the shared textPaint, so the current
					// tooltip and later ones use it.
					final int sizeRes = textSizeLevel == 2 ? DimenRes.apenTooltipTxtSizeNormal
							: textSizeLevel == 1 ? DimenRes.apenTooltipTxtSizeSmall : DimenRes.apenTooltipTxtSizeBig ;
					textPaint.setTextSize(ResourceHelper.getDimensionPixelSize(sizeRes));
					invalidate();
					break;
					
				case 4:
					// With the second menu, entry 4 commits the tooltip into the buffer; with the
					// first, it drops the tooltip with a toast. Either way, drawing mode resumes.
					if (option == SolarTermIds.APenAddTooltipOption2) commitTooltip();
					else clearTooltipNotify(true);
					setDrawingMode(true);
					break;
					
				case 5:
					clearTooltipNotify(true);
					setDrawingMode(true);
					break;
				}
			}
			
		})
		.show();
	}
	
	private void showTextInputDialog()
	{
		// Prefills the current tooltip text. An empty input leaves the text unchanged.
		new AlertBuilder.DialogBuilder(activity)
    	.title(ResourceIds.tooltip)
    	.content(ResourceIds.msg_plz_enter_text)
    	.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
    	.input("", tooltipTarget.text, new AlertBuilder.InputCallback(){

 			@Override
 			public void onInput(AlertBuilder dialog, CharSequence input)
 			{
 				if (!TextUtils.isEmpty(input))
 				{
 					tooltipTarget.setText(input.toString());
 					invalidate();
 				}
 			}
 			
		})
    	.show();
	}
	
	public void showImageOptions()
	{
		// Setting downTime to 0 makes the tap test fail, as in showTooltipOptions. Entry 0 draws
		// the image into the buffer through cancelImage; entry 1 removes it without drawing and
		// shows a toast.
		this.downTime = 0;
		new AlertBuilder.DialogBuilder(activity)
		.title(ResourceIds.image)
		.itemsRes(SolarTermIds.photoeditdraw_addimage_options)
		.itemsCallback(new AlertBuilder.ListCallback()
		{

			@Override
			public void onSelection(AlertBuilder dialog, View view, int option, CharSequence text)
			{
				switch (option)
				{
				case 0:
					cancelImage();
					break;
					
				case 1:
					clearImageNotify(true);
					setDrawingMode(true);
					break;
				}
			}
		})
		.show();
	}
	
	private void cancelImage()
	{
		// commitImage ends with clearImage, so the image is normally already gone by the null
		// check below.
		commitImage();
		setDrawingMode(true);
		if (imageTarget != null)
		{
			imageTarget.recycle();
			imageTarget = null;
			activeTarget = null;
		}
	}
}
