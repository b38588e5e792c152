/*
 * Static controller for banner and interstitial ads. loadBannerThrottled lazily runs init (SDK
 * start, adaptive size, shared layout params), then creates an AdBanner per activity, stores it in
 * banners and adds an AdView whose load callbacks show or hide it. pauseBanner, resumeBanner,
 * canShowBanner and removeBanner look banners up by activity. Interstitials pass a chain of
 * session, interval, daily, install-age and per-placement checks; showInterstitialIfDue records
 * the placement so the show callback can stamp it in prefs. A separate medium-rectangle AdView is
 * preloaded and handed out by takeCachedBanner.
 */
package ads.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valdarex.hlc.base.application.HlcApplication;

import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.constants.BuildFlavor;
import app.util.CursorUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import screen.ScreenMetrics;

import java.util.Hashtable;

import org.json.JSONObject;

/** 광고(배너) 표시 제어(컨트롤러) 클래스 */
public abstract class AdManager {

	/**
	 * Declares no methods; registerCallback accepts it and does nothing.
	 */
	public interface Callback {
	}

	/**
	 * Read from resources in init; null until init has run.
	 */
	public static String bannerUnitId;
	public static String interstitialUnitId;

	/**
	 * With adsEnabled, caches the network check so it runs at most once every 5 seconds.
	 */
	private static long lastCheckMillis;
	private static boolean adsEnabled;
	/**
	 * Maps Activity to AdBanner; null means init has not run, which several methods use as their
	 * init check.
	 */
	private static Hashtable banners;
	/**
	 * One Object shared as the tag of every banner AdView, so isBannerEmpty can find the view in
	 * its container.
	 */
	private static Object tag;
	private static AdSize adSize;
	private static int bannerHeight;
	/**
	 * The most recently created banner; addBannerView builds its view on this one.
	 */
	private static AdBanner currentBanner;
	private static RelativeLayout.LayoutParams bannerLayoutParams;
	/**
	 * Counts interstitials shown in this process; showInterstitial stops at 3.
	 */
	private static byte interstitialShowCount;
	/**
	 * Preloaded medium-rectangle AdView and the time of its last load request, used by
	 * preloadBanner and takeCachedBanner.
	 */
	private static AdView cachedBanner;
	private static long cachedBannerMillis;
	/**
	 * Pref key of the interstitial placement waiting for a successful show; cleared on dismiss,
	 * failure or after stamping.
	 */
	private static String pendingPlacement;

	/** 배너 광고를 로드한다. */
	public static boolean loadBanner(Activity activity, int viewId) {
		return loadBannerThrottled(activity, viewId, 0L);
	}

	/**
	 * Returns true only when an AdView was added and a load requested; returns false for a null
	 * activity, a missing container, a non-free package, a throttled call or no network.
	 */
	public static boolean loadBannerThrottled(Activity activity, int viewId, long throttleMillis) {
		if (activity == null) return false;
		if (banners == null) init(activity);

		ViewGroup container = (ViewGroup) activity.findViewById(viewId);
		if (container == null) return false;

		if (!isFreeVersion(activity)) {
			// Non-free packages collapse the container to 1 px and make it invisible instead of
			// loading an ad.
			container.getLayoutParams().height = 1;
			container.setVisibility(View.INVISIBLE);
			return false;
		}
		// Reserves the banner height in pixels (from init) before any ad has loaded.
		container.getLayoutParams().height = bannerHeight;

		// shownAtMillis is global, not per activity: with a 30000 ms throttle and a banner shown
		// 10 s ago, 10000 <= 30000 returns false and the existing banner stays.
		if (throttleMillis > 0 && banners.containsKey(activity)) {
			if (System.currentTimeMillis() - AdBanner.shownAtMillis <= throttleMillis) return false;
		}

		setupDefaultImage(activity);
		// The old banner of this activity is destroyed before a new one replaces it; this also
		// drops the cached rectangle.
		removeBanner(activity);

		final long now = System.currentTimeMillis();
		// Example: a last check at 1000 ms and now 4000 ms reuses the cached adsEnabled.
		if (now - lastCheckMillis > 5000) {
			lastCheckMillis = now;
			adsEnabled = CursorUtils.isNetworkConnected(activity);
		}

		final AdBanner banner = new AdBanner(0, activity, container);
		currentBanner = banner;
		if (banners != null) banners.put(activity, banner);
		// The background stays hidden until onAdLoaded calls show.
		currentBanner.setBackgroundVisible(false);
		// When offline the banner is still registered but has no AdView, so isBannerEmpty reports
		// true.
		if (adsEnabled) {
			addBannerView();
		} else {
			return false;
		}

		return true;
	}

