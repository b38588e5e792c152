/*
 * Wraps one banner AdView inside a host container of an activity. It keeps the visibility flags
 * and forwards pause, resume and destroy to the AdView. Showing or hiding the banner also switches
 * a background view in the activity and updates a static timestamp that every instance shares.
 */
package ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import app.calendar.ViewIds;
import app.util.LogUtils;

public final class AdBanner {

	/**
	 * Shared by all banners: the time in ms of the last show, reset to 0 on hide; AdManager
	 * compares it against its throttle and 30-second windows.
	 */
	public static long shownAtMillis;

	/**
	 * setVisible always sets visible and hidden as opposites; visible alone gates pause and
	 * resume.
	 */
	public boolean visible;
	public boolean hidden;
	public int slot;
	public Activity activity;
	public ViewGroup container;
	/**
	 * Typed as View but cast to AdView in destroy, pause and resume; any exception there is caught
	 * and logged.
	 */
	public View adView;

	public AdBanner(int adSlot, Activity hostActivity, ViewGroup host) {
		slot = adSlot;
		activity = hostActivity;
		container = host;
	}

	/**
	 * Detaches and destroys the AdView, then drops every reference; when adView is already null,
	 * only container and activity are cleared.
	 */
	public void destroy() {
		if (adView != null) {
			try {
				if (container != null) {
					container.removeView(adView);
				}
				((AdView) adView).removeAllViews();
				((AdView) adView).destroy();
			} catch (Exception x) { LogUtils.logError("--HLC[광고]--", x); }
			visible = false;
			adView = null;
		}
		container = null;
		activity = null;
	}

	public void pause() {
		if (visible && adView != null) {
			try { ((AdView) adView).pause(); } catch (Exception x) { LogUtils.logError("--HLC[광고]--", x); }
		}
	}

	/**
	 * Returns true only when the banner is visible, has an AdView and its resume did not throw;
	 * AdManager.canShowBanner uses this result to restamp shownAtMillis.
	 */
	public boolean resume() {
		if (visible && adView != null) {
			try { ((AdView) adView).resume(); } catch (Exception x) { LogUtils.logError("--HLC[광고]--", x); return false; }
			return true;
		}
		return false;
	}

	public void setBackgroundVisible(boolean show) {
		if (activity != null) {
			View v = activity.findViewById(ViewIds.adbanner_bg_view);
			if (v != null) {
				v.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * Hiding detaches the view from its container but keeps the adView reference, so destroy can
	 * still release it.
	 */
	public void setVisible(boolean show) {
		if (show) {
			shownAtMillis = System.currentTimeMillis();
		} else {
			shownAtMillis = 0;
			if (adView != null) {
				adView.setVisibility(View.GONE);
				container.removeView(adView);
			}
		}
		visible = show;
		hidden = !show;
		setBackgroundVisible(show);
	}

	public void show() {
		setVisible(true);
	}

}
