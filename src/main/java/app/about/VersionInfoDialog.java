/*
 * Builds a platform AlertDialog that shows the app's version name and code, marked by build
 * flavor; the caller is responsible for showing it.
 */
package app.about;

import android.app.Activity;
import android.app.AlertDialog;

import app.calendar.DrawableRes;
import app.calendar.ResourceIds;
import app.constants.BuildFlavor;
import app.dialog.DialogHelper;
import app.util.CursorUtils;

/**
 * The version dialog of the settings screen: the app's name, version name and code, and the
 * build (P for the paid build, F for the free one).
 */
public final class VersionInfoDialog extends AlertDialog {

    public VersionInfoDialog(Activity activity) {
        super(activity, DialogHelper.getTheme(activity));
        // Index 0 holds the version name and index 1 the code, giving a message ending in
        // something like ": V2.1 (P57)" for the paid build.
        final String[] version = CursorUtils.getAppVersion(activity);
        setIcon(DrawableRes.ic_launcher);
        setTitle(ResourceIds.app_name);
        setMessage(activity.getString(ResourceIds.word_current_version) + ": V" + version[0]
                + " (" + (BuildFlavor.isPro() ? "P" : "F") + version[1] + ")");
        // With a null listener, the button only closes the dialog.
        setButton(BUTTON_POSITIVE, activity.getString(ResourceIds.ok), (OnClickListener) null);
    }
}
