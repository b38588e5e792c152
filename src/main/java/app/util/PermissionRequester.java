/*
 * Asks for one runtime permission on behalf of a FragmentActivity, explaining it in a dialog and
 * reporting the outcome through granted and denied callbacks. When the permission is missing,
 * checkPermission shows the dialog; its OK button either launches the system request or opens the
 * app's settings screen. The system's answer arrives in the launcher callback registered in the
 * constructor, which runs the granted callback or shows the dialog again. After a trip to
 * settings, resumeAfterSettings checks the permission again so the granted callback can run once
 * the user has enabled it there.
 */
package app.util;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import alert.AlertBuilder;
import alert.DialogAction;
import app.calendar.ResourceIds;

public class PermissionRequester {
   private final FragmentActivity activity;
   private final String permission;
   private final int titleRes;
   private int messageRes;
   /**
    * requestPermission replaces both callbacks, and the handlers read these fields when they run,
    * so each request reports to its own callbacks.
    */
   private Runnable grantedCallback;
   private Runnable deniedCallback;
   /**
    * True only when the app settings screen was actually opened; while true, checkPermission runs
    * the granted callback once the permission is held.
    */
   private boolean rationaleShown;
   private final ActivityResultLauncher permissionLauncher;
   private boolean launchedRequest;

   public PermissionRequester(FragmentActivity activity, String permission, int titleRes, int messageRes,
                              Runnable grantedCallback, Runnable deniedCallback) {
      this.activity = activity;
      this.permission = permission;
      this.titleRes = titleRes;
      this.messageRes = messageRes;
      this.grantedCallback = grantedCallback;
      this.deniedCallback = deniedCallback;
      // The androidx activity result API requires registration before the activity is started, so
      // this object must be built early, typically in onCreate.
      this.permissionLauncher = activity.registerForActivityResult(
              new ActivityResultContracts.RequestPermission(),
              new ActivityResultCallback<Boolean>() {
                 @Override
                 public void onActivityResult(Boolean granted) {
                    // The Boolean is unboxed here; the RequestPermission contract delivers the
                    // user's answer as true or false.
                    if (granted) {
                       if (PermissionRequester.this.grantedCallback != null) {
                          PermissionRequester.this.grantedCallback.run();
                       }
                    } else {
                       // After a refusal the same explanation dialog is shown again, and it is
                       // built with cancelable set to false.
                       new AlertBuilder.DialogBuilder(PermissionRequester.this.activity)
                               .title(PermissionRequester.this.titleRes)
                               .content(PermissionRequester.this.messageRes)
                               .positiveText(ResourceIds.ok)
                               .onPositive(new AlertBuilder.SingleButtonCallback() {
                                  @Override
                                  public void onClick(AlertBuilder dialog, DialogAction which) {
                                     // When the system would no longer show a rationale, a new
                                     // request would not prompt the user, so OK sends them to the
                                     // app settings instead.
                                     boolean needsSettings = !ActivityCompat.shouldShowRequestPermissionRationale(
                                             PermissionRequester.this.activity, PermissionRequester.this.permission
                                     );
                                     if (needsSettings) {
                                        boolean opened = AppIntents.openAppSettings(PermissionRequester.this.activity);
                                        // If settings could not be opened the flag stays false,
                                        // and a later resumeAfterSettings does nothing.
                                        PermissionRequester.this.rationaleShown = opened;
                                        PermissionRequester.this.launchedRequest = false;
                                     } else {
                                        PermissionRequester.this.permissionLauncher.launch(PermissionRequester.this.permission);
                                        PermissionRequester.this.launchedRequest = true;
                                        PermissionRequester.this.rationaleShown = false;
                                     }
                                  }
                               })
                               .negativeText(ResourceIds.cancel)
                               .onNegative(new AlertBuilder.SingleButtonCallback() {
                                  @Override
                                  public void onClick(AlertBuilder dialog, DialogAction which) {
                                     if (PermissionRequester.this.deniedCallback != null) {
                                        PermissionRequester.this.deniedCallback.run();
                                     }
                                  }
                               })
                               .cancelable(false)
                               .show();
                    }
                 }
              }
      );
   }

   /**
    * Returns false whenever the dialog is shown, and the answer then arrives through the
    * callbacks. If the permission is already held it returns true, running grantedCallback only
    * after a return from settings.
    */
   public boolean checkPermission() {
      if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
         // Read once, before the dialog is shown, so the OK handler acts on the state at check
         // time.
         boolean needsSettings = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
         new AlertBuilder.DialogBuilder(activity)
                 .title(titleRes)
                 .content(messageRes)
                 .positiveText(ResourceIds.ok)
                 .onPositive(new AlertBuilder.SingleButtonCallback() {
                    @Override
                    public void onClick(AlertBuilder dialog, DialogAction which) {
                       if (needsSettings) {
                          boolean opened = AppIntents.openAppSettings(PermissionRequester.this.activity);
                          PermissionRequester.this.rationaleShown = opened;
                       } else {
                          PermissionRequester.this.permissionLauncher.launch(PermissionRequester.this.permission);
                          PermissionRequester.this.launchedRequest = true;
                          PermissionRequester.this.rationaleShown = false;
                       }
                    }
                 })
                 .negativeText(ResourceIds.cancel)
                 .onNegative(new AlertBuilder.SingleButtonCallback() {
                    @Override
                    public void onClick(AlertBuilder dialog, DialogAction which) {
                       if (PermissionRequester.this.deniedCallback != null) {
                          PermissionRequester.this.deniedCallback.run();
                       }
                    }
                 })
                 .cancelable(false)
                 .show();
         return false;
      }
      if (rationaleShown && grantedCallback != null) {
         grantedCallback.run();
      }
      return true;
   }

   public boolean requestPermission(Runnable granted, Runnable denied) {
      grantedCallback = granted;
      deniedCallback = denied;
      return checkPermission();
   }

   /**
    * rationaleShown is cleared only after checkPermission, which needs it still true to run the
    * granted callback. Returns whether a return from settings was pending.
    */
   public boolean resumeAfterSettings() {
      if (rationaleShown) {
         checkPermission();
         rationaleShown = false;
         return true;
      }
      return false;
   }

   public void setMessageRes(int messageRes) {
      this.messageRes = messageRes;
   }
}
