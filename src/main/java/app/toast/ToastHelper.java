/*
 * Joins an optional title and a message into one text and shows it through ScreenMetrics. Every
 * public method ends in one of three show overloads, chosen by whether title and message are ids
 * or text. Ids are resolved with context.getString, and the String overload does the joining.
 */
package app.toast;

import android.content.Context;
import android.text.TextUtils;

import screen.ScreenMetrics;

/**
 * A toast with an optional title line above its message. Titles and messages are string ids or
 * text; a title of 0 or null means none. duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
 * Every show replaces the toast shown before.
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, String title, String message, int duration) {
        // An empty or null title shows the message alone; the title "Saved" and the message "Done"
        // become "Saved\nDone" on two lines.
        final String text = TextUtils.isEmpty(title) ? message : title + "\n" + message;
        ScreenMetrics.showToast(context, text, 0, duration);
    }

    public static void show(Context context, int titleRes, String message, int duration) {
        // A titleRes of 0 becomes a null title, so only the message is shown.
        show(context, titleRes != 0 ? context.getString(titleRes) : null, message, duration);
    }

    public static void show(Context context, int titleRes, int messageRes, int duration) {
        // messageRes must be a real string id; only the title id treats 0 as none.
        show(context, titleRes, context.getString(messageRes), duration);
    }

    /**
     * From here on, each method is another name that forwards unchanged to the show overload with
     * the same parameter types.
     */
    public static void showMessage(Context context, int titleRes, int messageRes, int duration) {
        show(context, titleRes, messageRes, duration);
    }

    public static void showMessage(Context context, int titleRes, String message, int duration) {
        show(context, titleRes, message, duration);
    }

    public static void showMessage(Context context, String title, String message, int duration) {
        show(context, title, message, duration);
    }

    public static void showMessageRes(Context context, int titleRes, int messageRes, int duration) {
        show(context, titleRes, messageRes, duration);
    }

    public static void showRes(Context context, int titleRes, int messageRes, int duration) {
        show(context, titleRes, messageRes, duration);
    }

    public static void showResToast(Context context, int titleRes, int messageRes, int duration) {
        show(context, titleRes, messageRes, duration);
    }

    public static void showToast(Context context, int titleRes, int messageRes, int duration) {
        show(context, titleRes, messageRes, duration);
    }

    public static void showToastRes(Context context, int titleRes, int messageRes, int duration) {
        show(context, titleRes, messageRes, duration);
    }

    public static void showTextToast(Context context, int titleRes, String message, int duration) {
        show(context, titleRes, message, duration);
    }

    public static void showToastText(Context context, int titleRes, String message, int duration) {
        show(context, titleRes, message, duration);
    }

    public static void showToastText(Context context, String title, String message, int duration) {
        show(context, title, message, duration);
    }

    public static void showNamedToast(Context context, String title, String message, int duration) {
        show(context, title, message, duration);
    }

    /**
     * Hides the current toast through ScreenMetrics.
     */
    public static void cancel() {
        ScreenMetrics.cancelToast();
    }
}
