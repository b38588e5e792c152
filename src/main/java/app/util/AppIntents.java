/*
 * Wraps Android intents to start activities, the app's settings page, web links, share sheets and
 * mail composers. Most starters go through the private start helper, which catches
 * ActivityNotFoundException, logs it and returns false instead of throwing. buildEmail assembles
 * the mail intent, and sendGmail and sendEmailChooser then send it to Gmail or to a chooser.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the app's own screens and the system's: settings, web pages, e-mail, sharing and
 * runtime permissions.
 */
public final class AppIntents {
    private AppIntents() {
    }

    /** The class of the given name, or null when the app has none. */
    public static Class<?> loadAppClass(String className) {
        try {
            // Class.forName also runs the class's static initialisers. An unknown name is logged
            // and gives null.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    public static void startActivityNewTask(Context context, Class<?> activityClass) {
        // A null class, such as loadAppClass returns, is ignored.
        if (activityClass == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK lets a non-activity context, such as the application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the launcher screen in a fresh task; the caller then ends the process. */
    public static void restartAppClean(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Nothing starts when the package has no launch intent.
        if (launch != null && launch.getComponent() != null) {
            // makeRestartActivityTask clears the existing task, so the launcher screen becomes its
            // root.
            activity.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        }
    }

    public static boolean startIntentWithResult(Activity activity, Intent intent, int requestCode, int enterAnim, int exitAnim) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.logException(e);
            return false;
        }
        // Passing 0 for both animations keeps the default transition.
        if (enterAnim != 0 || exitAnim != 0) {
            // Applied only after a successful start, since a failed one has already returned
            // above.
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
        return true;
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /** Opens this app's page in the system settings. */
    public static boolean openAppSettings(Activity activity) {
        // The "package" URI selects this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        return start(activity, intent);
    }

    public static void openUrl(Activity activity, String url) {
        // The outcome is ignored; with no browser, the failure is only logged.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // An empty array counts as all permissions granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Whether the user agreed to a permission explanation, as stored under prefKey. */
    public static boolean isPermissionGranted(Context context, String prefKey) {
        // Reads a stored flag, not the system grant, so it is false until something writes true
        // under prefKey.
        PrefsUtils.init(context);
        return PrefsUtils.getBoolean(prefKey, false);
    }

    /** Shares files of the app's storage through a chooser. */
    public static void shareFiles(Activity activity, String mimeType, String chooserTitle, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        // FileProvider needs the authority to match a provider declared for this app and each path
        // to lie under one of its configured roots; otherwise getUriForFile throws.
        String authority = activity.getPackageName() + ".files";
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(activity, authority, new File(path)));
        }
        // One file uses ACTION_SEND with a single stream; zero or several files use
        // ACTION_SEND_MULTIPLE with a list.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the receiving app read the content URIs without holding its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    /** Shares texts, one per line, through a chooser. */
    public static void shareTexts(Activity activity, String mimeType, String chooserTitle, ArrayList<String> texts) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        // Example: "a" and "b" give the text "a\nb", and an empty list gives empty text.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", texts));
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    private static Intent buildEmail(String[] to, String[] cc, String[] bcc, String subject, String body,
                                     boolean html, ArrayList<Uri> attachments) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type narrows the choice to apps that handle mail.
        intent.setType("message/rfc822");
        // Null address arrays are left out of the intent.
        if (to != null) intent.putExtra(Intent.EXTRA_EMAIL, to);
        if (cc != null) intent.putExtra(Intent.EXTRA_CC, cc);
        if (bcc != null) intent.putExtra(Intent.EXTRA_BCC, bcc);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // With html true, the body is parsed into styled text; otherwise it is sent as plain text.
        intent.putExtra(Intent.EXTRA_TEXT, html ? Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY) : body);
        // Attachments and the read grant are added only for a non-empty list.
        if (attachments != null && !attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /** Writes the mail in Gmail; false when Gmail is not installed. */
    public static boolean sendGmail(Activity activity, String[] to, String[] cc, String[] bcc, String subject, String body,
                                    boolean html, ArrayList<Uri> attachments) {
        Intent intent = buildEmail(to, cc, bcc, subject, body, html, attachments);
        intent.setPackage("com.google.android.gm");
        // Returns false without starting anything when no installed Gmail activity handles the
        // intent.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        return start(activity, intent);
    }

    /** Lets the user pick the mail app. */
    public static void sendEmailChooser(Activity activity, String[] to, String[] cc, String[] bcc, String subject, String body,
                                        boolean html, String chooserTitle, ArrayList<Uri> attachments) {
        start(activity, Intent.createChooser(buildEmail(to, cc, bcc, subject, body, html, attachments), chooserTitle));
    }
}
