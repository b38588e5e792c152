/*
 * Lists contact birthdays and anniversaries with a selection toggle and a solar/lunar/leap-month
 * radio group on each row. Selection lives in a boolean array parallel to the list plus a running
 * count, which the host screen reads through getCheckedCount and getCheckedFlags before importing.
 * A radio choice is checked against the event's parsed date and written back into the event's sort
 * key (0 solar, 1 lunar, 2 leap month). getView reads that key to restore the radio on recycled
 * rows, so the list and the host share one state.
 */
package com.valdarex.hlc.svc.sub.etc.birth;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import screen.ScreenMetrics;
import app.util.CursorUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.zodiac.ContactEvent;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import java.util.ArrayList;

/**
 * 연락처 생일/기념일 목록 어뎁터.
 *
 */
final class BirthDateListAdapter extends BaseAdapter implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	private HlcBaseFragmentActivity context;
	/**
	 * Elements are cast to ContactEvent. The host keeps the same list, so sort-key changes made
	 * here are what its import reads.
	 */
	private ArrayList dates;
	
	/**
	 * One flag per item, sized once in the constructor; getView and onClick index it by position,
	 * so the list must not grow afterwards.
	 */
	private boolean[] checkedFlags;
	/**
	 * Number of true entries in checkedFlags, kept in step only by onClick; starts at 0.
	 */
	private int checkedCount;
	
	public BirthDateListAdapter(HlcBaseFragmentActivity context, ArrayList birthDates)
	{
		super();
		
		this.context = context;
		this.dates = birthDates;
		
		this.checkedFlags = new boolean[birthDates.size()];
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	final class ViewHolder
	{
		public FrameLayout checkContainer;		
		public TextView titleView;
		public TextView typeView;
		public TextView dateView;
        public RadioGroup dateTypeGroup;
	}
	
	public int getCheckedCount()
	{
		return this.checkedCount;
	}
	
	public boolean[] getCheckedFlags()
	{
		return this.checkedFlags;
	}

	public int getCount()
	{
		return (dates != null) ? dates.size() : 0;
	}

	public Object getItem(int position)
	{
		return dates.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if (convertView == null)
		{
			holder = new ViewHolder();			
						
			// 리스트 한줄 뷰 생성.
			convertView = View.inflate(context, LayoutIds.birthdate_pick_list_line, null);
			convertView.setTag(holder);
			
			// 체크 영역.
			holder.checkContainer = (FrameLayout) convertView.findViewById(ViewIds.lytCheck);
			// Listeners are attached once per inflated row; which row was hit comes from the
			// position tag set on every bind below.
			holder.checkContainer.setOnClickListener(this);

			// 제목
            holder.titleView = (TextView) convertView.findViewById(ViewIds.txtTitle);

            // 구분 라벨
            holder.typeView = (TextView) convertView.findViewById(ViewIds.txtType);

            // 날짜
            holder.dateView = (TextView) convertView.findViewById(ViewIds.txtDate);

            // 양력/음력/윤달
            holder.dateTypeGroup = (RadioGroup) convertView.findViewById(ViewIds.rdgDateType);
            holder.dateTypeGroup.setOnCheckedChangeListener(this);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 태그 설정
		holder.checkContainer.setTag(position);
		// Tags are set on every call because a recycled row can show a different position than the
		// one it was inflated for.
		holder.dateTypeGroup.setTag(position);
		((ImageView) holder.checkContainer.getChildAt(0)).setSelected(checkedFlags[position]);
		
		// 생일 정보 표시
		final ContactEvent contactEvent = (ContactEvent) dates.get(position);
		if (contactEvent != null)
		{
			holder.titleView.setText(contactEvent.getDisplayName());
            holder.typeView.setText("#" + contactEvent.getLabel());
            holder.dateView.setText(contactEvent.getEventDate());

            // 양력/음력/윤달 선택 상태 복원
            holder.dateTypeGroup.setOnCheckedChangeListener(null);
            // The listener is detached around check() so restoring the saved state does not run
            // the validation in onCheckedChanged. Sort key 1 maps to lunar, 2 to leap month, and
            // anything else to solar.
            int sortKey = contactEvent.getSortKey();
            holder.dateTypeGroup.check(sortKey == 1 ? ViewIds.rdoLunar : (sortKey == 2 ? ViewIds.rdoLunarLeap : ViewIds.rdoSolar));
            holder.dateTypeGroup.setOnCheckedChangeListener(this);
		}
		
		return convertView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Position comes from the tag set in getView; out-of-range values are ignored.
		int pos = (Integer) group.getTag();
		if (pos < 0 || pos >= dates.size())
			return;

		// 선택한 데이터
		ContactEvent contactEvent = (ContactEvent) dates.get(pos);

		// 날짜 가져와서 파싱
		String[] date = contactEvent.getEventDate().split("-");
		int year, month, day;
		// "1990-03-15" gives 1990, 3, 15; an unparsable part falls back to the matching
		// LunarCalendar field, and fewer than three parts use all three fallbacks.
		if (date != null && date.length >= 3)
		{
			year = CursorUtils.parseIntOrDefault(date[0], LunarCalendar.year);
			month = CursorUtils.parseIntOrDefault(date[1], LunarCalendar.month);
			day = CursorUtils.parseIntOrDefault(date[2], LunarCalendar.day);
		}
		else
		{
			year = LunarCalendar.year;
			month = LunarCalendar.month;
			day = LunarCalendar.day;
		}
		
		// 누른 버튼이 양력 날짜?
		if (checkedId == ViewIds.rdoSolar)
		{
			// 양력 날짜가 유효하지 않으면 사용자에게 알리고, 선택 하지 않는다.
			if (!LunarCalendar2.isValidSolarDate(year, month, day))
			{
				// An invalid solar date only shows the message; the sort key keeps its previous
				// value.
				ScreenMetrics.showMessage(context, ResourceIds.msg_not_exsit_date, Gravity.CENTER);
			}
			else
				contactEvent.setSortKey(0);
		}
		
		// 누른 버튼이 음력 날짜?
		else if (checkedId == ViewIds.rdoLunar)
		{
			// 음력 날짜가 유효하지 않으면 사용자에게 알리고, 선택 하지 않는다.
			if (!LunarCalendar2.isValidLunarDate(year, month, day, 0))
			{
				// The listener is still attached, so group.check(rdoSolar) below re-enters this
				// method with rdoSolar and runs the solar check too before the key is forced to 0.
				ScreenMetrics.showMessage(context, ResourceIds.msg_not_exsit_lunardate, Gravity.CENTER);
				
				// 버튼을 양력으로 되돌린다.
				group.check(ViewIds.rdoSolar);
				contactEvent.setSortKey(0);
			}
			else
				contactEvent.setSortKey(1);
		}
			
		// 누른 버튼이 윤달 날짜?
		else if (checkedId == ViewIds.rdoLunarLeap)
		{
			// 윤달 날짜가 유효하지 않으면 사용자에게 알리고, 선택 하지 않는다.
			if (!LunarCalendar2.isValidLunarDate(year, month, day, 1))
			{
				ScreenMetrics.showMessage(context, ResourceIds.msg_not_exsit_leapmonth, Gravity.CENTER);
				
				// 버튼을 양력으로 되돌린다.
				group.check(ViewIds.rdoSolar);
				contactEvent.setSortKey(0);
			}
			else
				contactEvent.setSortKey(2);
		}
	}

	@Override
	public void onClick(View v)
	{
		FrameLayout cb = (FrameLayout) v;
		ImageView imageView = (ImageView) cb.getChildAt(0);

		int position = (Integer) cb.getTag();		
		boolean checked = checkedFlags[position];
		
		imageView.setSelected(!checked);
		checkedFlags[position] = !checked;		
		// Adds 1 when a row turns on and subtracts 1 when it turns off: checking rows 0 and 2,
		// then unchecking 0, leaves 1.
		checkedCount += (checked == false) ? 1 : -1;
	}
}
