package app.settings;

import app.helper.FragmentUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.banner.StoreLinks;

import alert.AlertBuilder;
import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.calendar.cache.MonthCalendar;
import app.category.CategorySettingsFragment;
import app.about.OpenSourceLicenses;
import app.about.VersionInfoDialog;
import app.dialog.DialogHelper;
import app.dialog.ProgressIndicator;
import app.constants.BuildFlavor;
import app.helper.ConfigUtil;
import app.helper.PermissionGuide;
import screen.ScreenMetrics;
import app.security.FingerprintHelper;
import app.toast.ToastHelper;
import ui.ToolbarBuilder;
import app.util.AppIntents;
import app.util.CursorUtils;
import app.util.DeviceUtils;
import app.util.LocaleUtils;
import app.util.PrefsUtils;
import app.widget.WidgetUpdater;
import app.zodiac.ContactEvent;

import calendar3.CalendarEventLoader;
import calendar3.Token;

import calendar.view.CalendarDayCell;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.svc.misc.HlcPasscodeActivity;
import com.valdarex.hlc.svc.misc.HlcWebActivity;
import com.valdarex.hlc.svc.sub.etc.backup.BackupFragment;
import com.valdarex.hlc.svc.sub.etc.birth.BirthDatePickFragment;
import com.valdarex.hlc.svc.sub.monthcal.view.MonthView;
import com.valdarex.hlc.util.crypt.CkyCryptPreference;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 설정 화면을 제공하는 Fragment입니다.
 * <p>
 * 사용자 설정 항목을 관리하는 메인 설정 화면으로, 
 * 테마, 폰트, 캘린더, 구글 계정, 백업/복원, 보안 설정 등 
 * 애플리케이션의 설정 항목을 테이블 셀 형태로 제공합니다.
 * </p>
 * <p>
 * 주요 기능:
 * </p>
 * <ul>
 *   <li>테마 설정 (라이트/다크/시스템)</li>
 *   <li>폰트 설정</li>
 *   <li>캘린더 스타일 및 표시 설정</li>
 *   <li>구글 캘린더 계정 연동</li>
 *   <li>백업 및 복원 (SD카드 지원)</li>
 *   <li>앱 잠금 설정 (지문/패스워드)</li>
 *   <li>위젯 투명도 설정</li>
 *   <li>알림 및 알람 설정</li>
 *   <li>생년월일 연락처 임포트</li>
 *   <li>권한 관리</li>
 *   <li>배터리 최적화 설정</li>
 * </ul>
 * <p>
 * 설정 변경 시 필요에 따라 앱 재시작을 안내합니다.
 * </p>
 * 
 * @see BaseFragment
 * @see CkyCryptPreference
 * @see BirthDatePickFragment
 * @see BackupFragment
 * @see CalendarSettingsFragment
 * @see CategorySettingsFragment
 * @see NotiAlarmSettingsFragment
 * @see app.widget.WidgetUpdater
 */
public final class SettingsFragment extends BaseFragment {
	
    /** 마지막 클릭 시간 (중복 클릭 방지용) [Last click time to prevent duplicate clicks] */
    private static long lastClickTime;
    
    /** Fragment 루트 뷰 참조 [Fragment root view reference] */
    private View rootView;
    /** 암호화된 설정 저장소 (앱 잠금 설정 저장용) [Encrypted preference storage for app lock settings] */
    private CkyCryptPreference cryptPreference;
	/** 생년월일 임포트용 연락처 목록 [Contact list for birthday import] */
	private ArrayList birthdayContacts;
	/** 앱 재시작 필요 여부 [Whether app restart is required] */
	private boolean restartRequired;
	/** 초기 상태바 제목 색상 설정값 [Initial status bar title color setting value] */
	private boolean initialTitleColorFlag;
	/** 캘린더 설정 화면 자동 열기 여부 [Whether to auto-open calendar settings screen] */
	private boolean openCalendarOnStart;
	/** 배터리 최적화 설정 대기 중 여부 [Whether battery optimization setting is pending] */
	private boolean batteryOptimizationPending;

