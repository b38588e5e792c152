// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (not served
// here): there is no SDK to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing here, while the SDK's initialize starts the ads SDK.
     */
    public static void initialize(Context context) {
    }
}
