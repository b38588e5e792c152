/*
 * Draws a small month grid of 6 rows by 7 cells, with an optional title row above it, a circle on
 * the selected day and separate paints for marked and out-of-month days. Static state is built
 * once by initialize: context, colors, calendar, paint cache and the day-state map, which
 * setCurrentKey fills and releaseStatics clears. Each view picks its paints in setTextSize, gets
 * its cell geometry from updateLayout via setSize or onMeasure, and fills three 42-cell arrays in
 * updateDate. onDraw then calls one of three grid painters chosen by the stored week-start value,
 * and initialize must run before updateDate and setCurrentKey.
 */
package com.valdarex.hlc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.base.application.HlcApplication;

import app.calendar.ColorRes;
import app.calendar2.CalendarMarks;
import screen.ScreenMetrics;
import app.util.LocaleUtils;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Calendar;

public final class CkyMiniCalendarView extends View {
	
	/**
	 * Six rows of seven cells; the largest first-cell offset updateDate produces is 7, and 7 + 31
	 * = 38 cells still fit.
	 */
	private static final int VISIBLE_DAY_COUNT = 42;
	// default size of the view when it is not fixed
	public static int  defaultWidth,  defaultHeight;
	/**
	 * dayNumbers, inMonth and marked are parallel arrays indexed by cell, row by row from the
	 * top-left; updateDate writes all 42 entries of each.
	 */
	private int[] dayNumbers;
	private boolean[] inMonth;
	// the numbers of day
	private int year, month, daysInMonth;
	// the cell index for current day
	private int firstCell, cellIndex;
	// the selected day
	private int selectedDay;
	/**
	 * When true, the grid painters skip out-of-month cells entirely.
	 */
	private boolean hideDays;
	private boolean[] marked;
	// the dimensions of the calendar
	private int width, height, cellWidth, halfCellWidth,
			rowHeight, cellCenterY, textOffsetX, textBaselineY,
			circleRadius, gridStartX, gridStartY, titleX, gridTopOffset;
	/**
	 * titleRightX is the horizontal centre of the first column, used for title alignments other
	 * than 1.
	 */
	private int textSize, titleRightX;
	// the colors
	public static int titleColor, normalDayColor, saturdayColor, sundayColor, holidayColor;
	private TextPaint markedDayPaint, sundayPaint, weekdayPaint, saturdayPaint,
			outOfMonthSundayPaint, outOfMonthPaint, titlePaint;
	/**
	 * These are shared by all instances and replaced by every setTextSize call, so setTitleAlign
	 * on any view takes the paints from the last size that was set.
	 */
	private static TextPaint leftTitlePaint, centerTitlePaint;
	// text align: 0 = left paint, 1 = centered at titleX, 2 = centered paint at titleRightX
	private int titleAlign;
	// the paint to draw selection circle
	private Paint circlePaint;
	// caches data
	private static int weekStartDay;
	/**
	 * Non-null after the first successful initialize, and while set it makes any later initialize
	 * return at once.
	 */
	private static Context appContext;
	private static SparseArray textPaintCache;
	private static Calendar calendar;
	/**
	 * Keyed by month*100+day, for example 308 for March 8; updateDate marks a cell when its key
	 * has an entry.
	 */
	private static SparseArray dayStates;
	/**
	 * Fixed-holiday arrays whose first two entries form the month*100+day key; built on the first
	 * key change and reinserted on later ones.
	 */
	private static ArrayList holidays;
	/**
	 * Starts at 0, so setCurrentKey(0) does nothing until another key has been loaded.
	 */
	private static int currentKey;
	private String title;
	
	
	
