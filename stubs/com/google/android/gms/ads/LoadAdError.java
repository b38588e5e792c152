// Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK (not served
// here): the error every load reports, since this stand-in never loads an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The SDK's code for "no ad to show". */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noAd() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad: the Mobile Ads SDK is not part of this build",
                "com.google.android.gms.ads");
    }
}
