/*
 * Answers build-flavour questions with fixed values and maps the font setting 0..3 to a font
 * resource and a theme style. The two arrays share indices, so entry n of each describes the same
 * font. Every alias method delegates to isPro, isAdFree or isGooglePlay, so changing one of those
 * three changes all of its aliases.
 */
package app.constants;

import app.calendar.FontIds;
import app.calendar.StyleRes;

/**
 * The build flavour. This build is the free one on Google Play: not pro, with ads, with Play's
 * in-app update. Each question has one answer; its other names delegate to it.
 */
public final class BuildFlavor {
    private BuildFlavor() {
    }

    /** Font resource per font setting 0..3; 0 is the system font. */
    public static final int[] fontResIds = {0, FontIds.nanumgothic, FontIds.nanummyeongjo, FontIds.scdream4};

    /** Theme style per font setting 0..3, applied over the screen theme; 0 applies none. */
    public static final int[] fontIndexMap = {0, StyleRes.FontNanumGothic, StyleRes.FontNanumMyeongjo, StyleRes.FontScDream};

    /**
     * Root of the pro answers; isPaid, isPaidBuild, isPremium, isPlusBuild and isUpgradeAvailable
     * follow it.
     */
    public static boolean isPro() {
        return false;
    }

    public static boolean isPaid() {
        return isPro();
    }

    public static boolean isPaidBuild() {
        return isPro();
    }

    public static boolean isPremium() {
        return isPro();
    }

    public static boolean isPlusBuild() {
        return isPro();
    }

    /**
     * hasAds and isAdSupported return the opposite of this.
     */
    public static boolean isAdFree() {
        return false;
    }

    public static boolean hasAds() {
        return !isAdFree();
    }

    public static boolean isAdSupported() {
        return !isAdFree();
    }

    /**
     * Root of the store answers, including supportsInAppUpdate.
     */
    public static boolean isGooglePlay() {
        return true;
    }

    public static boolean isGoogleBuild() {
        return isGooglePlay();
    }

    public static boolean isPlayBuild() {
        return isGooglePlay();
    }

    /** The free build can move up to the pro one. */
    public static boolean isUpgradeAvailable() {
        return !isPro();
    }

    /** In-app update is a Google Play service. */
    public static boolean supportsInAppUpdate() {
        return isGooglePlay();
    }
}
