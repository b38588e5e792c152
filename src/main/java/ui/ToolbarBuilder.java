/*
 * Looks up the title view and the two image buttons once, in the constructor, and keeps them.
 * Every setter checks for null, so a root that lacks one of these views just leaves that part
 * unset. The left-side setters all lead to setLeftIcon and the right-side ones to setRightIcon,
 * and both of those call setButton with the same listener. performPositive and performNegative
 * fire that listener through performClick, so code and taps share one handler.
 */
package ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.ViewIds;

/**
 * Fills a screen's title bar inside root: the title text and the left and right image buttons
 * (viewPagerFrgmntTitleLeftImgBtn / viewPagerFrgmntTitleRightImgBtn). A button is shown once it
 * gets an icon, and its clicks go to the listener, which tells the two apart by id.
 */
public final class ToolbarBuilder {
    private final Activity activity;
    private final TextView titleView;
    private final ImageView leftButton;
    private final ImageView rightButton;
    private final View.OnClickListener listener;

    public ToolbarBuilder(Activity activity, ViewGroup root, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Any of these three lookups can return null when root lacks the id, and every later use
        // checks for that.
        this.titleView = root.findViewById(ViewIds.viewPagerFrgmntTitleTextView);
        this.leftButton = root.findViewById(ViewIds.viewPagerFrgmntTitleLeftImgBtn);
        this.rightButton = root.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int titleRes) {
        setTitle(activity.getString(titleRes));
    }

    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    /**
     * Sets the icon, optional description, listener and visibility in one go. A null description
     * leaves any description from the layout in place.
     */
    private void setButton(ImageView button, int iconRes, String description) {
        if (button == null) {
            return;
        }
        button.setImageResource(iconRes);
        if (description != null) {
            button.setContentDescription(description);
        }
        // Both buttons share this listener, which has to tell them apart by view id.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void setLeftIcon(int iconRes, String description) {
        setButton(leftButton, iconRes, description);
    }

    public void setLeftIcon(int iconRes) {
        setLeftIcon(iconRes, null);
    }

    public void setLeftImage(int iconRes) {
        setLeftIcon(iconRes, null);
    }

    public void setNavIcon(int iconRes) {
        setLeftIcon(iconRes, null);
    }

    public void setLeftButton(int iconRes, String description) {
        setLeftIcon(iconRes, description);
    }

    public void setNavigation(int iconRes, String description) {
        setLeftIcon(iconRes, description);
    }

    public void setRightIcon(int iconRes, String description) {
        setButton(rightButton, iconRes, description);
    }

    public void setRightIcon(int iconRes) {
        setRightIcon(iconRes, null);
    }

    public void setRightButton(int iconRes, String description) {
        setRightIcon(iconRes, description);
    }

    /** Acts as a click on the right (confirming) button. */
    public void performPositive() {
        if (rightButton != null) {
            // Goes through the same path as a tap, so it reaches this class's listener only after
            // setRightIcon or setRightButton has attached it.
            rightButton.performClick();
        }
    }

    public void onPositiveClick() {
        performPositive();
    }

    /** Acts as a click on the left (closing) button. */
    public void performNegative() {
        if (leftButton != null) {
            // Reaches this class's listener only after one of the left-side setters has attached
            // it.
            leftButton.performClick();
        }
    }

    public void onNegativeClick() {
        performNegative();
    }
}
