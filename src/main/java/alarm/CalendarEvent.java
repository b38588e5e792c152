/*
 * Holds one row of the event table in memory, keeping each date both as an encoded yyyymmdd
 * integer and as a split array, and the alarm time both as an encoded integer and as a three-part
 * array. The static loaders build instances from cursors through readFromCursor, while save,
 * updateField, delete and deleteLoopChildren write changes back through DatabaseHelper. Setters
 * keep paired fields in step: setDateFlags and setKind mirror each other, setAlarm refreshes
 * timeParts, setColor refreshes dimmedColor, and the solar and lunar setters can fill in the other
 * calendar. Repeat copies point back to their source event through loopValue and parentEvent, and
 * loadAll numbers them. initColors must run before findColorIndex or getDayScheduleDrawer can
 * return anything but null.
 */
package alarm;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.constants.ResourceTables;
import db.DatabaseHelper;
import app.calendar.DimenRes;
import app.calendar.ResourceIds;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.HtmlImageGetter;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public final class CalendarEvent implements Serializable {
    public int id;
    /**
     * The two low bits decide kind (see setDateFlags); setKind writes them back, so the two fields
     * must be changed only through those setters.
     */
    public int dateFlags;
    /**
     * 0 is solar, 1 is lunar, and 2 is lunar with a leap month, since readFromCursor passes kind
     * == 2 as the leap flag.
     */
    public int kind;
    public int category;
    public int solarYyyymmdd;
    public int lunarYyyymmdd;
    /**
     * {year, month, day}; hasDates is true only when both this and lunarParts are non-null.
     */
    public int[] solarParts;
    /**
     * May carry a fourth entry that is 1 for a leap month, which computeSolarFromLunar and
     * getLunarDisplayString read.
     */
    public int[] lunarParts;
    public int endYyyymmdd;
    public int hhmmss;
    /**
     * Encoded form of timeParts; zero means no alarm time, and then timeParts is null.
     */
    public int alarm;
    // {hours before, hour, minute}
    public int[] timeParts;
    public String title;
    public String comment;
    public int color;
    /**
     * Half-shaded form of color from setColor, or zero when color is zero.
     */
    public int dimmedColor;
    public int flags;
    public String option;
    /**
     * Built from option only when option contains "reptCustom" and parses; otherwise null, which
     * makes hasRepeatSchedule false.
     */
    public HolidayRule repeatInfo;
    public int loopType;
    /**
     * For copies made by the repeat constructor, this holds the copy's index.
     */
    public int loopTerm;
    /**
     * Zero on a source event; on a repeat copy it is the source event's id, which loadAll and
     * deleteLoopChildren match on.
     */
    public int loopValue;

    // runtime only
    public CalendarEvent parentEvent;

    // static
    private static HashMap colorIndexMap;
    private static HtmlImageGetter dayScheduleDrawer;

    public CalendarEvent() {
    }

    /**
     * Returns null when the query fails and an empty list when the table is empty. Repeat
     * numbering depends on row order: a source must come before its copies, because it registers
     * itself with count 1 and each copy takes the next number. For example, source id 7 followed
     * by two rows with loopValue 7 gives the copies indices 2 and 3. A copy seen before its source
     * gets index 1 and a null parentEvent.
     */
    public static ArrayList loadAll() {
        Cursor cursor = DatabaseHelper.getDb().rawQuery2("SELECT _id,dateflags,syyyymmdd,lyyyymmdd,end_yyyymmdd,hhmmss,alarm,ctg,loop_type,loop_term,loop_value,title,comment,color,flags,option FROM event");
        if (cursor == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        if (cursor.moveToFirst()) {
            HashMap map = new HashMap();
            SparseIntArray repeatCounts = new SparseIntArray();
            do {
                CalendarEvent event = new CalendarEvent(cursor);
                result.add(event);
                if (event.hasRepeatSchedule()) {
                    int loopValue = event.loopValue;
                    if (loopValue == 0) {
                        map.put(event.id, event);
                        repeatCounts.put(event.id, 1);
                    } else {
                        // repeated copies are numbered in order after their source event
                        event.parentEvent = (CalendarEvent) map.get(loopValue);
                        // The local loopValue is reused here as the new running count for this
                        // source id, while event.loopValue still holds the source id used as the
                        // key.
                        loopValue = repeatCounts.get(event.loopValue) + 1;
                        event.repeatInfo.index = loopValue;
                        repeatCounts.put(event.loopValue, loopValue);
                    }
                }
            } while (cursor.moveToNext());
        }
        CursorUtils.closeCursor(cursor);
        return result;
    }

    /**
     * Only option is filled in, so every other field keeps its default and hasDates is false on
     * these objects.
     */
    public static ArrayList loadOptions() {
        Cursor cursor = DatabaseHelper.getDb().rawQuery2("SELECT option FROM event");
        if (cursor == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                CalendarEvent event = new CalendarEvent();
                event.option = cursor.getString(0);
                result.add(event);
            } while (cursor.moveToNext());
        }
        CursorUtils.closeCursor(cursor);
        return result;
    }

    /**
     * Returns null both when the query fails and when no row has this id.
     */
    public static CalendarEvent loadById(int id) {
        Cursor cursor = DatabaseHelper.getDb().rawQuery2("SELECT _id,dateflags,syyyymmdd,lyyyymmdd,end_yyyymmdd,hhmmss,alarm,ctg,loop_type,loop_term,loop_value,title,comment,color,flags,option FROM event WHERE _id=" + id);
        if (cursor == null) {
            return null;
        }
        CalendarEvent event = null;
        if (cursor.moveToFirst()) {
            event = new CalendarEvent(cursor);
        }
        CursorUtils.closeCursor(cursor);
        return event;
    }

    /**
     * The column indexes must match the SELECT lists in loadAll and loadById. dateFlags is set
     * first so that kind is known when the lunar value is decoded.
     */
    private void readFromCursor(Cursor cursor) {
        id = cursor.getInt(0);
        setDateFlags(cursor.getInt(1));
        setSolarYyyymmdd(cursor.getInt(2), false);
        // A fresh object starts with lunarYyyymmdd 0, so a stored zero leaves lunarParts null and
        // skips all the remaining columns.
        setLunarYyyymmdd(cursor.getInt(3), kind == 2, false);
        // When either date array is null, the object keeps only its id and dates.
        if (hasDates()) {
            endYyyymmdd = cursor.getInt(4);
            hhmmss = cursor.getInt(5);
            // alarm starts at 0, so a stored zero leaves timeParts null; any other value decodes
            // it through updateTimeParts.
            setAlarm(cursor.getInt(6));
            category = cursor.getInt(7);
            loopType = cursor.getInt(8);
            loopTerm = cursor.getInt(9);
            loopValue = cursor.getInt(10);
            title = cursor.getString(11);
            comment = cursor.getString(12);
            setColor(cursor.getInt(13));
            flags = cursor.getInt(14);
            option = cursor.getString(15);
            // Must come after option is read, because the repeat rule is parsed from option.
            repeatInfo = loadRepeatInfo();
        }
    }

    /**
     * With copyDates false this object keeps its own dates and times. The date arrays go through
     * copyInts and timeParts is cloned, but repeatInfo and parentEvent end up referring to the
     * same objects as src. Copying from null or from itself does nothing.
     */
    private void copyFields(CalendarEvent src, boolean copyDates) {
        if (src == null || src == this) {
            return;
        }
        id = src.id;
        if (copyDates) {
            dateFlags = src.dateFlags;
            kind = src.kind;
            solarYyyymmdd = src.solarYyyymmdd;
            lunarYyyymmdd = src.lunarYyyymmdd;
            solarParts = CursorUtils.copyInts(src.solarParts);
            lunarParts = CursorUtils.copyInts(src.lunarParts);
            endYyyymmdd = src.endYyyymmdd;
            hhmmss = src.hhmmss;
        }
        alarm = src.alarm;
        timeParts = src.timeParts != null ? src.timeParts.clone() : null;
        category = src.category;
        title = src.title;
        comment = src.comment;
        color = src.color;
        dimmedColor = src.dimmedColor;
        loopType = src.loopType;
        loopTerm = src.loopTerm;
        loopValue = src.loopValue;
        flags = src.flags;
        option = src.option;
        repeatInfo = src.repeatInfo;
        parentEvent = src.parentEvent;
    }

    public boolean isSolar() {
        return kind == 0;
    }

    public static HtmlImageGetter getDayScheduleDrawer() {
        return dayScheduleDrawer;
    }

    /**
     * Returns null for color 0, before initColors has run, or for a color not in the map.
     */
    public static Integer findColorIndex(int color) {
        if (color != 0 && colorIndexMap != null) {
            return (Integer) colorIndexMap.get(color);
        }
        return null;
    }

    public boolean hasDates() {
        return solarParts != null && lunarParts != null;
    }

    /**
     * Reuses an existing HolidayRule instead of allocating a new one, and clears the field when
     * parsing fails. When option lacks the marker it returns null but leaves the field as it was,
     * so callers assign the result themselves.
     */
    public HolidayRule loadRepeatInfo() {
        if (!TextUtils.isEmpty(option) && option.contains("reptCustom")) {
            if (repeatInfo == null) {
                repeatInfo = new HolidayRule();
            }
            if (repeatInfo.parseCustomRule(option)) {
                return repeatInfo;
            }
            repeatInfo = null;
        }
        return null;
    }

    /**
     * The reverse of setTime: decodeYmd splits the encoded alarm back into {hours before, hour,
     * minute}.
     */
    public int[] updateTimeParts() {
        if (alarm == 0) {
            timeParts = null;
        } else {
            timeParts = LunarCalendar.decodeYmd(alarm);
        }
        return timeParts;
    }

    public void assign(CalendarEvent other) {
        copyFields(other, true);
    }

    /**
     * The bit values used by these setters match the checks in isVibration, isSound, isVoice,
     * isYearlyRepeat and isMonthlyRepeat.
     */
    public void setVibration(boolean enable) {
        flags = CursorUtils.setFlag(flags, 256, enable);
    }

    public void setSound(boolean enable) {
        flags = CursorUtils.setFlag(flags, 512, enable);
    }

    public void setVoice(boolean enable) {
        flags = CursorUtils.setFlag(flags, 1024, enable);
    }

    public void setYearlyRepeat(boolean enable) {
        flags = CursorUtils.setFlag(flags, 4096, enable);
    }

    public void setMonthlyRepeat(boolean enable) {
        flags = CursorUtils.setFlag(flags, 8192, enable);
    }

    /**
     * Bit 1 clear gives solar whatever bit 2 holds. For example, 2 gives kind 0, 1 gives kind 1,
     * and 3 gives kind 2.
     */
    public void setDateFlags(int value) {
        dateFlags = value;
        if ((dateFlags & 1) == 0) {
            kind = 0;
        } else if ((dateFlags & 2) == 0) {
            kind = 1;
        } else {
            kind = 2;
        }
    }

    /**
     * -4 clears the two low bits, and (x | 1) & -3 sets bit 1 and clears bit 2. For example,
     * dateFlags 6 with kind 1 becomes 7 & -3 = 5. Any other kind value leaves dateFlags unchanged.
     */
    public void setKind(int value) {
        kind = value;
        switch (kind) {
            case 0:
                dateFlags = dateFlags & -4;
                break;
            case 1:
                dateFlags = (dateFlags | 1) & -3;
                break;
            case 2:
                dateFlags |= 3;
                break;
        }
    }

    /**
     * timeParts is refreshed only when the value changes, so code that assigns alarm directly must
     * set timeParts itself.
     */
    public int setAlarm(int value) {
        if (alarm != value) {
            alarm = value;
            updateTimeParts();
        }
        return alarm;
    }

    /**
     * Uses zero hours before, so the alarm is the current hour and minute.
     */
    public int setToNow() {
        Calendar cal = LocaleUtils.getCalendar();
        return setTime(0, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /**
     * Writes both forms at once, so alarm and timeParts agree without a call to updateTimeParts.
     */
    public int setTime(int hoursBefore, int hour, int minute) {
        timeParts = new int[]{hoursBefore, hour, minute};
        alarm = LunarCalendar.encodeYmdArray(timeParts);
        return alarm;
    }

    /**
     * The encoded and split solar forms are always set together; autoLunar recomputes both lunar
     * forms as well.
     */
    public void setSolarDate(int year, int month, int day, boolean autoLunar) {
        solarYyyymmdd = LunarCalendar.encodeYmd(year, month, day);
        solarParts = new int[]{year, month, day};
        if (autoLunar) {
            computeLunarFromSolar();
        }
    }

    public void setSolarDateArray(int[] solarDate, boolean autoLunar) {
        setSolarDate(solarDate[0], solarDate[1], solarDate[2], autoLunar);
    }

    /**
     * decodeYmd supplies solarParts, so a value it cannot split can leave solarParts null and
     * hasDates false.
     */
    public void setSolarYyyymmdd(int value, boolean autoLunar) {
        solarYyyymmdd = value;
        solarParts = LunarCalendar.decodeYmd(value);
        if (autoLunar) {
            computeLunarFromSolar();
        }
    }

    /**
     * An unchanged encoded date with an unchanged leap flag returns early.
     */
    public void setLunarDate(int year, int month, int day, boolean isLeap, boolean autoSolar) {
        int encoded = LunarCalendar.encodeYmd(year, month, day);
        // This reads lunarParts[3], so lunarParts must already exist with at least four entries
        // when this is called.
        if (lunarYyyymmdd != encoded || lunarParts[3] != (isLeap ? 1 : 0)) {
            lunarYyyymmdd = LunarCalendar.encodeYmd(year, month, day);
            lunarParts = new int[]{year, month, day, isLeap ? 1 : 0};
            if (autoSolar) {
                computeSolarFromLunar();
            }
        }
    }

    /**
     * Unlike setLunarDate, a leap change alone does not update lunarParts when the value is
     * unchanged.
     */
    public void setLunarYyyymmdd(int value, boolean isLeap, boolean autoSolar) {
        // A fresh object holds 0 here, so passing 0 changes nothing and lunarParts stays null.
        if (lunarYyyymmdd != value) {
            lunarYyyymmdd = value;
            lunarParts = LunarCalendar.decodeYmdWithType(value, isLeap ? 1 : 0);
            if (autoSolar) {
                computeSolarFromLunar();
            }
        }
    }

    /**
     * For example, a nonzero color stores that color plus its 0.5 shade in dimmedColor, while 0
     * clears both. An unchanged value is skipped.
     */
    public void setColor(int value) {
        if (color != value) {
            if (value == 0) {
                dimmedColor = 0;
                color = 0;
                return;
            }
            color = value;
            dimmedColor = BitmapUtils.shadeColor(value, 0.5f);
        }
    }

    /**
     * A null or empty JSON object is stored as a null option. The database is written only when
     * the text actually changes and autoSave is set.
     */
    public void setOptionJson(JSONObject data, boolean autoSave) {
        String json = null;
        if (data != null && data.length() > 0) {
            json = data.toString();
        }
        if (!TextUtils.equals(option, json)) {
            option = json;
            if (autoSave) {
                saveOption();
            }
        }
    }

    /**
     * Returns false for an event that has not been saved yet, since updateField needs a positive
     * id.
     */
    public boolean saveOption() {
        return updateField("option", option);
    }

    /**
     * Unlike copyFields, this shares the same timeParts array with other and leaves the dates, the
     * loop fields, repeatInfo and parentEvent untouched. A null argument does nothing.
     */
    public void copyDisplayFields(CalendarEvent other) {
        if (other != null) {
            alarm = other.alarm;
            timeParts = other.timeParts;
            category = other.category;
            title = other.title;
            comment = other.comment;
            color = other.color;
            dimmedColor = other.dimmedColor;
            flags = other.flags;
            option = other.option;
        }
    }

    /**
     * Both parts must agree; a positive alarm with timeParts still null counts as no time.
     */
    public boolean hasAlarmTime() {
        return alarm > 0 && timeParts != null;
    }

    /**
     * Converts the hour to 12-hour form: 13:05 gives the PM label with 01 : 05, 0:30 gives the AM
     * label with 12 : 30, and 12 stays 12 with the PM label. When hours before is positive, the
     * same minute is placed on today's calendar and shifted back by those hours. For example,
     * 01:00 with 3 hours before lands on 22:00, so the previous-day label and PM 10 are added.
     * Returns null when no time is set.
     */
    public String getDisplayText(Context context) {
        if (timeParts == null) {
            return null;
        }
        String amLabel = context.getString(ResourceIds.AM);
        String pmLabel = context.getString(ResourceIds.PM);
        StringBuilder builder = new StringBuilder();
        int shown;
        if (timeParts[1] >= 12) {
            builder.append(pmLabel);
            shown = timeParts[1] > 12 ? timeParts[1] % 12 : timeParts[1];
        } else {
            builder.append(amLabel);
            shown = timeParts[1] == 0 ? 12 : timeParts[1];
        }
        builder.append(' ');
        if (shown < 10) {
            builder.append('0');
        }
        builder.append(shown);
        builder.append(" : ");
        if (timeParts[2] < 10) {
            builder.append('0');
        }
        builder.append(timeParts[2]);
        builder.append(' ');
        if (timeParts[0] > 0) {
            builder.append("\u203b");
            builder.append(timeParts[0]);
            builder.append(context.getString(ResourceIds.hoursAgo));
            Calendar cal = LocaleUtils.getCalendar();
            cal.set(Calendar.HOUR_OF_DAY, timeParts[1]);
            cal.set(Calendar.MINUTE, timeParts[2]);
            cal.set(Calendar.SECOND, 0);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Subtracting on a real Calendar lets the day of month change across midnight, and
            // comparing it with the day read before detects that change.
            cal.add(Calendar.HOUR_OF_DAY, timeParts[0] * -1);
            int prevDay = cal.get(Calendar.DAY_OF_MONTH);
            builder.append('(');
            if (day != prevDay) {
                builder.append(context.getString(ResourceIds.prevDay));
                builder.append(' ');
            }
            int prevHour = cal.get(Calendar.HOUR_OF_DAY);
            if (prevHour >= 12) {
                builder.append(pmLabel);
                builder.append(' ');
                prevHour = prevHour > 12 ? prevHour % 12 : prevHour;
            } else {
                builder.append(amLabel);
                builder.append(' ');
                if (prevHour == 0) {
                    prevHour = 12;
                }
            }
            if (prevHour < 10) {
                builder.append('0');
            }
            builder.append(prevHour);
            builder.append(" : ");
            if (timeParts[2] < 10) {
                builder.append('0');
            }
            builder.append(timeParts[2]);
            builder.append(" ");
            builder.append(")\uC5D0 \uC6B8\uB9BC");
        }
        return builder.toString();
    }

    /**
     * Same computation as getDisplayText, but the main time is wrapped in bold, and the reminder
     * part goes on a new line in small text with the hour count in bold.
     */
    public String getDisplayHtml(Context context) {
        if (timeParts == null) {
            return null;
        }
        String amLabel = context.getString(ResourceIds.AM);
        String pmLabel = context.getString(ResourceIds.PM);
        StringBuilder builder = new StringBuilder();
        builder.append("<b>");
        int shown;
        if (timeParts[1] >= 12) {
            builder.append(pmLabel);
            shown = timeParts[1] > 12 ? timeParts[1] % 12 : timeParts[1];
        } else {
            builder.append(amLabel);
            shown = timeParts[1] == 0 ? 12 : timeParts[1];
        }
        builder.append(' ');
        if (shown < 10) {
            builder.append('0');
        }
        builder.append(shown);
        builder.append(" : ");
        if (timeParts[2] < 10) {
            builder.append('0');
        }
        builder.append(timeParts[2]);
        builder.append("</b>&nbsp;");
        if (timeParts[0] > 0) {
            builder.append("<br><small>\u203b<b>");
            builder.append(timeParts[0]);
            builder.append(context.getString(ResourceIds.hoursAgo));
            builder.append("</b>");
            Calendar cal = LocaleUtils.getCalendar();
            cal.set(Calendar.HOUR_OF_DAY, timeParts[1]);
            cal.set(Calendar.MINUTE, timeParts[2]);
            cal.set(Calendar.SECOND, 0);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            cal.add(Calendar.HOUR_OF_DAY, timeParts[0] * -1);
            int prevDay = cal.get(Calendar.DAY_OF_MONTH);
            builder.append('(');
            if (day != prevDay) {
                builder.append(context.getString(ResourceIds.prevDay));
                builder.append(' ');
            }
            int prevHour = cal.get(Calendar.HOUR_OF_DAY);
            if (prevHour >= 12) {
                builder.append(pmLabel);
                builder.append(' ');
                prevHour = prevHour > 12 ? prevHour % 12 : prevHour;
            } else {
                builder.append(amLabel);
                builder.append(' ');
                if (prevHour == 0) {
                    prevHour = 12;
                }
            }
            if (prevHour < 10) {
                builder.append('0');
            }
            builder.append(prevHour);
            builder.append(" : ");
            if (timeParts[2] < 10) {
                builder.append('0');
            }
            builder.append(timeParts[2]);
            builder.append(" ");
            builder.append(")\uC5D0 \uC6B8\uB9BC</small>");
        }
        return builder.toString();
    }

    /**
     * Writes a single column for this row; rows without a positive id are not touched and give
     * false.
     */
    public boolean updateField(String field, String value) {
        if (id > 0) {
            ContentValues values = new ContentValues(1);
            values.put(field, value);
            return DatabaseHelper.getDb().updateById("event", id, values);
        }
        return false;
    }

    /**
     * Same 12-hour mapping as the display methods: 0 gives 12, 12 stays 12, and 15 gives 3.
     * Returns 0 when no time is set.
     */
    public int getHour12() {
        if (timeParts != null) {
            return timeParts[1] > 12 ? timeParts[1] % 12 : timeParts[1] == 0 ? 12 : timeParts[1];
        } else {
            return 0;
        }
    }

    /**
     * The leap flag comes from the fourth entry when present and is otherwise 0. When the
     * conversion returns null, solarParts becomes null while solarYyyymmdd keeps its old value, so
     * hasDates turns false.
     */
    public boolean computeSolarFromLunar() {
        if (lunarParts == null || lunarParts.length < 3) {
            return false;
        }
        solarParts = LunarCalendar2.lunarToSolar(lunarParts[0], lunarParts[1], lunarParts[2], lunarParts.length > 3 ? lunarParts[3] : 0);
        if (solarParts != null) {
            solarYyyymmdd = LunarCalendar.encodeYmd(solarParts[0], solarParts[1], solarParts[2]);
            return true;
        }
        return false;
    }

    /**
     * Needs exactly three solar parts. On a failed conversion lunarParts becomes null and
     * lunarYyyymmdd keeps its old value.
     */
    public boolean computeLunarFromSolar() {
        if (solarParts != null && solarParts.length == 3) {
            lunarParts = LunarCalendar2.solarToLunar(solarParts[0], solarParts[1], solarParts[2]);
            if (lunarParts != null) {
                lunarYyyymmdd = LunarCalendar.encodeYmd(lunarParts[0], lunarParts[1], lunarParts[2]);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Kinds 1 and 2 both return the lunar array.
     */
    public int[] getDateArray() {
        return kind != 0 ? lunarParts : solarParts;
    }

    /**
     * A source event, with loopValue of zero or less, always gets the first-repeat label. Copies
     * use repeatInfo.index: 2 and 3 have their own labels, 4 or more prints the number before the
     * generic suffix, and 1 or below gives an empty string. For a copy, repeatInfo must be
     * non-null.
     */
    public String getRepeatLabel(Context context) {
        if (loopValue <= 0) {
            return "\n(" + context.getString(ResourceIds.repeat_1st) + ")";
        } else if (repeatInfo.index == 2) {
            return "\n(" + context.getString(ResourceIds.repeat_2nd) + ")";
        } else {
            if (repeatInfo.index == 3) {
                return "\n(" + context.getString(ResourceIds.repeat_3rd) + ")";
            } else if (repeatInfo.index >= 4) {
                return "\n(" + repeatInfo.index + context.getString(ResourceIds.repeat_xth) + ")";
            } else {
                return "";
            }
        }
    }

    /**
     * dayOfWeek is taken to count from 1, so one is subtracted to index shortDayOfWeekNames.
     */
    public String getSolarDisplayString() {
        if (solarParts != null) {
            return String.format(Locale.getDefault(), "%d\uB144 %d\uC6D4 %d\uC77C (%s)", solarParts[0], solarParts[1], solarParts[2], LunarCalendar.shortDayOfWeekNames[LunarCalendar.dayOfWeek(solarParts[0], solarParts[1], solarParts[2]) - 1]);
        } else {
            return null;
        }
    }

    /**
     * The weekday is computed from the solar date, so both arrays are required. The longer format
     * is chosen only when a fourth entry equals 1.
     */
    public String getLunarDisplayString() {
        if (solarParts != null && lunarParts != null) {
            String format;
            if (lunarParts.length < 4 || lunarParts[3] != 1) {
                format = "%d\uB144 %d\uC6D4 %d\uC77C (%s) \uC74C\uB825";
            } else {
                format = "%d\uB144 %d\uC6D4 %d\uC77C (%s) \uC74C\uB825/\uC724\uB2EC";
            }
            return String.format(Locale.getDefault(), format, lunarParts[0], lunarParts[1], lunarParts[2], LunarCalendar.shortDayOfWeekNames[LunarCalendar.dayOfWeek(solarParts[0], solarParts[1], solarParts[2]) - 1]);
        } else {
            return null;
        }
    }

    /**
     * Solar events need three parts; lunar events accept three or four, since the leap flag is
     * optional.
     */
    public boolean isRepeatDisplayable() {
        if (!hasDates()) {
            return false;
        } else if (isSolar()) {
            return solarYyyymmdd > 0 && solarParts.length == 3;
        } else {
            return lunarYyyymmdd > 0 && (lunarParts.length == 3 || lunarParts.length == 4);
        }
    }

    public boolean isSound() {
        return (flags & 512) != 0;
    }

    public boolean isVibration() {
        return (flags & 256) != 0;
    }

    public boolean isVoice() {
        return (flags & 1024) != 0;
    }

    public boolean isLunar() {
        return !isSolar();
    }

    public boolean hasNoYearlyOrMonthlyRepeat() {
        // 12288 is 4096 plus 8192, so this is true only when both repeat flags are clear.
        return (flags & 12288) == 0;
    }

    /**
     * A parsed rule with ruleType 0 still counts as no repeat.
     */
    public boolean hasRepeatSchedule() {
        return repeatInfo != null && repeatInfo.ruleType != 0;
    }

    public boolean isMonthlyRepeat() {
        return (flags & 8192) != 0;
    }

    public boolean isYearlyRepeat() {
        return (flags & 4096) != 0;
    }

    /**
     * True when either the yearly or the monthly flag is set, the complement of
     * hasNoYearlyOrMonthlyRepeat.
     */
    public boolean hasYearlyOrMonthlyRepeat() {
        return (flags & 12288) != 0;
    }

    /**
     * Returns 0 when the query fails or returns no row.
     */
    public static int countByCategory(int category) {
        Cursor cursor = DatabaseHelper.getDb().rawQuery2("SELECT COUNT(*) FROM event WHERE ctg=" + category);
        int result = 0;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        CursorUtils.closeCursor(cursor);
        return result;
    }

    /**
     * Matches option as a substring anywhere in the stored text, with single quotes doubled for
     * SQL. An excludeId of 0 excludes nothing; otherwise rows with that id are skipped. The loop
     * stops at the first row that qualifies.
     */
    public static boolean existsWithOption(String option, int excludeId) {
        if (TextUtils.isEmpty(option)) {
            return false;
        }
        String sql = "SELECT _id FROM event WHERE option LIKE '%" + option.replace("'", "''") + "%'";
        Cursor cursor = DatabaseHelper.getDb().rawQuery2(sql);
        if (cursor == null) {
            return false;
        }
        boolean result = false;
        if (cursor.moveToFirst()) {
            do {
                int eventId = cursor.getInt(0);
                if (eventId > 0 && (excludeId == 0 || excludeId != eventId)) {
                    result = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        CursorUtils.closeCursor(cursor);
        return result;
    }

    /**
     * Rebuilds only when the map is missing or empty, or when the drawer is null, so a later call
     * after an exception tries again. thumbColors[i] is paired with rsValues[i], so rsValues must
     * be at least as long.
     */
    public static void initColors(Context context) {
        if (colorIndexMap == null || colorIndexMap.isEmpty() || dayScheduleDrawer == null) {
            colorIndexMap = new HashMap();
            int[] colorResIds = ResourceTables.thumbColors;
            int[] colors = new int[colorResIds.length];
            Resources resources = context.getResources();
            try {
                int count = colorResIds.length;
                for (int i = 0; i < count; i++) {
                    colors[i] = resources.getColor(ResourceTables.thumbColors[i]);
                    colorIndexMap.put(colors[i], ResourceTables.rsValues[i]);
                }
                int iconSize = resources.getDimensionPixelSize(DimenRes.dayScheduleColorWidthHeight);
                dayScheduleDrawer = new HtmlImageGetter(iconSize);
                dayScheduleDrawer.setAntiAlias2(true);
                dayScheduleDrawer.setCacheEnabled(true);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public static boolean existsTitleOn(String title, int year, int month, int day) {
        // A null title becomes the text "null" through String.valueOf. Only the solar date column
        // is compared.
        String query = "SELECT COUNT(*) FROM event WHERE title = '" + String.valueOf(title).replace("'", "''") + "' AND syyyymmdd = " + LunarCalendar.encodeYmd(year, month, day);
        Cursor cursor = DatabaseHelper.getDb().rawQuery2(query);
        boolean result = false;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }
        CursorUtils.closeCursor(cursor);
        return result;
    }

    /**
     * The alarm is cancelled and copies are removed only after the row itself is deleted; copies
     * are found by a loop_value equal to this id.
     */
    public boolean delete(Context context) {
        if (DatabaseHelper.getDb(context).deleteById("event", id)) {
            AlarmEvent.cancelEvent(context, id);
            if (hasRepeatSchedule()) {
                deleteLoopChildren(context, id);
            }
            return true;
        }
        return false;
    }

    /**
     * Each matching row is removed from both the database and CalendarEventStore, and a row with a
     * positive alarm also has its alarm cancelled. The result is false in every case, so callers
     * cannot use it to detect success.
     */
    public boolean deleteLoopChildren(Context context, int loopValue) {
        DatabaseHelper database = DatabaseHelper.getDb(context);
        Cursor cursor = database.rawQuery2("SELECT _id,alarm FROM event WHERE loop_value=" + loopValue);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                CalendarEventStore eventStore = CalendarEventStore.getInstance(context);
                do {
                    int eventId = cursor.getInt(0);
                    if (eventId > 0) {
                        database.deleteById("event", eventId);
                        eventStore.removeById(eventId);
                    }
                    if (cursor.getInt(1) > 0) {
                        AlarmEvent.cancelEvent(context, eventId);
                    }
                } while (cursor.moveToNext());
            }
            CursorUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * id 0 means insert, and the new row id is kept, so a result of zero or less means the insert
     * failed; any other id updates that row. kind, timeParts, repeatInfo and parentEvent are not
     * stored, because readFromCursor rebuilds them from dateflags, alarm and option.
     */
    public boolean save() {
        ContentValues values = new ContentValues(15);
        values.put("dateflags", Integer.valueOf(dateFlags));
        values.put("syyyymmdd", Integer.valueOf(solarYyyymmdd));
        values.put("lyyyymmdd", Integer.valueOf(lunarYyyymmdd));
        values.put("end_yyyymmdd", Integer.valueOf(endYyyymmdd));
        values.put("hhmmss", Integer.valueOf(hhmmss));
        values.put("alarm", Integer.valueOf(alarm));
        values.put("ctg", Integer.valueOf(category));
        values.put("loop_type", Integer.valueOf(loopType));
        values.put("loop_term", Integer.valueOf(loopTerm));
        values.put("loop_value", Integer.valueOf(loopValue));
        values.put("title", title);
        values.put("comment", comment);
        values.put("color", Integer.valueOf(color));
        values.put("flags", Integer.valueOf(flags));
        values.put("option", option);
        if (id == 0) {
            id = (int) DatabaseHelper.getDb().insertRow("event", values);
            return id > 0;
        } else {
            return DatabaseHelper.getDb().updateById("event", id, values);
        }
    }

    public CalendarEvent(int category) {
        this.category = category;
    }

    public CalendarEvent(CalendarEvent src) {
        assign(src);
    }

    /**
     * Reads columns in the fixed order expected by readFromCursor.
     */
    public CalendarEvent(Cursor cursor) {
        readFromCursor(cursor);
    }

    // builds a solar repeat copy of the source event on the given date
    public CalendarEvent(CalendarEvent sourceEvent, int year, int month, int day, int loopIndex) {
        // id stays 0, so save inserts the copy as a new row, and loopValue below ties it to the
        // source id.
        this.parentEvent = sourceEvent;
        setKind(0);
        // autoLunar is true, so the lunar fields are derived from the given solar date.
        setSolarDate(year, month, day, true);
        endYyyymmdd = sourceEvent.endYyyymmdd;
        hhmmss = sourceEvent.hhmmss;
        alarm = sourceEvent.alarm;
        // The array is shared with the source, not copied.
        timeParts = sourceEvent.timeParts;
        category = sourceEvent.category;
        title = sourceEvent.title;
        comment = sourceEvent.comment;
        color = sourceEvent.color;
        dimmedColor = sourceEvent.dimmedColor;
        loopType = sourceEvent.loopType;
        // loopTerm holds the copy index, the same number later placed in repeatInfo.index.
        loopTerm = loopIndex;
        loopValue = sourceEvent.id;
        flags = sourceEvent.flags;
        option = sourceEvent.option;
        // repeatInfo is still null on this new object, so loadRepeatInfo parses the copied option
        // into a fresh HolidayRule, and setting its index does not change the source's rule.
        repeatInfo = sourceEvent.repeatInfo != null ? loadRepeatInfo() : null;
        if (repeatInfo != null) {
            repeatInfo.index = loopIndex;
        }
    }

    /**
     * Compares the stored columns and both date arrays; endYyyymmdd, hhmmss, dimmedColor,
     * timeParts, repeatInfo and parentEvent play no part.
     */
    @Override
    public boolean equals(Object other) {
        CalendarEvent o = (CalendarEvent) other;
        return id == o.id
                && dateFlags == o.dateFlags
                && kind == o.kind
                && category == o.category
                && alarm == o.alarm
                && solarYyyymmdd == o.solarYyyymmdd
                && lunarYyyymmdd == o.lunarYyyymmdd
                && loopType == o.loopType
                && loopTerm == o.loopTerm
                && loopValue == o.loopValue
                && color == o.color
                && flags == o.flags
                && CursorUtils.equalsNullSafe(title, o.title)
                && CursorUtils.equalsNullSafe(comment, o.comment)
                && CursorUtils.equalsNullSafe(option, o.option)
                && CursorUtils.equalsIntArrays(solarParts, o.solarParts)
                && CursorUtils.equalsIntArrays(lunarParts, o.lunarParts);
    }
}
