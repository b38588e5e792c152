/*
 * Builds and shows a dialog describing one date held in a DateInfo. onCreate inflates the layout,
 * runs renderContent and then renderDateTitle, and wires the click handlers. renderContent builds
 * an HTML body: solar and lunar dates, ganji, zodiac animal and star sign, special-day names,
 * icons and the DateInfo labels. Along the way it sets hasHoliday, which renderDateTitle then
 * reads to colour the weekday. It may also attach a cached banner ad. Tapping the title or the
 * body opens a month/day web page, and dismissing the dialog asks AdManager to preload the next
 * banner.
 */
package afterdays;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.misc.HlcWebActivity;

import ads.banner.AdManager;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.StyleRes;
import app.calendar.ViewIds;
import app.calendar.cache.CalendarData;
import app.calendar.cache.DateInfo;
import app.constants.BuildFlavor;
import screen.ScreenMetrics;
import app.util.CursorUtils;
import app.util.HtmlImageGetter;
import app.util.LunarCalendar;
import app.zodiac.Zodiac;
import app.zodiac.ZodiacAnimal;
import calendar.ganji.EmoticonInfo;
import calendar.ganji.GanjiCalendar;

import java.util.HashSet;
import java.util.Locale;

/** 날 정보 조회를 위한 대화 상자.
 */
public final class DayViewDialog extends Dialog implements View.OnClickListener {

    public DayViewDialog(HlcBaseFragmentActivity activity, DateInfo info) {
        super(activity, StyleRes.ThemeDialogTransparent);

        dialogMode = 3;
        this.activity = activity;
        dayData = info;

        year = dayData.year;
        // dayData.month is zero-based, so month becomes 1 to 12, while lunarMonthIndex keeps the
        // zero-based value for table lookups.
        month = dayData.month + 1;
        day = dayData.day;
        lunarYear = dayData.lunarYear;
        lunarMonth = dayData.lunarMonth;
        lunarDay = dayData.lunarDay;
        leapFlag = dayData.lunarLeap;

        lunarMonthIndex = dayData.month;

        HlcApplication hlcApp = HlcApplication.getOrAttachInstance(activity);
        appContext = hlcApp.getThemedContext();
    }

