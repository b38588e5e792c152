/*
 * Lists the permissions the app uses and, in settings mode, sends the user to the app's system
 * settings page. start() puts the mode into an intent extra. onCreate reads it back, inserts the
 * app name into the notice, adjusts labels for Android 13 and later, and scrolls the list to its
 * end after a delay. The layout's button calls onClickConfirmOrSettings. The screen opens with the
 * back-fade-left-in pair from start() and leaves with the front-fade-right-out pair set in
 * onPause.
 */
package com.valdarex.hlc.svc.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdarex.hlc.base.activity.HlcBaseActivity;

import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import ui.ToolbarBuilder;

import app.util.AppIntents;
import app.util.ResourceHelper;

/**
 * View Layout: permission_activity.xml
 */
public final class HlcPermissionGuideActivity extends HlcBaseActivity {

	/**
	 * Any other value shows the settings title, keeps the default button text, and makes the
	 * button do nothing.
	 */
	private int permissionMode;		// 0: guide, 1: permission settings

	// 확인 또는 설정으로 이동
	public void onClickConfirmOrSettings(View view) {
		
		// Mode 1 opens the settings page and leaves this screen open behind it.
		if (permissionMode == 0) finish();
		else if (permissionMode == 1) AppIntents.openAppSettings(this);
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int viewId = view.getId();
			if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				finish();
			}
		}
	};
	
	/**
	 * Must run after setContentView, which provides lytPermissions, and after permissionMode has
	 * been read, since the title depends on it.
	 */
	private void setupToolbar() {
		
		// Title Bar 설정
		ToolbarBuilder titleBar = new ToolbarBuilder(
				this,
				(ViewGroup) findViewById(ViewIds.lytPermissions),
				backClickListener);
		titleBar.setTitleRes(permissionMode == 0 ? ResourceIds.permissionsGuide :
			ResourceIds.PermissionsSettings);
		titleBar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (introShown) return;
		
		if (app.isShuttingDown()) {
			finish();
			return;
		}
	
		// 베이스 레이아웃 설정
		setContentView(LayoutIds.permission_activity);
		
		Intent intent = getIntent();
		// Missing intent or missing extra both give guide mode 0.
		permissionMode = intent != null ? 
			intent.getIntExtra("912379322350", 0) : 0;		
		
		// 타이틀바 설정
		setupToolbar();
		
		// 안내 문구에 앱 이름 반영
		String appName = ResourceHelper.getString(ResourceIds.app_name);
		String notice = ResourceHelper.getString(
				ResourceIds.guideToAllowPermissions);
		// The app name fills the format specifier in the notice string.
		notice = String.format(notice, appName);
		
		TextView txtPermissionNotice = 
				(TextView) findViewById(ViewIds.txtPermissionNotice);
		txtPermissionNotice.setText(notice);
		
		// Android 13 >= 에서는 저장 접근권한 명칭이 `사진/동영상` 으로 수정됨.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			// From API 33 on, the storage row is relabeled as photos and videos.
			TextView txtReadStorage1 = 
					(TextView) findViewById(ViewIds.txtReadStorage1);
			txtReadStorage1.setText(ResourceIds.photosAndVideos);
		}
		
		// 알람 접근권한 문구에 Android 13 이상 안내 추가
		TextView txtPermissionAlarm = 
				(TextView) findViewById(ViewIds.txtPermissionAlarm);
		// The Android 13 note is appended on every OS version, on each onCreate.
		txtPermissionAlarm.setText(
				txtPermissionAlarm.getText().toString() +
				"\n(" + getString(ResourceIds.android13Over) + ")");
		
		// permission settings 인 경우 버튼 문구 변경
		if (permissionMode == 1) {
			((Button) findViewById(ViewIds.btnConfirmOrSettings)).setText(
					ResourceIds.gotoSettings);	
		}
	
		ScrollView scvPermissions = findViewById(ViewIds.scvPermissions);
		// Scrolls the guide to its end 800 ms after onCreate, posted through the ScrollView
		// itself.
		scvPermissions.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				scvPermissions.fullScroll(android.widget.ScrollView.FOCUS_DOWN);
			}
		}, 800L);
	}
	
	@Override
	public void onPause() {
		
		// 액티비티 트랜젝션 수정
		super.onPause();
		// Runs on every pause, including when mode 1 opens the system settings.
		overridePendingTransition(
				AnimIds.activity_frontfaderightout_open,
				AnimIds.activity_frontfaderightout_close);
	}
	
	/**
	 * The caller receives the outcome in its onActivityResult under requestCode.
	 */
	public static void start(Activity activity, int permissionMode, int requestCode) {
		
		Intent intent = new Intent(activity, HlcPermissionGuideActivity.class);
		intent.putExtra("912379322350", permissionMode);
		AppIntents.startIntentWithResult(
				activity,
				intent,
				requestCode,
				AnimIds.activity_backfadeleftin_open,
				AnimIds.activity_backfadeleftin_close);
	}
}