	public CkyMiniCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Alignment 1 centres the title at half the view width.
		titleAlign = 1;
		initArrays();
	}

	public CkyMiniCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleAlign = 1;
		initArrays();
	}

	public CkyMiniCalendarView(Context context) {
		super(context);
		titleAlign = 1;
		initArrays();
	}

	private void initArrays() {
		dayNumbers = new int[VISIBLE_DAY_COUNT];
		inMonth = new boolean[VISIBLE_DAY_COUNT];
		marked = new boolean[VISIBLE_DAY_COUNT];
	}

	public static void initWithContext(Context context) {
		// Width is a third of the smaller screen side and height is six sevenths of that with
		// integer division, for example 1080 gives 360 and 360/7*6 = 51*6 = 306.
		int wh=Math.min(ScreenMetrics.width, ScreenMetrics.height)/3;
		int hhh=wh/7*6;
		initialize(context,wh,hhh);
	}

    public static void initialize(Context context, int width, int height) {
        // Only the first call with a non-null context takes effect until releaseStatics resets
        // appContext.
        if (context==null || appContext!=null) return;
		weekStartDay = PrefsUtils.getInt("29074391562", 0);
		defaultWidth=width;
        defaultHeight=height;
		// The application's themed context is used for the colors when one is available, otherwise
		// the given context is used.
		Context themedContext= HlcApplication.createInstance(context).getThemedContext();
        if (themedContext!=null) context=themedContext;
        appContext=context;
        titleColor=ContextCompat.getColor(appContext, ColorRes.miniCalendarTitleText);
        normalDayColor=ContextCompat.getColor(appContext, ColorRes.miniCalendarNormDayText);
        saturdayColor=ContextCompat.getColor(appContext, ColorRes.miniCalendarSatDayText);
        sundayColor=ContextCompat.getColor(appContext, ColorRes.miniCalendarSunDayText);
        holidayColor=ContextCompat.getColor(appContext, ColorRes.miniCalendarSunDayText);
        calendar= LocaleUtils.getCalendar();
        textPaintCache = new SparseArray();
        dayStates =new SparseArray<>();
	}

	public static void setCurrentKey(int key) {
		// Repeating the current key keeps the existing map untouched.
		if (currentKey == key) return;
		currentKey=key;
		dayStates.clear();
		// Sources are added in this order, so a later source that stores the same month*100+day
		// key replaces the earlier entry.
		CalendarMarks.putLunarHolidays(currentKey, dayStates);
		// The fixed holidays are listed once into holidays; later keys only put those same arrays
		// back after the clear above.
		if (holidays==null) {
			holidays =new ArrayList<>();
			CalendarMarks.putFixedHolidays(dayStates, holidays);
		} else {
			for (int[] holiday : (ArrayList<int[]>)holidays) {
				dayStates.put(holiday[0]*100+holiday[1], holiday);
			}
		}
		CalendarMarks.putSeasonalHolidays(key, dayStates);
		CalendarMarks.putCustomHolidays(key, dayStates);
		CalendarMarks.loadSpecialDays(key,dayStates);
	}


	/**
	 * Giải phóng bớt các static reference
	 */
	public static void releaseStatics() {
		// After this, initialize can run again; setCurrentKey and updateDate need it to have run
		// first.
		appContext = null;
		if (textPaintCache != null) {
			textPaintCache.clear();
			textPaintCache = null;
		}
		calendar = null;
		dayStates = null;
		holidays = null;
		currentKey = 0;
		centerTitlePaint = null;
		leftTitlePaint = null;
	}

	/**
	 * Vẽ phần lưới lịch khi tuần bắt đầu từ Thứ-hai và kết thúc vào Chủ-nhật.
	 * @param canvas
	 */
	public void drawGridMondayFirst(Canvas canvas) {
		// Walks cells 0..41 in row order with columns Monday to Friday, then Saturday, then
		// Sunday; cx restarts at gridStartX on every row and cy starts at gridTopOffset, below any
		// title row.
		int cx, cy = gridTopOffset, pos = 0;
		for (int y = 0; y < 6; y++) {
			cx = gridStartX;
			int tb = cy + textBaselineY;
			// Monday, Tuesday, Wednesday, Thursday, Friday
			for (int x = 1; x < 6; x++) {
				if (inMonth[pos]) { // this month
					// The circle is drawn before the number so the text sits on top, and only
					// in-month cells can get it.
					if (selectedDay == dayNumbers[pos]) {
						canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY,
								circleRadius, circlePaint);
					}
					if (marked[pos]) {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
					} else {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, weekdayPaint);
					}
				} else if (!hideDays) {
					if (marked[pos]) {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
					} else {
						// Unmarked out-of-month weekdays use saturdayPaint.
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, saturdayPaint);
					}
				}
				pos++;
				cx += cellWidth;
			}
			// Saturday
			if (inMonth[pos]) {
				if (selectedDay == dayNumbers[pos]) {
					canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY,
							circleRadius, circlePaint);
				}
				if (marked[pos]) {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
				} else {
					// The Saturday column uses sundayPaint when unmarked and outOfMonthSundayPaint
					// when unmarked outside the month.
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, sundayPaint);
				}
			} else if (!hideDays) {
				if (marked[pos]) {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
				} else {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthSundayPaint);
				}
			}
			cx += cellWidth;

			// Sunday
			pos++;
			if (inMonth[pos]) {
				if (selectedDay == dayNumbers[pos]) {
					canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY,
							circleRadius, circlePaint);
				}
				// The Sunday column always uses markedDayPaint in the month and outOfMonthPaint
				// outside it, whatever the marked flag says.
				canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
			} else if (!hideDays) {
				canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
			}
			pos++;
			cy += rowHeight;
		} // end draw days
	}

	/**
	 * Vẽ phần lưới lịch khi tuần bắt đầu từ Thứ-bẩy và kết thúc vào Thứ-sáu.
	 * @param canvas
	 */
	public void drawGridSaturdayFirst(Canvas canvas) {
		// draw days grid
		int cx, cy = gridTopOffset, pos = 0;
		// Columns run Saturday, Sunday, then Monday to Friday; the paint choice per weekday
		// matches the other two painters.
		for (int y = 0; y < 6; y++) {
			cx = gridStartX;
			int tb = cy + textBaselineY;
			// Saturday
			if (inMonth[pos]) {
				if (selectedDay == dayNumbers[pos]) {
					canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY, circleRadius, circlePaint);
				}
				if (marked[pos]) {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
				} else {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, sundayPaint);
				}
			} else if (!hideDays) {
				if (marked[pos]) {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
				} else {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthSundayPaint);
				}
			}
			pos++;
			cx += cellWidth;
			// Sunday
			if (inMonth[pos]) {
				if (selectedDay == dayNumbers[pos]) {
					canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY,	circleRadius, circlePaint);
				}
				canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
			} else if (!hideDays) {
				canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
			}
			pos++;
			cx += cellWidth;
			// Monday .. Friday
			for (int x = 1; x < 6; x++) {
				if (inMonth[pos]) { // this month
					if (selectedDay == dayNumbers[pos]) {
						canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY,
								circleRadius, circlePaint);
					}
					if (marked[pos]) {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
					} else {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, weekdayPaint);
					}
				} else if (!hideDays) {
					if (marked[pos]) {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
					} else {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, saturdayPaint);
					}
				}
				pos++;
				cx += cellWidth;
			}
			cy += rowHeight;
		}
	}

	/**
	 * Vẽ phần lưới lịch khi tuần bắt đầu từ Chủ-nhật và kết thúc vào Thứ-bẩy.
	 * @param canvas
	 */
	public void drawGridSundayFirst(Canvas canvas) {
		// draw days grid
		int cx, cy = gridTopOffset, pos = 0;
		// Columns run Sunday, Monday to Friday, then Saturday; index 0 of each row is the Sunday
		// cell.
		for (int y = 0; y < 6; y++) {
			cx = gridStartX;
			int tb = cy + textBaselineY;
			// Sunday
			if (inMonth[pos]) {
				if (selectedDay == dayNumbers[pos]) {
					canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY, circleRadius, circlePaint);
				}
				canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
				
			} else if (!hideDays) {
				canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
			}
			pos++;
			// draw other dates
			cx += cellWidth;
			for (int x = 1; x < 6; x++) {
				if (inMonth[pos]) { // this month
					if (selectedDay == dayNumbers[pos]) {
						canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY, circleRadius, circlePaint);
					}
					if (marked[pos]) {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
					} else {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, weekdayPaint);
					}
				} else if (!hideDays) {
					if (marked[pos]) {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
					} else {
						canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, saturdayPaint);
					}
				}
				pos++;
				cx += cellWidth;
			}
			// Saturday
			if (inMonth[pos]) {
				if (selectedDay == dayNumbers[pos]) {
					canvas.drawCircle(cx + halfCellWidth, cy + cellCenterY, circleRadius, circlePaint);
				}
				if (marked[pos]) {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, markedDayPaint);
				} else {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, sundayPaint);
				}
			} else if (!hideDays) {
				if (marked[pos]) {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthPaint);
				} else {
					canvas.drawText(String.valueOf(dayNumbers[pos]), cx + textOffsetX, tb, outOfMonthSundayPaint);
				}
			}
			// advance cursor position
			pos++;
			cy += rowHeight;
		} // end draw days
	}

	/**
	 * The title shares the first text baseline, so it fills the row that updateLayout reserves
	 * above the grid; alignment 0 draws left-aligned text starting at titleRightX, and 2 centres
	 * it there.
	 */
	public void drawTitle(Canvas canvas) {
		if (title!=null) {
			if (titleAlign==1) {
				canvas.drawText(title, titleX, textBaselineY, titlePaint);
			} else {
				canvas.drawText(title, titleRightX, textBaselineY, titlePaint);
			}
		}
	}

	public int getCurrentMonth() {
		return month;
	}

	public int getCurrentYear() {
		return year;
	}
	
	public String getTitle() {
		return title;
	}

	public void updateDate(int year, int month, final int selectedDay) {
		// Marks are read from dayStates only here, so after setCurrentKey the cells keep their old
		// marks until this runs with a different date.
		if (this.selectedDay == selectedDay && this.month == month && this.year == year) {
			return;
		}
		this.year = year;
		this.month = month;
		this.selectedDay = selectedDay;
		daysInMonth = LunarCalendar2.getDaysInMonth(year, month);
		// month is 1-based, so it is shifted to the 0-based Calendar month.
		calendar.set(this.year, this.month - 1, 1);
		int dow = calendar.get(Calendar.DAY_OF_WEEK);
		switch (weekStartDay) {
		case 1: // week starts on Monday
			// firstCell is the cell of day 1; for a Wednesday start (dow 4) it is 2 Monday-first,
			// 4 Saturday-first and 3 Sunday-first, and a Sunday start gives 7 Sunday-first,
			// filling the whole first row with the previous month.
			firstCell = (dow == Calendar.SUNDAY ? 6 : dow - 2);
			cellIndex = firstCell;
			break;
		case 2: // week starts on Saturday
			firstCell = dow;
			cellIndex = firstCell;
			break;
		default: // week starts on Sunday
			firstCell = (dow == Calendar.SUNDAY ? 7 : dow - 1);
			cellIndex = firstCell;
			break;
		}
		// Fills leftward from the cell before day 1 with descending numbers; with firstCell 3 and
		// a 28-day previous month, cells 2, 1 and 0 get 28, 27 and 26.
		int firstPrevPos = firstCell - 1;
		// number of days in the previous month
		int day = LunarCalendar2.getDaysInMonth(year, this.month == 1 ? 12 : this.month - 1);
		// day-state key base of the previous month
		int dayStateKey = (this.month == 1 ? 12 : this.month - 1)*100; 
		// fill in the previous month of days
		while (firstPrevPos >= 0) {
			dayNumbers[firstPrevPos] = day;
			this.inMonth[firstPrevPos] = false;
			marked[firstPrevPos] = (dayStates.get(dayStateKey + day)!=null);
			firstPrevPos--;
			day--;
		}
		// fill in days of this month
		dayStateKey = this.month*100;
		// cellIndex ends one past the last day of the month, which is where the next-month fill
		// starts.
		for (day = 1; day <= daysInMonth; day++) {
			dayNumbers[cellIndex] = day;
			inMonth[cellIndex] = true;
			marked[cellIndex] = (dayStates.get(dayStateKey + day)!=null);
			cellIndex++;
		}
		// fill in days of next month
		day = 1;
		// December wraps to January for the next-month keys, just as January wrapped to December
		// above.
		dayStateKey = (this.month == 12 ? 1 : this.month + 1)*100;
		while (cellIndex < VISIBLE_DAY_COUNT) {
			dayNumbers[cellIndex] = day;
			inMonth[cellIndex] = false;
			marked[cellIndex] = (dayStates.get(dayStateKey + day)!=null);
			cellIndex++;
			day++;
		}
		invalidate();
	}

	public void updateLayout() {
		// Example: width 300, height 260 with a title gives 7 rows, cellWidth 42, rowHeight 37,
		// gridStartX 300%7 = 6 halved to 3, gridStartY 260%7 = 1 halved to 0, and titleRightX 3+21
		// = 24.
		titleX = width / 2;
		int numRow = 6;
		if (title != null) {
			numRow++;
		}
		// width and height of days spaces
		cellWidth = width / 7;
		halfCellWidth = cellWidth / 2;
		textOffsetX = halfCellWidth;
		circleRadius = halfCellWidth;
		rowHeight = height / numRow;
		cellCenterY = rowHeight / 2;
		// With a title, the grid is pushed down by one row so the title gets its own row.
		gridTopOffset = title != null ? rowHeight : 0;
		if (weekdayPaint != null) {
			// Centres text of height textSize in a row: the descent is taken from the row bottom
			// and half the spare space is removed; this runs only once setTextSize has supplied
			// paints.
			textBaselineY = (rowHeight - (int) weekdayPaint.descent())
					- (rowHeight - textSize)/2;
		}
		// default start position
		gridStartX = width % 7;
		if (gridStartX > 0) {
			gridStartX /= 2;
		}
		gridStartY = height % numRow;
		if (gridStartY > 0) {
			gridStartY /= 2;
			gridTopOffset += gridStartY;
		}
		titleRightX = gridStartX + halfCellWidth;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		updateLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTitle(canvas);
		switch (weekStartDay) {
		case 1:
			drawGridMondayFirst(canvas);
			break;
		case 2:
			drawGridSaturdayFirst(canvas);
			break;
		default:
			drawGridSundayFirst(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specSize;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);

		// Width: AT_MOST ignores the given limit and uses the static defaultWidth, while EXACTLY
		// takes the spec size.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			specSize = widthMeasureSpec;
			width = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			specSize = defaultWidth;
			width = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			specSize = MeasureSpec.getSize(widthMeasureSpec);
			width = specSize;
		}
		specMode = MeasureSpec.getMode(heightMeasureSpec);
		// Height falls back to the larger of defaultHeight and the width just chosen unless the
		// parent gives an exact size.
		if (specMode == MeasureSpec.UNSPECIFIED || specMode == MeasureSpec.AT_MOST) {
			specSize = Math.max(defaultHeight, width);
			height = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			specSize = MeasureSpec.getSize(heightMeasureSpec);
			height = specSize;
		}
		// Geometry is recomputed before reporting the size, so onDraw always sees cells matching
		// the measured dimensions.
		updateLayout();
		setMeasuredDimension(width, height);
	}

	public void setTextSize(int textSize) {
		// Nothing happens before initialize creates the cache, or when the size is unchanged.
		if (textPaintCache!=null && this.textSize != textSize) {
			this.textSize = textSize;
			// Paint sets are cached per text size and shared across views, so views with equal
			// sizes reuse the same paint objects.
			PaintSet set = (PaintSet) textPaintCache.get(textSize);
			if (set == null) {
				set = new PaintSet(appContext, textSize);
				textPaintCache.put(textSize, set);
			}
			// The left-aligned title paint is a copy, so changing its alignment leaves the cached
			// centred paint as it is.
			leftTitlePaint = new TextPaint(set.titlePaint);
			leftTitlePaint.setTextAlign(Paint.Align.LEFT);
			centerTitlePaint = set.titlePaint;
			switch (titleAlign) {
			case 0:
				titlePaint = leftTitlePaint;
				break;
			case 1:
			case 2:
				titlePaint = centerTitlePaint;
				break;
			}
			markedDayPaint = set.markedDayPaint;
			sundayPaint = set.sundayPaint;
			weekdayPaint = set.weekdayPaint;
			saturdayPaint = set.saturdayPaint;
			outOfMonthSundayPaint = set.outOfMonthSundayPaint;
			outOfMonthPaint = set.outOfMonthPaint;
			circlePaint = set.circlePaint;
			// rowHeight > 0 means a layout has already run; otherwise updateLayout computes the
			// baseline later.
			if (rowHeight > 0) {
				textBaselineY = (rowHeight - (int) weekdayPaint.descent()) 
						- (rowHeight - textSize)/2;
			}
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleAlign(int titleAlign) {
		// The paint comes from the static title paints, so it is null if no setTextSize has run
		// yet.
		if (this.titleAlign == titleAlign) return;
		this.titleAlign = titleAlign;
		switch (this.titleAlign) {
		case 0:
			titlePaint = leftTitlePaint;
			break;
		case 1:
		case 2:
			titlePaint = centerTitlePaint;
			break;
		}
	}

	public void setVisibleCurrentDays(boolean visible) {
		// The value is stored as hideDays, so passing true hides the out-of-month cells.
		hideDays = visible;
	}



}
