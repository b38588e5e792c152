/*
 * Base fragment for detail screens, giving subclasses shared helpers: building share text, setting
 * the bottom buttons, applying a FeatureTheme passed in the arguments, and sharing a view as an
 * image or sharing text. A status-bar tint setting is read from preferences once per process into
 * static fields. When it is on, applyFeatureArguments colours the title and status bar, and
 * onDetach restores the status bar colour. Subclasses must set rootLayout, and scrollView where
 * needed, before calling the helpers that look them up. onDestroy passes the fragment's result to
 * its callback.
 */
package afterdays;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.calendar.ColorRes;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.helper.FragmentUtils;
import app.util.AppIntents;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import java.util.ArrayList;

/** 상세 정보를 갖는 기능을 구현하기 위해 공통으로 사용하는 베이스 프래그먼트
 */
public abstract class FeatureFragment extends BaseFragment implements View.OnClickListener {

    /** 텍스트 뷰의 문자열을 줄바꿈 문자와 함께 StringBuilder에 이어 붙인다 */
    protected final void appendText(StringBuilder sb, TextView tv) {
        appendTextView(sb, tv, false);
    }

    /** 텍스트 뷰의 문자열을 줄바꿈 문자와 함께 StringBuilder에 이어 붙이고, 필요하면 구분선을 추가한다 */
    protected final void appendTextView(StringBuilder sb, TextView tv, boolean appendSep) {
        appendLine(sb, tv.getText().toString(), appendSep);
    }

    /** 비어 있지 않은 문자열을 줄바꿈 문자와 함께 StringBuilder에 이어 붙이고, 필요하면 구분선을 추가한다 */
    protected final void appendLine(StringBuilder sb, String value, boolean appendSep) {
        // Values that CursorUtils.isNullOrEmpty reports are skipped entirely, so no blank line or
        // separator is added for them.
        if (!CursorUtils.isNullOrEmpty(value)) {
            sb.append(value).append('\n');
            if (appendSep) {
                sb.append("--------------------\n");
            }
        }
    }

    /** 화면의 좌/우 하단 버튼을 설정한다 */
    protected final void setBottomButtons(String buttonLeft, String buttonRight) {
        setBottomButtonsWithNeutral(buttonLeft, buttonRight, null);
    }

    /** 화면의 좌/중앙/우 하단 버튼들을 설정한다 */
    protected final void setBottomButtonsWithNeutral(String buttonLeft, String buttonRight, String buttonNeutral) {
        // rootLayout must already be set, because every button is looked up from it.
        negativeButton = rootLayout.findViewById(ViewIds.btnBottomNegative);
        negativeButton.setText(buttonLeft);
        negativeButton.setContentDescription(buttonLeft);
        negativeButton.setOnClickListener(this);

        positiveButton = rootLayout.findViewById(ViewIds.btnBottomPositive);
        positiveButton.setText(buttonRight);
        positiveButton.setContentDescription(buttonRight);
        positiveButton.setOnClickListener(this);

        // Without a neutral label, the neutral button is neither looked up nor given a listener.
        if (buttonNeutral != null) {
            neutralButton = rootLayout.findViewById(ViewIds.btnBottomNetural);
            neutralButton.setText(buttonNeutral);
            neutralButton.setContentDescription(buttonNeutral);
            neutralButton.setOnClickListener(this);
        }
    }