    /**
     * 닫기 버튼 클릭 리스너입니다.
     * <p>
     * 닫기 버튼 클릭 시 다음 처리를 수행합니다:
     * </p>
     * <ul>
     *   <li>상태바 제목 색상 변경 감지</li>
     *   <li>재시작 필요 시 안내 다이얼로그 표시</li>
     *   <li>일반적인 경우 슬라이드 애니메이션으로 화면 닫기</li>
     * </ul>
     */
    View.OnClickListener titleLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			final int buttonId = v.getId();
			if (buttonId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				// This has the same close logic as handleBack: a status color that differs from
				// the value at open forces the restart prompt instead of closing.
				if (initialTitleColorFlag != PrefsUtils.getBoolean("33410391855", false)) {
					restartRequired = true;
				}

				if (restartRequired) {
					showRestartDialog();
				} else {
					// adShown is passed to the result callback on destroy as its first argument.
					// Closing normally sets it to true.
					adShown = true;
					FragmentUtils.removeFragmentSlideLeft(activity, SettingsFragment.this);
				}
            }
		}
	};

    /**
     * 상단 툴바를 초기화합니다.
     * <p>
     * 설정 화면 제목과 닫기 버튼을 생성합니다.
     * </p>
     */
    private void initToolbar() {
        final ToolbarBuilder toolbar = new ToolbarBuilder(activity, (ViewGroup) rootView.findViewById(ViewIds.lytMain), titleLeftClickListener);
        toolbar.setTitle(ResourceIds.settings2);
        toolbar.setNavigation(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));
    }

    /**
     * 지정된 테마 값에 해당하는 문자열 라벨을 반환합니다.
     * 
     * @param theme 테마 값 (-1이면 현재 설정값 사용)
     * @return 테마 라벨 (라이트/다크/시스템)
     */
    private String getThemeLabel(int theme) {
        if (theme == -1) {
            // Saved theme values are 2 for dark, 1 for light and 0 for system, and 1 is the
            // default. Any other value is shown as system.
            theme = PrefsUtils.getInt("5632629627", 1);
        }
        if (theme == 2) {
            return getString(ResourceIds.darkThemeSettings);
        } else if (theme == 1) {
            return getString(ResourceIds.brightThemeSettings);
        }

        return getString(ResourceIds.systemSettings);
    }

    /**
     * 테이블 셀을 생성하고 설정합니다.
     * <p>
     * 설정 화면의 각 항목을 표시하는 테이블 셀을 생성합니다.
     * </p>
     * 
     * @param cellId 셀 레이아웃 ID
     * @param bgResId 배경 리소스 ID
     * @param titleResId 제목 문자열 리소스 ID
     * @param commentResId 설명 문자열 리소스 ID
     * @return 생성된 RelativeLayout 테이블 셀
     */
    private RelativeLayout createTableCell(final int cellId, final int bgResId, final int titleResId,
                                           final int commentResId) {
        // A resource id of 0 or below means there is no text. A null comment leaves the existing
        // summary view unchanged.
        final String title = titleResId > 0 ? getString(titleResId) : null;
        final String comment = commentResId > 0 ? getString(commentResId) : null;
        return bindTableCell(cellId, bgResId, title, comment);
    }

    /**
     * 테이블 셀을 바인딩하고 제목/설명 텍스트를 설정합니다.
     * 
     * @param cellId 셀 레이아웃 ID
     * @param bgResId 배경 리소스 ID
     * @param title 제목 문자열
     * @param comment 설명 문자열 (null 가능)
     * @return 바인딩된 RelativeLayout 테이블 셀
     */
    private RelativeLayout bindTableCell(final int cellId, final int bgResId, final String title, final String comment) {
        final RelativeLayout cell = (RelativeLayout) rootView.findViewById(cellId);
        cell.setBackgroundResource(bgResId);
        ((TextView) cell.findViewById(ViewIds.txtTitle)).setText(title);
        if (comment != null) {
            ((TextView) cell.findViewById(ViewIds.txtComment)).setText(Html.fromHtml(comment));
        }
        return cell;
    }

    /**
     * 백업 및 복원 설정 항목을 초기화합니다.
     * <p>
     * 백업 및 복원 화면으로 이동합니다.
     * </p>
     */
    private void setupBackupRestore() {
        final RelativeLayout cell = createTableCell(ViewIds.backupRestoreTableCellLayout, DrawableRes.tableview_single_drawable,
                ResourceIds.backupRestore, ResourceIds.backupRestoreWithSDCard);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentUtils.addFragmentDefault(activity, new BackupFragment(), new ResultListener() {
					@Override
					public void onResult(final boolean removed, final Intent intent) {
						SettingsFragment.this.onActivityResult(13,
								removed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
					}
				});
			}
		});
    }

    /**
     * 배터리 최적화 설정 항목을 초기화합니다.
     * <p>
     * 배터리 최적화 제외 설정 화면으로 이동하는 기능을 제공합니다.
     * </p>
     */
    private void setupBatteryOptimization() {
        // The exemption state is read once per bind. The click handler captures it to choose
        // between the general exemption list and a direct request for this package.
        final boolean ignoringBatteryOptimizations = DeviceUtils.isIgnoringBatteryOptimizations2(activity);
        final RelativeLayout batterySettingsLayout = bindTableCell(ViewIds.lytTableCellBatterySettings,
                DrawableRes.tableview_middle_drawable, getString(ResourceIds.batteryUsageOptimizationOffTitle), null);
        ((ImageView) batterySettingsLayout.getChildAt(0)).setImageResource(
                ignoringBatteryOptimizations ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        batterySettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showResAlert(activity, 0, DrawableRes.navbar_circlebtn_icon_info, ResourceIds.batteryUsageOptimizationOffTitle,
						ResourceIds.batteryUsageOptimizationOffGuide1, ResourceIds.ok, ResourceIds.cancel, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									final Intent intent = new Intent();
									if (ignoringBatteryOptimizations) {
										intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
									} else {
										intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
										// The data URI is a string resource followed by the
										// package name, as the direct exemption request needs a
										// URI naming the package.
										intent.setData(Uri.parse(getString(ResourceIds.package_) + activity.getPackageName()));
									}
									startActivity(intent);
									batteryOptimizationPending = true;
								}
							}
						}, null);
			}
		});
    }

    /**
     * 캘린더 설정 항목을 초기화합니다.
     * <p>
     * 캘린더 스타일, 표시 옵션 등을 설정하는 화면으로 이동합니다.
     * </p>
     */
    private void setupCalendarSetting() {
        final RelativeLayout cell = createTableCell(ViewIds.lytTableCellCalendarSetting, DrawableRes.tableview_single_drawable,
                ResourceIds.calendarSetDisplay, ResourceIds.calendarStyleAndDisplaySettings);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is cleared on first use, so later taps on the cell take the default add
				// path.
				if (openCalendarOnStart) {
					openCalendarOnStart = false;
					FragmentUtils.addFragment(activity, null, new CalendarSettingsFragment(), new ResultListener() {
						@Override
						public void onResult(final boolean removed, final Intent intent) {
							SettingsFragment.this.onActivityResult(18,
									removed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
						}
					});
				} else {
					FragmentUtils.addFragmentDefault(activity, new CalendarSettingsFragment(), new ResultListener() {
						@Override
						public void onResult(final boolean removed, final Intent intent) {
							SettingsFragment.this.onActivityResult(18,
									removed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
						}
					});
				}
			}
		});
    }

    /**
     * 카테고리 설정 항목을 초기화합니다.
     * <p>
     * 이벤트 카테고리 추가/수정/삭제 화면으로 이동합니다.
     * </p>
     */
    private void setupCategorySetting() {
        final RelativeLayout cell = createTableCell(ViewIds.lytTableCellCtgSettings, DrawableRes.tableview_top_drawable,
                ResourceIds.categorySetting, ResourceIds.categoryAddEditDelete);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentUtils.addFragmentDefault(activity, new CategorySettingsFragment(), new ResultListener() {
					@Override
					public void onResult(final boolean removed, final Intent intent) {
						SettingsFragment.this.onActivityResult(11,
								removed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
					}
				});
			}
		});
    }

    /**
     * 생년월일 설정 항목을 초기화합니다.
     * <p>
     * 연락처에서 생년월일 및 기념일을 임포트하는 기능을 제공합니다.
     * </p>
     */
    private void setupBirthdaySetting() {
        final RelativeLayout cell = createTableCell(ViewIds.birthdayTableCellLayout, DrawableRes.tableview_top_drawable,
                ResourceIds.contactBirthdayAndAnniversary, ResourceIds.importContactBirthdayAndAnniversary);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the view-pager activity instance there is no contacts permission helper,
				// so the app restarts.
				final HlcViewPagerActivity fragmentActivity = HlcViewPagerActivity.getInstance();
				if (fragmentActivity == null) {
					CursorUtils.restartApp(activity);
					return;
				}

				// requestPermission returns false while permission is pending, and the granted
				// runnable then loads contacts later. When it returns true, permission is already
				// granted and contacts are loaded at once.
				if (!fragmentActivity.getContactsPermission().requestPermission(new Runnable() {
					@Override
					public void run() {
						loadBirthdayContacts();
					}
				}, new Runnable() {
					@Override
					public void run() {
						new AlertBuilder.DialogBuilder(activity).setTitle(ResourceIds.permissionsGuideSettings)
								.setMessage(ResourceIds.importContactReadBirthdayDenied).setPositiveButton(ResourceIds.ok).show();
					}
				})) {
					return;
				}

				loadBirthdayContacts();
			}
		});
    }

    /**
     * 폰트 설정 항목을 초기화합니다.
     * <p>
     * 앱 전체에 적용되는 폰트 스타일을 선택하는 기능을 제공합니다.
     * </p>
     */
    private void setupFontSetting() {
        // The font index defaults to 3 and indexes fontNames directly. A stored value outside that
        // array throws when the cell is bound.
        final int fontType = PrefsUtils.getInt("33410391863", 3);

        final RelativeLayout fontSettingsLayout = bindTableCell(ViewIds.lytTableCellFontSettings,
                DrawableRes.tableview_middle_drawable, getString(ResourceIds.fontSettings), null);
        final String fontNames[] = SettingsFragment.this.app.getResources().getStringArray(SolarTermIds.fontNames);
        ((TextView) fontSettingsLayout.getChildAt(2)).setText(fontNames[fontType]);
        fontSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read again on each tap, so a change back to the font from setup is saved too.
				final int fontType = PrefsUtils.getInt("33410391863", 3);
				DialogHelper.showSingleChoiceRes(activity, DrawableRes.icons8_thicken_text_filled, ResourceIds.fontSettings,
						SolarTermIds.fontNames, fontType, ResourceIds.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// A negative which is a button, not a list item. Picking the
								// current font changes nothing and does not prompt.
								if (which >= 0) {
									if (which != fontType) {
										PrefsUtils.putInt("33410391863", which);
										((TextView) fontSettingsLayout.getChildAt(2)).setText(fontNames[which]);
										restartRequired = true;
										showRestartDialog();
									}
								}
							}
						}, ResourceIds.cancel, null);
			}
		});
    }

    /**
     * 구글 계정 연동 설정 항목을 초기화합니다.
     * <p>
     * 클릭 시 연동할 구글 캘린더를 선택하는 다이얼로그를 표시합니다.
     * </p>
     */
    private void setupGoogleAccount() {
        String summary = null;
        final CalendarEventLoader loader = CalendarEventLoader.getInstance();
        if (loader.loadCalendars(activity) != null) {
            summary = loader.getSelectedCalendarNames();
        }
        final RelativeLayout cell = bindTableCell(ViewIds.googleAccountTableCellLayout, DrawableRes.tableview_bottom_drawable,
                getString(ResourceIds.googleCalendar), summary);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateGoogleCalendarSync(true);
			}
		});
    }

    /**
     * 사용 가이드 설정 항목을 초기화합니다.
     * <p>
     * 앱 사용 가이드 웹 페이지를 표시합니다.
     * </p>
     */
    private void setupGuide() {
        final RelativeLayout cell = createTableCell(ViewIds.setting_guide_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_guide, ResourceIds.setting_guide_comment);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CursorUtils.isNetworkConnected(activity)) {
					DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
							ResourceIds.plzCheckUrNetworkConnection, ResourceIds.close, null, null);
					return;
				}

				HlcWebActivity.start(activity, getString(ResourceIds.setting_guide),
						getString(ResourceIds.nCafeHelpUrl));
			}
		});
    }

    /**
     * 앱 잠금 설정 항목을 초기화합니다.
     * <p>
     * 지문 또는 패스워드를 사용한 앱 잠금 기능을 설정합니다.
     * </p>
     */
    private void setupLockSetting() {
        final int lockSetting = cryptPreference.getInt("255018114331", 0);
        final String[] lockTypes = SettingsFragment.this.app.getResources().getStringArray(SolarTermIds.lock_types);
        final RelativeLayout lockSettingsLayout = bindTableCell(ViewIds.lytTableCellLockSettings, DrawableRes.tableview_middle_drawable,
                getString(ResourceIds.lockSettings),
                lockSetting != 0 ? lockTypes[lockSetting - 1] : null);
        final ImageView imageView = (ImageView) lockSettingsLayout.getChildAt(0);
        imageView.setImageResource(lockSetting != 0 ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        lockSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 잠금 설정 해제인 경우,...
				if (cryptPreference.getInt("255018114331", 0) != 0) {
					DialogHelper.showResAlert(activity, 0, android.R.drawable.ic_lock_lock, ResourceIds.lockSettings,
							ResourceIds.doYouWantToUnlockIt, ResourceIds.yes, ResourceIds.no, 0, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										final RelativeLayout lockSettingsLayout = (RelativeLayout) rootView.findViewById(ViewIds.lytTableCellLockSettings);
										((TextView) lockSettingsLayout.getChildAt(2)).setText(null);
										imageView.setImageResource(DrawableRes.btn_switch_off);
										cryptPreference.putInt("255018114331", 0);
									}
								}
							}, null);
					return;
				}

				DialogHelper.showItemsDialogRes(activity, 0, android.R.drawable.ic_lock_lock, ResourceIds.lockSettings, lockTypes, ResourceIds.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// List positions start at 0 and lock types start at 1. For
								// example, position 0 maps to 1 for the passcode screen, and
								// position 1 maps to 2 for fingerprint.
								final int lockType = which + 1;
								switch (lockType) {
								case 1:
									// 암호 설정인 경우,...
									final Intent i = new Intent(activity, HlcPasscodeActivity.class);
									// Mode 1 is passed to the passcode screen. Its result comes
									// back under request code 14, which switches the cell on.
									i.putExtra("잠금처리모드", 1);
									AppIntents.startIntentWithResult(activity, i, 14, AnimIds.activity_slideup_100_to_0,
											AnimIds.activity_hold);
									break;
								case 2:
									// 지문 설정인 경우,...
									final FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance();
									int descResId = 0;
									boolean registerFingerprint = false;
									boolean ok = true;

									if (!fingerprintHelper.isReady(activity)) {
										final FingerprintHelper.FingerprintStatus fingerprintStatus = fingerprintHelper.getStatus();
										if (fingerprintStatus == FingerprintHelper.FingerprintStatus.NotRegistFingerprint
												|| fingerprintStatus == FingerprintHelper.FingerprintStatus.NotSettingFingerprint) {
											// The device has the hardware, but no fingerprint is
											// enrolled or set up. The lock is still enabled, and
											// the user is told to register one.
											registerFingerprint = true;
										} else {
											ok = false;
											descResId = ResourceIds.fingerprintNotSupported_notSupported;
										}
									}

									// descResId is non-zero only for unsupported hardware. In that
									// case nothing is saved and only the reason is shown.
									if (descResId == 0) {
										cryptPreference.putInt("255018114331", 2);
										// ok is always true here, because the only path that sets
										// it to false also sets descResId.
										cryptPreference.putInt("27192519503", ok ? 1 : 0);
										final RelativeLayout lockSettingsLayout = (RelativeLayout) rootView.findViewById(ViewIds.lytTableCellLockSettings);
										final ImageView imageView = (ImageView) lockSettingsLayout.getChildAt(0);
										imageView.setImageResource(DrawableRes.btn_switch_on);
										((TextView) lockSettingsLayout.getChildAt(2)).setText(ResourceIds.fingerprintLock);
										DialogHelper.showSimpleAlert(activity, 0, DrawableRes.fingerprint_icon, ResourceIds.fingerprintLock,
												registerFingerprint ? ResourceIds.plzRegisterFingerprintConfigurationDevice
												: ResourceIds.fingerprintLockCompleted,
												ResourceIds.ok, null, null);
									} else {
										DialogHelper.showSimpleAlert(activity, 0, DrawableRes.fingerprint_icon, ResourceIds.fingerprintLock,
												descResId, ResourceIds.ok, null, null);
									}
									break;
								}
							}
						});
			}
		});
    }

    /**
     * 문의하기 설정 항목을 초기화합니다.
     * <p>
     * 문의 메일을 작성할 수 있도록 이메일 앱을 호출합니다.
     * </p>
     */
    private void setupContactUs() {
        final RelativeLayout contactUsLayout = bindTableCell(ViewIds.setting_mail_tablecell_layout,
                DrawableRes.tableview_middle_drawable,
                String.format(Locale.getDefault() ,"%s (%s)", getString(ResourceIds.setting_contactus), getString(ResourceIds.contactEmail)),
                getString(ResourceIds.setting_contactus_comment));
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendContactMail(activity);
			}
		});
    }

    /**
     * 테마 설정 항목을 초기화합니다.
     * <p>
     * 라이트/다크/시스템 테마를 선택하는 기능을 제공합니다.
     * </p>
     */
    private void setupThemeSetting() {
        final String theme = getThemeLabel(-1);
        final RelativeLayout themeSettingsLayout = bindTableCell(ViewIds.lytTableCellNightModeSettings,
                DrawableRes.tableview_middle_drawable, getString(ResourceIds.themeSettings), theme);
        themeSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!true) {
                    String message = getString(ResourceIds.themeSettingSupportAndroid10Higher) + "\n(" + getString(ResourceIds.currentOS) + ":" + Build.VERSION.RELEASE + ")";
                    new AlertBuilder.DialogBuilder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(ResourceIds.themeSettings).setMessage(message).setPositiveButton(ResourceIds.ok).show();
                    return;
                }

                DialogHelper.showListDialogRes(activity, 0, 0, ResourceIds.themeSettings,
                        SolarTermIds.themeTypes, ResourceIds.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0) {
                                    if (PrefsUtils.getInt("5632629627", 1) != which) {
                                        ((TextView) themeSettingsLayout.getChildAt(2)).setText(getThemeLabel(which));
                                        // The theme is written with a commit before the caches are
                                        // released and the restart is offered, so a restart reads
                                        // the new value. The cached month views and day cells are
                                        // released because they hold colors from the old theme.
                                        PrefsUtils.putIntWithCommit("5632629627", which, true);
                                        MonthCalendar.release();
                                        MonthView.release();
                                        CalendarDayCell.release(true);
                                        restartRequired = true;
                                        showRestartDialog();

                                        boolean isDarkMode = DeviceUtils.isDarkMode(activity);

                                        // 2: 다크, 1: 라이트, 0: 시스템
                                        if (which == 2) {
                                            if (!isDarkMode) {
                                                DeviceUtils.setNightMode(activity, true);
                                            }
                                        } else if (which == 1) {
                                            if (isDarkMode) {
                                                DeviceUtils.setNightMode(activity, false);
                                            }
                                        } else if (which == 0) {
                                            DeviceUtils.resetNightMode(activity);
                                        }

                                        WidgetUpdater.update(app);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * 알림 및 알람 설정 항목을 초기화합니다.
     */
    private void setupNotiAlarmSetting() {
        final RelativeLayout cell = createTableCell(ViewIds.lytTableCellNotiAlarmSetting, DrawableRes.tableview_single_drawable,
                ResourceIds.notiAndAlarmSettings, ResourceIds.notiAndAlarmSettingsComment);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentUtils.addFragmentDefault(activity, new NotiAlarmSettingsFragment(), new ResultListener() {
					@Override
					public void onResult(final boolean removed, final Intent intent) {
						SettingsFragment.this.onActivityResult(19,
								removed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
					}
				});
			}
		});
    }

    /**
     * 공지사항 설정 항목을 초기화합니다.
     * <p>
     * 공지사항 및 업데이트 내역 웹 페이지를 표시합니다.
     * </p>
     */
    private void setupNotice() {
        final RelativeLayout cell = createTableCell(ViewIds.setting_notice_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.notice2, ResourceIds.noticeAndUpdateHistory);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CursorUtils.isNetworkConnected(activity)) {
					DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
							ResourceIds.plzCheckUrNetworkConnection, ResourceIds.close, null, null);
					return;
				}

				HlcWebActivity.start(activity, getString(ResourceIds.notice2), getString(ResourceIds.nCafeNoticeUrl));
			}
		});
    }

    /**
     * 오픈소스 라이선스 항목을 초기화합니다.
     */
    private void setupOpenSource() {
        final RelativeLayout cell = createTableCell(ViewIds.setting_opensource_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_opensource, 0);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenSourceLicenses.show(activity);
			}
		});
    }

    /**
     * 다른 앱 소개 항목을 초기화합니다.
     * <p>
     * 언어와 빌드에 맞는 앱 목록을 표시하고, 선택한 앱의 스토어 페이지를 엽니다.
     * </p>
     */
    private void setupOtherApps() {
        final RelativeLayout cell = createTableCell(ViewIds.setting_otherapp_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_otherapp, ResourceIds.setting_otherapp_comment);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int appNamesResId;
				int appPackagesResId;
				if (LocaleUtils.isKorean()) {
					if (BuildFlavor.isGooglePlay()) {
						appNamesResId = SolarTermIds.other_app_names_google_ko;
						appPackagesResId = SolarTermIds.other_app_pkgs_google_ko;
					} else {
						appNamesResId = SolarTermIds.other_app_names_ko;
						appPackagesResId = SolarTermIds.other_app_pkgs_ko;
					}
				} else if (BuildFlavor.isGooglePlay()) {
					appNamesResId = SolarTermIds.other_app_names_google_en;
					appPackagesResId = SolarTermIds.other_app_pkgs_google_en;
				} else {
					appNamesResId = SolarTermIds.other_app_names_en;
					appPackagesResId = SolarTermIds.other_app_pkgs_en;
				}
				final Resources resources = app.getResources();
				final String[] appNames = resources.getStringArray(appNamesResId);
				final String[] appPackages = resources.getStringArray(appPackagesResId);
				DialogHelper.showItemsDialogRes(activity, 0, 0, ResourceIds.setting_otherapp, appNames, ResourceIds.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								if (which >= 0) {
									// The store URLs are matched to list positions, so the shown
									// name array must not have more entries than this array, or
									// the lookup goes out of range.
									final String[] storeUrls = {"http://tsto.re/0000715577", "http://tsto.re/0000703283",
											"http://tsto.re/0000700715", "http://tsto.re/0000672534",
											"http://tsto.re/0000672727"};
									AppIntents.openUrl(activity, storeUrls[which]);
								}
							}
						});
			}
		});
    }

    /**
     * 권한 설정 항목을 초기화합니다.
     */
    private void setupPermissions() {
        final RelativeLayout cell = createTableCell(ViewIds.setting_permission_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.PermissionsSettings, ResourceIds.permissionsGuideSettings);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionGuide.show(activity, 1, new ResultListener() {
					@Override
					public void onResult(final boolean removed, final Intent intent) {
						SettingsFragment.this.onActivityResult(996,
								removed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
					}
				});
			}
		});
    }

    /**
     * 프로 버전 안내 항목을 초기화합니다.
     * <p>
     * 해당 빌드가 아니거나 이미 프로 버전인 경우 항목을 숨깁니다.
     * </p>
     */
    private void setupProVersion() {
        // Outside the Google Play flavor the pro cell is hidden. Inside it, the cell is also
        // hidden once the build is already pro.
        if (!BuildFlavor.isGooglePlay()) {
            rootView.findViewById(ViewIds.setting_proversion_tablecell_layout).setVisibility(View.GONE);
            return;
        }
        final RelativeLayout cell = createTableCell(ViewIds.setting_proversion_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_prover, ResourceIds.setting_prover_comment);
        if (!BuildFlavor.isPro()) {
            cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.setting_prover,
							ResourceIds.setting_prover_guide, ResourceIds.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									StoreLinks.openPlusAppPageAlt(activity);
								}
							}, null);
				}
			});
            return;
        }
        cell.setVisibility(View.GONE);
    }

    /**
     * 평가하기 항목을 초기화합니다.
     */
    private void setupRating() {
        final RelativeLayout cell = createTableCell(ViewIds.setting_review_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_rate, ResourceIds.setting_rate_comment);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.setting_rate,
						ResourceIds.setting_rate_guide, ResourceIds.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								if (BuildFlavor.isPro()) {
									StoreLinks.openPlusAppPage(activity);
									return;
								}
								StoreLinks.openHlcAppPage(activity);
							}
						}, null);
			}
		});
    }

    /**
     * 상태바 제목 색상 설정 항목을 초기화합니다.
     */
    private void setupStatusBarTitleColor() {
        final boolean isWhiteTitle = PrefsUtils.getBoolean("33410391855", false);

        final RelativeLayout statusBarTitleColorSettingsLayout = bindTableCell(ViewIds.lytTableCellStatusBarTitleColorSettings,
                DrawableRes.tableview_middle_drawable, getString(ResourceIds.statusTitleColorSettings), getString(ResourceIds.statusTitleColorDescSettings));
        final ImageView imageView = (ImageView) statusBarTitleColorSettingsLayout.getChildAt(0);
        imageView.setImageResource(isWhiteTitle ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
		statusBarTitleColorSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                boolean isWhite = PrefsUtils.getBoolean("33410391855", false);
                PrefsUtils.putBoolean("33410391855", !isWhite);
                imageView.setImageResource(isWhite ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
			}
		});
    }

    /**
     * 개인정보 처리방침 및 이용약관 항목을 초기화합니다.
     * <p>
     * 개인정보 처리방침 및 이용약관 보기 기능을 제공합니다.
     * </p>
     */
    private void setupTerms() {
        final RelativeLayout cell = createTableCell(ViewIds.setting_terms_tablecell_layout, DrawableRes.tableview_bottom_drawable,
                ResourceIds.setting_privacy_terms, ResourceIds.setting_privacy_terms_desc);
        cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showListDialogRes(activity, 0, 0, ResourceIds.setting_privacy_terms, SolarTermIds.PrivacyPolicyTermsConds,
						ResourceIds.close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (!CursorUtils.isNetworkConnected(activity)) {
									DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
											ResourceIds.plzCheckUrNetworkConnection, ResourceIds.close, null, null);
									return;
								}

								switch (which) {
								case 0:
									HlcWebActivity.startWithOptions(activity, getString(ResourceIds.setting_privacy_policy),
											getString(ResourceIds.googlePrivacyPolicyUrl), false);
									break;
								case 1:
									HlcWebActivity.startWithOptions(activity, getString(ResourceIds.setting_terms_and_conditions),
											getString(ResourceIds.googleTermsConsUrl), false);
									break;
								}
							};
						});
			}
		});
    }

    /**
     * 버전 정보 설정 항목을 초기화합니다.
     * <p>
     * 현재 앱 버전 및 빌드 정보를 표시하고, 클릭 시 버전 정보 다이얼로그를 표시합니다.
     * </p>
     */
    private void setupVersion() {
        final String[] version = CursorUtils.getAppVersion(activity);
        bindTableCell(ViewIds.setting_version_tablecell_layout, DrawableRes.tableview_top_drawable,
                getString(ResourceIds.setting_version_information), String.format("<b>V%s</b> <small>(%s%s)</small> %s",
                        version[0], BuildFlavor.isPro() ? "P" : "F", version[1], "Onestore")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				(new VersionInfoDialog(activity)).show();
			}
		});
    }

    /**
     * 위젯 투명도 설정 항목을 초기화합니다.
     * <p>
     * 홈 화면 위젯의 투명도 적용 여부를 설정합니다.
     * </p>
     */
    private void setupWidget() {
        final boolean isWidgetTransparencyEnabled = PrefsUtils.getBoolean("위젯투명", false);
        
		final RelativeLayout widgetSettingsLayout = bindTableCell(ViewIds.lytTableCellWidgetSettings, DrawableRes.tableview_bottom_drawable,
				getString(ResourceIds.widgetSettings), getString(ResourceIds.applyWidgetTransparent));
		final ImageView imageView = (ImageView) widgetSettingsLayout.getChildAt(0);
        imageView.setImageResource(isWidgetTransparencyEnabled ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        widgetSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = !PrefsUtils.getBoolean("위젯투명", false);
				PrefsUtils.putBoolean("위젯투명", flag);
				imageView.setImageResource(flag ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
				WidgetUpdater.update(app);
			}
		});
    }

    /**
     * 클릭 디바운스 여부를 확인합니다.
     * <p>
     * 2초 이내 재클릭인 경우 중복 클릭으로 판단합니다.
     * </p>
     * 
     * @return 중복 클릭이면 true, 아니면 false
     */
    private static boolean isThrottled() {
        final long currentClickTime = System.currentTimeMillis();
        // This uses a single static timestamp shared by every instance. A second open within 2000
        // ms is rejected. For example, a tap at t=1000 sets the mark, a tap at t=2500 returns
        // true, and a tap at t=3000 passes and resets the mark. A throttled call does not update
        // the timestamp.
        if (currentClickTime - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * 문의 메일을 발송합니다.
     * <p>
     * 기기 정보, 버전 정보 등을 포함한 메일을 발송합니다.
     * Gmail 또는 다른 이메일 앱을 사용하여 발송합니다.
     * </p>
     * 
     * @param activity 호스트 Activity
     */
    private void sendContactMail(final Activity activity) {
        final StringBuilder sb = new StringBuilder();
        sb.append(getString(ResourceIds.setting_contactus_mail_header_comment));
        sb.append("<br>------------------<br>");
        sb.append(" <br> <br> <br> <br> <br>");
        sb.append(getString(ResourceIds.setting_contactus_mail_footer_comment));
        sb.append(" <br>------------------<br>");
        sb.append("Market : ").append("Onestore").append("<br>");
        final String[] version = CursorUtils.getAppVersion(activity);
        sb.append("Version : ").append(version[0]).append(BuildFlavor.isPro() ? "(P" : "(F").append(version[1]).append(')').append("<br>");
        sb.append("Android : ").append(Build.VERSION.RELEASE).append("<br>");
        sb.append(getString(ResourceIds.model)).append(": ").append(Build.MODEL).append("<br>");
        // The reported width adds extraWidthPx to widthPx.
        sb.append(getString(ResourceIds.screen)).append(": ").append(ScreenMetrics.widthPx + ScreenMetrics.extraWidthPx).append(" x ").append(ScreenMetrics.heightPx).append(" / ").append(ScreenMetrics.density).append("<br>");
        final Locale locale = LocaleUtils.locale;
        sb.append(locale.getLanguage()).append(" / ").append(locale.getCountry());

        final String subject = new StringBuilder().append(getString(ResourceIds.setting_contactus)).append("-")
                .append(getString(BuildFlavor.isPro() ? ResourceIds.app_name_pro : ResourceIds.app_name_free)).toString();
        final String[] assignees = new String[] {getString(ResourceIds.contactEmail)};

        // The Gmail intent is tried first. If it fails, a general email chooser is used with the
        // same content.
        if (!AppIntents.sendGmail(activity, assignees, null, null, subject, sb.toString(), true, null)) {
            AppIntents.sendEmailChooser(activity, assignees, null, null, subject, sb.toString(), true, getString(ResourceIds.msg_choose_email), null);
        }
    }

    /**
     * 앱 재시작 안내 다이얼로그를 표시합니다.
     * <p>
     * 설정 변경 후 앱 재시작이 필요한 경우 사용자에게 알립니다.
     * </p>
     */
    private void showRestartDialog() {
        // When restart is suppressed, nothing is shown, and restartRequired stays set, so every
        // close attempt calls this again.
        if (ConfigUtil.showQuitDialog(activity)) {
            return;
        }

        DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher,
                ResourceIds.notice, ResourceIds.quitAndRestartApp,
                ResourceIds.restart, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
                            CursorUtils.restartApp(activity);
						}
					}
				}, null);
    }

    /**
     * 구글 캘린더 계정 연동을 시작합니다.
     * <p>
     * 캘린더 권한을 요청하고, 연동할 캘린더를 선택할 수 있도록
     * 다중 선택 다이얼로그를 표시합니다.
     * </p>
     * 
     * @param requestCalendarPermission 캘린더 권한 요청 여부
     * @return 연동 시작 성공 시 true, 실패 시 false
     */
    private boolean updateGoogleCalendarSync(boolean requestCalendarPermission) {
        final CalendarEventLoader loader = CalendarEventLoader.getInstance();

        if (requestCalendarPermission) {
            // Permission requests go through the view-pager activity. If that activity is not
            // alive, the whole app is restarted instead of being left without a host.
            final HlcViewPagerActivity fragmentActivity = HlcViewPagerActivity.getInstance();
            if (fragmentActivity == null) {
                CursorUtils.restartApp(activity);
                return false;
            }

            // requestPermission returns false when the permission still has to be requested. In that
            // case the loader is reset and this call ends; the granted path calls back with false
            // so that permission is not requested a second time.
            if (!fragmentActivity.getCalendarPermission().requestPermission(new Runnable() {
                @Override
                public void run() {
                    updateGoogleCalendarSync(false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    new AlertBuilder.DialogBuilder(activity).setTitle(ResourceIds.permissionsGuideSettings)
                            .setMessage(ResourceIds.googleCalendarReadPermissionDenied).setPositiveButton(ResourceIds.ok).show();
                }
            })) {
                loader.clearCalendars();
                return false;
            }
        }
        
        // Tokens are loaded lazily, so a loader that already holds tokens keeps them, including
        // earlier selected flags, instead of rereading them.
        if (loader.getCalendars() == null) {
            loader.loadCalendars(activity);
        }
        final Pair<String[], boolean[]> choices = loader.getCalendarNamesAndSelection();
        // A null choices value means nothing can be offered, and the caller gets false without any
        // dialog being shown.
        if (choices == null) {
            return false;
        }

        DialogHelper.showMultiChoice(activity, 0, ResourceIds.googleCalendar, choices.first, choices.second,
                ResourceIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedCount = 0;
                        // selectedCount is used as the index into choices.second while the tokens
                        // are walked. It assumes the token list and the boolean array have the
                        // same length and order. After the loop it holds the token count, not the
                        // number of checked items.
                        for (Token token : (ArrayList<Token>) CalendarEventLoader.getInstance().getCalendars()) {
                            token.selected = choices.second[selectedCount++];
                        }

                        // 구글 캘린더 리스트 라벨 표시
                        String label = CalendarEventLoader.getInstance().saveSelection();
                        final RelativeLayout googleAccountLayout = (RelativeLayout) rootView.findViewById(ViewIds.googleAccountTableCellLayout);
                        ((TextView) googleAccountLayout.getChildAt(2)).setText(label);

                        // This check is true whenever at least one token exists, even when every
                        // box is unchecked, so the guide check runs for any non-empty list.
                        if (selectedCount > 0) {
                            int guideId = ResourceIds.googleCalendarGuide1;
                            if (!ConfigUtil.showMessageResource(activity, guideId)) {
                                DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher,
                                        ResourceIds.notice, guideId, ResourceIds.ok, null, null);
                            }
                        }
                    }
                }, ResourceIds.cancel, null);

        return true;
    }

    /**
     * SettingsFragment 인스턴스를 생성하고 화면에 추가합니다.
     * <p>
     * 클릭 디바운스를 확인한 후 Fragment를 생성합니다.
     * </p>
     * 
     * @param fragmentActivity 호스트 Activity
     * @param bundle Fragment 인자 번들
     * @param resultListener 결과 수신 콜백
     * @return 생성된 SettingsFragment 인스턴스, 또는 디바운스 시 null
     */
    public static SettingsFragment newInstance(final HlcBaseFragmentActivity fragmentActivity, final Bundle bundle, final ResultListener resultListener) {
        // A throttled call returns null with no fragment added, so callers must handle null.
        if (isThrottled()) return null;
        final SettingsFragment fragment = new SettingsFragment();
        FragmentUtils.addFragment(fragmentActivity, bundle, fragment, resultListener);
        return fragment;
    }

    /**
     * 하위 Activity 또는 Fragment의 결과를 처리합니다.
     * 
     * @param requestCode 요청 코드
     * @param resultCode 결과 코드
     * @param data 결과 데이터
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
        case 11:
            // 카테고리 설정 결과
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getIntExtra(CategorySettingsFragment.resultCountKey, 0) > 0) {
                        // The category result closes this screen only when the count is positive,
                        // and the child's intent becomes the result passed up.
                        resultIntent = data;
                        adShown = true;
                        FragmentUtils.removeFragmentSlideLeft(activity, this);
                    }
                }
            }
            return;

        case 996:
            // 권한 설정 결과
            return;

        case 8121:
            if (resultCode == Activity.RESULT_OK) {
                // Google Account 셀 갱신
                final RelativeLayout googleAccountLayout = (RelativeLayout) rootView.findViewById(ViewIds.googleAccountTableCellLayout);
                final String label = PrefsUtils.getString("62546890", null);
                ((TextView) googleAccountLayout.getChildAt(2)).setText(label);
            }
            return;

        case 13:
            // 백업 및 복원 결과
            return;

        case 14:
            // 암호 설정 결과
            if (resultCode == Activity.RESULT_OK) {
                final RelativeLayout lockSettingsLayout = (RelativeLayout) rootView.findViewById(ViewIds.lytTableCellLockSettings);
                final ImageView imageView = (ImageView) lockSettingsLayout.getChildAt(0);
                imageView.setImageResource(DrawableRes.btn_switch_on);
                ((TextView) lockSettingsLayout.getChildAt(2)).setText(ResourceIds.passcode);
            }
            return;

        case 17:
            // 생년월일 임포트 결과
            if (resultCode == Activity.RESULT_OK) {
                // data is read without a null check, so this branch needs a non-null intent
                // whenever the birthday picker reports RESULT_OK.
                resultIntent.putExtra("495331019235", data.getBooleanExtra("495331019235", false));
                resultIntent.putExtra("495331019236", data.getIntExtra("495331019236", 0));
                resultIntent.putExtra("495331019237", data.getIntExtra("495331019237", 0));
                // The previous three lines write into the old resultIntent, and then this line
                // replaces it with the child's intent. So the extras copied above reach the
                // callback only if data is that same object. If resultIntent is still null here,
                // for example when no category result came first, the first putExtra call throws.
                // Keep the order in mind before moving any of these lines.
                resultIntent = data;
                adShown = true;
                FragmentUtils.removeFragmentSlideLeft(activity, this);
            }
            return;

        case 18:
            // 캘린더 설정 결과
            if (resultCode == Activity.RESULT_OK) {
                // An earlier true from a font or theme change is kept. data must be non-null on
                // RESULT_OK.
                restartRequired |= data.getBooleanExtra("801461615734", false);
            }
            return;

        // 993 and 994 retry the calendar sync and the contact import. The calendar retry asks for
        // permission again.
        case 993:
            updateGoogleCalendarSync(true);
            return;

        case 994:
            loadBirthdayContacts();
            return;
        }

        // Codes not handled above go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fragment의 뷰를 생성하고 초기화합니다.
     * 
     * @param inflater LayoutInflater
     * @param container 부모 ViewGroup
     * @param savedInstanceState 저장된 상태
     * @return 생성된 View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.settings_fragment, container, false);

        // rootView is always inflated and assigned before this check. Once the base class marks
        // the fragment as initialized, the method returns null so the cells are not bound again.
        if (initialized) return null;

        final Bundle bundle = getArguments();
        
        // The lock type is kept in this encrypted store, not in the plain preferences used for the
        // other cells.
        cryptPreference = new CkyCryptPreference(activity);
                
        // 초기 상태바 색상 (on/off) 값
        initialTitleColorFlag = PrefsUtils.getBoolean("33410391855", false);

        initToolbar();
        setupCategorySetting();
        setupThemeSetting();
        setupLockSetting();
		setupStatusBarTitleColor();
        setupFontSetting();
        setupBatteryOptimization();
        setupWidget();
        setupNotiAlarmSetting();
        setupCalendarSetting();
        setupBirthdaySetting();
        setupGoogleAccount();
        setupBackupRestore();
        setupVersion();
        setupPermissions();
        setupNotice();
        setupGuide();
        setupContactUs();
        setupRating();
        setupProVersion();
        setupOtherApps();
        setupOpenSource();
        setupTerms();

		// The argument flag makes the calendar settings cell click itself after 100 ms, once the
		// layout is in place. openCalendarOnStart then selects the addFragment path with a null
		// bundle for that first opening only.
		if (bundle != null) {
			if (bundle.getBoolean("04352193736", false)) {
				openCalendarOnStart = true;

                // 캘린더 설정 화면을 자동으로 연다
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final View cell = rootView.findViewById(ViewIds.lytTableCellCalendarSetting);
                        if (cell != null) {
                            cell.performClick();
                        }
                    }
                }, 100);
			}
		}

        return rootView;
    }

    /**
     * Fragment 소멸 시 결과를 콜백으로 전달합니다.
     */
    @Override
    public void onDestroy() {
        // The contact list is dropped before the result is delivered. adShown and resultIntent are
        // forwarded only while the activity is alive.
        birthdayContacts = null;
        if (callback != null) {
            if (isActivityAlive()) {
                callback.onResult(adShown, resultIntent);
            }
        }
        super.onDestroy();
    }

    /**
     * Fragment 재개 시 배터리 최적화 설정 상태를 갱신합니다.
     * <p>
     * 사용자가 시스템 설정에서 배터리 최적화 설정을 변경한 후
     * 앱으로 돌아올 경우를 처리합니다.
     * </p>
     */
    @Override
    public void onResume() {
        super.onResume();

        // This is set when the system battery screen is launched. The cell is rebuilt on return
        // because the user may have changed the exemption there. The flag is cleared first so the
        // cell is rebuilt only once.
        if (batteryOptimizationPending) {
            batteryOptimizationPending = false;
            // 배터리최적화설정
            setupBatteryOptimization();
        }
    }

	/**
	 * 생년월일이 포함된 연락처 목록을 비동기로 로드합니다.
	 */
	public void loadBirthdayContacts() {
		ContactEvent.initLabels(activity);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground (Void... params) {
				birthdayContacts = ContactEvent.loadAll(activity);
				return null;
			}

			@Override
			protected void onPostExecute (Void result) {
				super.onPostExecute(result);
				ProgressIndicator.dismissCurrent();

				// A null or empty contact list shows a toast and does not open the picker.
				if (birthdayContacts == null || birthdayContacts.isEmpty()) {
					ToastHelper.showToast(activity, 0, ResourceIds.noContactIncludeBirthday, Toast.LENGTH_LONG);
					return;
				}

				BirthDatePickFragment.newInstance(activity, birthdayContacts, new ResultListener() {
					@Override
					public void onResult(final boolean removed, final Intent intent) {
						final int resultCode = removed ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
						SettingsFragment.this.onActivityResult(17, resultCode, intent);
					}
				});
			}

			@Override
			protected void onPreExecute () {
				super.onPreExecute();
				// progress 표시
				ProgressIndicator.show(activity);
			}
		}.execute();
	}

    /**
     * 뒤로 가기 버튼 처리를 처리합니다.
     * <p>
     * 재시작이 필요한 설정 변경이 있으면 재시작 안내 다이얼로그를 표시합니다.
     * </p>
     * 
     * @return 항상 true (뒤로가기 이벤트 소비)
     */
    @Override
	public boolean handleBack() {
		if (initialTitleColorFlag != PrefsUtils.getBoolean("33410391855", false)) {
            restartRequired = true;
		}

		if (restartRequired) {
			showRestartDialog();
		} else {
            adShown = true;
            FragmentUtils.removeFragmentSlideLeft(activity, this);
		}
		// Back is always consumed, even when only the restart dialog is shown.
		return true;
	}
}
