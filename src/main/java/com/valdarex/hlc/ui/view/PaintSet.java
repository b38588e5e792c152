/*
 * Builds one text size's anti-aliased, centre-aligned text paints and one circle paint. Each
 * colour is copied from CkyMiniCalendarView's static colour fields when the set is constructed, so
 * a colour changed later reaches only sets built afterwards.
 */
package com.valdarex.hlc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * The paints {@link CkyMiniCalendarView} draws one text size with, cached per size. The colours
 * are the view's statics (set by CkyMiniCalendarView.initialize), each given to the cells the
 * grid draws with that paint: markedDayPaint the marked days and Sundays, weekdayPaint the
 * weekdays, sundayPaint the in-month Saturdays; saturdayPaint, outOfMonthPaint and
 * outOfMonthSundayPaint the days of the months around it (weekdays, Sundays and marked days,
 * Saturdays), faded.
 */
final class PaintSet {
    final TextPaint titlePaint, markedDayPaint, sundayPaint, weekdayPaint, saturdayPaint,
            outOfMonthSundayPaint, outOfMonthPaint;
    final Paint circlePaint;

    PaintSet(Context context, int textSize) {
        titlePaint = text(textSize, CkyMiniCalendarView.titleColor);
        // titlePaint is the only paint drawn with fake bold.
        titlePaint.setFakeBoldText(true);
        markedDayPaint = text(textSize, CkyMiniCalendarView.holidayColor);
        weekdayPaint = text(textSize, CkyMiniCalendarView.normalDayColor);
        sundayPaint = text(textSize, CkyMiniCalendarView.saturdayColor);
        // saturdayPaint, outOfMonthPaint, outOfMonthSundayPaint and circlePaint take faded copies
        // of the three base colours; the other paints use them unchanged.
        saturdayPaint = text(textSize, faded(CkyMiniCalendarView.normalDayColor));
        outOfMonthPaint = text(textSize, faded(CkyMiniCalendarView.holidayColor));
        outOfMonthSundayPaint = text(textSize, faded(CkyMiniCalendarView.saturdayColor));
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(faded(CkyMiniCalendarView.saturdayColor));
    }

    private static TextPaint text(int textSize, int color) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        // With centre alignment, the x given to drawText is the middle of the cell rather than its
        // left edge.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        return paint;
    }

    /**
     * Keeps red, green and blue and replaces alpha with 0x66 (102 of 255), so an opaque colour
     * draws at about 40% opacity, e.g. 0xFF123456 becomes 0x66123456; the input's own alpha is
     * discarded.
     */
    private static int faded(int color) {
        return Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color));
    }
}
