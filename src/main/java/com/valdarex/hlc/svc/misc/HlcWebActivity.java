/*
 * Shows a URL in a WebView, with a title bar and a bottom button. start and startWithOptions pack
 * the title, the URL and a back-navigation flag into extras. onCreate reads them, falls back to a
 * blank page, builds the title bar and WebView, applies bar colors, loads a banner and only then
 * loads the page. A progress indicator is shown when a page starts and dismissed when it finishes,
 * reaches 100% or fails. JavaScript alerts and confirms become app dialogs whose buttons answer
 * the page. The back key, title arrows and bottom button step through WebView history before
 * closing.
 */
package com.valdarex.hlc.svc.misc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import ads.banner.AdManager;

import com.valdarex.hlc.base.activity.HlcBaseActivity;

import app.dialog.DialogHelper;
import app.dialog.ProgressIndicator;

import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import ui.ToolbarBuilder;

import app.util.AppIntents;
import app.util.DeviceUtils;
import app.util.PrefsUtils;

/**
 * 웹 뷰 액티비티
 *
 * View Layout:    webview_activity.xml
 */
public final class HlcWebActivity extends HlcBaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate before setupTitleBar and applyBarColor, both of which look up views inside
     * it.
     */
    private LinearLayout rootLayout;
    private WebView webView;
    private ToolbarBuilder titleBar;
    /**
     * Put back on the title bar after every page finishes, so the caller's title stays in place.
     */
    private String pageTitle;
    /**
     * false when the extra is missing, even though start() passes true.
     */
    private boolean backNavigable;

    public static void start(Activity activity, String title, String url) {
        // start() always allows back navigation.
        startWithOptions(activity, title, url, true);
    }

    public static void startWithOptions(Activity activity, String title, String url, boolean backNavigable) {

        Intent intent = new Intent(activity, HlcWebActivity.class);
        intent.putExtra("24618851901", title);
        intent.putExtra("24618851902", url);
        intent.putExtra("24618851903", backNavigable);
        // Uses request code 0 and slides the screen up over a held caller.
        AppIntents.startIntentWithResult(
                activity,
                intent,
                0,
                AnimIds.activity_slideup_100_to_0,
                AnimIds.activity_hold);
    }

    @Override
    protected void applyBarColor() {

        // After the base styling, relabels the bottom button as close.
        super.applyBarColor();

        ((Button) rootLayout.findViewById(ViewIds.btnBottomPositive)).setText(ResourceIds.close);
    }

    private void setupTitleBar(String pageTitle, boolean backNavigable) {

        titleBar = new ToolbarBuilder(this, rootLayout, navClickListener);
        titleBar.setTitleText(pageTitle);

        // The arrow icons appear only when back navigation is allowed; navClickListener still acts
        // on whichever button is clicked.
        if (backNavigable) {
            titleBar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
            titleBar.setRightIcon(DrawableRes.icons8_arrow_pointing_right);
        }
    }

    private void setupWebView() {

        webView = (WebView) findViewById(ViewIds.webView);

        WebSettings settings = webView.getSettings();
        // Pinch zoom works without the on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        // With LOAD_NO_CACHE, each page load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Content-provider access and file-URL cross access are turned off.
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // JavaScript stays on, and the chrome client below handles its alert and confirm calls.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                ProgressIndicator.dismissCurrent();
                // Resets the title so it does not change as the user follows links.
                titleBar.setTitleText(pageTitle);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Shows the indicator only on a live activity and only when none is already
                // showing, so redirects do not stack indicators.
                if (!isFinishing() && !isDestroyed()) {
                    if (ProgressIndicator.getCurrent() == null) {
                        ProgressIndicator.show(HlcWebActivity.this);
                    }
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Keeps the default behavior, so followed links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // The indicator is dismissed on any reported load error so it cannot stay stuck on
                // screen.
                ProgressIndicator.dismissCurrent();
                super.onReceivedError(view, request, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);
                // A second dismissal point covers pages where progress reaches 100 before or
                // without onPageFinished.
                if (progress >= 100) {
                    ProgressIndicator.dismissCurrent();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {

                // Returning true tells the WebView the app shows the alert. The page waits until
                // OK calls confirm() on the JsResult.
                DialogHelper.showAlertWithMessage(HlcWebActivity.this, 0, DrawableRes.ic_launcher, ResourceIds.notice, message, ResourceIds.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int whichButton) {

                        if (jsResult != null) {
                            jsResult.confirm();
                        }
                    }
                }, null);

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult) {

                DialogHelper.showMixedAlert(HlcWebActivity.this, 0, DrawableRes.ic_launcher, getString(ResourceIds.notice), message, ResourceIds.yes, ResourceIds.no, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int whichButton) {

                        // Yes sends true to the page's confirm() through confirm(); any other
                        // button sends false through cancel().
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            if (jsResult != null) {
                                jsResult.confirm();
                            }
                        } else {
                            if (jsResult != null) {
                                jsResult.cancel();
                            }
                        }
                    }
                }, null);

                return true;
            }
        });
    }

    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int viewId = view.getId();
            // The right arrow goes forward only when history allows; the left arrow goes back, or
            // closes the screen at the first page.
            if (viewId == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
                if (webView.canGoForward()) webView.goForward();
            } else if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
                if (webView.canGoBack()) webView.goBack();
                else finish();
            }
        }
    };

    @Override
    public void onBackPressed() {

        // With back navigation off, or at the first page, the back key falls through to the
        // default close.
        if (backNavigable) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        // The bottom button goes back, or closes at the first page; any other view routed here
        // goes forward when it can.
        if (viewId == ViewIds.btnBottomPositive) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (introShown) return;
        // Like the sibling screens this calls finish() before returning, so no empty screen stays open.
        if (app.isShuttingDown()) {
            finish();
            return;
        }

        setContentView(LayoutIds.webview_activity);
        rootLayout = (LinearLayout) findViewById(ViewIds.lytMainRoot);

        // Unless this preference flag is true, the status bar gets the light style.
        if (!PrefsUtils.getBoolean("33410391855", false)) {
            DeviceUtils.setStatusBarLight(this, app);
        }

        String url = null;

        Intent intent = getIntent();
        if (intent != null) {
            pageTitle = intent.getStringExtra("24618851901");
            url = intent.getStringExtra("24618851902");
            backNavigable = intent.getBooleanExtra("24618851903", false);
        }

        // A null or empty URL falls back to the app's blank-page string.
        if (TextUtils.isEmpty(url)) url = getString(ResourceIds.aboutBlank);

        // The title bar must exist before the page loads, because onPageFinished writes to
        // titleBar.
        setupTitleBar(pageTitle, backNavigable);
        setupWebView();
        // Runs after rootLayout is set, since the override looks up the bottom button through it.
        applyBarColor();
        AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);
        // Loads last, after both clients are attached, so the first page already gets the progress
        // indicator and dialogs.
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // The slide-down transition applies only when the app still reports this screen as its
        // current activity.
        if (app != null && app.getCurrentActivity() == this) {
            overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
        }
    }
}
