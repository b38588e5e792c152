/*
 * Keeps screen measurements in public static fields that screens read directly. measure()
 * refreshes them: first from the system resources at class load, then from an app context through
 * init() and onOrientationChanged(). dpToPx scales by the float density saved by the last measure,
 * while the int density fields are rounded, so on fractional densities the two can differ. The
 * rest are thin helpers. Dimension lookups forward to ResourceHelper. One shared Toast is kept so
 * that each new toast cancels the last. Small utilities find, label and wire up views and dialogs.
 */
package screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ResourceHelper;

/**
 * Screen size and density in pixels, plus the small keyboard, toast and view helpers the screens
 * share. The sizes start from the system display and are measured again by init() and on an
 * orientation change. Fields with several names hold the same value under each.
 */
public final class ScreenMetrics {
    private ScreenMetrics() {
    }

    /** Display width in pixels. */
    public static int screenWidth, width, widthPixels, widthPx;
    /** Display height in pixels. */
    public static int screenHeight, height, heightPixels, heightPx;
    /** Width of the screen beyond the app's display area (a side navigation bar), in pixels. */
    public static int extraWidth, extraWidthPx, widthOffset;
    /** Whole pixels per dp. */
    public static int density, dp, dpUnit, unit, padUnit;
    /** Whole pixels per sp, which follows the user's font scale. */
    public static int userScalePixels;
    /**
     * The raw densityDpi from DisplayMetrics, not rounded.
     */
    public static int densityDpi;
    /** A one-dp line: dividers and the gap between two dialog buttons. */
    public static int dividerHeight, dividerWidth, dialogMargin;
    /**
     * 0 when the platform's status_bar_height dimen cannot be found.
     */
    public static int statusBarHeight;

    /**
     * Starts at 1 and is overwritten by the static block's measure before any method can run.
     * dpToPx multiplies by it without rounding it first.
     */
    private static float scale = 1f;
    /**
     * The last toast shown, kept so the next toast or reset() can cancel it. It is null when none
     * is pending.
     */
    private static Toast toast;

    static {
        // Runs at class load, so the fields hold system-display values even if init is never
        // called. No window manager is passed here, so extraWidth starts at 0.
        measure(Resources.getSystem(), null);
    }

