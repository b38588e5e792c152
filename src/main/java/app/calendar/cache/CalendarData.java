package app.calendar.cache;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import app.util.LunarCalendar;
import app.util.LunarCalendar2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * The calendar's static tables: the 24 solar terms of 1900 to 2050 (computed from the sun's
 * apparent longitude), fixed-date and lunar holidays and anniversaries, substitute holidays
 * (computed by the rules of the public-holiday regulation), temporary holidays and election days
 * (a list of known dates), the three bok days, Easter, and the month texts shown in the headers.
 * Several names stand for one table, as the views name them. Flags: 2 marks a public holiday, 32
 * an anniversary.
 */
public abstract class CalendarData {

	public static final String[] solarTermNames = { "소한", "대한", "입춘", "우수", "경칩", "춘분", "청명", "곡우", "입하", "소만",
			"망종", "하지", "소서", "대서", "입추", "처서", "백로", "추분", "한로", "상강", "입동", "소설", "대설", "동지" };
	public static final String[] specialNames = solarTermNames;
	private static final String TERM_HANJA = "小寒大寒立春雨水驚蟄春分淸明穀雨立夏小滿芒種夏至小暑大暑立秋處暑白露秋分寒露霜降立冬小雪大雪冬至";
	/** Each term's name followed by its Hanja, e.g. 입춘(立春). */
	public static final String[] termNames = new String[24];

	/** Day of each solar term, [year - 1900][term], two terms per month: index (month - 1) * 2 and the one after. */
	public static byte[][] solarTermDays, yearMonthDays, yearBoundaries;

	/** [month - 1][day - 1] = {month, day, flag, flag, ...}, one flag per name in fixedDayNames. */
	public static int[][][] fixedDayTable, fixedDayFlags, dayInfoTables, weekTable;
	public static String[][][] fixedDayNames, dayNameLists, festivalNames;

	/** Keyed lunar month * 100 + day: the name and {month, day, flag}, and a description. */
	public static SparseArray<Pair<String, int[]>> lunarHolidays, lunarSpecialDays;
	public static SparseArray<String> lunarHolidayDescriptions;
	/** Lunar holiday dates {month, day}. */
	public static int[][] holidayDates;

	/** [year - 2005] = {chobok and jungbok day in July, malbok day in August}. */
	public static int[][] bokDays, boknalDays, boknalDates;
	/** [year - 2001] = {month, day} of Easter. */
	public static int[][] easterDates, easterDays;
	/** [year - 2015] = {count, month, day, ...}, with the names in yearlyDayNames. */
	public static int[][] yearlyDays, yearlyDates, yearlyEvents, specialDayPairs;
	public static String[][] yearlyDayNames, yearlyDateNames, yearlyEventNames, specialDayNames;
	/** Substitute holidays, [year - 2014] = {count, month, day, ...} for 2014 to 2027. */
	public static int[][] supplementHolidays, seasonalDays, dateTablesB;
	/** Temporary holidays, [year - 2016] = {count, month, day, ...} for 2016 to 2025. */
	public static int[][] temporaryHolidays, customDays, dateTablesA;
	/** Named holidays (election days) as {year, month, day}, with their names in holidayNames. */
	public static int[][] holidayRules, specialDays, singleDates;
	public static String[] holidayNames;

