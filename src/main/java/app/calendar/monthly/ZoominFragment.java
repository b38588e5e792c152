package app.calendar.monthly;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.misc.photo.view.CkyTouchImageView;
import com.valdarex.hlc.svc.sub.monthcal.view.HlcDayOfWeekZoominView;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.calendar.cache.DateInfo;
import app.helper.FragmentUtils;
import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.util.PrefsUtils;

// 월별 달력 이미지를 확대하여 보여주는 '이미지 확대 Fragment' 클래스.
public final class ZoominFragment extends BaseFragment implements OnClickListener {
	/**
	 * Static fields carry data from setDate and newInstance into the new fragment instance, so
	 * only one zoom view can be set up at a time.
	 */
	private static DateInfo date;
	private static Bitmap headerBitmap;
	private static Bitmap zoomBitmap;

	private HlcDayOfWeekZoominView dayOfWeekView;
	private ImageView header;
	private CkyTouchImageView zoomView;

	// 확대/축소 버튼 정보를 설정한다.
	private void initFooterButtons(View cv) {
		super.applyBottomButtonStyle(cv, this); // 하단 버튼의 bgcolor 설정.
		final int[] btn_ids = {
				ViewIds.btnFooterOrigin, // ()
				ViewIds.btnFooterZoomX2, // (x2)
				ViewIds.btnFooterZoomX3, // (x3)
				ViewIds.btnFooterZoomX4 // (x4)
		};
		Button btn;
		StateListDrawable bg;

		// A bar color of 0 means none is set, and then the buttons keep their layout background.
		if (app != null && app.getBarColor() != 0) { // bar color가 설정되어 있는 경우:
			// pressed, focused, normal 상태의 대한 색을 준비한다.(bar color와 유사한 색으로 지정)
			int clr_normal = app.getBarColor();
			final int clr_pressed = clr_normal;
			final int clr_focused = clr_normal;
			if (app.isDarkTheme()) {// 어두운 테마인 경우,
				// In both branches the pressed and focused states use the bar color and only the
				// normal state is changed.
				clr_normal = BitmapUtils.scaleColor(clr_pressed, 0.8f);
			} else {// 어두운 테마가 아닌 경우,
				clr_normal = BitmapUtils.shadeColor(clr_pressed, 0.7f);
			}
			// 세가지 상태(pressed, focused, normal)의 Drawable을 준비한다.
			bg = new StateListDrawable();
			bg.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(clr_pressed));
			bg.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(clr_focused));
			// The empty state set matches every state, so it has to be added last or it would hide
			// the pressed and focused entries.
			bg.addState(new int[] {}, new ColorDrawable(clr_normal));
			// 4개의 버튼에 위에서 준비한 STATE별 그림을 지정, click listener 설정하기 수행.
			for (int btnId : btn_ids) {
				btn = (Button)cv.findViewById(btnId);
				// The same StateListDrawable is shared by all four buttons.
				btn.setBackground(bg);
				btn.setOnClickListener(this);
			}
			// 상단 프레임의 statusbar 색을 변경한다.
			int statusColor = app.getColorIndexValue();
			activity.getWindow().setStatusBarColor(statusColor);
		} else { // bar color가 설정되어 있지 않은 경우:
			// 4개의 버튼에 click listener 설정하기 수행.
			for (int btnId : btn_ids) {
				cv.findViewById(btnId).setOnClickListener(this);
			}
		}
	}

	// ZoominFragment 클래스 객체 생성시 필요한 정보를 제공한다.
	public static void setDate(DateInfo date) {
		ZoominFragment.date = date;
	}

	// ZoominFragment 클래스의 객체를 생성하여 현재 Activity에 추가한다.
	public static ZoominFragment newInstance(HlcBaseFragmentActivity activity, Bitmap bitmap,
			Bitmap zoomBitmap, int x, int y, ResultListener listener) {
		// The bitmaps are kept in static fields because a Bundle cannot carry them; onCreateView
		// reads them and then clears them.
		ZoominFragment.headerBitmap = bitmap;
		ZoominFragment.zoomBitmap = zoomBitmap;
		Bundle args = new Bundle();
		// The tap point goes into the arguments so it can be read back in onCreateView and used as
		// the centre of the first 2x zoom.
		args.putInt("51323541", x);
		args.putInt("51323542", y);
		ZoominFragment f = new ZoominFragment();
		return (ZoominFragment)FragmentUtils.addFragmentSlideUp(activity, args, f, listener);
	}

	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		if (vid == ViewIds.btnFooterOrigin) { // ()
			// Going back to getMinScale fits the whole image, using the minimum set by the delayed
			// Runnable.
			zoomView.setZoom(zoomView.getMinScale());
		} else if (vid == ViewIds.btnFooterZoomX2) { // (x2)
			zoomView.setZoom(2.0f);
		} else if (vid == ViewIds.btnFooterZoomX3) { // (x3)
			zoomView.setZoom(3.0f);
		} else if (vid == ViewIds.btnFooterZoomX4) { // (x4)
			zoomView.setZoom(4.0f);
		} else if (vid == ViewIds.imgClose) { // 닫기 버튼
			FragmentUtils.removeFragmentSlideDown(activity, this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.month_zoomin_activity, container, false);
		// On a second pass the view is not built again and null is returned, so no view is shown.
		if (this.initialized) {return null;} // 이미 초기화된 경우

		// 초기화 조건('headerBitmap', 'zoomBitmap')을 모두 만족해야 함.
		if (headerBitmap == null || zoomBitmap == null) {
			activity.finish();
			return v;
		}

		// 단말 종류에 따라 가로보기/세로보기 설정
		if (DeviceUtils.isTablet(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		// ARG:
		int bgColor;
		Bundle args = getArguments();
		final float startX = (args != null ? args.getInt("51323541", 0) : 0);
		final float startY = (args != null ? args.getInt("51323542", 0) : 0);

		// 캘린더 헤더:
		header = (ImageView)v.findViewById(ViewIds.imgHeader);
		header.setImageBitmap(headerBitmap);
		header.getLayoutParams().height = headerBitmap.getHeight();
		dayOfWeekView = (HlcDayOfWeekZoominView)v.findViewById(ViewIds.viwDayOfWeek);
		// Cleared once it is handed to the ImageView so the static field does not keep the bitmap
		// alive after this fragment.
		headerBitmap = null;

		// 캘린더 바탕색:
		if (PrefsUtils.getBoolean("4374124773", false)) {
			// date.month is zero-based (0~11), and date must have been set through setDate before
			// this point.
			bgColor = FragmentUtils.getSeasonColor(app.getThemedContext(), date.month);
			dayOfWeekView.setBgColor(bgColor);
			((RelativeLayout)v.findViewById(ViewIds.lytCanvas)).setBackgroundColor(bgColor);
		}

		// 이미지 확대/축소 관련 설정:
		zoomView = (CkyTouchImageView)v.findViewById(ViewIds.imgZoomin);
		// The fixed x2–x4 buttons sit inside this 1–4 range.
		zoomView.setMaxZoom(4f);
		zoomView.setMinZoom(1f);
		zoomView.setImageBitmap(zoomBitmap);
		zoomView.setOnScaleChangedListener(new CkyTouchImageView.ScaleChangeListener() {
			@Override public void onScaleStart() {}
			// The day-of-week strip follows the image scale so the weekday columns stay lined up
			// with the zoomed calendar.
			@Override public void onScaleChanged(float scale) {
				dayOfWeekView.setScale(scale);
			}
		});
		zoomView.setFlingListener(new CkyTouchImageView.FlingListener() {
			@Override public void onFling(int transX, int transY) {
				dayOfWeekView.setScale(zoomView.getScale());
				dayOfWeekView.setTransX(transX);
			}
		});
		zoomView.setSingleTapListener(new CkyTouchImageView.SingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {
				// adShown and the tap point are sent to the callback in onDestroy once the
				// fragment is removed.
				adShown = true;
				resultIntent.putExtra("51323543", x);
				resultIntent.putExtra("51323544", y);
				FragmentUtils.removeFragmentSlideDown(activity, ZoominFragment.this);
			}
		});

		// 뷰 크기에 맞춘 최소 확대 비율 설정 및 초기 확대:
		if (zoomView != null) {
			// Delayed 800 ms so the view has been laid out and getWidth/getHeight are not 0.
			zoomView.postDelayed(new Runnable() {
				@Override public void run() {
					if (zoomBitmap != null && zoomView != null) {
						int bHeight = zoomBitmap.getHeight();
						int vHeight = zoomView.getHeight();
						float minZoom = 0f;
						if (bHeight > vHeight) { // bitmap이 view 보다 큰 경우
							// Example: bitmap 1000x2000, view 1080x1600 gives 1000*1600/2000 = 800
							// wide after fitting the height, so minZoom = 1080/800 = 1.35. The
							// multiply comes before the divide so integer division does not lose
							// precision.
							bHeight = (zoomBitmap.getWidth() * vHeight / bHeight);
							minZoom = (float)zoomView.getWidth() / bHeight;
							minZoom = Math.max(minZoom, 1f);
						} else if (bHeight < vHeight) { // bitmap이 view 보다 작은 경우
							int vWidth = zoomView.getWidth();
							// Example: bitmap height 1200 with view 1080x1600 gives 1200*1080/1600
							// = 810, so minZoom = 1080/810 ≈ 1.33, and it is never below 1.
							bHeight = (bHeight * vWidth / vHeight);
							minZoom = (float)vWidth / bHeight;
							minZoom = Math.max(minZoom, 1f);
						}
						// When the heights are equal minZoom stays 0, and the minimum of 1 set
						// earlier is kept.
						if (minZoom != 0) {zoomView.setMinZoom(minZoom);}
						zoomView.zoomAt(startX, startY, 2f);
						// Cleared only after the first zoom, because this Runnable still reads the
						// static bitmap.
						zoomBitmap = null;
					}
				}
			}, 800);
		}

		// 기타 처리:
		// 닫기 버튼
		v.findViewById(ViewIds.imgClose).setOnClickListener(this);
		// 하단의 버튼:
		initFooterButtons(v);

		return v;
	}

	@Override
	public void onDestroy() {
		BitmapUtils.releaseImage(header);
		BitmapUtils.releaseImage(zoomView);
		ZoominFragment.date = null;
		// The result goes to the listener only while the activity is still alive.
		if (callback != null && isActivityAlive()) {callback.onResult(adShown, resultIntent);}
		super.onDestroy();
	}
}
