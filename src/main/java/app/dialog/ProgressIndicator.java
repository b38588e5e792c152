/*
 * Shows an app-wide spinning progress dialog and tracks the latest one in the static current and
 * showing fields. showWithMessage first dismisses the current indicator and returns null for a
 * finishing or destroyed Activity. Otherwise it builds a non-cancelable, untitled dialog with a
 * transparent background and starts the spinner. Callers close it with dismissCurrent or
 * dismissIndicator, which also reset the shared state.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.util.ResourceHelper;

public final class ProgressIndicator {
    /**
     * The indicator most recently shown; null after it is dismissed or when showing it failed.
     */
    private static ProgressIndicator current;
    /**
     * Shared flag that any dismissal clears, including the dismissal of an indicator that is no
     * longer current.
     */
    private static boolean showing;

    private LinearLayout rootLayout;
    private Dialog dialog;
    private TextView messageView;

    private ImageView spinnerView;
    private RotateAnimation spinAnimation;

    /**
     * Used as the animation duration: each 2000 ms cycle turns the spinner 720 degrees, which is
     * one full turn per second.
     */
    private final long timeoutMs = 2000L;
    private final static ColorDrawable transparentBackground = new ColorDrawable(Color.TRANSPARENT);

    private ProgressIndicator(Context context, String message) {
        // The message view is made visible only when a message is given; otherwise it keeps the
        // visibility set in the layout.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(LayoutIds.ui_circle_progress, null);
        if (message != null) {
            messageView = (TextView) rootLayout.findViewById(ViewIds.circle_progress_textview);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        spinnerView = (ImageView) rootLayout.findViewById(ViewIds.circle_progress_imgview);

        // The rotation pivots on the image's center. Linear interpolation and endless RESTART
        // repeats keep the speed constant.
        spinAnimation = new RotateAnimation(
                0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(timeoutMs);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
    }

    public static void dismissCurrent() {
        dismissIndicator(current);
    }

    /**
     * A null indicator is ignored. current is cleared only when the given indicator is current, so
     * dismissing an older one leaves current as it is.
     */
    public static void dismissIndicator(ProgressIndicator indicator) {
        if (indicator == null) {
            return;
        }
        if (indicator == current) {
            current = null;
        }
        indicator.dismissDialog();
        showing = false;
    }

    public static ProgressIndicator getCurrent() {
        return current;
    }

    public static boolean isShowing() {
        return showing;
    }

    public static ProgressIndicator show(Context parent) {
        return showWithMessage(parent, null);
    }

    public static ProgressIndicator showWithResId(Context parent, int stringResId) {
        return showWithMessage(parent, ResourceHelper.getString(stringResId));
    }

    public static ProgressIndicator showWithMessage(Context parent, String message) {
        dismissCurrent();

        // Only Activity contexts are checked for finishing or destroyed; other contexts go
        // straight on.
        if (parent instanceof Activity) {
            Activity activity = (Activity) parent;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }

        current = new ProgressIndicator(parent, message);

        try {
            Dialog dialog = new Dialog(parent);
            current.dialog = dialog;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(transparentBackground);
            dialog.setContentView(current.rootLayout);
            dialog.setCancelable(false);
            dialog.show();

            showing = true;
            current.startSpinning();
        } catch (Exception e) {
            current = null;
        }
        return current;
    }

    /**
     * Exceptions from dismiss are swallowed. The views and the animation are then released, so a
     * later startSpinning call does nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }

        if (spinnerView != null) {
            spinnerView.clearAnimation();
            spinnerView = null;
        }
        spinAnimation = null;
        showing = false;
    }

    public void startSpinning() {
        if (spinnerView != null && spinAnimation != null) {
            spinnerView.startAnimation(spinAnimation);
        }
    }
}
