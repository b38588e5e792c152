/*
 * Main screen that hosts a five-page ViewPager with the indicator bar and sends lifecycle, back
 * and result events to the fragments. onCreate sets up the permission helpers, layout, adapter and
 * indicator. It reads the launch intent into pendingAction and initPageIndex. onNewIntent reads a
 * later intent again and runs processPendingAction. A Bundle of one-shot values, and a static
 * reference to the last constructed instance, let fragments reach shared state. When no action is
 * pending, a flexible in-app update check runs once. onResume restarts the app after a change in
 * the system dark mode or after a pause longer than two hours.
 */
package com.valdarex.hlc.svc.main.viewpager;

import ads.banner.AdManager;

import pager.MainPagerAdapter;

import app.helper.FragmentUtils;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import app.util.LunarCalendar;
import app.util.LogUtils;
import app.util.PermissionRequester;
import app.util.PrefsUtils;
import app.util.DeviceUtils;
import app.util.CursorUtils;
import app.util.AppIntents;

import calendar3.CalendarEventLoader;

import app.dialog.DialogHelper;
import app.dialog.DatePickerDialog2;
import app.dialog.ProgressIndicator;

import app.toast.ToastHelper;

import app.calendar.DrawableRes;
import app.calendar.ViewIds;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;

import app.constants.BuildFlavor;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.base.ViewPagerFragment;

import app.settings.SettingsFragment;
import app.calendar.day.CalendarDayFragment;
import app.calendar.monthly.MonthlyCalendarFragment;
import calendar.view.CalendarDayCell;

import java.util.Calendar;
import java.util.Map;

public final class HlcViewPagerActivity extends HlcBaseFragmentActivity {

	// 구글 Play In-App Update 관련 변수 선언
	private AppUpdateManager appUpdateManager;
	private InstallStateUpdatedListener installStateListener; // 구글 Play 백그라운드 다운로드&설치 리스너
	private Snackbar updateSnackbar; // 백그라운드 업데이트 목적 변수
	// 중복 업데이트 체크 방지용 변수
	private boolean isUpdateChecked = false;
	private boolean isUpdateFlowStarted = false;

	// 앱 중요권한 요청 -------------------------------------------------------------------------------------------
	private PermissionRequester storagePermission;
	private PermissionRequester notificationPermission;
	private PermissionRequester calendarPermission;
	private PermissionRequester photoPermission;
	private PermissionRequester cameraPermission;
	private PermissionRequester contactsPermission;

	public PermissionRequester getCalendarPermission() { return calendarPermission; }
	public PermissionRequester getCameraPermission() { return cameraPermission; }
	public PermissionRequester getContactsPermission() { return contactsPermission; }
	public PermissionRequester getPhotoPermission() { return photoPermission; }
	public PermissionRequester getStoragePermission() { return storagePermission; }
	public PermissionRequester getNotificationPermission() { return notificationPermission; }

	/**
	 * Registered in initPermissions during onCreate; each result goes to whichever
	 * permissionCallback was set last.
	 */
	private ActivityResultLauncher permissionLauncher;

	public ActivityResultLauncher getPermissionLauncher() {
		return permissionLauncher;
	}

	/**
	 * A single slot: each setPermissionCallback call replaces the previous receiver of permission
	 * results.
	 */
	ActivityResultCallback permissionCallback; // 임시변수

	public void setPermissionCallback(ActivityResultCallback permissionCallback) {
		this.permissionCallback = permissionCallback;
	}

	/**
	 * Set in the constructor and cleared in onDestroy, so getInstance returns null after destroy
	 * and the newest instance when several exist.
	 */
	private static HlcViewPagerActivity instance;

	public static HlcViewPagerActivity getInstance() {
		return instance;
	}
	public HlcViewPagerActivity() {
		instance = this;
		// The final extras field must be assigned here; it holds values until a consume call
		// removes them.
		extras = new Bundle();
	}

	private long lastIntentTime;
	private boolean isBackPressedOnce;
	private ViewPager viewPager;
	private CkyViewPageIndicator pageIndicator;
	private MainPagerAdapter pagerAdapter;
	private ViewPagerFragment currentFragment;