	/** 광고 배너뷰 추가 */
	private static void addBannerView() {
		// The listener captures this local, so its callbacks act on this banner even after
		// currentBanner changes.
		final AdBanner banner = currentBanner;
		final AdView adView = new AdView(currentBanner.activity);
		adView.setTag(tag);
		currentBanner.adView = adView;
		adView.setBackgroundColor(Color.WHITE);
		adView.setAdUnitId(bannerUnitId);
		adView.setAdSize(adSize);
		adView.setContentDescription(currentBanner.activity.getString(ResourceIds.adBanner));
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				banner.hide();
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdImpression() {
			}

			@Override
			public void onAdLoaded() {
				banner.show();
			}

			@Override
			public void onAdOpened() {
			}

		});
		// Every banner is added with the same LayoutParams instance built in init.
		currentBanner.container.addView(adView, bannerLayoutParams);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Adds a centered hourglass icon to the frame and returns it, so the caller can remove it
	 * later.
	 */
	public static ImageView createLoadingIcon(Context ctx, FrameLayout lay) {
		ImageView v = new ImageView(ctx);
		v.setImageResource(DrawableRes.ic_hourglass_empty_black_48dp);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;
		lay.addView(v, p);
		return v;
	}

	/** 무료(Free) 버전 여부를 리턴한다. */
	public static boolean isFreeVersion(Activity activity) {
		// Free means the package name equals the free-package string resource.
		return TextUtils.equals(activity.getPackageName(), activity.getString(ResourceIds.apppackage_free));
	}

	private static AdSize createAdaptiveSize(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Divides screenWidth by the density to get dp, e.g. 1080 / 2.75 = 392.7, which the cast
		// truncates to 392.
		int adWidth = (int) (ScreenMetrics.screenWidth / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}

	/** 광고 배너가 표시되는 높이(세로길이, dp)를 리턴한다. */
	public static int getBannerHeight() {
		// Valid only after init has set adSize.
		return adSize.getHeight();
	}

	/** 하루에 전면 광고가 노출된 횟수를 리턴한다. */
	private static int getDailyShowCount() {
		// The pref holds JSON with "date" and "showCount"; the count applies only when date equals
		// today's LunarCalendar.yyyymmdd, and any other case, parse failure included, gives 0.
		final JSONObject jo = CursorUtils.parseJsonObject(PrefsUtils.getString("전면광고하루노출횟수", null));
		int storedDate = -1;
		try {
			storedDate = jo.has("date") ? jo.getInt("date") : -1;
			if (storedDate == LunarCalendar.yyyymmdd && jo.has("showCount")) {
				return jo.getInt("showCount");
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		return 0;
	}

	/** 표시할 광고 배너가 없는지 여부를 알려준다. */
	public static boolean isBannerEmpty() {
		if (currentBanner != null && currentBanner.container != null) {
			// Empty when no AdView was created or the tagged view is no longer in the container,
			// for example after hide removed it.
			return (currentBanner.adView == null || currentBanner.container.findViewWithTag(tag) == null);
		}
		return false;
	}

	/** 전면 광고 노출 수를 1 증가 후 최종 값을 리턴한다. */
	private static int incrementDailyShowCount() {
		// When the stored date is not today, the date is reset and counting restarts, so the first
		// show of the day stores 1.
		final JSONObject jo = CursorUtils.parseJsonObject(PrefsUtils.getString("전면광고하루노출횟수", null));
		try {
			final int storedDate = jo.has("date") ? jo.getInt("date") : -1;
			int newShowCount = 0;
			if (storedDate == LunarCalendar.yyyymmdd) {
				newShowCount = jo.has("showCount") ? jo.getInt("showCount") : 0;
			} else {
				jo.put("date", LunarCalendar.yyyymmdd);
			}
			newShowCount++;
			jo.put("showCount", newShowCount);
			PrefsUtils.putString("전면광고하루노출횟수", jo.toString());
			return newShowCount;
		} catch (Exception x) {
			LogUtils.logException(x);
		}
		return 0;
	}

	/** 1회성 초기화 */
	public static void init(Context context) {
		// Running init again replaces banners, dropping the existing entries.
		MobileAds.initialize(context);
		banners = new Hashtable();
		tag = new Object();
		bannerUnitId = context.getString(ResourceIds.admobBannerId);
		interstitialUnitId = context.getString(ResourceIds.admobInterstitialId);
		AdBanner.shownAtMillis = 0;
		adSize = createAdaptiveSize(context);
		// bannerHeight is in pixels, while getBannerHeight returns dp.
		bannerHeight = adSize.getHeightInPixels(context);
		bannerLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	/** 광고 배너를 일시 중지(pause)한다. */
	public static void pauseBanner(Activity activity) {
		if (activity == null || BuildFlavor.isAdFree()) return;
		AdBanner banner = null;
		if (banners != null) banner = (AdBanner) banners.get(activity);
		if (banner != null) banner.pause();
	}

	/** 광고 배너가 일시 중지 되었던것을 다시 재로드(resume) 한다. */
	public static boolean resumeBanner(Activity activity) {
		// Returns true for a null activity or an ad-free build; when banners is uninitialized it
		// runs init and returns false.
		if (activity == null || BuildFlavor.isAdFree()) return true;
		if (banners == null) {
			init(activity);
			return false;
		}
		final AdBanner banner = (AdBanner) banners.get(activity);
		if (banner != null) return banner.resume();
		return false;
	}

	/**
	 * Calls preloadBanner first, so the returned view may still be loading; clearing the cache
	 * makes the next call build a new one.
	 */
	public static AdView takeCachedBanner(Activity activity) {
		preloadBanner(activity);
		AdView v = cachedBanner;
		cachedBanner = null;
		cachedBannerMillis = 0;
		return v;
	}

	/** 전면광고(interstitial) 전달 시도 */
	public static boolean showInterstitial(Activity activity, final String pref) {
		if (BuildFlavor.isAdFree()) return false;
		if (interstitialShowCount >= 3) {
			return false;
		}
		final long currentMillis = System.currentTimeMillis();
		final long lastShownAt = PrefsUtils.getLong("전면광고최소노출시간간격", 0L);
		// 1000 * 60 * 10 = 600000 ms, ten minutes since the last show stamped in
		// onAdShowedFullScreenContent.
		if (currentMillis - lastShownAt < 1000 * 60 * 10) {
			return false;
		}
		if (getDailyShowCount() >= 6) {
			return false;
		}
		final long firstLaunchAt = PrefsUtils.getLong("appInstalledTimeMillis", 0L);
		// 1000 * 60 * 60 * 24 * 3 = 259200000 ms; a stored 0 or a future install time does not
		// block.
		if (firstLaunchAt < currentMillis && currentMillis - firstLaunchAt < 1000 * 60 * 60 * 24 * 3) {
			return false;
		}
		if (pref != null) {
			// Keys ending "_yyyymm" compare with the current yearMonth and any other key with
			// today's date; a match means this placement already showed in that period.
			int time = pref.endsWith("_yyyymm") ? LunarCalendar.yearMonth : LunarCalendar.yyyymmdd;
			if (PrefsUtils.getInt(pref, 0) == time) {
				return false;
			}
		}
		AdRequest adRequest = new AdRequest.Builder().build();
		ScreenMetrics.showMessage(activity, ResourceIds.msg_plzwait, Gravity.CENTER);
		InterstitialAd.load(activity, interstitialUnitId, adRequest, new InterstitialAdLoadCallback() {

			@Override
			public void onAdLoaded(InterstitialAd ad) {
				ad.setFullScreenContentCallback(new FullScreenContentCallback() {

					@Override
					public void onAdDismissedFullScreenContent() {
						pendingPlacement = null;
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						pendingPlacement = null;
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Limits are recorded only after an actual show, not when the load is
						// requested.
						PrefsUtils.putLongWithCommit("전면광고최소노출시간간격", System.currentTimeMillis(), true);
						incrementDailyShowCount();
						interstitialShowCount++;
						if (pendingPlacement != null) {
							// Only keys ending "_yyyymm" or "_yyyymmdd" are stamped; other keys
							// are left unchanged.
							if (pendingPlacement.endsWith("_yyyymm")) {
								PrefsUtils.putInt(pendingPlacement, LunarCalendar.yearMonth);
							} else if (pendingPlacement.endsWith("_yyyymmdd")) {
								PrefsUtils.putInt(pendingPlacement, LunarCalendar.yyyymmdd);
							}
							pendingPlacement = null;
						}
					}

					@Override
					public void onAdImpression() {
					}

					@Override
					public void onAdClicked() {
					}

				});
				// The ad is shown on the given activity as soon as it loads.
				ad.show(activity);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
			}
		});
		return true;
	}

	/** 광고를 미리 로딩(preload)하여 캐시에 보관한다. */
	public static void preloadBanner(Activity activity) {
		// Creates the rectangle once, then asks it to load again only when the last request is
		// more than 60000 ms old.
		final long now = System.currentTimeMillis();
		AdView banner = cachedBanner;
		if (banner == null) {
			banner = new AdView(activity);
			banner.setBackgroundColor(activity.getColor(ColorRes.fff_or_000));
			banner.setAdUnitId(bannerUnitId);
			banner.setAdSize(AdSize.MEDIUM_RECTANGLE);
			banner.setContentDescription(activity.getString(ResourceIds.adBanner));
			banner.loadAd(new AdRequest.Builder().build());
			cachedBanner = banner;
			cachedBannerMillis = now;
		} else if (now - cachedBannerMillis > 1000 * 60) {
			banner.loadAd(new AdRequest.Builder().build());
			cachedBannerMillis = now;
		}
	}

	/** 마지막 표시 후 30초가 지났으면 광고 배너를 다시 재개(resume)한다. */
	public static boolean canShowBanner(Activity activity) {
		// Returns true without work for a null activity or an ad-free build; otherwise resumes the
		// banner when it was never shown or 30 s have passed. Example: a show at T and a call at
		// T+20 s returns false.
		if (activity == null || BuildFlavor.isAdFree()) return true;
		if (banners == null) {
			// Initializes with the application context.
			init(HlcApplication.getOrAttachInstance(activity).getAppContext());
			return false;
		}
		final long nowMillis = System.currentTimeMillis();
		if (AdBanner.shownAtMillis == 0 || nowMillis - AdBanner.shownAtMillis > 30 * 1000) {
			final AdBanner banner = (AdBanner) banners.get(activity);
			if (banner != null) {
				if (banner.resume()) {
					AdBanner.shownAtMillis = nowMillis;
					return true;
				}
			}
		}
		return false;
	}

	/** 광고 배너가 포함된 뷰를 소거한다. */
	public static View removeBanner(Activity activity) {
		// Always clears the cached rectangle and returns null, even when no banner is registered.
		if (activity != null) {
			AdBanner banner = null;
			if (banners != null) banner = (AdBanner) banners.remove(activity);
			if (banner != null) {
				banner.destroy();
				if (currentBanner == banner) currentBanner = null;
			}
		}
		cachedBanner = null;
		cachedBannerMillis = 0;
		return null;
	}

	private static ImageView setupDefaultImage(Activity activity) {
		// The default image sits behind the banner; tapping it opens a store page.
		ImageView view = (ImageView) activity.findViewById(ViewIds.adbanner_default_imgview);
		if (view != null) {
			view.setBackgroundResource(DrawableRes.ad_banner_ncm_ko);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreLinks.openLatestAppPage(activity);
				}
			});
		}
		return view;
	}

	public static boolean showInterstitialIfDue(Activity activity, final String pref) {
		if (BuildFlavor.isAdFree()) return false;
		if (showInterstitial(activity, pref)) {
			// Set after the load is requested, so the show callback can stamp this key; a refused
			// request clears any earlier key.
			pendingPlacement = pref;
			return true;
		} else {
			pendingPlacement = null;
		}
		return false;
	}

	public static void registerCallback(Callback cb) {
	}

}
