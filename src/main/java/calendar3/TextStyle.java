package calendar3;

import android.graphics.Color;
import android.util.SparseIntArray;

import app.util.BitmapUtils;

public final class TextStyle {

    public int styleId;
    public String styleName;
    public int lineCount;
    public int maxLines;

    public int textColor;
    public int dimmedColor;
    public int alpha;

    public boolean bold;
    public boolean italic;
    public int gravity;
    public String description;
    public String title;
    public String subtitle;
    public long startTime;
    public long endTime;
    // Filled by CalendarEventLoader for a device-calendar event: its start and end (millis, or
    // the packed date for a generated occurrence), the days it covers (packed yyyymmdd), its
    // repeat rule and its all-day and alarm flags; startTime and endTime hold HHMMSS.
    public long startMillis;
    public long endMillis;
    public int startDate;
    public int endDate;
    public String rrule;
    public boolean allDay;
    public boolean hasAlarm;

    private static SparseIntArray colorCache;

    public TextStyle(int styleId, String styleName) {
        this.styleId = styleId;
        this.styleName = styleName;
    }

    // Sets the text color and a cached half-shaded variant of it.
    public void setColor(int color) {
        // A color of 0 falls back to light gray for the text. The dimmed shade, however, is still
        // worked out from the original color.
        textColor = (color == 0) ? Color.LTGRAY : color;
        if (colorCache == null) {
            colorCache = new SparseIntArray();
        }
        // SparseIntArray returns 0 for a missing key. So any color whose shade is 0 is worked out
        // again each time, and append adds it to the cache again.
        int dimmed = colorCache.get(color);
        if (dimmed == 0) {
            dimmedColor = BitmapUtils.shadeColor(color, 0.5f);
            colorCache.append(color, dimmedColor);
        } else {
            dimmedColor = dimmed;
        }
    }
}
