/*
 * Maps a lunar day to its moon phase by searching three parallel arrays. A match builds a new
 * object, any other day yields null, and the three lookup aliases all forward to forLunarDay.
 */
package calendar.ganji;

import app.calendar.DrawableRes;

/**
 * The moon's principal phase on a lunar day: new moon (1), first quarter (8), full moon (15) and
 * last quarter (23). Other days have none. text and label hold the phase's name; iconRes,
 * imageUrl and imagePath its drawable id.
 */
public final class EmoticonInfo {

	/**
	 * DAYS, NAMES and ICONS share indexes; for example, day 15 selects 보름 and the full-moon
	 * drawable.
	 */
	private static final int[] DAYS = { 1, 8, 15, 23 };
	private static final String[] NAMES = { "삭", "상현", "보름", "하현" };
	private static final int[] ICONS = { DrawableRes.moon_new, DrawableRes.moon_first_quarter, DrawableRes.moon_full,
			DrawableRes.moon_last_quarter };

	public final String text, label;
	public final int iconRes, imageUrl, imagePath;

	private EmoticonInfo(String text, int iconRes) {
		// text and label always hold the same value, and so do the three int fields.
		this.text = this.label = text;
		this.iconRes = this.imageUrl = this.imagePath = iconRes;
	}

	public static EmoticonInfo forLunarDay(int lunarDay) {
		for (int i = 0; i < DAYS.length; i++)
			if (DAYS[i] == lunarDay) return new EmoticonInfo(NAMES[i], ICONS[i]);
		return null;
	}

	public static EmoticonInfo findByLunarDay(int lunarDay) {
		return forLunarDay(lunarDay);
	}

	public static EmoticonInfo byDay(int lunarDay) {
		return forLunarDay(lunarDay);
	}

	public static EmoticonInfo findByDay(int lunarDay) {
		return forLunarDay(lunarDay);
	}
}
