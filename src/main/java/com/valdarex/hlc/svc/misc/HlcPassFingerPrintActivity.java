/*
 * Runs a fingerprint check and reports the outcome to the caller through the activity result. A
 * match gives RESULT_OK. An error, a failed start, a declined retry or too many failed matches
 * give RESULT_CANCELED. onCreate starts authenticate() only when the "FingerprintType" extra is 2,
 * and onDestroy releases the FingerprintHelper singleton under the same condition. After that, the
 * callbacks passed to the helper drive the screen: they show dialogs through DialogHelper and
 * close it through finish(), which adds a slide-down exit.
 */
package com.valdarex.hlc.svc.misc;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ads.banner.AdManager;

import app.security.FingerprintHelper;

import com.valdarex.hlc.base.activity.HlcBaseActivity;

import app.dialog.DialogHelper;

import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import ui.ToolbarBuilder;

/**
 * View Layout: <b>lock_finger_activity.xml</b>
 */
public final class HlcPassFingerPrintActivity extends HlcBaseActivity implements View.OnClickListener  {

	/**
	 * Fetched again from the singleton each time authenticate() actually starts a check.
	 */
	private FingerprintHelper fingerprintHelper;
	/**
	 * Read from the intent in onCreate, with 0 when the extra is missing. Only the value 2 starts
	 * authentication and later triggers the release in onDestroy.
	 */
	private int fingerprintType;
	private int failedAttempts;				// 실패 횟수
	/**
	 * failedAttempts starts at 0, so the first and second failed matches offer a retry and the
	 * third cancels the screen.
	 */
	private final int maxAttempts = 3;		// 허용되는 최대 실패 횟수
	/**
	 * Holds the boolean returned by FingerprintHelper.authenticate and is cleared on success.
	 * While it is true, calling authenticate() does nothing.
	 */
	private boolean authenticating;			// 인증 시도 여부를 나타내는 플래그
	
	@Override
	public void finish() {
		
		// super.finish() runs first, then the hold/slide-down pair replaces the default exit
		// transition on each finish() call in this class.
		super.finish();
		overridePendingTransition(AnimIds.activity_hold, 
								  AnimIds.activity_slidedown_0_to_100);
	}
	
	// 인증 시도 메소드
	private void authenticate() {
		
		if (!authenticating) {
			fingerprintHelper = FingerprintHelper.getInstance();
			
			// 지문 인증 시작 시도
			authenticating = fingerprintHelper.authenticate(new FingerprintManager.AuthenticationCallback() {
				
				@Override
				public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
					
					// The flag is cleared before RESULT_OK is set and the screen is closed.
					authenticating = false;
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onAuthenticationError(final int errorCode, final CharSequence errorString) {
					
					// 다이얼로그에 오류 메시지 표시
					String errStr = errorString.toString();
					// The dialog's OK listener sets RESULT_CANCELED and finishes, so confirming an
					// error message closes this screen.
					DialogHelper.showAlertWithMessage(
							HlcPassFingerPrintActivity.this,
							0,
							DrawableRes.fingerprint_icon,
							ResourceIds.fingerprintLock,
							errStr,
							ResourceIds.ok,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_CANCELED);
									finish();
								}
							},
							null);
				}

				@Override
				public void onAuthenticationFailed() {

					// Nothing in this class resets the counter. Repeated failures therefore add
					// up: 1 and 2 ask about a retry, and 3 goes straight to the cancel branch.
					failedAttempts++;
					
					// 실패 횟수가 허용치 이상일 경우 종료
					if (failedAttempts < maxAttempts) {
						
						// 다이얼로그에 재시도 여부를 묻는 메시지 표시
						DialogHelper.showResAlert(
								HlcPassFingerPrintActivity.this,
								0,
								DrawableRes.fingerprint_icon,
								ResourceIds.fingerprintRecognition,
								ResourceIds.retryAfterFailedFingerprintRecognition,
								ResourceIds.yes,
								ResourceIds.no,
								0,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										// The positive (yes) button calls authenticate() again;
										// with authenticating still true, that call does nothing.
										if (which == DialogInterface.BUTTON_POSITIVE) {
											authenticate();
										} else {
											// Any other button, including no, reports a cancel to
											// the caller.
											setResult(RESULT_CANCELED);
											finish();
										}
									}
								},
								null);
					} else {
						setResult(RESULT_CANCELED);
						finish();
					}
				}

				@Override
				public void onAuthenticationHelp(final int helpCode, final CharSequence helpString) {
					
					// 다이얼로그에 도움말 메시지 표시
					String helpStr = helpString.toString();
					// Help text is informational only. The dialog has no click listener, so the
					// screen stays open and no result is set.
					DialogHelper.showAlertWithMessage(
							HlcPassFingerPrintActivity.this,
							0,
							DrawableRes.fingerprint_icon,
							ResourceIds.fingerprintLock,
							helpStr,
							ResourceIds.ok,
							null,
							null);
				}
			});
			// A false return means the check could not be started, so the screen closes as
			// canceled right away.
			if (!authenticating) {
				setResult(RESULT_CANCELED);
				finish();		// 지문 인증 시도에 실패한 경우 취소 처리하고 액티비티 종료
			}
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		// A child screen can ask the whole app to exit by returning this boolean extra as true.
		// That path returns before the base class sees the result.
		if (data != null && data.getBooleanExtra("com.valdarex.hlcfree.exitApp", false)) {
			exitApp();
			return;
		}
		
		// BaseActivity에 기본 처리 위임
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Left empty; the toolbar's back button is handled by backClickListener instead.
	 */
	@Override
	public void onClick(View v) {
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			int viewId = view.getId();
			// Only the toolbar's left image button, given the back-arrow icon in onCreate, cancels
			// and closes.
			if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// When the base class flag introShown is set, onCreate stops here: no layout, ads or
		// authentication.
		if (introShown) return;
		
		// If the app is shutting down, the screen closes before any layout is set.
		if (app.isShuttingDown()) {
			finish();
			return;
		}
		
		// 베이스 레이아웃 설정
		setContentView(LayoutIds.lock_finger_activity);
		
		// 전달받은 지문 처리 유형 설정
		Intent intent = getIntent();
		// The FingerprintType extra, with 0 when missing, decides whether authentication starts
		// below.
		fingerprintType = intent.getIntExtra("FingerprintType", 0);
		
		// 타이틀바 설정
		ToolbarBuilder titleBar = new ToolbarBuilder(this, (ViewGroup) findViewById(ViewIds.lytFingerprintLock), backClickListener);
		titleBar.setTitleRes(ResourceIds.fingerprintLock);
		titleBar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
		
		// 배너 광고 로딩
		AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);
		
		// 지문 인증 시도
		if (fingerprintType == 2) {
			authenticate();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// 광고 해제
		AdManager.removeBanner(this);
		
		// 지문 인식 해제
		if (fingerprintType == 2) FingerprintHelper.release();
		
		// 액티비티 종료
		super.onDestroy();
	}
}
