/*
 * Computes a numerology life path number by digit sums that keep 11 and 22 unreduced, then maps a
 * number to a color and string array, falling back to those for 1 otherwise.
 */
package app.zodiac;

import app.calendar.ColorRes;
import app.calendar.SolarTermIds;
import app.util.ResourceHelper;

public abstract class BirthNumber {

	/** <p> 데이터를 보기좋은 수로 축약 연산만 하고 싶을 때 (예: 10 -> 1) */
	private static int setPresentableNumber(int n) {
		// Sums decimal digits until the result is below 10 or is 11 or 22; e.g. 1987 gives 25,
		// then 7, while 29 stops at 11.
		do {
			if (n == 11 | n == 22) {
				return n;
			} else if (n < 10) {
				return n;
			}

			final String st = String.valueOf(n);
			final int szTable = st.length();
			n = 0;
			
			for (int i = 0; i < szTable; i++) {
				n += st.charAt(i)-'0';
			}
       } while (true);
   }

	public static int lifePathNumber(int yy, int mm, int dd) {
		final int monAsNum = setPresentableNumber(mm);
		final int dayAsNum = setPresentableNumber(dd);
		final int yearAsNum = setPresentableNumber(yy);
		
		// Month, day and year are reduced separately before the final sum; e.g. 12/29/1987 gives
		// 3+11+7=21, reduced to 3.
		return setPresentableNumber(monAsNum+dayAsNum+yearAsNum);
	}

	/** 수배색 보기 */
	public static int getColor(int n) {
		return (n >= 1 && n <= 9)? ResourceHelper.getColor(ColorRes.birthnum_color01+(n-1))
			: n == 11 ? ResourceHelper.getColor(ColorRes.birthnum_color11)
			: n == 22 ? ResourceHelper.getColor(ColorRes.birthnum_color22)
			: ResourceHelper.getColor(ColorRes.birthnum_color01);
	}

	/** 수이름 보기 */
	public static String[] getNames(int n) {
		return (n >= 1 && n <= 9) ? ResourceHelper.getStringArray(SolarTermIds.birthnum01+(n-1))
			: n == 11 ? ResourceHelper.getStringArray(SolarTermIds.birthnum11)
			: n == 22 ? ResourceHelper.getStringArray(SolarTermIds.birthnum22)
			: ResourceHelper.getStringArray(SolarTermIds.birthnum01);
	}
}
