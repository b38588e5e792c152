/*
 * Shows an enlarged, zoomable month image that the caller places in the static fields before
 * starting this activity, and finishes at once if either bitmap is missing. The header bitmap goes
 * into a plain image view and the zoom bitmap into a touch image view, whose scale and fling
 * callbacks drive the day-of-week row so that its columns follow the image. After 800 ms a minimum
 * zoom is set and the image zooms 2x at the point given in the intent extras. A single tap returns
 * the tapped coordinate as the result and closes the screen; each static field is set to null once
 * it has been used.
 */
package com.valdarex.hlc.svc.sub.monthcal;

import app.calendar.cache.DateInfo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ads.banner.AdManager;

import app.calendar.AnimIds;
import app.calendar.ColorRes;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;

import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import com.valdarex.hlc.base.activity.HlcBaseActivity;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.misc.photo.view.CkyTouchImageView;
import com.valdarex.hlc.svc.sub.monthcal.view.HlcDayOfWeekZoominView;

/**
 * Activity hiển thị ảnh zoom-in, cho phép người dùng zoom.
 */
public final class HlcMonthZoominActivity extends HlcBaseActivity implements View.OnClickListener
{
	/**
	 * These static fields are read in onCreate rather than passed in the intent, so they must be
	 * set before the activity starts.
	 */
	private static Bitmap zoominBitmap;
	private static DateInfo calendarState;
	private static Bitmap headerBitmap;
	/**
	 * Built on first use and kept for the life of the process: twelve colors indexed by zero-based
	 * month.
	 */
	private static int seasonColors[];
	
	/***********
	 * Các view
	 ***********/
	private ImageView headerImage;
	/**
	 * Kept as a field because onClick, the posted zoom task and onDestroy all use it after
	 * onCreate.
	 */
	private CkyTouchImageView zoomImage;
	private HlcDayOfWeekZoominView dayOfWeekView;
	
