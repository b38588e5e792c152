package com.valdarex.hlc.svc.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.PrefsUtils;

/**
 * <p>Power 연결 액션을 수신하는 리시버.
 * <ul>
 * <li>반복 작업 알람이 예약되어 있지 않으면 다시 예약한다.</li>
 * <li>최근 수신 시간을 기록한다.</li>
 * </ul>
 */
public final class HlcPowerConnectionReceiver extends BroadcastReceiver
{
	@Override // BroadcastReceiver
	public void onReceive(final Context receiverContext, final Intent intent)
	{
		// 1. context 설정
		Context context = receiverContext.getApplicationContext();
		// Falls back to the receiver context when there is no application context.
		if (context == null) context = receiverContext; // using application context

		// 2. prefs 초기화
		if (PrefsUtils.getPrefs() == null) PrefsUtils.init(context);

		try {
			// 3. 알람 재개
			if (!HlcRepeatWorkerReceiver.isNextAlarmLater(context)) {
				HlcRepeatWorkerReceiver.scheduleNow(context);
			}
		}
		catch (Exception e) {
			// ignore
		}

		// 4. 최종 실행시간 기록
		PrefsUtils.putLongWithCommit("613197571", System.currentTimeMillis(), true);
	}
}
