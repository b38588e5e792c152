/*
 * Holds fixed store page addresses. The getters return them as strings, and each open method
 * passes one address to AppIntents.openUrl with the given activity. Nothing is computed except in
 * getNbmFreeUrl.
 */
package ads.banner;

import android.app.Activity;

import app.calendar.ResourceIds;
import app.util.AppIntents;
import app.util.ResourceHelper;

public abstract class StoreLinks {

	public static String getTstoreUrl() {
		return "http://m.tstore.co.kr/userpoc/mp.jsp?pid=0000687296";
	}

	public static String getPlayStoreUrl() {
		return "https://play.google.com/store/apps/details?id=com.example.hlcpro";
	}

	/**
	 * Appends a package id to the app-details base address read from resources.
	 */
	public static String getNbmFreeUrl() {
		return ResourceHelper.getString(ResourceIds.googlePlayAppDetailsUrl)
					+ "com.example.nbmfree";
	}

	public static void openOtherAppPage(Activity activity) {
		AppIntents.openUrl(activity,
				"http://tsto.re/0000301753");
	}

	public static void openHlcAppPage(Activity activity) {
		AppIntents.openUrl(activity,
				"http://tsto.re/0000687296");
	}

	/**
	 * Opens the same address as openHlcAppPage.
	 */
	public static void openHlcFullPage(Activity activity) {
		AppIntents.openUrl(activity,
				"http://tsto.re/0000687296");
	}

	public static void openPlusAppPage(Activity activity) {
		AppIntents.openUrl(activity,
				"http://tsto.re/0000706988");
	}

	/**
	 * Opens the same address as openPlusAppPage.
	 */
	public static void openPlusAppPageAlt(Activity activity) {
		AppIntents.openUrl(activity,
				"http://tsto.re/0000706988");
	}

	public static void openMobileStorePage(Activity activity) {
		AppIntents.openUrl(activity,
				"http://m.tstore.co.kr/userpoc/mp.jsp?pid=0000700715");
	}

	/**
	 * AdManager calls this when the default banner image is clicked.
	 */
	public static void openLatestAppPage(Activity activity) {
		AppIntents.openUrl(activity,
				"http://tsto.re/0000715577");
	}

	public static void openPromoAppPage(Activity activity) {
		AppIntents.openUrl(activity,
				"http://tsto.re/0000703283");
	}

}