	// "MMDD|flag|name|first year of a substitute holiday (0 for none)"
	private static final String[] FIXED = { "0101|2|신정|0", "0301|2|삼일절|2021", "0303|32|납세자의 날|0",
			"0322|32|세계 물의 날|0", "0405|32|식목일|0", "0407|32|보건의 날|0", "0411|32|대한민국 임시정부 수립 기념일|0",
			"0419|32|4·19 혁명 기념일|0", "0420|32|장애인의 날|0", "0421|32|과학의 날|0", "0422|32|정보통신의 날|0",
			"0425|32|법의 날|0", "0501|32|근로자의 날|0", "0505|2|어린이날|2014", "0508|32|어버이날|0", "0515|32|스승의 날|0",
			"0518|32|5·18 민주화운동 기념일|0", "0521|32|부부의 날|0", "0531|32|바다의 날|0", "0605|32|환경의 날|0",
			"0606|2|현충일|0", "0610|32|6·10 민주항쟁 기념일|0", "0625|32|6·25 전쟁일|0", "0717|32|제헌절|0",
			"0815|2|광복절|2021", "1001|32|국군의 날|0", "1002|32|노인의 날|0", "1003|2|개천절|2021", "1009|2|한글날|2021",
			"1015|32|체육의 날|0", "1103|32|학생독립운동 기념일|0", "1111|32|농업인의 날|0", "1117|32|순국선열의 날|0",
			"1225|2|기독탄신일|2023" };
	// "MMDD|flag|name|first year of a substitute holiday|description"; 1229 and 1230 are the eve
	// of Seollal, which the views keep only on the last day of the twelfth month.
	private static final String[] LUNAR = { "1229|2|설날 전날|0|설날 연휴", "1230|2|설날 전날|0|설날 연휴",
			"0101|2|설날|0|음력 정월 초하루. 한 해의 첫날로 차례를 지내고 세배를 한다.", "0102|2|설날 다음날|0|설날 연휴",
			"0115|32|정월대보름|0|음력 1월 15일. 한 해의 첫 보름날로 부럼을 깨고 오곡밥을 먹는다.",
			"0408|2|부처님오신날|2023|음력 4월 8일. 석가모니의 탄생을 기리는 날.",
			"0505|32|단오|0|음력 5월 5일. 창포물에 머리를 감고 그네뛰기와 씨름을 즐기는 명절.",
			"0707|32|칠석|0|음력 7월 7일. 견우와 직녀가 오작교에서 만난다는 날.", "0814|2|추석 전날|0|추석 연휴",
			"0815|2|추석|0|음력 8월 15일. 한가위라고도 하며 햇곡식으로 차례를 지내고 성묘를 한다.", "0816|2|추석 다음날|0|추석 연휴",
			"0909|32|중양절|0|음력 9월 9일. 양수 9가 겹치는 날로 국화전을 부쳐 먹는다." };
	// Temporary holidays the government designated, one row per year from 2016
	private static final int[][] TEMPORARY = { { 1, 5, 6 }, { 1, 10, 2 }, { 0 }, { 0 }, { 1, 8, 17 }, { 0 }, { 0 },
			{ 1, 10, 2 }, { 1, 10, 1 }, { 1, 1, 27 } };
	private static final int[][] ELECTIONS = { { 2016, 4, 13 }, { 2017, 5, 9 }, { 2018, 6, 13 }, { 2020, 4, 15 },
			{ 2022, 3, 9 }, { 2022, 6, 1 }, { 2024, 4, 10 }, { 2025, 6, 3 }, { 2026, 6, 3 }, { 2028, 4, 12 } };
	private static final String[] ELECTION_NAMES = { "제20대 국회의원 선거", "제19대 대통령 선거", "제7회 전국동시지방선거",
			"제21대 국회의원 선거", "제20대 대통령 선거", "제8회 전국동시지방선거", "제22대 국회의원 선거", "제21대 대통령 선거",
			"제9회 전국동시지방선거", "제23대 국회의원 선거" };
	// College entrance exam day of each year from 2015
	private static final int[][] YEARLY = { { 1, 11, 12 }, { 1, 11, 17 }, { 1, 11, 23 }, { 1, 11, 15 }, { 1, 11, 14 },
			{ 1, 12, 3 }, { 1, 11, 18 }, { 1, 11, 17 }, { 1, 11, 16 }, { 1, 11, 14 } };

	private static final String[] MONTH_ALIASES = { "해오름달", "시샘달", "물오름달", "잎새달", "푸른달", "누리달", "견우직녀달",
			"타오름달", "열매달", "하늘연달", "미틈달", "매듭달" };
	private static final String[] LUNAR_MONTH_NAMES = { "맹춘(孟春)", "중춘(仲春)", "계춘(季春)", "맹하(孟夏)", "중하(仲夏)",
			"계하(季夏)", "맹추(孟秋)", "중추(仲秋)", "계추(季秋)", "맹동(孟冬)", "중동(仲冬)", "계동(季冬)" };

