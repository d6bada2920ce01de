/*
 * Stand-in for Baidu mobile stat's StatService: the analytics service can't be had here, so it keeps
 * the settings and the session events it is given, and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
	public static int sessionTimeOut;
	public static int logSenderDelayed;
	public static SendStrategyEnum sendStrategy;
	public static int timeInterval;
	public static boolean onlyWifi;
	public static final List<String> events = new ArrayList<>();

	public static void setSessionTimeOut(final int seconds) {
		sessionTimeOut = seconds;
	}

	public static void setLogSenderDelayed(final int seconds) {
		logSenderDelayed = seconds;
	}

	public static void setSendLogStrategy(final Context context, final SendStrategyEnum strategy, final int interval,
			final boolean wifiOnly) {
		sendStrategy = strategy;
		timeInterval = interval;
		onlyWifi = wifiOnly;
	}

	public static void onResume(final Context context) {
		events.add("onResume " + context.getClass().getName());
	}

	public static void onPause(final Context context) {
		events.add("onPause " + context.getClass().getName());
	}
}
