/*
 * Plays a shake animation on a view to flag input that needs fixing.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.calendar.AnimIds;

/** Draws the eye to a field the user has to correct. */
public final class FeedbackHelper {
    private FeedbackHelper() {
    }

    /** Shakes the view sideways for the given time. */
    public static void shakeView(Context context, View view, long durationMillis) {
        if (view == null) {
            return;
        }
        Animation shake = AnimationUtils.loadAnimation(context, AnimIds.shake);
        // The given duration replaces the one in the animation resource; the animation is loaded
        // anew on each call, so this does not affect other views.
        shake.setDuration(durationMillis);
        view.startAnimation(shake);
    }
}