	public static synchronized void init() {
		if (solarTermDays != null) return;
		for (int i = 0; i < 24; i++) termNames[i] = solarTermNames[i] + "(" + TERM_HANJA.substring(i * 2, i * 2 + 2) + ")";
		final byte[][] terms = new byte[151][24];
		for (int y = 1900; y <= 2050; y++)
			for (int k = 0; k < 24; k++) terms[y - 1900][k] = (byte) termDate(y, k)[1];
		solarTermDays = yearMonthDays = yearBoundaries = terms;

		fixedDayTable = fixedDayFlags = dayInfoTables = weekTable = new int[12][31][];
		fixedDayNames = dayNameLists = festivalNames = new String[12][31][];
		for (int m = 0; m < 12; m++)
			for (int d = 0; d < 31; d++) {
				final ArrayList<String> names = new ArrayList<String>();
				final ArrayList<Integer> flags = new ArrayList<Integer>();
				for (String row : FIXED) {
					final String[] f = row.split("\\|");
					if (Integer.parseInt(f[0]) == (m + 1) * 100 + d + 1) {
						flags.add(Integer.parseInt(f[1]));
						names.add(f[2]);
					}
				}
				final int[] entry = new int[2 + Math.max(1, flags.size())];
				entry[0] = m + 1;
				entry[1] = d + 1;
				for (int i = 0; i < flags.size(); i++) entry[2 + i] = flags.get(i);
				fixedDayTable[m][d] = entry;
				fixedDayNames[m][d] = names.toArray(new String[0]);
			}

		lunarHolidays = lunarSpecialDays = new SparseArray<Pair<String, int[]>>();
		lunarHolidayDescriptions = new SparseArray<String>();
		final ArrayList<int[]> lunarDates = new ArrayList<int[]>();
		for (String row : LUNAR) {
			final String[] f = row.split("\\|");
			final int key = Integer.parseInt(f[0]), flag = Integer.parseInt(f[1]);
			lunarHolidays.put(key, new Pair<String, int[]>(f[2], new int[] { key / 100, key % 100, flag }));
			lunarHolidayDescriptions.put(key, f[4]);
			if (flag == 2) lunarDates.add(new int[] { key / 100, key % 100 });
		}
		holidayDates = lunarDates.toArray(new int[0][]);

		bokDays = boknalDays = boknalDates = new int[21][];
		for (int y = 2005; y <= 2025; y++) {
			final int summer = julian(y, 6, termDate(y, 11)[1]), autumn = julian(y, 8, termDate(y, 14)[1]);
			final int chobok = nextGyeongDay(summer) + 20;
			bokDays[y - 2005] = new int[] { chobok - julian(y, 7, 0), chobok + 10 - julian(y, 7, 0), nextGyeongDay(autumn) - julian(y, 8, 0) };
		}

		easterDates = easterDays = new int[37][];
		for (int y = 2001; y <= 2037; y++) easterDates[y - 2001] = easter(y);

		yearlyDays = yearlyDates = yearlyEvents = specialDayPairs = YEARLY;
		yearlyDayNames = yearlyDateNames = yearlyEventNames = specialDayNames = new String[YEARLY.length][];
		for (int i = 0; i < YEARLY.length; i++) yearlyDayNames[i] = new String[] { "대학수학능력시험" };

		temporaryHolidays = customDays = dateTablesA = TEMPORARY;
		holidayRules = specialDays = singleDates = ELECTIONS;
		holidayNames = ELECTION_NAMES;

		supplementHolidays = seasonalDays = dateTablesB = new int[14][];
		for (int y = 2014; y <= 2027; y++) supplementHolidays[y - 2014] = substituteHolidays(y);
	}

	public static void load() {
		init();
	}

