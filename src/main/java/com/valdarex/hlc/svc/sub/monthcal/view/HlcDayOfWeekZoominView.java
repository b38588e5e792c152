/*
 * Draws a background strip with top and bottom border lines and the seven day names, with columns
 * that widen with the zoom scale and shift with a non-positive translation. Sizes are taken on the
 * first draw with a non-zero size, and setScale and setTransX recompute the column width and start
 * point. Colors come from the application's themed context.
 */
package com.valdarex.hlc.svc.sub.monthcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.calendar.ColorRes;
import app.calendar.SolarTermIds;

import screen.ScreenMetrics;

import app.util.BitmapUtils;
import app.util.ResourceHelper;

import com.valdarex.hlc.base.application.HlcApplication;

/**
 * Custom view drawing the Sunday to Saturday row of the month zoom-in screen
 */
public final class HlcDayOfWeekZoominView extends View
{
	/**
	 * Bounds of the background rectangle
	 */
	private Rect bounds;
	
	/**
	 * Metrics cho graphics
	 */
	private float scale;
	/**
	 * These stay 0 until the first onDraw. A setScale call before then stores the scale but
	 * computes widths from 0, and onDraw then recomputes them from the stored scale and transX.
	 */
	private int viewWidth;
	private int viewHeight;
	private float scaledWidth;
	private float dayWidth;
	
	/**
	 * Metrics cho dạng chữ
	 */
	private int textBaseline;
	private int textSize;
	/**
	 * This is the center of the first column. Example: width 700 at scale 2 gives dayWidth 200,
	 * and with transX -300, dayStartX = -200, so the names fall at -200, 0, 200 and so on.
	 */
	private int dayStartX;
	private String[] dayNames;
	private TextPaint weekdayPaint;
	private TextPaint sundayPaint;
	private TextPaint saturdayPaint;
	private TextPaint[] dayPaints;
	private int bgColor;
	private float transX;
	
	/**
	 * Paint vẽ background & border crossing the whole view
	 */
	private Paint backgroundPaint;
	private Paint borderPaint;
	
	public HlcDayOfWeekZoominView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}
	
	public HlcDayOfWeekZoominView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context)
	{
		this.scale = 1.0f;
		this.bgColor = 0xFFFFFFFF;
		
		/*
 **********************************************
 * Obtain themed context to get colors easily
 **********************************************
 */
		context = HlcApplication.createInstance(context).getThemedContext();
		
		bgColor = ContextCompat.getColor(context, ColorRes.zoomDayOfWeekBg);
		
		/*
 **************************
 * Tạo sẵn các Paint object
 **************************
 */
		backgroundPaint = new Paint();
		backgroundPaint.setColor(bgColor);
		backgroundPaint.setStyle(Paint.Style.FILL); // fill to background
		
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.GRAY);
		borderPaint.setStrokeWidth(1f);
		borderPaint.setStyle(Paint.Style.STROKE); // outline to border
		
		textSize = ScreenMetrics.dpToPx(16.0f);
		weekdayPaint = BitmapUtils.createTextPaint(ContextCompat.getColor(context, ColorRes.zoomDayOfWeekMonday),
				textSize, Paint.Align.CENTER);
		weekdayPaint.setFakeBoldText(true);
		// Sunday and Saturday copy the weekday paint, so they share its size, alignment and bold
		// style and differ only in color.
		sundayPaint = new TextPaint(weekdayPaint);
		sundayPaint.setColor(ContextCompat.getColor(context, ColorRes.calendar_text_sunday));
		saturdayPaint = new TextPaint(weekdayPaint);
		saturdayPaint.setColor(ContextCompat.getColor(context, ColorRes.calendar_text_saturday));
		
		// Index 0 is Sunday and index 6 is Saturday; onDraw reads dayNames 0 to 6 in the same
		// order, so the array needs at least seven entries.
		dayPaints = new TextPaint[7];
		dayPaints[0] = sundayPaint;
		dayPaints[6] = saturdayPaint;
		for (int k = 1; k < 6; k++)
		{
			dayPaints[k] = weekdayPaint;
		}
		
		this.dayNames = ResourceHelper.getStringArray(SolarTermIds.simple_day_of_week);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (viewWidth == 0 || viewHeight == 0)
		{
			viewWidth = getWidth();
			scaledWidth = viewWidth * scale;
			viewHeight = getHeight();
			
			// y = centerYAxis - (nextAscent + nextDescent) / 2 + nextDescent
			textBaseline = viewHeight - (int) weekdayPaint.descent() - (viewHeight - textSize) / 2 + 2;
			dayWidth = scaledWidth / 7f;
			dayStartX = (int) (transX + dayWidth / 2);
			
			bounds = new Rect(0, 0, viewWidth, viewHeight);
		}
		
		// vẽ background xong đến border
		canvas.drawRect(bounds, backgroundPaint);
		// The 0.5 offset centers the 1-pixel stroke on the first and last pixel rows.
		canvas.drawLine(0, 0.5f, viewWidth, 0.5f, borderPaint);
		canvas.drawLine(0, viewHeight - 0.5f, viewWidth, viewHeight - 0.5f, borderPaint);
		
		// startX is an int, so each step that adds dayWidth drops the fraction.
		for (int i = 0, startX = dayStartX; i < 7; i++)
		{
			canvas.drawText(dayNames[i], startX, textBaseline, dayPaints[i]);
			startX += dayWidth;
		}
	}
	
	public void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
		backgroundPaint.setColor(bgColor);
	}
	
	/**
	 * Set lại scale cho customview khi kích thước thay đổi
	 */
	public void setScale(float scale)
	{
		// Scales below 1 are raised to 1, and an unchanged scale returns without a redraw.
		scale = Math.max(scale, 1.0f);
		if (this.scale == scale) return;
		
		this.scale = scale;
		this.scaledWidth = viewWidth * scale;
		
		// Returning to scale 1 resets the translation; any other scale keeps the current transX.
		if (scale == 1.0f)
		{
			transX = 0; // original
		}
		// else keep added translation value
		
		dayWidth = scaledWidth / 7f;
		dayStartX = (int) (transX + dayWidth / 2);
		
		invalidate();
	}
	
	public void setTransX(float transX)
	{
		// the translation is clamped to zero or negative values
		transX = Math.min(transX, 0f);
		
		// A positive value is clamped to 0, so it redraws only if the translation was negative
		// before.
		if (this.transX != transX)
		{
			this.transX = transX;
			dayWidth = scaledWidth / 7f;
			dayStartX = (int) (transX + dayWidth / 2);
			
			invalidate();
		}
	}
}
