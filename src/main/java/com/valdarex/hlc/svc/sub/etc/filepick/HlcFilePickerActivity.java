/*
 * Runs the same folder browser as a full activity and returns the pick through setResult: a tapped
 * file under "210732578_7", or the viewed folder under "210732578_6" from the checkmark. The
 * static launchers put the options into intent extras and start the activity for a result with
 * slide animations. onCreate reads the options, picks the start folder and builds the views;
 * onResume fills the list once the storage permission is confirmed and finishes otherwise.
 * Navigation changes currentDir and calls refreshList, which refills the list shared with
 * FileListAdapter and redraws the path bar.
 */
package com.valdarex.hlc.svc.sub.etc.filepick;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.banner.AdManager;
import app.calendar.AnimIds;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import screen.ScreenMetrics;
import ui.ToolbarBuilder;
import app.util.AppIntents;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class HlcFilePickerActivity extends HlcBaseFragmentActivity {
	
	private RelativeLayout rootLayout;
	private LinearLayout pathLayout;
	private ListView fileList;
	private FileListAdapter adapter;
	
	// 옵션
	private int mode;
	private String rootPath;
	private String initialPath;
	private String currentPath;
	private FileExtensionFilter filter;
	private boolean showHidden;
	
	// 디렉토리
	private File rootDir;
	private File currentDir;
	/**
	 * Created in onCreate before setupFileList because the adapter keeps this list; refreshList
	 * refills it in place.
	 */
	private ArrayList files;
	private FileComparator comparator;
	
	protected final String pathPrefKey = "filePickerLastSelectFolderPath";
	protected final String timePrefKey = "filePickerLastSelectFolderTimeMillis";
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			if (viewId == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
				// Returns the viewed folder with RESULT_OK if it passes the existence check,
				// otherwise RESULT_CANCELED; both end the activity.
				if (FileUtils.existsAs(currentPath, true)) {
					Intent intent = new Intent();
					intent.putExtra("210732578_6", currentPath);
					HlcFilePickerActivity.this.setResult(RESULT_OK, intent);
				} else HlcFilePickerActivity.this.setResult(RESULT_CANCELED);
				finish();
			} else if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				HlcFilePickerActivity.this.setResult(RESULT_CANCELED);
				finish();
			}
		}
	};
	
	private void setupFileList() {
		fileList = (ListView) rootLayout.findViewById(ViewIds.backupFileList);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 is the ".." row whenever the current path is not "/".
				File file = (File) files.get(position);
				if (file.isFile()) {
					// 파일인 경우
					String filePath = file.getAbsolutePath();
					
					Intent intent = new Intent();
					intent.putExtra("210732578_7", filePath);
					// Saved before finishing so a launch without a path within the next minute
					// reopens this folder.
					saveLastFolder(filePath);
					HlcFilePickerActivity.this.setResult(RESULT_OK, intent);
					finish();
				} else {
					// 디렉토리인 경우
					if (position == 0 || file == rootDir) {
						// .. 또는 / 위치인 경우
						File parentDir = currentDir.getParentFile();
						// A folder with no parent sends the user to rootDir.
						currentDir = parentDir == null ? rootDir : parentDir;
					} else {
						currentDir = file;
					}
					
					// 화면 갱신
					refreshList();
				}
				
			}
			
		});
		fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
		
		// 어댑터 설정
		adapter = new FileListAdapter(HlcFilePickerActivity.this, files);
		fileList.setAdapter(adapter);
	}
	
	private void setupTitleBar(String title) {
		ToolbarBuilder titleBar = new ToolbarBuilder(this, rootLayout, clickListener);
		titleBar.setTitle(title == null ? ResourceHelper.getString(ResourceIds.explorer) : title);
		titleBar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
		// The checkmark, and with it folder picking, exists only in mode 1.
		if (mode == 1) titleBar.setRightIcon(DrawableRes.icons8_checkmark_filled);
	}
	
	public static void launchMultiSelect(
			Activity activity, 
			String title, 
			String path, 
			String[] extFilterArray, 
			boolean showHidden, 
			int requestCode) {
		final Intent intent = new Intent(activity, HlcFilePickerActivity.class);
		intent.putExtra("210732578_1", 2);
		intent.putExtra("210732578_2", title);
		intent.putExtra("210732578_3", path);
		// The filter extra is put even when null; onCreate reads it only outside mode 1.
		intent.putExtra("210732578_5", extFilterArray);
		intent.putExtra("210732578_4", showHidden);
		AppIntents.startIntentWithResult(activity, 
				intent, requestCode, 
				AnimIds.activity_slideup_100_to_0, 
				AnimIds.activity_hold);
	}
	
	public static void launchSingleSelect(
			Activity activity, 
			String title, 
			String path, 
			int requestCode) {
		// Single mode sends no filter or hidden flag, so onCreate uses no filter and hides hidden
		// entries.
		final Intent intent = new Intent(activity, HlcFilePickerActivity.class);
		intent.putExtra("210732578_1", 1);
		intent.putExtra("210732578_2", title);
		intent.putExtra("210732578_3", path);
		AppIntents.startIntentWithResult(activity, 
				intent, requestCode, 
				AnimIds.activity_slideup_100_to_0, 
				AnimIds.activity_hold);
	}
	
	private void updatePathBar() {
		// "/storage/emulated/0" gives cells "storage", "emulated" and "0"; the leading empty piece
		// is skipped, and "/" gives no cells at all.
		final String[] pathArray = currentPath.split(Pattern.quote(File.separator));
		pathLayout.removeAllViews();
		TextView pathView = null;
		for (String subPath : pathArray) {
			if (TextUtils.isEmpty(subPath)) continue;  // 빈문자열인 경우 무시한다.
			
			ViewGroup pathCellRoot = (LinearLayout) View.inflate(this, LayoutIds.filepicker_path_cell, null);
			// Relies on the cell layout holding the separator at child 0 and the text at child 1.
			pathView = (TextView) pathCellRoot.getChildAt(1);
			
			// 첫번째 셀은 구분선을 제거하고 글자색을 변경한다.
			if (pathLayout.getChildCount() == 0) {
				// "/" 이미지를 제거한다.
				pathCellRoot.getChildAt(0).setVisibility(View.GONE);
				// 글자색 변경
				pathView.setTextColor(ResourceHelper.getColor(ColorRes.gray_333333));
			}
			pathView.setText(subPath);
			pathLayout.addView(pathCellRoot, 
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With at least one cell, the current folder is drawn bold, a 20 dp spacer pads the end,
		// and 500 ms later the bar scrolls fully right to keep that folder in view.
		if (pathView != null) {
			pathView.setTextColor(ResourceHelper.getColor(ColorRes.blue1_0067ae));
			pathView.setTypeface(Typeface.DEFAULT_BOLD);
			
			// 오른쪽 끝 여백을 만든다.
			View spaceView = new View(this);
			spaceView.setBackgroundColor(0x00000000);
			pathLayout.addView(spaceView, ScreenMetrics.dpToPx(20), ViewGroup.LayoutParams.MATCH_PARENT);
			
			// 경로 이동
			final HorizontalScrollView scroll = (HorizontalScrollView) findViewById(ViewIds.pathScroll);
			scroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 500);
		}
	}
	
	/**
	 * 마지막으로 선택한 폴더를 저장한다.
	 * @param filePath 파일 경로
	 */
	private void saveLastFolder(String filePath) {
		// Writes the picked file's parent folder and the time as text under the keys the fragment
		// also uses; a null path writes time 0, which the restore check treats as expired.
		final String parentPath;
		final long now;
		if (filePath != null) {
			parentPath = FileUtils.getParentPath(filePath);
			now = System.currentTimeMillis();
		} else {
			parentPath = null; now = 0;
		}
		PrefsUtils.putStringWithCommit(timePrefKey, String.valueOf(now), false);
		PrefsUtils.putStringWithCommit(pathPrefKey, parentPath, true);
	}
	
	/**
	 * 화면의 목록을 갱신한다.
	 */
	protected void refreshList() {
		files.clear();
		File[] listing;
		currentPath = currentDir.getAbsolutePath();
		updatePathBar();
		// 파일 목록을 한건씩 등록한다.
		if (filter != null) listing = currentDir.listFiles(filter);
		else listing = currentDir.listFiles();
		// A null listing from an unreadable folder leaves at most the ".." row.
		if (listing != null && listing.length > 0) {
			for (File file : listing) {
				if (showHidden || !file.isHidden()) {
					files.add(file);
				}
			}
			// 목록을 정렬한다.
			if (files.size() > 1) 
				Collections.sort(files, comparator);
		}
		// 루트("/")가 아닌 경우, 상위폴더로 이동하는 셀을 하나 더 추가한다.
		if (!currentPath.equalsIgnoreCase("/")) {
			// Inserted after sorting so the ".." row stays first; the adapter matches it by
			// identity, and setCurrentDir redraws the list in either branch.
			files.add(0, currentDir);
			adapter.setCurrentDir(currentDir);
		} else {
			adapter.setCurrentDir(null);
		}
	}

	/**
	 * At the start folder (matched case-insensitively by absolute path) back cancels and finishes;
	 * otherwise it climbs one level and refreshes, deferring to the base class only at a folder
	 * with no parent. Example: started at /a and now in /a/b, back shows /a, then closes.
	 */
	@Override
	public void onBackPressed() {
		// 초기 폴더인 경우
		if (CursorUtils.equalsIgnoreCaseNullSafe(initialPath, currentDir.getAbsolutePath())) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		File parentDir = currentDir.getParentFile();
		if (parentDir != null) {
			// 부모 디렉토리 정보가 있는 경우
			currentDir = parentDir;
			// 화면의 목록을 다시 읽는다.
			refreshList();
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Skips all setup when the inherited introShown flag is set or the app is shutting down;
		// onResume checks the same conditions before calling refreshList, because the views and
		// the list would not exist.
		if (introShown || app.isShuttingDown()) return;
		
		this.setContentView(LayoutIds.filepicker_activity);
		rootLayout = (RelativeLayout) findViewById(ViewIds.filePickerLayout);
		AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12 * 1000);
		
		final Intent thisIntent = getIntent();
		mode = thisIntent.getIntExtra("210732578_1", 1);
		showHidden = thisIntent.getBooleanExtra("210732578_4", false);
		
		// 사용할 확장자 필터 설정
		if (mode != 1) {
			final String[] extArray = thisIntent.getStringArrayExtra("210732578_5");
			if (extArray != null && extArray.length > 0) {
				filter = new FileExtensionFilter(extArray);
			}
		}
		
		// 시작 폴더 설정
		initialPath = thisIntent.getStringExtra("210732578_3");
		if (initialPath == null) {
			// 이전 선택 폴더 정보를 읽어오정보가 있는 경우 적용한다.
			final long now = System.currentTimeMillis();
			String lastTimeStr = PrefsUtils.getString(timePrefKey, null);
			long lastTime = CursorUtils.parseLongOrDefault(lastTimeStr, 0);
			// The saved folder is restored only within 60,000 ms of the save; a missing time
			// parses to 0 and is far too old. Example: saved at 10,000 and now at 70,000 gives
			// exactly 60,000, so the folder is not restored.
			if (now - lastTime < 1 * 60 * 1000) {
				// 1분 이내인경우
				initialPath = PrefsUtils.getString(pathPrefKey, null);
			}
		}
		
		// 루트 폴더 설정
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Falls back to the external storage root when the path is empty or fails the existence
		// check.
		if (TextUtils.isEmpty(initialPath) || !FileUtils.existsAs(initialPath, true))
			initialPath = rootPath;
		
		rootDir = new File(rootPath);
		currentDir = new File(initialPath);
		files = new ArrayList();
		comparator = new FileComparator();
		
		final String title = thisIntent.getStringExtra("210732578_2");
		setupTitleBar(title);
		// Looked up before any refreshList call, since updatePathBar draws into it.
		pathLayout = (LinearLayout) findViewById(ViewIds.pathScrollLayout);
		setupFileList();
	}
	
	@Override
	protected void onDestroy() {
		AdManager.removeBanner(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		final String perms[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Checked on every resume: without the permission the activity finishes; with it the list
		// is re-read from disk each time while currentDir is kept.
		boolean allPermGranted = AppIntents.hasAllPermissions(this, perms);
		if (allPermGranted) {
			// 권한이 있는 경우 화면의 목록을 읽는다.
			if (!introShown && !app.isShuttingDown()) refreshList();
		} else {
			finish();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		final String perms[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		AppIntents.hasAllPermissions(this, perms);
		// Sets the slide-down exit animation that matches the slide-up used by the launchers.
		overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
	}
	
}
