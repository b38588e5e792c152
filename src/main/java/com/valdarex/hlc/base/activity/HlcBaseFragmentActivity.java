/*
 * Base activity for screens that host fragments, with the same lifecycle as the plain base
 * activity. It redirects to the intro when no application instance exists and exits when the
 * license token is missing. Otherwise it registers as the current activity and applies orientation
 * handling. It also acts as the FragmentListener for its fragments, passing each event on to one
 * optional delegate, and it lets outside code read and set its intro and exit flags. Banner ads
 * are paused, resumed or loaded only when neither flag is set, and the banner is removed on
 * destroy.
 */
package com.valdarex.hlc.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import ads.banner.AdManager;

import androidx.appcompat.app.AppCompatActivity;

import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.colorpicker.FragmentEventSource;
import helper.ContextWrapperHelper;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;

import com.valdarex.hlc.base.application.HlcApplication;

public abstract class HlcBaseFragmentActivity extends AppCompatActivity implements FragmentEventSource.FragmentListener {
    protected HlcApplication app;
    /**
     * The single delegate that onFragmentEvent forwards to; when it is null, events are dropped.
     */
    private FragmentEventSource.FragmentListener fragmentListener;
    protected boolean exiting;
    protected boolean introShown;
    private boolean statusSent;

    @Override
    protected void attachBaseContext(Context context) {
        // Reads the font preference straight from storage because app is not set yet at this
        // point. Only below API 29 with a nonzero value is the context wrapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PrefsUtils.getInt("33410391863", 0) == 0) {
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(ContextWrapperHelper.wrapContext(context));
        }
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // app is null before onCreate sets it or after the intro redirect, and the theme is then
        // returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.app != null && this.app.getFontSetting() != 0) {
            theme.applyStyle(this.app.getFontResIndex(), true);
        }
        return theme;
    }

    public final boolean isAppNotInitialized() {
        return HlcApplication.getInstance() == null;
    }

    /**
     * Returns true only for the call that starts the exit. The result intent with the exit extra
     * is set before finish, so the caller receives it.
     */
    protected final boolean exitApp() {
        if (this.exiting) {
            return false;
        }
        this.exiting = true;
        Intent intent = new Intent();
        intent.putExtra("com.valdarex.hlcfree.exitApp", true);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    public final HlcApplication getApp() {
        return this.app;
    }

    /**
     * Unlike the plain base activity, this always shades by 0.7 whatever the theme. A bar color of
     * 0 leaves the layouts alone.
     */
    protected void applyBarColor() {
        HlcApplication hlcApplication = this.app;
        if (hlcApplication != null) {
            int barColor = hlcApplication.getBarColor();
            if (barColor == 0) {
                return;
            }
            int shadeColor = BitmapUtils.shadeColor(barColor, 0.7f);
            ViewGroup viewGroup = (ViewGroup) findViewById(ViewIds.lytBottom2Buttons);
            if (viewGroup != null) {
                viewGroup.setBackgroundColor(shadeColor);
            }
            ViewGroup viewGroup2 = (ViewGroup) findViewById(ViewIds.lytBottom1Buttons);
            if (viewGroup2 != null) {
                viewGroup2.setBackgroundColor(shadeColor);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isAppNotInitialized()) {
            this.introShown = true;
            AppIntents.startActivityNewTask(this, AppIntents.loadAppClass(getString(ResourceIds._svc_main_HlcIntroActivity)));
            return;
        }
        // Takes this activity's own Application object; the intro check above has already
        // confirmed that a static instance exists.
        HlcApplication hlcApplication = (HlcApplication) getApplication();
        this.app = hlcApplication;
        if (hlcApplication.isLicenseMissing()) {
            exitApp();
            return;
        }
        this.app.setCurrentActivity(this);
        this.app.checkOrientation();
        CursorUtils.applyAutoRotation(this);
    }

    @Override
    protected void onDestroy() {
        HlcApplication hlcApplication = this.app;
        if (hlcApplication != null) {
            hlcApplication.clearCurrentActivity(this);
        }
        // The banner is removed on every destroy, including screens that redirected or exited.
        AdManager.removeBanner(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (!this.introShown && !this.exiting) {
            AdManager.pauseBanner(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.app == null) {
            this.app = HlcApplication.getOrAttachInstance(this);
        }
        HlcApplication hlcApplication = this.app;
        // getOrAttachInstance can return null, so the license check is skipped in that case and
        // banner handling goes on.
        if (hlcApplication != null && hlcApplication.isLicenseMissing()) {
            exitApp();
            return;
        }
        if (!this.introShown && !this.exiting && !AdManager.resumeBanner(this)) {
            AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);
        }
        // Logs once per activity instance, on its first resume.
        if (!this.statusSent) {
            this.statusSent = true;
            LogUtils.logVerbose("");
        }
    }

    public final boolean isIntroShown() {
        return this.introShown;
    }

    /**
     * Passes the source and the int code through unchanged.
     */
    @Override
    public void onFragmentEvent(FragmentEventSource fragmentEventSource, int i) {
        FragmentEventSource.FragmentListener fragmentListener = this.fragmentListener;
        if (fragmentListener != null) {
            fragmentListener.onFragmentEvent(fragmentEventSource, i);
        }
    }

    public final boolean isExiting() {
        return this.exiting;
    }

    /**
     * Lets outside code turn off banner handling the same way the intro redirect does.
     */
    public final void markIntroShown() {
        this.introShown = true;
    }

    public final void setFragmentListener(FragmentEventSource.FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }
}
