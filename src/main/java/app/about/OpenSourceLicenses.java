/*
 * Shows the open-source licence list in a plain dialog with a single OK button.
 */
package app.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.dialog.DialogHelper;
import app.util.ResourceHelper;

/**
 * Lists the open-source libraries the app is built with and their licences.
 */
public final class OpenSourceLicenses {

    /**
     * Holds only the static show method, so it is never instantiated.
     */
    private OpenSourceLicenses() {
    }

    /**
     * Joins the licence array with a blank line between entries. The OK button has no listener and
     * only closes the dialog.
     */
    public static void show(Activity activity) {
        new AlertDialog.Builder(activity, DialogHelper.getTheme(activity))
                .setTitle(ResourceIds.opensourceLicense)
                .setMessage(TextUtils.join("\n\n", ResourceHelper.getStringArray(SolarTermIds.opensource_licenses)))
                .setPositiveButton(ResourceIds.ok, null)
                .show();
    }
}