    /** 전달된 인수와 테마에 따라 화면 속성을 설정한다 */
    protected final Bundle applyFeatureArguments() {
        Bundle args = getArguments();

        // The theme arrives as a Serializable under the "feature" key; without it, or before
        // rootLayout is set, the arguments are just returned.
        feature = (FeatureTheme) args.get("feature");
        if (feature != null && rootLayout != null) {
            // 타이틀 바
            TextView tv = rootLayout.findViewById(ViewIds.txtTitle);
            if (tv != null) {
                tv.setText(feature.title);
                // With tinting on, the title text takes the accent colour while the title bar and
                // status bar take the primary colour; otherwise the bar gets a neutral gray
                // matching the dark or light theme.
                if (statusBarTinted) {
                    tv.setBackgroundColor(feature.accentColor);
                    rootLayout.findViewById(ViewIds.viwTitle).setBackgroundColor(feature.primaryColor);
                    activity.getWindow().setStatusBarColor(feature.primaryColor);
                } else {
                    rootLayout.findViewById(ViewIds.viwTitle).setBackgroundColor(
                            app.isDarkTheme() ? Color.DKGRAY : Color.LTGRAY);
                }
            }

            // 돌아가기 버튼
            rootLayout.findViewById(ViewIds.btnBack).setOnClickListener(this);
        }

        return args;
    }

    /** 주어진 뷰에 터치 이벤트 리스너를 설정한다.<br>
     * 이 리스너는 터치 이벤트가 발생할 때마다 {@link #scrollView}의
     * {@link ScrollView#requestDisallowInterceptTouchEvent(boolean)} 함수를 호출한다.
     */
    protected final void attachScrollTouchListener(View view) {
        // Does nothing if scrollView is not set yet, so it must be called after scrollView is
        // assigned.
        if (scrollView != null) {
            if (touchListener == null) {
                // One listener is created lazily and shared by every view passed in.
                touchListener = new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        if (scrollView != null) {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        // Returning false lets the touched view still handle the event after the
                        // parent scroll view is told not to intercept it.
                        return false;
                    }
                };
            }
            view.setOnTouchListener(touchListener);
        }
    }

    /** 화면 영역을 이미지 파일로 만들어서 공유한다 */
    protected final boolean shareViewAsImage(ViewGroup content) {
        if (content == null) {
            return false;
        }

        // The image uses the content's width and measured height on a white background; if no file
        // results, false is returned and nothing is shared.
        String filePath = ImageUtils.saveViewImage(activity, content, content.getWidth(), content.getMeasuredHeight(), Color.WHITE);
        if (FileUtils.isFile(filePath)) {
            ArrayList<String> filePaths = new ArrayList<String>(1);
            filePaths.add(filePath);
            AppIntents.shareFiles(activity, "image/png", ResourceHelper.getString(ResourceIds.share2), filePaths);
            return true;
        }
        return false;
    }

    /** 텍스트를 공유한다. */
    protected final void shareText(String text) {
        ArrayList<String> stringList = new ArrayList<>(1);
        stringList.add(text);
        AppIntents.shareTexts(activity, getString(ResourceIds.textPlain), ResourceHelper.getString(ResourceIds.share1), stringList);
    }

    @Override public void onClick(View view) {
        if (view.getId() == ViewIds.btnBack) {
            FragmentUtils.removeFragmentSlideDown(activity, this);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static flag makes the preference read once per process, so later fragments reuse
        // statusBarTinted.
        if (!themeInitialized) {
            statusBarTinted = PrefsUtils.getBoolean("33410391855", false);
            themeInitialized = true;
        }
    }

    @Override public void onDestroy() {
        // The result goes to the callback only while the host activity is still alive.
        if (callback != null && isActivityAlive()) {
            callback.onResult(adShown, resultIntent);
        }
        super.onDestroy();
    }

    @Override public void onDetach() {
        // Resets the status bar that applyFeatureArguments coloured when tinting was on.
        if (statusBarTinted) {
            activity.getWindow().setStatusBarColor(resources.getColor(ColorRes.frgmnt_feature_theme));
        }
        super.onDetach();
    }


    protected LinearLayout rootLayout;
    protected ScrollView scrollView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected TextView neutralButton;
    protected FeatureTheme feature;
    protected View.OnTouchListener touchListener;

    protected static boolean themeInitialized;
    /** 타이틀 바의 색을 시스템 status bar까지 연장해서 사용하는지 여부 */
    protected static boolean statusBarTinted;
}