	static final byte MAIN_TAB_CALENDAR_2 = 2;

	static final byte MAIN_TAB_COUNT = 5;

	/**
	 * Starts at page 2. The page listener updates it on each selection, and an intent with action
	 * 1 can set it.
	 */
	private int initPageIndex = MAIN_TAB_CALENDAR_2;
	private int[] extraPermissionCodes;
	/**
	 * Action code read from the intent in readIntentExtras; processPendingAction resets it to 0
	 * after acting.
	 */
	private int pendingAction;

	/**
	 * Set by a back press; onDestroy ends the process while it is set, and the 1200 ms timer
	 * clears it.
	 */
	private boolean exitRequested;

	/**
	 * One-shot read: a present key is returned and removed, so a second call gets defaultValue; a
	 * missing key returns defaultValue without storing it.
	 */
	public int consumeIntExtra(final String key, final int defaultValue) {
		if (extras.containsKey(key)) {
			final int value = extras.getInt(key, defaultValue);
			extras.remove(key);
			return value;
		}
		return defaultValue;
	}

	public int getInitPageIndex() { return initPageIndex; }

	public ViewPagerFragment getFragmentAt(final int pageIndex) {
		// Returns null before onCreate creates the adapter, or when the index is 5 or more.
		if ((pagerAdapter != null) && (pageIndex < MAIN_TAB_COUNT)) {
			return (ViewPagerFragment) pagerAdapter.getItem(pageIndex);
		}
		return null;
	}

	public ViewPagerFragment getCurrentFragment() {
		return (viewPager != null ? getFragmentAt(viewPager.getCurrentItem()) : null);
	}

	/** Intent 기능파라미터 저장용 목적 */
	private final Bundle extras;

	public boolean hasExtra(final String key) {
		return extras.containsKey(key);
	}
	/**
	 * Put calls overwrite any earlier value stored under the same key.
	 */
	public void storeBoolean(String key, boolean bValue) { extras.putBoolean(key, bValue); }
	public boolean consumeBooleanExtra(final String key, final boolean defaultValue) {
		if (extras.containsKey(key)) {
			final boolean value = extras.getBoolean(key, defaultValue);
			extras.remove(key);
			return value;
		}
		return defaultValue;
	}
	public void storeInt(String key, int iValue) { extras.putInt(key, iValue); }

	public void setCurrentPage(final int position, final boolean smoothScroll) {
		if (viewPager != null) {
			viewPager.setCurrentItem(position, smoothScroll);
		}
	}

	private void initPermissions() {
		// 앱 중요권한 요청 =============================================================================================================
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 안드로이드 13버전(API 33)
			notificationPermission = new PermissionRequester(this, Manifest.permission.POST_NOTIFICATIONS, ResourceIds.permissionsGuideSettings
					, ResourceIds.앱중요권한요청_알림, null, null);
		}

		final int settingsString = ResourceIds.permissionsGuideSettings;

		storagePermission = new PermissionRequester(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, settingsString
				, ResourceIds.extStorageReadWriteMoveFile, null, null);

		// 연락처권한
		{
			contactsPermission = new PermissionRequester(this, Manifest.permission.READ_CONTACTS, settingsString
					, ResourceIds.importContactReadBirthday, null, null);
		}

		/** 캘린더 일정 읽기 */
		{
			calendarPermission = new PermissionRequester(this, Manifest.permission.READ_CALENDAR, settingsString
					, ResourceIds.googleCalendarReadPermission, null, null);
		}

