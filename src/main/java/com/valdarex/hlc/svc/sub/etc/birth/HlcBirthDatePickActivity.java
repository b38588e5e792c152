package com.valdarex.hlc.svc.sub.etc.birth;

import alarm.CalendarEvent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.calendar.AnimIds;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.ProgressIndicator;
import app.store.Category;
import ui.ToolbarBuilder;
import app.util.AppIntents;
import app.util.CursorUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.ResourceHelper;
import app.zodiac.ContactEvent;

import ads.banner.AdManager;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;

import java.util.ArrayList;

/**
 * 생일/기념일 가져오기.
 *
 */
public final class HlcBirthDatePickActivity extends HlcBaseFragmentActivity implements View.OnClickListener
{
	private RelativeLayout rootLayout;
	
	public static String resultExtraKey = "464021722033";
	private ListView listView;	
	private BirthDateListAdapter adapter;	
	private ArrayList birthDates;
		
	/**
	 * 생일 가져오기 화면 시작.
	 */
	public static void start(Activity activity, ArrayList contactBirthDates)
	{
		// With a null or empty list nothing is stored and the screen is not started, so the caller
		// gets no result at all.
		if (contactBirthDates != null && !contactBirthDates.isEmpty())
		{
			// 연락처의 생일 정보를 앱 변수에 담아둔다.
			// 화면에서 해당 정보를 획득 하도록 한다.
			HlcApplication.getOrAttachInstance(activity).putExtra("92908414429", contactBirthDates);

			// 생일 가져오기 화면을 시작한다.
			Intent it = new Intent(activity, HlcBirthDatePickActivity.class);
			// The request code is 17; the caller has to match it to read this screen's result.
			AppIntents.startIntentWithResult(activity, it, 17, 
					AnimIds.activity_slideup_100_to_0, AnimIds.activity_hold);
		}
	}
	
