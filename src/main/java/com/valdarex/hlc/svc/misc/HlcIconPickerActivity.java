/*
 * Lets the user pick an icon or a pen memo image for one date, passed in as the yyyymmdd integer
 * iconIndex. Tab 0 shows an icon grid, and choosing an icon returns its position. Tab 1 lists memo
 * thumbnails found through 'pmf' setting keys: a tap copies that memo onto the current date, a
 * long press edits or deletes it, and the add button opens HlcDrawCanvasActivity. Drawing results
 * come back to onActivityResult with request code 36 for a new memo or 37 for an edit, and both
 * the full image and a thumbnail are saved. tabMode, changed, memoPaths and the selected memo path
 * are shared by these handlers.
 */
package com.valdarex.hlc.svc.misc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.banner.AdManager;
import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.constants.ResourceTables;
import app.dialog.DialogHelper;
import app.store.Settings2;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;

import screen.ScreenMetrics;
import com.valdarex.hlc.base.activity.HlcBaseActivity;
import com.valdarex.hlc.svc.misc.drawing.HlcDrawCanvasActivity;
import db.DatabaseHelper;
import ui.ToolbarBuilder;
import alert.AlertBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class HlcIconPickerActivity extends HlcBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	
	/**
	 * Returns the yyyymmdd date value this picker was opened for.
	 */
	public int getIconIndex() {
		return iconIndex;
	}

	/**
	 * Static sizes in pixels, computed in onCreate only while iconWidth or thumbWidth is still
	 * zero, then reused by later instances in the same process.
	 */
	private static int itemSpacing, outerSpacing, innerSpacing, iconWidth, iconHeight, thumbWidth, thumbHeight;
	
	private RelativeLayout rootLayout;

	private GridView iconGrid, memoGrid;
	private IconPickerAdapter iconAdapter;
	private PenMemoIconAdapter memoAdapter;
	/**
	 * Thumbnail paths ending in ".png_thumb" are passed to memoAdapter; the handlers call
	 * notifyDataSetChanged after adding, removing or re-sorting entries.
	 */
	private ArrayList memoPaths;

	private LinearLayout iconBottomButtons, memoBottomButtons;
	private LinearLayout tabIndicators;
	private LinearLayout[] tabLayouts;
	
	private String imageDir;
	/**
	 * Set on long press; the tag is the memo's date number as a string, and the path points to its
	 * full image for the edit and delete actions and for request 37.
	 */
	private String selectedMemoTag, selectedMemoPath;
	private Comparator reverseNameComparator;	
	private Bitmap[] bitmapCache;

	private int iconIndex;
	/**
	 * 0 for the icon tab and 1 for the memo tab; it decides which grid and bottom row are shown
	 * and what result is returned.
	 */
	private int tabMode;

	/**
	 * Set once a memo is saved, edited or deleted, so closing from the memo tab then reports
	 * RESULT_OK with the date.
	 */
	private boolean changed;
	
	/**
	 * Child 0 of each tab layout is its title, and tabIndicators holds the underline for each tab
	 * at the same index.
	 */
	private void updateTabState(int tabIndex, boolean selected) {
		TextView tv = (TextView) tabLayouts[tabIndex].getChildAt(0);
		View indicator = tabIndicators.getChildAt(tabIndex);
		if (selected) {
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextColor(0xFF0067AE);
			indicator.setVisibility(View.VISIBLE);
		} else {
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTextColor(Color.GRAY);
			indicator.setVisibility(View.INVISIBLE);
		}
	}

	private void setupHeader() {
		// decodeYmd splits iconIndex into year, month and day, shown zero-padded as four, two and
		// two digits.
		int[] ymd = LunarCalendar.decodeYmd(iconIndex);
		ToolbarBuilder tb = new ToolbarBuilder(this, rootLayout, headerClickListener);
		tb.setTitle(String.format("%04d.%02d.%02d", ymd[0], ymd[1], ymd[2]));
		tb.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
		tb.setRightIcon(DrawableRes.icons8_help);
	}

	private void setupGrids() {
		iconGrid = rootLayout.findViewById(ViewIds.gdvIcon);
		iconAdapter = new IconPickerAdapter(this, ResourceTables.iconIds, iconWidth, iconHeight);
		iconGrid.setAdapter(iconAdapter);
		iconGrid.setOnItemClickListener(this);
		if (tabMode == 0) {
			iconGrid.setVisibility(View.VISIBLE);
		}

		memoPaths = new ArrayList();

		DatabaseHelper dbh = DatabaseHelper.open(this);
		// Each 'pmf' setting key names one memo. The thumbnail path is imageDir + key +
		// ".png_thumb" and is listed only if that file exists, so keys without a file are skipped.
		Cursor c = dbh.rawQuery("SELECT keyname FROM setting WHERE keyname LIKE 'pmf%'");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String key = c.getString(0);
					String p = imageDir + key + ".png";
					p += "_thumb";
					if (FileUtils.isFile(p)) {
						memoPaths.add(p);
					}
				} while (c.moveToNext());
			}
			CursorUtils.closeCursor(c);
		}

		// Sorts descending and ignores case; for keys of equal length, such as "pmf" plus eight
		// digits, the larger date number comes first.
		reverseNameComparator = new Comparator() {
			public int compareReverse(String s1, String s2) {
				return s1.compareToIgnoreCase(s2) * -1;
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareReverse((String) lhs, (String) rhs);
			}
		};
		if (memoPaths.size() > 1) {
			Collections.sort(memoPaths, reverseNameComparator);
		}

		memoGrid = rootLayout.findViewById(ViewIds.gdvPenMemo);
		memoAdapter = new PenMemoIconAdapter(this, memoPaths, thumbWidth, thumbHeight);
		memoGrid.setAdapter(memoAdapter);
		memoGrid.setOnItemClickListener(this);
		memoGrid.setOnItemLongClickListener(this);
		if (tabMode == 1) {
			memoGrid.setVisibility(View.VISIBLE);
		}
	}

	private void setupTabs() {
		tabLayouts = new LinearLayout[2];
		String[] tabTitles = { getString(ResourceIds.icon), getString(ResourceIds.penMemo) };
		for (int i = 0; i < 2; i++) {
			// Requires the second tab's id to equal lytTabBar1 + 1. Child 1 of each tab layout is
			// hidden.
			tabLayouts[i] = (LinearLayout) findViewById(ViewIds.lytTabBar1 + i);
			tabLayouts[i].setOnClickListener(this);
			View v = tabLayouts[i].getChildAt(1);
			v.setVisibility(View.GONE);
			TextView tv = (TextView) tabLayouts[i].getChildAt(0);
			tv.setText(tabTitles[i]);
		}
		tabIndicators = (LinearLayout) findViewById(ViewIds.lytTabBarSelects);
		updateTabState(tabMode, true);
		updateTabState(tabMode == 0 ? 1 : 0, false);
	}

	/**
	 * Tapping the tab that is already open does nothing; a switch is saved to preferences.
	 */
	private void switchTab(int selectIndex) {
		if (tabMode != selectIndex) {
			tabMode = selectIndex;
			PrefsUtils.putInt("857-23019", tabMode);
			
			if (tabMode == 0) {
				updateTabState(0, true);
				updateTabState(1, false);

				iconGrid.setVisibility(View.VISIBLE);
				memoGrid.setVisibility(View.GONE);
				iconAdapter.notifyDataSetChanged();

				iconBottomButtons.setVisibility(View.VISIBLE);
				memoBottomButtons.setVisibility(View.GONE);
			} else if (tabMode == 1) {
				updateTabState(1, true);
				updateTabState(0, false);

				iconGrid.setVisibility(View.GONE);
				memoGrid.setVisibility(View.VISIBLE);
				memoAdapter.notifyDataSetChanged();

				memoBottomButtons.setVisibility(View.VISIBLE);
				iconBottomButtons.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void applyBarColor() {
		super.applyBarColor();

		iconBottomButtons = findViewById(ViewIds.lytBottom1Buttons);
		((Button) iconBottomButtons.findViewById(ViewIds.btnBottomPositive)).setText(ResourceIds.close);

		memoBottomButtons = findViewById(ViewIds.lytBottom2Buttons);
		((Button) memoBottomButtons.findViewById(ViewIds.btnBottomNegative)).setText(ResourceIds.close);
		((Button) memoBottomButtons.findViewById(ViewIds.btnBottomPositive)).setText(ResourceIds.add1);

		if (tabMode == 0) {
			iconBottomButtons.setVisibility(View.VISIBLE);
		} else if (tabMode == 1) {
			memoBottomButtons.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// an existing pen memo was edited
			case 37: {
				if (resultCode == Activity.RESULT_OK) {
					// The editor hands back its bitmap through app.removeExtra, not through the
					// intent data.
					Bitmap result = (Bitmap) app.removeExtra("6171919-1933");
					if (result != null) {
						// The edited image overwrites the full image at selectedMemoPath. If no
						// thumbnail can be made or saved, the full image is copied as the
						// thumbnail, so the grid always has a file to show.
						if (BitmapUtils.saveBitmap(result, Bitmap.CompressFormat.PNG, selectedMemoPath)) {
							Bitmap thumb = BitmapUtils.thumbnailKeepAspect(result);
							String thumbPath = selectedMemoPath + "_thumb";
							if (thumb != null) {
								if (!BitmapUtils.saveBitmap(thumb, Bitmap.CompressFormat.PNG, thumbPath)) {
									FileUtils.copyFileByPath(selectedMemoPath, thumbPath);
								}
							} else {
								FileUtils.copyFileByPath(selectedMemoPath, thumbPath);
							}
							BitmapUtils.recycle(thumb);
							memoAdapter.setSelectedPath(thumbPath);
							memoAdapter.notifyDataSetChanged();
							changed = true;
						}
						BitmapUtils.recycle(result);
					}
				}
			} break;
			
			// a new pen memo was drawn for the current date
			case 36: {
				if (resultCode == Activity.RESULT_OK) {
					Bitmap result = (Bitmap) app.removeExtra("6171919-1933");
					if (result != null) {
						// As named here, thumbPath holds the full image path and title holds the
						// thumbnail path.
						String pmfKey = "pmf" + iconIndex;
						String fileName = pmfKey + ".png";
						String thumbPath = imageDir + fileName;
						String title = thumbPath + "_thumb";
						// Checked before saving, to tell whether this save replaced an earlier
						// memo for the same date.
						boolean oldExists = FileUtils.isFile(thumbPath);
						if (BitmapUtils.saveBitmap(result, Bitmap.CompressFormat.PNG, thumbPath)) {
							Bitmap thumb = BitmapUtils.thumbnailKeepAspect(result);
							if (thumb != null) {
								if (!BitmapUtils.saveBitmap(thumb, Bitmap.CompressFormat.PNG, title)) {
									FileUtils.copyFileByPath(thumbPath, title);
								}
							} else {
								FileUtils.copyFileByPath(thumbPath, title);
							}
							BitmapUtils.recycle(thumb);
							
							Settings2.putBoolean(pmfKey, true);
							// iconIndex / 100 gives the yyyymm part and iconIndex % 100 the day;
							// for example, a value ending in 07 gives day 7.
							Settings2.setPmmOn(iconIndex / 100, iconIndex % 100);
							// A new path is added and the list re-sorted; a path already listed
							// with an older file only becomes the selection, so the grid redraws
							// it.
							if (!memoPaths.contains(title)) {
								memoPaths.add(title);
								if (memoPaths.size() > 1) {
									Collections.sort(memoPaths, reverseNameComparator);
								}
								memoAdapter.notifyDataSetChanged();
							} else if (oldExists) {
								memoAdapter.setSelectedPath(title);
								memoAdapter.notifyDataSetChanged();
							}

							changed = true;

							// After a new memo is saved, the picker closes at once and returns the
							// date under the same extra key as the other memo results.
							Intent ret = new Intent();
							ret.putExtra("15831876", iconIndex);
							setResult(Activity.RESULT_OK, ret);
							finish();
						}
						BitmapUtils.recycle(result);
					}
				}
			} break;
			
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			} break;
		}
	}
	
	View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// The right header button shows the help dialog; the left one closes the picker.
			if (viewId == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
				new AlertBuilder.DialogBuilder(HlcIconPickerActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(ResourceIds.tips)
						.setMessage(ResourceIds.penIconAndPenMemoHelp)
						.setPositiveButton(ResourceIds.close)
						.show();
			} else if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				finish();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (viewId == ViewIds.lytTabBar1) {
			switchTab(0);
		} else if (viewId == ViewIds.lytTabBar2) {
			switchTab(1);
		} else if (viewId == ViewIds.btnBottomPositive) {
			if (tabMode == 0) {
				finish();
			} else {
				HlcDrawCanvasActivity.start(this, 36);
			}
		} else if (viewId == ViewIds.btnBottomNegative) {
			// Only the memo row has a negative button. The date is returned only after a change;
			// otherwise finish leaves the result at RESULT_CANCELED unless it was set earlier.
			if (tabMode == 1 && changed) {
				Intent ret = new Intent();
				ret.putExtra("15831876", iconIndex);
				setResult(Activity.RESULT_OK, ret);
			}
			finish();
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before any layout is set when the base class handled the intro or the app is
		// shutting down.
		if (introShown || app.isShuttingDown()) {
			return;
		}

		setContentView(LayoutIds.iconpicker_activity);

		if (iconWidth == 0 || thumbWidth == 0) {
			itemSpacing = outerSpacing = innerSpacing = ScreenMetrics.dpToPx(10.0F);
			iconWidth = iconHeight = ScreenMetrics.dpToPx(36.0F);
			thumbWidth = ScreenMetrics.dpToPx(70.0F);
			thumbHeight = ScreenMetrics.dpToPx(120.0F);
		}

		Intent cur = getIntent();
		// The tab defaults to 0 and the date to LunarCalendar.yyyymmdd.
		tabMode = cur.getIntExtra("15831875", 0);
		iconIndex = cur.getIntExtra("15831876", LunarCalendar.yyyymmdd);
		imageDir = FileUtils.getFilesSubDirPath(this, "image", true);

		rootLayout = (RelativeLayout) findViewById(ViewIds.lytAllTodayMain);

		// setupHeader needs rootLayout and iconIndex, setupGrids needs imageDir and tabMode, and
		// applyBarColor comes last so the bottom row matching tabMode is shown.
		setupHeader();
		setupTabs();
		setupGrids();
		applyBarColor();

		AdManager.loadBanner(this, ViewIds.adLayout);
	}

	@Override
	protected final void onDestroy() {
		AdManager.removeBanner(this);
		// recycleAll returns the value that is stored back into the field.
		bitmapCache = BitmapUtils.recycleAll(bitmapCache);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Intent ret = new Intent();
		// The icon tab returns the grid position under its own extra key.
		if (tabMode == 0) {
			ret.putExtra("15832098", position);
			setResult(Activity.RESULT_OK, ret);
			finish();
		} else if (tabMode == 1) {
			String tag = (String) v.getTag();
			String copyFromKey = "pmf" + tag;
			String copyToKey = "pmf" + iconIndex;
			// 펜 메모 번호 미지정 시 복사 X
			if (!TextUtils.isEmpty(tag) && Settings2.getBoolean(copyFromKey, false)) {
				String fileNameCopyTo = imageDir + copyToKey + ".png";
				String titleCopyTo = fileNameCopyTo + "_thumb";
				String fileNameCopyFrom = imageDir + copyFromKey + ".png";
				String titleCopyFrom = fileNameCopyFrom + "_thumb";
				String tmpCopyTo = fileNameCopyTo + ".tmp";
				String tmpTitleCopyTo = titleCopyTo + ".tmp";
				// The full image and the thumbnail must both copy, into temporary files first.
				// Otherwise the temporary files are removed and the result is CANCELED, so the
				// date keeps its memo as it was.
				boolean copied = FileUtils.copyFileByPath(fileNameCopyFrom, tmpCopyTo);
				if (copied) {
					if (!FileUtils.copyFileByPath(titleCopyFrom, tmpTitleCopyTo)
							|| !new File(tmpCopyTo).renameTo(new File(fileNameCopyTo)) || !new File(tmpTitleCopyTo).renameTo(new File(titleCopyTo))) {
						copied = false;
					}
				}
				if (!copied) {
					FileUtils.deleteFile(tmpCopyTo);
					FileUtils.deleteFile(tmpTitleCopyTo);
					setResult(Activity.RESULT_CANCELED);
					finish();
					return;
				}

				// Runs only after both renames succeed; it marks the current date as having a
				// memo.
				Settings2.putBoolean(copyToKey, true);
				Settings2.setPmmOn(iconIndex / 100, iconIndex % 100);
			}

			ret.putExtra("15831876", iconIndex);
			setResult(Activity.RESULT_OK, ret);
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		// Long press acts only on the memo tab and consumes the event; on the icon tab it returns
		// false.
		if (tabMode == 1) {
			selectedMemoTag = (String) v.getTag();
			selectedMemoPath = imageDir + "pmf" + selectedMemoTag + ".png";
			int items = SolarTermIds.penMemoItemOption;
			DialogHelper.showListDialogRes(this, 0, 0, 0, items,
					ResourceIds.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
								// Edit: the full image is decoded and the editor starts with
								// request code 37 only if decoding succeeds.
								case 0: {
									Bitmap bm = BitmapFactory.decodeFile(selectedMemoPath);
									if (bm != null) {
										HlcDrawCanvasActivity.startWithImage(HlcIconPickerActivity.this, 37, bm, selectedMemoPath);
									}
								} break;
								
								// Delete: removes the thumbnail from the list, clears the date
								// mark using the tag parsed as an int (0 if not a number), removes
								// the setting key and deletes both files.
								case 1: {
									String thumbPath = selectedMemoPath + "_thumb";
									memoPaths.remove(thumbPath);
									if (memoPaths.size() > 1) {
										Collections.sort(memoPaths, reverseNameComparator);
									}
									int cindex = CursorUtils.parseIntOrDefault(selectedMemoTag, 0);
									Settings2.setPmmOff(cindex / 100, cindex % 100);
									Settings2.removeSetting("pmf" + selectedMemoTag);
									FileUtils.deleteFile(selectedMemoPath);
									FileUtils.deleteFile(thumbPath);
									memoAdapter.notifyDataSetChanged();
									changed = true;
								} break;
							}
						}
					});
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the hold and slide-down animation pair to the transition that follows the pause.
		overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
	}
}
