/*
 * Shows a modal dialog that carries a message or title, up to two buttons, a default promo image
 * with a spinning progress icon, and a cached banner ad. The static helpers first check canShow,
 * then build a new dialog and call one of the show methods, which store the text, button and
 * listener settings before Dialog.show runs onCreate. onCreate reads those settings to build the
 * layout, attaches the banner and wires the buttons. Button clicks report to the listener and
 * dismiss. Any other dismissal reports BUTTON_NEGATIVE through onDismiss, and every dismissal asks
 * AdManager to preload the next banner.
 */
package app.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.valdarex.hlc.base.application.HlcApplication;

import ads.banner.AdManager;
import ads.banner.StoreLinks;

import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.StyleRes;
import app.calendar.ViewIds;

import app.constants.BuildFlavor;

import app.util.CursorUtils;

public final class ConfigUtil extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Shared by all instances; its parity picks the default image in onCreate, so successive
     * dialogs alternate NCM, NCT, NCM.
     */
    private static int showCount = 0;

    private final Activity activity;
    /**
     * Inflated in onCreate, so setupButton and every findViewById here work only after the first
     * show.
     */
    private LinearLayout dialogLayout;

    private int titleResId;
    /**
     * When non-null, the title view shows this message and titleResId is ignored.
     */
    private String message;
    /**
     * A button resource id of 0 hides that button (see setupButton).
     */
    private int positiveButtonResId;
    private int negativeButtonResId;
    private DialogInterface.OnClickListener clickListener;

    /**
     * Set to null by dismissAdImage, so later calls to it do nothing.
     */
    private ImageView progressView;
    private AdProvider adProvider;
    private enum AdProvider{NCM, NCT, NBC, AMZN};

    private Typeface typeface;

    /**
     * Only stores the activity; the content is set by the show methods before onCreate runs.
     */
    public ConfigUtil(Activity activity) {
        super(activity, StyleRes.ThemeDialogTransparent);
        this.activity = activity;

    }

    /**
     * Returns true only for a flavor with ads and a connected network, so ad-free builds never
     * show this dialog.
     */
    public static boolean canShow(Activity activity) {
        boolean can = false;
        if (BuildFlavor.isAdFree() == false) {
            if (CursorUtils.isNetworkConnected(activity) == true) {
                can = true;
            }
        }

        return can;
    }

    public static boolean showMessageResource(Activity activity, int messageResId) {
        String message = activity.getString(messageResId);
        return showMessage(activity, message);
    }

    /**
     * Shows a single OK button with no listener; the negative id 0 hides the second button.
     */
    public static boolean showMessage(Activity activity, String message) {
        boolean show = false;
        if (ConfigUtil.canShow(activity) == true) {
            ConfigUtil util = new ConfigUtil(activity);
            util.showWithMessage(message, ResourceIds.ok, 0, null);
            show = true;
        }

        return show;
    }

    public static boolean showMessageWithButtons(Activity activity, String message, int positiveResId, int negativeResId, android.content.DialogInterface.OnClickListener clickListener) {
        boolean show = false;
        if (ConfigUtil.canShow(activity) == true) {
            ConfigUtil util = new ConfigUtil(activity);
            util.showWithMessage(message, positiveResId, negativeResId, clickListener);
            show = true;
        }

        return show;
    }

    /**
     * Because the listener ignores which, the restart runs for the restart button and also for any
     * other dismissal, since onDismiss reports BUTTON_NEGATIVE to it.
     */
    public static boolean showQuitDialog(final Activity activity) {
        boolean show = false;
        if (ConfigUtil.canShow(activity) == true) {
            ConfigUtil util = new ConfigUtil(activity);
            util.showWithTitleResId(ResourceIds.quitAndRestartApp, ResourceIds.restart, 0, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CursorUtils.restartApp(activity);
                }
            });

            show = true;
        }

        return show;
    }

    /**
     * The fields must be set before super.show(), because the first show calls onCreate, which
     * reads them.
     */
    public void showWithTitleResId(int titleResId, int positiveButtonResId, int negativeButtonResId, DialogInterface.OnClickListener clickListener) {
        this.titleResId = titleResId;
        this.positiveButtonResId = positiveButtonResId;
        this.negativeButtonResId = negativeButtonResId;
        this.clickListener = clickListener;

        super.show();
    }

    public void showWithMessage(String message, int positiveButtonResId, int negativeButtonResId, DialogInterface.OnClickListener clickListener) {
        this.message = message;
        this.positiveButtonResId = positiveButtonResId;
        this.negativeButtonResId = negativeButtonResId;
        this.clickListener = clickListener;

        super.show();
    }

    private void setupButton(int buttonId, int buttonResId) {
        Button button = (Button) dialogLayout.findViewById(buttonId);
        if (buttonResId != 0) {
            button.setTypeface(typeface);
            button.setText(buttonResId);
            button.setOnClickListener(this);
        }
        else {
            button.setVisibility(View.GONE);
        }
    }

    private void dismissAdImage() {
        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
            progressView = null;
        }
    }

    /**
     * Every click stops the spinner. An ad image click opens a store page chosen by adProvider and
     * leaves the dialog open. A button click reports to the listener and then dismisses. Clicks on
     * any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        dismissAdImage();

        int vid = v.getId();
        if (vid == ViewIds.imgDefaultAd) {
            if (BuildFlavor.isAdFree() == false) {
                if (adProvider == AdProvider.NCM) {
                    StoreLinks.openLatestAppPage(activity);
                }
                else if (adProvider == AdProvider.NCT) {
                    StoreLinks.openPromoAppPage(activity);
                }
                else if (adProvider == AdProvider.NBC) {
                    StoreLinks.openMobileStorePage(activity);
                }
                else if (adProvider == AdProvider.AMZN) {
                    StoreLinks.openOtherAppPage(activity);
                }
            }
        }
        else {
            if (vid == ViewIds.btnPositive) {
                if (clickListener != null) {
                    clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
            }
            else if (vid == ViewIds.btnNegative) {
                if (clickListener != null) {
                    clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
            else {
                return;
            }

            // The listener has already been told which button was clicked, so it is cleared
            // before dismissing and onDismiss does not call it a second time.
            clickListener = null;
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutLoader = getLayoutInflater();
        dialogLayout = (LinearLayout) layoutLoader.inflate(LayoutIds.ad_dialog, null);
        setContentView(dialogLayout);

        typeface = HlcApplication.getOrAttachInstance(activity).getDefaultTypeface();

        TextView txtTitle = (TextView) dialogLayout.findViewById(ViewIds.txtTitle);
        txtTitle.setTypeface(typeface);
        if (message != null) {
            txtTitle.setText(message);
        }
        else {
            txtTitle.setText(titleResId);
        }

        // Final so the ad listener below can clear its background once the banner shows.
        final ImageView adImage = (ImageView)dialogLayout.findViewById(ViewIds.imgDefaultAd);
        adImage.setOnClickListener(this);

        // alternate the default ad image on each show
        if (showCount % 2 == 0) {
            adImage.setBackgroundResource(DrawableRes.ncm1024x500ko);
            adProvider = AdProvider.NCM;
        }
        else {
            adImage.setBackgroundResource(DrawableRes.nct1024x500ko);
            adProvider = AdProvider.NCT;
        }
        // Counted once per onCreate, not once per show call.
        showCount++;

        // Two full turns about the view's centre every 2000 ms, at constant speed, repeated until
        // dismissAdImage clears it.
        Animation anim = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(2000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);

        progressView = (ImageView)dialogLayout.findViewById(ViewIds.imgProgress);
        progressView.startAnimation(anim);

        // cached ad banner 를 얻음
        BaseAdView adView = AdManager.takeCachedBanner(activity);
        // A loaded or failed banner stops the spinner; an impression or an opened ad clears the
        // default image's background so the banner shows in its place.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                dismissAdImage();
            }

            @Override
            public void onAdImpression() {
                adImage.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAdLoaded() {
                dismissAdImage();
            }

            @Override
            public void onAdOpened() {
                adImage.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        FrameLayout lytAd = (FrameLayout)dialogLayout.findViewById(ViewIds.lytAd);
        lytAd.addView(adView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Buttons get the typeface loaded above, so this must run after it is set.
        setupButton(ViewIds.btnNegative, negativeButtonResId);
        setupButton(ViewIds.btnPositive, positiveButtonResId);

        setOnDismissListener(this);

        setCancelable(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissAdImage();

        // Runs on every dismissal not made by a button, including a back-press cancel since
        // setCancelable(true), and reports BUTTON_NEGATIVE.
        if (clickListener != null) {
            clickListener.onClick(ConfigUtil.this, DialogInterface.BUTTON_NEGATIVE);
        }

        // Runs after every dismissal, button or not, so a banner is requested for the next dialog.
        AdManager.preloadBanner(activity);
    }
}
