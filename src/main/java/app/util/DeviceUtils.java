package app.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatDelegate;

import com.valdarex.hlc.base.application.HlcApplication;

import java.lang.reflect.Field;

public abstract class DeviceUtils
{
    /**
     * Lấy phiên bản hệ điều hành
     * @return Tên trường trong Build.VERSION_CODES, ví dụ: R, S, TIRAMISU..., hoặc "Unknown"
     */
    public static String getReleaseName()
    {
        // Returned when no constant in VERSION_CODES equals SDK_INT, for example on a newer
        // platform than the library knows.
        String name = "Unknown";
        // Lấy tất cả các trường tĩnh trong Build.VERSION_CODES
        Field[] fields = Build.VERSION_CODES.class.getFields();
        // So sánh sdk level với giá trị của các trường
        for (Field field: fields)
        {
            String fieldName = field.getName();
            try {
                // The fields are static, so the object argument is ignored; a non-int field throws
                // and is only logged.
                int fieldValue = field.getInt(new Object());
                if (fieldValue == Build.VERSION.SDK_INT) {
                    // No break: if several constants share the same value, the last one in the
                    // field array wins.
                    name = fieldName;
                }
            }
            catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return name;
    }


    /**
     * Lấy tên gói ứng dụng
     * @param context Màn hình hay ứng dụng đang gọi tới
     * @return Tên gói của ứng dụng, hoặc null nếu có lỗi xảy ra
     */
    public static String getAppPackageName(Context context)
    {
        try {
            // Looking up this app's own package, so NameNotFoundException should not occur in
            // practice.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }
        return null;
    }


    /**
     * Kiểm tra xem ứng dụng có được bỏ qua tối ưu hóa pin hay không
     * @param context Màn hình hay ứng dụng đang gọi tới
     * @return Trả về false nếu bị hạn chế hoạt động nền, ngược lại (được bỏ qua tối ưu hóa pin hoặc context null) trả về true
     */
    public static boolean isIgnoringBatteryOptimizations2(Context context)
    {
        if (context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // True means the app is exempt from Doze/background limits; a null context is treated
            // as not restricted.
            return pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return true;
    }


    /**
     * Kiểm tra xem thiết bị có đang bật chế độ tối hay không (dưới Android 10 dựa vào chế độ tiết kiệm pin)
     * @param context Màn hình hay ứng dụng đang gọi tới
     * @return True nếu đang bật chế độ tối, false nếu đang tắt
     */
    public static boolean isDarkMode(Context context)
    {
        Resources resources = context.getResources();
        if (resources == null) {
            return false;
        }
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+ exposes night mode directly.
            return config.isNightModeActive();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int currentMode = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // On API 29 the night bits of uiMode are masked out; UI_MODE_NIGHT_UNDEFINED counts as
            // not dark.
            return currentMode == Configuration.UI_MODE_NIGHT_YES;
        }
        else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Before API 29 there is no system dark setting, so battery saver mode stands in for
            // it.
            return powerManager.isPowerSaveMode();
        }
    }


    /**
     * Kiểm tra xem thiết bị có phải là tablet hay không
     * @param context Màn hình hay ứng dụng đang gọi tới
     * @return True nếu cạnh ngắn của màn hình (tính theo inch, làm tròn xuống) lớn hơn 2
     */
    public static boolean isTablet(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side is used so the result does not change with orientation.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        float diagonalInchs = width / metrics.densityDpi;
        return diagonalInchs > 2.0f;
    }


    /**
     * Bật chế độ tối
     * @param enabled True bật chế độ tối, false là tắt chế độ tối
     */
    public static void setNightMode(Context context, boolean enabled)
    {
        int mode = enabled ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // On API 31+ the system stores the app's night mode itself, surviving restarts.
            uiModeManager.setApplicationNightMode(mode);
        }
        else {
            // Before API 31 only AppCompat activities follow this, and only for the current
            // process.
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }


    /**
     * Cho phép thiết bị thay đổi chế độ tối tự động khi cần thiết
     */
    public static void resetNightMode(Context context)
    {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Each branch picks the automatic mode that exists on that API level.
            uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        else {
            // Below API 29 there is no system dark setting, so night follows battery saver,
            // matching isDarkMode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
        }
    }


    /**
     * Chuyển màu nội dung của status bar sang màu sáng hoặc tối
     * @param activity Màn hình cần đổi status bar
     * @param application Ứng dụng, dùng để biết theme tối hay sáng
     */
    public static void setStatusBarLight(Activity activity, HlcApplication application)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                if (application.isDarkTheme()) {
                    // Clearing the flag gives light icons for a dark theme; the mask limits the
                    // change to the status bar.
                    controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
                else {
                    controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
            }
        }
        else {
            View decorView = activity.getWindow().getDecorView();
            if (application.isDarkTheme()) {
                // Resets all other system UI visibility flags too, not only the light status bar
                // flag.
                decorView.setSystemUiVisibility(0);
            }
            else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

}
