/*
 * Builds one day's page for a day pager: a header with a mini calendar, week, lunar date, solar
 * term and sexagenary labels, then a sub-header with zodiac animals and signs, the holiday and
 * observance list, the day's schedules with photo thumbnails, and a large day tile. Static state
 * is shared by every instance and reference-counted through retain and release. Its parts are
 * label strings, colors, a per-year schedule cache, and the dateKey-to-EventInfo holiday maps,
 * which are filled one month at a time. Each instance is given its date through setDate, and then
 * onCreateView runs the bind steps in a fixed order, because later steps read the weekday,
 * lunarDate, hasHoliday and scheduleCount that earlier steps set. Clicks open a web dictionary
 * page, the event editor or the photo viewer, and a long click on the pen memo offers to edit or
 * delete it.
 */
package app.calendar.day;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdarex.hlc.svc.misc.HlcWebActivity;
import com.valdarex.hlc.svc.misc.photo.CkyImageViewPagerActivity;
import com.valdarex.hlc.svc.sub.day.HlcDayViewPagerActiviy;
import com.valdarex.hlc.svc.sub.etc.HlcEventEditActivity;
import com.valdarex.hlc.ui.view.CkyMiniCalendarView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.HtmlImageGetter;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;

import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;

import app.constants.ResourceTables;
import app.store.Category;
import app.store.CategoryCache;
import app.store.ImageFile;
import app.store.Settings2;
import app.zodiac.BirthFlower;
import app.zodiac.Birthstone;
import app.zodiac.BirthTree;
import app.zodiac.Zodiac;
import app.zodiac.ZodiacAnimal;
import app.base.BaseFragment;
import app.base.ResultListener;
import app.dialog.DialogHelper;
import draw.DrawCanvasFragment;
import screen.ScreenMetrics;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import app.calendar.cache.CalendarData;
import calendar.ganji.ConfigLoader;
import calendar.ganji.EmoticonInfo;
import calendar.ganji.GanjiCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public final class DayFragment extends BaseFragment implements
		OnClickListener, OnLongClickListener
{
	/**
	 * Count of retain calls not yet matched by release. The static fields below are loaded only
	 * when it rises from 0 and cleared only when it falls back to 0.
	 */
	private static int refCount;
	private static float miniCalendarTextSize;
	private static int bigDayGrayColor, bigDayRedColor, bigDayBlueColor;
	private static String yearLabel, monthLabel, solarLabel, lunarLabel, leapLabel;
	private static String repeatYearlyLabel, repeatMonthlyLabel;
	private static String[] todayPlusMinusLabels;
	/**
	 * Maps a year to the list of CalendarDate entries from CalendarEventStore.getYearEvents.
	 * bindSchedule fills it lazily, and refresh drops the current year so it is read again.
	 */
	private static SparseArray scheduleCache;
	/**
	 * Maps a dateKey to an EventInfo array. addEntry stores entries here when allDay is true, and
	 * bindEventInfo shows them in bold red and sets hasHoliday from them.
	 */
	private static HashMap solarEntries;
	/**
	 * Same key as solarEntries but holds entries whose allDay is false. They are shown in gray
	 * unless the title carries its own font color.
	 */
	private static HashMap lunarEntries;
	/**
	 * Holds year*100+month values that loadMonthEntries has already expanded. addEntry appends
	 * rather than replaces, so loading a month twice would list every title twice.
	 */
	private static HashSet loadedMonths;
	/**
	 * Each row is a [year, month, day] triple. Row i pairs with todayPlusMinusLabels[i], so both
	 * must keep the same order.
	 */
	private static int[][] anniversaryTable;
	private static HtmlImageGetter dayInfoImageGetter;
	private static HtmlImageGetter scheduleImageGetter;
	private static String imageDir;
	private static HlcDayViewPagerActiviy activity2;
	private static Resources resources2;
	
	/**
	 * The src holds a drawable resource number. Html.fromHtml passes it to dayInfoImageGetter to
	 * get the inline icon.
	 */
	private static final String birthflowerImgTag =
			"<img src=\"" + DrawableRes.icon_birthflower + "\"/>";
	private static final String birthstoneImgTag =
			"<img src=\"" + DrawableRes.icon_birthstone + "\"/>";
	private static final String birthtreeImgTag =
			"<img src=\"" + DrawableRes.icon_birthtree + "\"/>";
	
	/**
	 * Holds year, month 1–12 and day, and is written only by setDate. getSelectedDate returns this
	 * same array, not a copy.
	 */
	private final int[] selectedDate = new int[3];
	/**
	 * Scratch pair. fillZodiacIndex writes [year offset, term index] into it, and it is also
	 * handed to ConfigLoader.getHanshikDay.
	 */
	private final int[] zodiacBuffer = new int[2];
	private final Calendar calendar = LocaleUtils.getCalendar();
	
	private int position = -1;
	/**
	 * dateKey comes from LunarCalendar.encodeYmd. weekday is 0–6, with 0 and 6 colored red and
	 * blue. lastDayOfMonth is set by bindEventInfo before loadMonthEntries loops up to it.
	 */
	private int dateKey, weekday, lastDayOfMonth;
	private int scheduleCount;
	/**
	 * Set by bindHeader to [lunar year, month, day, leap flag], where 1 in the last slot marks a
	 * leap month. It is null when conversion fails, and bindDayView and bindSubHeader check for
	 * that.
	 */
	private int[] lunarDate;
	/**
	 * Pen memo image path and thumbnail path. bindDayView assigns them when the date's "pmf"
	 * setting is true, and savePenMemo, onClick and onLongClick reuse them.
	 */
	private String photoPath, thumbPath;
	private ImageView penMemoImage;
	private boolean hasHoliday;
	private CkyMiniCalendarView miniCalendar;
	private TextView dayNumberView; // 일짜 표시
	private TextView daySmallNumberView; // 펜메모적용시 열은 일짜 표시
	private TextView headerInfo11, headerInfo12;
	private TextView headerInfo21, headerInfo22;
	private TextView headerInfo31, headerInfo32, headerInfo33;
	private RelativeLayout headerRootLayout;
	private LinearLayout dayRootLayout;
	/**
	 * Photo row layouts that bindSchedule filled, kept so clearPhotoViews can recycle their
	 * bitmaps before a rebind or when the view is destroyed.
	 */
	private ArrayList photoViews; // 사진 뷰 recycle 용
	
	/**
	 * Grows the date's array by one through a copy, so entries stay in insertion order and the
	 * display order follows the order loadMonthEntries adds them. For example, a key holding 2
	 * entries gets a 3-slot array with info at index 2. The allDay flag alone picks which of the
	 * two maps is written.
	 */
	private void addEntry(int key, EventInfo info)
	{
		EventInfo[] infos;
		HashMap map = info.allDay ? this.solarEntries : this.lunarEntries;
		if ((infos = (EventInfo[]) map.get(key)) != null)
		{
			EventInfo[] newInfos = new EventInfo[infos.length + 1];
			System.arraycopy(infos, 0, newInfos, 0, infos.length);
			newInfos[infos.length] = info;
			map.put(key, newInfos);
		}
		else
		{
			infos = new EventInfo[] {
				info
			};
			map.put(key, infos);
		}
	}
	
	/**
	 * Adds a named observance with allDay false, so it always lands in lunarEntries and never
	 * marks the day as a holiday. Callers pass the zero-based month.
	 */
	private void addSpecialDay(String title, int y, int m, int d, int key,
			int[] lunarParts)
	{
		int[] solarParts = new int[] {
				y, m, d
		};
		EventInfo info = new EventInfo(0, solarParts, lunarParts, key, false,
				title);
		addEntry(key, info);
	}
	
	/**
	 * Interleaves the first two characters of each label into two lines: a bold character from
	 * label1 followed by one from label2. For example, "ab" and "XY" give bold a, X, a line break,
	 * then bold b, Y. Both labels need at least two characters, or charAt throws.
	 */
	private String twoLineLabel(String label1, String label2)
	{
		char c1, c2;
		StringBuilder sb = new StringBuilder();
		sb.append("<b>").append((c1 = label1.charAt(0))).append("</b>");
		sb.append((c2 = label2.charAt(0)));
		sb.append("<b><br>").append((c1 = label1.charAt(1))).append("</b>");
		sb.append((c2 = label2.charAt(1)));
		return sb.toString();
	}
	
	/**
	 * Reads weekday and lunarDate from bindHeader, hasHoliday from bindEventInfo and scheduleCount
	 * from bindSchedule, so onCreateView calls it last.
	 */
	private void bindDayView()
	{
		RelativeLayout dayViewRoot = (RelativeLayout) dayRootLayout
				.findViewById(ViewIds.dayLayout);
		final View dayNumberBg = dayViewRoot
				.findViewById(ViewIds.dayNumberBg);
		// 00. 날짜
		dayNumberView = (TextView) dayViewRoot.findViewById(ViewIds.dayNumber);
		dayNumberView.setText(String.valueOf(selectedDate[2]));
		dayNumberView.setOnClickListener(this);
		daySmallNumberView = (TextView) dayViewRoot
				.findViewById(ViewIds.daySmallNumber);
		// 01. 요일
		TextView dayOfWeek = (TextView) dayViewRoot
				.findViewById(ViewIds.dayOfWeek);
		dayOfWeek.setText(LunarCalendar.hanjaDayOfWeekNames[weekday]);
		// 02. 오늘
		TextView dayToday = (TextView) dayViewRoot
				.findViewById(ViewIds.dayToday);
		// 마침 오늘이라면
		if (dateKey == LunarCalendar.yyyymmdd)
		{
			dayToday.setText(ResourceIds.today);
			dayToday.setTextColor(resources2
					.getColor(ColorRes.allevents_today_text));
			dayToday.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			dayToday.setVisibility(View.VISIBLE);
		}
		// 오늘 기준 몇일 전/후 표시
		else
		{
			// selectedDate[] 가 주요 날짜와 일치하면
			String plusminus = null;
			// The first matching row wins, and its index selects the label of the same position.
			for (int i = 0; i < anniversaryTable.length; i++)
			{
				int[] anniversary = anniversaryTable[i];
				if (selectedDate[2] == anniversary[2]
						&& selectedDate[1] == anniversary[1]
						&& selectedDate[0] == anniversary[0])
				{
					plusminus = todayPlusMinusLabels[i];
					break;
				}
			}
			if (plusminus != null)
			{
				dayToday.setText(plusminus);
				dayToday.setTextColor(resources2
						.getColor(ColorRes.allevents_today_plusminus_text));
				dayToday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				dayToday.setVisibility(View.VISIBLE);
			}
			else if (dayToday.getVisibility() != View.GONE)
			{
				dayToday.setVisibility(View.GONE);
			}
		}
		// 03. 일짜 배경
		int bgRes, fgColor;
		// A day listed in solarEntries is colored like a Sunday. refresh repeats this same
		// three-way choice.
		if (weekday == 0 || hasHoliday) // 공휴일 or 일요일
		{
			bgRes = DrawableRes.circle_bigday_ltred;
			fgColor = bigDayRedColor;
		}
		else if (weekday == 6) // 토요일
		{
			bgRes = DrawableRes.circle_bigday_ltblue;
			fgColor = bigDayBlueColor;
		}
		else
			// 평일
		{
			bgRes = DrawableRes.circle_bigday_ltgray;
			fgColor = bigDayGrayColor;
		}
		dayNumberBg.setBackgroundResource(bgRes);
		dayNumberView.setTextColor(fgColor);
		dayOfWeek.setTextColor(fgColor);
		// 04. 음력 날짜의 달 모양 아이콘
		TextView moonPhaseText = (TextView) dayViewRoot
				.findViewById(ViewIds.moonPhaseText);
		ImageView moonPhaseIcon = (ImageView) dayViewRoot
				.findViewById(ViewIds.moonPhaseIcon);
		// The moon phase icon is keyed by the lunar day of month and is hidden when there is no
		// lunar date or no entry for that day.
		EmoticonInfo emoticonInfo = lunarDate != null
				? EmoticonInfo.byDay(lunarDate[2])
				: null;
		if (emoticonInfo != null)
		{
			if (!TextUtils.isEmpty(emoticonInfo.text))
			{
				moonPhaseText.setText(emoticonInfo.text);
				moonPhaseText.setVisibility(View.VISIBLE);
			}
			else
			{
				moonPhaseText.setVisibility(View.GONE);
			}
			moonPhaseIcon.setImageResource(emoticonInfo.iconRes);
			moonPhaseIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			moonPhaseText.setVisibility(View.GONE);
			moonPhaseIcon.setVisibility(View.GONE);
		}
		// 05. 일정
		TextView dayScheduleCount = (TextView) dayViewRoot
				.findViewById(ViewIds.dayScheduleCount);
		if (scheduleCount > 0)
		{
			String scheduleText = String.format("일정 <big><b>%d</b></big>",
					scheduleCount);
			dayScheduleCount.setText(Html.fromHtml(scheduleText));
			dayScheduleCount.setTextColor(fgColor);
			dayScheduleCount.setVisibility(View.VISIBLE);
		}
		else
		{
			dayScheduleCount.setVisibility(View.GONE);
		}
		// 6. 아이콘표시
		ImageView imgDayIcon = (ImageView) dayViewRoot
				.findViewById(ViewIds.imgDayIcon);
		// 펜메모적용을 위해서 생성해 둠.
		penMemoImage = (ImageView) dayViewRoot
				.findViewById(ViewIds.imgDayPenMemo);
		penMemoImage.setOnClickListener(this);
		penMemoImage.setOnLongClickListener(this);
		int posId = -1;
		// The month is passed zero-based. The array must cover 31 days, and its stored values are
		// one-based, so 0 gives posId −1 and no icon. For example, a stored 3 shows
		// ResourceTables.iconIds[2].
		int[] markArr = Settings2.getMicArrayByPos(selectedDate[0],
				selectedDate[1] - 1);
		// 아이콘이 설정되어 있을 경우
		if (markArr != null && markArr.length >= 31
				&& (posId = markArr[selectedDate[2] - 1] - 1) >= 0)
		{
			// 아이콘 설정
			imgDayIcon.setVisibility(View.VISIBLE);
			imgDayIcon.setImageResource(ResourceTables.iconIds[posId]);
		}
		else
		{
			imgDayIcon.setVisibility(View.GONE);
		}
		// 펜메모 적용 가능한 경우
		if (posId < 0
				&& Settings2.getBoolean("pmf" + dateKey, false))
		{
			// A pen memo is considered only when no icon was chosen. Both files must exist and the
			// thumbnail must decode, otherwise control falls through to the code that hides the
			// memo.
			photoPath = imageDir + "pmf" + dateKey + ".png";
			thumbPath = photoPath + "_thumb";
			// 펜메모 이미지가 파일로 존재하는 경우
			if (FileUtils.isFile(photoPath) && FileUtils.isFile(thumbPath))
			{
				Bitmap bm = BitmapFactory.decodeFile(thumbPath);
				if (bm != null)
				{
					// 아이콘 설정
					penMemoImage.setImageBitmap(bm);
					// 날짜와 펜메모 아이콘 표시
					daySmallNumberView.setText(String.valueOf(selectedDate[2]));
					daySmallNumberView.setVisibility(View.VISIBLE);
					daySmallNumberView.setOnClickListener(this);
					penMemoImage.setVisibility(View.VISIBLE);
					dayNumberView.setVisibility(View.GONE);
					// The early return keeps the small day number and the memo image visible.
					// Every other path ends in the reset below.
					return;
				}
			}
		}
		// 펜메모/아이콘 표시 안함
		daySmallNumberView.setVisibility(View.GONE);
		penMemoImage.setVisibility(View.GONE);
		dayNumberView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * lastDayOfMonth is assigned before loadMonthEntries because that loop reads it as its upper
	 * bound.
	 */
	private void bindEventInfo()
	{
		// 01. 휴일/기념일
		TextView txtHolidayAnniversary = (TextView) dayRootLayout
				.findViewById(ViewIds.txtHolidayAnniversary);
		txtHolidayAnniversary.setClickable(true);
		txtHolidayAnniversary.setOnClickListener(this);
		// 일 수 차이 계산을 위한 이달의 길이 계산
		this.lastDayOfMonth = LunarCalendar2.getLastDayOfMonth(
				selectedDate[0], selectedDate[1]);
		// 휴일, 기념일 데이터를 읽어오기
		loadMonthEntries();
		// 당일의 기본 휴일 정보
		EventInfo[] solarArr = (EventInfo[]) solarEntries.get(dateKey);
		String solarInfo = null;
		// Entries from solarEntries are joined with line breaks. Any one of them marks the day as
		// a holiday for the tile color.
		if (solarArr != null && solarArr.length > 0)
		{
			StringBuilder holiday = null;
			int cnt, len = solarArr.length;
			for (cnt = 0; cnt < len; cnt++)
			{
				EventInfo holidayInfo = solarArr[cnt];
				if (holiday == null)
					holiday = new StringBuilder();
				else
					holiday.append("<br>");
				holiday.append("<b><font color=#971b10>");
				holiday.append(holidayInfo.title);
				holiday.append("</font></b>");
			}
			solarInfo = holiday.toString();
			hasHoliday = true;
		}
		else
		{
			hasHoliday = false;
		}
		// 당일의 기념일
		EventInfo[] lunarArr = (EventInfo[]) lunarEntries.get(dateKey);
		String lunarInfo = null;
		if (lunarArr != null)
		{
			StringBuilder sb = null;
			int cnt, len = lunarArr.length;
			for (cnt = 0; cnt < len; cnt++)
			{
				EventInfo anniversaryInfo = lunarArr[cnt];
				if (sb == null)
					sb = new StringBuilder();
				else
					sb.append("<br>");
				// A title that already has a font color keeps its own color. For example, the
				// purple or gold observances added in loadMonthEntries keep their color.
				if (anniversaryInfo.title.contains("<font color"))
				{
					sb.append(anniversaryInfo.title);
				}
				else
				{
					sb.append("<font color=#333333>");
					sb.append(anniversaryInfo.title);
					sb.append("</font>");
				}
			}
			lunarInfo = sb != null ? sb.toString() : null;
		}
		// 두 정보 모두 있을 경우
		if (solarInfo != null && lunarInfo != null)
		{
			txtHolidayAnniversary.setText(Html.fromHtml(solarInfo + "<br>"
					+ lunarInfo));
			txtHolidayAnniversary.setVisibility(View.VISIBLE);
		}
		// 한 가지 정보라도 있을 경우
		else if(solarInfo != null || lunarInfo != null) {
			txtHolidayAnniversary.setText(Html.fromHtml(solarInfo != null
					? solarInfo
					: lunarInfo));
			txtHolidayAnniversary.setVisibility(View.VISIBLE);
		}
		// 두 정보 모두 없을 경우
		else
		{
			txtHolidayAnniversary.setVisibility(View.GONE);
		}
		// 02. 해당연도의 일수
		// 전체 해당달의 일수
		TextView dayInfo11 = (TextView) dayRootLayout
				.findViewById(ViewIds.dayInfo11);
		TextView dayInfo12 = (TextView) dayRootLayout
				.findViewById(ViewIds.dayInfo12);
		// For example, day 12 of a 30-day month shows 30 days with 18 remaining, while day 30
		// shows the last-day text instead of a count.
		dayInfo11.setText(Html.fromHtml(lastDayOfMonth == selectedDate[2]
				// 달의 마지막 날이면 마지막 날 표시
				? String.format("%d<small>일 중</small> <b>마지막 날</b>",
				lastDayOfMonth)
						// 그렇지 않을 경우는 남은 날 표시
				: String.format("%d<small>일 중</small> %d<small>일 남음</small>",
						lastDayOfMonth, lastDayOfMonth - selectedDate[2])));
		// 해당년의 지난 날과 남은 날
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		// calendar was set by setDate, so these values belong to the selected date. For example,
		// day 32 of a 365-day year shows 333 remaining.
		int daysInYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		dayInfo12.setText(Html.fromHtml(String.format(
				"<b>%d</b><small>일</small>/%d<small>일</small> (%d<small>일 남음</small>)",
				dayOfYear, daysInYear, daysInYear - dayOfYear)));
		// 03. 오늘의 꽃, 보석, 나무 정보
		TextView dayInfo21 = (TextView) dayRootLayout
				.findViewById(ViewIds.dayInfo21);
		TextView dayInfo22 = (TextView) dayRootLayout
				.findViewById(ViewIds.dayInfo22);
		String[] birthFlowerFeatures = BirthFlower.getFlower(selectedDate[0],
				selectedDate[1], selectedDate[2]);
		// A flower name or meaning of five or more characters is wrapped in small so the line
		// fits.
		String flowerName = birthFlowerFeatures[0].length() >= 5
				? "<small>" + birthFlowerFeatures[0] + "</small>"
				: birthFlowerFeatures[0];
		String flowerMeaning = birthFlowerFeatures[1].length() >= 5
				? "<small>" + birthFlowerFeatures[1] + "</small>"
				: birthFlowerFeatures[1];
		dayInfo21.setText(Html.fromHtml(
				String.format("%s<b>%s</b>(%s)", birthflowerImgTag,
						flowerName, flowerMeaning),
				dayInfoImageGetter, null));
		// 04. 탄생석, 탄생목
		String[] birthStoneInfo = Birthstone.getBirthstone(selectedDate[1]);
		BirthTree birthTread = BirthTree.forDate(selectedDate[1],
				selectedDate[2]);
		dayInfo22.setText(Html.fromHtml(String.format("%s <b>%s</b>&nbsp;&nbsp;%s <b>%s</b>",
				birthstoneImgTag,
				birthStoneInfo[0],
				birthtreeImgTag,
				birthTread.name),
				dayInfoImageGetter,
				null));
	}
	
	/**
	 * Besides filling the header, it sets weekday and lunarDate, which the later bind steps read.
	 */
	private void bindHeader()
	{
		// 00. 미니 달력 보기
		miniCalendar = (CkyMiniCalendarView) headerRootLayout
				.findViewById(ViewIds.miniCalendar);
		miniCalendar.setTextSize((int) miniCalendarTextSize);
		// The header height is forced to the mini calendar's default width.
		headerRootLayout.getLayoutParams().height = CkyMiniCalendarView.defaultWidth;
		miniCalendar.setTitle(selectedDate[0] + yearLabel + selectedDate[1]
				+ monthLabel);
		miniCalendar.updateDate(selectedDate[0], selectedDate[1],
				selectedDate[2]);
		// 1. 해당일자
		headerInfo11 = (TextView) headerRootLayout
				.findViewById(ViewIds.headerInfo11);
		// 2. 해당주차
		headerInfo12 = (TextView) headerRootLayout
				.findViewById(ViewIds.headerInfo12);
		// 3. 음력정보
		headerInfo21 = (TextView) headerRootLayout
				.findViewById(ViewIds.headerInfo21);
		// 4. 24절기
		headerInfo22 = (TextView) headerRootLayout
				.findViewById(ViewIds.headerInfo22);
		// 5.간지
		headerInfo31 = (TextView) headerRootLayout
				.findViewById(ViewIds.headerInfo31);
		// 6.간지
		headerInfo32 = (TextView) headerRootLayout
				.findViewById(ViewIds.headerInfo32);
		// 7.간지
		headerInfo33 = (TextView) headerRootLayout
				.findViewById(ViewIds.headerInfo33);
		// Calendar.DAY_OF_WEEK runs 1–7 starting with Sunday, so subtracting 1 gives 0 for Sunday
		// and 6 for Saturday.
		weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		String dayOfWeekFullName = LunarCalendar.dayOfWeekNames[weekday];
		String[] dayLabels = CalendarData
				.getDayLabels(activity2, selectedDate[1], selectedDate[2]);
		String firstDayName = dayLabels[0];
		// Only slots 0 and 2 of getDayLabels are shown, on the line under the date.
		String secondDayName = dayLabels[2];
		headerInfo11.setText(Html.fromHtml("<big><b>" + selectedDate[1] + "월 "
				+ selectedDate[2] + "일 </b></big><br>" + firstDayName + " "
				+ secondDayName));
		int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
		headerInfo12.setText(Html
				.fromHtml("<b>" + weekOfYear + "</b>주차<br>" + dayOfWeekFullName));
		// 3. 음력정보
		String[] monthLabels = null;
		StringBuilder lunarSb = new StringBuilder();
		lunarDate = LunarCalendar2.solarToLunarFull(selectedDate[0],
				selectedDate[1], selectedDate[2]);
		if (lunarDate != null)
		{
			lunarSb.append(lunarDate[0]);
			lunarSb.append("년 ");
			lunarSb.append(lunarDate[1]);
			lunarSb.append("월 ");
			lunarSb.append(lunarDate[2]);
			lunarSb.append("일 (");
			lunarSb.append(lunarDate[3] == 1 ? leapLabel : lunarLabel);
			lunarSb.append(')');
			// Month labels are looked up with the lunar month when one is known. Otherwise the
			// solar month is passed for both arguments.
			monthLabels = CalendarData.getMonthLabels(activity2, lunarDate[1],
					selectedDate[1]);
		}
		// 음력을 구할 수 없을 경우
		else
		{
			monthLabels = CalendarData.getMonthLabels(activity2,
					selectedDate[1], selectedDate[1]);
		}
		headerInfo21.setText(Html.fromHtml(lunarSb.toString()));
		// 4. 24절기
		headerInfo22.setText(String.format("%s\n%s", monthLabels[0],
				monthLabels[1]));
		// 5. 간지
		try
		{
			// When the lunar year is still behind the solar year, the previous year's sexagenary
			// name is used. For example, a January date whose lunar year is the previous year uses
			// that previous year. The year name is always computed for March 1 of the chosen year.
			int ganjiYear = lunarDate[0] < selectedDate[0]
					? selectedDate[0] - 1
					: selectedDate[0];
			String yearGanjiHangul = GanjiCalendar.yearGanjiHangul(ganjiYear, 3,
					1);
			String yearGanjiHanja = GanjiCalendar.yearGanjiHanja(ganjiYear, 3,
					1);
			String dayGanjiHanja = GanjiCalendar.dayGanjiHanja(
					selectedDate[0], selectedDate[1], selectedDate[2]);
			String dayGanjiHangul = GanjiCalendar.dayGanjiHangul(
					selectedDate[0], selectedDate[1], selectedDate[2]);
			String monthGanjiHangul = null;
			String monthGanjiHanja = null;
			// Walks from day 1 to the selected day while tracking the lunar day. It increments
			// locally up to 29 and calls solarToLunar again after that to cross month ends. The
			// month name is taken on the first step and again on each lunar day 1. For example, if
			// lunar day 1 falls on the 12th and the 20th is selected, the name computed for the
			// 12th is shown.
			int curDay = 1;
			int[] tempLunar = null;
			while (curDay <= selectedDate[2])
			{
				if (tempLunar != null && tempLunar[2] < 29)
					tempLunar[2]++;
				else
					tempLunar = LunarCalendar2.solarToLunar(selectedDate[0],
							selectedDate[1], curDay);
				if (monthGanjiHangul == null || tempLunar[2] == 1)
				{
					monthGanjiHangul = GanjiCalendar.monthGanjiHangul(
							selectedDate[0], selectedDate[1], curDay);
					monthGanjiHanja = GanjiCalendar.monthGanjiHanja(
							selectedDate[0], selectedDate[1], curDay);
				}
				curDay++;
			}
			headerInfo31.setText(Html.fromHtml(twoLineLabel(yearGanjiHangul,
					yearGanjiHanja)));
			headerInfo32
					.setText(Html.fromHtml(twoLineLabel(monthGanjiHangul,
							monthGanjiHanja)));
			headerInfo33.setText(Html.fromHtml(twoLineLabel(dayGanjiHanja,
					dayGanjiHangul)));
		}
		// 환력 년 정보를 구할 수 없을 경우
		catch (Exception e)
		{
			// Any exception in the sexagenary block, including reading a null lunarDate, blanks
			// all three labels and is logged.
			headerInfo31.setText(null);
			headerInfo32.setText(null);
			headerInfo33.setText(null);
			LogUtils.logException(e);
		}
	}
	
	private void bindSchedule()
	{
		// 01. 연별 일정 리스트 얻기
		ArrayList entries = (ArrayList) scheduleCache
				.get(selectedDate[0]);
		// A year's events are fetched once and then reused for every day of that year until
		// refresh removes them.
		if (entries == null)
		{
			entries = CalendarEventStore
					.getInstance(activity2)
					.getYearEvents(selectedDate[0]);
			scheduleCache.put(selectedDate[0], entries);
		}
		// 사진 보기 생성했던 포토 뷰들을 clear 부터 해야 된다
		clearPhotoViews();
		// 02. 일자별 일정 리스트 얻기
		TextView scheduleHeader = (TextView) dayRootLayout
				.findViewById(ViewIds.dayScheduleHeader);
		LinearLayout scheduleGroup = (LinearLayout) dayRootLayout
				.findViewById(ViewIds.dayScheduleList);
		// Both the list and the count start empty, so a rebind from refresh does not double them.
		scheduleGroup.removeAllViews();
		scheduleCount = 0;
		if (!entries.isEmpty())
		{
			CalendarDate entry;
			String scheduleComment, scheduleColorText;
			for (int i = 0, len = entries.size(); i < len; i++)
			{
				entry = (CalendarDate) entries.get(i);
				// 선택된 날짜와 일치하는 음력/양력 일정만 선택함
				CalendarEvent info;
				// Solar entries match on month and day only, so they appear every year. Lunar
				// entries match altDate against lunarDate, and type 2 matches only leap months
				// while other lunar types match only non-leap months.
				if (entry.calendarType == 0)
				{
					if (selectedDate[2] != entry.date[2]
							|| selectedDate[1] != entry.date[1])
					{
						continue;
					}
					scheduleComment = solarLabel;
					scheduleColorText = "#ea9999";
				}
				else
				{
					if (lunarDate[2] != entry.altDate[2]
							|| lunarDate[1] != entry.altDate[1])
					{
						continue;
					}
					else if (lunarDate[3] != (entry.calendarType == 2
							? 1
							: 0))
					{
						continue;
					}
					scheduleComment = lunarLabel;
					scheduleColorText = "#a4c2f4";
				}
				scheduleCount++;
				// 반복 일정의 시작 전이면 표시하지 않음
				if ((info = entry.info) != null)
				{
					// A repeating event is hidden before it starts. Yearly events start from their
					// start year, and monthly events from their start year and month. For example,
					// a monthly event starting in May is hidden in April of that year and shown
					// from June on.
					if (info.isYearlyRepeat())
					{
						if (info.solarParts[0] > selectedDate[0])
						{
							continue;
						}
					}
					else if (info.isMonthlyRepeat())
					{
						if (info.solarParts[0] > selectedDate[0]
								|| info.solarParts[0] == selectedDate[0]
										&& info.solarParts[1] > selectedDate[1])
						{
							continue;
						}
					}
				}
				StringBuilder sb = new StringBuilder();
				// 일정목록
				sb.append("<font color=#666666><b>\u2022</b> ");
				sb.append("<img src=\"");
				// The event's color index becomes the img src for scheduleImageGetter. Without
				// one, the rs_empty drawable is used.
				Integer colorIdx = info != null
						? CalendarEvent.findColorIndex(info.color)
						: null;
				if (colorIdx != null)
					sb.append(colorIdx);
				else
					sb.append(DrawableRes.rs_empty);
				sb.append("\"/>&nbsp;");
				sb.append(entry.description);
				sb.append("</font><br>");
				sb.append("&nbsp;&nbsp;&nbsp;<small><font color=");
				sb.append(scheduleColorText);
				sb.append('>');
				sb.append(scheduleComment);
				sb.append("</font>");
				// D 일수
				sb.append(" | D ");
				// The difference between the selected date and today's LunarCalendar date is
				// formatted with a sign. A negative value shows "+" and its absolute value, so −3
				// shows D +3, while 0 or a positive value shows "-" followed by the number.
				int dayDiff = LunarCalendar.dayDiff(
						selectedDate[0],
						selectedDate[1],
						selectedDate[2],
						LunarCalendar.year,
						LunarCalendar.month,
						LunarCalendar.day);
				if (dayDiff < 0)
				{
					sb.append("<font color=");
					sb.append("#ea9999");
					sb.append("><b>+</b></font><font color=#777777>");
					sb.append(dayDiff * -1);
				}
				else
				{
					sb.append("<font color=");
					sb.append("#a4c2f4");
					sb.append("><b>-</b></font><font color=#777777>");
					sb.append(dayDiff);
				}
				sb.append("</font>");
				if (info != null)
				{
					if (info.isYearlyRepeat())
					{
						sb.append(" | ");
						sb.append(repeatYearlyLabel);
					}
					else if (info.isMonthlyRepeat())
					{
						sb.append(" | ");
						sb.append(repeatMonthlyLabel);
					}
					// 카테고리
					Category category = CategoryCache
							.getById(info.category);
					if (category != null)
					{
						sb.append(" | <font color=#777777>#");
						sb.append(category.title);
						sb.append("</font>");
					}
					// 알람
					if (info.hasAlarmTime())
					{
						sb.append("<br>&nbsp;&nbsp;&nbsp;<font color=#99ea99>ALARM</font>&nbsp;");
						// timeParts[0] is hours before the event, shown as the on-time label when
						// it is 0. timeParts[1] picks AM or PM at 12 or above, and the hour from
						// getHour12 and the minutes in timeParts[2] are padded to two digits.
						if (info.timeParts[0] == 0)
						{
							sb.append("<b>정각</b>");
						}
						else
						{
							sb.append("<b>").append(info.timeParts[0])
									.append("</b>")
									.append("시간  전");
						}
						sb.append("&nbsp;&nbsp;")
								.append(info.timeParts[1] >= 12 ? "PM" : "AM")
								.append("&nbsp;");
						int hour = info.getHour12();
						if (hour < 10)
							sb.append('0');
						sb.append(hour);
						sb.append(" : ");
						if (info.timeParts[2] < 10)
							sb.append('0');
						sb.append(info.timeParts[2]);
					}
					// 메모
					if (!TextUtils.isEmpty(info.comment))
					{
						// Long memos are cut to 32 characters with a ".." suffix by
						// CursorUtils.truncateWithSuffix.
						String shortcutComment = CursorUtils.truncateWithSuffix(
								info.comment, 32, "..");
						sb.append("<br><br>&nbsp;&nbsp;&nbsp;<font color=#666666>")
								.append(shortcutComment).append("</font>");
					}
					sb.append("</small>");
				}
				// The item and its text both carry the CalendarDate as tag, so onClick can reach
				// entry.info and open the editor.
				LinearLayout layout = (LinearLayout) View.inflate(activity2,
						LayoutIds.day_schedule_item, null);
				layout.setTag(entry);
				layout.setOnClickListener(this);
				TextView scheduleTextView = (TextView) layout
						.findViewById(ViewIds.dayScheduleItem);
				scheduleTextView.setTag(entry);
				scheduleTextView.setText(Html.fromHtml(sb.toString(),
						scheduleImageGetter, null));
				scheduleTextView.setOnClickListener(this);
				// 일정사진 추가
				if (info != null && !TextUtils.isEmpty(info.option))
				{
					int[] thumbnailViewIds = new int[] {
							ViewIds.eventPhoto01, ViewIds.eventPhoto02,
							ViewIds.eventPhoto03, ViewIds.eventPhoto04,
							ViewIds.eventPhoto05, ViewIds.eventPhoto06,
							ViewIds.eventPhoto07, ViewIds.eventPhoto08,
							ViewIds.eventPhoto09, ViewIds.eventPhoto10
					};
					int thumbWidth;
					// The screen width minus 37 density units of margins is shared by the
					// thumbnails. For example, a width of 1080 at density 3 leaves 969 pixels.
					int totalWidth = ScreenMetrics.getScreenWidth()
							- ScreenMetrics.density * 6
							- ScreenMetrics.density * 6; // margin
					totalWidth -= ScreenMetrics.density * 20; // Right(Text Width)
					totalWidth -= ScreenMetrics.density * 5; // 마지막 사진의 오른쪽 margin
					int maxImageWidth = ScreenMetrics.density * 32;
					int margin = ScreenMetrics.density * 4;
					int roundWidth = ScreenMetrics.density * 5;
					ImageFile.initDirectory(activity2);
					try
					{
						JSONObject jsonObj = CursorUtils
								.parseJsonObject(info.option);
						if (jsonObj.has("photo"))
						{
							JSONArray jsonArr = (JSONArray) jsonObj
									.get("photo");
							int photoCount = jsonArr.length();
							if (photoCount > 0)
							{
								RoundedImageView photoView;
								LinearLayout photoLayout = null;
								LinearLayout.LayoutParams params;
								// Each thumbnail gets an equal share after margins, capped at 32
								// density units. With 969 pixels, density 3 and 4 photos the share
								// is (969−48)/4=230, so the cap of 96 applies. With 10 photos it
								// is (969−120)/10=84.
								thumbWidth = Math.min(maxImageWidth,
										(totalWidth - photoCount * margin)
												/ photoCount);
								params = new LinearLayout.LayoutParams(
										thumbWidth, thumbWidth);
								params.rightMargin = margin;
								// 사진 화면으로 넘겨줄 경로 목록
								final ArrayList<String> photoPathList = new ArrayList<String>(
										10);
								Bitmap bitmap = null;
								ImageFile photoData;
								for (int j = 0; j < photoCount; j++)
								{
									photoData = new ImageFile(
											jsonArr.getJSONObject(j));
									// 저장된 썸네일 파일이 있을경우
									if (FileUtils.existsAs(
											photoData.thumbPath, false))
										bitmap = BitmapFactory
												.decodeFile(photoData.thumbPath);
									else
										bitmap = null;
									if (bitmap == null)
									{
										// 사진 열기
										Bitmap bitmap2 = BitmapUtils
												.decodeScaled(photoData.path);
										if (bitmap2 != null)
											bitmap = BitmapUtils.squareThumbnail(bitmap2);
										BitmapUtils
												.recycle(bitmap2);
									}
									// 사진 레이아웃 설정(첫번째만 생성된다)
									if (photoLayout == null)
									{
										// The photo row is the item's second child. It is tagged
										// and registered only once per event, on the first photo.
										photoLayout = (LinearLayout) layout
												.getChildAt(1);
										photoLayout
												.setTag(entry);
										photoLayout.setOnClickListener(this);
										// recycle 을 위해 보관
										if (photoViews == null)
											photoViews = new ArrayList();
										photoViews.add(photoLayout);
									}
									photoPathList.add(photoData.path);
									// 레이아웃이 설정된 사진 뷰 생성
									photoView = new RoundedImageView(
											activity2);
									photoView.setId(thumbnailViewIds[j]);
									// Tag −1 holds the photo's index and tag −2 the shared path
									// list, and onClick reads both back.
									photoView.setTag(-1, Integer.valueOf(j));
									photoView.setTag(-2, photoPathList);
									photoView.setImageBitmap(bitmap);
									photoView.setAdjustViewBounds(true);
									photoView.setScaleType(ScaleType.CENTER_CROP);
									photoView.setCornerRadius(roundWidth);
									photoView.setBorderWidth(1f);
									photoView.setBorderColor(0x33333333);
									photoView.setOnClickListener(this);
									// 모든 포토뷰에 설정된 레이아웃으로 추가
									photoLayout.addView(photoView, params);
								}
							}
						}
					}
					catch (Exception e)
					{
						LogUtils.logException(e);
					}
				}
				scheduleGroup.addView(layout, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
		}
		// The header and the list are hidden together when no schedule matched the day.
		int visibility = scheduleCount > 0 ? View.VISIBLE : View.GONE;
		scheduleHeader.setVisibility(visibility);
		scheduleGroup.setVisibility(visibility);
	}
	
	private void bindSubHeader()
	{
		// 01. 띠, 자리 정보
		RelativeLayout subHeaderLayout = (RelativeLayout) dayRootLayout
				.findViewById(ViewIds.subHeaderLayout);
		TextView zodiacText = (TextView) subHeaderLayout
				.findViewById(ViewIds.zodiac);
		TextView zodiacSignText = (TextView) subHeaderLayout
				.findViewById(ViewIds.constellation);
		TextView txtWithoutSohn = (TextView) subHeaderLayout
				.findViewById(ViewIds.txtWithoutSohn);
		TextView txtJeolgi = (TextView) subHeaderLayout
				.findViewById(ViewIds.jeolgi);
		// The year animal comes from ZodiacAnimal, and the day animal comes from
		// GanjiCalendar.dayBranchIndex for the exact date.
		int zodiacIndex = ZodiacAnimal.getAnimalIndexOf(selectedDate);
		String yearSymbolHangul = GanjiCalendar.zodiacNames[zodiacIndex];
		String daySymbolHangul = GanjiCalendar.zodiacNames[GanjiCalendar
				.dayBranchIndex(selectedDate[0], selectedDate[1],
						selectedDate[2])];
		zodiacText.setText(Html.fromHtml(String.format(
				"%s<small>의</small>해▪%s<small>의</small>날", yearSymbolHangul,
				daySymbolHangul)));
		// The flag comes from app.isDarkTheme and is passed unchanged to both icon lookups.
		boolean isDayMode = app.isDarkTheme();
		// 띠 아이콘 - 해의 띠
		ImageView zodiacYearIcon = (ImageView) dayRootLayout
				.findViewById(ViewIds.zodiacYearIcon);
		zodiacYearIcon.setImageResource(ZodiacAnimal
				.getAnimalResByIndex(isDayMode, zodiacIndex));
		// 띠 아이콘 - 날의 띠
		ImageView zodiacDayIcon = (ImageView) dayRootLayout
				.findViewById(ViewIds.zodiacDayIcon);
		zodiacDayIcon.setImageResource(ZodiacAnimal.getAnimalResForDate(
				isDayMode, selectedDate[0], selectedDate[1], selectedDate[2]));
		// 별자리 정보
		Pair<String, String[]> constellationPair = Zodiac.getZodiac(
				selectedDate[0], selectedDate[1], selectedDate[2]);
		if (constellationPair != null
				&& !CursorUtils.isNullOrEmptyStrings(constellationPair.second))
		{
			zodiacSignText.setText(constellationPair.second[0]);
		}
		boolean showJeolgi = false;
		// 24 절기 구하기
		int zodiacYearI, zodiacI;
		// The month is passed zero-based and doubled, giving two solar-term slots per month. For
		// example, March 2024 gives [124, 4], so solarTermDays[124][4] is compared with the day,
		// and slot 5 is tried next. Years outside 1900–2050 give −1 and no term is shown.
		fillZodiacIndex(selectedDate[0], selectedDate[1] - 1, zodiacBuffer);
		zodiacYearI = zodiacBuffer[0];
		zodiacI = zodiacBuffer[1];
		if (zodiacYearI >= 0
				&& CalendarData.solarTermDays[zodiacYearI][zodiacI] == selectedDate[2])
		{
			txtJeolgi
					.setText(CalendarData.solarTermNames[zodiacI]);
			showJeolgi = true;
		}
		else
		// 절기가 아닐 경우는 다음 절기 확인
		{
			if (zodiacYearI >= 0
					&& zodiacI < CalendarData.solarTermDays[zodiacYearI].length - 1
					&& CalendarData.solarTermDays[zodiacYearI][zodiacI + 1] == selectedDate[2])
			{
				txtJeolgi
						.setText(CalendarData.solarTermNames[zodiacI + 1]);
				showJeolgi = true;
			}
		}
		// 손 없는 날 (음력 일자의 끝자리가 9 또는 0)
		if (lunarDate != null && lunarDate[2] > 0
				&& (lunarDate[2] % 10 == 0 || lunarDate[2] % 10 == 9))
		{
			// 절기가 있을 경우에만 구분선이 그려짐.
			if (showJeolgi == true)
			{
				subHeaderLayout.findViewById(ViewIds.rightDivider)
						.setVisibility(View.VISIBLE);
			}
			// 밑줄 그림
			txtWithoutSohn.setPaintFlags(txtWithoutSohn.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			txtWithoutSohn.setVisibility(View.VISIBLE);
		}
		
		// 리본
		// 2014년 이후 4월 16일에만 리본이 표시된다.
		ImageView imgEtcIcon = (ImageView) dayRootLayout
				.findViewById(ViewIds.imgEtcIcon);
		// The yellow ribbon is shown on 16 April of 2014 and every later year.
		if (selectedDate != null && selectedDate[2] == 16
				&& selectedDate[1] == 4 && selectedDate[0] >= 2014)
		{
			imgEtcIcon.setImageResource(DrawableRes.yellow_ribbon);
			imgEtcIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			imgEtcIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the first unmatched call loads the shared resources, because later calls return after
	 * incrementing the count. The current pager activity is captured for the inflation and the
	 * intents of every instance.
	 */
	public static void retain(Context context)
	{
		// 이전에 release 되지 않았다면 그냥 나간다
		if (refCount++ > 0)
			return;
		activity2 = HlcDayViewPagerActiviy.getInstance();
		Resources res = context.getResources();
		resources2 = res;
		// 00. 미니달력 관련
		miniCalendarTextSize = res.getDimension(DimenRes.minicalendar_textsize);
		// 01. day 관련 정보
		bigDayGrayColor = res.getColor(ColorRes.bigDayTextGray);
		bigDayRedColor = res.getColor(ColorRes.bigDayTextRed);
		bigDayBlueColor = res.getColor(ColorRes.bigDayTextBlue);
		// 02. 언어 별 표시
		yearLabel = res.getString(ResourceIds.year_);
		monthLabel = res.getString(ResourceIds.month);
		solarLabel = res.getString(ResourceIds.solar);
		lunarLabel = res.getString(ResourceIds.lunar);
		leapLabel = res.getString(ResourceIds.leap);
		// 03. 반복 일정 표시
		repeatYearlyLabel = res.getString(ResourceIds.repeatEveryYear);
		repeatMonthlyLabel = res.getString(ResourceIds.repeatMonthly);
		// 04. 일정 캐시
		scheduleCache = new SparseArray<>();
		// 05. 휴일/기념일 데이터
		solarEntries = new HashMap();
		lunarEntries = new HashMap();
		loadedMonths = new HashSet();
		anniversaryTable = new int[][] {
				LunarCalendar.daysPlus100, LunarCalendar.daysPlus200,
				LunarCalendar.daysPlus300, LunarCalendar.daysPlus700,
				LunarCalendar.daysMinus1100, LunarCalendar.daysMinus100,
				LunarCalendar.daysMinus300, LunarCalendar.daysMinus700
		};
		// The array from SolarTermIds.today_plusminus must have at least as many items as
		// anniversaryTable has rows.
		todayPlusMinusLabels = res.getStringArray(SolarTermIds.today_plusminus);
		// 06. 이미지 획득기
		dayInfoImageGetter = new HtmlImageGetter(
				res.getDimensionPixelSize(DimenRes.dayInfoIconWH));
		// scheduleImageGetter comes from CalendarEvent and draws the color dots named by the
		// schedule img tags.
		dayInfoImageGetter.setCacheEnabled(true);
		scheduleImageGetter = CalendarEvent.getDayScheduleDrawer();
		imageDir = FileUtils.getFilesSubDirPath(activity2,
				"image", true);
	}
	
	// 휴일, 기념일 데이터를 읽어온다.
	private synchronized void loadMonthEntries()
	{
		// 1회이상 load 된 년월이라면 다시 읽지 않는다
		int yyyymm = selectedDate[0] * 100 + selectedDate[1];
		// This guard runs before any work, so each month is expanded at most once per retain
		// cycle. The month is marked as loaded before the loop runs.
		if (loadedMonths.contains(yyyymm))
			return;
		loadedMonths.add(yyyymm);
		// 한달치 데이터를 일단 다 읽어오자
		int y = selectedDate[0];
		// m is the zero-based month used for table lookups and EventInfo parts. selectedDate[1]
		// stays one-based for the CalendarData calls.
		int m = selectedDate[1] - 1;
		int week = LunarCalendar.dayOfWeek(y, m + 1, 1);
		EventInfo holidayInfo;
		String name;
		Pair pair;
		// Indexed by the running week value. Each slot counts how often that weekday has occurred
		// so far this month, for example 3 on its third occurrence.
		final int[] weekCount = new int[8];
		if (m < 0 || m >= 12)
			m = 0;
		// One row per day of the month. Slot 2 onward holds flags, and dayNameLists holds the
		// names for the same day.
		final int[][] monthEntries = CalendarData.dayInfoTables[m];
		// Both keys are −1 outside their month and year ranges, which skips the Easter check and
		// the boknal check for that month.
		int anniversaryKey = anniversaryIndex(y, m);
		int boknalKey = solarTermIndex(y, m);
		int hanshik = ConfigLoader.getHanshikDay(y, m, this.zodiacBuffer);
		final SparseArray solarEvents = CalendarData.lunarSpecialDays;
		// The loop ends at lastDayOfMonth as set by bindEventInfo, and week wraps from 7 back to
		// 1.
		for (int day = 1; day <= lastDayOfMonth; day++, week = week == 7 ? 1
				: week + 1)
		{
			int dateKey = LunarCalendar.encodeYmd(y, selectedDate[1], day);
			int dayIndex = day - 1;
			final int[] lunarDate = LunarCalendar2.solarToLunarFull(y,
					selectedDate[1], day);
			// md packs the lunar month and day, for example lunar 8/15 gives 815, and is looked up
			// in lunarSpecialDays. Leap months are skipped.
			int md = lunarDate[1] * 100 + lunarDate[2];
			if ((pair = (Pair) solarEvents.get(md)) != null
					&& lunarDate[3] != 1)
			{
				// Lunar 12/29 is added only when daysInLunarMonth(y−1, 12, false) is 29, that is,
				// when 12/29 is that month's last day.
				if (md == 1229)
				{
					if (LunarCalendar2.daysInLunarMonth(y - 1, 12, false) == 29)
					{
						holidayInfo = new EventInfo(1, new int[] {
								y, m, day
						}, lunarDate, dateKey, true,
								(String) pair.first);
					}
					else
					{
						holidayInfo = null;
					}
				}
				else
				{
					// Bit 2 of the pair's int array decides allDay, and so decides whether the
					// entry marks the day as a holiday.
					holidayInfo = new EventInfo(1, new int[] {
							y, m, day
					}, lunarDate, dateKey,
							(((int[]) pair.second)[2] & 2) != 0,
							(String) pair.first);
				}
				if (holidayInfo != null)
					addEntry(dateKey, holidayInfo);
			}
			int[] monthEntry = monthEntries[dayIndex];
			// 기본 기념일/공휴일 데이터
			if (monthEntry[2] > 0)
			{
				// day 에 따른 여러개의 기념일/공휴일 처리
				if (monthEntry.length > 3)
				{
					// A row with n slots holds n−2 entries. For example, a row of length 5 runs j
					// from 0 to 2, reading flags from slots 2–4 and names 0–2.
					for (int j = 0, lenkey = monthEntry.length - 3; j <= lenkey; j++)
					{
						boolean flag = (monthEntries[dayIndex][j + 2]
								& 2) != 0;
						holidayInfo = new EventInfo(
								0,
								new int[] {
										y, m, day
								},
								lunarDate,
								dateKey,
								flag,
								CalendarData.dayNameLists[m][dayIndex][j]);
						addEntry(dateKey, holidayInfo);
					}
				}
				// day 에 따른 단일 기념일/공휴일 처리
				else if (monthEntry.length == 3)
				{
					// A single entry uses flag slot 2 and the first name.
					boolean flag = (monthEntry[2] & 2) != 0;
					holidayInfo = new EventInfo(
							0,
							new int[] {
									y, m, day
							},
							lunarDate,
							dateKey,
							flag,
							CalendarData.dayNameLists[m][dayIndex][0]);
					addEntry(dateKey, holidayInfo);
				}
			}
			// 대체공휴일
			if (CalendarData.isSubstituteHoliday(y, selectedDate[1], day))
			{
				// Substitute and temporary holidays are added with allDay true, so they color the
				// day red.
				name = "대체휴일";
				holidayInfo = new EventInfo(0, new int[] {
						y, m, day
				}, lunarDate, dateKey, true,
						name);
				addEntry(dateKey, holidayInfo);
			}
			// 임시공휴일
			if (CalendarData.isTempHoliday(y, selectedDate[1], day))
			{
				name = "임시공휴일";
				holidayInfo = new EventInfo(0, new int[] {
						y, m, day
				}, lunarDate, dateKey, true,
						name);
				addEntry(dateKey, holidayInfo);
			}
			// A special-day name from CalendarData, when present, is also added as a holiday.
			name = CalendarData.getSpecialDayName(y, selectedDate[1], day);
			if (name != null)
			{
				holidayInfo = new EventInfo(0, new int[] {
						y, m, day
				}, lunarDate, dateKey, true,
						name);
				addEntry(dateKey, holidayInfo);
			}
			// 초복, 중복, 말복 정보가 있을 경우
			if (boknalKey >= 0)
			{
				// boknalDays[key] holds three day numbers. Slots 0 and 1 are matched in July (m 6)
				// and slot 2 in August (m 7). The entries are added with allDay false.
				name = null;
				// 초복
				if (m == 6)
				{
					if (day == CalendarData.boknalDays[boknalKey][0])
					{
						name = "<font color=#9400D3>초복</font>";
					}
					// 중복
					else if (day == CalendarData.boknalDays[boknalKey][1])
					{
						name = "<font color=#9400D3>중복</font>";
					}
				}
				// 말복
				else if (m == 7)
				{
					if (day == CalendarData.boknalDays[boknalKey][2])
					{
						name = "<font color=#9400D3>말복</font>";
					}
				}
				if (name != null)
				{
					holidayInfo = new EventInfo(0, new int[] {
							y, m, day
					}, lunarDate, dateKey,
							false, name);
					addEntry(dateKey, holidayInfo);
				}
			}
			// 부활절정보
			if (anniversaryKey >= 0)
			{
				// 3,4 월에 존재하는 부활절을 검색함
				if (m == 2 || m == 3)
				{
					// 부활절과 일자 비교
					int[] easterDays = CalendarData.easterDays[anniversaryKey];
					// easterDays[key] holds a one-based month and a day, so it is compared with
					// selectedDate[1] rather than with m.
					if (day == easterDays[1] && selectedDate[1] == easterDays[0])
					{
						holidayInfo = new EventInfo(
								1,
								new int[] {
										y, m, day
								},
								lunarDate,
								dateKey,
								false,
								"<font color=#DAA520>부활절</font>");
						addEntry(dateKey, holidayInfo);
					}
				}
			}
			// 2015 - 2024 년의 특정일
			if (y >= 2015 && y <= 2024)
			{
				// Each specialDayPairs row is laid out as [count, month1, day1, month2, day2, …],
				// so l starts at 1 and steps by 2. specialDayNames[key][it] names each pair.
				int key = y - 2015;
				int dayCount = CalendarData.specialDayPairs[key][0];
				int mm, dd;
				for (int it = 0, l = 1; it < dayCount; it++, l = l + 2)
				{
					mm = CalendarData.specialDayPairs[key][l];
					dd = CalendarData.specialDayPairs[key][l + 1];
					if (mm == m + 1 && dd == day)
					{
						holidayInfo = new EventInfo(
								0,
								new int[] {
										y, m, day
								},
								lunarDate,
								dateKey,
								false,
								CalendarData.specialDayNames[key][it]);
						addEntry(dateKey, holidayInfo);
					}
				}
			}
			// 해당 요일의 n번째 날 이름을 표시
			// 특정 날의 이름을 넣어준다
			weekCount[week]++;
			// These observances are placed by the nth occurrence of a weekday value in a given
			// zero-based month. The last-week check below uses day+7>lastDayOfMonth: in a 31-day
			// month day 25 passes (32>31) and day 24 fails.
			if (m == 2)
			{
				if (week == 4 && weekCount[week] == 3)
					addSpecialDay("상공의날", y, m, day, dateKey,
							lunarDate);
				if (week == 6 && weekCount[week] == 4 && y >= 2016)
					addSpecialDay("서해수호의날", y, m, day, dateKey,
							lunarDate);
			}
			else if (m == 3)
			{
				// The Hanshik day from ConfigLoader.getHanshikDay is matched only in April (m 3).
				if (hanshik == day)
				{
					addSpecialDay("<font color=#9400D3>한식</font>",
							y, m, day, dateKey, lunarDate);
				}
				if (week == 6 && weekCount[week] == 1)
					addSpecialDay("향토예비군의날", y, m, day, dateKey,
							lunarDate);
			}
			else if (m == 4)
			{
				if (week == 2 && weekCount[week] == 3)
				{
					addSpecialDay("<font color=#FF00FF>성년의날</font>",
							y, m, day, dateKey, lunarDate);
				}
			}
			else if (m == 6)
			{
				if (week == 7 && weekCount[week] == 1)
					addSpecialDay("협동조합의날", y, m, day, dateKey,
							lunarDate);
				if (week == 4 && weekCount[week] == 2)
					addSpecialDay("정보보호의날", y, m, day, dateKey,
							lunarDate);
			}
			else if (m == 9)
			{
				if (week == 7 && weekCount[week] == 3)
					addSpecialDay("문화의날", y, m, day, dateKey,
							lunarDate);
				// October has 31 days, so day 25 or later is that weekday's last occurrence in the
				// month.
				if (week == 3 && day >= 25)
					addSpecialDay("금융의날", y, m, day, dateKey,
							lunarDate);
			}
			// 2014년 부터 매월 마지막 주의 해당 요일에 추가
			if (y >= 2014 && week == 4 && day + 7 > lastDayOfMonth)
				addSpecialDay("문화가있는날", y, m, day, dateKey,
						lunarDate);
		}
	}
	
	/**
	 * Formats the schedule count the same way as bindDayView, for use by refresh without a full
	 * rebind.
	 */
	private void updateScheduleCount(RelativeLayout parent, int dayNumberColor)
	{
		TextView subLayout = (TextView) parent
				.findViewById(ViewIds.dayScheduleCount);
		if (scheduleCount > 0)
		{
			String scheduleText = String.format("일정 <big><b>%d</b></big>",
					scheduleCount);
			subLayout.setText(Html.fromHtml(scheduleText));
			subLayout.setTextColor(dayNumberColor);
			subLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			subLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call lowers the count, never below 0, and shared state is cleared only when it reaches
	 * 0. For example, two retains followed by one release leave everything loaded.
	 */
	public static void release()
	{
		// retain 회수와 release 회수가 일치하지 않는다면 그냥 나간다
		if ((refCount = Math.max(refCount - 1, 0)) > 0)
			return;
		// 01. 스케줄 캐시 정리
		if (scheduleCache != null)
		{
			scheduleCache.clear();
			scheduleCache = null;
		}
		// 02 휴일/기념일 데이터
		solarEntries = null;
		lunarEntries = null;
		loadedMonths = null;
		anniversaryTable = null;
		todayPlusMinusLabels = null;
		// 03. 주요정보 하단뷰의 글자 그림 처리용(image getter)
		if (dayInfoImageGetter != null)
		{
			dayInfoImageGetter.clearCache();
			dayInfoImageGetter = null;
		}
		scheduleImageGetter = null;
		imageDir = null;
		resources2 = null;
		activity2 = null;
	}
	
	/**
	 * Recycles the bitmap of every thumbnail in each tracked row and then forgets the rows. The
	 * rows themselves stay attached.
	 */
	private void clearPhotoViews()
	{
		if (photoViews != null)
		{
			int childCount;
			for (LinearLayout layout : (ArrayList<LinearLayout>) photoViews)
			{
				childCount = layout.getChildCount();
				for (int i = 0; i < childCount; i++)
				{
					BitmapUtils.recycleImageView((ImageView) layout
							.getChildAt(i));
				}
			}
			photoViews.clear();
		}
	}
	
	/**
	 * Easter table row for March or April (m 2 or 3) of 2001–2037. For example, 2024 gives 23, and
	 * any other case gives −1.
	 */
	private int anniversaryIndex(int y, int m)
	{
		return (m == 2 || m == 3) && y >= 2001 && y <= 2037
				? y - 2001
				: -1;
	}
	
	// 절기정보를 얻어 오기 위한 index 를 구함
	private void fillZodiacIndex(int year, int month, int[] zodiacBuffer)
	{
		// Years 1900–2050 map to offset year−1900 and term slot month*2. For example, 1999 and
		// month 11 give [99, 22].
		if (year >= 1900 && year <= 2050)
		{
			zodiacBuffer[0] = year - 1900;
			zodiacBuffer[1] = month * 2;
		}
		else
		{
			zodiacBuffer[1] = -1;
			zodiacBuffer[0] = -1;
		}
	}
	
	private int solarTermIndex(int y, int m)
	{
		// Boknal table row for July or August (m 6 or 7) of 2005–2025, otherwise −1.
		return (m == 6 || m == 7) && y >= 2005 && y <= 2025
				? y - 2005
				: -1;
	}
	
	public int[] getSelectedDate()
	{
		return selectedDate;
	}
	
	/**
	 * Only the current year is evicted, then schedules are rebound and the count color is
	 * recomputed with bindDayView's rule.
	 */
	public void refresh()
	{
		// 해당 연도의 일정 캐시를 지우고 다시 읽음
		scheduleCache.remove(selectedDate[0]);
		bindSchedule();
		// 일정 갯수 정보
		RelativeLayout parent = (RelativeLayout) dayRootLayout
				.findViewById(ViewIds.dayLayout);
		int dayNumberColor;
		if (weekday == 0 || hasHoliday) // 공휴일 or 일요일
		{
			dayNumberColor = bigDayRedColor;
		}
		else if (weekday == 6) // 토요일
		{
			dayNumberColor = bigDayBlueColor;
		}
		else
		// 평일
		{
			dayNumberColor = bigDayGrayColor;
		}
		updateScheduleCount(parent, dayNumberColor);
	}
	
	public void setDate(int y, int m, int d)
	{
		// Setting the same date again does nothing. Otherwise Calendar takes a zero-based month,
		// and the hour is set to 1.
		if (selectedDate[2] == d && selectedDate[1] == m
				&& selectedDate[0] == y)
			return;
		selectedDate[0] = y;
		selectedDate[1] = m;
		selectedDate[2] = d;
		calendar.set(y, m - 1, d, 1, 0, 0);
		dateKey = LunarCalendar.encodeYmd(y, m, d);
	}
	
	public void setDateFromCalendar(Calendar c)
	{
		// Calendar.MONTH is zero-based, so 1 is added to match setDate's one-based month.
		setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DATE));
	}
	
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	public void savePenMemo()
	{
		// The drawn bitmap is taken out of the app extras, so a second call finds nothing. It is
		// saved to photoPath and recycled afterwards whether or not the save succeeded.
		Bitmap bitmap = (Bitmap) app
				.removeExtra(DrawCanvasFragment.imageKey);
		if (bitmap != null)
		{
			if (BitmapUtils.saveBitmap(bitmap,
					Bitmap.CompressFormat.PNG, photoPath))
			{
				// 썸네일 저장에 실패하면 원본을 복사한다
				Bitmap thumbnailBitmap = BitmapUtils.thumbnailKeepAspect(bitmap);
				if (thumbnailBitmap == null
						|| !BitmapUtils.saveBitmap(
								thumbnailBitmap, Bitmap.CompressFormat.PNG,
								thumbPath))
				{
					FileUtils.copyFileByPath(photoPath, thumbPath);
				}
				// 펜메모 적용된 아이콘 설정
				if (thumbnailBitmap != null)
				{
					penMemoImage.setImageBitmap(thumbnailBitmap);
				}
			}
			BitmapUtils.recycle(bitmap);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int wId = v.getId();
		CalendarDate entry;
		CalendarEvent info = null;
		if (wId == ViewIds.dayNumber
				|| wId == ViewIds.daySmallNumber)
		{
			// The toast and the web page open only while the network is connected. The page
			// address is built from the month and day.
			if (CursorUtils.isNetworkConnected(activity2) == true)
			{
				// 사전정보 제공 wiki dictionary
				Toast toast = Toast.makeText(
						activity2,
						String.format(getString(ResourceIds.goWikiDictWithDate),
								selectedDate[1], selectedDate[2]),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				HlcWebActivity
						.start(
								activity2,
								getString(ResourceIds.wikiDict),
								String.format(
										getString(ResourceIds.wikiDictMonthDayUrl),
										selectedDate[1], selectedDate[2]));
			}
		}
		// 일정 수정
		else if (wId == ViewIds.dayScheduleItem
				|| wId == ViewIds.lytScheduleItem
				|| wId == ViewIds.lytPhotos)
		{
			// The tag of the item, its text or its photo row is the CalendarDate, and only entries
			// with an event open the editor.
			if ((entry = (CalendarDate) v.getTag()) != null &&
					(info = entry.info) != null)
			{
				HlcEventEditActivity.startEdit(activity2, info);
			}
		}
		// 일정 사진을 보여주기
		else if (wId == ViewIds.eventPhoto01
				|| wId == ViewIds.eventPhoto02
				|| wId == ViewIds.eventPhoto03
				|| wId == ViewIds.eventPhoto04
				|| wId == ViewIds.eventPhoto05
				|| wId == ViewIds.eventPhoto06
				|| wId == ViewIds.eventPhoto07
				|| wId == ViewIds.eventPhoto08
				|| wId == ViewIds.eventPhoto09
				|| wId == ViewIds.eventPhoto10)
		{
			// Reads the index and path list stored on the thumbnail by bindSchedule.
			final int position = (Integer) v.getTag(-1);
			ArrayList<String> paths = (ArrayList<String>) v.getTag(-2);
			CkyImageViewPagerActivity.launch(activity2, paths, position);
		}
		else if (wId == ViewIds.imgDayPenMemo)
		{
			// The pen memo opens alone in the viewer at index 0.
			ArrayList<String> paths = new ArrayList<String>(1);
			paths.add(photoPath);
			CkyImageViewPagerActivity.launch(activity2, paths, 0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// When the base class's initialized flag is set, this returns null without building a
		// view.
		super.onCreateView(inflater, container, savedInstanceState);
		
		// 초기화가 이미 되었다면 바로 나간다
		if (initialized)
			return null;
		
		dayRootLayout = (LinearLayout) View.inflate(activity2,
				LayoutIds.day_fragment, null);
		
		// GanjiCalendar resources must be loaded before bindHeader. The binds then run in this
		// order because later steps read fields set by earlier ones.
		headerRootLayout = (RelativeLayout) dayRootLayout
				.findViewById(ViewIds.headerLayout);
		// 간지 계산용 리소스 로딩
		GanjiCalendar.loadResources(activity2);
		// 화면별 정보를 binding
		bindHeader();
		bindSubHeader();
		bindEventInfo();
		bindSchedule();
		bindDayView();
		return dayRootLayout;
	}
	
	@Override
	public void onDestroyView()
	{
		// Thumbnail bitmaps are recycled before the base class tears the view down.
		clearPhotoViews();
		super.onDestroyView();
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		// Long pressing the pen memo opens a two-option list, and returning true consumes the long
		// click.
		DialogHelper.showListDialogRes(activity2, 0, 0, 0, SolarTermIds.penMemoItemOption,
				ResourceIds.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case 0:
								// Editing decodes the full pen memo and opens the drawing canvas
								// on it. The canvas result is forwarded to onActivityResult with
								// request code 37, and RESULT_OK is passed when the result came
								// from the fragment.
								Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
								if (bitmap != null)
								{
									DrawCanvasFragment.newInstance(activity2, bitmap,
											photoPath, new ResultListener()
											{
												@Override
												public void onResult(boolean isFragment, Intent data)
												{
													onActivityResult(
															37,
															isFragment ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
												}
											});
								}
								break;
							case 1:
								// Deleting clears the month and day mark and removes the "pmf"
								// setting. It then deletes both files, restores the large day
								// number and asks the pager activity to refresh.
								String pmf = "pmf" + dateKey;
								String thumb = photoPath + "_thumb";
								// The key is split into dateKey/100 and its last two decimal
								// digits.
								Settings2.setPmmOff(dateKey / 100, dateKey % 100);
								Settings2.removeSetting(pmf);
								FileUtils.deleteFile(photoPath);
								FileUtils.deleteFile(thumb);
								penMemoImage.setImageBitmap(null);
								penMemoImage.setVisibility(View.GONE);
								daySmallNumberView.setText(null);
								daySmallNumberView.setVisibility(View.GONE);
								dayNumberView.setVisibility(View.VISIBLE);
								activity2.setRefreshRequested(true);
								break;
						}
					}
				});
		return true;
	}
	
}
