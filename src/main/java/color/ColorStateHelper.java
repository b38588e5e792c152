/*
 * Builds two-state colour lists in which the disabled state keeps the RGB and scales only the
 * alpha.
 */
package color;

import android.content.Context;
import android.content.res.ColorStateList;

/** Colour state lists for buttons and icons drawn in one colour. */
public final class ColorStateHelper {
    private ColorStateHelper() {
    }

    /** The colour when enabled, the same colour at 30% opacity when disabled. */
    public static ColorStateList createStateList(Context context, int color) {
        // Opaque alpha 255 becomes round(76.5) = 77, so 0xFF2196F3 turns into 0x4D2196F3.
        int disabled = (color & 0x00FFFFFF) | (Math.round(0.3f * (color >>> 24)) << 24);
        // The disabled spec comes first because the first matching state set wins, and the empty
        // set matches every state.
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{disabled, color});
    }
}