    /**
     * The counter is static, so it counts across every dialog opened in the process, not just this
     * one.
     */
    private static int adShowCounter;
    private void loadAd() {
        final FrameLayout adContainer = contentLayout.findViewById(ViewIds.lytAd);
        // Premium builds and offline devices hide the ad slot without advancing the counter.
        if (BuildFlavor.isPremium() || !CursorUtils.isNetworkConnected(activity)) {
            // 광고 노출 안함
            adContainer.setVisibility(View.GONE);
            return;
        }

        // 매 3회에 한번씩 배너 노출
        adShowCounter++;
        // Only every third eligible opening shows a banner. Counts 1 and 2 hide the slot, and
        // count 3 shows it.
        if (adShowCounter % 3 != 0) {
            // 광고 노출 안함
            adContainer.setVisibility(View.GONE);
            return;
        }

        // A loading icon fills the slot until the ad reports it has loaded; a failed load leaves
        // the icon in place.
        final ImageView adIcon = AdManager.createLoadingIcon(activity, adContainer);
        BaseAdView adView = AdManager.takeCachedBanner(activity);
        adView.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                adContainer.removeView(adIcon);
            }
            @Override public void onAdFailedToLoad(LoadAdError error) { }
            @Override public void onAdOpened() { }
            @Override public void onAdClosed() { }
            @Override public void onAdImpression() { }
        });

        adContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Needs contentLayout to be inflated already, since both the text view and the ad slot are
     * looked up from it. It must run before renderDateTitle because it sets hasHoliday.
     */
    private void renderContent() {
        StringBuilder sb = new StringBuilder();

        String[] infoDay = CalendarData.getDayTitle(activity, month, day);
        String[] infoMonth = CalendarData.getLunarMonthInfo(activity, lunarMonth, month);

        sb.append("<b>");
        sb.append(infoDay[0]).append(' ').append(infoDay[2]);
        sb.append("</b><br>");

        sb.append(infoMonth[0]).append(", ").append(infoMonth[1]).append("<br>");
        sb.append("<br>");

        // 음력 정보
        sb.append("<font color=#6495ed>");
        sb.append(lunarYear).append("년 ").append(lunarMonth).append("월 ").append(lunarDay).append("일 ");
        if (leapFlag == 1) {
            sb.append("(음력/윤달)</font><br>");
        } else {
            sb.append("(음력)</font><br>");
        }

        // 10간 12지
        int ganjiYear = lunarYear < year ? year - 1 : year;
        String yeapGanjiHangul = GanjiCalendar.yearGanjiHangul(ganjiYear, 3, 1);
        String yearGanjiHanja = GanjiCalendar.yearGanjiHanja(ganjiYear, 3, 1);
        String dayGanjiHanja = GanjiCalendar.dayGanjiHanja(year, month, day);
        String dayGanjiHangul = GanjiCalendar.dayGanjiHangul(year, month, day);

        String ganjiInfo = String.format("%s(%s)년 %s(%s)월 %s(%s)일",
                yeapGanjiHangul,
                yearGanjiHanja,
                GanjiCalendar.monthGanjiHangul(year, month, day),
                GanjiCalendar.monthGanjiHanja(year, month, day),
                dayGanjiHanja,
                dayGanjiHangul);
        sb.append("<small>");
        sb.append(ganjiInfo);
        sb.append("</small><br>");

        // 12지 띠
        int zodiacIndex = ZodiacAnimal.getAnimalIndex(year, month, day);
        String dayJibi = String.format("%s의 해▪%s의 날",
                GanjiCalendar.zodiacNames[zodiacIndex],
                GanjiCalendar.zodiacNames[GanjiCalendar.dayBranchIndex(year, month, day)]);

        // 별자리
        Pair<?, String[]> zodiac = Zodiac.getZodiac(year, month, day);
        String constellation = "";
        // If no star sign is found, an empty string is appended, leaving just the separator.
        if (zodiac != null && zodiac.second != null) {
            constellation = zodiac.second[0];
        }

        sb.append("<small>");
        sb.append(dayJibi);
        sb.append(" | ");
        sb.append(constellation);
        sb.append("</small><br>");

        // 연도별 특정일 이름 (1900 ~ 2050년)
        String anniversaryName = null;
        // yearMonthDays has one row per year from 1900 and two day slots per month. For May (index
        // 4), slots 8 and 9 are compared with the day, and a match picks the specialNames entry at
        // the same slot. The bound check keeps the second slot inside the row.
        if (year >= 1900 && year <= 2050) {
            int monthIdx = lunarMonthIndex * 2;
            byte yearMonthArr[] = CalendarData.yearMonthDays[year-1900];
            if (yearMonthArr[monthIdx] == day) {
                anniversaryName = CalendarData.specialNames[monthIdx];
            } else if (monthIdx < yearMonthArr.length - 1) {
                if (yearMonthArr[monthIdx+1] == day) {
                    anniversaryName = CalendarData.specialNames[monthIdx+1];
                }
            }
        }
        if (anniversaryName != null) {
            sb.append("<font color=#339900>");
            sb.append(anniversaryName).append("</font><br>");
        }

        // 노란 리본의 날, 2014년부터
        boolean showRibbonMsg = (day == 16 && lunarMonthIndex == 3 && year >= 2014);
        if (showRibbonMsg) {
            sb.append("<img src=\"").append(DrawableRes.yellow_ribbon).append("\"/><br>");
        }

        EmoticonInfo icon = EmoticonInfo.findByLunarDay(lunarDay);
        if (icon != null) {
            if (icon.label != null) {
                sb.append(icon.label).append("&nbsp;");
            }
            sb.append("<img src=\"").append(icon.imagePath).append("\"/><br>");
        }

        // Labels are shown in order. A repeated non-null text is skipped so each distinct label
        // appears once, while null labels are never de-duplicated.
        if (dayData != null) {
            int idx = 0, count;
            HashSet<String> labelSet = new HashSet<String>(16);
            while (idx < dayData.labelCount) {
                count = idx++;
                String[] infoArr = dayData.labels;
                int flag = dayData.labelFlags[count];
                String dayInfo = infoArr[count];
                if (dayInfo != null) {
                    if (labelSet.contains(dayInfo)) continue;
                    labelSet.add(dayInfo);
                }

                // 간지
                if ((flag & 8) == 8) {
                    sb.append(appContext.getString(ResourceIds.dayViewDlgGanjiFmt));
                    sb.append(dayInfo).append("</font><br>");
                } else
                // 공휴일
                if ((flag & 2) == 2) {
                    sb.append("<u><b>");
                    sb.append("<font color=#FF0000>");
                    sb.append(dayInfo).append("</font>");
                    sb.append("</b></u><br>");
                    // Marks the day as a holiday so renderDateTitle shows the weekday in red.
                    hasHoliday = true;
                } else
                if ((flag & 0x10) == 0x10) {
                    sb.append("<font color=#8b5927>");
                    sb.append(dayInfo).append("</font><br>");
                } else
                if ((flag & 0x200) == 0x200) {
                    sb.append("<font color=#F57C00>"); // 오렌지
                    sb.append(dayInfo).append("</font><br>");
                } else {
                    // 나머지는 기념일 형식으로 출력
                    if (dayInfo != null && dayInfo.startsWith("<font")) {
                        // 폰트 정보가 들어있는 경우
                        sb.append(dayInfo);
                        sb.append("<br>");
                    } else {
                        sb.append(appContext.getString(ResourceIds.dayViewDlgAnnivFmt));
                        sb.append(dayInfo).append("</font><br>");
                    }
                }
            }
        }

        // 배너 광고
        loadAd();

        String s = sb.toString();
        // Removes the final four-character line break so the text has no blank last line.
        if (s.endsWith("<br>")) {
            s = s.substring(0, s.length()-4);
        }

        TextView tv = contentLayout.findViewById(ViewIds.txtContent);
        tv.setOnClickListener(this);
        // An image getter is needed only when an img tag was added, meaning an emoticon or the
        // ribbon; images are sized to 15dp.
        if (icon != null || showRibbonMsg) {
            tv.setText(Html.fromHtml(s, new HtmlImageGetter(ScreenMetrics.dpToPx(15.0f)), null));
        } else {
            tv.setText(Html.fromHtml(s));
        }

        contentLayout.findViewById(ViewIds.txtClose).setOnClickListener(this);
    }

    private void renderDateTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append(year)
        .append("<small>년</small> ")
        .append(month)
        .append("<small>월</small> ")
        .append(day)
        .append("<small>일 ");

        // 요일 (1: 일요일, 7: 토요일)
        int dayOfWeek = LunarCalendar.dayOfWeek(year, month, day);
        // dayOfWeek runs from 1 (Sunday) to 7 (Saturday) and is shifted by one to index
        // dayOfWeekNames. Sundays and holidays are shown in red.
        if (dayOfWeek == 1 || hasHoliday) {
            sb.append("<font color=#ff0000>")
            .append(LunarCalendar.dayOfWeekNames[dayOfWeek - 1])
            .append("</font>");
        } else if (dayOfWeek == 7) {
            sb.append(appContext.getString(ResourceIds.dayViewDlgSatDayFmt))
            .append(LunarCalendar.dayOfWeekNames[dayOfWeek - 1])
            .append("</font>");
        } else {
            sb.append(LunarCalendar.dayOfWeekNames[dayOfWeek-1]);
        }
        sb.append("</small>");

        // 해당 일자가 ‘오늘날짜’인 경우에는 ‘(오늘)’을 일자 뒤에 붙여서 출력
        int yyyymmdd = LunarCalendar.encodeYmd(year, month, day);
        // The date is encoded into the same single integer form as LunarCalendar.yyyymmdd so one
        // comparison detects today.
        if (yyyymmdd == LunarCalendar.yyyymmdd) {
            sb.append(" <small><font color=#009530>(오늘)</font></small>");
        }

        TextView tv = contentLayout.findViewById(ViewIds.txtTitle);
        tv.setText(Html.fromHtml(sb.toString()));
        tv.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // With no network, tapping the title or body does nothing and the dialog stays open; any
        // other registered view, such as the close text, just dismisses it.
        if (v.getId() == ViewIds.txtContent || v.getId() == ViewIds.txtTitle) {
            if (CursorUtils.isNetworkConnected(activity)) {
                // 해당 월/일의 위키사전 정보 열람
                ScreenMetrics.showToast(activity, String.format(appContext.getString(ResourceIds.goWikiDictWithDate), month, day), Gravity.CENTER, Toast.LENGTH_SHORT);
                HlcWebActivity.start(activity,
                        activity.getString(ResourceIds.wikiDict),
                        String.format(Locale.getDefault(),
                                activity.getString(ResourceIds.wikiDictMonthDayUrl), month, day));
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        contentLayout = (LinearLayout) getLayoutInflater().inflate(LayoutIds.svc_monthly_dayview_dialog, null);
        setContentView(contentLayout);

        // The order matters: renderContent sets hasHoliday before renderDateTitle reads it.
        renderContent();
        renderDateTitle();

        setCancelable(true);
        // Every dismissal preloads a banner, so a later dialog can take a cached one in loadAd.
        setOnDismissListener(new OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                AdManager.preloadBanner(activity);
            }
        });
    }


    private final int dialogMode;
    private final HlcBaseFragmentActivity activity;
    private final Context appContext;

    private final DateInfo dayData;
    /** 양력 년 */
    private final int year;
    /** 양력 월 (1 ~ 12) */
    private final int month;
    /** 양력 일 */
    private final int day;
    /** 음력 년 */
    private final int lunarYear;
    /** 음력 월 */
    private final int lunarMonth;
    /** 음력 일 */
    private final int lunarDay;
    /** 음력윤달 flag (0/1) */
    private final int leapFlag;
    /** 양력 월 인덱스 (0 ~ 11) */
    private final int lunarMonthIndex;
    /** 공휴일 포함 여부 */
    private boolean hasHoliday;
    /** 대화 상자 내용을 담는 레이아웃 */
    private LinearLayout contentLayout;
}
