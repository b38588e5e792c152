/*
 * Fragment form of the contact birthday/anniversary picker. newInstance parks a non-empty list in
 * the application extras, and setupList removes it from there and hands it to the adapter. Tapping
 * a row returns that row's date string through resultIntent and closes the screen. Checking rows
 * and confirming runs importSelected, which saves each checked row as a yearly repeating calendar
 * event unless the same title already exists on its solar date, then writes result extras and
 * closes. onDestroy hands adShown and resultIntent to the callback given to newInstance.
 */
package com.valdarex.hlc.svc.sub.etc.birth;

import alarm.CalendarEvent;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.ProgressIndicator;
import app.helper.FragmentUtils;
import app.store.Category;
import ui.ToolbarBuilder;
import app.util.CursorUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.zodiac.ContactEvent;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;

import java.util.ArrayList;

/**
 * 생일/기념일 목록 화면.
 *
 */
public final class BirthDatePickFragment extends BaseFragment implements View.OnClickListener
{	
	private RelativeLayout rootView;
	
	/**
	 * Key under which the single picked date string is put into resultIntent.
	 */
	public static String resultExtraKey = "464021722033";
	private BirthDateListAdapter adapter;	
	/**
	 * The same list object the adapter holds, so sort keys edited through the row radio groups are
	 * the ones importSelected uses.
	 */
	private ArrayList birthDates;
		
