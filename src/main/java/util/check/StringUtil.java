package util.check;

import org.apache.http.util.TextUtils;

/**
 * httpcore's TextUtils.isEmpty under the name net.garvevia.CookieOrigin calls it by.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }
}
