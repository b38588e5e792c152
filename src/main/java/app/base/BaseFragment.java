/*
 * Base fragment for screens hosted by an HlcBaseFragmentActivity. onCreate caches the host, the
 * application instance and resources, and sets initialized when the host or application is not
 * ready; ViewPagerFragment reads that flag to skip building its view. onResume asks AdManager for
 * a banner, and subclasses share helpers to tint bottom button bars, check that the host is alive
 * and close themselves on back.
 */
package app.base;

import app.helper.FragmentUtils;
import app.calendar.ViewIds;
import app.util.BitmapUtils;

import ads.banner.AdManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreate by casting getActivity, so a host of any other type makes onCreate throw
     * ClassCastException.
     */
    protected HlcBaseFragmentActivity activity;
    protected HlcApplication app;
    protected Resources resources;

    protected boolean adShown;
    /**
     * True when the host is exiting, showing its intro or not set up, or when there is no
     * application or license; ViewPagerFragment then returns no view and resets the flag in
     * onDestroyView.
     */
    protected boolean initialized;

    protected ResultListener callback;
    protected Intent resultIntent = new Intent();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HlcBaseFragmentActivity) getActivity();
        app = HlcApplication.getOrAttachInstance(activity);
        resources = activity.getResources();

        if (activity.isExiting() || activity.isIntroShown() || activity.isAppNotInitialized()) {
            initialized = true;
        } else if (app == null || app.isLicenseMissing()){
            initialized = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // load banner if needed
        if (!AdManager.canShowBanner(activity) && AdManager.isBannerEmpty()) {
            // Runs only when AdManager reports it cannot show a banner and holds none, so a resume
            // with a banner ready triggers no new load.
            AdManager.loadBannerThrottled(activity, ViewIds.adLayout, 12000L);
        }
    }

    public final HlcApplication getApp() {
        return app;
    }

    public final HlcBaseFragmentActivity getHostActivity() {
        return activity;
    }

    /**
     * Dark themes scale the bar color by 0.8 and light themes shade it by 0.7. A bar color of 0,
     * or no app, leaves both backgrounds unchanged. Either layout may be absent, and the same
     * listener goes to every button found.
     */
    protected void applyBottomButtonStyle(View view, View.OnClickListener clickListener) {
        int toolbarColor = 0;
        int bottomLayoutColor = 0;

        final HlcApplication app = this.app;

        if (app != null) {
            toolbarColor = app.getBarColor();
            if (toolbarColor != 0) {
                if (app.isDarkTheme()) {
                    bottomLayoutColor = BitmapUtils.scaleColor(toolbarColor, 0.8f);
                } else {
                    bottomLayoutColor = BitmapUtils.shadeColor(toolbarColor, 0.7f);
                }
            }
        }

        ViewGroup bottomLayout = (ViewGroup) view.findViewById(ViewIds.lytBottom2Buttons);
        if (bottomLayout != null) {
            if (toolbarColor != 0) {
                bottomLayout.setBackgroundColor(bottomLayoutColor);
            }
            if (clickListener != null) {
                bottomLayout.findViewById(ViewIds.btnBottomNegative).setOnClickListener(clickListener);
                bottomLayout.findViewById(ViewIds.btnBottomPositive).setOnClickListener(clickListener);
            }
        }

        bottomLayout = (ViewGroup) view.findViewById(ViewIds.lytBottom1Buttons);
        if (bottomLayout != null) {
            if (toolbarColor != 0) {
                bottomLayout.setBackgroundColor(bottomLayoutColor);
            }
            if (clickListener != null) {
                bottomLayout.findViewById(ViewIds.btnBottomPositive).setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Check this before touching the host from delayed work.
     */
    protected final boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Removes the fragment through FragmentUtils and reports the back press as consumed;
     * ViewPagerFragment overrides this to return false.
     */
    public boolean handleBack() {
        FragmentUtils.removeFragmentSlideDown(activity, this);
        return true;
    }

    public final void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    public final void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }
}
