/*
 * Static pen palette shared with DrawCanvasFragment. init allocates the default colours and the dp
 * sizes, the fragment's bindControls fills savedPenColors, penSizePx and the two circle sizes, and
 * release nulls the arrays. init must run before the fragment builds its controls.
 */
package draw;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.calendar.ColorRes;

public abstract class PenColors {
    public static int currentPenColor;
    public static int[] penColors;
    public static int[] savedPenColors;
    public static int[] penSizes;
    public static int[] penSizePx;
    public static int unselectedSize;
    public static int selectedSize;

    public static void init(Context context) {
        currentPenColor = ContextCompat.getColor(context, ColorRes.drawFgmtPenColor1);
        penColors = new int[] {
                currentPenColor,
                ContextCompat.getColor(context, ColorRes.drawFgmtPenColor2), -33123,
                -10565794, -12141569, -13016, -1604865, -5399826};
        // Same length as penColors (8), so it lines up with the eight colour slots.
        savedPenColors = new int[penColors.length];

        penSizes = new int[] {2, 4, 8, 12, 16, 20, 25, 29};
        penSizePx = new int[penSizes.length];
    }

    public static void release() {
        penSizePx = null;
        penSizes = null;
        savedPenColors = null;
        penColors = null;
    }
}
