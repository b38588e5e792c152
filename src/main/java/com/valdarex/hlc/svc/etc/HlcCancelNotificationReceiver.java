/*
 * Cancels one notification by the id carried in the broadcast.
 */
package com.valdarex.hlc.svc.etc;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Removes the alarm notification whose id HlcAlarmViewActivity sends once the alarm screen is open.
 */
public final class HlcCancelNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Without the extra the id is 0, so notification 0 is cancelled.
		final int notificationId = intent.getIntExtra("60917505", 0);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}
}
