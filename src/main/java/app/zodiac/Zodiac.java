package app.zodiac;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import app.calendar.SolarTermIds;

/**
 * 생일에 따른 황도 12궁(별자리) 정보(수호신, 수호행성 등) 추출<br>
 */
public abstract class Zodiac {

	/** 각 별자리 배열 참조 */
	public static String[] names;
	/** 각 별자리 배열 참조 */
	public static String[] gods; // 수호신
	/** 각 별자리 배열 참조 */
	public static String[] planets; // 수호행성

	private static boolean loaded;
	
	/** 각 별자리의 {시작월, 시작일, 종료월, 종료일} */
	private static final byte[][] ranges = {
		{12, 22,  1, 20},
		{ 1, 21,  2, 18},
		{ 2, 19,  3, 20},
		{ 3, 21,  4, 20},
		{ 4, 21,  5, 21},
		{ 5, 22,  6, 21},
		{ 6, 22,  7, 22},
		{ 7, 23,  8, 22},
		{ 8, 23,  9, 23},
		{ 9, 24, 10, 23},
		{10, 24, 11, 22},
		{11, 23, 12, 21},
	};

	/** 별자리 정보(이름, 기간, 수호신, 수호행성) 추출 */
	public static Pair getZodiac(int year, int month, int day) {
		
		// The first range wraps past year end, so it is checked separately and the loop starts at
		// 1. For example, 12/25 → index 0 with "12.22~1.20". year is not used.
		if (month == 12 && day >= ranges[0][1] || month == 1 && day <= ranges[0][3]) {
			return new Pair(Integer.valueOf(0),
				new String[] { names[0],
					ranges[0][0] + "." + ranges[0][1]
						+ "~" + ranges[0][2] + "." + ranges[0][3],
					gods[0], planets[0] });
		}
		
		// names, gods and planets must be loaded by init() first.
		for (int i = 1; i < ranges.length; i++) {
			byte[] range = ranges[i];

			if (month > range[0] || month == range[0] && day >= range[1]) {
				if (month < range[2] || month == range[2] && day <= range[3]) {
					
					return new Pair(Integer.valueOf(i), new String[] {
						names[i],
						ranges[i][0] + "." + ranges[i][1]
							+ "~" + ranges[i][2] + "." + ranges[i][3],
						gods[i],
						planets[i]
					});
				}
			}
		}
		
		return null;
	}

	/** 각각의 데이터 항목에 접근하기위한 초기화 */
	public static void init(Context ctx) {
		// Only the first call loads the arrays. Later calls ignore their context.
		if (loaded) {
			return;
		}
		loaded = true;
		
		final Resources res = ctx.getResources();

		names   = res.getStringArray(SolarTermIds.constellation_names);
		gods    = res.getStringArray(SolarTermIds.constellation_gods);
		planets = res.getStringArray(SolarTermIds.constellation_planets);
	}
}
