/*
 * One mutable instance, made on first use by create(), carries the colours and colour lists.
 * Callers write its public fields directly.
 */
package theme;

import android.content.res.ColorStateList;

/** The app-wide dialog colours, one shared set that the application fills when it applies the theme. */
public final class ThemeColors {
    private static ThemeColors shared;

    public int primaryColor;
    public int textColor;
    public int errorColor;
    public int successColor;
    public boolean darkMode;
    public ColorStateList tintList;
    public ColorStateList iconList;
    public ColorStateList textList;

    private ThemeColors() {
    }

    /** The shared set, made on first use; darkMode is set from the argument. */
    public static ThemeColors create(boolean darkMode) {
        // Not synchronized. Later calls return the same object with its colours kept, and only
        // darkMode is overwritten.
        if (shared == null) {
            shared = new ThemeColors();
        }
        shared.darkMode = darkMode;
        return shared;
    }
}
