/*
 * Describes a custom repeat rule between two encoded dates and loads it from JSON. parseRule fills
 * either a simple rule or a set-based rule. A simple rule has ruleType 1 and ruleKind 1-4 for day,
 * week, month and year rules, and uses the single-number fields. A set-based rule has ruleType 2
 * and uses the flag arrays and has flags. parseCustomRule reads the same text nested under
 * reptCustom, reset returns an instance to its constructed state for reuse, and equals compares
 * only the fields the rule's type and kind use.
 */
package alarm;

import app.util.CursorUtils;
import app.util.LunarCalendar;
import app.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义重复规则。
 *
 */
public final class HolidayRule {

    /**
     * Copied by the copy constructor and set to 0 by reset; parsing neither reads nor writes it.
     */
    public int index;

    /**开始日期（编码后的年月日）。*/
    public int startDate;

    /**结束日期（编码后的年月日）。*/
    public int endDate;

    /**规则描述。*/
    public String desc;

    public /**规则类型。*/
    int ruleType;

    public /**规则子类型。*/
    int ruleKind;

    /**月份规则编号。*/
    public int month = -1;

    /**星期几规则编号。*/
    public int weekday = -1;

    /**周次规则编号。*/
    public int weekNo = -1;

    /**日期规则编号。*/
    public int day = -1;

    public /**结束日期规则编号。*/
    int endDay = -1;

    public int[] /**开始日期。*/
    startArr;

    public int[] /**结束日期。*/
    endArr;

    public /**是否包含月份规则。*/
    boolean hasMonths;

    /**是否包含日期规则。*/
    public boolean hasDays;

    /**是否包含星期几规则。*/
    public boolean hasWeekdays;

    /**是否包含周次规则。*/
    public boolean hasWeekNos;

    public /**月份规则。*/
    boolean[] monthFlags;

    /**日期规则。*/
    public boolean[] dayFlags;

    /**星期几规则。*/
    public boolean[] weekdayFlags;

    /**周次规则。*/
    public boolean[] weekNoFlags;

    /**
     * 构造方法。
     */
    public HolidayRule() {
        // Unlike the copy constructor given a source, this always allocates empty flag arrays.
        initArrays();
    }

    /**
     * The array sizes bound the indexes parseRule accepts: months 0-11, days 0-30, weekdays 0-6
     * and week numbers 0-5.
     */
    public void initArrays() {
        this.monthFlags = new boolean[12];
        this.dayFlags = new boolean[31];
        this.weekdayFlags = new boolean[7];
        this.weekNoFlags = new boolean[6];
    }