		// 앱사용 중요권한 요청 =============================================================================================================
		{
			cameraPermission = new PermissionRequester(this, Manifest.permission.CAMERA, settingsString
					, ResourceIds.cameraTakepicture2, null, null);

			// At API 33 READ_MEDIA_IMAGES is requested and below it READ_EXTERNAL_STORAGE; above
			// 33 neither branch runs and photoPermission stays null.
			if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) { // 안드로이드 13버전(API 33)
				photoPermission = new PermissionRequester(this, Manifest.permission.READ_MEDIA_IMAGES, settingsString
						, ResourceIds.extStorageReadImportPhoto_OS13, null, null);
			}
			else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) { // 안드로이드 13버전(API 33)
				photoPermission = new PermissionRequester(this, Manifest.permission.READ_EXTERNAL_STORAGE, settingsString
						, ResourceIds.extStorageReadImportPhoto1, null, null);
			}
		}

		// registerForActivityResult must be called before the activity is started, which is why
		// this runs from onCreate.
		permissionLauncher =
				registerForActivityResult(
					new ActivityResultContracts.RequestMultiplePermissions(),
					new ActivityResultCallback<Map<String, Boolean>>() {
						@Override
						public void onActivityResult(Map<String, Boolean> isGrantMap) {
							// With no callback set, the grant map is dropped.
							if (permissionCallback!=null) permissionCallback.onActivityResult(isGrantMap);
						}
					});
	}

	private void checkForAppUpdate() {
		// 이미 업데이트 체크를 수행했다면 더 이상 진행하지 않음
		if (isUpdateChecked) return;

		// Flavours without in-app update only preload the banner.
		if (!BuildFlavor.supportsInAppUpdate()) {
			AdManager.preloadBanner(this);
			return;
		}

		final HlcViewPagerActivity ctx = this;

		// 1. AppUpdateManager 초기화
		appUpdateManager = AppUpdateManagerFactory.create(this);

		// 2. 백그라운드 업데이트 진행 상태 감지를 위한 리스너 등록
		installStateListener = installState -> {
			// Only DOWNLOADED, which offers the restart snackbar, and INSTALLED, which removes the
			// listener, act; other states are ignored.
			switch (installState.installStatus()) {
				case InstallStatus.DOWNLOADING:
					// 다운로드 중
					break;
				case InstallStatus.DOWNLOADED:
					// 다운로드 완료 -> 설치 준비가 완료된 상태
					showUpdateDownloadedSnackbar();
					break;
				case InstallStatus.INSTALLING:
					// 설치 중
					break;
				case InstallStatus.INSTALLED:
					// 설치 완료
					unregisterUpdateListener();
					break;
				default:
					break;
			}
		};

		// Registered before the info request so that status changes of a download already in
		// progress reach the listener.
		appUpdateManager.registerListener(installStateListener);

		// 3. 업데이트 정보 요청
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
		isUpdateChecked = true; // 업데이트 체크 완료플래그 처리

		// 4. 업데이트 가능 여부 확인
		appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo) {
				// 업데이트 가능, (FLEXIBLE) 타입 업데이트 허용 시
				if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
						&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
					try {
						// 백그라운드 업데이트 시작
						appUpdateManager.startUpdateFlowForResult(
								appUpdateInfo,
								AppUpdateType.FLEXIBLE,
								ctx,
								8120
						);
						isUpdateFlowStarted = true; // 업데이트 플로우 시작플래그 처리
					} catch (Exception e) {
						LogUtils.logException(e);
					}
					return;
				}
				else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) { // 업데이트가 없을 때
					unregisterUpdateListener();
					AdManager.preloadBanner(ctx);
					// 백그라운드 업데이트가 완료되었지만 아직 설치되지 않은 상태를 체크합니다.
				} else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
					showUpdateDownloadedSnackbar();
				}
			}
		});

		// 5. 업데이트 조회 실패 시
		appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				unregisterUpdateListener();
				LogUtils.logException(e);
			}
		});
	}

	/** 인앱업데이트 리스너 해체 */
	private void unregisterUpdateListener() {
		// Nulling the listener makes later calls, such as the one in onDestroy, do nothing.
		if (appUpdateManager != null && installStateListener != null) {
			appUpdateManager.unregisterListener(installStateListener);
			installStateListener = null;
		}
	}

	/**
	 * 백그라운드 업데이트 진행 상태 안내 및 조작 목적 스낵바 표시
	 * */
	private void showUpdateDownloadedSnackbar() {
		// An indefinite snackbar stays until its action is tapped or onBackPressed dismisses it.
		updateSnackbar = Snackbar.make(
				findViewById(ViewIds.lytRoot), // 스낵바를 표시할 뷰 (루트 레이아웃)
				ResourceIds.updateVersionDownComplete,
				Snackbar.LENGTH_INDEFINITE
		);
		updateSnackbar.setAction(ResourceIds.installRestart, v -> {
			// "재시작" 클릭 시 업데이트 적용
			if (appUpdateManager != null) {
				// completeUpdate installs the downloaded update, which restarts the app.
				appUpdateManager.completeUpdate();
			}
		});
		updateSnackbar.setActionTextColor(Color.GREEN); // 버튼 텍스트 색상 설정
		updateSnackbar.show();
	}

	private void readIntentExtras(final Intent intent) {
		// 0 means no action; extraPermissionCodes is reset each time so values from an earlier
		// intent are not reused.
		pendingAction = intent.getIntExtra("71105111087", 0);
		extraPermissionCodes = null;

		switch (pendingAction) {
			case 1:
				initPageIndex = intent.getIntExtra("initPageIndex", 2);
				return;

			case 3:
			case 4:
				// Actions 3 and 4 keep a year, month and day, each defaulting to LunarCalendar's
				// current field, for requestExtraPermissions.
				extraPermissionCodes = new int[] {
						intent.getIntExtra("991640721", LunarCalendar.year),
						intent.getIntExtra("991640722", LunarCalendar.month),
						intent.getIntExtra("991640723", LunarCalendar.day),
				};
				return;

			case 5:
				// Action 5 stores two values in extras for a fragment to take later with
				// consumeIntExtra.
				storeInt("9162336577", intent.getIntExtra("991640721", LunarCalendar.year));
				storeInt("9162336578", intent.getIntExtra("991640722", LunarCalendar.month));
				return;
		}
	}

	public void processPendingAction(boolean isNewIntent) {
		switch (pendingAction) {
			case 2:
				SettingsFragment.newInstance(
						HlcViewPagerActivity.this
						, null
						, new ResultListener() {
					@Override
					public void onResult(boolean bSuccess, Intent result) {
						// Results come back through onActivityResult with code 12; -1 and 0 are
						// the values of RESULT_OK and RESULT_CANCELED.
						HlcViewPagerActivity.this.onActivityResult(12
								, bSuccess ? -1 : 0, result);
					}
				});
				break;

			case 3:
			case 4:
				if (extraPermissionCodes != null) {
					requestExtraPermissions();
				}
				break;

			case 6: {
				final ViewPagerFragment fragment = getCurrentFragment();
				// The cast assumes that the page reporting tab id 2 is a MonthlyCalendarFragment.
				if (fragment != null && fragment.getTabId() == 2) {
					((MonthlyCalendarFragment) fragment).setCurrentTab(ViewIds.viewPagerFrgmntTitleRightImgBtn);
				}
				break;
			}
		}
		// Reset so that each action runs once per intent.
		pendingAction = 0;
	}

	private void requestExtraPermissions() {
		// Only called when extraPermissionCodes is set; the result returns as request code 100.
		CalendarDayFragment.newInstance(
				HlcViewPagerActivity.this
				, extraPermissionCodes[0]
				, extraPermissionCodes[1]
				, extraPermissionCodes[2]
				, new ResultListener() {
					@Override
					public void onResult(boolean bSuccess, Intent result) {
						HlcViewPagerActivity.this.onActivityResult(100
								, bSuccess ? -1 : 0, result);
					}
				});
	}

	/** 지연 후 앱 재시작 */
	private void restartAfterDelay(long delayMillis) {
		// These flags make onCreate and onResume skip their setup while the restart is pending.
		exiting = true;
		introShown = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CursorUtils.restartApp(HlcViewPagerActivity.this);
			}
		}, delayMillis);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isFinishing()) return;

		// The exit flag in any result restarts cleanly unless the app's extras flag is set, then
		// ends the process.
		if (data != null && data.getBooleanExtra("com.valdarex.hlcfree.exitApp", false)) {
			if (!app.isExtrasFlag()) { AppIntents.restartAppClean(this); }
			exitApp();
			System.exit(0);
			return;
		}

		// 인앱업데이트 처리
		if (requestCode == 8120) return;

		// The last registered fragment gets results first; otherwise the current page fragment
		// does, and super is called only when neither exists.
		BaseFragment lastFrgmnt = app.getLastFragmentListener();
		if (lastFrgmnt==null) {
			ViewPagerFragment currentFrgmnt = this.getCurrentFragment();
			if (currentFrgmnt != null) {
				currentFrgmnt.onActivityResult(requestCode, resultCode, data);
				return;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			lastFrgmnt.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		final ViewPagerFragment fragment = getCurrentFragment();
		if (fragment != null) { fragment.onActivityFinish(); }
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// 백그라운드 업데이트 다운로드 완료 시 하단 스낵바가 표시되는 상태
		if (updateSnackbar != null) {
			updateSnackbar.dismiss();
			updateSnackbar = null;
			return;
		}

		// 마지막으로 등록된 프래그먼트가 우선 처리
		BaseFragment lastFrgmnt = null;
		// Unusable fragments are removed one by one until a usable one handles back or none
		// remain.
		while ((lastFrgmnt=app.getLastFragmentListener()) != null) {
			if (FragmentUtils.isFragmentUsable(lastFrgmnt)) {
				lastFrgmnt.handleBack();
				return;
			}
			else {
				app.removeFragmentListener(lastFrgmnt);
			}
		}

		if (viewPager != null) {
			BaseFragment currentFrgmnt = getCurrentFragment();
			// The current page may consume back itself, for example to close an inner view.
			if ((currentFrgmnt != null) && ((currentFrgmnt).handleBack())) { return; }
		}

		exitRequested = true;
		// Two presses within 1200 ms finish the activity; the first only shows the exit toast.
		if (isBackPressedOnce) {
			ToastHelper.cancel();
			finish();
		}
		else {
			isBackPressedOnce = true;
			ToastHelper.show(this, 0, ResourceIds.msg_exit_if_press_backbtn, 0);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// When the window expires, both flags are cleared, so the next press counts as
					// a first one again.
					exitRequested = isBackPressedOnce = false;
				}
			}, 1200);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// While the app is shutting down, nothing below runs, including the indicator width reset and
		// forwarding to the fragment.
		if (app.isShuttingDown()) return;

		app.updateOrientation(newConfig.orientation);

		// 화면방향전환시 현재 열려있던 창 캔슬
		DatePickerDialog2.cancelCurrent();
		ProgressIndicator.dismissCurrent();

		// The indicator recomputes its bar width from the screen width on its next draw.
		if (pageIndicator != null) { pageIndicator.resetViewWidth();  }

		final ViewPagerFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// During a pending restart nothing is set up.
		if (introShown) return;

		// An instance created while exiting restarts the app cleanly and ends the process.
		if (exiting) {
			AppIntents.restartAppClean(this);
			System.exit(0);
			return;
		}

		initPermissions();
		ViewPagerFragment.setupStatics(this);

		setContentView(LayoutIds.viewpager_activity);

		final boolean bDarkMode = PrefsUtils.getBoolean("33410391855", false);
		if (!bDarkMode) DeviceUtils.setStatusBarLight(this, app);

		// Read before bind, because the intent can choose initPageIndex.
		readIntentExtras(getIntent());

		CalendarEventLoader loader = CalendarEventLoader.getInstance();
		loader.init(this);
		loader.loadCalendars(this);

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(ViewIds.viewpager);
		// A limit of 3 from start page 2 keeps pages 0 to 4 alive, which is all five pages.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);

		// Set the ViewPagerIndicator
		pageIndicator = (CkyViewPageIndicator) findViewById(ViewIds.viewpager_indicator);
		pageIndicator.setBackground(bDarkMode);
		// Set before bind, because bind makes the indicator the pager's listener and it then
		// forwards onPageSelected here to hide the old tab and activate the new one.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				initPageIndex = position;
				if (null != currentFragment) currentFragment.onTabHide();
				currentFragment = (ViewPagerFragment) pagerAdapter.getItem(position);
				currentFragment.activateTab();
			}
		});
		pageIndicator.bind(viewPager, initPageIndex);

		if (!isFinishing()) ProgressIndicator.show(this);

		AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);

		/***********************
		 * 달력스타일설정팝업 ------------------------------------------------------------------------------------------------------- */
		if (PrefsUtils.getInt("55748999054", 0) == 0) {
			// 최초 초기화 완료
			PrefsUtils.putInt("55748999054", LunarCalendar.yyyymmdd);

			if (PrefsUtils.getInt("55748999055", 1) == 0) {
				/** 캘린더 스타일 설정창 적용 목적 */
				FragmentUtils.showCalendarStyleDialog(this, new FragmentUtils.StyleChangeListener() {
					@Override
					public void onStyleChanged(int iValue, boolean bChanged)  {
						if (bChanged) {
							DialogHelper.showSimpleAlert(
									HlcViewPagerActivity.this
									, 0
									, DrawableRes.ic_launcher
									, ResourceIds.notice
									, ResourceIds.quitAndRestartApp
									, ResourceIds.exit
									, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												finish();

												System.exit(0);
											}
										}
									}, null);
						}
					}
				});
				// While the style dialog is shown, the update check below is skipped.
				return;
			}
		}
		// The update check runs only when the launch intent carries no action.
		if (pendingAction == 0) {
			checkForAppUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		// 백그라운드 업데이트 리스너 해제
		unregisterUpdateListener();

		if (app != null) {
			app.clearCurrentActivity(this);
		}
		instance =  null;
		// A back-press exit ends the process before super.onDestroy runs.
		if (exitRequested) {
			System.exit(0);
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 중복 디스패치 감지 (2초 내 연달아 들어오면 무시)
		long now = System.currentTimeMillis();
		// An intent within 2000 ms of the last accepted one is dropped: with intents at 0, 1500
		// and 2500 ms, only 1500 is ignored.
		if (lastIntentTime > 0 && (now - lastIntentTime) < 2000L) {
			return;
		}
		lastIntentTime = now;

		readIntentExtras(intent);

		// The pager is already bound, so bind only moves to initPageIndex.
		if (pageIndicator != null) { pageIndicator.bind(viewPager, initPageIndex); }

		processPendingAction(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause time is committed at once so that onResume can measure how long the app was
		// away.
		PrefsUtils.putLongWithCommit("ce0619364859", System.currentTimeMillis(), true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A restart is already pending, so nothing is refreshed.
		if (introShown || exiting) return;

		ViewPagerFragment.setupStatics(this);

		// With theme setting 0, a system dark mode that no longer matches the stored one triggers
		// a restart after 250 ms.
		if (app.getThemeSetting() == 0
				&& app.getLastUpdateTime() > 0
				&& app.isSystemDark() != DeviceUtils.isDarkMode(this)) {
			// 시스템 다크모드 유무 변화 시 재시작
			restartAfterDelay(250L);
			return;
		}
		else {
			long inAppUpdatePausedTime = PrefsUtils.getLong("ce0619364859", 0L);
			// 7200000 ms is 2 hours: for example a pause at 10:00 and a resume at 12:01 restart
			// the app after 300 ms.
			if ((inAppUpdatePausedTime > 0L)
					&& System.currentTimeMillis() - inAppUpdatePausedTime > 7200000L) {
				// 2시간 넘게 일시정지되었던 경우 재시작
				restartAfterDelay(300L);
				return;
			}
		}

		// 설정화면 등에서 변경된 권한 상태를 포그라운드 전이 시 반영.
		if (notificationPermission != null) notificationPermission.resumeAfterSettings();
		if (contactsPermission != null) contactsPermission.resumeAfterSettings();
		if (calendarPermission != null) calendarPermission.resumeAfterSettings();
		if (photoPermission != null) photoPermission.resumeAfterSettings();
		if (cameraPermission != null) cameraPermission.resumeAfterSettings();
		if (storagePermission != null) storagePermission.resumeAfterSettings();

		// Only the day of the month is compared, which is enough to detect that the date has
		// changed.
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) != LunarCalendar.day) {
			LunarCalendar.today();
		} // 날짜가 바뀌었으면 오늘 날짜 정보 새로고침

		if (pageIndicator != null) {
			pageIndicator.resetViewWidth();
		}

		CalendarDayCell.refreshCalendarType();

		AdManager.preloadBanner(this);
	}

	public void onTitleButtonClicked(final View view) {
		ViewPagerFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setCurrentTab(view.getId());
		}
	}

}