	/**
	 * 생일 리스트 설정.
	 */
	private void setupList()
	{
		// 생일 리스트
		birthDates = (ArrayList) app.removeExtra("92908414429");
		
		// 생일 어뎁터
		adapter = new BirthDateListAdapter(this, birthDates);
		
		// 리스트뷰 설정
		listView = (ListView) findViewById(ViewIds.lstBirthDate);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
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
				Intent result = new Intent();
				result.putExtra(resultExtraKey, selected.getEventDate());
				setResult(Activity.RESULT_OK, result);				
				
				// 종료
				finish();
			}			
		});
		
		// 리스트에 어뎁터 세팅
		listView.setAdapter(adapter);		
	}
	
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
					finish();
			}
			// 좌측 닫기 버튼.
			else if (id == ViewIds.viewPagerFrgmntTitleLeftImgBtn)
				finish();		
		}
	};
	
	/**
	 * 타이틀 설정.
	 */
	private void setupToolbar(final String screenTitle)
	{
		ToolbarBuilder toolbarBuilder = new ToolbarBuilder(this, rootLayout, 
				toolbarClickListener);
		toolbarBuilder.setTitle(screenTitle);
		toolbarBuilder.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
		toolbarBuilder.setRightIcon(DrawableRes.icons8_checkmark_filled);
	}

	/**
	 * 하단 버튼 클릭.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		// 가져오기 버튼.
		if (id == ViewIds.btnBottomPositive)
		{
			if (adapter.getCheckedCount() > 0)
				importSelected(adapter.getCheckedFlags());
			// 선택된 내용이 없으면 종료.
			else
				finish();
		}
		// 닫기 버튼.
		else if (id == ViewIds.btnBottomNegative)			
			finish();
	}
		

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After the intro or while the app is shutting down this returns before the layout is set, so
		// rootLayout, listView and adapter stay null and the click handlers would fail on adapter.
		if (introShown || app.isShuttingDown())
			return;
		
		// 화면 레이아웃 설정
		setContentView(LayoutIds.birthdate_pick_activity);
				
		// 루트 뷰
		rootLayout = (RelativeLayout) findViewById(ViewIds.lytMain);
				
		// 상단 설정
		setupToolbar(ResourceHelper.getString(ResourceIds.contactBirthdayAndAnniversary));
		
		// 리스트 설정
		setupList();
		
		// 가져오기 버튼 설정.
		Button positiveBtn = (Button) rootLayout.findViewById(ViewIds.btnBottomPositive);
		positiveBtn.setText(ResourceIds.importFile);
		
		// 광고 표시
		AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);
	}		

	@Override
	protected void onDestroy()
	{
		AdManager.removeBanner(this);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// When the intro is shown or the screen is already exiting, the default transition is kept
		// and the slide-down is skipped.
		if (introShown || exiting)
			return;
		
		overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
	}

	/**
	 * 선택한 생일 가져오기. 비동기 처리.
	 */
	public void importSelected(final boolean[] selected)
	{
		// An empty selection returns without finishing, so the screen stays open.
		if (birthDates == null || birthDates.isEmpty() || selected == null || selected.length == 0)
			return;
		
		// The task is anonymous and holds the activity. It runs in the background, and setResult
		// and finish run on the main thread in onPostExecute.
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
				ProgressIndicator.show(HlcBirthDatePickActivity.this);
			}
			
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
				
				CalendarEvent event = new CalendarEvent();
				event.setKind(0);
				// This single event object is reused for every contact, so id is reset to 0 before
				// each save.
				event.setYearlyRepeat(true);
				event.setColor(ResourceHelper.getColor(ColorRes.thumbLtGreen));
				
				// The flag array was sized to the list when the adapter was built, so index i in
				// selected matches index i in birthDates.
				for (int i = 0, l = selected.length; i < l; i++)
				{
					if (selected[i])
					{
						ContactEvent contactEvent = (ContactEvent) birthDates.get(i);
						try
						{		
							// 가져오기
							String title = contactEvent.getDisplayName() + " " + contactEvent.getLabel();
							// The date has to read like "1990-05-17". A string with fewer than
							// three parts throws ArrayIndexOutOfBoundsException, which the catch
							// counts as a failure. A part that fails to parse falls back to
							// today's value from LunarCalendar.
							String[] date = contactEvent.getEventDate().split("-");
							int year = CursorUtils.parseIntOrDefault(date[0], LunarCalendar.year);
							int month = CursorUtils.parseIntOrDefault(date[1], LunarCalendar.month);
							int day = CursorUtils.parseIntOrDefault(date[2], LunarCalendar.day);	
							
							// 중복 체크.
							boolean isDuplicated = false;
							// Sort key 0 means solar, 1 means a lunar normal month and 2 means a
							// lunar leap month. A lunar date is converted to solar before the
							// duplicate check, so it is compared on its solar day.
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
								event.id = 0;
								event.title = title;
								if (contactEvent.getSortKey() == 0)
									event.setSolarDate(year, month, day, true);
								else
									event.setLunarDate(year, month, day, ((contactEvent.getSortKey() == 2) ? true : false), true);					
								
								if (contactEvent.isBirthday())
									event.category = 101;
								else
									event.category = 100;
								
								// 성공/실패 여부 기록.
								if (event.save())
								{
									// firstMonth of 0 means nothing has been recorded yet, because
									// a parsed month is expected to be 1 to 12. Only the first
									// success is kept.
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
								// A duplicate is counted as imported and can also set the first
								// date, so the caller still moves to it.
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
				// Calling the base onPostExecute here does nothing beyond the default.
				super.onPostExecute(result);
				
				// 진행중 화면 제거.
				ProgressIndicator.dismissCurrent();
								
				// 결과 반환 처리.
				Intent resultIntent = new Intent();				
				// 가져오기 수행 결과 반환.
				resultIntent.putExtra("495331019235", true);
				// 첫번째 가져온 생일 날짜 반환.
				if (firstMonth != 0)
				{
					resultIntent.putExtra("495331019236", firstYear);
					resultIntent.putExtra("495331019237", firstMonth);
				}
				setResult(Activity.RESULT_OK, resultIntent);
				
				// 화면 종료.
				finish();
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

}
