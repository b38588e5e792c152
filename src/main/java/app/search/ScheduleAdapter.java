/*
 * Backs the search result list. It loads every event from the event store once, keeps those whose
 * date lies in a range, whose description contains a search word and whose category matches a
 * filter, then sorts them by date or title. Each row is built as HTML text plus a strip of photo
 * thumbnails. Callers use setFilter and setSort, which rebuild or reorder the visible list and can
 * notify the list view. The criteria come from the owning SearchFragment when there is one, else
 * from preferences, and reload writes the criteria it used back to those preferences.
 */
package app.search;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import app.calendar.ColorRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.sort.StartComparator;
import app.sort.TitleComparator;
import app.store.Category;
import app.store.CategoryCache;
import app.store.ImageFile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.HtmlImageGetter;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;

import screen.ScreenMetrics;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScheduleAdapter extends BaseAdapter {

    private final HlcBaseFragmentActivity activity;
    private final SearchFragment fragment;
    /**
     * Incremented once per getView call and not read anywhere in this class.
     */
    private int viewCount;

    private final String repeatYearlyText;
    private final String repeatMonthlyText;

    private final String bulletFormat;
    private final String detailFormat;

    /**
     * Kept as "#RRGGBB" strings because they are spliced straight into font color attributes of
     * the row HTML.
     */
    private final String solarDateColor;
    private final String lunarDateColor;
    private final String alarmColor;

    /**
     * Thumbnail number i in a row gets photoIds[i] as its view id.
     */
    private final int[] photoIds;
    /**
     * Pixel width left for the thumbnail strip after 37 layout units of surrounding space are
     * taken from the screen width; e.g. a 1080 px screen with a 3 px unit leaves 1080 - 111 = 969.
     */
    private final int photoAreaWidth;
    private final int photoMaxSize;
    private final int photoMargin;
    private final int photoCornerRadius;

    private final HtmlImageGetter imageGetter;

    // ---------------------------------------------------------------------------------------------
    // 이벤트 데이터관리
    //----------------------------------------------------------------------------------------------
    private ArrayList visibleEvents;    // 리스트뷰에 표시되는 이벤트들
    /**
     * Filled on the first reload and kept; later reloads filter this same list again instead of
     * querying the store.
     */
    private ArrayList allEvents;        // 모든 사용가능한 이벤트들

    /**
     * Category key to match; the values 1 and 3 switch category matching off in reload.
     */
    private int filterType;             // 검색필터타입(분류)
    /**
     * Any value other than 0 or 1 makes resort leave the current order unchanged.
     */
    private int sortType;               // 준위타입(0:일자, 1:제목)
    /**
     * Handed to the comparator's order; SearchFragment toggles it between 1 and 2.
     */
    private int sortParam;              // 준위파라메터(1, 2)

    /**
     * Both comparators are created on first use and then reused with only their order updated.
     */
    private StartComparator dateSorter;
    private TitleComparator titleSorter;

    // ---------------------------------------------------------------------------------------------
    // 공용 함수들
    //----------------------------------------------------------------------------------------------
    public ScheduleAdapter(HlcBaseFragmentActivity activity, SearchFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;

        repeatYearlyText = activity.getString(ResourceIds.repeatEveryYear);
        repeatMonthlyText = activity.getString(ResourceIds.repeatMonthly);

        // Strings and colors are read from the application's themed context and resources, so they
        // follow the app theme rather than the activity's.
        HlcApplication application = HlcApplication.getOrAttachInstance(activity);
        Context appCtx = application.getThemedContext();
        Resources res = application.getThemedResources();

        bulletFormat = appCtx.getString(ResourceIds.srchFgmtBulletFmt);
        detailFormat = appCtx.getString(ResourceIds.srchFgmtDetailFmt);

        // The mask drops the alpha byte: a color of 0xFF3366CC becomes 0x3366CC and is formatted
        // as "#3366CC".
        solarDateColor = String.format("#%06X", 0xFFFFFF & res.getColor(ColorRes.srchFgmtDateSolarTxt));
        lunarDateColor = String.format("#%06X", 0xFFFFFF & res.getColor(ColorRes.srchFgmtDateLunarTxt));
        alarmColor = String.format("#%06X", 0xFFFFFF & res.getColor(ColorRes.srchFgmtAlarmTxt));

        photoIds = new int[] {ViewIds.eventPhoto01, ViewIds.eventPhoto02, ViewIds.eventPhoto03, ViewIds.eventPhoto04, ViewIds.eventPhoto05,
                ViewIds.eventPhoto06, ViewIds.eventPhoto07, ViewIds.eventPhoto08, ViewIds.eventPhoto09, ViewIds.eventPhoto10};

        final int screenWidth = ScreenMetrics.screenWidth(res);
        final int unit = ScreenMetrics.unit;
        photoAreaWidth = screenWidth - unit * 6 - unit * 6 - unit * 20 - unit * 5;
        photoMaxSize = unit * 32;
        photoMargin = unit * 4;
        photoCornerRadius = unit * 5;

        // Passed to Html.fromHtml in getView, where it resolves the img tags whose src is an event
        // color index.
        imageGetter = CalendarEvent.getDayScheduleDrawer();

        ImageFile.initDirectory(activity);
    }

    /** 이벤트 필터타입을 설정한다. */
    public void setFilter(int filter, boolean notifyChange) {
        // Returns without reloading when the filter is unchanged, so a caller that needs fresh
        // results after a new search word must call reload itself.
        if (filterType == filter) {
            return;
        }
        filterType = filter;
        reload(notifyChange);
    }

    /** 전체 이벤트로부터 현재 필터조건에 맞는 이벤트만 추리여 보여줄 목록을 설정한다. */
    public void reload(boolean notifyChange) {
        final CalendarEventStore store = CalendarEventStore.getInstance(activity);

        // The store is queried only while allEvents is still null.
        if (allEvents == null) {
            allEvents = store.getAllEvents(false);
        }
        // If the visible list were the same object as the master list, clearing it would wipe
        // every event, so a new list is made in that case; otherwise the old list is cleared and
        // reused.
        if (visibleEvents == null || visibleEvents == allEvents) {
            visibleEvents = new ArrayList<>();
        } else {
            visibleEvents.clear();
        }

        // Without a fragment (HlcSearchListActivity) the criteria are the ones stored below, which
        // that screen writes before it searches; the defaults are its own.
        String title = CursorUtils.trimToNull(fragment != null ? fragment.getSearchWord() : PrefsUtils.getString("223798018692471", null));
        // Dates are compared as single encoded integers, so each event's dayNumber must use the
        // same encoding as encodeYmd for the range test to hold.
        int from = fragment != null ? LunarCalendar.encodeYmdArray(fragment.getFromDate())
                : PrefsUtils.getInt("223798018692473", LunarCalendar.encodeYmd(1900, 1, 1));
        int to = fragment != null ? LunarCalendar.encodeYmdArray(fragment.getToDate())
                : PrefsUtils.getInt("223798018692472", LunarCalendar.encodeYmd(LunarCalendar.year, LunarCalendar.month, LunarCalendar.day));

        // A blank word becomes null, which turns the text test off so every event in the range
        // passes.
        if (CursorUtils.isNullOrEmpty(title)) {
            title = null;
        }

        // The criteria just used are stored so the next search screen can restore them, including
        // a null word.
        PrefsUtils.putString("223798018692471", title);
        PrefsUtils.putInt("223798018692473", from);
        PrefsUtils.putInt("223798018692472", to);
        PrefsUtils.putInt("223798018692474", filterType);

        final ArrayList searchResult = new ArrayList();

        for (CalendarDate item : (ArrayList<CalendarDate>) allEvents) {
            // Both ends are inclusive: an event on the from day or the to day is kept.
            if (item.dayNumber > to || item.dayNumber < from) { // 기간내에 있는 스케줄만 취한다.
                continue;
            }
            if (title != null) {                // 제목을 입력하였을때에는 제목을 비교한다.
                // String.contains makes this a case-sensitive substring match; events with no
                // description never match a word.
                if (item.description == null || !item.description.contains(title)) {
                    continue;
                }
            }
            searchResult.add(item);
        }

        if (!searchResult.isEmpty()) {
            if (filterType == 1 || filterType == 3) {   // 필터타입이 1, 3 일때에는 검색된 모든것을 가져온다.
                visibleEvents.addAll(searchResult);
            } else {                                    // 그렇지 않으면 분류가 매치되는것만 가져온다.
                // For any other filter an event is kept only when its category key equals the
                // filter; e.g. a filter of 5 keeps just events whose info.category is 5.
                for (CalendarDate calEvent : (ArrayList<CalendarDate>) searchResult) {
                    if (calEvent.info.category == filterType) {
                        visibleEvents.add(calEvent);
                    }
                }
            }
        }

        // The new visible list is not sorted here, so callers that want ordered results follow
        // reload with setSort or resort.
        if (notifyChange) {
            notifyDataSetChanged();
        }
    }
    // ---------------------------------------------------------------------------------------------
    // 정렬함수들
    //----------------------------------------------------------------------------------------------
    /** 리스트를 정렬한다. */
    public void setSort(int sortType, int sortParam, boolean notifyChange) {
        this.sortType = sortType;
        this.sortParam = sortParam;

        resort(notifyChange);
    }

    public void resort(boolean notifyChange) {
        // Sorts the visible list in place, so reload must have built that list first.
        switch (sortType) {
            case 0:
                if (dateSorter == null) {
                    dateSorter = new StartComparator(sortParam);
                } else {
                    dateSorter.setOrder(sortParam);
                }
                Collections.sort(visibleEvents, dateSorter);
                break;
            case 1:
                if (titleSorter == null) {
                    titleSorter = new TitleComparator(sortParam);
                } else {
                    titleSorter.setOrder(sortParam);
                }
                Collections.sort(visibleEvents, titleSorter);
                break;
            default:
                break;
        }
        if (notifyChange) {
            notifyDataSetChanged();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ListView Adapter Inherited Methods
    //----------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        return visibleEvents.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (position >= 0 && position < visibleEvents.size()) {
            return visibleEvents.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across re-sorting or reloading.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder viewHolder;
        View rowView;

        // A new row is inflated only when the list has no recycled view; the holder set as its tag
        // spares the findViewById calls on reuse.
        if (convertView == null) {
            viewHolder = new ScheduleViewHolder();
            rowView = View.inflate(activity, LayoutIds.day_schedule_item, null);

            rowView.setTag(viewHolder);

            viewHolder.rowView = rowView;
            viewHolder.titleText = (TextView)rowView.findViewById(ViewIds.dayScheduleItem);
            viewHolder.photoLayout = (LinearLayout)rowView.findViewById(ViewIds.lytPhotos);

        } else {
            rowView = convertView;
            viewHolder = (ScheduleViewHolder)rowView.getTag();
        }

        final CalendarDate event = (CalendarDate)visibleEvents.get(position);
        final CalendarEvent calEvent = event.info;
        final String dateString;
        final String dateColor;

        viewHolder.event = event;

        // calendarType 0 shows the solar date in the solar color; any other value shows the lunar
        // date in the lunar color.
        if (event.calendarType == 0) {
            dateString = calEvent.getSolarDisplayString();
            dateColor = solarDateColor;
        } else {
            dateString = calEvent.getLunarDisplayString();
            dateColor = lunarDateColor;
        }

        viewCount += 1;

        StringBuilder builder = new StringBuilder();
        // The bullet format is expected to open a font element, which is closed just after the
        // description.
        builder.append(bulletFormat);

        // With no matching color index, the row shows only a space where the color icon would be.
        Integer colorIndex = CalendarEvent.findColorIndex(calEvent.color);

        if (colorIndex != null) {
            builder.append("<img src=\"").append(colorIndex.intValue()).append("\"/>&nbsp;");
        } else {
            builder.append("&nbsp;");
        }

        // The description is passed to truncateWithSuffix with a limit of 18 and a ".." suffix so
        // the first line stays short.
        builder.append(CursorUtils.truncateWithSuffix(event.description, 18, ".."));
        builder.append("</font><br>");
        builder.append("&nbsp;&nbsp;&nbsp;<small><font color=").append(dateColor).append('>');
        builder.append(dateString);
        builder.append("</font> ");

        // Yearly repeat is tested first, so an event reporting both kinds of repeat shows only the
        // yearly label.
        if (calEvent.isYearlyRepeat()) {
            builder.append(" | ").append(repeatYearlyText);
        } else if (calEvent.isMonthlyRepeat()) {
            builder.append(" | ").append(repeatMonthlyText);
        }

        // The category tag appears only when the cache finds the event's category id.
        Category category = CategoryCache.getById(calEvent.category);

        if (category != null) {
            builder.append(" | <font color=#777777>#");
            builder.append(category.title);
            builder.append("</font>");
        }

        if (calEvent.hasAlarmTime()) {
            builder.append("<br>&nbsp;&nbsp;&nbsp;<font color=");
            builder.append(alarmColor);
            builder.append(">ALARM</font>&nbsp;");
            // timeParts[0] is the lead time in hours; 0 gets its own label, any other count n
            // shows as "n시간  전".
            if (calEvent.timeParts[0] == 0) {
                builder.append("<b>정각</b>");
            } else {
                builder.append("<b>").append(calEvent.timeParts[0]).append("</b>").append("시간  전");
            }
            builder.append("&nbsp;&nbsp;");
            // timeParts[1] is the 24-hour hour; from 12 (noon) on it shows as PM.
            builder.append(calEvent.timeParts[1] >= 12 ? "PM" : "AM");
            builder.append("&nbsp;");
            // Hour and minute are zero-padded to two digits; e.g. timeParts {2, 14, 5} with a
            // getHour12 result of 2 reads "2시간  전 PM 02 : 05".
            int hour = calEvent.getHour12();
            if (hour < 10) {
                builder.append('0');
            }
            builder.append(hour);
            builder.append(" : ");
            if (calEvent.timeParts[2] < 10) {
                builder.append('0');
            }
            builder.append(calEvent.timeParts[2]);
        }

        if (!TextUtils.isEmpty(calEvent.comment)) {
            // The comment is passed to truncateWithSuffix with a limit of 32 before it is wrapped
            // in the detail format.
            String comment = CursorUtils.truncateWithSuffix(calEvent.comment, 32, "..");
            builder.append(detailFormat).append(comment).append("</font>");
        }
        builder.append("</small>");

        viewHolder.titleText.setText(Html.fromHtml(builder.toString(), imageGetter, null));

        // 첨부사진이 있는 경우 첨부사진을 만든다.
        if (!TextUtils.isEmpty(calEvent.option)) {
            // The strip is rebuilt only when the event's option JSON differs from the JSON last
            // drawn into this row, so a recycled row showing the same photos skips decoding them
            // again.
            if (!TextUtils.equals(calEvent.option, viewHolder.photoJson)) {
                viewHolder.photoJson = calEvent.option;

                // Bitmaps of the old thumbnails are recycled before the views are removed.
                int oldCount = viewHolder.photoLayout.getChildCount();
                for (int i = 0; i < oldCount; i += 1) {
                    BitmapUtils.recycleImageView((ImageView) viewHolder.photoLayout.getChildAt(i));
                }
                viewHolder.photoLayout.removeAllViews();

                try {
                    JSONObject jsonObject = CursorUtils.parseJsonObject(calEvent.option);

                    // Photos are read from a "photo" array in the option JSON; each element
                    // becomes an ImageFile.
                    if (jsonObject.has("photo")) {
                        JSONArray jSonPhotos = (JSONArray) jsonObject.get("photo");

                        if (jSonPhotos != null) {
                            int photoCount = jSonPhotos.length();
                            if (photoCount > 0) {
                                // Each thumbnail gets an equal share of the strip minus one margin
                                // per photo, capped at photoMaxSize; e.g. 969 px, 12 px margins
                                // and 3 photos give (969 - 36) / 3 = 311, capped to 96 when the
                                // unit is 3.
                                int photoSize = (photoAreaWidth - (photoMargin * photoCount)) / photoCount;
                                photoSize = Math.min(photoMaxSize, photoSize);

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoSize, photoSize);
                                layoutParams.rightMargin = photoMargin;

                                // One path list is shared as a tag by every thumbnail in the row,
                                // and each thumbnail also carries its own index, so a handler can
                                // reach the whole set from any one photo.
                                final ArrayList imagePaths = new ArrayList(10);

                                for (int i = 0; i < photoCount; i += 1) {
                                    ImageFile imageFile = new ImageFile(jSonPhotos.getJSONObject(i));
                                    Bitmap image = null;

                                    // A stored thumbnail file is preferred; only when it is
                                    // missing or fails to decode is the full image decoded and cut
                                    // to a square, and that temporary bitmap is recycled
                                    // afterwards.
                                    if (FileUtils.existsAs(imageFile.thumbPath, false)) {
                                        image = BitmapFactory.decodeFile(imageFile.thumbPath);
                                    }
                                    if (image == null) {
                                        Bitmap tempImage = BitmapUtils.decodeScaled(imageFile.path);
                                        if (tempImage != null) {
                                            image = BitmapUtils.squareThumbnail(tempImage);
                                        }
                                        BitmapUtils.recycle(tempImage);
                                    }

                                    viewHolder.photoLayout.setTag(event);

                                    imagePaths.add(imageFile.path);

                                    RoundedImageView photoImage = new RoundedImageView(activity);

                                    photoImage.setId(photoIds[i]);
                                    photoImage.setTag(-1, Integer.valueOf(i));
                                    photoImage.setTag(-2, imagePaths);
                                    photoImage.setImageBitmap(image);
                                    photoImage.setAdjustViewBounds(true);
                                    photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    photoImage.setCornerRadius(photoCornerRadius);
                                    photoImage.setBorderWidth(1.0F);
                                    photoImage.setBorderColor(0x33333333);

                                    viewHolder.photoLayout.addView(photoImage, layoutParams);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } else if (viewHolder.photoLayout != null && viewHolder.photoLayout.getChildCount() > 0) {
            int photoCount = viewHolder.photoLayout.getChildCount();
            for (int i = 0; i < photoCount; i += 1) {
                BitmapUtils.recycleImageView((ImageView) viewHolder.photoLayout.getChildAt(i));
            }
            viewHolder.photoLayout.removeAllViews();
            viewHolder.photoJson = null;
        }

        return rowView;
    }
}
