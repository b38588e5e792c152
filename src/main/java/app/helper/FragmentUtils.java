/*
 * Static helpers that add and remove fragments in the activity container (ViewIds.lytFgmt), show
 * the calendar background and month-style choice dialogs, and report errors by email. Adding and
 * removing both pass the fragment to the application object through addFragmentListener and
 * removeFragmentListener, so the two should stay paired. Adds are throttled per fragment class
 * using a timestamp kept in preferences. The error dialog and the request counter keep static
 * state that lasts for the whole process, and each dialog hands the user's choice back through the
 * small listener interfaces declared here.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.AnimIds;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import calendar.view.CalendarDayCell;
import app.constants.BuildFlavor;
import app.dialog.DialogHelper;
import screen.ScreenMetrics;
import app.util.AppIntents;
import app.util.CursorUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import java.util.Locale;

/**
 * 프래그먼트 추가/제거 및 공통 다이얼로그 유틸
 */
public abstract class FragmentUtils {

	// 에러 다이얼로그 표시 중 여부
	private static boolean errorDialogShowing;

	// 마지막으로 발급한 요청 코드
	private static int requestCounter = 0;

	// 애니메이션 적용 후 프래그먼트 제거
	public static final BaseFragment removeFragment(final HlcBaseFragmentActivity activity, final BaseFragment fragment, int aniId) {
		// Removal is skipped when the fragment is null or no longer usable, but the application
		// listener is still told to drop it at the end.
		if (fragment != null && isFragmentUsable(fragment)) {
			// The animated path needs a live view and a nonzero animation id; otherwise the
			// fragment is removed at once with a plain commit.
			if (fragment.getView() != null && aniId != 0) {
				Animation ani = AnimationUtils.loadAnimation(activity, aniId);
				// The load duration is replaced with a fixed 300 ms, so every exit animation
				// passed in runs for the same time.
				ani.setDuration(300);
				ani.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (activity != null) {
							try {
								// Runs after the animation, possibly after the activity has saved
								// its state, so it commits immediately and allows state loss
								// instead of using commit().
								activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
							} catch (Exception e) {
								LogUtils.logException(e);
							}
						}
					}
				});
				fragment.getView().startAnimation(ani);
			} else {
				if (activity != null) {
					try {
						activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
			}
		}

		// Runs whether or not a transaction was started, and returns whatever the application's
		// listener registry gives back for this fragment.
		return HlcApplication.getOrAttachInstance(activity).removeFragmentListener(fragment);
	}

	public static final BaseFragment removeFragmentSlideLeft(final HlcBaseFragmentActivity activity, final BaseFragment fragment) {
		return removeFragment(activity, fragment, AnimIds.activity_slide_out_left);
	}

	public static final BaseFragment removeFragmentSlideDown(final HlcBaseFragmentActivity activity, final BaseFragment fragment) {
		return removeFragment(activity, fragment, AnimIds.activity_slidedown_0_to_100);
	}

	// 처음에는 임의 값, 이후 1씩 증가하는 요청 코드
	public static int nextRequestCode(final Context context) {
		// The first call seeds the counter with a random value in 0..19999, and each later call
		// adds one: for example 734, then 735, then 736. A seed of exactly 0 makes the next call
		// reseed.
		if (requestCounter == 0) {
			requestCounter = (int) (Math.random() * 20000);
		} else {
			requestCounter++;
		}
		return requestCounter;
	}

	/**
	 * The month is zero-based, matching Calendar.MONTH. For example, month 4 (May) falls in the
	 * spring group. A null context or a month outside 0..11 gives black in the dark theme and
	 * white otherwise.
	 */
	public static final int getSeasonColor(final Context context, int month) {
		int color = 0;
		if (context != null && month >= 0 && month < 12) {
			switch (month) {
			case 2: // 3월
			case 3: // 4월
			case 4: // 5월
				color = ContextCompat.getColor(context, ColorRes.springColor2);
				break;
			case 5: // 6월
			case 6: // 7월
			case 7: // 8월
				color = ContextCompat.getColor(context, ColorRes.summerColor2);
				break;
			case 8: // 9월
			case 9: // 10월
			case 10: // 11월
				color = ContextCompat.getColor(context, ColorRes.autumnColor2);
				break;
			case 11: // 12월
			case 0: // 1월
			case 1: // 2월
			default:
				color = ContextCompat.getColor(context, ColorRes.winterColor2);
				break;
			}
		} else {
			HlcApplication app = HlcApplication.getInstance();
			if (app != null && app.isDarkTheme()) {
				color = Color.BLACK;
			} else {
				color = Color.WHITE;
			}
		}
		return color;
	}

	/**
	 * 색상 견본 4칸 문자열
	 */
	public static SpannableStringBuilder buildColorLegend() {
		// ----------------------- Non Night -----------------------
		int[] colors = new int[] { //
				0xfff8e0f7, //
				0xffe0f8e0, //
				0xfff5ecce, //
				0xffceecf5, //
		};
		// ----------------------- Night Mode -----------------------
		int[] darkColors = new int[] { //
				0xffab3e62, //
				0xff608834, //
				0xffb68703, //
				0xff2f88b0, //
		};
		int[] beaColors = null;
		boolean isDark = false;
		HlcApplication app = HlcApplication.getInstance();
		if (app != null && app.isDarkTheme()) {
			isDark = true;
		}
		if (isDark) {
			beaColors = darkColors;
		} else {
			beaColors = colors;
		}
		// There is one square character for each colour. The string length and the array length
		// must both stay at 4, or setSpan would go out of range.
		SpannableStringBuilder legend = new SpannableStringBuilder("■■■■");
		for (int i = 0, end = beaColors.length; i < end; i++) {
			int start = i;
			// The foreground and background get the same colour, so each glyph draws as a solid
			// swatch with no visible outline.
			legend.setSpan(new BackgroundColorSpan(beaColors[i]), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			legend.setSpan(new ForegroundColorSpan(beaColors[i]), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return legend;
	}

	/**
	 * 저장된 값 업데이트하고, 이전 값 + 100 리턴
	 */
	public static final int nextStoredValue(final String key, final int defaultValue) {
		// With the default 0 the first call returns 100 and stores 101, so the next call returns
		// 201.
		int nextValue = PrefsUtils.getInt(key, defaultValue);
		PrefsUtils.putIntWithCommit(key, nextValue + 100 + 1, true);
		return nextValue + 100;
	}

	/**
	 * 해당 프래그먼트 사용가능 여부
	 */
	public static final boolean isFragmentUsable(Fragment fragment) {
		// The fragment must not be null. It counts as usable only when it is attached, added, not
		// being removed and has a view.
		return !fragment.isRemoving() && fragment.getActivity() != null && !fragment.isDetached() && fragment.isAdded() && fragment.getView() != null;
	}

	/**
	 * 개발자에게 보내기 메일 작성 화면
	 */
	public static final void sendErrorReport(Activity activity, String title) {
		// The body uses <br> line breaks because it is sent as HTML (the true argument to the mail
		// helpers).
		StringBuilder message = new StringBuilder();
		message.append(ResourceHelper.getString(ResourceIds.sendToDeveloper));
		message.append("<br>------------------<br>");
		message.append(" <br> <br>");
		if (title != null) {
			message.append(title);
		}
		message.append(" <br> <br>");
		message.append(ResourceHelper.getString(ResourceIds.setting_contactus_mail_footer_comment));
		message.append(" <br>------------------<br>");
		message.append("Market : ");
		message.append("Onestore");
		message.append("<br>");
		// The array is expected to hold at least two entries: the version name first, then the
		// value printed after the P/F marker.
		String[] infos = CursorUtils.getAppVersion(activity);
		message.append("Version : ");
		message.append(infos[0]);
		// "P" marks a paid build and "F" a free one, so the line reads like 2.1(P57).
		message.append(BuildFlavor.isPaidBuild() ? "(P" : "(F");
		message.append(infos[1]);
		message.append(")<br>");
		message.append("Android : ");
		message.append(Build.VERSION.RELEASE);
		message.append("<br>");
		message.append(ResourceHelper.getString(ResourceIds.model));
		message.append(": ");
		message.append(Build.MODEL);
		message.append("<br>");
		message.append(ResourceHelper.getString(ResourceIds.screen));
		message.append(": ");
		// The reported width adds ScreenMetrics.widthOffset to the pixel width. The height and dpi
		// are printed as stored.
		message.append(ScreenMetrics.widthPixels + ScreenMetrics.widthOffset);
		message.append(" x ");
		message.append(ScreenMetrics.heightPixels);
		message.append(" / ");
		message.append(ScreenMetrics.densityDpi);
		message.append("<br>");
		Locale locale = LocaleUtils.locale;
		message.append(locale.getLanguage());
		message.append(" / ");
		message.append(locale.getCountry());
		String subject = ResourceHelper.getString(ResourceIds.setting_contactus) + "-" + ResourceHelper.getString(ResourceIds.app_name);
		String[] tos = { ResourceHelper.getString(ResourceIds.contactEmail) };
		String[] ccs = null;
		String[] bccs = null;
		// AppIntents.sendGmail is tried first, and the generic email chooser is opened only when
		// it returns false.
		if (!AppIntents.sendGmail(activity, tos, ccs, bccs, subject, message.toString(), true, null)) {
			AppIntents.sendEmailChooser(activity, tos, ccs, bccs, subject, message.toString(), true, ResourceHelper.getString(ResourceIds.msg_choose_email), null);
		}
	}

	/**
	 * Receives true when the second (colour legend) row was selected, and false for the "none"
	 * row.
	 */
	public static abstract interface CheckedListener {

		public void onChoice(boolean isChecked);
	}

	/**
	 * 캘린더 배경색 설정 화면
	 */
	public static final void showBooleanChoiceDialog(final Activity activity, final CheckedListener listener) {
		// The stored flag only chooses which radio starts checked. The choice made in the dialog
		// goes out through the listener.
		final boolean isCheckedOld = PrefsUtils.getBoolean("4374124773", false);
		// Dialog
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, DialogHelper.getTheme(activity));
		dialogBuilder.setIcon(android.R.drawable.ic_menu_my_calendar);
		int settingTitle = ResourceIds.calendarBgColorSet;
		dialogBuilder.setTitle(settingTitle);
		// Views
		LinearLayout layoutRoot = new LinearLayout(activity);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout customView1 = (LinearLayout) View.inflate(activity, LayoutIds.ui_custom_list_dialog_txt_row, null);
		// Each row and its radio carry the same Integer tag (0 or 1), so one click listener can
		// tell which option was tapped from either view.
		customView1.setTag(0);
		customView1.setContentDescription(activity.getString(ResourceIds.calendarBgColorNone));
		((TextView) customView1.findViewById(ViewIds.txtSource)).setText(ResourceIds.calendarBgColorNone);
		RadioButton radio1 = (RadioButton) customView1.findViewById(ViewIds.radio);
		radio1.setTag(0);
		// divider1, radio1
		View divider1 = new View(activity);
		divider1.setBackgroundColor(0x333333);
		layoutRoot.addView(divider1, LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.dividerHeight);
		layoutRoot.addView(customView1);
		// divider2, radio2
		View divider2 = new View(activity);
		divider2.setBackgroundColor(0x333333);
		layoutRoot.addView(divider2, LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.dividerHeight);
		LinearLayout customView2 = (LinearLayout) View.inflate(activity, LayoutIds.ui_custom_list_dialog_txt_row, null);
		customView2.setTag(1);
		customView2.setContentDescription(activity.getString(settingTitle));
		layoutRoot.addView(customView2);
		// divider3
		View divider3 = new View(activity);
		divider3.setBackgroundColor(0x333333);
		layoutRoot.addView(divider3, LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.dividerHeight);
		//
		((TextView) customView2.findViewById(ViewIds.txtSource)).setText(buildColorLegend());
		RadioButton radio2 = (RadioButton) customView2.findViewById(ViewIds.radio);
		radio2.setTag(1);
		// Components
		dialogBuilder.setView(layoutRoot);
		if (isCheckedOld) {
			radio2.setChecked(true);
		} else {
			radio1.setChecked(true);
		}
		// Views - Event
		View.OnClickListener checkListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each radio lives in its own inflated row, not in a shared RadioGroup, so this
				// keeps the two mutually exclusive by hand.
				if (((Integer) view.getTag()) == 0) {
					radio1.setChecked(true);
					radio2.setChecked(false);
				} else {
					radio1.setChecked(false);
					radio2.setChecked(true);
				}
			}
		};
		customView1.setOnClickListener(checkListener);
		radio1.setOnClickListener(checkListener);
		customView2.setOnClickListener(checkListener);
		radio2.setOnClickListener(checkListener);
		// Components - Cancelable, OK, Cancel event
		dialogBuilder.setCancelable(false);
		dialogBuilder.create();
		// Dialog button
		dialogBuilder.setPositiveButton(ResourceIds.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int choice) {
				if (listener != null) {
					// Cancel has no listener, so the callback fires only on OK.
					listener.onChoice(radio2.isChecked());
				}
			}
		});
		dialogBuilder.setNegativeButton(ResourceIds.cancel, null);
		dialogBuilder.show();
	}

	/**
	 * newCalType is 0 for the normal style and 1 for the big style. isChanged tells whether it
	 * differs from the stored value.
	 */
	public static abstract interface StyleChangeListener {

		public void onStyleChanged(int newCalType, boolean isChanged);

	}

	/**
	 * 월 캘린더 스타일 설정 화면
	 */
	public static final void showCalendarStyleDialog(final Activity activity, final StyleChangeListener listener) {
		// When no value is stored, style 1 (big) is treated as current, so radio2 starts checked.
		final int calStyleOld = PrefsUtils.getInt("55748999055", 1);
		final String dialogTitle2 = activity.getString(ResourceIds.calendarStyle);
		// Dialog
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, DialogHelper.getTheme(activity));
		dialogBuilder.setIcon(android.R.drawable.ic_menu_my_calendar);
		dialogBuilder.setTitle(dialogTitle2);
		// Views
		LinearLayout layoutRoot = new LinearLayout(activity);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout customView1 = (LinearLayout) View.inflate(activity, LayoutIds.ui_custom_list_dialog_img_row, null);
		customView1.setTag(0);
		customView1.setContentDescription(dialogTitle2 + "1");
		((ImageView) customView1.findViewById(ViewIds.imgSource)).setImageResource(DrawableRes.monthcal_style_normal);
		RadioButton radio1 = (RadioButton) customView1.findViewById(ViewIds.radio);
		radio1.setTag(0);
		// divider1, radio1
		int dividerColorResId = ColorRes.calUIDlgDivider;
		HlcApplication app = HlcApplication.getOrAttachInstance(activity);
		// The colour is read through the application's themed context, so the dividers follow the
		// light or dark theme.
		int dividerColor = ContextCompat.getColor(app.getThemedContext(), dividerColorResId);
		View divider1 = new View(activity);
		divider1.setBackgroundColor(dividerColor);
		layoutRoot.addView(divider1, LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.dividerHeight);
		// layoutRoot, customView1
		final int topPadding = ScreenMetrics.dividerHeight * 10;
		LinearLayout.LayoutParams layout1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout1Params.topMargin = topPadding;
		layoutRoot.addView(customView1, layout1Params);
		// divider2, radio2
		View divider2 = new View(activity);
		divider2.setBackgroundColor(dividerColor);
		layoutRoot.addView(divider2, LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.dividerHeight);
		LinearLayout customView2 = (LinearLayout) View.inflate(activity, LayoutIds.ui_custom_list_dialog_img_row, null);
		customView2.setTag(1);
		customView2.setContentDescription(dialogTitle2 + "2");
		// layoutRoot, customView2
		final int bottomPadding = ScreenMetrics.dividerHeight * 10;
		LinearLayout.LayoutParams layout2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout2Params.bottomMargin = bottomPadding;
		layoutRoot.addView(customView2, layout2Params);
		// divider3
		View divider3 = new View(activity);
		divider3.setBackgroundColor(dividerColor);
		layoutRoot.addView(divider3, LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.dividerHeight);
		//
		((ImageView) customView2.findViewById(ViewIds.imgSource)).setImageResource(DrawableRes.monthcal_style_big);
		final RadioButton radio2 = (RadioButton) customView2.findViewById(ViewIds.radio);
		radio2.setTag(1);
		// Components
		dialogBuilder.setView(layoutRoot);
		if (calStyleOld == 1) {
			radio2.setChecked(true);
		} else {
			radio1.setChecked(true);
		}
		// Views - Event
		View.OnClickListener checkListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (((Integer) view.getTag()) == 0) {
					radio1.setChecked(true);
					radio2.setChecked(false);
				} else {
					radio1.setChecked(false);
					radio2.setChecked(true);
				}
			}
		};
		customView1.setOnClickListener(checkListener);
		radio1.setOnClickListener(checkListener);
		customView2.setOnClickListener(checkListener);
		radio2.setOnClickListener(checkListener);
		// Components - Cancelable, OK, Cancel event
		dialogBuilder.setCancelable(false);
		dialogBuilder.create();
		// Dialog button
		dialogBuilder.setPositiveButton(ResourceIds.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// For example, choosing the normal image while the stored style is 1 gives calType
				// 0. The cell type is updated, the value is committed, and the listener gets (0,
				// true).
				int calType = radio2.isChecked() ? 1 : 0;
				// Nothing is applied or saved unless a listener was passed in.
				if (listener != null) {
					if (calType != calStyleOld) {
						CalendarDayCell.setCalendarType(calType);
						PrefsUtils.putIntWithCommit("55748999055", calType, true);
						listener.onStyleChanged(calType, true);
					} else {
						listener.onStyleChanged(calType, false);
					}
				}
			}
		});
		dialogBuilder.setNegativeButton(ResourceIds.cancel, null);
		dialogBuilder.show();
	}

	// ------------------------------------------------
	//
	// 에러리포트
	//

	/**
	 * error log report dialog
	 */
	public static final void showErrorDialog(final Activity activity, Exception e) {
		// The static flag keeps a second error dialog from stacking while one is open. Both the OK
		// and cancel callbacks clear it.
		if (activity != null && !errorDialogShowing) {
			errorDialogShowing = true;
			// The message and stack trace are formatted once, before the dialog is shown, and
			// captured for the OK callback.
			String errorMessage = LogUtils.formatWithStack(activity.getString(ResourceIds.exceptionOccurred), e);
			DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice, ResourceIds.errorReport, ResourceIds.ok,
			// OK callback
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							errorDialogShowing = false;
							// OK opens the email report with the stack text and then clears the
							// stored license token. Cancelling restarts the app instead.
							sendErrorReport(activity, errorMessage);
							HlcApplication.getOrAttachInstance(activity).clearLicenseToken();
						}
					},
					// onCancel callback
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							errorDialogShowing = false;
							CursorUtils.restartApp(activity);
						}

					});
		}
	}

	/**
	 * 프래그먼트 추가, 더블클릭 확인
	 */
	public static BaseFragment addFragment(HlcBaseFragmentActivity activity, Bundle data, BaseFragment fragment, ResultListener listener) {
		// Passes 0 for both animation ids, so the fragment is added with no custom animation.
		return addFragmentAnimated(activity, data, fragment, listener, 0, 0);
	}

	/**
	 * 애니메이션 적용해서, 프래그먼트 추가, 더블클릭 확인
	 */
	public static BaseFragment addFragmentAnimated(HlcBaseFragmentActivity activity, Bundle data, BaseFragment fragment, ResultListener listener, int enterId, int exitId) {
		// 1초 내 중복 호출 방지
		String systemTime = "DUPCHK_" + fragment.getClass().getSimpleName();
		long currentTimeInMillis = System.currentTimeMillis();
		// The key is per fragment class, so two adds of the same class within 1000 ms return null.
		// For example, calls at t=5000 and t=5600 differ by 600, so the second is rejected. Other
		// classes are not affected.
		if ((currentTimeInMillis - PrefsUtils.getLong(systemTime, 0)) < 1000) {
			return null;
		} else {
			// The timestamp is saved before the add is tried, so a failed add still blocks a retry
			// for one second.
			PrefsUtils.putLong(systemTime, currentTimeInMillis);
		}
		//
		try {
			if (data != null) {
				fragment.setArguments(data);
			}
			// The fragment must not be null here, since its class name is read above.
			fragment.setCallback(listener);
			FragmentTransaction trs = activity.getSupportFragmentManager().beginTransaction();
			// Custom animations are set only when both ids are nonzero. One id alone is ignored.
			if (enterId != 0 && exitId != 0) {
				trs.setCustomAnimations(enterId, exitId);
			}
			// The simple class name is used as the tag, so fragments can be found again by tag.
			trs.add(ViewIds.lytFgmt, fragment, fragment.getClass().getSimpleName());
			trs.commit();
			// This registration is the counterpart of removeFragmentListener in removeFragment.
			HlcApplication.getOrAttachInstance(activity).addFragmentListener(fragment);
		} catch (Exception e) {
			LogUtils.logException(e);
			// Any failure while setting up or committing is logged, and null is returned just as
			// for a rejected duplicate.
			fragment = null;
		}
		return fragment;
	}

	/**
	 * 슬라이드 업 애니메이션으로 프래그먼트 추가
	 */
	public static BaseFragment addFragmentSlideUp(HlcBaseFragmentActivity activity, Bundle data, BaseFragment fragment, ResultListener listener) {
		return addFragmentAnimated(activity, data, fragment, listener, AnimIds.activity_slideup_100_to_0, AnimIds.activity_slidedown_0_to_100);
	}

	public static BaseFragment addFragmentDefault(HlcBaseFragmentActivity activity, BaseFragment fragment, ResultListener listener) {
		// No arguments bundle is passed, so the fragment keeps any arguments it already has.
		return addFragmentSlideUp(activity, null, fragment, listener);
	}

	public static BaseFragment addFragmentBackFade(HlcBaseFragmentActivity activity, Bundle data, BaseFragment fragment, ResultListener listener) {
		// The fragment enters with activity_backfaderightin_open and uses activity_slide_out_right
		// as the exit animation.
		return addFragmentAnimated(activity, data, fragment, listener, AnimIds.activity_backfaderightin_open, AnimIds.activity_slide_out_right);
	}

}
