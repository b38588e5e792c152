/*
 * Reads NAME=value parts out of a ';'-separated repeat rule string. findParamValue does the lookup
 * that getParam and getIntParam wrap with a default, and parseByDay turns BYDAY into day numbers
 * in a caller-supplied set through a lazily built shared table.
 */
package calendar3;

import app.util.CursorUtils;

import java.util.HashMap;
import java.util.HashSet;

public abstract class RruleParser {

    /**
     * Day codes mapped to numbers from Sunday as 1 to Saturday as 7; built on the first parseByDay
     * call.
     */
    private static HashMap dayNumbers;


    public static boolean parseByDay(String rruleString, HashSet daysOfWeek) {

        if (dayNumbers == null) {
            dayNumbers = new HashMap(7);
            dayNumbers.put("SU", 1);
            dayNumbers.put("MO", 2);
            dayNumbers.put("TU", 3);
            dayNumbers.put("WE", 4);
            dayNumbers.put("TH", 5);
            dayNumbers.put("FR", 6);
            dayNumbers.put("SA", 7);
        }
        if (!daysOfWeek.isEmpty()) {
            daysOfWeek.clear();
        }
        String dayTokens = getParam(rruleString, "BYDAY", null);
        if (dayTokens != null) {
            String[] tokens = dayTokens.split(",");
            if (tokens != null) {
                if (tokens.length > 0) {
                    // Only exact two-letter codes match, so a token with an ordinal such as 1MO is
                    // dropped; for example BYDAY=MO,WE yields {2, 4}.
                    for (String token : tokens) {
                        Integer iday = (Integer) dayNumbers.get(token);
                        if (iday != null) {
                            daysOfWeek.add(iday);
                        }
                    }
                } else {
                    Integer iday = (Integer) dayNumbers.get(dayTokens);
                    if (iday != null) {
                        daysOfWeek.add(iday);
                    }
                }
            }
        }
        // False when BYDAY is absent or none of its tokens was known.
        return !daysOfWeek.isEmpty();
    }


    public static int getIntParam(String rruleString, String paramName, int defaultValue) {
        String value = findParamValue(rruleString, paramName);
        if (value != null) {
            return CursorUtils.parseIntOrDefault(value, defaultValue);
        }
        return defaultValue;
    }


    public static String getParam(String rruleString, String paramName, String defaultValue) {
        String value = findParamValue(rruleString, paramName);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }


    // Returns the value following "paramName=" up to the next ';' (or the end), or null.
    public static String findParamValue(String rruleString, String paramName) {
        if (rruleString != null && paramName != null) {
            final int n = paramName.length();
            if (n > 0) {
                final String s = paramName + "=";
                // The first match of NAME= anywhere in the string wins, even inside a longer name.
                int pos = rruleString.indexOf(s);
                if (pos >= 0) {
                    // pos plus one plus n skips the name and '='; for COUNT in FREQ=DAILY;COUNT=5,
                    // pos becomes 12 and the value starts at index 17, giving 5.
                    pos++;
                    int posComma = rruleString.indexOf(';', pos);
                    if (posComma > 0) {
                        return rruleString.substring(pos + n, posComma);
                    }
                    return rruleString.substring(pos + n, rruleString.length());
                }
            }
        }
        return null;
    }
}
