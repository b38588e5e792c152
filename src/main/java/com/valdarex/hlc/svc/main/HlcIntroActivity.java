/*
 * Runs the app's start-up in onCreate: a fixed chain of initialisers, then a lock check. The check
 * either opens the tab host at once or waits for the lock screen's result. onActivityResult only
 * continues or closes, and openTabHost always finishes this activity.
 */
package com.valdarex.hlc.svc.main;

import alarm.AlarmEvent;
import alarm.CalendarEvent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import app.calendar.cache.CalendarData;
import app.calendar.cache.MonthCalendar;
import app.store.CategoryCache;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.zodiac.Zodiac;

import calendar.ganji.ConfigLoader;
import calendar.ganji.GanjiCalendar;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.svc.misc.HlcPassFingerPrintActivity;
import com.valdarex.hlc.svc.misc.HlcPasscodeActivity;
import com.valdarex.hlc.util.crypt.CkyCryptPreference;

import db.DatabaseHelper;
import screen.ScreenMetrics;

/**
 * The launcher (named by string _svc_main_HlcIntroActivity): it attaches the application instance
 * and loads what the screens read (preferences, theme, resources, screen size, today, the
 * database, the ganji, holiday and category tables, event colours), as the app's other entry
 * points do, then opens the main tab host with the intent's extras and closes. A lock stored in
 * the settings (1 passcode, 2 fingerprint) is checked first; the tab host opens only on RESULT_OK.
 */
public final class HlcIntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HlcApplication app = HlcApplication.getOrAttachInstance(this);
        PrefsUtils.init(this);
        app.applyTheme(this);

        // Resources are taken after applyTheme, so the locale, resource helper and lunar calendar
        // below read the themed set.
        Resources res = app.getThemedResources();
        LocaleUtils.initFromResources(res);
        ResourceHelper.setResources(res);
        ScreenMetrics.init(this);
        // LunarCalendar gets its resources before today() is asked for.
        LunarCalendar.initialize(res);
        LunarCalendar.today();
        DatabaseHelper.open(app);
        ConfigLoader.load();
        GanjiCalendar.loadResources(this);
        Zodiac.init(this);
        CalendarData.load();
        CategoryCache.reload();
        CalendarEvent.initColors(app);
        AlarmEvent.initDatabase(app);
        MonthCalendar.initialize(this);

        CkyCryptPreference crypt = new CkyCryptPreference(this);
        // The stored lock mode defaults to 0, meaning no lock, and it also serves as the request
        // code.
        int lock = crypt.getInt("255018114331", 0);
        if (lock == 1) {
            // Mode 2 is passed to the passcode screen along with the stored passcode, which may be
            // null.
            startActivityForResult(new Intent(this, HlcPasscodeActivity.class).putExtra("잠금처리모드", 2)
                    .putExtra("패스코드", crypt.getString("3130437273736", null)), lock);
        } else if (lock == 2) {
            startActivityForResult(new Intent(this, HlcPassFingerPrintActivity.class).putExtra("FingerprintType", 2), lock);
        } else {
            openTabHost();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any result other than RESULT_OK, such as backing out of
        // the lock screen, closes this activity.
        if (resultCode == RESULT_OK) openTabHost();
        else finish();
    }

    private void openTabHost() {
        Intent intent = new Intent(this, HlcViewPagerActivity.class);
        if (getIntent().getExtras() != null) {
            // Extras the launcher was started with are passed on unchanged.
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so pressing back in the tab host
        // does not return here.
        finish();
    }
}
