/*
 * Own HlcAllTodayWidget provider class, so its updates reach only its instances.
 */
package com.valdarex.hlc.svc.etc.widget;

public final class HlcDayWidget5x6 extends HlcAllTodayWidget {}
