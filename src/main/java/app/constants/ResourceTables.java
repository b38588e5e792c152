/*
 * Constant lookup tables: a swipe mode enum, numeric choice lists, four color tables and an icon
 * table with its ordering. The class is abstract and has only static members, so it cannot be
 * instantiated directly.
 */
package app.constants;

import app.calendar.ColorRes;
import app.calendar.DrawableRes;

public abstract class ResourceTables {
    public enum SwipeMode {SWIPEMODE_NONE, SWIPEMODE_DELETE, SWIPEMODE_EDIT}

    /**
     * Fifteen ascending values, from 30 to 3000.
     */
    public static final int[] amounts = {30, 60, 90, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 2000, 3000};

    /**
     * colors, fillColors, thumbColors and rsValues each list the same 15 colors in the same order.
     * One index therefore picks matching entries in all four; for example, index 2 is ltblue in
     * each.
     */
    public static final int[] colors        = {DrawableRes.cl_orange, DrawableRes.cl_red, DrawableRes.cl_ltblue, DrawableRes.cl_dkblue, DrawableRes.cl_pink, DrawableRes.cl_magenta, DrawableRes.cl_ltgreen, DrawableRes.cl_dkgreen, DrawableRes.cl_seagreen, DrawableRes.cl_yellow, DrawableRes.cl_ltpurple, DrawableRes.cl_dkpurple, DrawableRes.cl_brown, DrawableRes.cl_ltgray, DrawableRes.cl_dkgray};
    public static final int[] fillColors    = {DrawableRes.cf_orange, DrawableRes.cf_red, DrawableRes.cf_ltblue, DrawableRes.cf_dkblue, DrawableRes.cf_pink, DrawableRes.cf_magenta, DrawableRes.cf_ltgreen, DrawableRes.cf_dkgreen, DrawableRes.cf_seagreen, DrawableRes.cf_yellow, DrawableRes.cf_ltpurple, DrawableRes.cf_dkpurple, DrawableRes.cf_brown, DrawableRes.cf_ltgray, DrawableRes.cf_dkgray};
    public static final int[] thumbColors   = {ColorRes.thumbOrange, ColorRes.thumbRed, ColorRes.thumbLtBlue, ColorRes.thumbDkBlue, ColorRes.thumbPink, ColorRes.thumbMagenta, ColorRes.thumbLtGreen, ColorRes.thumbDkGreen, ColorRes.thumbSeaGreen, ColorRes.thumbYellow, ColorRes.thumbLtPurple, ColorRes.thumbDkPurple, ColorRes.thumbBrown, ColorRes.thumbLtGray, ColorRes.thumbDkGray};
    public static final int[] rsValues      = {DrawableRes.rs_orange, DrawableRes.rs_red, DrawableRes.rs_ltblue, DrawableRes.rs_dkblue, DrawableRes.rs_pink, DrawableRes.rs_magenta, DrawableRes.rs_ltgreen, DrawableRes.rs_dkgreen, DrawableRes.rs_seagreen, DrawableRes.rs_yellow, DrawableRes.rs_ltpurple, DrawableRes.rs_dkpurple, DrawableRes.rs_brown, DrawableRes.rs_ltgray, DrawableRes.rs_dkgray};
    public static final int[] stepValues    = {1, 3, 5};

    public static final String[] mediaTypes = {"mp4", "mpeg4"};

    /**
     * Holds 84 entries. They open with runs of five color variants each for circle, chkmark, x,
     * triangle, bangbang and heart, followed by single icons.
     */
    public static final int[] iconIds = {DrawableRes.circle_red, DrawableRes.circle_blue, DrawableRes.circle_green, DrawableRes.circle_orange, DrawableRes.circle_gray, DrawableRes.chkmark_red, DrawableRes.chkmark_blue, DrawableRes.chkmark_green, DrawableRes.chkmark_orange, DrawableRes.chkmar_gray, DrawableRes.x_red, DrawableRes.x_blue, DrawableRes.x_green, DrawableRes.x_orange, DrawableRes.x_gray, DrawableRes.triangle_red, DrawableRes.triangle_blue, DrawableRes.triangle_green, DrawableRes.triangle_orange, DrawableRes.triangle_gray, DrawableRes.bangbang_red, DrawableRes.bangbang_blue, DrawableRes.bangbang_green, DrawableRes.bangbang_orange, DrawableRes.bangbang_gray, DrawableRes.heart_red, DrawableRes.heart_blue, DrawableRes.heart_green, DrawableRes.heart_yellow, DrawableRes.heart_purple, DrawableRes.star, DrawableRes.zap, DrawableRes.icon_birthday, DrawableRes.icon_gift, DrawableRes.icon_birthstone, DrawableRes.ring, DrawableRes.face_baby, DrawableRes.wedding, DrawableRes.family, DrawableRes.couple, DrawableRes.rosette, DrawableRes.icon_birthflower, DrawableRes.music, DrawableRes.cinema, DrawableRes.game, DrawableRes.pushpin, DrawableRes.notepad, DrawableRes.pill, DrawableRes.syringe, DrawableRes.coffee, DrawableRes.dinner, DrawableRes.rice, DrawableRes.shopping, DrawableRes.cart, DrawableRes.camera, DrawableRes.house, DrawableRes.dollar, DrawableRes.airplane, DrawableRes.car, DrawableRes.themepark, DrawableRes.beach, DrawableRes.camping, DrawableRes.health, DrawableRes.soccer, DrawableRes.baseball, DrawableRes.basketball, DrawableRes.bowling, DrawableRes.swim, DrawableRes.weather_clear, DrawableRes.weather_cloud, DrawableRes.weather_fewcloud, DrawableRes.weather_overcast, DrawableRes.weather_shower, DrawableRes.weather_snow, DrawableRes.weather_storm, DrawableRes.weather_rainbow, DrawableRes.golf, DrawableRes.tennis, DrawableRes.badminton, DrawableRes.pingpong, DrawableRes.cycling, DrawableRes.motorcycle, DrawableRes.beer, DrawableRes.truck};
    /**
     * A permutation of 0 to 83 with one entry per iconIds position, each value used once.
     * Positions 0 to 51 keep their own index, 82 sits at position 52, 83 sits at position 60, and
     * the run 76 to 81 comes before 68 to 75. For example, iconIndexes[52] is 82, so reading
     * through this table puts iconIds[82] right after iconIds[51].
     */
    public static final int[] iconIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 82, 52, 53, 54, 55, 56, 57, 58, 83, 59, 60, 61, 62, 63, 64, 65, 66, 67, 76, 77, 78, 79, 80, 81, 68, 69, 70, 71, 72, 73, 74, 75};
}
