/*
 * Computes the sexagenary stem-and-branch labels for the year, month and day of a Gregorian date,
 * both as index pairs and as Hangul or Hanja text, and gives a zodiac name for a year. All tables
 * are static and are filled once by loadResources from Android resources, so that method must run
 * before any other; until then the arrays and maps are null. Day labels come from a day count
 * offset by a fixed base day. Year labels come from a year moved back when the date is before a
 * solar-term boundary. Month labels combine the solar-term month with the year stem, unless a
 * per-day override exists, and computed month pairs are memoized in a cache that the Hangul and
 * Hanja forms share.
 */
package calendar.ganji;

import android.content.Context;
import android.content.res.Resources;

import app.util.LunarCalendar;
import app.calendar.SolarTermIds;

import java.util.HashMap;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class GanjiCalendar {
  /**
   * Stem names; their length is the modulus for every stem index, and stemHanja is indexed with
   * the same values, so the two arrays must line up entry for entry.
   */
  private static String[] stemHangul;
  private static String[] stemHanja;
  /**
   * Branch names; branchHangul.length is the modulus for day, year and month branch indices, and
   * branchHanja is read with the same indices.
   */
  private static String[] branchHangul;
  private static String[] branchHanja;
  /**
   * Public and mutable, filled by loadResources; its length is the modulus zodiacIndex wraps by.
   */
  public static String[] zodiacNames;
  /**
   * Indexed by the year stem index; gives the stem offset that monthStemIndex adds the adjusted
   * month to.
   */
  private static int[] monthGanjiIndex;
  private static int[] hourGanjiIndex;
  /**
   * Years equal to this value modulo a cycle length map to index 0 in the year and zodiac
   * computations.
   */
  private static int cycleBaseYear = 1924;
  /**
   * Day numbers from dayNumber equal to this value modulo a cycle length give stem and branch
   * index 0.
   */
  private static int cycleBaseDay = 702406;
  private static int[] branchElements;
  private static int[] stemElements;
  /**
   * Maps an Integer key year*100+month to an int array holding one packed stem*100+branch value
   * per day of that month, with day 1 at position 0.
   */
  private static HashMap monthGanjiOverrides;
  /**
   * Maps LunarCalendar.encodeYmd keys to {stem, branch} pairs for the month label; entries are
   * added on first request and nothing in this class removes them.
   */
  private static HashMap ganjiCache;
  /**
   * Guards loadResources so the tables are read once while the class stays loaded.
   */
  private static boolean loaded;

  /**
   * Subtracts the base day from the day count and wraps the result into [0, stem count), so
   * consecutive dates step the index by one: day numbers 702406 and 702407 give 0 and 1.
   */
  public static int dayStemIndex(int year, int month, int day) {
    return modPositive(dayNumber(year, month, day), cycleBaseDay, stemHangul.length);
  }

  /**
   * Stem and branch are both derived from the same day number, so the two halves advance together
   * each day.
   */
  public static String dayGanjiHanja(int year, int month, int day) {
    return ganjiHanja(dayStemIndex(year, month, day), dayBranchIndex(year, month, day));
  }

  public static String dayGanjiHangul(int year, int month, int day) {
    return ganjiHangul(dayStemIndex(year, month, day), dayBranchIndex(year, month, day));
  }

  /**
   * Uses the same offset as the stem but wraps by the branch count, so the stem-branch pair
   * repeats only after the least common multiple of the two counts.
   */
  public static int dayBranchIndex(int year, int month, int day) {
    return modPositive(dayNumber(year, month, day), cycleBaseDay, branchHangul.length);
  }

  /**
   * Indices wrap with %, so an index equal to the array length maps back to the first name; the
   * two halves are concatenated with no separator.
   */
  public static String ganjiHanja(int stemIndex, int branchIndex) {
    String stem = stemHanja[stemIndex % stemHanja.length];
    String branch = branchHanja[branchIndex % branchHanja.length];
    return stem + branch;
  }

  /**
   * Same wrapping and concatenation as ganjiHanja but from the Hangul arrays, so one index pair
   * yields the matching reading in either script.
   */
  public static String ganjiHangul(int stemIndex, int branchIndex) {
    String stem = stemHangul[stemIndex % stemHangul.length];
    String branch = branchHangul[branchIndex % branchHangul.length];
    return stem + branch;
  }

  /**
   * Returns the month whose solar-term start the date has reached: it looks up the term entry for
   * the given month and steps back one month when the day is before the term's day. For month 3
   * with a term day of 6, day 5 yields 2 and day 6 yields 3; January before its term yields 0.
   * Months outside 1..12 return 0, and only the term's day is compared, not its month.
   */
  private static int adjustedMonth(int year, int month, int day) {
    if (month >= 1 && month <= 12) {
      ConfigLoader term = SolarTermTable.forMonth(year, month).term;
      // A null term means no entry for that month, and the calendar month is then used unchanged.
      if (term != null && day < term.day) {
        return month - 1;
      }
      return month;
    }
    return 0;
  }

  /**
   * Treats the term stored at position 3 of the year's solar-term table as the year boundary, so
   * any date earlier than that term's month and day counts toward the previous year. With a
   * boundary of month 2, day 4, February 3 becomes year - 1 while February 4 keeps the year.
   * Without a term entry the year is returned as given.
   */
  private static int adjustedYear(int year, int month, int day) {
    ConfigLoader term = SolarTermTable.entryAt(year, 3).term;
    if (term != null) {
      int startMonth = term.month;
      int startDay = term.day;
      // Compares the month first and the day only within the boundary month, an ordinary (month,
      // day) ordering.
      if (month < startMonth || (month == startMonth && day < startDay)) {
        year--;
      }
    }
    return year;
  }

  /**
   * With useOverride, the packed per-day value for the date wins and its hundreds part is the
   * stem. Otherwise the stem is the year stem's base offset plus the adjusted month, lowered by 2
   * when it is 2 or more, wrapped by the stem count: for base 2 and adjusted month 5, m becomes 3
   * and the index is 5. Months outside 1..12 return 0.
   */
  public static int monthStemIndex(int year, int month, int day, boolean useOverride) {
    if (month >= 1 && month <= 12) {
      if (useOverride) {
        int key = year * 100 + month;
        int[] override = (int[]) monthGanjiOverrides.get(key);
        // The length check skips an override array that does not reach the requested day; day must
        // be at least 1 for day - 1 to be a valid position.
        if (override != null && override.length >= day) {
          return override[day - 1] / 100;
        }
      }

      // The year stem is taken for the same date, so a date before the year boundary takes its
      // base offset from the previous year.
      int yStem = yearStemIndex(year, month, day);
      int base = monthGanjiIndex[yStem];
      int m = adjustedMonth(year, month, day);
      // Adjusted months 0 and 1 are kept as they are, so they add the same offsets, 0 and 1, that
      // adjusted months 2 and 3 add after the shift.
      if (m >= 2) {
        m -= 2;
      }
      return (base + m) % stemHangul.length;
    }
    return 0;
  }

  /**
   * Checks the cache first, keyed by the full date, so the override lookup and solar-term
   * computation run only once per date. On a miss, an override covering the day is unpacked as
   * stem = value / 100 and branch = value % 100, so 305 gives stem 3 and branch 5; otherwise both
   * indices are computed with useOverride false, since that override was just checked here.
   */
  public static String monthGanjiHanja(int year, int month, int day) {
    int key = LunarCalendar.encodeYmd(year, month, day);
    int[] ganji = (int[]) ganjiCache.get(key);
    if (ganji == null) {
      int monthKey = year * 100 + month;
      int[] override = (int[]) monthGanjiOverrides.get(monthKey);
      if (override != null && override.length >= day) {
        int combined = override[day - 1];
        ganji = new int[]{combined / 100, combined % 100};
      } else {
        int stem = monthStemIndex(year, month, day, false);
        int branch = monthBranchIndex(year, month, day, false);
        ganji = new int[]{stem, branch};
      }
      // Stores indices rather than text, so the Hangul method reads the same entry and both
      // scripts agree for one date.
      ganjiCache.put(key, ganji);
    }
    return ganjiHanja(ganji[0], ganji[1]);
  }

  /**
   * Same lookup as monthGanjiHanja and shares its cache, differing only in rendering the pair from
   * the Hangul arrays; whichever of the two runs first for a date fills the entry the other reads.
   */
  public static String monthGanjiHangul(int year, int month, int day) {
    int key = LunarCalendar.encodeYmd(year, month, day);
    int[] ganji = (int[]) ganjiCache.get(key);
    if (ganji == null) {
      int monthKey = year * 100 + month;
      int[] override = (int[]) monthGanjiOverrides.get(monthKey);
      if (override != null && override.length >= day) {
        int combined = override[day - 1];
        ganji = new int[]{combined / 100, combined % 100};
      } else {
        int stem = monthStemIndex(year, month, day, false);
        int branch = monthBranchIndex(year, month, day, false);
        ganji = new int[]{stem, branch};
      }
      ganjiCache.put(key, ganji);
    }
    return ganjiHangul(ganji[0], ganji[1]);
  }

  /**
   * With useOverride, the remainder of the packed value is the branch. Otherwise the branch is the
   * adjusted month modulo the branch count, with no year-dependent offset: adjusted month 0,
   * January before its term, gives 0, and with twelve branches month 12 also gives 0. Months
   * outside 1..12 return 0.
   */
  public static int monthBranchIndex(int year, int month, int day, boolean useOverride) {
    if (month >= 1 && month <= 12) {
      if (useOverride) {
        int key = year * 100 + month;
        int[] override = (int[]) monthGanjiOverrides.get(key);
        if (override != null && override.length >= day) {
          return override[day - 1] % 100;
        }
      }
      return adjustedMonth(year, month, day) % branchHangul.length;
    }
    return 0;
  }

  // Days since the start of the proleptic Gregorian calendar
  public static int dayNumber(int year, int month, int day) {
    // Counts the days in all whole years before this one: 365 each plus the Gregorian leap days,
    // one every fourth year except century years not divisible by 400. For year 2000, y is 1999
    // and the sum is 729635 + 499 - 19 + 4 = 730119.
    int y = year - 1;
    int result = y * 365 + y / 4 - y / 100 + y / 400;
    // Month lengths for the requested year; only February changes, below, for leap years.
    int[] daysInMonth = new int[12];
    daysInMonth[0] = 31;
    daysInMonth[1] = 28;
    daysInMonth[2] = 31;
    daysInMonth[3] = 30;
    daysInMonth[4] = 31;
    daysInMonth[5] = 30;
    daysInMonth[6] = 31;
    daysInMonth[7] = 31;
    daysInMonth[8] = 30;
    daysInMonth[9] = 31;
    daysInMonth[10] = 30;
    daysInMonth[11] = 31;
    // Gregorian leap rule: divisible by 400, or divisible by 4 but not by 100, so 2000 is a leap
    // year and 1900 is not.
    if (year % 400 == 0) {
      daysInMonth[1] = 29;
    } else if (year % 100 != 0 && year % 4 == 0) {
      daysInMonth[1] = 29;
    }

    // Adds the lengths of the months before the given one and then the day, so 1 January of year 1
    // is day 1 and 1 March 2000 is 730119 + 31 + 29 + 1 = 730180.
    for (int m = 0; m < month - 1; m++) {
      result += daysInMonth[m];
    }
    return result + day;
  }

  /**
   * Applies the solar-term year boundary, then wraps the year's offset from the base year: the
   * base year gives 0 and the year before it gives stem count - 1 through modPositive.
   */
  public static int yearStemIndex(int year, int month, int day) {
    int adjusted = adjustedYear(year, month, day);
    return modPositive(adjusted, cycleBaseYear, stemHangul.length);
  }

  /**
   * Stem and branch both use the adjusted year, so a date before the boundary gets the previous
   * year's whole label.
   */
  public static String yearGanjiHanja(int year, int month, int day) {
    return ganjiHanja(yearStemIndex(year, month, day), yearBranchIndex(year, month, day));
  }

  public static String yearGanjiHangul(int year, int month, int day) {
    return ganjiHangul(yearStemIndex(year, month, day), yearBranchIndex(year, month, day));
  }

  /**
   * Same boundary and base year as yearStemIndex, wrapped by the branch count instead.
   */
  public static int yearBranchIndex(int year, int month, int day) {
    int adjusted = adjustedYear(year, month, day);
    return modPositive(adjusted, cycleBaseYear, branchHangul.length);
  }

  /**
   * Returns six strings at fixed positions: year Hangul, year Hanja, month Hangul, month Hanja,
   * day Hangul, day Hanja. The month entries go through the cache, so this call also fills it for
   * the date.
   */
  public static String[] ganjiStrings(int year, int month, int day) {
    return new String[]{
        yearGanjiHangul(year, month, day),
        yearGanjiHanja(year, month, day),
        monthGanjiHangul(year, month, day),
        monthGanjiHanja(year, month, day),
        dayGanjiHangul(year, month, day),
        dayGanjiHanja(year, month, day)
    };
  }

  /**
   * Takes only the calendar year and applies no solar-term boundary, unlike yearBranchIndex, so
   * dates before the boundary are not moved to the previous year here; the modulus is the zodiac
   * array length.
   */
  public static int zodiacIndex(int year) {
    return modPositive(year, cycleBaseYear, zodiacNames.length);
  }

  /**
   * zodiacNames is null until loadResources has run, so this call needs the tables loaded first.
   */
  public static String zodiacName(int year) {
    return zodiacNames[zodiacIndex(year)];
  }

  /**
   * Fills every static table from the context's resources and must run before any lookup method.
   * It returns at once when the tables are already loaded or when context is null, and in the null
   * case nothing is set.
   */
  public static void loadResources(Context context) {
    if (loaded || context == null) {
      return;
    }
    // Set before the reads, so any later call returns at once whatever happens during them.
    loaded = true;
    Resources res = context.getResources();
    stemHangul = res.getStringArray(SolarTermIds.chungan_hangul);
    stemHanja = res.getStringArray(SolarTermIds.chungan_hanja);
    branchHangul = res.getStringArray(SolarTermIds.jiji_hangul);
    branchHanja = res.getStringArray(SolarTermIds.jiji_hanja);
    zodiacNames = res.getStringArray(SolarTermIds.zodiac);
    monthGanjiIndex = res.getIntArray(SolarTermIds.month_ganji_index);
    hourGanjiIndex = res.getIntArray(SolarTermIds.hour_ganji_index);
    branchElements = res.getIntArray(SolarTermIds.element_ji);
    stemElements = res.getIntArray(SolarTermIds.element_gan);
    // Both maps start empty here; the cache then fills lazily from the month label methods.
    ganjiCache = new HashMap();
    monthGanjiOverrides = new HashMap();

    // Per-day month ganji values (stem * 100 + branch), keyed by year * 100 + month
    int[][] overrideIds = new int[][]{
        {194010, SolarTermIds.monthganji_1940_10},
        {194011, SolarTermIds.monthganji_1940_11},
        {194012, SolarTermIds.monthganji_1940_12},
        {194101, SolarTermIds.monthganji_1941_01},
        {194102, SolarTermIds.monthganji_1941_02},
        {194103, SolarTermIds.monthganji_1941_03},
        {194104, SolarTermIds.monthganji_1941_04},
        {194105, SolarTermIds.monthganji_1941_05},
        {194106, SolarTermIds.monthganji_1941_06},
        {194107, SolarTermIds.monthganji_1941_07},
        {194308, SolarTermIds.monthganji_1943_08},
        {194309, SolarTermIds.monthganji_1943_09},
        {194310, SolarTermIds.monthganji_1943_10},
        {194311, SolarTermIds.monthganji_1943_11},
        {194312, SolarTermIds.monthganji_1943_12},
        {194401, SolarTermIds.monthganji_1944_01},
        {194402, SolarTermIds.monthganji_1944_02},
        {194403, SolarTermIds.monthganji_1944_03},
        {194404, SolarTermIds.monthganji_1944_04},
        {194405, SolarTermIds.monthganji_1944_05},
        {194605, SolarTermIds.monthganji_1946_05},
        {194606, SolarTermIds.monthganji_1946_06},
        {194607, SolarTermIds.monthganji_1946_07},
        {194608, SolarTermIds.monthganji_1946_08},
        {194609, SolarTermIds.monthganji_1946_09},
        {194610, SolarTermIds.monthganji_1946_10},
        {194611, SolarTermIds.monthganji_1946_11},
        {194612, SolarTermIds.monthganji_1946_12},
        {194701, SolarTermIds.monthganji_1947_01},
        {194702, SolarTermIds.monthganji_1947_02},
        {194703, SolarTermIds.monthganji_1947_03},
        {194812, SolarTermIds.monthganji_1948_12},
        {194901, SolarTermIds.monthganji_1949_01},
        {194902, SolarTermIds.monthganji_1949_02},
        {194903, SolarTermIds.monthganji_1949_03},
        {194904, SolarTermIds.monthganji_1949_04},
        {194905, SolarTermIds.monthganji_1949_05},
        {194906, SolarTermIds.monthganji_1949_06},
        {194907, SolarTermIds.monthganji_1949_07},
        {194908, SolarTermIds.monthganji_1949_08},
        {195110, SolarTermIds.monthganji_1951_10},
        {195111, SolarTermIds.monthganji_1951_11},
        {195112, SolarTermIds.monthganji_1951_12},
        {195201, SolarTermIds.monthganji_1952_01},
        {195202, SolarTermIds.monthganji_1952_02},
        {195203, SolarTermIds.monthganji_1952_03},
        {195204, SolarTermIds.monthganji_1952_04},
        {195205, SolarTermIds.monthganji_1952_05},
        {195206, SolarTermIds.monthganji_1952_06},
        {195406, SolarTermIds.monthganji_1954_06},
        {195407, SolarTermIds.monthganji_1954_07},
        {195408, SolarTermIds.monthganji_1954_08},
        {195409, SolarTermIds.monthganji_1954_09},
        {195410, SolarTermIds.monthganji_1954_10},
        {195411, SolarTermIds.monthganji_1954_11},
        {195412, SolarTermIds.monthganji_1954_12},
        {195501, SolarTermIds.monthganji_1955_01},
        {195502, SolarTermIds.monthganji_1955_02},
        {195503, SolarTermIds.monthganji_1955_03},
        {195504, SolarTermIds.monthganji_1955_04},
        {195701, SolarTermIds.monthganji_1957_01},
        {195702, SolarTermIds.monthganji_1957_02},
        {195703, SolarTermIds.monthganji_1957_03},
        {195704, SolarTermIds.monthganji_1957_04},
        {195705, SolarTermIds.monthganji_1957_05},
        {195706, SolarTermIds.monthganji_1957_06},
        {195707, SolarTermIds.monthganji_1957_07},
        {195708, SolarTermIds.monthganji_1957_08},
        {195709, SolarTermIds.monthganji_1957_09},
        {195911, SolarTermIds.monthganji_1959_11},
        {195912, SolarTermIds.monthganji_1959_12},
        {196001, SolarTermIds.monthganji_1960_01},
        {196002, SolarTermIds.monthganji_1960_02},
        {196003, SolarTermIds.monthganji_1960_03},
        {196004, SolarTermIds.monthganji_1960_04},
        {196005, SolarTermIds.monthganji_1960_05},
        {196006, SolarTermIds.monthganji_1960_06},
        {196007, SolarTermIds.monthganji_1960_07},
        {196207, SolarTermIds.monthganji_1962_07},
        {196208, SolarTermIds.monthganji_1962_08},
        {196209, SolarTermIds.monthganji_1962_09},
        {196210, SolarTermIds.monthganji_1962_10},
        {196211, SolarTermIds.monthganji_1962_11},
        {196212, SolarTermIds.monthganji_1962_12},
        {196301, SolarTermIds.monthganji_1963_01},
        {196302, SolarTermIds.monthganji_1963_02},
        {196303, SolarTermIds.monthganji_1963_03},
        {196304, SolarTermIds.monthganji_1963_04},
        {196305, SolarTermIds.monthganji_1963_05},
        {196505, SolarTermIds.monthganji_1965_05},
        {196506, SolarTermIds.monthganji_1965_06},
        {196507, SolarTermIds.monthganji_1965_07},
        {196508, SolarTermIds.monthganji_1965_08},
        {196509, SolarTermIds.monthganji_1965_09},
        {196510, SolarTermIds.monthganji_1965_10},
        {196511, SolarTermIds.monthganji_1965_11},
        {196512, SolarTermIds.monthganji_1965_12},
        {196601, SolarTermIds.monthganji_1966_01},
        {196602, SolarTermIds.monthganji_1966_02},
        {196603, SolarTermIds.monthganji_1966_03},
        {196604, SolarTermIds.monthganji_1966_04},
        {196712, SolarTermIds.monthganji_1967_12},
        {196801, SolarTermIds.monthganji_1968_01},
        {196802, SolarTermIds.monthganji_1968_02},
        {196803, SolarTermIds.monthganji_1968_03},
        {196804, SolarTermIds.monthganji_1968_04},
        {196805, SolarTermIds.monthganji_1968_05},
        {196806, SolarTermIds.monthganji_1968_06},
        {196807, SolarTermIds.monthganji_1968_07},
        {196808, SolarTermIds.monthganji_1968_08},
        {197009, SolarTermIds.monthganji_1970_09},
        {197010, SolarTermIds.monthganji_1970_10},
        {197011, SolarTermIds.monthganji_1970_11},
        {197012, SolarTermIds.monthganji_1970_12},
        {197101, SolarTermIds.monthganji_1971_01},
        {197102, SolarTermIds.monthganji_1971_02},
        {197103, SolarTermIds.monthganji_1971_03},
        {197104, SolarTermIds.monthganji_1971_04},
        {197105, SolarTermIds.monthganji_1971_05},
        {197106, SolarTermIds.monthganji_1971_06},
        {197306, SolarTermIds.monthganji_1973_06},
        {197307, SolarTermIds.monthganji_1973_07},
        {197308, SolarTermIds.monthganji_1973_08},
        {197309, SolarTermIds.monthganji_1973_09},
        {197310, SolarTermIds.monthganji_1973_10},
        {197311, SolarTermIds.monthganji_1973_11},
        {197312, SolarTermIds.monthganji_1973_12},
        {197401, SolarTermIds.monthganji_1974_01},
        {197402, SolarTermIds.monthganji_1974_02},
        {197403, SolarTermIds.monthganji_1974_03},
        {197404, SolarTermIds.monthganji_1974_04},
        {197405, SolarTermIds.monthganji_1974_05},
        {197601, SolarTermIds.monthganji_1976_01},
        {197602, SolarTermIds.monthganji_1976_02},
        {197603, SolarTermIds.monthganji_1976_03},
        {197604, SolarTermIds.monthganji_1976_04},
        {197605, SolarTermIds.monthganji_1976_05},
        {197606, SolarTermIds.monthganji_1976_06},
        {197607, SolarTermIds.monthganji_1976_07},
        {197608, SolarTermIds.monthganji_1976_08},
        {197609, SolarTermIds.monthganji_1976_09},
        {197811, SolarTermIds.monthganji_1978_11},
        {197812, SolarTermIds.monthganji_1978_12},
        {197901, SolarTermIds.monthganji_1979_01},
        {197902, SolarTermIds.monthganji_1979_02},
        {197903, SolarTermIds.monthganji_1979_03},
        {197904, SolarTermIds.monthganji_1979_04},
        {197905, SolarTermIds.monthganji_1979_05},
        {197906, SolarTermIds.monthganji_1979_06},
        {197907, SolarTermIds.monthganji_1979_07},
        {198107, SolarTermIds.monthganji_1981_07},
        {198108, SolarTermIds.monthganji_1981_08},
        {198109, SolarTermIds.monthganji_1981_09},
        {198110, SolarTermIds.monthganji_1981_10},
        {198111, SolarTermIds.monthganji_1981_11},
        {198112, SolarTermIds.monthganji_1981_12},
        {198201, SolarTermIds.monthganji_1982_01},
        {198202, SolarTermIds.monthganji_1982_02},
        {198203, SolarTermIds.monthganji_1982_03},
        {198204, SolarTermIds.monthganji_1982_04},
        {198205, SolarTermIds.monthganji_1982_05},
        {198404, SolarTermIds.monthganji_1984_04},
        {198405, SolarTermIds.monthganji_1984_05},
        {198406, SolarTermIds.monthganji_1984_06},
        {198407, SolarTermIds.monthganji_1984_07},
        {198408, SolarTermIds.monthganji_1984_08},
        {198409, SolarTermIds.monthganji_1984_09},
        {198410, SolarTermIds.monthganji_1984_10},
        {198411, SolarTermIds.monthganji_1984_11},
        {198612, SolarTermIds.monthganji_1986_12},
        {198701, SolarTermIds.monthganji_1987_01},
        {198702, SolarTermIds.monthganji_1987_02},
        {198703, SolarTermIds.monthganji_1987_03},
        {198704, SolarTermIds.monthganji_1987_04},
        {198705, SolarTermIds.monthganji_1987_05},
        {198706, SolarTermIds.monthganji_1987_06},
        {198707, SolarTermIds.monthganji_1987_07},
        {198908, SolarTermIds.monthganji_1989_08},
        {198909, SolarTermIds.monthganji_1989_09},
        {198910, SolarTermIds.monthganji_1989_10},
        {198911, SolarTermIds.monthganji_1989_11},
        {198912, SolarTermIds.monthganji_1989_12},
        {199001, SolarTermIds.monthganji_1990_01},
        {199002, SolarTermIds.monthganji_1990_02},
        {199003, SolarTermIds.monthganji_1990_03},
        {199004, SolarTermIds.monthganji_1990_04},
        {199005, SolarTermIds.monthganji_1990_05},
        {199006, SolarTermIds.monthganji_1990_06},
        {199206, SolarTermIds.monthganji_1992_06},
        {199207, SolarTermIds.monthganji_1992_07},
        {199208, SolarTermIds.monthganji_1992_08},
        {199209, SolarTermIds.monthganji_1992_09},
        {199210, SolarTermIds.monthganji_1992_10},
        {199211, SolarTermIds.monthganji_1992_11},
        {199212, SolarTermIds.monthganji_1992_12},
        {199301, SolarTermIds.monthganji_1993_01},
        {199302, SolarTermIds.monthganji_1993_02},
        {199303, SolarTermIds.monthganji_1993_03},
        {199304, SolarTermIds.monthganji_1993_04},
        {199501, SolarTermIds.monthganji_1995_01},
        {199502, SolarTermIds.monthganji_1995_02},
        {199503, SolarTermIds.monthganji_1995_03},
        {199504, SolarTermIds.monthganji_1995_04},
        {199505, SolarTermIds.monthganji_1995_05},
        {199506, SolarTermIds.monthganji_1995_06},
        {199507, SolarTermIds.monthganji_1995_07},
        {199508, SolarTermIds.monthganji_1995_08},
        {199509, SolarTermIds.monthganji_1995_09},
        {199710, SolarTermIds.monthganji_1997_10},
        {199711, SolarTermIds.monthganji_1997_11},
        {199712, SolarTermIds.monthganji_1997_12},
        {199801, SolarTermIds.monthganji_1998_01},
        {199802, SolarTermIds.monthganji_1998_02},
        {199803, SolarTermIds.monthganji_1998_03},
        {199804, SolarTermIds.monthganji_1998_04},
        {199805, SolarTermIds.monthganji_1998_05},
        {199806, SolarTermIds.monthganji_1998_06},
        {200005, SolarTermIds.monthganji_2000_05},
        {200006, SolarTermIds.monthganji_2000_06},
        {200007, SolarTermIds.monthganji_2000_07},
        {200008, SolarTermIds.monthganji_2000_08},
        {200009, SolarTermIds.monthganji_2000_09},
        {200010, SolarTermIds.monthganji_2000_10},
        {200011, SolarTermIds.monthganji_2000_11},
        {200012, SolarTermIds.monthganji_2000_12},
        {200101, SolarTermIds.monthganji_2001_01},
        {200102, SolarTermIds.monthganji_2001_02},
        {200103, SolarTermIds.monthganji_2001_03},
        {200104, SolarTermIds.monthganji_2001_04},
        {200105, SolarTermIds.monthganji_2001_05},
        {200305, SolarTermIds.monthganji_2003_05},
        {200306, SolarTermIds.monthganji_2003_06},
        {200307, SolarTermIds.monthganji_2003_07},
        {200308, SolarTermIds.monthganji_2003_08},
        {200309, SolarTermIds.monthganji_2003_09},
        {200310, SolarTermIds.monthganji_2003_10},
        {200311, SolarTermIds.monthganji_2003_11},
        {200312, SolarTermIds.monthganji_2003_12},
        {200401, SolarTermIds.monthganji_2004_01},
        {200402, SolarTermIds.monthganji_2004_02},
        {200403, SolarTermIds.monthganji_2004_03},
        {200511, SolarTermIds.monthganji_2005_11},
        {200512, SolarTermIds.monthganji_2005_12},
        {200601, SolarTermIds.monthganji_2006_01},
        {200602, SolarTermIds.monthganji_2006_02},
        {200603, SolarTermIds.monthganji_2006_03},
        {200604, SolarTermIds.monthganji_2006_04},
        {200605, SolarTermIds.monthganji_2006_05},
        {200606, SolarTermIds.monthganji_2006_06},
        {200607, SolarTermIds.monthganji_2006_07},
        {200608, SolarTermIds.monthganji_2006_08},
        {200808, SolarTermIds.monthganji_2008_08},
        {200809, SolarTermIds.monthganji_2008_09},
        {200810, SolarTermIds.monthganji_2008_10},
        {200811, SolarTermIds.monthganji_2008_11},
        {200812, SolarTermIds.monthganji_2008_12},
        {200901, SolarTermIds.monthganji_2009_01},
        {200902, SolarTermIds.monthganji_2009_02},
        {200903, SolarTermIds.monthganji_2009_03},
        {200904, SolarTermIds.monthganji_2009_04},
        {200905, SolarTermIds.monthganji_2009_05},
        {200906, SolarTermIds.monthganji_2009_06},
        {200907, SolarTermIds.monthganji_2009_07},
        {200909, SolarTermIds.monthganji_2009_09},
        {200910, SolarTermIds.monthganji_2009_10},
        {200911, SolarTermIds.monthganji_2009_11},
        {200912, SolarTermIds.monthganji_2009_12},
        {201001, SolarTermIds.monthganji_2010_01},
        {201002, SolarTermIds.monthganji_2010_02},
        {201003, SolarTermIds.monthganji_2010_03},
        {201004, SolarTermIds.monthganji_2010_04},
        {201005, SolarTermIds.monthganji_2010_05},
        {201006, SolarTermIds.monthganji_2010_06},
        {201007, SolarTermIds.monthganji_2010_07},
        {201008, SolarTermIds.monthganji_2010_08},
        {201009, SolarTermIds.monthganji_2010_09},
        {201011, SolarTermIds.monthganji_2010_11},
        {201012, SolarTermIds.monthganji_2010_12},
        {201101, SolarTermIds.monthganji_2011_01},
        {201102, SolarTermIds.monthganji_2011_02},
        {201104, SolarTermIds.monthganji_2011_04},
        {201105, SolarTermIds.monthganji_2011_05},
        {201106, SolarTermIds.monthganji_2011_06},
        {201107, SolarTermIds.monthganji_2011_07},
        {201108, SolarTermIds.monthganji_2011_08},
        {201109, SolarTermIds.monthganji_2011_09},
        {201110, SolarTermIds.monthganji_2011_10},
        {201111, SolarTermIds.monthganji_2011_11},
        {201112, SolarTermIds.monthganji_2011_12},
        {201201, SolarTermIds.monthganji_2012_01},
        {201202, SolarTermIds.monthganji_2012_02},
        {201203, SolarTermIds.monthganji_2012_03},
        {201204, SolarTermIds.monthganji_2012_04},
        {201401, SolarTermIds.monthganji_2014_01},
        {201402, SolarTermIds.monthganji_2014_02},
        {201403, SolarTermIds.monthganji_2014_03},
        {201404, SolarTermIds.monthganji_2014_04},
        {201405, SolarTermIds.monthganji_2014_05},
        {201406, SolarTermIds.monthganji_2014_06},
        {201407, SolarTermIds.monthganji_2014_07},
        {201408, SolarTermIds.monthganji_2014_08},
        {201409, SolarTermIds.monthganji_2014_09},
        {201410, SolarTermIds.monthganji_2014_10},
        {201607, SolarTermIds.monthganji_2016_07},
        {201608, SolarTermIds.monthganji_2016_08},
        {201609, SolarTermIds.monthganji_2016_09},
        {201610, SolarTermIds.monthganji_2016_10},
        {201611, SolarTermIds.monthganji_2016_11},
        {201612, SolarTermIds.monthganji_2016_12},
        {201701, SolarTermIds.monthganji_2017_01},
        {201702, SolarTermIds.monthganji_2017_02},
        {201703, SolarTermIds.monthganji_2017_03},
        {201704, SolarTermIds.monthganji_2017_04},
        {201705, SolarTermIds.monthganji_2017_05},
        {201706, SolarTermIds.monthganji_2017_06},
        {201707, SolarTermIds.monthganji_2017_07},
        {201708, SolarTermIds.monthganji_2017_08},
        {201709, SolarTermIds.monthganji_2017_09},
        {201710, SolarTermIds.monthganji_2017_10},
        {201711, SolarTermIds.monthganji_2017_11},
        {201712, SolarTermIds.monthganji_2017_12},
        {201801, SolarTermIds.monthganji_2018_01},
        {201802, SolarTermIds.monthganji_2018_02},
        {201803, SolarTermIds.monthganji_2018_03},
        {201804, SolarTermIds.monthganji_2018_04},
        {201805, SolarTermIds.monthganji_2018_05},
        {201806, SolarTermIds.monthganji_2018_06},
        {201807, SolarTermIds.monthganji_2018_07},
        {201808, SolarTermIds.monthganji_2018_08},
        {201809, SolarTermIds.monthganji_2018_09},
        {201810, SolarTermIds.monthganji_2018_10},
        {201906, SolarTermIds.monthganji_2019_06},
        {201907, SolarTermIds.monthganji_2019_07},
        {201908, SolarTermIds.monthganji_2019_08},
        {201909, SolarTermIds.monthganji_2019_09},
        {201910, SolarTermIds.monthganji_2019_10},
        {201911, SolarTermIds.monthganji_2019_11},
        {201912, SolarTermIds.monthganji_2019_12},
        {202001, SolarTermIds.monthganji_2020_01},
        {202002, SolarTermIds.monthganji_2020_02},
        {202003, SolarTermIds.monthganji_2020_03},
        {202004, SolarTermIds.monthganji_2020_04},
        {202005, SolarTermIds.monthganji_2020_05},
        {202110, SolarTermIds.monthganji_2021_10},
        {202111, SolarTermIds.monthganji_2021_11},
        {202112, SolarTermIds.monthganji_2021_12},
        {202201, SolarTermIds.monthganji_2022_01},
        {202202, SolarTermIds.monthganji_2022_02},
        {202203, SolarTermIds.monthganji_2022_03},
        {202204, SolarTermIds.monthganji_2022_04},
        {202205, SolarTermIds.monthganji_2022_05},
        {202206, SolarTermIds.monthganji_2022_06},
        {202207, SolarTermIds.monthganji_2022_07},
        {202208, SolarTermIds.monthganji_2022_08},
        {202209, SolarTermIds.monthganji_2022_09},
        {202210, SolarTermIds.monthganji_2022_10},
        {202211, SolarTermIds.monthganji_2022_11},
        {202212, SolarTermIds.monthganji_2022_12},
        {202301, SolarTermIds.monthganji_2023_01},
        {202302, SolarTermIds.monthganji_2023_02},
        {202303, SolarTermIds.monthganji_2023_03},
        {202408, SolarTermIds.monthganji_202408},
        {202409, SolarTermIds.monthganji_202409},
        {202410, SolarTermIds.monthganji_202410},
        {202411, SolarTermIds.monthganji_202411},
        {202412, SolarTermIds.monthganji_2024_12},
        {202501, SolarTermIds.monthganji_2025_01},
        {202502, SolarTermIds.monthganji_2025_02},
        {202503, SolarTermIds.monthganji_2025_03},
        {202504, SolarTermIds.monthganji_2025_04},
        {202505, SolarTermIds.monthganji_2025_05},
        {202506, SolarTermIds.monthganji_2025_06},
        {202507, SolarTermIds.monthganji_2025_07},
        {202709, SolarTermIds.monthganji_2027_09},
        {202710, SolarTermIds.monthganji_2027_10},
        {202711, SolarTermIds.monthganji_2027_11},
        {202712, SolarTermIds.monthganji_2027_12},
        {202801, SolarTermIds.monthganji_2028_01},
        {202802, SolarTermIds.monthganji_2028_02},
        {202803, SolarTermIds.monthganji_2028_03},
        {202804, SolarTermIds.monthganji_2028_04},
        {202805, SolarTermIds.monthganji_2028_05},
        {202806, SolarTermIds.monthganji_2028_06},
        {203007, SolarTermIds.monthganji_2030_07},
        {203008, SolarTermIds.monthganji_2030_08},
        {203009, SolarTermIds.monthganji_2030_09},
        {203010, SolarTermIds.monthganji_2030_10},
        {203011, SolarTermIds.monthganji_2030_11},
        {203012, SolarTermIds.monthganji_2030_12}
    };

    // Reads each listed int array and stores it under its year*100+month key; a month absent from
    // the list has no entry, and the month methods then fall back to the solar-term computation.
    for (int i = 0; i < overrideIds.length; i++) {
      int key = overrideIds[i][0];
      int resId = overrideIds[i][1];
      int[] values = res.getIntArray(resId);
      monthGanjiOverrides.put(key, values);
    }
  }

  // (value - base) mod modulus, always in [0, modulus)
  private static int modPositive(int value, int base, int modulus) {
    int result = (value - base) % modulus;
    // Java's % keeps the sign of the dividend, so (1923 - 1924) % 12 is -1, which is lifted to 11.
    return result < 0 ? result + modulus : result;
  }
}
