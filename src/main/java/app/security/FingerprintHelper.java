/*
 * Keeps one shared helper that checks fingerprint readiness and starts authentication. isReady
 * refreshes status on every call, so getStatus reflects the last check. authenticate runs that
 * check itself and stores the CancellationSignal it starts with. release uses that signal to stop
 * a running scan before dropping the instance.
 */
package app.security;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.valdarex.hlc.base.application.HlcApplication;

/**
 * Fingerprint check and authentication over the platform's FingerprintManager. isReady (also
 * called isAvailable) records why fingerprints cannot be used in getStatus().
 */
public final class FingerprintHelper {

    public enum FingerprintStatus {
        Ready,
        NotSupported,
        NotSettingFingerprint,
        NotRegistFingerprint
    }

    private static FingerprintHelper instance;

    /**
     * NotSupported until isReady first runs.
     */
    private FingerprintStatus status = FingerprintStatus.NotSupported;
    private CancellationSignal cancellationSignal;

    public static FingerprintHelper getInstance() {
        if (instance == null) instance = new FingerprintHelper();
        return instance;
    }

    /** Cancels a running authentication and drops the instance. */
    public static void release() {
        if (instance != null && instance.cancellationSignal != null) {
            instance.cancellationSignal.cancel();
        }
        instance = null;
    }

    public FingerprintStatus getStatus() {
        return status;
    }

    private static FingerprintManager manager(Context context) {
        // Below API 23 there is no manager, and isReady reports that as NotSupported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getSystemService(FingerprintManager.class) : null;
    }

    /** True when the device has the hardware, a secure lock screen and an enrolled fingerprint. */
    public boolean isReady(Context context) {
        final FingerprintManager fm = manager(context);
        // The checks run in order and the first failure decides. A device with the hardware but no
        // secure lock screen reports NotSettingFingerprint even if fingerprints are enrolled.
        if (fm == null || !fm.isHardwareDetected()) {
            status = FingerprintStatus.NotSupported;
        } else if (!((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure()) {
            status = FingerprintStatus.NotSettingFingerprint;
        } else if (!fm.hasEnrolledFingerprints()) {
            status = FingerprintStatus.NotRegistFingerprint;
        } else {
            status = FingerprintStatus.Ready;
        }
        return status == FingerprintStatus.Ready;
    }

    public boolean isAvailable(Context context) {
        return isReady(context);
    }

    /** Starts authentication; false when fingerprints cannot be used now. */
    public boolean authenticate(FingerprintManager.AuthenticationCallback callback) {
        final HlcApplication app = HlcApplication.getInstance();
        // Uses the application context, so authentication needs no activity. If there is no
        // application instance, the call returns false.
        final Context context = app != null ? app.getAppContext() : null;
        if (context == null || !isReady(context)) {
            return false;
        }
        // A new signal is made for each attempt, and only the latest one is kept for release.
        cancellationSignal = new CancellationSignal();
        // No crypto object, flags 0 and no handler are passed; results go to callback.
        manager(context).authenticate(null, cancellationSignal, 0, callback, null);
        return true;
    }
}
