/*
 * Shows a slide-up screen with two tabs: a grid of pen icons and a grid of saved pen memo
 * thumbnails for a date id (penMemoId). onCreate sets the shared sizes, the image folder and the
 * tab colours, and onCreateView reads the arguments and builds the title bar, tabs, grids and
 * bottom buttons in that order. Picking an icon, picking or copying a memo, or drawing a new memo
 * writes into resultIntent and sets adShown before the screen closes. onDestroy then passes both
 * to the callback. Memo files are stored as "pmf<id>.png" with a "_thumb" companion, and a
 * Settings2 flag is kept under the same "pmf<id>" key.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.R;
import db.DatabaseHelper;
import app.dialog.DialogHelper;
import screen.ScreenMetrics;
import draw.DrawCanvasFragment;
import app.store.Settings2;
import ui.ToolbarBuilder;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.ResourceHelper;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 아이콘 선택과 펜 메모 관리를 위한 탭 화면.
 */
public final class IconPickerFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	/**
	 * Static, so the pixel sizes are computed once by the first instance's onCreate and shared by
	 * every later instance.
	 */
	private static int iconWidth;
	private static int iconHeight;
	private static int penMemoWidth;
	private static int penMemoHeight;

	private RelativeLayout rootLayout;
	private LinearLayout[] tabBars;
	private LinearLayout bottomPrimaryButtons;
	private LinearLayout bottomSecondaryButtons;
	private LinearLayout tabContainer;

	private int tabSelectedColor;					// 선택된 텝의 글씨 색상
	private int tabTextColor;						// 일반 텝의 글씨 색상
	private GridView iconGrid;
	private GridView penMemoGrid;
	private int selectedTab ;
	private boolean modified;

	// 공통 데이터
	private int penMemoId;
	private ImageGridAdapter iconAdapter;
	private PenMemoAdapter penMemoAdapter;

	private String imageDir;
	private Bitmap[] bitmaps;
	/**
	 * Thumbnail paths of the memos that exist, kept in reverse case-insensitive order by
	 * penMemoComparator after every insert or removal.
	 */
	private ArrayList penMemoPaths;
	private Comparator penMemoComparator;

	/**
	 * Set by a long press on a memo and read later by the edit/delete dialog and by request 37 in
	 * onActivityResult.
	 */
	private String selectedFilePath;				// File path of selected pen memo image ('xxx.png')
	private String selectedTag;						// Tag of selected pen memo image ('xxx')


    private void setupTitleBar() {
		int[] date = LunarCalendar.decodeYmd(penMemoId);
        ToolbarBuilder titleBarBuilder = new ToolbarBuilder(activity, rootLayout, toolbarClickListener);
		// Korean locales get a numeric year.month.day title; others take the month name from
		// simple_months2 at date[1] - 1, so decodeYmd must return a 1-based month.
		titleBarBuilder.setTitle(LocaleUtils.checkKorean(activity) ? String.format("%04d.%02d.%02d", date[0], date[1], date[2])
				: String.format("%s %02d, %d", ResourceHelper.getStringArray(R.array.simple_months2)[date[1] - 1], date[2], date[0]));
        titleBarBuilder.setLeftIcon(R.drawable.icons8_arrow_pointing_left, getString(R.string.close));
        titleBarBuilder.setRightIcon(R.drawable.icons8_help, getString(R.string.setting_guide));
    }


    private void setupBottomButtons() {
		// Both bottom bars are set up, but only the one for the current tab is made visible;
		// selectTab swaps them later. Both reuse the id btnBottomPositive, so onClick tells them
		// apart by selectedTab.
		applyBottomButtonStyle(rootLayout, this);
	    bottomPrimaryButtons = rootLayout.findViewById(R.id.lytBottom1Buttons);
        ScreenMetrics.setBottomButton(activity, bottomPrimaryButtons, R.id.btnBottomPositive, R.string.close);
		bottomSecondaryButtons = rootLayout.findViewById(R.id.lytBottom2Buttons);
        ScreenMetrics.setBottomButton(activity, bottomSecondaryButtons, R.id.btnBottomNegative, R.string.close);
        ScreenMetrics.setBottomButton(activity, bottomSecondaryButtons, R.id.btnBottomPositive, R.string.add1);
		if (selectedTab == 0) {
			bottomPrimaryButtons.setVisibility(View.VISIBLE);
		} else if (selectedTab == 1) {
			bottomSecondaryButtons.setVisibility(View.VISIBLE);
		}
    }


	private void setupGrids() {
		// 펜 모양
		iconGrid = rootLayout.findViewById(R.id.gdvIcon);
		iconAdapter = new ImageGridAdapter(activity, iconWidth, iconHeight);
		iconGrid.setAdapter(iconAdapter);
		iconGrid.setOnItemClickListener(this);
		if (selectedTab == 0) {
			iconGrid.setVisibility(View.VISIBLE);
		}

		// 펜 메모
		penMemoPaths = new ArrayList();
		// Every setting key starting with "pmf" counts as a memo, but a memo is listed only if its
		// "_thumb" file is still on disk.
		Cursor cursor = DatabaseHelper.getInstance(activity).rawQuery("SELECT keyname FROM setting WHERE keyname LIKE 'pmf%'");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String tag = cursor.getString(0);
					String tagFilename = tag + ".png";
					String path = imageDir + tagFilename + "_thumb";
					if (FileUtils.isFile(path)) {
						penMemoPaths.add(path);
					}
				} while (cursor.moveToNext());
			}
			CursorUtils.closeCursor(cursor);
		}

		// 파일 경로의 역순(대소문자 무시) 정렬
		penMemoComparator = new Comparator() {
			public int compareNames(String name1, String name2) {
				return name1.compareToIgnoreCase(name2) * -1;
	    	}

			@Override
			public int compare(Object name1, Object name2) {
				return compareNames((String) name1, (String) name2);
			}
		};

		if (penMemoPaths.size() > 1) {
			Collections.sort(penMemoPaths, penMemoComparator);
		}

		penMemoGrid = rootLayout.findViewById(R.id.gdvPenMemo);
		// The adapter is given the same list object, so later add, remove and sort calls on
		// penMemoPaths show up after notifyDataSetChanged.
		penMemoAdapter = new PenMemoAdapter(activity, getPenMemoId(), penMemoPaths, penMemoWidth, penMemoHeight);
		penMemoGrid.setAdapter(penMemoAdapter);
		penMemoGrid.setOnItemClickListener(this);
		penMemoGrid.setOnItemLongClickListener(this);
		if (selectedTab == 1) {
			penMemoGrid.setVisibility(View.VISIBLE);
		}
	}



	// 펜 모양과 펜 메모 탭 초기화
	private void setupTabs() {
		tabBars = new LinearLayout[2];
		String[] tabsText = {getString(R.string.icon), getString(R.string.penMemo)};
		for (int i = 0; i < tabBars.length; i++) {
			// Relies on the lytTabBar2 id being exactly one more than lytTabBar1.
			tabBars[i] = rootLayout.findViewById(R.id.lytTabBar1 + i);
			tabBars[i].setOnClickListener(this);
			tabBars[i].getChildAt(1).setVisibility(View.GONE);

			TextView tabText = (TextView) tabBars[i].getChildAt(0);
			tabText.setText(tabsText[i]);
		}
		tabContainer = rootLayout.findViewById(R.id.lytTabBarSelects);

		// The selected tab is styled first, and the other index is derived from it, so only the
		// values 0 and 1 are handled.
		updateTabStyle(selectedTab, true);
		updateTabStyle((selectedTab == 0) ? 1 : 0, false);
	}



	// 선택된 펜 모양 또는 펜 메모 탭 간의 화면을 전환함.
	private void selectTab(int tabId) {
		if (selectedTab == tabId) { // 이미 선택된 탭이면 무시
			return;
		}

		selectedTab = tabId;
		// The newly chosen tab is saved to preferences under this key each time it changes.
		PrefsUtils.putInt("857-23019", selectedTab);

		if (selectedTab == 0) {
			// 펜 모양 탭 선택
			updateTabStyle(0, true);
			updateTabStyle(1, false);

			iconGrid.setVisibility(View.VISIBLE);
			penMemoGrid.setVisibility(View.GONE);
			iconAdapter.notifyDataSetChanged();

			bottomPrimaryButtons.setVisibility(View.VISIBLE);
			bottomSecondaryButtons.setVisibility(View.GONE);
		} else if (selectedTab == 1) {
			// 펜 메모 탭 선택
			updateTabStyle(1, true);
			updateTabStyle(0, false);

			iconGrid.setVisibility(View.GONE);
			penMemoGrid.setVisibility(View.VISIBLE);
			penMemoAdapter.notifyDataSetChanged();
			bottomSecondaryButtons.setVisibility(View.VISIBLE);
			bottomPrimaryButtons.setVisibility(View.GONE);
		}
	}


	/*
	 * 탭바의 선택 상태 표시
	 */
	private void updateTabStyle(int tabId, boolean selected) {
		TextView titleBarText = (TextView) tabBars[tabId].getChildAt(0);
		View tagIndicator = tabContainer.getChildAt(tabId);
		if (selected) {
			titleBarText.setTypeface(null, Typeface.BOLD);
			titleBarText.setTextColor(tabSelectedColor);
			tagIndicator.setVisibility(View.VISIBLE);
		} else {
			titleBarText.setTypeface(null, Typeface.NORMAL);
			titleBarText.setTextColor(tabTextColor);
			// INVISIBLE rather than GONE, so the indicator row keeps its width and the other tab's
			// indicator does not shift.
			tagIndicator.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * 아이콘 선택 화면을 생성하여 시작함.
	 */
	public static IconPickerFragment newInstance(HlcBaseFragmentActivity activity, int tab, int penMemoId, ResultListener callback) {
		Bundle args = new Bundle();
		args.putInt("15831875", tab);
		args.putInt("15831876", penMemoId);
		// The tab and date id go into the fragment arguments under the same keys that onCreateView
		// reads back.
		return (IconPickerFragment) FragmentUtils.addFragmentSlideUp(activity, args, new IconPickerFragment(), callback);
	}


	/**
	 * 펜 메모의 날짜 아이디를 반환함.
	 */
	public int getPenMemoId() {
		return penMemoId;
	}


	/**
	 * 펜 그리기를 처리하고 있는 이미지에 대한 onActivityResult 처리.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		switch (requestCode) {
			case 36: // 펜으로 그리기 작업
				if (resultCode == Activity.RESULT_OK) {
					// The drawn bitmap is passed through the app-wide extras rather than the
					// Intent, and removeExtra also clears it there.
					Bitmap bitmap = (Bitmap) app.removeExtra(DrawCanvasFragment.imageKey);
					if (bitmap != null) {
						String tag = "pmf" + penMemoId;
						String tagFilename = tag + ".png";
						String pathname = imageDir + tagFilename;
						String thumbPath = pathname + "_thumb";
						boolean fileExisted = FileUtils.isFile(pathname);
						// The full image is written first; the thumbnail, the setting flag and the
						// list are updated only if that save succeeds.
						if (BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, pathname)) {
							Bitmap thumbnail = BitmapUtils.thumbnailKeepAspect(bitmap);
							// If the thumbnail cannot be made or saved, the full image is copied
							// as the thumbnail, so the grid, which lists only memos with a thumb
							// file, still shows it.
							if (thumbnail == null || !BitmapUtils.saveBitmap(thumbnail, Bitmap.CompressFormat.PNG, thumbPath)) {
								FileUtils.copyFileByPath(pathname, thumbPath);
							}
							BitmapUtils.recycle(thumbnail);

							Settings2.putBoolean(tag, true);
							// Passes the id divided by 100 and its last two digits as two separate
							// values.
							Settings2.setPmmOn(penMemoId / 100, penMemoId % 100);
							if (!penMemoPaths.contains(thumbPath)) {
								penMemoPaths.add(thumbPath);
								if (penMemoPaths.size() > 1) {
									Collections.sort(penMemoPaths, penMemoComparator);
								}
								penMemoAdapter.notifyDataSetChanged();
							} else if (fileExisted) {
								// 수정 후 다시 로드할 수 있도록 알림.
								penMemoAdapter.refreshItem(thumbPath);
								penMemoAdapter.notifyDataSetChanged();
							}
							modified = true;

							// A new drawing ends the picker at once, reporting this date id to the
							// caller through onDestroy.
							resultIntent.putExtra("15831876", penMemoId);
							adShown = true;
							FragmentUtils.removeFragmentSlideDown(activity, this);
						}
						BitmapUtils.recycle(bitmap);
					}
				}
				break;
			case 37: // 펜 메모 수정 작업
				if (resultCode == Activity.RESULT_OK) {
					Bitmap bitmap = (Bitmap) app.removeExtra(DrawCanvasFragment.imageKey);
					if (bitmap != null) {
						// Overwrites the long-pressed memo in place; unlike request 36, the picker
						// stays open and only marks modified.
						if (BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, selectedFilePath)) {
							Bitmap thumbnail = BitmapUtils.thumbnailKeepAspect(bitmap);
							String thumbPath = selectedFilePath + "_thumb";
							if (thumbnail == null || !BitmapUtils.saveBitmap(thumbnail, Bitmap.CompressFormat.PNG, thumbPath)) {
								FileUtils.copyFileByPath(selectedFilePath, thumbPath);
							}
							BitmapUtils.recycle(thumbnail);
							penMemoAdapter.refreshItem(thumbPath);
							penMemoAdapter.notifyDataSetChanged();
							modified = true;
						}
						BitmapUtils.recycle(bitmap);
					}
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, returnedIntent);
				break;
		}
	}


	// 상단 타이틀 바의 메뉴 클릭 시 수행할 리스너
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.viewPagerFrgmntTitleRightImgBtn) {
				DialogHelper.showSimpleAlert(activity, 0, R.drawable.navbar_circlebtn_icon_info, R.string.tips, R.string.penIconAndPenMemoHelp, R.string.close, null, null);
			} else if (id == R.id.viewPagerFrgmntTitleLeftImgBtn) {
				// Closing from the title bar leaves adShown unchanged, so no selection is reported
				// unless an earlier step set it.
				FragmentUtils.removeFragmentSlideDown(activity, IconPickerFragment.this);
			}
		}
	};


	/**
	 * onClick() Event Listener
	 * 탭 선택과 하단 버튼 이벤트를 처리함.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.lytTabBar1) {
			selectTab(0);
		} else if (viewId == R.id.lytTabBar2) {
			selectTab(1);
		} else if (viewId == R.id.btnBottomPositive) {
			// 하단 확인 버튼 (펜 모양 탭: 닫기, 펜 메모 탭: 추가)
			if (selectedTab == 0) {
				FragmentUtils.removeFragmentSlideDown(activity, this);
			} else {
				DrawCanvasFragment.newEmptyInstance(activity, new ResultListener() {
					@Override
					public void onResult(boolean adShown, Intent result) {
						// The drawing screen's callback is turned into request 36 so that saving
						// goes through onActivityResult.
						onActivityResult(36, adShown ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
					}
				});
			}
		} else if (viewId == R.id.btnBottomNegative) {
			// The icon tab never reaches this button; on the memo tab a date id is reported only
			// after a save, copy or delete has set modified.
			if (selectedTab == 1) {
				if (modified) {
					resultIntent.putExtra("15831876", penMemoId);
					adShown = true;
				}
			}
			FragmentUtils.removeFragmentSlideDown(activity, this);
		}
	}


	/**
	 * 아이콘 크기, 이미지 폴더 경로와 탭 글씨 색상을 초기화함.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Because these fields are static, the check stops the values from being recomputed on
		// every creation.
		if (iconWidth == 0 || penMemoWidth == 0) {
			ScreenMetrics.dpToPx(10);
			iconWidth = ScreenMetrics.dpToPx(36);
			iconHeight = ScreenMetrics.dpToPx(36);
			penMemoWidth = ScreenMetrics.dpToPx(70);
			penMemoHeight = ScreenMetrics.dpToPx(120);
		}

		// The image folder is taken from the files sub-directory "image", and every memo path
		// joins it with "pmf<id>.png".
		imageDir = FileUtils.getFilesSubDirPath(activity, "image", true);

		Context themedContext = app.getThemedContext();
		tabSelectedColor = ContextCompat.getColor(themedContext, R.color.tabBarItemSelectedTxt);
		tabTextColor = ContextCompat.getColor(themedContext, R.color.tabBarItemTxt);
	}


	/**
	 * 레이아웃 생성 및 초기화 구성.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.iconpicker_fragment, container, false);
		if(initialized) return null;
		BaseBundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments the first tab and today's yyyymmdd id are used.
			selectedTab = bundle.getInt("15831875", 0);
            penMemoId = bundle.getInt("15831876", LunarCalendar.yyyymmdd);
		} else {
			selectedTab = 0;
			penMemoId = LunarCalendar.yyyymmdd;
		}

		rootLayout = (RelativeLayout) view.findViewById(R.id.lytAllTodayMain);
		// setupTabs must run before the grids and bottom buttons only for styling; each of these
		// steps needs rootLayout and selectedTab to be set first.
		setupTitleBar();
		setupTabs();
		setupGrids();
		setupBottomButtons();

		return view;
	}



	/**
	 * 종료될 때 처리할 사항들.
	 * 이미지 버퍼를 해제하고 결과를 콜백으로 전달함.
	 */
	@Override
	public void onDestroy() {
		bitmaps = BitmapUtils.recycleArray(bitmaps);

		if (callback != null && isActivityAlive()) {
			// This is the only place results reach the caller: adShown acts as the success flag
			// and resultIntent carries the icon position or memo date id.
			callback.onResult(adShown, resultIntent);
		}

		super.onDestroy();
	}


	/**
	 * 아이콘 또는 펜 메모 선택 처리.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (selectedTab == 0) {
			// 펜 모양 텝
			resultIntent.putExtra("15832098", position);
			adShown = true;
			FragmentUtils.removeFragmentSlideDown(activity, this);
		} else if (selectedTab == 1) {
			// 펜 메모 텝
			String selectedTag = (String) v.getTag();
			String selectedMemoName = "pmf" + selectedTag;
			String currMemoName = "pmf" + String.valueOf(penMemoId);
			// A copy happens only when the tapped memo differs from this date's memo and its flag
			// is still set; tapping this date's own memo just reports the id.
			if (!TextUtils.isEmpty(selectedTag) && !TextUtils.equals(currMemoName, selectedMemoName) && Settings2.getBoolean(selectedMemoName, false)) {
				// 선택한 펜 메모 복사하기
				String path = imageDir + currMemoName + ".png";
				String thumbPath = path + "_thumb";
				String selectPath = imageDir + selectedMemoName + ".png";
				String selectThumbPath = selectPath + "_thumb";
				String tmpPath = path + ".tmp";
				String tmpThumbPath = thumbPath + ".tmp";
				// The memo is copied into temporary files first; on a failed copy they are deleted so
				// the current date's memo is left as it was, and the picker closes without a result.
				if (!FileUtils.copyFileByPath(selectPath, tmpPath) || !FileUtils.copyFileByPath(selectThumbPath, tmpThumbPath)
						|| !new File(tmpPath).renameTo(new File(path)) || !new File(tmpThumbPath).renameTo(new File(thumbPath))) {
					FileUtils.deleteFile(tmpPath);
					FileUtils.deleteFile(tmpThumbPath);
					adShown = false;
					FragmentUtils.removeFragmentSlideDown(activity, this);
					return;
				}
				// After both files are in place, this date's memo flag is set just as a newly
				// drawn memo would set it.
				Settings2.putBoolean(currMemoName, true);
				Settings2.setPmmOn(penMemoId / 100, penMemoId % 100);
			}

			resultIntent.putExtra("15831876", penMemoId);
			adShown = true;
			FragmentUtils.removeFragmentSlideDown(activity, this);
		}
	}


	/**
	 * 펜 메모 항목의 수정/삭제 메뉴를 보여줌.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		if (selectedTab == 1) {
			selectedTag = (String) v.getTag();
			selectedFilePath = imageDir + "pmf" + selectedTag + ".png";
			// Item 0 of penMemoItemOption opens the memo for editing, and item 1 deletes it.
			DialogHelper.showListDialogRes(activity, 0, 0, 0, R.array.penMemoItemOption, R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						Bitmap bitmap = BitmapFactory.decodeFile(selectedFilePath);
						if (bitmap != null) {
							// The edited image is saved by request 37 to the same
							// selectedFilePath.
							DrawCanvasFragment.newInstance(activity, bitmap, selectedFilePath, new ResultListener() {
								@Override
								public void onResult(boolean adShown, Intent result) {
									onActivityResult(37, adShown ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
								}
							});
						}
					} else if (which == 1) {
						String thumbPath = selectedFilePath + "_thumb";
						penMemoPaths.remove(thumbPath);
						if (penMemoPaths.size() > 1) {
							Collections.sort(penMemoPaths, penMemoComparator);
						}

						// An unparsable tag gives 0, which is then split into 0 and 0 for
						// setPmmOff.
						int tag = CursorUtils.parseIntOrDefault(selectedTag, 0);
						Settings2.setPmmOff(tag / 100, tag % 100);
						Settings2.removeSetting("pmf" + selectedTag);
						FileUtils.deleteFile(selectedFilePath);
						FileUtils.deleteFile(thumbPath);
						// The list entry and setting are removed before the files are deleted;
						// modified makes the Close button and the Back key report the date id.
						penMemoAdapter.notifyDataSetChanged();
						modified = true;
					}
				}
			});
			return true;
		}
		return false;
	}


	/**
	 * Android의 BACK 버튼이 눌러졌을 때 처리사항.
	 */
	@Override
	public boolean handleBack() {
		if (selectedTab == 1) {
			if (modified) {
				// Back on the memo tab reports the date id only after a change, as the Close
				// button does.
				resultIntent.putExtra("15831876", penMemoId);
				adShown = true;
			}
		}
		return super.handleBack();
	}
}
