package app.calendar.cache;

import app.util.LunarCalendar2;

import java.util.ArrayList;

/**
 * 일자별 정보를 담는 클래스.
 */
public final class DateInfo {

    public final byte kindNone = 0x00;
    public final byte kindSolar = 0x01;
    public final byte kindLunar = 0x02;
    public final byte kindEvent = 0x04;
    /**
     * Solar is not in the mask, so isSpecial is true only for Sunday (lunar bit) or alert labels.
     */
    public final byte kindMask = (kindLunar | kindEvent);
    public String dayText; // '일' 문자열
    public String dateKey; // dateNumber 문자열 키값:(생성자에서 생성함)
    public int index; // 일자의 인덱스 (-1로 초기화)
    public int year; // '년'(yyyy)
    public int month; // '월'(0~11)
    public int day; // '일'(dd)
    public int lunarYear, lunarMonth, lunarDay, lunarLeap; // 음력 정보 (loadLunar()에서 설정됨.)
    public int dateNumber; // Date 비교를 위해 사용한다.(yyyyMMdd)
    public int type; // 요일 값 [[1, 7] -> [sun, sat]]
    public boolean special;
    public boolean important;
    public String memo;
    public ArrayList entries;
    public boolean flagged;
    public boolean holiday, workday;
    public byte labelCount; // 저장된 label 개수.
    public int labelFlags[]; // label 별 flags.
    public byte flags; // 일자 종류 flags
    public String labels[];

    public DateInfo(int year, int month, int day, int type) {
        this.index = -1;
        this.year = year;
        this.month = month; // month zero-based
        this.day = day;
        // Example: 2024, month 2 (March), day 5 gives 20240305. The +1 turns the zero-based month
        // into the calendar month.
        this.dateNumber = year * 10000 + (month+1) * 100 + day;
        this.type = type;
        this.dayText = String.valueOf(day);
        this.dateKey = String.valueOf(dateNumber);
        // extra data:
        if (type == 1) { // 일요일일 경우
            // Sunday sets the kindLunar bit and Saturday the kindSolar bit, and these bits feed
            // isSpecial and hasSolarFlag.
            this.flags |= kindLunar;
        } else if (type == 7) { // 토요일일 경우
            this.flags |= kindSolar;
        }
    }

    /**
     * 이벤트문구(label) 정보를 추가한다.
     */
    public void addLabel(String label, int flags) {
        boolean alert = false;
        // Labels after the tenth are dropped without notice.
        final int MAX_LABEL_SIZE = 10; // 최대 저장할 이벤트개수(10개가 넘는 경우는 무시한다.)
        if (labels == null) {
            labels = new String[MAX_LABEL_SIZE];
            labelFlags = new int[MAX_LABEL_SIZE];
        }
        if (labelCount < MAX_LABEL_SIZE) { // 최대치 10개 미만인 경우만 값을 추가할 수 있다.
            // Bit 2 in the label flags marks an alert, which turns on kindEvent for the day.
            if ((2 & flags) != 0) {alert = true;}
            labels[labelCount] = label;
            labelFlags[labelCount] = flags;
            ++labelCount;
            if (alert) {this.flags |= kindEvent;}
        }
    }
    public int getLunarMonthDay() {
        return lunarMonth * 100 + lunarDay;
    }
    public boolean isNormal() {
        return flags == kindNone;
    }
    public boolean isSpecial() {
        return (flags & kindMask) != 0;
    }
    public boolean hasSolarFlag() {
        return (flags & kindSolar) != 0;
    }
    /**
     * 음력 정보를 로드한다.
     */
    public void loadLunar() {
        // lunarMonth 0 means not loaded yet, so the lunar conversion runs at most once per
        // instance.
        if (lunarMonth == 0) {
            final int[] result = LunarCalendar2.solarToLunar(year, month + 1, day);
            lunarYear = result[0]; // '음년'
            lunarMonth = result[1]; // '음월'
            lunarDay = result[2]; // '음일'
            lunarLeap = result[3]; // 윤달 여부
        }
    }
}
