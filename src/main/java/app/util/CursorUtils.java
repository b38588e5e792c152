/*
 * Groups stateless static helpers for string search and comparison, bit flags, number and JSON
 * parsing, HTML stripping, cursor reads, array copies, text wrapping and ellipsizing, stream
 * closing, and a few Android system calls. The class is abstract and holds no fields, so every
 * method is a standalone static call and nothing is shared between calls. Most helpers follow one
 * convention: null, empty or malformed input yields a fallback value, null or false instead of an
 * exception. Parse and JSON failures are logged through LogUtils, and close failures are printed
 * or swallowed. Several methods delegate to each other: containsString to indexOfString, parseInts
 * to parseIntOrDefault, truncateWithSuffix to truncate, and copyInts to isNullOrEmptyInts.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Common reusable utility, that are not related to specific areas.
 */
public abstract class CursorUtils {

    /**
     * Returns the index of the give string in the string array with using
     * case insensitive or case sensitive based on the given flag.
     *
     * @param strings array in which to find the string.
     * @param value string to find.
     * @param ignoreCase whether to ignore case or not.
     * @return index of the given string, -1 if not found.
     */
    public static int indexOfString( String[] strings, String value, boolean ignoreCase ) {
        // A null or empty array, or a null or empty search value, short-circuits to -1, so an
        // empty search string is never matched even when the array holds "".
        if ( strings!=null && strings.length>0 && !TextUtils.isEmpty(value) ) {

            int strLength = strings.length;
            // The search value is lowercased once here, while each element is lowercased as it is
            // compared. The first match wins, so duplicates report the lowest index: ["A","b","a"]
            // searched for "a" with ignoreCase gives 0.
            if ( ignoreCase ) { value = value.toLowerCase(); }   // because other string is converted on fly. no cache.

            for ( int i=0; i<strLength; i++ ) {
                String currStr = strings[i];
                // Null elements are skipped rather than compared, so they can never match.
                if ( currStr!=null ) {
                    currStr = (ignoreCase ? currStr.toLowerCase() : currStr);
                    if ( TextUtils.equals(currStr, value) ) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Sets value of the given flag to the target flags.
     *
     * @param targetFlags target bitmask.
     * @param currentFlag flag to set/unset to the target.
     * @param flagSetState whether set or unset the current flag.
     * @return new flag.
     */
    public static int setFlag( int targetFlags, int currentFlag, boolean flagSetState ) {
        // With targetFlags 0b0101 and currentFlag 0b0010, setting gives 0b0111. Unsetting 0b0010
        // from 0b0110 ANDs with the inverted mask and gives 0b0100. Bits outside currentFlag are
        // never touched.
        if ( flagSetState ) {
            targetFlags = (targetFlags|currentFlag);               // adds flag to target.

        } else {
            targetFlags = (targetFlags&(~currentFlag));            // removes flag from target.
        }

        return targetFlags;
    }

    /**
     * Returns the parsed int or default value, if value is null or parsing fails (Exception).
     *
     * @param value string containing int value.
     * @param defaultValue default fallback used in case of parsing error.
     * @return parsed int or default value.
     */
    public static int parseIntOrDefault( String value, int defaultValue ) {
        // A null value returns the default without logging. Non-numeric or out-of-range text such
        // as "12a" or "3000000000" makes parseInt throw NumberFormatException, which is logged
        // before the default is returned.
        if ( value != null ) {
            try { return Integer.parseInt(value); }
            catch ( Exception ex ) { LogUtils.logException(ex); }
        }

        return defaultValue;
    }

    /**
     * Returns the parsed long or default value, if value is null or parsing fails (Exception).
     *
     * @param value string containing long value.
     * @param defaultValue default fallback used in case of parsing error.
     * @return parsed long or default value.
     */
    public static long parseLongOrDefault( String value, long defaultValue ) {
        // This works the same way as parseIntOrDefault, but with long range. For example,
        // "9223372036854775808", one above Long.MAX_VALUE, fails to parse and returns the default.
        if ( value != null ) {
            try { return Long.parseLong(value); }
            catch ( Exception ex ) { LogUtils.logException(ex); }
        }

        return defaultValue;
    }

    /**
     * Returns the int from json object or default value (in case of some error, e.g. key not found).
     *
     * @param jObj json object containing int.
     * @param key key identifying the value in json object.
     * @param defaultVal default fallback.
     * @return numeric int data from json or default value.
     */
    public static int getJsonInt( JSONObject jObj, String key, int defaultVal ) {
        // The has check means a missing key returns the default silently. Only a key that is
        // present but whose value can't be converted to an int reaches the catch and gets logged.
        if ( jObj!=null && jObj.has(key) ) {
            try {
                return jObj.getInt(key);

            } catch ( Exception ex ) {
                LogUtils.logException(ex);
            }
        }

        return defaultVal;
    }

    /**
     * Returns the value from json object or default value (in case of some error, e.g. key not found).
     *
     * @param jObj json object containing value.
     * @param key key identifying the value in json object.
     * @param defaultVal default fallback.
     * @return data from json or default value.
     */
    public static String getJsonString( JSONObject jObj, String key, String defaultVal ) {
        // As in getJsonInt, a missing key falls back without logging, and only a failing getString
        // on a present key is logged.
        if ( jObj!=null && jObj.has(key) ) {
            try {
                return jObj.getString(key);

            } catch ( Exception ex ) {
                LogUtils.logException(ex);
            }
        }

        return defaultVal;
    }

    /**
     * Returns the json object parsed from given json data string (string input).
     *
     * @param jsonDataStr json data parsed into json object.
     * @return parsed json object.
     */
    public static JSONObject parseJsonObject( String jsonDataStr ) {
        // Never returns null. Null, empty and malformed input all produce a fresh empty
        // JSONObject, so callers can't tell "{}" apart from a parse failure; only malformed input
        // is logged.
        if ( !TextUtils.isEmpty(jsonDataStr) ) {
            try { return new JSONObject(jsonDataStr); }
            catch ( Exception ex ) { LogUtils.logException(ex); }
        }

        return new JSONObject();
    }

    /**
     * Returns the json object after putting the key/value data pair into the same.
     *
     * @param dataJson json object to put the data into it (param will be modified).
     * @param name name of the data.
     * @param value value of data.
     * @return true if value added/put successfully into json, false otherwise.
     */
    public static boolean putJsonString( JSONObject dataJson, String name, String value ) {
        boolean added = false;

        // A null object or null name leaves everything unchanged and returns false.
        if ( dataJson!=null && name!=null ) {
            // An empty string is treated like null: any existing mapping for the name is removed
            // and false is returned. So false doesn't always mean a failed put.
            if ( !TextUtils.isEmpty(value) ) {
                try {
                    dataJson.put(name, value);
                    added = true;

                } catch ( Exception ex ) {
                    LogUtils.logException(ex);
                }

            } else {
                dataJson.remove(name);      // value is not set, so remove already existing one, if any.
            }
        }

        return added;
    }

    /**
     * Returns the json object after putting the key/value data pair into the same.
     *
     * @param dataJson json object to put the data into it (param will be modified).
     * @param name name of the data.
     * @param value value of data.
     * @return true if value added/put successfully into json, false otherwise.
     */
    public static boolean putJsonValue( JSONObject dataJson, String name, Object value ) {
        boolean added = false;

        if ( dataJson!=null && name!=null ) {
            // Only a Java null triggers removal; any non-null value, including an empty string, is
            // stored. An exception thrown by put is logged and reported as false.
            if ( value!=null ) {
                try {
                    dataJson.put(name, value);
                    added = true;

                } catch ( Exception ex ) {
                    LogUtils.logException(ex);
                }

            } else {
                dataJson.remove(name);      // value is not set, so remove already existing one, if any.
            }
        }

        return added;
    }

    /**
     * Returns the string without any html tags (markers) after stripping all the tags out of it.
     *
     * @param htmlStr html string to strip all tags from it.
     * @return plain text string without tags.
     */
    public static String stripHtmlTags( String htmlStr ) {
        // Null or empty input is returned as the same reference, so null stays null.
        if ( TextUtils.isEmpty(htmlStr) ) { return htmlStr; }

        StringBuilder textBuff = new StringBuilder();

        int totalLen = htmlStr.length();
        // State 0 is outside a tag and copies characters; state 1 is inside a tag and drops
        // everything up to the next '>'. For example, "<b>Hi</b> there" becomes "Hi there". A '<'
        // with no later '>' drops the rest of the string, a '>' seen outside a tag is copied as
        // text, and entities other than the one removed below are left as written.
        int outsideMarkers = 0;
        for ( int count=0, state=outsideMarkers; count<totalLen; count++ ) {
            char ch = htmlStr.charAt(count);

            switch ( state ) {
                case 0: { if ( ch=='<' ) { state = 1; } else { textBuff.append(ch); } } break;
                case 1: { if ( ch=='>' ) { state = 0; } } break;
            }
        }

        // The entity is deleted rather than turned into a space, so "a&nbsp;b" becomes "ab".
        return textBuff.toString().replace("&nbsp;", "");
    }

    /**
     * Returns the html data text after stripping all its markers.
     *
     * @param htmlData html data (raw format).
     * @result html text formatted (bold, italic, etc) without markers/tags.
     */
    public static String htmlToPlainText( String htmlData ) {
        if ( !TextUtils.isEmpty(htmlData) ) {
            // Html.fromHtml parses tags and entities into styled text. Copying its characters into
            // a plain String below keeps only the characters, so the styling spans are not carried
            // into the result.
            CharSequence formatted = Html.fromHtml(htmlData);

            char[] chars = new char[formatted.length()];                         // create a large enough array of characters
            TextUtils.getChars(formatted, 0, formatted.length(), chars, 0);      // and read the CharSequence into it

            return new String(chars);                                            // and copy it into a String
        }

        // Null or empty input comes back unchanged.
        return htmlData;
    }

    /**
     * Returns the cursor column value as int, or default value if column is missing in cursor.
     * This will not do any null/empty string checks on the value.
     *
     * @param cursor data cursor to read column data from.
     * @param column data column to read from cursor.
     * @param defaultVal default fallback used in case of missing data column.
     * @return data column value as int or default value.
     */
    public static int getCursorInt( Cursor cursor, String column, int defaultVal ) {
        // The cursor must be non-null and already moved onto a row. A missing column makes
        // getColumnIndex return -1 and yields the default; an existing column is read as is, with
        // no null check on the stored value.
        int index = cursor.getColumnIndex(column);
        return (index != -1 ? cursor.getInt(index) : defaultVal);
    }

    /**
     * Returns the cursor column value as string, or default value if column is missing in cursor.
     * This will not do any null/empty string checks on the value.
     *
     * @param cursor data cursor to read column data from.
     * @param column data column to read from cursor.
     * @param defaultVal default fallback used in case of missing data column.
     * @return data column value as string or default value.
     */
    public static String getCursorString( Cursor cursor, String column, String defaultVal ) {
        int index = cursor.getColumnIndex(column);
        return (index != -1 ? cursor.getString(index) : defaultVal);
    }

    /**
     * Returns the reference to ints after reversing the element position (first to last, last to first etc,
     * similar to left-to-right order reversal).
     *
     * @param list integer list whose content need reversal.
     * @return list instance.
     */
    public static int[] reverseInts( int[] list ) {
        // Reverses in place: the passed array is modified and the same instance is returned.
        // Because half is length/2, the middle element of an odd-length array stays put.
        // [1,2,3,4,5] has half 2, swaps index 0 with 4 and 1 with 3, and gives [5,4,3,2,1]. Arrays
        // of length 0 or 1 are unchanged, and a null array throws.
        int half = list.length/2;

        for ( int i=0; i<half; i++ ) {
            int temp = list[i];
            list[i] = list[(list.length - 1) - i];
            list[(list.length - 1) - i] = temp;
        }

        return list;
    }

    /**
     * Applies the device auto-rotation option to the given activity. Orientation is left unspecified
     * when auto-rotate option is turned on, and sensor is ignored when it is turned off.
     *
     * @param activity activity to apply the rotation setting to.
     */
    public static void applyAutoRotation( Activity activity ) {
        if ( activity!=null ) {
            // When the setting can't be read, it is treated as 0, which means auto-rotation is
            // off.
            int currentRotationSetting = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

            // Only 0 and 1 are handled; any other stored value leaves the activity's requested
            // orientation as it was.
            if ( currentRotationSetting==0 ) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

            } else if ( currentRotationSetting==1 ) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * This helps to sleep the thread (current calling thread) for given time span (in milli-seconds) without throwing any exception.
     * Suppress this method will ignore all errors, if any occurs.
     *
     * @param waitDelay delay in milli-seconds.
     */
    public static void sleepQuietly( long waitDelay ) {
        // Interruption and the IllegalArgumentException thrown for a negative delay are both
        // swallowed, so the call can return before the full delay has passed.
        try { Thread.sleep(waitDelay); } catch ( Exception ignore ) {}
    }

    /**
     * Splits the given string and stores it into the string-collection, based on given configuration.
     *
     * @param textItem text item to be split into wrapped collection of strings.
     * @param paintWidth paint object (state of item)
     * @param viewWidth view width used to calculate total space taken by given text item.
     * @param lines string collection used to collect the data (param will be cleared and modified).
     * @return number of lines.
     */
    public static int wrapText( String textItem, Paint paintWidth, int viewWidth, Vector lines ) {
        int textWrapLimit = viewWidth;

        // The text, paint and lines arguments must all be non-null; there are no guards.
        char[] textArr = textItem.toCharArray();

        // The collection is cleared first so the returned count matches lines.size() and reflects
        // only this text.
        if ( !lines.isEmpty() ) { lines.clear(); }

        // startPos is where the current line begins, and lastEndOffset is how many characters from
        // there are known to fit. endOffset is the prefix length to measure next, which is always
        // lastEndOffset + 1.
        int startPos = 0, lastEndOffset = 0, endOffset = 1;

        // breaks each line into the maximum size possible.
        while ( startPos + endOffset < textArr.length ) {
            // breakText reports how many of the endOffset characters fit within the limit. If that
            // equals the previous fit count, the added character overflowed, so the line is cut at
            // lastEndOffset characters. For "abcde" with three characters fitting, prefixes of 1,
            // 2 and 3 fit; measuring 4 returns 3, so "abc" is emitted and startPos moves to 3.
            if ( paintWidth.breakText(textArr, startPos, endOffset, textWrapLimit, null)==lastEndOffset ) {
                // If not even one character fits, wrapping stops, and the text from startPos
                // onward is handled only by the final step below.
                if ( lastEndOffset <= 0 ) { break; }

                lines.add(new String(textArr, startPos, lastEndOffset));
                startPos += lastEndOffset;
                if ( startPos >= textArr.length ) { break; }

                // Resetting to 0 makes the next measurement start over with a one-character prefix
                // at the new startPos.
                lastEndOffset = 0;

            } else {
                lastEndOffset = endOffset;
            }

            endOffset = lastEndOffset + 1;
        }

        // adds last piece of text (if any).
        if ( lastEndOffset > 0 || startPos == textArr.length - 1 ) {
            if ( startPos == 0 && lastEndOffset == textArr.length ) { return 1; }
            lines.add(new String(textArr, startPos, lastEndOffset + 1));
        }

        return lines.size();
    }

    /**
     * Splits the given string by the delimiters and parses each token as int.
     *
     * @param value string containing delimited int values.
     * @param delimiters delimiters separating the values.
     * @param defaultValue default fallback used for tokens that fail parsing.
     * @return parsed ints.
     */
    public static int[] parseInts( String value, String delimiters, int defaultValue ) {
        // StringTokenizer treats each character of delimiters as a separator and skips empty
        // tokens, so "1,,2" gives two values. countTokens sizes the array before the loop consumes
        // tokens. "1;x;3" with ";" and a default of -1 gives [1,-1,3], and the failed token is
        // logged.
        StringTokenizer tokenizer = new StringTokenizer(value, delimiters);
        int[] values = new int[tokenizer.countTokens()];

        int index = 0;
        while ( tokenizer.hasMoreTokens() ) {
            values[index] = parseIntOrDefault(tokenizer.nextToken(), defaultValue);
            index++;
        }

        return values;
    }

    /**
     * Vibrates the device for the given time.
     *
     * @param baseCtx base-context.
     * @param timeInMillis vibration time in milli-seconds.
     */
    public static void vibrate( Context baseCtx, long timeInMillis) {
        // A missing vibrator service or a duration of zero or less makes this a no-op.
        Vibrator vibrator = (Vibrator) baseCtx.getSystemService( Context.VIBRATOR_SERVICE );
        if ( vibrator!=null && timeInMillis>0 ) {
            vibrator.vibrate(timeInMillis);           // in milli-secs.
        }
    }

    /**
     * Tells whether all items of the given array are equal to the given value.
     *
     * @param results values to check.
     * @param equalTo value to compare with.
     * @return true if array is not empty and all items equal the value, false otherwise.
     */
    public static boolean allEqualTo( boolean[] results, boolean equalTo) {
        boolean allSame = true;

        // A null or empty array returns false rather than being vacuously true. [true,true]
        // compared with true gives true, and the scan stops at the first mismatch.
        if ( results!=null && results.length!= 0 ) {
            for ( boolean currItem : results) {
                if ( currItem != equalTo ) { allSame = false; break; }
            }

        } else {
            allSame = false;
        }

        return allSame;
    }

    /**
     * Returns the copy of boolean data (new array-instance).
     *
     * @param mainData main data.
     * @return copy of main data as a new instance.
     */
    public static boolean[] copyBooleans( boolean[] mainData ) {
        boolean[] newData = null;

        // Null and empty input both give null, not an empty array. For non-empty input, clone
        // produces an independent copy because the elements are primitives.
        if ( mainData!= null && mainData.length > 0 ) {
            newData = mainData.clone();
        }

        return newData;
    }

    /**
     * Tells whether given integers are null or empty.
     *
     * @param ints integers to check.
     * @return true if ints are null or empty (length <= 0).
     */
    public static boolean isNullOrEmptyInts( int[] ints ) {
        // Array length is never negative, so "<= 0" here amounts to an empty check.
        return (ints == null || ints.length <= 0);
    }

    /**
     * Returns the copy of integers (new array-instance).
     *
     * @param mainData main data.
     * @return copy of main data as a new instance.
     */
    public static int[] copyInts( int[] mainData ) {
        int[] newData = null;

        // Follows the same rule as copyBooleans: null or empty input gives null, and anything else
        // gives an independent copy.
        if ( !isNullOrEmptyInts(mainData) ) {
            newData = mainData.clone();
        }

        return newData;
    }

    /**
     * Closes given cursor safely (with exception handling).
     *
     * @param cursor cursor to be closed.
     */
    public static void closeCursor( Cursor cursor ) {
        // A null or already-closed cursor is skipped. Only SQLException is caught, so any other
        // runtime exception from close reaches the caller.
        if ( cursor!=null && !cursor.isClosed() ) {
            try { cursor.close(); }
            catch ( SQLException ignore ) {}
        }
    }

    /**
     * Closes the file descriptor (with all its depended streams) safely (with exception handling).
     *
     * @param fileDesc file descriptor to close.
     */
    public static void closeFileDescriptor( ParcelFileDescriptor fileDesc ) {
        if ( fileDesc != null ) {
            // Any exception from close is printed to stderr and not rethrown; a null descriptor is
            // skipped.
            try { fileDesc.close(); }
            catch ( Exception ex ) { ex.printStackTrace(); }
        }
    }

    /**
     * Closes input stream safely (with exception handling).
     *
     * @param is input stream to close.
     */
    public static void closeInputStream( InputStream is ) {
        if ( is != null ) {
            // Same pattern as closeFileDescriptor: null is skipped, and close failures are
            // printed, not rethrown.
            try { is.close(); }
            catch ( Exception ex ) { ex.printStackTrace(); }
        }
    }



    /**
     * Closes output stream safely (with exception handling).
     *
     * @param os output stream to close.
     */
    public static void closeOutputStream( OutputStream os ) {
        if ( os != null ) {
            // Same pattern: null is skipped, and close failures are printed, not rethrown.
            try { os.close(); }
            catch ( Exception ex ) { ex.printStackTrace(); }
        }
    }

    /**
     * Closes file channel safely (with exception handling).
     *
     * @param fChannel file channel to close.
     */
    public static void closeChannel( FileChannel fChannel ) {
        if ( fChannel != null ) {
            // Same pattern: null is skipped, and close failures are printed, not rethrown.
            try { fChannel.close(); }
            catch ( Exception ex ) { ex.printStackTrace(); }
        }
    }

    /**
     * Copies text to clip-board.
     *
     * @param baseCtx base-context to access clip-board.
     * @param text text to copy.
     * @return true if text got copied successfully, false otherwise.
     */
    public static boolean copyToClipboard(Context baseCtx, String text) {
        // Null or empty text returns false and never touches the clipboard service.
        boolean copied = false;

        // text to copy is null, so ignored.
        if ( !isNullOrEmpty(text) ) {
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager)
                    baseCtx.getSystemService(Context.CLIPBOARD_SERVICE);

            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("text", text);
            // This replaces whatever primary clip the clipboard held, under the label "text".
            clipboard.setPrimaryClip(clip);

            // true is reported as soon as setPrimaryClip returns; the clipboard is not read back.
            copied = true;
        }

        return copied;
    }

    /**
     * Checks wherther given string is null/empty or not.
     *
     * @param str string to check.
     * @return true if given string is null or empty, false otherwise.
     */
    public static boolean isNullOrEmpty( String str ) {
        // Unlike isNullOrBlank, a whitespace-only string such as "  " counts as non-empty here.
        return (str == null || str.length() == 0);
    }

    /**
     * Checks whether given string is null/blank or not.
     *
     * @param str string to check.
     * @return true if given string is null or blank, false otherwise.
     */
    public static boolean isNullOrBlank( String str ) {
        // trim strips characters up to U+0020 from both ends, so "\t  " counts as blank.
        return (str == null || str.trim().length() == 0);
    }

    /**
     * Checks whether two strings are equals or not ignore-case.
     *
     * @param strA string-one.
     * @param strB string-two.
     * @return true if both strings are equal, false otherwise.
     */
    public static boolean equalsIgnoreCaseNullSafe( String strA, String strB ) {
        boolean equals = false;

        if ( strA != null ) {
            if ( strB!=null ) {
                // Two nulls are equal, while null against non-null is not. The identity check
                // returns early for the same instance, and "ABC" against "abc" is true.
                equals = ( strA == strB || strA.equalsIgnoreCase(strB) );
            }

        } else {
            equals = (strB == null);
        }

        return equals;
    }

    /**
     * Checks whether two strings are equal or not.
     *
     * @param strA string-one.
     * @param strB string-two.
     * @return true if both strings are equal, false otherwise.
     */
    public static boolean equalsNullSafe( String strA, String strB ) {
        boolean equals = false;
        if ( strA != null ) {
            if ( strB!=null ) {
                // Same null rules as equalsIgnoreCaseNullSafe, but the comparison is
                // case-sensitive, so "ABC" against "abc" is false.
                equals = ( strA == strB || strA.equals(strB) );
            }

        } else {
            equals = (strB == null);
        }

        return equals;
    }

    /**
     * Checks whether two boolean arrays are equal or not.
     *
     * @param arrA boolean array-one.
     * @param arrB boolean array-two.
     * @return true if both boolean arrays are equal, false otherwise.
     */
    public static boolean equalsBooleanArrays( boolean[] arrA, boolean[] arrB ) {
        // Two null arrays are equal, while null against non-null is not. The same instance is
        // equal without scanning, arrays of different length are unequal, and two empty arrays are
        // equal. Otherwise the scan stops at the first differing index.
        boolean equals = false;

        if ( arrA!=null ) {
            if ( arrB!=null ) {
                // same array instances, so same content.
                if ( arrA == arrB ) { equals = true; }

                // both arrays have same length.
                else if ( arrA.length == arrB.length ) {
                    equals = true;

                    for ( int i=0, len=arrA.length; i<len; i++ ) {
                        if ( arrA[i] != arrB[i] ) {
                            equals = false;
                            break;
                        }
                    }
                }
            }

        } else {
            equals = (arrB==null);
        }

        return equals;
    }

    /**
     * Checks whether two int arrays are equal or not.
     *
     * @param arrA int array-one.
     * @param arrB int array-two.
     * @return true if both int arrays are equal, false otherwise.
     */
    public static boolean equalsIntArrays( int[] arrA, int[] arrB ) {
        // Applies the same null, identity, length and element-by-element rules as
        // equalsBooleanArrays, to int arrays.
        boolean equals = false;

        if ( arrA!=null ) {
            if ( arrB!=null ) {
                // same array instances, so same content.
                if ( arrA == arrB ) { equals = true; }

                // both arrays have same length.
                else if ( arrA.length == arrB.length ) {
                    equals = true;

                    for ( int i=0, len=arrA.length; i<len; i++ ) {
                        if ( arrA[i] != arrB[i] ) {
                            equals = false;
                            break;
                        }
                    }
                }
            }

        } else {
            equals = (arrB==null);
        }

        return equals;
    }

    /**
     * Checks whether given string is contained in string array or not using maching case, if ignoreCase is turned off.
     *
     * @param strArr array in which to find the string.
     * @param str string to find.
     * @param ignoreCase whether to ignore case or not.
     * @return true if string is found, false otherwise.
     */
    public static boolean containsString( String[] strArr, String str, boolean ignoreCase ) {
        // Inherits indexOfString's rules, so a null array, or a null or empty str, always gives
        // false.
        return (indexOfString(strArr, str, ignoreCase) >= 0);
    }

    /**
     * Tells whether string array is null or empty.
     *
     * @param strArr string array to check.
     * @return true if string array is null or empty (size <= 0).
     */
    public static boolean isNullOrEmptyStrings( String[] strArr ) {
        return (strArr == null || strArr.length <= 0);
    }

    /**
     * Checks whether network (mobile data, Wi-Fi, WiMAX or Bluetooth) is connected or not.
     *
     * @param baseCtx base-context to access service api. 
     */
    public static boolean isNetworkConnected(Context baseCtx) {
        boolean connected = false;

        ConnectivityManager connectMgr = (ConnectivityManager) baseCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the method then
        // returns false.
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();

        if ( networkInfo != null ) {
            // Only the mobile, Bluetooth, WiMAX and Wi-Fi types count; an active network of any
            // other type, such as ethernet, returns false. No further connection state of the
            // active network is inspected.
            switch ( networkInfo.getType() ) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_WIFI: {
                    connected = true;
                } break;
            }
        }

        return connected;
    }

    /**
     * Tells whether given string is not null and not having length = 0.
     *
     * @param string string to check.
     * @return true if given string is not null and not having length = 0.
     */
    public static boolean isNotEmpty( String string ) {
        boolean isNotEmpty = false;
        // Gives the same result as !isNullOrEmpty(string).
        if ( string != null && string.length() > 0 ) {
            isNotEmpty = true;
        }

        return isNotEmpty;
    }

    /**
     * Returns the string after truncating with max length limit.
     *
     * @param string string to truncate.
     * @param maxLength maximum length allowed.
     * @return truncated string.
     */
    public static String truncate( String string, int maxLength ) {
        String truncatedTitle = string;

        // A maxLength of 0 or less disables truncation. "abcdef" with 3 gives "abc"; a string at
        // or under the limit comes back as the same instance.
        if ( string != null && maxLength > 0 && string.length() > maxLength ) {
            truncatedTitle = string.substring(0, maxLength);
        }

        return truncatedTitle;
    }

    /**
     * Returns the string after truncating with max length limit.
     *
     * @param string string to truncate.
     * @param maxLength maximum length allowed.
     * @param suffixIndicator suffix to add at end of truncated string.
     * @return truncated string.
     */
    public static String truncateWithSuffix( String string, int maxLength, String suffixIndicator ) {
        String truncatedTitle = truncate(string, maxLength);
        // The suffix is added only when truncate changed the string. ("abcdef", 3, "...") gives
        // "abc...", while ("abc", 3, "...") stays "abc". A truncated result is therefore maxLength
        // plus the suffix length long.
        if ( string == null || !string.equals(truncatedTitle) ) {
            truncatedTitle += suffixIndicator;
        }

        return truncatedTitle;
    }

    /**
     * Returns ellipsized string, based on the display capabilities.
     *
     * @param text text to shorten based on screen parameters.
     * @param paint paint used for ellipsization.
     * @param maxWidth maximum width allowed.
     * @param ellipsizeStr text to attach for rest of the characters.
     * @return ellipsized string.
     */
    public static String ellipsize( String text, Paint paint, final float maxWidth, final String ellipsizeStr) {
        // Null text is returned as null.
        if (text == null) { return null; }

        char[] textArr = text.toCharArray();

        // lastIndex is the prefix length to measure next. lastLengthInPixels holds the previously
        // measured prefix length as a character count.
        int lastIndex = 1, lastLengthInPixels = 0;
        while ( lastIndex < textArr.length ) {
            // Each pass measures a prefix one character longer. Once breakText stops growing, the
            // previous prefix is the longest that fits. For "abcdef" with three characters
            // fitting, prefixes 1, 2 and 3 fit; prefix 4 returns 3, so the text becomes "abc" plus
            // ellipsizeStr.
            int textSize = paint.breakText(textArr, 0, lastIndex, maxWidth, null);
            if ( textSize != lastLengthInPixels ) { lastLengthInPixels = lastIndex; lastIndex++; }
            else {
                // If no prefix fit at all, the text is returned unchanged, with no suffix. The
                // same happens when every prefix shorter than the full text fits, because the loop
                // then ends without cutting.
                if (lastLengthInPixels > 0) {
                    text = new String(textArr, 0, lastLengthInPixels);
                    text += ellipsizeStr;
                }

                break;
            }
        }

        return text;
    }

    /**
     * Restarts the current application.
     */
    public static void restartApp( Context baseCtx) {
        // Builds the package's launch intent. makeRestartActivityTask then turns it into an intent
        // that clears the existing task and starts that activity as its root.
        Intent i = baseCtx.getPackageManager().getLaunchIntentForPackage( baseCtx.getPackageName() );
        Intent mainIntent = Intent.makeRestartActivityTask(i.getComponent());
        baseCtx.startActivity(mainIntent);

        // The process is ended immediately after startActivity, so no code after the call to
        // restartApp runs.
        System.exit(0);
    }

    /**
     * Trims whitespace from beginning and end of a string.
     * If string is null or empty, value will be returned as null.
     *
     * @param value string to trim.
     * @return trimmed string.
     */
    public static String trimToNull( String value ) {
        // Only null and "" give null. A whitespace-only string passes the length check and is
        // trimmed to "", not null.
        if ( value != null && value.length() > 0) {
            value = value.trim();

        } else {
            value = null;
        }

        return value;
    }

    /**
     * Returns pair of application version-name and version-code, that can be used to display the information.
     *
     * @param baseCtx base-context.
     * @return pair of version-name and version-code.
     */
    public static String[] getAppVersion(Context baseCtx) {
        // The defaults {"0.0.0", "0"} are returned when baseCtx is null or the package lookup
        // throws. The catch restores both entries, so they are never left half-filled.
        String version[] = {"0.0.0", "0"};
        if (baseCtx != null) {
            try {
                PackageInfo pInfo = baseCtx.getPackageManager().getPackageInfo(baseCtx.getPackageName(), 0);

                version[0] = pInfo.versionName;
                version[1] = String.valueOf(pInfo.versionCode);

            } catch (Exception ex) {
                version[0] = "0.0.0";
                version[1] = "0";
            }
        }

        return version;
    }

    /**
     * Returns the size as whole number of Byte, KB, MB or GB.
     *
     * @param size size in bytes.
     * @return formatted size.
     */
    public static String formatFileSize(long size) {
        String unit;

        // The comparison is strict, so exactly 1024 stays "1024 Byte". Each step divides by 1024
        // in float and truncates: 1536 gives "1 KB", and 5,000,000 gives 4882 and then 4, so "4
        // MB". GB is the last unit, so very large sizes show GB values above 1024, and negative
        // sizes show as Byte.
        if ( size>1024L ) {
            size = (long) (size/1024.0F);
            if ( size>1024L ) {
                size = (long) (size/1024.0F);
                if ( size>1024L ) {
                    size = (long) (size/1024.0F);
                    unit = " GB";

                } else {
                    unit = " MB";
                }

            } else {
                unit = " KB";
            }

        } else {
            unit = " Byte";
        }

        return size + unit;
    }

    /**
     * Returns the text set in view or null if no text is set for view.
     *
     * @param widget view to read text-data from.
     * @return data set in view or null if not set.
     */
    public static String getTextOrNull( TextView widget ) {
        // A null widget, or text that is empty or only whitespace, gives null. Any other text is
        // returned untrimmed, exactly as the view holds it.
        if ( widget != null ) {
            String text_data = widget.getText().toString();
            if ( !isNullOrBlank(text_data) ) {
                return text_data;
            }
        }

        return null;
    }
}