	/** The {month, day} of the k-th solar term of a year (0 = sohan), in Korean time. */
	private static int[] termDate(int year, int k) {
		final double target = (285 + 15 * k) % 360;
		double jd = LunarCalendar.toJulianDay(year, 1, 6) + k * 15.2184;
		for (int i = 0; i < 5; i++) {
			double diff = target - sunLongitude(jd);
			diff -= 360 * Math.floor((diff + 180) / 360);
			jd += diff * 365.2422 / 360;
		}
		// From dynamical time to universal time, then to the Korean clock (UTC+8 before 1912, as the
		// lunar calendar reckons it); a Julian day starts at noon.
		final double local = jd - deltaT(year) / 86400 + (year < 1912 ? 8 : 9) / 24.0 + 0.5;
		final Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(Math.round((Math.floor(local) - 2440588) * 86400000L));
		return new int[] { c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	/**
	 * The sun's apparent longitude in degrees at a Julian ephemeris day: the earth's heliocentric
	 * longitude from the leading terms of the VSOP87 series (amplitude, phase, frequency per term,
	 * in 1e-8 radians and millennia from J2000), turned round, with the main nutation term and
	 * aberration.
	 */
	private static double sunLongitude(double jde) {
		final double tau = (jde - 2451545) / 365250, t = tau * 10;
		double l = 0;
		for (int n = VSOP_EARTH_L.length - 1; n >= 0; n--) {
			double sum = 0;
			for (int i = 0; i < VSOP_EARTH_L[n].length; i += 3)
				sum += VSOP_EARTH_L[n][i] * Math.cos(VSOP_EARTH_L[n][i + 1] + VSOP_EARTH_L[n][i + 2] * tau);
			l = l * tau + sum;
		}
		final double omega = Math.toRadians(125.04452 - 1934.136261 * t), sun = Math.toRadians(280.4665 + 36000.7698 * t),
				moon = Math.toRadians(218.3165 + 481267.8813 * t);
		final double nutation = -17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * sun) - 0.23 * Math.sin(2 * moon) + 0.21 * Math.sin(2 * omega);
		return Math.toDegrees(l / 1e8) + 180 + (nutation - 0.09033 - 20.4898) / 3600;
	}

	private static final double[][] VSOP_EARTH_L = {
		{ 175347046,0,0, 3341656,4.6692568,6283.07585, 34894,4.6261,12566.1517, 3497,2.7441,5753.3849, 3418,2.8289,3.5231,
			3136,3.6277,77713.7715, 2676,4.4181,7860.4194, 2343,6.1352,3930.2097, 1324,0.7425,11506.7698, 1273,2.0371,529.691,
			1199,1.1096,1577.3435, 990,5.233,5884.927, 902,2.045,26.298, 857,3.508,398.149, 780,1.179,5223.694,
			753,2.533,5507.553, 505,4.583,18849.228, 492,4.205,775.523, 357,2.92,0.067, 317,5.849,11790.629, 284,1.899,796.298,
			271,0.315,10977.079, 243,0.345,5486.778, 206,4.806,2544.314, 205,1.869,5573.143, 202,2.458,6069.777,
			156,0.833,213.299, 132,3.411,2942.463, 126,1.083,20.775, 115,0.645,0.98, 103,0.636,4694.003, 102,0.976,15720.839,
			102,4.267,7.114, 99,6.21,2146.17, 98,0.68,155.42, 86,5.98,161000.69, 85,1.3,6275.96, 85,3.67,71430.7,
			80,1.81,17260.15, 79,3.04,12036.46, 75,1.76,5088.63, 74,3.5,3154.69, 74,4.68,801.82, 70,0.83,9437.76,
			62,3.98,8827.39, 61,1.82,7084.9, 57,2.78,6286.6, 56,4.39,14143.5, 56,3.47,6279.55, 52,0.19,12139.55,
			52,1.33,1748.02, 51,0.28,5856.48, 49,0.49,1194.45, 41,5.37,8429.24, 41,2.4,19651.05, 39,6.17,10447.39,
			37,6.04,10213.29, 37,2.57,1059.38, 36,1.71,2352.87, 36,1.78,6812.77, 33,0.59,17789.85, 30,0.44,83996.85,
			30,2.74,1349.87, 25,3.16,4690.48 },
		{ 628331966747.0,0,0, 206059,2.678235,6283.07585, 4303,2.6351,12566.1517, 425,1.59,3.523, 119,5.796,26.298,
			109,2.966,1577.344, 93,2.59,18849.23, 72,1.14,529.69, 68,1.87,398.15, 67,4.41,5507.55, 59,2.89,5223.69,
			56,2.17,155.42, 45,0.4,796.3, 36,0.47,775.52, 29,2.65,7.11, 21,5.34,0.98, 19,1.85,5486.78, 19,4.97,213.3,
			17,2.99,6275.96, 16,0.03,2544.31, 16,1.43,2146.17, 15,1.21,10977.08, 12,2.83,1748.02, 12,3.26,5088.63,
			12,5.27,1194.45, 12,2.08,4694.0, 11,0.77,553.57, 10,1.3,6286.6, 10,4.24,1349.87, 9,2.7,242.73, 9,5.64,951.72,
			8,5.3,2352.87, 6,2.65,9437.76, 6,4.67,4690.48 },
		{ 52919,0,0, 8720,1.0721,6283.0758, 309,0.867,12566.152, 27,0.05,3.52, 16,5.19,26.3, 16,3.68,155.42, 10,0.76,18849.23,
			9,2.06,77713.77, 7,0.83,775.52, 5,4.66,1577.34, 4,1.03,7.11, 4,3.44,5573.14, 3,5.14,796.3, 3,6.05,5507.55,
			3,1.19,242.73, 3,6.12,529.69, 3,0.31,398.15, 3,2.28,553.57, 2,4.38,5223.69, 2,3.75,0.98 },
		{ 289,5.844,6283.076, 35,0,0, 17,5.49,12566.15, 3,5.2,155.42, 1,4.72,3.52, 1,5.3,18849.23, 1,5.97,242.73 },
		{ 114,3.142,0, 8,4.13,6283.08, 1,3.84,12566.15 }
	};

	// Seconds between dynamical and universal time, every ten years from 1900
	private static final double[] DELTA_T = { -2.8, 10.4, 21.2, 24.0, 24.3, 29.1, 33.2, 40.2, 50.5, 56.9, 63.8, 66.1, 69.4, 71, 73, 75 };

	private static double deltaT(int year) {
		final double i = (year - 1900) / 10.0;
		final int k = Math.min(14, (int) i);
		return DELTA_T[k] + (DELTA_T[k + 1] - DELTA_T[k]) * (i - k);
	}

	private static int julian(int year, int month, int day) {
		return LunarCalendar.toJulianDay(year, month, day);
	}

	/** The first day on or after the given Julian day whose heavenly stem is 庚 (gyeong). */
	private static int nextGyeongDay(int jd) {
		// Julian day 2423831 is a 甲子 day; 庚 is the seventh stem.
		return jd + Math.floorMod(6 - (jd - 2423831), 10);
	}

	/** Easter Sunday {month, day} of the Gregorian calendar. */
	private static int[] easter(int y) {
		final int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
		final int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
		final int m = (a + 11 * h + 22 * l) / 451, month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
		return new int[] { month, day };
	}

	/**
	 * Substitute holidays of a year as {count, month, day, ...}. A holiday that falls on a day off
	 * gives the first following day that is neither a weekend nor a holiday: Seollal and Chuseok
	 * (from 2014) when a day of theirs is a Sunday or another holiday; Children's Day (from 2014),
	 * the national days (from 2021), Buddha's Birthday and Christmas (from 2023) when they fall on a
	 * Saturday, a Sunday or another holiday. One day lost gives one substitute.
	 */
	private static int[] substituteHolidays(int year) {
		final HashMap<Integer, Integer> count = new HashMap<Integer, Integer>();
		// lost day -> last day of its holiday
		final TreeMap<Integer, Integer> lost = new TreeMap<Integer, Integer>();
		final ArrayList<int[]> singles = new ArrayList<int[]>();
		for (String row : FIXED) {
			final String[] f = row.split("\\|");
			if (!"2".equals(f[1])) continue;
			final int md = Integer.parseInt(f[0]), jd = julian(year, md / 100, md % 100);
			count.put(jd, count.containsKey(jd) ? count.get(jd) + 1 : 1);
			singles.add(new int[] { jd, Integer.parseInt(f[3]) });
		}
		final int[] seollal = LunarCalendar2.toSolar(year, 1, 1), chuseok = LunarCalendar2.toSolar(year, 8, 15),
				buddha = LunarCalendar2.toSolar(year, 4, 8);
		final int[][] groups = { { julian(seollal[0], seollal[1], seollal[2]) }, { julian(chuseok[0], chuseok[1], chuseok[2]) } };
		for (int[] g : groups)
			for (int jd = g[0] - 1; jd <= g[0] + 1; jd++) count.put(jd, count.containsKey(jd) ? count.get(jd) + 1 : 1);
		final int buddhaDay = julian(buddha[0], buddha[1], buddha[2]);
		count.put(buddhaDay, count.containsKey(buddhaDay) ? count.get(buddhaDay) + 1 : 1);
		singles.add(new int[] { buddhaDay, 2023 });
		final HashSet<Integer> off = new HashSet<Integer>(count.keySet());
		for (int i = 0; i < ELECTIONS.length; i++)
			if (ELECTIONS[i][0] == year) off.add(julian(year, ELECTIONS[i][1], ELECTIONS[i][2]));
		if (year >= 2016 && year <= 2025)
			for (int i = 0; i < TEMPORARY[year - 2016][0]; i++)
				off.add(julian(year, TEMPORARY[year - 2016][1 + i * 2], TEMPORARY[year - 2016][2 + i * 2]));

		for (int[] s : singles) {
			final int weekday = Math.floorMod(s[0] + 1, 7); // 0 = Sunday
			if (s[1] > 0 && year >= s[1] && (weekday == 0 || weekday == 6 || count.get(s[0]) > 1)) lost.put(s[0], s[0]);
		}
		for (int[] g : groups)
			for (int jd = g[0] - 1; jd <= g[0] + 1; jd++)
				if (Math.floorMod(jd + 1, 7) == 0 || count.get(jd) > 1) lost.put(jd, Math.max(g[0] + 1, lost.containsKey(jd) ? lost.get(jd) : 0));

		final ArrayList<Integer> result = new ArrayList<Integer>();
		for (Map.Entry<Integer, Integer> e : lost.entrySet()) {
			int jd = e.getValue() + 1;
			while (Math.floorMod(jd + 1, 7) == 0 || Math.floorMod(jd + 1, 7) == 6 || off.contains(jd)) jd++;
			off.add(jd);
			result.add(jd);
		}
		final int[] table = new int[1 + result.size() * 2];
		final Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		for (int jd : result) {
			c.setTimeInMillis((jd - 2440588L) * 86400000L);
			if (c.get(Calendar.YEAR) != year) continue;
			table[1 + table[0] * 2] = c.get(Calendar.MONTH) + 1;
			table[2 + table[0] * 2] = c.get(Calendar.DAY_OF_MONTH);
			table[0]++;
		}
		return table;
	}

	private static boolean inYearTable(int[][] table, int firstYear, int year, int month, int day) {
		if (year < firstYear || year >= firstYear + table.length) return false;
		final int[] row = table[year - firstYear];
		for (int i = 0; i < row[0]; i++)
			if (row[1 + i * 2] == month && row[2 + i * 2] == day) return true;
		return false;
	}

	public static boolean isSubstituteHoliday(int year, int month, int day) {
		return inYearTable(supplementHolidays, 2014, year, month, day);
	}

	public static boolean isSupplementHoliday(int year, int month, int day) {
		return isSubstituteHoliday(year, month, day);
	}

	public static boolean isTemporaryHoliday(int year, int month, int day) {
		return inYearTable(temporaryHolidays, 2016, year, month, day);
	}

	public static boolean isTempHoliday(int year, int month, int day) {
		return isTemporaryHoliday(year, month, day);
	}

	/** The name of an election day or other named holiday on that date, or null. */
	public static String getSpecialHoliday(int year, int month, int day) {
		for (int i = 0; i < holidayRules.length; i++)
			if (holidayRules[i][0] == year && holidayRules[i][1] == month && holidayRules[i][2] == day) return holidayNames[i];
		return null;
	}

	public static String getSpecialName(int year, int month, int day) {
		return getSpecialHoliday(year, month, day);
	}

	public static String getSpecialDayName(int year, int month, int day) {
		return getSpecialHoliday(year, month, day);
	}

	private static int currentYear() {
		final int year = LunarCalendar.year > 0 ? LunarCalendar.year : Calendar.getInstance().get(Calendar.YEAR);
		return Math.max(1900, Math.min(2050, year));
	}

	/**
	 * For a solar month and day: {the month's own name, the Hanja of the solar term in effect, its
	 * name}, read in this year's terms (the winter solstice before the first term of January).
	 */
	public static String[] getSolarTermInfo(Context context, int month, int day) {
		final byte[] terms = solarTermDays[currentYear() - 1900];
		int k = 23;
		for (int i = 0; i < 24; i++)
			if (i / 2 + 1 < month || i / 2 + 1 == month && terms[i] <= day) k = i;
		return new String[] { MONTH_ALIASES[month - 1], TERM_HANJA.substring(k * 2, k * 2 + 2), solarTermNames[k] };
	}

	public static String[] getSolarTexts(Context context, int month, int day) { return getSolarTermInfo(context, month, day); }
	public static String[] getDayTitle(Context context, int month, int day) { return getSolarTermInfo(context, month, day); }
	public static String[] getDayDescription(Context context, int month, int day) { return getSolarTermInfo(context, month, day); }
	public static String[] getDayLabels(Context context, int month, int day) { return getSolarTermInfo(context, month, day); }
	public static String[] getDateLabels(Context context, int month, int day) { return getSolarTermInfo(context, month, day); }

	/** {the lunar month's classical name, the two solar terms of the solar month}. */
	public static String[] getMonthInfo(Context context, int lunarMonth, int solarMonth) {
		return new String[] { LUNAR_MONTH_NAMES[lunarMonth - 1],
				solarTermNames[solarMonth * 2 - 2] + "·" + solarTermNames[solarMonth * 2 - 1] };
	}

	public static String[] getLunarTexts(Context context, int lunarMonth, int solarMonth) { return getMonthInfo(context, lunarMonth, solarMonth); }
	public static String[] getLunarMonthInfo(Context context, int lunarMonth, int solarMonth) { return getMonthInfo(context, lunarMonth, solarMonth); }
	public static String[] getMonthAliases(Context context, int lunarMonth, int solarMonth) { return getMonthInfo(context, lunarMonth, solarMonth); }
	public static String[] getMonthLabels(Context context, int lunarMonth, int solarMonth) { return getMonthInfo(context, lunarMonth, solarMonth); }

	/** The solar month's own name, e.g. 푸른달 for May. */
	public static String getMonthAlias(Context context, int month) {
		return MONTH_ALIASES[month - 1];
	}

	/**
	 * A description of a solar month: its name, this year's two solar terms with their days and,
	 * when lunarMonth is 1 to 12, that lunar month's classical name; as HTML or plain lines.
	 */
	public static String getMonthDescription(Context context, int month, int lunarMonth, boolean html) {
		final byte[] terms = solarTermDays[currentYear() - 1900];
		final String br = html ? "<br>" : "\n";
		final StringBuilder sb = new StringBuilder();
		sb.append(html ? "<b>" : "").append(month).append("월 ").append(MONTH_ALIASES[month - 1]).append(html ? "</b>" : "");
		for (int k = month * 2 - 2; k < month * 2; k++)
			sb.append(br).append(termNames[k]).append(' ').append(month).append('/').append(terms[k]);
		if (lunarMonth >= 1 && lunarMonth <= 12)
			sb.append(br).append("음력 ").append(lunarMonth).append("월 ").append(LUNAR_MONTH_NAMES[lunarMonth - 1]);
		return sb.toString();
	}

	public static String buildHeader(Activity activity, int month, int lunarMonth, boolean html) {
		return getMonthDescription(activity, month, lunarMonth, html);
	}

	// Last, so the constant tables above are set before the first computation
	static {
		init();
	}
}
