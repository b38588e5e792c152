/*
 * Base activity that links each screen to the shared HlcApplication. It sends the user to the
 * intro activity when no application instance exists, and exits when no license token is set.
 * Otherwise it registers itself as the current activity and applies orientation handling. Below
 * API 29, fonts come from wrapping the base context; from API 29 on, getTheme applies them as a
 * style. The introShown and exiting flags make redirected or finishing screens skip banner pause,
 * resume and load.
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
import helper.ContextWrapperHelper;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;

import com.valdarex.hlc.base.application.HlcApplication;

public abstract class HlcBaseActivity extends AppCompatActivity {
    protected HlcApplication app;
    protected boolean exiting;
    /**
     * True when onCreate redirected to the intro activity; app then stays null until onResume
     * attaches it.
     */
    protected boolean introShown;
    private boolean statusSent;

    /**
     * Runs before onCreate, so it reads the font preference directly, under the same key
     * HlcApplication uses for its font setting. Only below API 29 with a nonzero value is the
     * context wrapped.
     */
    @Override
    protected void attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PrefsUtils.getInt("33410391863", 0) == 0) {
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(ContextWrapperHelper.wrapContext(context));
        }
    }

    /**
     * From API 29, a nonzero font setting applies the style at fontResIndex with force true, which
     * overrides matching theme attributes. While app is still null, the theme is returned
     * unchanged.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && app != null && app.getFontSetting() != 0) {
            theme.applyStyle(app.getFontResIndex(), true);
        }
        return theme;
    }

    /**
     * Sets a result carrying the exit extra for whichever activity started this one for a result,
     * then finishes. The exiting guard makes a second call return at once.
     */
    protected final void exitApp() {
        if (exiting) {
            return;
        }
        exiting = true;
        Intent intent = new Intent();
        intent.putExtra("com.valdarex.hlcfree.exitApp", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public HlcApplication getApp() {
        return app;
    }

    /**
     * A bar color of 0 leaves both bottom layouts as they are. Otherwise the color is scaled by
     * 0.8 in dark theme or shaded by 0.7 in light theme. Each layout found in this screen's views
     * then gets that color.
     */
    protected void applyBarColor() {
        if (app != null) {
            int color = app.getBarColor();
            if (color == 0) {
                return;
            }
            if (app.isDarkTheme()) {
                color = BitmapUtils.scaleColor(color, 0.8f);
            } else {
                color = BitmapUtils.shadeColor(color, 0.7f);
            }
            ViewGroup viewGroup = (ViewGroup) findViewById(ViewIds.lytBottom2Buttons);
            if (viewGroup != null) {
                viewGroup.setBackgroundColor(color);
            }
            ViewGroup viewGroup2 = (ViewGroup) findViewById(ViewIds.lytBottom1Buttons);
            if (viewGroup2 != null) {
                viewGroup2.setBackgroundColor(color);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no application instance yet, start the intro in a new task and skip all setup.
        if (HlcApplication.getInstance() == null) {
            introShown = true;
            AppIntents.startActivityNewTask(this, AppIntents.loadAppClass(getString(ResourceIds._svc_main_HlcIntroActivity)));
            return;
        }
        HlcApplication orAttachInstance = HlcApplication.getOrAttachInstance(this);
        this.app = orAttachInstance;
        if (orAttachInstance.isLicenseMissing()) {
            exitApp();
            return;
        }
        this.app.setCurrentActivity(this);
        this.app.checkOrientation();
        CursorUtils.applyAutoRotation(this);
    }

    @Override
    protected void onDestroy() {
        // clearCurrentActivity clears only when this activity is still the registered one.
        HlcApplication hlcApplication = this.app;
        if (hlcApplication != null) {
            hlcApplication.clearCurrentActivity(this);
        }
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
        if (this.app.isLicenseMissing()) {
            exitApp();
            return;
        }
        // Resume a paused banner if possible; only when that fails is a new throttled load started
        // in the ad layout.
        if (!this.introShown && !this.exiting && !AdManager.resumeBanner(this)) {
            AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);
        }
        if (!this.statusSent) {
            this.statusSent = true;
            LogUtils.logVerbose("");
        }
    }
}
