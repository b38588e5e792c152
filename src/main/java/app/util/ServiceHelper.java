package app.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.List;

public abstract class ServiceHelper
{
	/**
	 * Kiểm tra xem một service có đang chạy ở thiết bị hay không
	 * @param context Application context
	 * @param clazz Class của service cần kiểm tra
	 * @return True nếu đang chạy, false nếu không chạy
	 */
	public static boolean isServiceRunning(Context context, Class clazz)
	{
		// Missing arguments are treated as "not running" instead of throwing.
		if (context == null || clazz == null)
			return false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String className = clazz.getName();
		// Duyệt qua danh sách service đang chạy để kiểm tra
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo serviceInfo : services) {
			// Compares only class names, so a service with the same class in another package
			// process also matches.
			if (className.equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Đặt lịch chạy một service định kỳ
	 * @param context Application context
	 * @param clazz Class của service cần chạy
	 * @param millis Khoảng thời gian (milliseconds)
	 * @param requestCode Mã request code để phân biệt các service của app
	 * @return True nếu đã đặt lịch, false nếu tham số không hợp lệ
	 */
	public static boolean scheduleRepeatingService(Context context, Class clazz, long millis, int requestCode)
	{
		if (context == null || clazz == null || millis <= 0)
			return false;
		Intent intent = new Intent(context, clazz);
		// The same flags plus the same requestCode and Intent give back the same PendingIntent, which is
		// what lets cancel below remove an earlier schedule.
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Hủy lịch cũ của cùng PendingIntent
		alarmManager.cancel(pendingIntent);
		// Đặt lịch mới
		alarmManager.setInexactRepeating(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + millis,
				millis,
				pendingIntent);
		// First run is one interval from now, not immediately; inexact repeating lets the system
		// batch and shift the runs.
		return true;
	}
}
