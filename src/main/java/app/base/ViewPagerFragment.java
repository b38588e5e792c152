/*
 * Base for the pager's tab pages. Every tab shares the static pager, preference and theme set by
 * setupStatics. A tab moves through state 0, 1 and 2. activateTab queues loading, and the Handler
 * then shows a progress indicator, calls onShowTab after a delay and dismisses the indicator; a
 * later activation calls onTabReady directly. onCreateView inflates the title, indicator and
 * content frame, and onActivityResult can move the pager to tab 4.
 */
package app.base;

import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.dialog.ProgressIndicator;
import app.category.CategorySettingsFragment;
import app.toast.ToastHelper;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.LogUtils;
import app.util.PrefsUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;

import java.util.ArrayList;

public abstract class ViewPagerFragment extends BaseFragment {

    /**
     * Shared by all tabs and set only by setupStatics. Inflation, the indicator, toasts and
     * sharing use it as their context, so setupStatics must run before any tab builds its view.
     */
    protected static HlcViewPagerActivity pager;

    /**
     * When true, activateTab recolors the window status bar and onCreateView tints the title and
     * indicator.
     */
    protected static boolean useColoredStatusBar;
    protected static boolean darkTheme;
    protected static String shareText;

    protected Context context;
    protected Resources appResources;

    protected FrameLayout rootLayout;
    protected LinearLayout contentLayout;
    protected LinearLayout indicatorLayout;
    protected RelativeLayout titleLayout;
    protected TextView titleView;
    protected Button[] bottomButtons;

    protected int toolbarColor;
    protected int statusColor;
    protected String title;

    protected int tabId;
    /**
     * 0 means not loaded, 1 means loading is queued in the handler, and 2 means onShowTab has run;
     * resetState and onDestroy set it back to 0.
     */
    protected int state;

    protected boolean selected;
    protected boolean showEvent;

    /**
     * Handler message codes: 1 shows progress, 2 shows the tab, 3 dismisses and calls onTabReady,
     * 4 only dismisses, and 5 switches to pendingTab. Any other code goes to handleExtraMessage.
     */
    protected final int modeOne = 1;
    protected final int modeTwo = 2;
    protected final int modeThree = 3;
    protected final int modeFour = 4;
    protected final int modeFive = 5;

    protected Handler handler;
    /**
     * -1 means no switch is pending.
     */
    protected int pendingTab = -1;

    /**
     * Call this before constructing any tab, because the constructor reads darkTheme; left unset
     * it stays false and every tab gets light-theme shading.
     */
    public static void setupStatics(HlcViewPagerActivity pager) {
        ViewPagerFragment.pager = pager;
        ViewPagerFragment.useColoredStatusBar = PrefsUtils.getBoolean("33410391855", false);
        ViewPagerFragment.darkTheme = HlcApplication.getOrAttachInstance(pager).isDarkTheme();
    }

