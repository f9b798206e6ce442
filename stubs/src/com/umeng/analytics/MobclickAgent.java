package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (not served by any registry); only the members the app calls.
 * Nothing is sent: events are counted in memory and written to the log.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Integer> sCounts = new HashMap<String, Integer>();

	public static synchronized void onEvent(Context context, String eventId) {
		Integer n = sCounts.get(eventId);
		n = n == null ? 1 : n + 1;
		sCounts.put(eventId, n);
		Log.d(TAG, "event " + eventId + " #" + n);
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "online config: none in the stand-in");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "page start " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "page end " + context.getClass().getSimpleName());
	}
}
