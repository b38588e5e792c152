package com.valdarex.hlc.svc.sub.monthcal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.calendar.cache.DateInfo;
import app.calendar.cache.MonthCalendar;

import calendar.view.CalendarDayCell;

import com.valdarex.hlc.base.application.HlcApplication;

import app.util.LunarCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertically scrolling list of month cells that loads further years on demand.
 */
public final class CalendarListView extends ListView implements
		AbsListView.OnScrollListener
{
	/**
	 * Called once per newly inflated month cell, not for recycled ones.
	 */
	public interface MonthlyCellCreatedListener
	{
		void onMonthCellCreated(MonthView cell);
	}
	
	public interface OnCellSelectedListener
	{
		void onDayIndexSelected(MonthView cell, int dayIndex);
		
		void onDayDoubleTap(MonthView cell, DateInfo tappedDay);
		
		void onDayLongPress(MonthView cell, DateInfo tappedDay);
		
		void onDaySingleTap(MonthView cell, DateInfo tappedDay);
		
		void onTextEntered(MonthView cell, String note);
	}
	
	public interface OnChangeYearListener
	{
		/**
		 * Called with the month at the top of the list whenever the first visible position changes
		 */
		void onMonthVisible(MonthCalendar month);
	}
	
	private final class MonthAdapter extends BaseAdapter
	{
		private final LayoutInflater inflater;
		
		public MonthAdapter()
		{
			inflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public int getCount()
		{
			return months.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return months.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final MonthView monthCell;
			final View root;
			
			if (convertView == null)
			{
				// New cells are recorded so refresh and orientation changes reach every cell ever
				// inflated.
				monthCell = MonthView.create(parent, inflater, CalendarListView.this);
				if (monthlyCellCreatedListener != null)
				{
					monthlyCellCreatedListener.onMonthCellCreated(monthCell);
				}
				
				monthlyCells.add(monthCell);
				root = monthCell.getRootLayout(); // the actual view
			}
			else
			{
				root = (LinearLayout) convertView;
				// A recycled row must carry its MonthView as tag.
				monthCell = (MonthView) root.getTag();
			}
			
			/*
			 * Build the month data and bind it to the cell
			 */
			final MonthCalendar calendar = months.get(position);
			// Builds the month data on every bind, including recycled rows.
			calendar.build();
			monthCell.bind(calendar, null);
			
			return root;
		}
		
		@Override
		public boolean isEnabled(int i)
		{
			// Rows are never selectable as list items; day touches go through the gesture
			// listener.
			return false;
		}
	}
	
	/**
	 * Last options were set
	 */
	private int titleOption;
	
	private int orientation;
	
	/**
	 * Range of loadable years
	 */
	private final int minYear = 1900, maxYear = 2050;
	private final ArrayList<MonthView> monthlyCells;
	
	/**
	 * List of loaded months
	 */
	private final List<MonthCalendar> months;
	
	/**
	 * Adapter
	 */
	private final MonthAdapter adapter;
	
	/**
	 * Listeners
	 */
	private OnCellSelectedListener onSelectedListener;
	private MonthlyCellCreatedListener monthlyCellCreatedListener;
	private OnChangeYearListener onChangeYearListener;
	
	// for time limiting query
	private long lastLoadTime;
	
	// after having scrolled or not?
	private boolean hasScrolled;
	
	private int lastAppendedYear;
	
	private int lastPrependedYear;
	
	private int monthTitlePaddingTop = -1;
	
	/**
	 * First visible position last reported to the year change listener
	 */
	private int lastFirstVisible = -1;
	
	public CalendarListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setDivider(null);
		
		months = new ArrayList<MonthCalendar>();
		monthlyCells = new ArrayList<MonthView>();
		adapter = new MonthAdapter();
		
		// Landscape mode is set when the color index equals the landscape orientation constant.
		CalendarDayCell.landscapeMode = (orientation = HlcApplication.getInstance().getOrientation()) == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	private void refreshCells()
	{
		if (monthlyCells.isEmpty() == false)
		{
			for (MonthView monthCell : monthlyCells)
			{
				monthCell.refreshCells();
			}
		}
	}
	
	/**
	 * Refreshes all month cells
	 */
	public void refresh()
	{
		refreshCells();
	}
	
	/**
	 * Clears the loaded months and the loading state
	 */
	public void reset()
	{
		if (months.isEmpty() == false)
		{
			months.clear();
		}
		lastLoadTime = 0;
		lastAppendedYear = 0;
		lastPrependedYear = 0;
		hasScrolled = false;
	}
	
	/**
	 * Appends the months of the next year to this list view, returns true right after
	 * appending the year successfully otherwise false
	 */
	public boolean appendNextYear()
	{
		// Assumes at least one month is loaded; an empty list throws here.
		int lastLoadYear = months.get(months.size() - 1).year;
		// Appends at most once per year and never past maxYear.
		if (lastLoadYear + 1 <= maxYear && lastLoadYear + 1 > lastAppendedYear)
		{
			long now = System.currentTimeMillis();
			// Loads closer than 500 ms apart are refused, shared with prepending through
			// lastLoadTime.
			if (now - lastLoadTime <= 500L)
			{
				return false;
			}
			lastLoadTime = now;
			lastAppendedYear = lastLoadYear + 1;
			
			// append new cells to tail
			for (int i = 0, N = 12; i < N; i++)
			{
				months.add(new MonthCalendar(lastAppendedYear, i, titleOption));
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns the first visible month, or null when nothing is loaded
	 */
	public MonthCalendar getFirstVisibleMonth()
	{
		return months.isEmpty() == false ? months.get(getFirstVisiblePosition()) : null;
	}
	
	public int getLoadFirstYear()
	{
		return months.isEmpty() == false ? months.get(0).year : 0;
	}
	
	public int getLoadLastYear()
	{
		return months.isEmpty() == false ? months.get(months.size() - 1).year : 0;
	}
	
	public int getMonthTitlePaddingTop()
	{
		return this.monthTitlePaddingTop;
	}
	
	public MonthlyCellCreatedListener getMonthlyCellCreatedListener()
	{
		return monthlyCellCreatedListener;
	}
	
	public ArrayList<MonthView> getMonthlyCells()
	{
		return monthlyCells;
	}
	
	public List<MonthCalendar> getMonths()
	{
		return months;
	}
	
	/**
	 * Returns recent notifier for on changing year
	 */
	public OnChangeYearListener getOnChangeYearNotifyListener()
	{
		return onChangeYearListener;
	}
	
	public OnCellSelectedListener getOnSelectedListener()
	{
		return onSelectedListener;
	}
	
	/**
	 * Loads list view with months of previous 1 year
	 */
	public boolean prependPreviousYear()
	{
		return prependYear(true);
	}
	
	/**
	 * Prepends list view with months of previous 1 year
	 * 
	 * @param scroll
	 *            tells whether need scrolling to recent prepended year or not
	 */
	public boolean prependYear(boolean scroll)
	{
		// Also assumes a non-empty list, like appendNextYear.
		int min = months.get(0).year;
		if (min > minYear && (min - 1) != lastPrependedYear)
		{
			long now = System.currentTimeMillis();
			if (now - lastLoadTime <= 500L)
			{
				return false;
			}
			lastLoadTime = now;
			lastPrependedYear = min - 1;
			
			// prepend all months of the year at once
			List<MonthCalendar> prepends = new ArrayList<MonthCalendar>();
			for (int i = 0, N = 12; i < N; i++)
			{
				prepends.add(new MonthCalendar(lastPrependedYear, i, titleOption));
			}
			// Inserting twelve months shifts every position by 12, so scrolling to 12 keeps the
			// previously first month in view.
			months.addAll(0, prepends);
			
			if (scroll)
			{
				scrollToPosition(12);
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Loads 3 years proximate to specified year (from year -1 to year + 1)
	 */
	public void loadYearsAround(int year)
	{
		// Clamped to minYear..maxYear, so 1900 loads only 1900 and 1901.
		int first = Math.max(minYear, year - 1), last = Math.min(maxYear, year + 1);
		List<MonthCalendar> aroundMonths = new ArrayList<MonthCalendar>();
		for (int y = first; y <= last; y++)
		{
			for (int i = 0; i < 12; i++)
			{
				MonthCalendar initCal = new MonthCalendar(y, i, titleOption);
				aroundMonths.add(initCal);
			}
		}
		this.months.addAll(aroundMonths);
	}
	
	/**
	 * Creates a month with corresponding year and month then appends it to the loaded months
	 */
	public MonthCalendar addMonth(int fullYear, int oneBasedMonth, int dayOfMonth)
	{
		// Takes a one-based month and stores it zero-based, so 1 becomes 0.
		MonthCalendar cal = new MonthCalendar(fullYear, oneBasedMonth - 1, dayOfMonth, titleOption);
		months.add(cal);
		return cal;
	}
	
	/**
	 * Attaches the adapter if needed and notifies it of changed months
	 */
	public void updateAdapter()
	{
		if (getAdapter() == null)
		{
			setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Selects the given position after the pending layout pass
	 */
	public void scrollToPosition(final int position)
	{
		selectPosition(position, true);
	}
	
	/**
	 * Selects the given position, posted to the view's queue when smooth is set
	 */
	public void selectPosition(final int position, boolean smooth)
	{
		if (smooth)
		{
			// Posted so the selection applies after the adapter change has been laid out.
			post(new Runnable()
			{
				public void run()
				{
					setSelection(position);
				}
			});
		}
		else
		{
			setSelection(position);
		}
	}
	
	/**
	 * Scrolls to current month after the pending layout pass
	 */
	public void scrollToCurrentMonthSmooth()
	{
		scrollToCurrentMonth(true);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		orientation = newConfig.orientation;
		CalendarDayCell.landscapeMode = orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		if (monthlyCells.isEmpty() == false)
		{
			for (MonthView monthCell : monthlyCells)
			{
				monthCell.setLandscape(CalendarDayCell.landscapeMode);
			}
		}
	}
	
	@Override
	protected void onFinishInflate()
	{
		// The list listens to its own scroll to load years and report the visible month.
		setOnScrollListener(this);
		super.onFinishInflate();
	}
	
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount)
	{
		/*
		 * Notify only when the first visible position actually changes
		 */
		if (onChangeYearListener != null && lastFirstVisible != firstVisibleItem)
		{
			lastFirstVisible = firstVisibleItem;
			// A scroll can report a position past the loaded months, so the index is checked
			// first.
			if (months != null && months.size() > firstVisibleItem) // invalid range causes crashed
			{
				onChangeYearListener.onMonthVisible(months.get(firstVisibleItem));
			}
		}
		
		// Loading waits until the user has scrolled past position 0 once, so the initial top
		// position does not prepend straight away.
		if (hasScrolled)
		{
			if (view.getFirstVisiblePosition() == 0)
			{
				if (prependPreviousYear())
				{
					updateAdapter();
				}
			}
			else if (view.getLastVisiblePosition() == totalItemCount - 1 && appendNextYear())
			{
				updateAdapter();
			}
		}
		else
		{
			hasScrolled = view.getFirstVisiblePosition() > 0;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
	
	/**
	 * Selects the loaded month matching the current date
	 */
	public void scrollToCurrentMonth(boolean smooth)
	{
		int count = 0;
		for (MonthCalendar cal : months)
		{
			// Compares against the static current date in LunarCalendar; nothing is selected when
			// that month is not loaded.
			if (LunarCalendar.monthIndex == cal.month && LunarCalendar.year == cal.year)
			{
				selectPosition(count, smooth);
				break;
			}
			count++;
		}
	}
	
	public void setMonthTitlePaddingTop(int padding)
	{
		monthTitlePaddingTop = padding;
	}
	
	public void setMonthlyCellCreatedListener(MonthlyCellCreatedListener listener)
	{
		monthlyCellCreatedListener = listener;
	}
	
	/**
	 * Sets listener for notifying when month changes by scroll list view
	 */
	public void setOnChangeYearNotifyListener(OnChangeYearListener listener)
	{
		this.onChangeYearListener = listener;
	}
	
	public void setOnSelectedListener(OnCellSelectedListener listener)
	{
		onSelectedListener = listener;
	}
	
	public void setTitleOption(int option)
	{
		titleOption = option;
	}
}
