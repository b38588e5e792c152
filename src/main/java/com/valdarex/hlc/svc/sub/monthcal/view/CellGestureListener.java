/*
 * Turns gesture callbacks on a touched day view into calls on the cell-selection listener of the
 * month cell's list view. setTarget must be called before the gesture is handled so that the cell,
 * the view and the listener are current. The day is read from the view's tag as a CalendarDayCell.
 */
package com.valdarex.hlc.svc.sub.monthcal.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.calendar.cache.DateInfo;

import calendar.view.CalendarDayCell;

class CellGestureListener extends GestureDetector.SimpleOnGestureListener
{
	private MonthView cell;
	private View view;
	private CalendarListView.OnCellSelectedListener listener;
	
	/**
	 * Returns null when there is no listener, no view or no tag, so callers only check for null
	 * before using listener.
	 */
	private DateInfo getTouchedDay()
	{
		DateInfo tappedDay = null;
		if (listener != null && view != null)
		{
			CalendarDayCell dayCell = (CalendarDayCell) view.getTag();
			if (dayCell != null)
			{
				tappedDay = dayCell.getDay();
			}
		}
		return tappedDay;
	}
	
	public void setTarget(MonthView cell, View touchedView)
	{
		this.cell = cell;
		view = touchedView;
		if (this.cell != null)
		{
			CalendarListView lstMonth = this.cell.getListView();
			// The listener is captured here, so a listener set on the list view later takes effect
			// only on the next setTarget.
			listener = lstMonth != null ? lstMonth.getOnSelectedListener() : null;
		}
		else
		{
			listener = null;
		}
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		DateInfo tapDay = getTouchedDay();
		if (tapDay != null)
		{
			listener.onDayDoubleTap(cell, tapDay);
		}
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e)
	{
		DateInfo tapDay = getTouchedDay();
		if (tapDay != null)
		{
			listener.onDayLongPress(cell, tapDay);
		}
		else
		{
			super.onLongPress(e);
		}
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		DateInfo tapDay = getTouchedDay();
		if (tapDay != null)
		{
			listener.onDaySingleTap(cell, tapDay);
			return true; // absolutely consumes the event to not propagate
		}
		else
		{
			return super.onSingleTapUp(e);
		}
	}
}
