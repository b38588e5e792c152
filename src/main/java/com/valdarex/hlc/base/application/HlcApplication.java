/*
 * Holds process-wide state: a static instance that activities attach to, font and light/dark
 * settings read from preferences, and a themed context built for the chosen night mode. It also
 * keeps the current activity, registered fragments, a keyed extras map and pending photo entries.
 * onCreate first builds the themed context, then loads the font setting and, below API 29,
 * installs matching fonts into the shared font builder. Base activities attach, check
 * isLicenseMissing, then call setCurrentActivity and checkOrientation, and clear themselves on
 * destroy.
 */
package com.valdarex.hlc.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.multidex.MultiDex;

import app.base.BaseFragment;
import app.calendar.FontIds;
import color.ColorStateHelper;
import app.constants.BuildFlavor;
import screen.ScreenMetrics;
import helper.ViewHelper;
import app.photo2.PhotoEntry;
import theme.ThemeColors;
import app.util.DeviceUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class HlcApplication extends Application {
    /**
     * A null value makes base activities redirect to the intro screen.
     */
    private static HlcApplication instance;
    private Activity currentActivity;
    private ArrayList loadedItems;
    private HashMap extras;
    private Context appContext;
    private Context themedContext;
    private Resources themedResources;
    private ArrayList pendingItems;
    private long lastUpdateTime;
    /**
     * Ordered, duplicate-free list of BaseFragment objects; its last element is the most recently
     * added one still present.
     */
    private final ArrayList fragmentListeners = new ArrayList(6);
    private int orientation;
    private int themeSetting;
    /**
     * Index from 0 to 3 into BuildFlavor's font tables; onCreate defaults it to 3.
     */
    private int fontSetting;
    private int fontResIndex;
    private boolean pendingFlag;
    /**
     * While null, isLicenseMissing is true, and base activities exit on create and on resume.
     */
    private String licenseToken;
    private boolean darkTheme;
    private int barColor;
    private int colorIndex;
    private boolean systemDark;
    private boolean shuttingDown;


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Attaches lazily from the activity's Application object. If the cast fails, the exception is
     * logged and null is returned. Once an instance is set, later calls return it whatever
     * activity is passed.
     */
    public static HlcApplication getOrAttachInstance(Activity context) {
        if (instance == null && context != null) {
            try {
                HlcApplication hlcApplication = (HlcApplication) context.getApplication();
                instance = hlcApplication;
                hlcApplication.appContext = hlcApplication.getApplicationContext();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return instance;
    }

    /**
     * Builds a bare HlcApplication with the given context as appContext, but only when no instance
     * exists yet.
     */
    public static HlcApplication createInstance(Context context) {
        if (instance == null) {
            HlcApplication hlcApplication = new HlcApplication();
            instance = hlcApplication;
            hlcApplication.appContext = context;
        }
        return instance;
    }

    public static HlcApplication getInstance() {
        return instance;
    }

    /**
     * Compares by identity, so a screen destroyed after a newer one registered cannot clear the
     * newer registration.
     */
    public void clearCurrentActivity(Activity activity) {
        if (activity != null && this.currentActivity == activity) {
            this.currentActivity = null;
        }
    }

    /**
     * Returns the default when the map is absent, the key is missing, or the value is null or not
     * a Boolean. For example, a stored string yields the default.
     */
    public boolean getBooleanExtra(String str, boolean z) {
        Object obj;
        HashMap hashMap = this.extras;
        return (hashMap == null || !hashMap.containsKey(str) || (obj = this.extras.get(str)) == null || !(obj instanceof Boolean)) ? z : ((Boolean) obj).booleanValue();
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public Typeface getDefaultTypeface() {
        return getTypeface(true);
    }

    /**
     * With wrapper true below API 29 it returns null, since fonts there come from the builder set
     * up in onCreate. An out-of-range setting is reset to 0 first, so 5 reads fontResIds[0]. A
     * resource ID of 0 in the table gives null.
     */
    public Typeface getTypeface(boolean wrapper) {
        if (wrapper && Build.VERSION.SDK_INT < 29) {
            return null;
        }

        if (this.fontSetting < 0 || this.fontSetting > 3) {
            this.fontSetting = 0;
        }

        int resId = BuildFlavor.fontResIds[this.fontSetting];
        if (resId != 0) {
            return ResourcesCompat.getFont(this, resId);
        } else {
            return null;
        }
    }

    public int getFontSetting() {
        return this.fontSetting;
    }

    public int getThemeSetting() {
        return this.themeSetting;
    }

    public int getOrientation() {
        return this.orientation;
    }

    /**
     * Unlike getPendingItems, this neither creates nor flushes the list, so it may return null.
     */
    public ArrayList getPendingItems2() {
        return this.pendingItems;
    }

    /**
     * Returns 0 until applyTheme has completed once and built the themed context.
     */
    public int getThemeColor(int colorId) {
        return this.themedContext != null ? ContextCompat.getColor(this.themedContext, colorId) : 0;
    }

    public String getThemeString(int stringId) {
        return this.themedContext != null ? this.themedContext.getString(stringId) : "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // It runs before the preferences are initialised below, which works because applyTheme
        // calls PrefsUtils.init itself.
        refreshTheme();
        loadedItems = new ArrayList(3);
        fontSetting = 3;

        try {
            try {
                PrefsUtils.init(this);
                // -1 marks a key that was never written; the default 3 is then stored and
                // committed so later reads, including those in the base activities, find it.
                fontSetting = PrefsUtils.getInt("33410391863", -1);
                if (fontSetting == -1) {
                    fontSetting = 3;
                    PrefsUtils.putIntWithCommit("33410391863", fontSetting, true);
                }
            } catch (Exception e) {
                fontSetting = 3;
            }
        } finally {
            // Runs even after a failure, deriving the style index that getTheme applies on API 29
            // and up.
            fontResIndex = BuildFlavor.fontIndexMap[fontSetting];
        }

        // Only set typefaces below API 29
        if (Build.VERSION.SDK_INT < 29) {
            switch (fontSetting) {
                case 1: // NanumGothic
                    ViewHelper.getFontBuilder()
                            .setPrimaryFont(ResourcesCompat.getFont(this, FontIds.nanumgothic))
                            .setSecondaryFont(ResourcesCompat.getFont(this, FontIds.nanumgothicbold));
                    break;
                case 2: // Nanum Myeongjo
                    ViewHelper.getFontBuilder()
                            .setPrimaryFont(ResourcesCompat.getFont(this, FontIds.nanummyeongjo))
                            .setSecondaryFont(ResourcesCompat.getFont(this, FontIds.nanummyeongjobold));
                    break;
                case 3: // SC Dream
                    ViewHelper.getFontBuilder()
                            .setPrimaryFont(ResourcesCompat.getFont(this, FontIds.scdream4))
                            .setSecondaryFont(ResourcesCompat.getFont(this, FontIds.scdream5));
                    break;
                // Setting 0, and any value outside 1 to 3, leaves the font builder untouched.
                case 0:
                default:
                    break;
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public int getBarColor() {
        return this.barColor;
    }

    public int getColorIndexValue() {
        return this.colorIndex;
    }

    public Context getThemedContext() {
        return this.themedContext;
    }

    public int getFontResIndex() {
        return this.fontResIndex;
    }

    public Resources getThemedResources() {
        return this.themedResources;
    }

    public ArrayList getLoadedItems() {
        return this.loadedItems;
    }

    /**
     * Returns null when no fragment is registered.
     */
    public BaseFragment getLastFragmentListener() {
        int size = this.fragmentListeners.size();
        if (size > 0) {
            return (BaseFragment) this.fragmentListeners.get(size - 1);
        }
        return null;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public boolean hasPendingItems() {
        ArrayList arrayList = this.pendingItems;
        return (arrayList == null || arrayList.isEmpty()) ? false : true;
    }

    public boolean isShuttingDown() {
        return this.shuttingDown;
    }

    public boolean isDarkTheme() {
        return this.darkTheme;
    }

    public boolean isSystemDark() {
        return this.systemDark;
    }

    /**
     * An empty or null key returns null. Otherwise the map is created if needed, and the removed
     * value, or null, is returned.
     */
    public Object removeExtra(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (this.extras == null) {
            this.extras = new HashMap();
        }
        return this.extras.remove(str);
    }

    /**
     * Hands the list over without recycling and nulls the field, so a later getPendingItems starts
     * a fresh list.
     */
    public ArrayList takePendingItems() {
        ArrayList arrayList = this.pendingItems;
        this.pendingItems = null;
        return arrayList;
    }

    /**
     * Always returns an empty list. It is either a new one or the existing one after
     * flushPendingItems has recycled and cleared its entries.
     */
    public ArrayList getPendingItems() {
        if (this.pendingItems == null) {
            this.pendingItems = new ArrayList();
        }
        else {
            flushPendingItems();
        }

        return this.pendingItems;
    }

    public BaseFragment removeFragmentListener(BaseFragment baseFragment) {
        if (baseFragment == null || !this.fragmentListeners.remove(baseFragment)) {
            return null;
        }
        return baseFragment;
    }

    /**
     * Every element must be a PhotoEntry. Each has its bitmaps recycled before the list is
     * cleared, and the list object itself stays in place.
     */
    public void flushPendingItems() {
        ArrayList<PhotoEntry> pendingItems = this.pendingItems;
        if (pendingItems == null || pendingItems.isEmpty()) {
            return;
        }
        for (PhotoEntry photoEntry : pendingItems) {
            photoEntry.recycleBitmaps();
        }
        this.pendingItems.clear();
    }

    public void setPendingFlag(boolean flag) {
        this.pendingFlag = flag;
    }

    /**
     * Null or empty keys are ignored, and a null value removes the key, so the map never holds
     * null values.
     */
    public void putExtra(String str, Object obj) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (this.extras == null) {
            this.extras = new HashMap();
        }
        if (obj != null) {
            this.extras.put(str, obj);
        } else {
            this.extras.remove(str);
        }
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void setShuttingDown(boolean flag) {
        this.shuttingDown = flag;
    }

    public void clearLicenseToken() {
        this.licenseToken = null;
    }

    /**
     * Only a change after the first recorded value notifies ScreenMetrics. For example, 0 then 1
     * stores 1 silently, 1 then 2 stores 2 and notifies, and 2 then 2 does nothing.
     */
    public void updateOrientation(int newOrientation) {
        int currentOrientation = this.orientation;
        if (currentOrientation == 0) {
            this.orientation = newOrientation;
        } else if (this.orientation != newOrientation) {
            this.orientation = newOrientation;
            ScreenMetrics.onOrientationChanged(this);
        }
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void refreshTheme() {
        applyTheme(this);
    }

    /**
     * A call less than 2000 ms after the last completed one returns at once; calls at 10000 and
     * 11500 run only the first. lastUpdateTime is written only at the end, so an early return on
     * null resources does not start the window.
     */
    public void applyTheme(Context context) {
        ThemeColors themeColor;
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastUpdateTime < 2000) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        // detect system dark mode
        this.systemDark = DeviceUtils.isDarkMode(context);
        PrefsUtils.init(context);

        // according to the stored theme setting
        this.themeSetting = PrefsUtils.getInt("5632629627", 1);
        if (themeSetting == 0) {
            this.darkTheme = this.systemDark;
            DeviceUtils.resetNightMode(context);
        } else {
            this.darkTheme = (this.themeSetting == 2);

            // set mode only if different from system dark flag
            if (this.systemDark != this.darkTheme) {
                DeviceUtils.setNightMode(context, this.darkTheme);
            }
        }

        // Copies the configuration and replaces only the night bits of uiMode. The derived context
        // then resolves night-qualified resources for the chosen theme, whatever the system mode.
        Configuration configuration = resources.getConfiguration();
        Configuration newConfig = new Configuration(configuration);
        if (this.darkTheme) {
            newConfig.uiMode = (newConfig.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        } else {
            newConfig.uiMode = (newConfig.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_NO;
        }

        this.themedContext = context.createConfigurationContext(newConfig);
        if (this.themedContext == null) {
            this.themedContext = context;
        }

        this.themedResources = this.themedContext.getResources();
        if (this.themedResources == null) {
            this.themedResources = resources;
        }

        if (this.darkTheme) {
            themeColor = ThemeColors.create(true);
            themeColor.primaryColor = -12303292;
            themeColor.textColor = -1;
            themeColor.darkMode = true;
            themeColor.errorColor = -65536;
            themeColor.successColor = -16711936;
            themeColor.tintList = ColorStateHelper.createStateList(context, -12345273);
            themeColor.iconList = themeColor.tintList;
            themeColor.textList = themeColor.tintList;

        }

        this.lastUpdateTime = currentTimeMillis;
    }

    /**
     * Android reports 1 for portrait and 2 for landscape here.
     */
    public void checkOrientation() {
        updateOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Returns false for null or an already registered fragment, so each fragment appears once.
     */
    public boolean addFragmentListener(BaseFragment baseFragment) {
        if (baseFragment == null || this.fragmentListeners.contains(baseFragment)) {
            return false;
        }
        this.fragmentListeners.add(baseFragment);
        return true;
    }

    public boolean isLicenseMissing() {
        return this.licenseToken == null;
    }

    public boolean isExtrasFlag() {
        return this.pendingFlag;
    }

    /**
     * The only place in this class that sets the token; clearLicenseToken undoes it.
     */
    public void setLicenseToken() {
        this.licenseToken = "190800-396046673";
    }

}
