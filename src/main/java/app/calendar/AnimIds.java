/*
 * Gives the app's anim resource ids fixed names within app.calendar, each one an alias of the
 * matching R.anim field.
 */
package app.calendar;

import com.valdarex.hlc.R;

/** The app's anim resource ids, as R (written by aapt) numbers them. */
public final class AnimIds {
    /**
     * Holds only constants, so no instance is ever created.
     */
    private AnimIds() {
    }

    /**
     * These are resource ids for loading animations, not durations or animation objects. Pass them
     * to calls such as overridePendingTransition or AnimationUtils.loadAnimation.
     */
    public static final int activity_backfadeleftin_close = R.anim.activity_backfadeleftin_close;
    public static final int activity_backfadeleftin_open = R.anim.activity_backfadeleftin_open;
    public static final int activity_backfaderightin_open = R.anim.activity_backfaderightin_open;
    public static final int activity_frontfaderightout_close = R.anim.activity_frontfaderightout_close;
    public static final int activity_frontfaderightout_open = R.anim.activity_frontfaderightout_open;
    public static final int activity_hold = R.anim.activity_hold;
    public static final int activity_slide_out_left = R.anim.activity_slide_out_left;
    public static final int activity_slide_out_right = R.anim.activity_slide_out_right;
    public static final int activity_slidedown_0_to_100 = R.anim.activity_slidedown_0_to_100;
    public static final int activity_slideup_100_to_0 = R.anim.activity_slideup_100_to_0;
    public static final int shake = R.anim.shake;
}
