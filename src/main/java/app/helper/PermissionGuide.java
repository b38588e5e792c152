/*
 * Shows the permission explanation screen as an animated fragment whose behaviour depends on a
 * mode kept in its arguments. show stores the mode and adds the fragment. onCreateView reads the
 * mode back, as 0 when absent, to choose the title and the button's label. onClick either opens
 * the system app settings or slides the fragment away. On destruction the fragment reports adShown
 * and resultIntent to the listener given to show, provided the activity is still alive.
 */
package app.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;

import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.util.AppIntents;
import ui.ToolbarBuilder;

/**
 * The permissions guide as a fragment (the screen of HlcPermissionGuideActivity, same layout):
 * mode 0 explains the permissions and its button closes, mode 1 opens the app's settings.
 */
public final class PermissionGuide extends BaseFragment implements View.OnClickListener {

    private int permissionMode;

    public static PermissionGuide show(HlcBaseFragmentActivity activity, int mode, ResultListener listener) {
        final Bundle args = new Bundle();
        // The same key is read back in onCreateView.
        args.putInt("912379322350", mode);
        return (PermissionGuide) FragmentUtils.addFragmentAnimated(activity, args, new PermissionGuide(), listener,
                AnimIds.activity_backfadeleftin_open, AnimIds.activity_slide_out_right);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutIds.permission_activity, container, false);
        // Once initialized is set, no view is returned.
        if (initialized) return null;
        permissionMode = getArguments() != null ? getArguments().getInt("912379322350", 0) : 0;

        final ToolbarBuilder toolbar = new ToolbarBuilder(activity, (ViewGroup) root.findViewById(ViewIds.lytPermissions), this);
        toolbar.setTitle(permissionMode == 0 ? ResourceIds.permissionsGuide : ResourceIds.PermissionsSettings);
        toolbar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);

        ((TextView) root.findViewById(ViewIds.txtPermissionNotice)).setText(
                String.format(getString(ResourceIds.guideToAllowPermissions), getString(ResourceIds.app_name)));
        // On API 33 and later the storage line is relabelled with the photos-and-videos text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ((TextView) root.findViewById(ViewIds.txtReadStorage1)).setText(ResourceIds.photosAndVideos);
        }
        final TextView txtPermissionAlarm = (TextView) root.findViewById(ViewIds.txtPermissionAlarm);
        // Appends the Android 13 note in parentheses on every API level.
        txtPermissionAlarm.setText(txtPermissionAlarm.getText() + "\n(" + getString(ResourceIds.android13Over) + ")");

        final Button button = (Button) root.findViewById(ViewIds.btnConfirmOrSettings);
        if (permissionMode == 1) {
            button.setText(ResourceIds.gotoSettings);
        }
        button.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the button in mode 1 opens settings. Every other click that reaches this listener,
        // including that button in mode 0, removes the fragment.
        if (v.getId() == ViewIds.btnConfirmOrSettings && permissionMode == 1) {
            AppIntents.openAppSettings(activity);
        } else {
            FragmentUtils.removeFragmentSlideDown(activity, this);
        }
    }

    @Override
    public void onDestroy() {
        // The result is skipped when there is no listener or the activity is gone.
        if (callback != null && isActivityAlive()) {
            callback.onResult(adShown, resultIntent);
        }
        super.onDestroy();
    }
}
