/*
 * Shows a dialog that reports, as on/off switch images, whether the app may post notifications and
 * schedule exact alarms, with help buttons that open web pages through HlcWebActivity.
 * isNotificationPermissionMissing runs the same two checks as one static test, so callers can
 * decide whether to show the dialog at all. onCreate fills the layout, wires the buttons to
 * onClick and then calls updateSwitches, which reads the live grant state; the switch images are
 * refreshed only there. Taps on the switches do nothing here beyond reaching the optional extra
 * listener, which is called for every click onClick handles.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.svc.misc.HlcWebActivity;

import alarm.AlarmEvent;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.StyleRes;
import app.calendar.ViewIds;
import screen.ScreenMetrics;

public class AlarmPermissionDialog extends Dialog implements View.OnClickListener {
    /**
     * True on API 34 and above; only then is the full-screen section made visible and given its
     * text in onCreate.
     */
    private final boolean mFullScreenNotiSupported;
    /**
     * Used for strings and permission checks, and cast to Activity for HlcWebActivity, so the help
     * buttons need the dialog to be built with an Activity context.
     */
    private final Context mContext;
    private ImageView mRegNotiBarButton;
    private ImageView mSetExactButton;
    /**
     * Optional listener, called after the dialog's own handling for every click, including close
     * and the two switches.
     */
    private View.OnClickListener clickListener;
    public AlarmPermissionDialog(Context context) {
        super(context, StyleRes.ThemeDialogTransparent);
        this.mContext = context;
        this.mFullScreenNotiSupported  = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /**
     * Returns true when exact alarms cannot be scheduled, or, on API 33 and above, when
     * POST_NOTIFICATIONS is not granted. Below API 33 only the exact-alarm check counts. The
     * exact-alarm test runs first and decides the result whenever it fails.
     */
    public static boolean isNotificationPermissionMissing(Context context) {
        int api = Build.VERSION.SDK_INT;
        if (!AlarmEvent.canScheduleExact(context)) return true;

        if (api >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS permission check for Android 13+
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets each switch image from the current grant state. The notification switch always shows on
     * below API 33, where POST_NOTIFICATIONS is not a runtime permission. The exact-alarm switch
     * follows AlarmEvent.canScheduleExact. Both ImageViews must already have been found in
     * onCreate.
     */
    private void updateSwitches() {
        int api = Build.VERSION.SDK_INT;
        if (api >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                mRegNotiBarButton.setBackgroundResource(DrawableRes.btn_switch_on);
            } else {
                mRegNotiBarButton.setBackgroundResource(DrawableRes.btn_switch_off);
            }
        } else {
            mRegNotiBarButton.setBackgroundResource(DrawableRes.btn_switch_on);
        }
        if (AlarmEvent.canScheduleExact(mContext)) {
            mSetExactButton.setBackgroundResource(DrawableRes.btn_switch_on);
        } else {
            mSetExactButton.setBackgroundResource(DrawableRes.btn_switch_off);
        }
    }

    public void setExtraClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Help buttons open a web page titled with the notice string, and close dismisses the
        // dialog. The switch ids match none of these branches, so a switch tap reaches only the
        // extra listener.
        int id = v.getId();
        if (id == ViewIds.btnRegNotiBarHelp) {
            HlcWebActivity.start((Activity) mContext, mContext.getString(ResourceIds.notice), mContext.getString(ResourceIds.nCafeRegNotiBarPermissionHelpUrl));
        } else if (id == ViewIds.btnFullScreenHelp) {
            HlcWebActivity.start((Activity) mContext, mContext.getString(ResourceIds.notice), mContext.getString(ResourceIds.nCafeFullScreenIntentPermissionHelpUrl));
        } else if (id == ViewIds.btnClose) {
            dismiss();
        }
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cancel the dialog, and the cancel listener set below turns that
        // cancel into a close click.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(LayoutIds.ui_alarm_permission_dialog);

        final LinearLayout root = (LinearLayout) findViewById(ViewIds.lytRoot);
        // Each text block is a bold heading, a line break and the guide text, rendered as HTML by
        // ScreenMetrics.setHtmlText.
        String text = String.format("<b>%s</b><br>%s", mContext.getString(ResourceIds.notice), mContext.getString(ResourceIds.regNotibarPermissionGuide));
        ScreenMetrics.setHtmlText(root, ViewIds.txtRegNotiBar, text, true);

        text = String.format("<b>%s</b><br>%s", mContext.getString(ResourceIds.allowAlarmAndReminder), mContext.getString(ResourceIds.allowAlarmAndReminderPermission));
        ScreenMetrics.setHtmlText(root, ViewIds.txtSetExact, text, true);

        // Below API 34 the full-screen row keeps the visibility set in the layout, but its help
        // button is still wired further down.
        if (mFullScreenNotiSupported) {
            ((LinearLayout) findViewById(ViewIds.lytFullScreen)).setVisibility(View.VISIBLE);
            text = String.format("<b>%s</b><br>%s", mContext.getString(ResourceIds.fullScreenNoti), mContext.getString(ResourceIds.fullScreenNotiPermission));
            ScreenMetrics.setHtmlText(root, ViewIds.txtFullScreen, text, true);
        }

        mRegNotiBarButton = (ImageView) findViewById(ViewIds.btnRegNotiBarOnOff);
        mRegNotiBarButton.setOnClickListener(this);

        mSetExactButton = (ImageView) findViewById(ViewIds.btnSetExactOnOff);
        mSetExactButton.setOnClickListener(this);

        findViewById(ViewIds.btnRegNotiBarHelp).setOnClickListener(this);
        findViewById(ViewIds.btnFullScreenHelp).setOnClickListener(this);
        findViewById(ViewIds.btnClose).setOnClickListener(this);

        // Routing a cancel through the close button's click lets the extra listener see a cancel
        // exactly as it sees a tap on close.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                findViewById(ViewIds.btnClose).performClick();
            }
        });

        // Must come after the findViewById calls above, because it uses both switch fields.
        updateSwitches();
    }
}