    /**
     * Re-measures from this context's resources and window manager. Between calls the fields keep
     * their last values.
     */
    public static void init(Context context) {
        measure(context.getResources(), (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    }

    public static void onOrientationChanged(Context context) {
        init(context);
    }

    /**
     * Every field is reassigned on each call, so a new measure fully replaces the values of a
     * previous orientation.
     */
    private static void measure(Resources res, WindowManager windowManager) {
        final DisplayMetrics metrics = res.getDisplayMetrics();
        scale = metrics.density;
        screenWidth = width = widthPixels = widthPx = metrics.widthPixels;
        screenHeight = height = heightPixels = heightPx = metrics.heightPixels;
        int extra = 0;
        if (windowManager != null) {
            final Display display = windowManager.getDefaultDisplay();
            final Point real = new Point();
            display.getRealSize(real);
            // The real display width minus the app's width, clamped at 0. For example, a real
            // width of 2400 and an app width of 2256 give 144. Only the x axis is compared.
            extra = Math.max(0, real.x - metrics.widthPixels);
        }
        extraWidth = extraWidthPx = widthOffset = extra;
        // Rounds to a whole number and never drops below 1. For example, 2.625 gives 3 and 0.75
        // gives 1, so multiplying by these fields can differ from dpToPx.
        density = dp = dpUnit = unit = padUnit = Math.max(1, Math.round(metrics.density));
        // The size of 1sp in pixels, rounded and clamped at 1. For example, density 2.75 at font
        // scale 1.3 gives 3.575, which rounds to 4.
        userScalePixels = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, metrics)));
        densityDpi = metrics.densityDpi;
        // Goes through dpToPx, so it depends on scale having been set at the top of this method.
        // Density 2.625 gives round(2.625) = 3.
        dividerHeight = dividerWidth = dialogMargin = dpToPx(1f);
        // Looks the dimen up by name in the android package. getIdentifier returns 0 when the name
        // is absent.
        final int barId = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = barId > 0 ? res.getDimensionPixelSize(barId) : 0;
    }

    public static int dpToPx(float dpValue) {
        // Rounds half up. For example, 10dp at density 2.625 is 26.25, which gives 26.
        return Math.round(dpValue * scale);
    }

    public static int toDp(float dpValue) {
        return dpToPx(dpValue);
    }

    public static int getPixelSize(int dimenRes) {
        return ResourceHelper.getDimensionPixelSize(dimenRes);
    }

    /**
     * Same result as getPixelSize. The value comes back already in whole pixels.
     */
    public static int getDimension(int dimenRes) {
        return getPixelSize(dimenRes);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return getPixelSize(dimenRes);
    }

    public static int getDimensionPixels(int dimenRes) {
        return getPixelSize(dimenRes);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenWidth(Resources res) {
        // Reads the given resources live instead of the stored field, so it follows their current
        // configuration even before init.
        return res.getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Resources res) {
        return getScreenWidth(res);
    }

    public static int getDisplayWidth(Resources res) {
        return getScreenWidth(res);
    }

    public static void hideKeyboard(Context context, View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the service or the view is missing. With flags 0 the keyboard hides
        // whether it was shown explicitly or implicitly.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus comes first, because showSoftInput works only for the focused view.
            // SHOW_IMPLICIT lets the system decline to show the keyboard.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows text in a toast, replacing the one shown before. */
    public static void showToast(Context context, String text, int gravity, int duration) {
        cancelToast();
        toast = Toast.makeText(context, text, duration);
        // Gravity 0 keeps the system's default position. Any other gravity is applied with zero
        // offsets.
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    public static void showToast(Context context, String text, int gravity) {
        showToast(context, text, gravity, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, 0, Toast.LENGTH_SHORT);
    }

    /**
     * Same as the three-argument showToast. The gravity passed in decides the position.
     */
    public static void showCenteredToast(Context context, String text, int gravity) {
        showToast(context, text, gravity, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int textRes, int gravity) {
        showToast(context, context.getString(textRes), gravity, Toast.LENGTH_SHORT);
    }

    public static void showToastResWithGravity(Context context, int textRes, int gravity) {
        showMessage(context, textRes, gravity);
    }

    public static void showToastRes(Context context, int textRes) {
        showMessage(context, textRes, 0);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void reset() {
        // Only the toast is cleared. The measured fields keep their values.
        cancelToast();
    }

    /** A LinearLayout with the given orientation; a nonzero width also sets its layout width. */
    public static LinearLayout createLayout(Context context, int orientation, int layoutWidth) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        // Zero leaves the layout without layout params. When a width is given, the height is
        // always WRAP_CONTENT.
        if (layoutWidth != 0) {
            layout.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    public static LinearLayout createLinearLayout(Activity activity, int orientation, int layoutWidth) {
        return createLayout(activity, orientation, layoutWidth);
    }

    public static TextView createTextView(Activity activity, int id, int textSizeSp, int textColor, int typefaceStyle, int gravity) {
        final TextView textView = new TextView(activity);
        // An id of 0 leaves the view without an id.
        if (id != 0) {
            textView.setId(id);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setTextColor(textColor);
        // The view is built directly rather than inflated, so ContextWrapperHelper's fonts are not
        // applied. The style is set on the default typeface.
        textView.setTypeface(Typeface.DEFAULT, typefaceStyle);
        textView.setGravity(gravity);
        return textView;
    }

    /** Finds the view and makes it report clicks to the listener. */
    public static View findAndClick(View root, int id, View.OnClickListener listener) {
        final View view = root.findViewById(id);
        // A missing id returns null and attaches no listener, so callers must check the result.
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public static View bindClick(View root, int id, View.OnClickListener listener) {
        return findAndClick(root, id, listener);
    }

    /** Labels a shown dialog's button in the font of the dialog's message. */
    public static void setButtonText(AlertDialog dialog, int which, String text) {
        // getButton returns null until the dialog is shown, so before then this call does nothing.
        final Button button = dialog.getButton(which);
        if (button != null) {
            button.setText(text);
            final TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null) {
                // Copies the message view's typeface, so a font set on the message at inflation
                // carries over. Without a message view, the button keeps its own font.
                button.setTypeface(message.getTypeface());
            }
        }
    }

    public static void styleDialogButton(AlertDialog dialog, int which, int textRes) {
        setButtonText(dialog, which, dialog.getContext().getString(textRes));
    }

    public static void setButtonText(Context context, View root, int id, int textRes) {
        final TextView button = (TextView) root.findViewById(id);
        if (button != null) {
            button.setText(context.getString(textRes));
            // Also makes the view visible, so a button hidden in the layout appears once it has a
            // label.
            button.setVisibility(View.VISIBLE);
        }
    }

    public static void setBottomButton(Activity activity, ViewGroup root, int id, int textRes) {
        setButtonText(activity, root, id, textRes);
    }

    public static void applyButtonAlpha(Button button, float alpha) {
        button.setAlpha(alpha);
    }

    /** Sets the text of a TextView under root, read as HTML when html is true. */
    public static void setHtmlText(View root, int id, CharSequence text, boolean html) {
        final TextView view = (TextView) root.findViewById(id);
        if (view != null) {
            // HTML is parsed only when html is true and the text is non-null. Otherwise the text,
            // even null, goes straight to setText.
            view.setText(html && text != null ? Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY) : text);
        }
    }

    public static void setTextById(View root, int id, String text) {
        setHtmlText(root, id, text, false);
    }

    public static void smoothScrollTo(ListView listView, int position, int offset) {
        // Animates the list until the item at position sits offset pixels below the list's top.
        listView.smoothScrollToPositionFromTop(position, offset);
    }

    public static ProgressDialog showProgress(Activity activity, String message) {
        // Indeterminate and not cancelable, so back does not close it. The caller must dismiss the
        // returned dialog.
        return ProgressDialog.show(activity, null, message, true, false);
    }

    public static ProgressDialog showProgress(Activity activity, int messageRes) {
        return showProgress(activity, activity.getString(messageRes));
    }
}