	/**
	 * Tints the footer buttons and the status bar with the application's bar color
	 */
	@Override
	protected void applyBarColor()
	{
		super.applyBarColor();
		
		if (app != null)
		{
			int barColor = app.getBarColor();
			// When the bar color is 0, neither the buttons nor the status bar are tinted.
			if (barColor != 0)
			{
				// The resting state uses this darker shade, while the pressed and focused states
				// use the full bar color.
				int shadeBarColor = BitmapUtils.shadeColor(barColor, 0.7f);
				
				StateListDrawable bgDrawable = new StateListDrawable();
				bgDrawable
						.addState(new int[] { android.R.attr.state_pressed },
								new ColorDrawable(barColor)); // pressed
				bgDrawable
						.addState(new int[] { android.R.attr.state_focused },
								new ColorDrawable(barColor)); // focused
				// A state list returns the first state that matches, so the empty default state
				// must be added last or it would match every state.
				bgDrawable
						.addState(new int[] {}, new ColorDrawable(shadeBarColor)); // default
				
				int buttonIds[] = new int[] {
						ViewIds.btnFooterOrigin, ViewIds.btnFooterZoomX2,
						ViewIds.btnFooterZoomX3, ViewIds.btnFooterZoomX4 };
				for (int k = 0; k < buttonIds.length; k++)
				{
					Button bt = (Button) findViewById(buttonIds[k]);
					bt.setBackground(bgDrawable);
				}
				
				// The status bar takes the color index value, not barColor.
				getWindow().setStatusBarColor(app.getColorIndexValue());
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Clears the ad callback before the default back handling finishes the activity.
		AdManager.registerCallback(null);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		if (id == ViewIds.btnFooterOrigin)
		{
			// Origin goes back to the view's current minimum scale, which the posted zoom task may
			// have raised above 1.
			zoomImage.setZoom(zoomImage.getMinScale());
		}
		else if (id == ViewIds.btnFooterZoomX2)
		{
			zoomImage.setZoom(2f);
		}
		else if (id == ViewIds.btnFooterZoomX3)
		{
			zoomImage.setZoom(3f);
		}
		else if (id == ViewIds.btnFooterZoomX4)
		{
			zoomImage.setZoom(4f);
		}
		else if (id == ViewIds.imgClose)
		{
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Returns before any layout is set when the intro is showing, leaving the activity blank.
		if (introShown)
		{
			return;
		}
		// Like the sibling screens this calls finish() before returning, so no empty screen stays open.
		if (app.isShuttingDown())
		{
			finish();
			return;
		}
		// The layout is set only after the intro and shutdown checks pass.
		setContentView(LayoutIds.month_zoomin_activity);
		
		/*
		 *  Without both bitmaps there is nothing to show, so just finish this activity
		 */
		if (headerBitmap == null || zoominBitmap == null)
		{
			finish();
			return;
		}
		
		if (DeviceUtils.isTablet(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Intent intent = getIntent();
		// This is the focus point for the first zoom; both values are 0 when there is no intent or
		// no extra.
		int zoomX = intent != null ? intent.getIntExtra("51323541", 0) : 0;
		int zoomY = intent != null ? intent.getIntExtra("51323542", 0) : 0;
		
		// header image
		headerImage = (ImageView) findViewById(ViewIds.imgHeader);
		headerImage.setImageBitmap(headerBitmap);
		// Forces the header view's height to the bitmap's height in pixels.
		headerImage.getLayoutParams().height = headerBitmap.getHeight();
		
		// day of week
		dayOfWeekView = (HlcDayOfWeekZoominView) findViewById(ViewIds.viwDayOfWeek);
		
		// Only the static reference is cleared here; the view still holds the bitmap until
		// onDestroy recycles it.
		headerBitmap = null;
		
		// Colors
		if (PrefsUtils.getBoolean("4374124773", false))
		{
			if (seasonColors == null)
			{
				int springColor = ResourceHelper.getColor(ColorRes.springColor2);
				int summerColor = ResourceHelper.getColor(ColorRes.summerColor2);
				int autumnColor = ResourceHelper.getColor(ColorRes.autumnColor2);
				int winterColor = ResourceHelper.getColor(ColorRes.winterColor2);
				seasonColors = new int[] {
					winterColor, winterColor,
					springColor, springColor, springColor,
					summerColor, summerColor, summerColor,
					autumnColor, autumnColor, autumnColor,
					winterColor
				};
			}
			
			// calendarState.month is used directly as an index, so it must be between 0 and 11;
			// for example, 5 gives the summer color and 11 gives winter.
			dayOfWeekView.setBgColor(seasonColors[calendarState.month]);
			
			RelativeLayout lytCanvas = (RelativeLayout) findViewById(ViewIds.lytCanvas);
			lytCanvas.setBackgroundColor(seasonColors[calendarState.month]);
		}
		
		// zoom image
		zoomImage = (CkyTouchImageView) findViewById(ViewIds.imgZoomin);
		zoomImage.setMaxZoom(4f);
		zoomImage.setMinZoom(1f);
		zoomImage.setImageBitmap(zoominBitmap);
		zoomImage.setOnScaleChangedListener(new CkyTouchImageView.ScaleChangeListener()
		{
			@Override
			public void onScaleStart()
			{
			}
			
			@Override
			public void onScaleChanged(float scale)
			{
				// Keeps the width of the day row equal to the image width times the scale.
				dayOfWeekView.setScale(scale);
			}
		});
		zoomImage.setFlingListener(new CkyTouchImageView.FlingListener()
		{
			@Override
			public void onFling(int velocityX, int velocityY)
			{
				dayOfWeekView.setScale(zoomImage.getScale());
				// The raw fling velocity becomes the row's translation; setTransX clamps positive
				// values to 0.
				dayOfWeekView.setTransX(velocityX);
			}
		});
		zoomImage.setSingleTapListener(new CkyTouchImageView.SingleTapListener()
		{
			@Override
			public void onSingleTap(float x, float y)
			{
				// hand the tapped coordinate back to the caller
				Intent resultIntent = new Intent();
				resultIntent.putExtra("51323543", x);
				resultIntent.putExtra("51323544", y);
				setResult(RESULT_OK, resultIntent);
				
				finish();
				// The ad callback is cleared after finish(), just as in onBackPressed.
				AdManager.registerCallback(null);
			}
		});
		
		if (zoomImage != null)
		{
			final float fZoomX = zoomX;
			final float fZoomY = zoomY;
			
			zoomImage.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The null check on zoominBitmap lets this task do its work at most once,
					// because it clears the bitmap at the end.
					if (zoominBitmap != null && zoomImage != null)
					{
						int bh = zoominBitmap.getHeight();
						int iy = zoomImage.getHeight();
						
						// minimum zoom so that the scaled image fills the view width
						float threshold = 1f;
						float minZoom = 0f;
						if (bh > iy)
						{
							// Example with a 1000x2000 bitmap in a 1080x1500 view: bw =
							// 1000*1500/2000 = 750, so minZoom = 1080/750 = 1.44. bw uses integer
							// division.
							int bw = zoominBitmap.getWidth() * iy / bh;
							minZoom = (float) zoomImage.getWidth() / bw;
							minZoom = Math.max(minZoom, threshold);
						}
						else if (bh < iy)
						{
							int ix = zoomImage.getWidth();
							// Example with a bitmap 1000 high in a 1080x1500 view: bh =
							// 1000*1080/1500 = 720, so minZoom = 1080/720 = 1.5.
							bh = bh * ix / iy;
							minZoom = (float) ix / bh;
							minZoom = Math.max(minZoom, threshold);
						}
						
						// When the bitmap and view heights are equal, minZoom stays 0 and the
						// minimum set in onCreate (1) is kept.
						if (minZoom != 0)
						{
							zoomImage.setMinZoom(minZoom);
						}
						
						zoomImage.zoomAt(fZoomX, fZoomY, 2f);
						zoominBitmap = null;
					}
				}
			}, 800);
		}
		
		applyBarColor();
	}
	
	@Override
	protected void onDestroy()
	{
		// Recycles the bitmaps held by the two image views.
		BitmapUtils.recycle(headerImage);
		BitmapUtils.recycle(zoomImage);
		calendarState = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Applies the slide-down exit animation each time the screen pauses.
		overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
	}
}
