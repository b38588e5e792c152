/*
 * Builds the list of calculator features inside a pager tab and opens the matching screen when a
 * row is tapped. Each row is a cell tagged with a FeatureTheme that carries its feature id, title,
 * description and colours. onClick reads that tag back and switches on the id to pick the fragment
 * to slide up. The list is rebuilt from scratch whenever the tab is shown or becomes ready, unless
 * the app is shutting down. listContainer is inflated once and then reused until onDestroyView
 * clears it.
 */
package afterdays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ResultListener;
import app.base.ViewPagerFragment;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.helper.FragmentUtils;
import app.settings.SettingsFragment;
import app.util.ResourceHelper;

/**
 * app이 지원하는 각 기능 목록을 표현하는 화면을 구성한다.
 */
public final class FeatureListFragment extends ViewPagerFragment implements View.OnClickListener {
	// ============================================================================
	// = VARIABLES
	// ============================================================================
	// 관련 layout...
	private LinearLayout listContainer;
	/**
	 * Holds the feature cells; it is looked up again under indicatorLayout and emptied on every
	 * build, so repeated builds replace the cells instead of adding to them.
	 */
	private LinearLayout linesLayout;

	// ============================================================================
	// = CONSTRUCTORS
	// ============================================================================
	public FeatureListFragment() {
		// The colour and title are resolved through ResourceHelper while the constructor runs,
		// before the fragment has been attached to anything.
		super(0, ResourceHelper.getColor(ColorRes.frgmnt_feature_theme),
				ResourceHelper.getString(ResourceIds.calculators));
	}

	// ============================================================================
	// = LIFECYCLE IMPLEMENTS
	// ============================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When no pager is set at creation, initialized is set, and onCreateView then returns null
		// without setting up the settings button.
		if (pager == null) {
			initialized = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (initialized) {
			return null;
		}

		// setCurrentTab handles the left title button id by opening settings, so this button is
		// the way into SettingsFragment.
		setLeftButton(DrawableRes.navbar_circlebtn_icon_settings);

		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Dropping the reference makes the next buildFeatureList inflate a new container into
		// indicatorLayout instead of reusing a view from the destroyed hierarchy.
		listContainer = null;
		super.onDestroyView();
	}

