package app.zodiac;

import app.calendar.DrawableRes;
import app.calendar.cache.CalendarData;
import calendar.ganji.GanjiCalendar;

public abstract class ZodiacAnimal {

	private static final int[] dayResIds = { 
		DrawableRes.zodiac_mouse, DrawableRes.zodiac_cow, DrawableRes.zodiac_tiger,
		DrawableRes.zodiac_rabbit, DrawableRes.zodiac_dragon, DrawableRes.zodiac_snake,
		DrawableRes.zodiac_horse, DrawableRes.zodiac_ram, DrawableRes.zodiac_monkey,
		DrawableRes.zodiac_chicken, DrawableRes.zodiac_dog, DrawableRes.zodiac_pig
	};

	/** <p> 밤 이미지 */
	private static final int[] nightResIds = { 
		DrawableRes.zodiac_mouse_night, DrawableRes.zodiac_cow_night,	DrawableRes.zodiac_tiger_night,
		DrawableRes.zodiac_rabbit_night, DrawableRes.zodiac_dragon_night, DrawableRes.zodiac_snake_night, 
		DrawableRes.zodiac_horse_night,	DrawableRes.zodiac_ram_night, DrawableRes.zodiac_monkey_night, 
		DrawableRes.zodiac_chicken_night, DrawableRes.zodiac_dog_night, DrawableRes.zodiac_pig_night
	};
	
	/** 특정 년/월/일의 띠(동물 그림) 이름을 반환 */
	public static String getAnimalName(int year, int month, int day) {
		return GanjiCalendar.zodiacNames[getAnimalIndex(year, month, day)];
	}
	
	/** 
	 * 특정 년/월/일의 띠(동물 그림)를 구함<br>
	 */
	public static String getAnimalName(int[] iDate) {
		return getAnimalName(iDate[ 0 ], iDate[ 1 ], iDate[ 2 ]);
	}
	
	/** 특정 년/월/일의 띠(동물 그림) 인덱스를 구한다 */
	public static int getAnimalIndex(int year, int month, int day) {
		
		int idx = -1;
		
		// January always takes the previous year's animal.
		if ( month == 1 ) {				// 1월은 전년도 띠
			idx = GanjiCalendar.zodiacIndex( year-1 );
		} else if ( month == 2 ) {
			int yearIndex = -1;
			int monIndex3 = -1;

			// The boundary table covers 1900 to 2050 only. Outside that range February falls back
			// to the year's own animal. monIndex3 is always 2 for February.
			if(year >= 1900 && year <= 2050) {
				yearIndex = year - 1900;
				monIndex3 = (month - 0x1) * 0x2;
			}
			
			// 2월은 해당 연도의 경계일 이전이면 전년도 띠
			if(yearIndex >= 0 && monIndex3 == 0x2) {
				// A February day before that year's boundary day takes the previous year's animal.
				if(day < CalendarData.yearBoundaries[yearIndex][monIndex3]) {
					idx = GanjiCalendar.zodiacIndex(year - 1);
				} else {
					idx = GanjiCalendar.zodiacIndex(year);
				}
			}
		}
		
		if ( idx == -1 ) {
			idx = GanjiCalendar.zodiacIndex( year );
		}
		
		return idx;
	}
	
	/** 특정 날의 띠 이름의 인덱스 */
	public static int getAnimalIndexOf(int[] iDate) {
		return getAnimalIndex(iDate[0], iDate[1], iDate[2]);
	}
	
	/**
	 * 지정된 띠 동물에 맞는 리소스 이미지 아이디를 반환한다 (true면 밤 이미지)
	 */
	public static int getAnimalResByIndex(boolean night, int animalIndex) {
		// 0x0c is 12, one slot per animal. Out-of-range indexes return 0.
		if (animalIndex >=0 && animalIndex < 0x0c) {
			int[] pResNumTbl = night ? nightResIds : dayResIds;
			return pResNumTbl[animalIndex];
		}
		return 0;
	}

	/** 지정된 날짜에 해당하는 동물 그림 반환 (night == true면 밤 이미지) */
	public static int getAnimalResForDate(boolean night, int year, int starMon, int day) {
		int[] pResNumTbl = night ? nightResIds : dayResIds;
		// A month or day of 0 or less uses the year's animal; otherwise the day branch index is
		// used. The index is not range-checked here.
		int pos = (starMon <= 0 || day <= 0) ? GanjiCalendar.zodiacIndex( year )
			: GanjiCalendar.dayBranchIndex( year, starMon, day );
		return pResNumTbl[pos];
	}
	
	/** 인자로 전달한 년도의 동물 리소스 반환 */
	public static int getAnimalResForYear(boolean night, int year) {
		return getAnimalResForDate(night, year, -1, -1);
	}
}
