/*
 * Shows a notice dialog when the app starts, unless the saved notice version equals the first
 * entry of CursorUtils.getAppVersion. Each onCreate adds one to a shared display count. After the
 * count reaches 3, the next showNotice call saves the current version, which hides the dialog from
 * then on, and "don't look again" saves it at once. The body is built as HTML and, for non-Play
 * builds up to a set date, starts with a linked banner whose image sizes are fixed in
 * onWindowFocusChanged once the window width is known.
 */
package app.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdarex.hlc.base.application.HlcApplication;

import ads.banner.StoreLinks;
import app.calendar.R;
import app.constants.BuildFlavor;
import screen.ScreenMetrics;
import app.util.CursorUtils;
import app.util.ResourceHelper;
import app.util.HtmlImageGetter;
import app.util.LunarCalendar;
import app.util.PrefsUtils;

import java.util.Locale;

/**
 * 알림 사항이 있을 때 앱 재시작 시 보여주는 대화상자 클래스.
 * 보여주는 기준은 노출 횟수와 버전명으로 구분해서 체크함.
 */
public final class NoticeDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private ScrollView scrollView;
    private TextView contentView;

    /**
     * Makes sure banner images are resized only on the first focus change after a banner was
     * added.
     */
    private boolean imagesLoaded;
    private boolean hasBanner;

    private HtmlImageGetter htmlImageGetter;
    private String html;

    private final Activity activity;
    private final String version;
    private final DialogInterface.OnClickListener dismissListener;

    private NoticeDialog(Activity activity, String version, DialogInterface.OnClickListener dismissListener) {
        super(activity, R.style.ThemeDialogTransparent);
        this.activity = activity;
        this.version = version;
        this.dismissListener = dismissListener;
    }


    /**
     * Trace: a count of 3 saves the current version and resets the count to 0, then the saved and
     * current versions match, so null is returned and nothing is shown. With a count of 1 and an
     * older saved version, the dialog is shown.
     */
    public static NoticeDialog showNotice(Activity activity, DialogInterface.OnClickListener dismissListener) {
        // 노출 횟수가 3 이상이면 현재 버전을 저장해서 더 이상 보이지 않게 하고, 저장된 버전이 현재 앱의 버전과 다를 때만 대화창을 보여 줌.
        String[] appInfo = CursorUtils.getAppVersion(activity);

        int notice = PrefsUtils.getInt("공지사항노출횟수", 0);
        if (notice >= 3) {
            PrefsUtils.putStringWithCommit("공지사항버전", appInfo[0], false);
            PrefsUtils.putIntWithCommit("공지사항노출횟수", 0, true);
        }

        String last = PrefsUtils.getString("공지사항버전", null);
        if (!CursorUtils.equalsNullSafe(last, appInfo[0])) {
            NoticeDialog dlg = new NoticeDialog(activity, appInfo[0], dismissListener);
            dlg.show();
            return dlg;
        }
        return null;
    }



    /**
     * 대화창의 높이를 설정할 수 있도록 함.
     * @param full True - 대화창 높이를 화면 높이의 50%로 설정함. False - 원래 디자인된 남겨진 스크롤 영역의 높이로 설정함.
     */
    public void setScrollHeight(boolean full) {
        // scrollView is assigned in onCreate, which show() triggers, so call this only on a dialog
        // that has been shown, such as a non-null result of showNotice.
        scrollView.getLayoutParams().height = (full) ? (int)(ScreenMetrics.screenHeight * 0.5)
                : activity.getResources().getDimensionPixelSize(R.dimen.noticeDialogScrollPortHeight);
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDontLookAgain) {
            // Saves this dialog's version at once, so showNotice returns null until the app
            // version changes.
            PrefsUtils.putIntWithCommit("공지사항노출횟수", 0, false);
            PrefsUtils.putStringWithCommit("공지사항버전", version, true);
        }
        dismiss();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.notice_dialog, null);
        setContentView(view);
        scrollView = view.findViewById(R.id.scvContents);

        TextView txtNoticeTitle = view.findViewById(R.id.txtNoticeTitle);
        txtNoticeTitle.setPaintFlags(txtNoticeTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Counts a display each time the dialog is created; showNotice checks this count on the
        // next start.
        int notice = PrefsUtils.getInt("공지사항노출횟수", 0) + 1;
        PrefsUtils.putInt("공지사항노출횟수", notice);

        StringBuilder str = new StringBuilder();
        if (!BuildFlavor.isPlayBuild()) {
            int date = LunarCalendar.yyyymmdd;
            // The banner is added only while today's yyyymmdd id is not after the configured
            // start-date integer.
            if (date <= ResourceHelper.getInteger(R.integer.nbmBannerShowStartDate)) {
                String linkStr = "<a href=\"" + StoreLinks.getNbmFreeUrl() + "\">";
                str.append("<font color=#D81B60>※알림바 메모 출시</font><br>");
                str.append("&nbsp;<small>-개발자의 신규앱을 소개합니다.</small><br>");
                str.append("&nbsp;" + linkStr + "▶︎다운받기</a><br><br>");
                // Each img src is a drawable resource id written as a number; the same ids are
                // used in onWindowFocusChanged to set their bounds in htmlImageGetter.
                str.append(linkStr + "<img src=\"" + R.drawable.nbm_screen_intro_ko + "\"/></a><br>");
                str.append(linkStr + "<img src=\"" + R.drawable.nbm_ko_screen1 + "\"/></a>&nbsp;");
                str.append(linkStr + "<img src=\"" + R.drawable.nbm_ko_screen2 + "\"/></a>&nbsp;");
                str.append(linkStr + "<img src=\"" + R.drawable.nbm_ko_screen3 + "\"/></a><br><br>");
                hasBanner = true;
            }
        }

        Context context = HlcApplication.getOrAttachInstance(activity).getThemedContext();
        String noticeTxt = String.format(Locale.getDefault(), context.getString(R.string.noticeCurrVersion), context.getString(R.string.noticeDlgThisUpdateTxt));
        str.append(noticeTxt);
        String updateUrl = context.getString(R.string.noticeCurrVersionUrl);
        // With an update URL the detail text is formatted with it; otherwise a fixed detail string
        // is used.
        if (!CursorUtils.isNullOrEmpty(updateUrl)) {
            noticeTxt = String.format(context.getString(R.string.noticeUpdateDetail1), updateUrl);
        } else {
            noticeTxt = context.getString(R.string.noticeUpdateDetail2);
        }
        str.append(noticeTxt);

        noticeTxt = String.format(Locale.getDefault(), context.getString(R.string.noticeOldVersion), context.getString(R.string.noticeDlgOldUpdateTxt));
        str.append(noticeTxt);
        html = str.toString();
        htmlImageGetter = new HtmlImageGetter();

        contentView = view.findViewById(R.id.txtNoticeCtnt);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setClickable(true);
        contentView.setText(Html.fromHtml(html, htmlImageGetter, null));

        view.findViewById(R.id.btnDontLookAgain).setOnClickListener(this);
        view.findViewById(R.id.btnClose).setOnClickListener(this);

        setOnDismissListener(this);
        setCancelable(true);
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dismissListener != null) {
            // Every dismissal, whether by button, Back or outside tap, reports which = -1 to the
            // caller.
            dismissListener.onClick(this, -1);
        }
    }


    // 배너 이미지의 실제 크기를 창 너비에 맞춰 설정함.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasBanner && !imagesLoaded) {
            imagesLoaded = true;
            View rootView = getWindow().getDecorView();
            // The decor width is known only after layout; for a width of 1000 px the intro image
            // becomes 900 by 450 and each screenshot 280 by 420.
            float width = rootView.getWidth() * 0.9f;
            htmlImageGetter.setImageBounds(R.drawable.nbm_screen_intro_ko, (int) width, (int) (width * 0.5f));
            width = rootView.getWidth() * 0.28f;
            htmlImageGetter.setImageBounds(R.drawable.nbm_ko_screen1, (int) width, (int) (width * 1.5f));
            htmlImageGetter.setImageBounds(R.drawable.nbm_ko_screen2, (int) width, (int) (width * 1.5f));
            htmlImageGetter.setImageBounds(R.drawable.nbm_ko_screen3, (int) width, (int) (width * 1.5f));
            // The HTML is parsed again so the new bounds take effect.
            contentView.setText(Html.fromHtml(html, htmlImageGetter, null));
        }
    }
}