	/**
	 * Must run after rootView is assigned, since the list view is looked up under it.
	 */
	private void setupList()
	{
		// 생일 리스트
		birthDates = (ArrayList) app.removeExtra("92908414429");
		
		// 생일 어뎁터
		adapter = new BirthDateListAdapter(activity, birthDates);
		
		// 리스트뷰 설정
		ListView lstBirthDate = (ListView) rootView.findViewById(ViewIds.lstBirthDate);		
		// Single-pick path: it ignores the check flags, stores the row's raw date string, and sets
		// adShown, which onDestroy later passes to the callback.
		lstBirthDate.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			/**
			 * 날짜 선택.
			 */
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// 선택된 생일
				ContactEvent selected = (ContactEvent) adapter.getItem(position);
								
				// 생일/기념일 선택 결과 반환 처리.
				adShown = true;
				resultIntent.putExtra(resultExtraKey, selected.getEventDate());

				// 생일 가져오기 화면 닫는다.
				FragmentUtils.removeFragmentSlideDown(activity, BirthDatePickFragment.this);				
			}			
		});
		
		// 리스트에 어뎁터 세팅
		lstBirthDate.setAdapter(adapter);		
	}
		
	/**
	 * The right check button imports when something is checked and otherwise just closes; the left
	 * button always closes.
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener()
	{							
		public void onClick(View v)
		{
			int id = v.getId();
			
			// 상단 우측 체크 버튼.
			if (id == ViewIds.viewPagerFrgmntTitleRightImgBtn)
			{
				// 가져오기 수행.
				if (adapter.getCheckedCount() > 0)
					importSelected(adapter.getCheckedFlags());
				
				// 선택된 내용이 없으면 종료.
				else
					FragmentUtils.removeFragmentSlideDown(activity, BirthDatePickFragment.this);
			}
			// 좌측 닫기 버튼.
			else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn)
				FragmentUtils.removeFragmentSlideDown(activity, BirthDatePickFragment.this);			
		}
	};
	
	/**
	 * 타이틀 설정.
	 */
	private void setupToolbar(final String screenTitle)
	{
		// Built against rootView, so rootView must be set before this runs.
		ToolbarBuilder toolbarBuilder = new ToolbarBuilder(activity, rootView, 
				toolbarClickListener);
		toolbarBuilder.setTitle(screenTitle);
		toolbarBuilder.setLeftButton(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));
		toolbarBuilder.setRightButton(DrawableRes.icons8_checkmark_filled, getString(ResourceIds.ok));
	}

	/**
	 * 하단 버튼 클릭.
	 */
	@Override
	public void onClick(View v)
	{
		// With nothing checked, the bottom import button does nothing, whereas the toolbar check
		// button closes the screen.
		int id = v.getId();
		
		// 가져오기 버튼.
		if (id == ViewIds.btnBottomPositive)
		{
			if (adapter.getCheckedCount() > 0)
				importSelected(adapter.getCheckedFlags());
		}
		// 닫기 버튼.
		else if (id == ViewIds.btnBottomNegative)
			FragmentUtils.removeFragmentSlideDown(activity, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.birthdate_pick_fragment, container, false);
		
		// Order matters: rootView is assigned first because setupToolbar, setupList and the button
		// lookups all search under it.
		if (!initialized)
		{			
			// 루트 뷰
			rootView = (RelativeLayout) view.findViewById(ViewIds.lytMain);
					
			// 상단 설정
			setupToolbar(getString(ResourceIds.contactBirthdayAndAnniversary));
			
			// 리스트 설정
			setupList();
			
			// 가져오기 버튼 설정.
			Button btnImport = (Button) rootView.findViewById(ViewIds.btnBottomPositive);
			btnImport.setText(ResourceIds.importFile);
			btnImport.setOnClickListener(this);
			
			// 닫기 버튼 클릭 리스너 설정
			View btnCancel = rootView.findViewById(ViewIds.btnBottomNegative);
			btnCancel.setOnClickListener(this);
			
			return view;
		}
		else 
			return null;
	}

	/**
	 * 생일 가져오기 화면 시작.
	 */
	public static BirthDatePickFragment newInstance(HlcBaseFragmentActivity activity, 
			ArrayList contactBirthDates, ResultListener callback)
	{
		// An empty or null list is not stored, but the fragment is still added.
		if (contactBirthDates != null && !contactBirthDates.isEmpty())
		{
			// 연락처의 생일 정보를 앱 변수에 담아둔다.
			// 화면에서 해당 정보를 획득 하도록 한다.
			HlcApplication.getOrAttachInstance(activity).putExtra("92908414429", contactBirthDates);
		}
		
		// 생일 가져오기 화면을 시작한다.
		return (BirthDatePickFragment) FragmentUtils.addFragmentSlideUp(activity, null,
				new BirthDatePickFragment(), callback);
	}
	
	/**
	 * 선택한 생일 가져오기. 비동기 처리.
	 */
	public void importSelected(final boolean[] selected)
	{
		// Nothing happens with no data or no flags, so the progress indicator is never shown in
		// that case.
		if (birthDates == null || birthDates.isEmpty() || selected == null || selected.length == 0)
			return;
		
		// onPreExecute and onPostExecute run on the UI thread; doInBackground forwards to
		// importInBackground on a worker thread, and onPostExecute forwards to onImportFinished.
		new AsyncTask<Void, Void, Void>()
		{		
			/*
			 * 가져오기 시작 전 화면 처리.
			 *
			 * (non-Javadoc)
			 * @see android.os.AsyncTask#onPreExecute()
			 */
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				
				// 백그라운드 진행중 화면 안내.
				ProgressIndicator.show(activity);
			}
			
			// importedCount counts saved rows and rows skipped as duplicates; failedCount counts
			// failed saves and rows that threw.
			private int importedCount;
			private int failedCount;
			
			// 표시할 알람의 첫번째 날짜.
			private int firstYear, firstMonth;
			
			/**
			 * 생일/기념일 가져오기.
			 */
			protected Void importInBackground(Void... params)
			{
				// 데이터 초기화
				CalendarEvent.initColors(app);
				
				// One event object is reused for every row: yearly repeat and color are set once,
				// and the per-row fields are overwritten inside the loop.
				CalendarEvent event = new CalendarEvent();
				event.setYearlyRepeat(true);
				event.setColor(resources.getColor(ColorRes.thumbLtGreen));
				
				for (int i = 0, l = selected.length; i < l; i++)
				{
					if (selected[i])
					{
						// Index i lines up with the list because the adapter sized its flag array
						// from this same list.
						ContactEvent contactEvent = (ContactEvent) birthDates.get(i);
						try
						{		
							// 가져오기
							String title = contactEvent.getDisplayName() + " " + contactEvent.getLabel();
							String[] date = contactEvent.getEventDate().split("-");
							int year = CursorUtils.parseIntOrDefault(date[0], LunarCalendar.year);
							int month = CursorUtils.parseIntOrDefault(date[1], LunarCalendar.month);
							int day = CursorUtils.parseIntOrDefault(date[2], LunarCalendar.day);	
							
							// 중복 체크.
							boolean isDuplicated = false;
							// Duplicates are checked on the solar date: sort key 1 converts with
							// leap flag 0, and 2 with leap flag 1, before existsTitleOn is called.
							if (contactEvent.getSortKey() == 0)
								isDuplicated = CalendarEvent.existsTitleOn(title, year, month, day);
							else
							{
								int[] solarCd = LunarCalendar2.lunarToSolar(year, month, day, 
										(contactEvent.getSortKey() == 1) ? 0 : 1);
								isDuplicated = CalendarEvent.existsTitleOn(title,
										solarCd[0], solarCd[1], solarCd[2]);
							}

							// 중복된 데이터가 없었다면 가져오기 수행.
							if (isDuplicated == false)
							{								
								// Cleared for each row because the same event object carries
								// values from the previous iteration.
								event.id = 0;
								event.title = title;
								// The sort key is passed straight through as the kind (0, 1 or 2).
								event.setKind(contactEvent.getSortKey());
								if (contactEvent.getSortKey() == 0)
									event.setSolarDate(year, month, day, true);
								else
									event.setLunarDate(year, month, day, ((contactEvent.getSortKey() == 2) ? true : false), true);					
								
								// Category 101 for birthdays and 100 for every other event type.
								if (contactEvent.isBirthday())
									event.category = 101;
								else
									event.category = 100;
								
								// 성공/실패 여부 기록.
								if (event.save())
								{
									// A month of 0 means the value is not set yet, so the first
									// saved or duplicate row in list order supplies the date, not
									// the earliest date.
									if (firstMonth == 0)
									{
										firstYear = year;
										firstMonth = month;
									}
									
									importedCount++;
								}
								else
									failedCount++;
							}
							else
							{
								// A duplicate is treated like a success and can also supply the
								// first date.
								if (firstMonth == 0)
								{
									firstYear = year;
									firstMonth = month;
								}
								
								importedCount++;
							}
						}
						catch (Exception e)
						{
							// Any exception, such as a date with fewer than three parts failing at
							// date[2], counts as a failure, and the loop moves on to the next row.
							failedCount++;
						}
					}
				}
				
				return null;
			}
			
			/**
			 * 가져오기 마무리.
			 */
			protected void onImportFinished(Void result)
			{
				super.onPostExecute(result);
				
				// 진행중 화면 제거.
				ProgressIndicator.dismissCurrent();
								
				// 결과 반환 처리.			
				adShown = true;
				// The completion flag is always set; year and month are added only when some row
				// set firstMonth.
				resultIntent.putExtra("495331019235", true);	// 가져오기 수행 결과 반환.
				if (firstMonth != 0)
				{
					resultIntent.putExtra("495331019236", firstYear);	// 첫번째 가져온 생일 날짜 반환.
					resultIntent.putExtra("495331019237", firstMonth);
				}
				
				app.putExtra("26000361315135513", Boolean.TRUE);
				
				// 화면 종료.
				FragmentUtils.removeFragmentSlideDown(activity, BirthDatePickFragment.this);		
			}
			
			@Override
			protected Void doInBackground(Void... params)
			{
				return importInBackground(params);
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				onImportFinished(result);
			}
			
		}.execute(new Void[0]);
	}
	
	/*
	 * 프래그먼트 종료시 결과 반환 처리.
	 * 
	 * (non-Javadoc)
	 * @see app.base.BaseFragment#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// 결과 반환.
		if (callback != null && isActivityAlive())
			callback.onResult(adShown, resultIntent);

		// The callback runs only when one was given and the activity is still alive, and it
		// receives whichever result was stored by a row pick or by an import.
		super.onDestroy();
	}	

}