    protected ViewPagerFragment(int tabId, int statusColor, String title) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // every step runs there.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case modeOne:
                        try {
                            if (!ProgressIndicator.isShowing()) {
                                ProgressIndicator.show(pager);
                            }
                        } catch (Exception e) {
                            // A failed show leaves the indicator dismissed and state at 0, but
                            // step 2 is still queued below.
                            ProgressIndicator.dismissCurrent();
                            state = 0;
                            LogUtils.logException(e);
                        }
                        handler.sendEmptyMessageDelayed(modeTwo, 400);
                        break;
                    case modeTwo:
                        // With no application or license, the intro activity starts in a new task
                        // and the tab is not shown.
                        if (HlcApplication.getInstance() == null || HlcApplication.getInstance().isLicenseMissing()) {
                            ProgressIndicator.dismissCurrent();
                            AppIntents.startActivityNewTask(ViewPagerFragment.this.getActivity(), AppIntents.loadAppClass(getString(ResourceIds._svc_main_HlcIntroActivity)));
                        } else {
                            try {
                                onShowTab();
                            } catch (Exception e) {
                                // When onShowTab throws, the break leaves state at 1. Later
                                // activateTab calls then neither queue loading nor call onTabReady
                                // until resetState runs.
                                Context context = ViewPagerFragment.this.requireActivity();
                                AppIntents.startActivityNewTask(context, AppIntents.loadAppClass(context.getString(ResourceIds._svc_main_HlcIntroActivity)));
                                LogUtils.logException(e);
                                break;
                            }
                            state = 2;
                            // Tab 2 keeps the indicator 200 ms longer through step 4; other tabs
                            // dismiss it at once.
                            if (tabId == 2) {
                                handler.sendEmptyMessageDelayed(modeFour, 200);
                            } else {
                                ProgressIndicator.dismissCurrent();
                            }
                            pager.processPendingAction(false);
                        }
                        break;
                    case modeThree:
                        ProgressIndicator.dismissCurrent();
                        onTabReady();
                        break;
                    case modeFour:
                        ProgressIndicator.dismissCurrent();
                        break;
                    case modeFive:
                        if (pendingTab != -1) {
                            pager.setCurrentPage(pendingTab, true);
                            // Clearing it means a duplicate message 5 does nothing.
                            pendingTab = -1;
                        }
                        break;
                    default:
                        handleExtraMessage(msg);
                        break;
                }
            }
        };

        this.tabId = tabId;
        this.statusColor = statusColor;
        // Dark themes scale statusColor by 0.8 and light themes shade it by 0.65. The result tints
        // the title bar and becomes the app's bar color.
        this.toolbarColor = darkTheme ? BitmapUtils.scaleColor(statusColor, 0.8f) : BitmapUtils.shadeColor(statusColor, 0.65f);
        this.title = title;
    }

    public void handleExtraMessage(Message message) {}

    public final int getTabId() {
        return tabId;
    }

    public final String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return getString(ResourceIds.app_name_common);
        }
        return title;
    }

    /**
     * Returns the same value as getTabId; onCreateView compares it with the pager's initial page
     * index.
     */
    public final int getTabIndex() {
        return tabId;
    }

    public abstract void setCurrentTab(int selectedTab);

    public void onShowTab() {}

    public void onTabReady() {}

    public void onTabHide() {}

    public void onActivityFinish() {}

    public final void resetState() {
        state = 0;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected void selectAllTabs() {
        ViewPagerFragment fragment;
        for (int tab = 0; tab < 5; tab++) {
            fragment = pager.getFragmentAt(tab);
            if (fragment != null) {
                fragment.setSelected(true);
            }
        }
    }

    // set title button image
    protected final void setTitleImage(int buttonId, int imageId) {
        // Needs titleLayout, so call only after onCreateView has built the view; the button is
        // made visible on every call.
        ImageButton titleButton = titleLayout.findViewById(buttonId);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setImageResource(imageId);
    }

    // set title left button image
    protected final void setLeftButton(int imageId) {
        setTitleImage(ViewIds.viewPagerFrgmntTitleLeftImgBtn, imageId);
    }

    // set title left inner button image
    protected final void setLeftInButton(int imageId) {
        setTitleImage(ViewIds.viewPagerFrgmntTitleLeftInImgBtn, imageId);
    }

    // set title right button image
    protected final void setRightButton(int imageId) {
        setTitleImage(ViewIds.viewPagerFrgmntTitleRightImgBtn, imageId);
    }

    // set title right inner button image
    protected final void setRightInButton(int imageId) {
        setTitleImage(ViewIds.viewPagerFrgmntTitleRightInImgBtn, imageId);
    }

    public void reload() {
        prepareContent();
        shareTextContent();
    }

    // activate current tab
    public final boolean activateTab() {

        // Recolors on every activation, even when the tab is already loaded.
        if (useColoredStatusBar) {
            pager.getWindow().setStatusBarColor(statusColor);

            if (app != null) {
                app.setColorIndex(statusColor);
                app.setBarColor(toolbarColor);
            }
        }

        // Example: a call at state 0 returns true, shows progress at 200 ms and calls onShowTab at
        // 600 ms. While state is 1, calls return false and queue nothing.
        if (state == 0) {
            state = 1;
            handler.sendEmptyMessageDelayed(1, 200);
            return true;

        } else if (state == 2) {
            onTabReady();
        }

        return false;
    }

    // prepare tab content: override this
    protected void prepareContent() {
    }

    /**
     * Share text contents
     */
    protected final void shareTextContent() {
        String message = shareText;
        if (!TextUtils.isEmpty(message)) {
            ArrayList<String> shareMessages = new ArrayList<>(1);
            // Longer texts go to the clipboard with a toast instead of a share intent. A
            // 3000-character text is copied, while a 2000-character one is shared.
            if (message.length() > 2048) {
                CursorUtils.copyToClipboard(pager, message);
                ToastHelper.show(pager, ResourceIds.notice, ResourceIds.msg_copy_contents_clipboard, 0);
            } else {
                shareMessages.add(message);
                AppIntents.shareTexts(pager, getString(ResourceIds.textPlain), getString(ResourceIds.share2), shareMessages);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        int result = 0;

        // Any other request code, a non-OK result, a missing intent or a value that is not
        // positive does nothing.
        if ((requestCode == 11 || requestCode == 12) && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                result = intent.getIntExtra(CategorySettingsFragment.EXTRA_VALUE, 0);
            }
            if (result > 0) {
                pager.storeInt("151533151", 0);
                pager.storeInt("151533152", result);
                // Tab 4 stays put. Any other tab sets pendingTab and has message 5 switch the
                // pager to tab 4 after 200 ms.
                if (tabId != 4) {
                    pendingTab = 4;
                    handler.sendEmptyMessageDelayed(modeFive, 200);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the app's themed context and resources when available and falls back to the
        // fragment's own.
        if (app != null) {
            this.context = app.getThemedContext();
            this.appResources = app.getThemedResources();
        }
        if (context == null) {
            context = getContext();
        }
        if (appResources == null) {
            appResources = getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set by BaseFragment.onCreate when the host or app is not ready, so no view is built.
        if (initialized) {
            return null;
        }

        rootLayout = (FrameLayout) View.inflate(pager, LayoutIds.viewpager_fragment, null);
        contentLayout = rootLayout.findViewById(ViewIds.viewPagerFrgmntLayout);

        titleLayout = rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleLayout);
        indicatorLayout = rootLayout.findViewById(ViewIds.viewPagerFrgmntIndicatorLayout);

        if (useColoredStatusBar) {
            titleLayout.setBackgroundColor(toolbarColor);
            indicatorLayout.setBackgroundColor(statusColor);
        }

        titleView = rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleTextView);
        titleView.setText(title);

        View eventView = rootLayout.findViewById(ViewIds.imgTitleEvent);
        eventView.setVisibility(showEvent ? View.VISIBLE : View.GONE);

        // activate tab if currently selected tab
        if (getTabIndex() == pager.getInitPageIndex()) {
            // Only the page the pager opens on starts loading here; the others wait for an
            // explicit activateTab.
            activateTab();
        }

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops queued steps so none runs after destruction. handler is then null, so
            // activateTab must not be called afterwards.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        state = 0;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag lets a later onCreateView inflate again.
        initialized = false;
        bottomButtons = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean handleBack() {
        // Returns false instead of removing itself as BaseFragment does.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
