/*
 * Shows a folder browser as a fragment added with FragmentUtils.addFragmentSlideUp and reports the
 * picked path through the inherited callback when it is destroyed. Launch arguments carry the
 * title, start folder, extension filter and hidden-file option; without a start folder, the parent
 * of the last picked file is reused if it was saved under a minute ago. refreshList rebuilds the
 * shared files list for currentDir and redraws the path bar. Item clicks, the back handler and the
 * title buttons either move currentDir and call refreshList again, or store a result in
 * resultIntent and remove the fragment.
 */
package com.valdarex.hlc.svc.sub.etc.filepick;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.helper.FragmentUtils;
import screen.ScreenMetrics;
import ui.ToolbarBuilder;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class FilePickerFragment extends BaseFragment {
	
	private RelativeLayout rootLayout;
	private LinearLayout pathLayout;
	private FileListAdapter listAdapter;
	
	// 옵션
	private int pickMode;
	/**
	 * External storage root; it is the start folder when no usable one is given, and the target
	 * when going up from a folder with no parent.
	 */
	private String rootPath;
	private String initialPath;
	private String currentPath;
	private FileExtensionFilter fileFilter;
	private boolean showHidden;
	
	// 디렉토리
	private File rootDir;
	private File currentDir;
	/**
	 * FileListAdapter holds this same list, so refreshList clears and refills it rather than
	 * replacing it.
	 */
	private final ArrayList files = new ArrayList();
	private final FileComparator comparator = new FileComparator();
	
	/**
	 * HlcFilePickerActivity uses the same key strings, so a pick in either screen can set the
	 * start folder of the next.
	 */
	protected final String pathPrefKey = "filePickerLastSelectFolderPath";
	protected final String timePrefKey = "filePickerLastSelectFolderTimeMillis";
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			// The checkmark exists only in mode 1: it returns the folder being viewed under
			// "210732578_6" if the existence check passes, then closes either way.
			if (viewId == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
				if (FileUtils.existsAs(currentPath, true)) {
					// Set with each stored result and passed to the callback as its first argument
					// in onDestroy.
					adShown = true;
					resultIntent.putExtra("210732578_6", currentPath);
				}
				FragmentUtils.removeFragmentSlideDown(activity, FilePickerFragment.this);
			} else if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				FragmentUtils.removeFragmentSlideDown(activity, FilePickerFragment.this);
			}
		}
	};
	
	// 하나만 선택한다.
	public static FilePickerFragment newSingleSelectInstance(
			HlcBaseFragmentActivity activity, 
			String title, 
			String initialPath,  // 처음 시작 디렉토리
			ResultListener callback) {
		// Mode 1 sends no filter or hidden-file flag, so onCreateView uses no filter and excludes
		// hidden entries.
		final Bundle args = new Bundle();
		args.putInt("210732578_1", 1);
		args.putString("210732578_2", title);
		args.putString("210732578_3", initialPath);
		
		final FilePickerFragment fragment = new FilePickerFragment();
		return (FilePickerFragment) FragmentUtils.addFragmentSlideUp(activity, args, fragment, callback);
	}
	
	// 여러개 선택한다.
	public static FilePickerFragment newMultiSelectInstance(
			HlcBaseFragmentActivity activity, 
			String title, 
			String initialPath,  // 처음 시작 디렉토리
			String[] ftrExtArray,  // 확장자 필터 (null이면 모든 파일 표시)
			boolean showHiddenFiles, 
			ResultListener callback) {
		final Bundle args = new Bundle();
		// Mode 2 gets no checkmark button, so only tapping a file produces a result.
		args.putInt("210732578_1", 2);
		args.putString("210732578_2", title);
		args.putString("210732578_3", initialPath);
		if (ftrExtArray != null) 
			args.putStringArray("210732578_5", ftrExtArray);
		args.putBoolean("210732578_4", showHiddenFiles);
		
		final FilePickerFragment fragment = new FilePickerFragment();
		return (FilePickerFragment) FragmentUtils.addFragmentSlideUp(activity, args, fragment, callback);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(LayoutIds.filepicker_fragment, container, false);
		if (initialized) return null;
		
		final Bundle args = getArguments();
		if (args != null) {
			pickMode = args.getInt("210732578_1", 1);
			showHidden = args.getBoolean("210732578_4", false);
			// 사용할 확장자 필터 설정
			final String[] extArray = args.getStringArray("210732578_5");
			if (extArray != null && extArray.length > 0) {
				fileFilter = new FileExtensionFilter(extArray);
			}
		} else {
			// 한 개 선택인 경우를 기본으로 한다.
			pickMode = 1;
			showHidden = false;
		}
		
		// 시작 폴더 설정
		if (args != null) {
			initialPath = args.getString("210732578_3");
			if (initialPath == null) {
				// 이전 선택 폴더 정보를 읽어오정보가 있는 경우 적용한다.
				final long now = System.currentTimeMillis();
				String lastTimeStr = PrefsUtils.getString(timePrefKey, null);
				long lastTime = CursorUtils.parseLongOrDefault(lastTimeStr, 0);
				// The saved folder is restored only if it was saved less than 60,000 ms ago; a
				// missing time parses to 0 and is far too old. Example: saved at 10,000 and now at
				// 50,000 gives 40,000, so the folder is restored.
				if (now - lastTime < 1 * 60 * 1000) {
					// 1분 이내인경우
					initialPath = PrefsUtils.getString(pathPrefKey, null);
				}
			}
		}
		
		// 루트 폴더 설정
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// An empty path, or one failing the existence check, falls back to the storage root.
		if (TextUtils.isEmpty(initialPath) || !FileUtils.existsAs(initialPath, true))
			initialPath = rootPath;
		
		rootDir = new File(rootPath);
		currentDir = new File(initialPath);
		
		rootLayout = (RelativeLayout) root.findViewById(ViewIds.filePickerLayout);
		
		final String title = args != null ? args.getString("210732578_2") : "";
		setupTitleBar(title);
		pathLayout = (LinearLayout) root.findViewById(ViewIds.pathScrollLayout);
		// Must run before refreshList, which calls listAdapter.setCurrentDir.
		setupFileList();
		
		// Without the storage permission the list is not filled here, leaving the list and the
		// path bar empty.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
				== PackageManager.PERMISSION_GRANTED)
			refreshList();
		
		return root;
	}
	
	@Override
	public void onDestroy() {
		// Delivers adShown and the extras collected in resultIntent; nothing is reported if the
		// activity is gone.
		if (callback != null && isActivityAlive()) {
			callback.onResult(adShown, resultIntent);
		}
		super.onDestroy();
	}
	
	private void setupTitleBar(String title) {
		ToolbarBuilder titleBar = new ToolbarBuilder(activity, rootLayout, clickListener);
		titleBar.setTitle(title == null ? ResourceHelper.getString(ResourceIds.explorer) : title);
		titleBar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));
		if (pickMode == 1) 
			titleBar.setRightIcon(DrawableRes.icons8_checkmark_filled, getString(ResourceIds.ok));
	}
	
	private void setupFileList() {
		final ListView fileList = (ListView) rootLayout.findViewById(ViewIds.backupFileList);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index straight into files, including the ".." row at index 0 whenever
				// the path is not "/".
				File file = (File) files.get(position);
				if (file.isFile()) {
					// 파일인 경우
					String filePath = file.getAbsolutePath();
					adShown = true;
					
					resultIntent.putExtra("210732578_7", filePath);
					// Remembers this file's folder so an open without a start folder within a
					// minute begins there.
					saveLastFolder(filePath);
					FragmentUtils.removeFragmentSlideDown(activity, FilePickerFragment.this);
				} else {
					// 디렉토리인 경우
					if (position == 0 || file == rootDir) {
						// .. 또는 / 위치인 경우
						File parentDir = currentDir.getParentFile();
						// Going up from a folder with no parent lands on rootDir.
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
		listAdapter = new FileListAdapter(activity, files);
		fileList.setAdapter(listAdapter);
	}
	
	private void updatePathBar() {
		// Pattern.quote makes the separator match literally. Example: "/storage/emulated/0" splits
		// into "", "storage", "emulated" and "0"; the empty piece is skipped, giving three cells,
		// while "/" splits into nothing and leaves the bar empty.
		final String[] pathArray = currentPath.split(Pattern.quote(File.separator));
		pathLayout.removeAllViews();
		final int pathNameColor = ContextCompat.getColor(app.getThemedContext(), ColorRes.filePickPathName1);
		TextView pathView = null;
		for (String subPath : pathArray) {
			if (TextUtils.isEmpty(subPath)) continue;  // 빈문자열인 경우 무시한다.
			
			ViewGroup pathCellRoot = (LinearLayout) View.inflate(activity, LayoutIds.filepicker_path_cell, null);
			// The cell layout is expected to hold the separator at child 0 and the name text at
			// child 1.
			pathView = (TextView) pathCellRoot.getChildAt(1);
			
			// 첫번째 셀은 구분선을 제거하고 글자색을 변경한다.
			if (pathLayout.getChildCount() == 0) {
				// "/" 이미지를 제거한다.
				pathCellRoot.getChildAt(0).setVisibility(View.GONE);
				// 글자색 변경
				pathView.setTextColor(pathNameColor);
			}
			pathView.setText(subPath);
			pathLayout.addView(pathCellRoot, 
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With at least one cell, the last cell (the folder being viewed) is drawn bold, a 20 dp
		// transparent spacer pads the end, and 500 ms later the bar scrolls fully right so that
		// cell is in view.
		if (pathView != null) {
			pathView.setTextColor(resources.getColor(ColorRes.blue1_0067ae));
			pathView.setTypeface(Typeface.DEFAULT_BOLD);
			
			// 오른쪽 끝 여백을 만든다.
			View spaceView = new View(activity);
			spaceView.setBackgroundColor(0x00000000);
			pathLayout.addView(spaceView, ScreenMetrics.dpToPx(20), ViewGroup.LayoutParams.MATCH_PARENT);
			
			// 경로 이동
			final HorizontalScrollView scroll = (HorizontalScrollView) rootLayout.findViewById(ViewIds.pathScroll);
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
		// Stores the picked file's parent folder and the current time as text; a null path writes
		// time 0 and no folder, which the restore check reads as expired.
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
		if (fileFilter != null) listing = currentDir.listFiles(fileFilter);
		else listing = currentDir.listFiles();
		// listFiles returns null for an unreadable folder, leaving at most the ".." row.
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
			// The ".." row is currentDir itself, inserted after sorting so it stays first; the
			// adapter spots it by identity, and setCurrentDir also triggers the redraw in both
			// branches.
			files.add(0, currentDir);
			listAdapter.setCurrentDir(currentDir);
		} else {
			listAdapter.setCurrentDir(null);
		}
	}
	
	/**
	 * Back closes without a result only at the start folder, matched case-insensitively by
	 * absolute path; otherwise it climbs one level. Example: started in /a and now in /a/b, one
	 * back shows /a and the next closes.
	 */
	@Override
	public boolean handleBack() {
		// 초기 폴더인 경우
		if (CursorUtils.equalsIgnoreCaseNullSafe(initialPath, currentDir.getAbsolutePath())) {
			FragmentUtils.removeFragmentSlideDown(activity, FilePickerFragment.this);
			return true;
		}
		
		// At a folder with no parent nothing changes, and the back event is still consumed.
		File parentDir = currentDir.getParentFile();
		if (parentDir != null) {
			// 부모 디렉토리 정보가 있는 경우
			currentDir = parentDir;
			// 화면의 목록을 다시 읽는다.
			refreshList();
		}
		
		// super (activity) 로 전달하지 않는다.
		return true;
	}
	
}