    /**
     * 从 JSON 文本解析规则。
     */
    public boolean parseRule(String ruleText) {
        // Start and end must be positive encoded dates with the end not before the start; for
        // example, a start of 5 with an end of 4 is rejected.
        if (CursorUtils.isNullOrEmpty(ruleText)) {
            return false;
        }
        try {
            // A missing sdate, edate or rule key makes getInt or getString throw, which ends in
            // the catch with a false result; fields already assigned keep their new values.
            final JSONObject jStorage = new JSONObject(ruleText);
            this.startDate = jStorage.getInt("sdate");
            if (this.startDate <= 0) {
                return false;
            }
            this.endDate = jStorage.getInt("edate");
            if (this.endDate <= 0 || this.endDate < this.startDate) {
                return false;
            }
            this.startArr = LunarCalendar.decodeYmd(this.startDate);
            this.endArr = LunarCalendar.decodeYmd(this.endDate);

            this.desc = CursorUtils.getJsonString(jStorage, "desc", "");
            String rule = jStorage.getString("rule");
            // For r1 rules each named number defaults to 0 when absent, and the word after r1
            // picks ruleKind. Any other r1 text still returns true without setting ruleType or
            // ruleKind.
            if (rule.startsWith("r1")) {
                if (rule.equals("r1day")) {
                    this.day = CursorUtils.getJsonInt(jStorage, "day", 0);
                    this.ruleType = 1;
                    this.ruleKind = 1;
                } else if (rule.equals("r1month")) {
                    this.month = CursorUtils.getJsonInt(jStorage, "month", 0);
                    this.day = CursorUtils.getJsonInt(jStorage, "day", 0);
                    this.endDay = CursorUtils.getJsonInt(jStorage, "eday", 0);
                    this.weekNo = CursorUtils.getJsonInt(jStorage, "weekno", 0);
                    this.weekday = CursorUtils.getJsonInt(jStorage, "weekday", 0);
                    this.ruleType = 1;
                    this.ruleKind = 3;
                } else if (rule.equals("r1week")) {
                    this.weekNo = CursorUtils.getJsonInt(jStorage, "weekno", 0);
                    this.weekday = CursorUtils.getJsonInt(jStorage, "weekday", 0);
                    this.ruleType = 1;
                    this.ruleKind = 2;
                } else if (rule.equals("r1year")) {
                    this.month = CursorUtils.getJsonInt(jStorage, "month", 0);
                    this.day = CursorUtils.getJsonInt(jStorage, "day", 0);
                    this.weekNo = CursorUtils.getJsonInt(jStorage, "weekno", 0);
                    this.weekday = CursorUtils.getJsonInt(jStorage, "weekday", 0);
                    this.ruleType = 1;
                    this.ruleKind = 4;
                }
                return true;
            } else if (rule.startsWith("r2")) {
                // For r2 rules each listed value is used directly as an index into its flag array,
                // so an out-of-range value throws and parseRule returns false. Nothing is cleared
                // first, so flags from an earlier parse stay set; reset must run before an
                // instance is reused.
                int i, imax;
                if (jStorage.has("r2month")) {
                    JSONArray m = (JSONArray) jStorage.get("r2month");
                    imax = m.length();
                    for (i = 0; i < imax; i++) {
                        int n = m.getJSONObject(i).getInt("m");
                        this.monthFlags[n] = true;
                    }
                    // The has flag is true only when the array had entries.
                    this.hasMonths = imax > 0;
                }
                if (jStorage.has("r2day")) {
                    JSONArray d = (JSONArray) jStorage.get("r2day");
                    imax = d.length();
                    for (i = 0; i < imax; i++) {
                        int n = d.getJSONObject(i).getInt("d");
                        this.dayFlags[n] = true;
                    }
                    this.hasDays = imax > 0;
                }
                if (jStorage.has("r2weekday")) {
                    JSONArray w = (JSONArray) jStorage.get("r2weekday");
                    imax = w.length();
                    for (i = 0; i < imax; i++) {
                        int n = w.getJSONObject(i).getInt("w");
                        this.weekdayFlags[n] = true;
                    }
                    this.hasWeekdays = imax > 0;
                }
                if (jStorage.has("r2weekno")) {
                    JSONArray wn = (JSONArray) jStorage.get("r2weekno");
                    imax = wn.length();
                    for (i = 0; i < imax; i++) {
                        int n = wn.getJSONObject(i).getInt("w");
                        this.weekNoFlags[n] = true;
                    }
                    this.hasWeekNos = imax > 0;
                }
                // ruleType becomes 2 only when at least one list had entries; with none, true is
                // still returned and ruleType keeps its previous value.
                if (this.hasDays || this.hasMonths || this.hasWeekdays || this.hasWeekNos) {
                    this.ruleType = 2;
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return false;
    }

    public boolean parseCustomRule(String customRule) {
        try {
            // The outer JSON holds the rule text as a string under reptCustom; a missing key or
            // bad JSON is logged and gives false.
            return this.parseRule(new JSONObject(customRule).getString("reptCustom"));
        } catch (Exception je) {
            LogUtils.logException(je);
        }
        return false;
    }

    /**
     * Returns every field to its constructed state, including fresh flag arrays.
     */
    public void reset() {
        this.ruleType = 0;
        this.ruleKind = 0;
        this.endDay = this.day = this.weekday = this.weekNo = this.month = -1;
        this.hasMonths = this.hasDays = this.hasWeekdays = this.hasWeekNos = false;
        this.startArr = this.endArr = null;
        this.desc = null;
        this.index = 0;
        initArrays();
    }

    /**
     * Clears only the five single-number fields; type, dates and flags are left as they are.
     */
    public void clearRule() {
        this.endDay = this.day = this.weekday = this.weekNo = this.month = -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        HolidayRule holiday = (HolidayRule) obj;
        // For type 1 only the fields its kind reads are compared, and an unknown kind gives false.
        // Otherwise, type 0 included, the has flags must match and each set that is present must
        // be equal. Example: two r1week rules are equal when the dates, weekNo and weekday match,
        // whatever month holds.
        if (this.startDate != holiday.startDate || this.endDate != holiday.endDate) {
            return false;
        } else if (this.ruleType != holiday.ruleType || this.ruleKind != holiday.ruleKind) {
            return false;
        } else if (this.ruleType == 1) {
            if (this.ruleKind == 1) {
                return this.day == holiday.day;
            } else if (this.ruleKind == 2) {
                return this.weekNo == holiday.weekNo && this.weekday == holiday.weekday;
            } else if (this.ruleKind == 3) {
                return this.month == holiday.month && this.day == holiday.day && this.endDay == holiday.endDay && this.weekNo == holiday.weekNo && this.weekday == holiday.weekday;
            } else if (this.ruleKind == 4) {
                return this.month == holiday.month && this.day == holiday.day && this.weekNo == holiday.weekNo && this.weekday == holiday.weekday;
            }
        } else if (this.hasMonths != holiday.hasMonths || this.hasDays != holiday.hasDays || this.hasWeekdays != holiday.hasWeekdays || this.hasWeekNos != holiday.hasWeekNos) {
            return false;
        } else if (this.hasMonths && !CursorUtils.equalsBooleanArrays(this.monthFlags, holiday.monthFlags)) {
            return false;
        } else if (this.hasWeekdays && !CursorUtils.equalsBooleanArrays(this.weekdayFlags, holiday.weekdayFlags)) {
            return false;
        } else if (this.hasDays && !CursorUtils.equalsBooleanArrays(this.dayFlags, holiday.dayFlags)) {
            return false;
        } else if (this.hasWeekNos && !CursorUtils.equalsBooleanArrays(this.weekNoFlags, holiday.weekNoFlags)) {
            return false;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Keeps the array and the encoded startDate in step; setEndDate does the same for the end.
     */
    public void setStartDate(int[] sDate) {
        this.startArr = sDate;
        this.startDate = LunarCalendar.encodeYmdArray(sDate);
    }

    public void setEndDate(int[] eDate) {
        this.endArr = eDate;
        this.endDate = LunarCalendar.encodeYmdArray(eDate);
    }

    /**
     * Copies every field, passing arrays through the CursorUtils copy helpers. A null source
     * leaves the initializer defaults, -1 for the number fields, plus empty flag arrays.
     */
    public HolidayRule(HolidayRule holiday) {
        if (holiday != null) {
            this.startDate = holiday.startDate;
            this.endDate = holiday.endDate;
            this.startArr = CursorUtils.copyInts(holiday.startArr);
            this.endArr = CursorUtils.copyInts(holiday.endArr);
            this.desc = holiday.desc;
            this.index = holiday.index;
            this.ruleType = holiday.ruleType;
            this.ruleKind = holiday.ruleKind;
            this.month = holiday.month;
            this.weekNo = holiday.weekNo;
            this.weekday = holiday.weekday;
            this.day = holiday.day;
            this.endDay = holiday.endDay;
            this.hasMonths = holiday.hasMonths;
            this.hasDays = holiday.hasDays;
            this.hasWeekdays = holiday.hasWeekdays;
            this.hasWeekNos = holiday.hasWeekNos;
            this.monthFlags = CursorUtils.copyBooleans(holiday.monthFlags);
            this.dayFlags = CursorUtils.copyBooleans(holiday.dayFlags);
            this.weekdayFlags = CursorUtils.copyBooleans(holiday.weekdayFlags);
            this.weekNoFlags = CursorUtils.copyBooleans(holiday.weekNoFlags);
        } else {
            initArrays();
        }
    }
}