	// ============================================================================
	// = IMPLEMENTS
	// ============================================================================
	private void buildFeatureList() {
		if (listContainer == null) { // View가 null인 경우 새로 생성해준다...
			listContainer = (LinearLayout) View.inflate(pager, LayoutIds.feature_list, null);
			// The container is added only on the first build at full width and height; later
			// builds reuse it and only refill lytLines.
			indicatorLayout.addView(listContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		linesLayout = (LinearLayout) indicatorLayout.findViewById(ViewIds.lytLines);
		// Clearing first means every call to buildFeatureList, from onShowTab or onTabReady,
		// leaves exactly nine cells rather than appending another set.
		linesLayout.removeAllViews();

		// Cells appear in call order, but featureId does not follow position: the menses feature,
		// id 4, is added last and shows at the bottom. onClick switches on the id, not on the row
		// position.
		addFeatureCell(0, ColorRes.feature_green, ResourceIds.feature_daycalc,
				ResourceIds.feature_descript_daycalc);
		addFeatureCell(1, ColorRes.feature_skyblue, ResourceIds.feature_anniversary,
				ResourceIds.feature_descript_anniversary);
		addFeatureCell(2, ColorRes.feature_purple, ResourceIds.feature_dday,
				ResourceIds.feature_descript_dday);
		addFeatureCell(3, ColorRes.feature_orange, ResourceIds.feature_age,
				ResourceIds.feature_descript_age);

		// Ids 5 and 6 share the brown colour, and ids 7 and 8 share gray.
		addFeatureCell(5, ColorRes.feature_brown, ResourceIds.feature_leapYear,
				ResourceIds.feature_descript_leapYear);
		addFeatureCell(6, ColorRes.feature_brown, ResourceIds.feature_leapMonth,
				ResourceIds.feature_descript_leapMonth);

		addFeatureCell(7, ColorRes.feature_gray, ResourceIds.feature_samjae,
				ResourceIds.feature_descript_samjae);
		addFeatureCell(8, ColorRes.feature_gray, ResourceIds.feature_fortynine,
				ResourceIds.feature_descript_fortynine);

		addFeatureCell(4, ColorRes.feature_magenta, ResourceIds.feature_menses,
				ResourceIds.feature_descript_menses);
	}

	/**
	 * After applyTheme(colorResId), the theme's primaryColor fills the side bar and accentColor
	 * the cell background. The theme is stored as the cell's tag so onClick can recover it, and
	 * linesLayout must already have been set by buildFeatureList.
	 */
	private void addFeatureCell(int featureId, int colorResId, int titleResId, int descResId) {
		final FeatureTheme theme = new FeatureTheme(featureId, getString(titleResId), getString(descResId));
		theme.applyTheme(colorResId);

		RelativeLayout cell = (RelativeLayout) View.inflate(activity, LayoutIds.feature_list_cell, null);
		View viwColorBar = cell.findViewById(ViewIds.viwColorBar);
		TextView txtTitle = (TextView) cell.findViewById(ViewIds.txtTitle);
		TextView txtComment = (TextView) cell.findViewById(ViewIds.txtComment);

		viwColorBar.setBackgroundColor(theme.primaryColor);
		cell.setBackgroundColor(theme.accentColor);
		txtTitle.setText(theme.title);
		txtComment.setText(theme.description);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Passing getChildCount() as the index appends the cell at the end.
		linesLayout.addView(cell, linesLayout.getChildCount(), params);
		cell.setTag(theme);
		cell.setOnClickListener(this);
	}

	// ============================================================================
	// = INTERFACE IMPLEMENTS
	// ============================================================================
	// +---------------------------------
	// | ...VIEWPAGER FRAGMENT
	// +---------------------------------
	@Override
	public void onShowTab() {
		super.onShowTab();

		// While the app is shutting down the list is not rebuilt, leaving whatever cells were built before.
		if (app != null && app.isShuttingDown()) {
			return;
		}
		selected = false;
		buildFeatureList();
	}

	@Override
	public void onTabReady() {
		super.onTabReady();

		// Uses the same shutdown guard and rebuild as onShowTab, so either callback on its own
		// leaves a complete list.
		if (app != null && app.isShuttingDown()) {
			return;
		}
		selected = false;
		buildFeatureList();
	}

	@Override
	public void setCurrentTab(int tabId) {
		// Only the left title button id is handled; any other tab id is ignored.
		if (tabId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
			SettingsFragment.newInstance(pager, null, new ResultListener() {
				@Override
				public void onResult(boolean logined, Intent data) {
					// The settings result is passed to onActivityResult with request code 12:
					// logined becomes RESULT_OK and otherwise RESULT_CANCELED, and the intent is
					// passed along unchanged.
					onActivityResult(12, logined ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				}
			});
		}
	}

	// +---------------------------------
	// | ...ON CLICK LISTENER
	// +---------------------------------
	@Override
	public void onClick(View view) {
		FeatureTheme theme = (FeatureTheme) view.getTag();
		Bundle data = new Bundle();
		// The tapped cell's FeatureTheme goes into the bundle under "feature", and the bundle is
		// handed to addFragmentSlideUp along with the new fragment.
		data.putSerializable("feature", theme);

		// Each id from 0 to 8 maps to one fragment class; any other id falls to default and opens
		// nothing.
		switch (theme.featureId) {
		case 0:
			FragmentUtils.addFragmentSlideUp(pager, data, new DateCalcFragment(), null);
			break;
		case 1:
			FragmentUtils.addFragmentSlideUp(pager, data, new AfterDaysFragment(), null);
			break;
		case 2:
			FragmentUtils.addFragmentSlideUp(pager, data, new DayCalcFragment(), null);
			break;
		case 3:
			FragmentUtils.addFragmentSlideUp(pager, data, new AgeFragment(), null);
			break;
		case 5:
			// For ids 5, 6 and 8, a successful result sets pendingTab to 2 and posts message 5 to
			// handler after 200 ms; a failed result does nothing.
			FragmentUtils.addFragmentSlideUp(pager, data, new LeapYearFragment(), new ResultListener() {
				@Override
				public void onResult(boolean success, Intent data) {
					if (success) {
						pendingTab = 2;
						handler.sendEmptyMessageDelayed(5, 200);
					}
				}
			});
			break;
		case 6:
			FragmentUtils.addFragmentSlideUp(pager, data, new LeapMonthFragment(), new ResultListener() {
				@Override
				public void onResult(boolean success, Intent data) {
					if (success) {
						pendingTab = 2;
						handler.sendEmptyMessageDelayed(5, 200);
					}
				}
			});
			break;
		case 8:
			FragmentUtils.addFragmentSlideUp(pager, data, new FortyNineFragment(), new ResultListener() {
				@Override
				public void onResult(boolean success, Intent data) {
					if (success) {
						pendingTab = 2;
						handler.sendEmptyMessageDelayed(5, 200);
					}
				}
			});
			break;
		case 7:
			// Ids 7 and 4 open their fragments without a result listener, like ids 0 to 3.
			FragmentUtils.addFragmentSlideUp(pager, data, new SamjaeFragment(), null);
			break;
		case 4:
			FragmentUtils.addFragmentSlideUp(pager, data, new MensesCalcFragment(), null);
			break;
		default:
			break;
		}
	}
}
