/*
 * Finds the birth tree for a month and day by scanning dateTable in order and building a BirthTree
 * from the first matching row, or returning null when none matches. The row's last byte picks the
 * name and meaning, and its first four bytes are copied into the range fields.
 */
package app.zodiac;

import app.calendar.SolarTermIds;
import app.util.ResourceHelper;

public final class BirthTree {

	public String name;
	public String meaning;

	private BirthTree(byte[] buf) {
		// buf[4] indexes both arrays, so the names and meanings arrays must share one order.
		this.name = ResourceHelper.getStringArray(SolarTermIds.birthtrees_names)[buf[4]];
		this.meaning = ResourceHelper.getStringArray(SolarTermIds.birthtrees_means)[buf[4]];
		this.startMonth = buf[0];
		this.startDay = buf[1];
		this.endMonth = buf[2];
		this.endDay = buf[3];
	}

	public static BirthTree forDate(int month, int day) {
		
		final int len = dateTable.length;
		for (int i = 0; i < len; i++) {
			byte[] pBuf = dateTable[i];

			// Rows with a nonzero end month are ranges checked inclusively at both ends, and they
			// may cross a month; e.g. 2/1 falls in {1,25,2,3}.
			if (pBuf[2] != 0) {
				if ((month > pBuf[0]) || (month == pBuf[0] && day >= pBuf[1])) {
					if ((month < pBuf[2]) || (month == pBuf[2] && day <= pBuf[3])) {
						return new BirthTree(pBuf);
					}
				}
			}

			// Single-day rows, whose end month is 0, match only their exact start date, such as
			// 3/21 just before the 3/22 range.
			if (((pBuf[0] == month && pBuf[1] == day))) {
				return new BirthTree(pBuf);
			}
		}
		
		return null;
	}

	public byte startMonth;
	public byte startDay;
	public byte endMonth;
	public byte endDay;

	// {시작월, 시작일, 종료월(0이면 시작일 하루만), 종료일, 이름/의미 인덱스}
	public static final byte[][] dateTable = {
		{ 1,  1,  0,  0, 38 }, 
		{ 1,  2,  1, 11,  0 }, 
		{ 1, 12,  1, 24,  1 }, 
		{ 1, 25,  2,  3,  2 }, 
		{ 2,  4,  2,  8,  3 }, 
		{ 2,  9,  2, 18,  4 }, 
		{ 2, 19,  2, 29,  5 }, 
		{ 3,  1,  3, 10,  6 }, 
		{ 3, 11,  3, 20,  7 }, 
		{ 3, 21,  0,  0,  8 }, 
		{ 3, 22,  3, 31,  9 }, 
		{ 4,  1,  4, 10, 10 }, 
		{ 4, 11,  4, 20, 11 }, 
		{ 4, 21,  4, 30, 12 }, 
		{ 5,  1,  5, 14, 13 }, 
		{ 5, 15,  5, 24, 14 }, 
		{ 5, 25,  6,  3, 15 }, 
		{ 6,  4,  6, 13, 16 }, 
		{ 6, 14,  6, 23, 17 }, 
		{ 6, 24,  0,  0, 18 }, 
		{ 6, 25,  7,  4, 19 }, 
		{ 7,  5,  7, 14, 20 }, 
		{ 7, 15,  7, 25, 21 }, 
		{ 7, 26,  8,  4, 22 }, 
		{ 8,  5,  8, 13, 23 }, 
		{ 8, 14,  8, 23, 24 }, 
		{ 8, 24,  9,  2, 25 }, 
		{ 9,  3,  9, 12, 26 }, 
		{ 9, 13,  9, 22, 27 }, 
		{ 9, 23,  0,  0, 28 }, 
		{ 9, 24, 10,  3, 29 }, 
		{10,  4, 10, 13, 30 }, 
		{10, 14, 10, 23, 31 }, 
		{10, 24, 11, 11, 32 }, 
		{11, 12, 11, 21, 33 }, 
		{11, 22, 12,  1, 34 }, 
		{12,  2, 12, 11, 35 }, 
		{12, 12, 12, 21, 36 }, 
		{12, 22,  0,  0, 37 }, 
		{12, 23, 12, 31, 38 }
	};
}
