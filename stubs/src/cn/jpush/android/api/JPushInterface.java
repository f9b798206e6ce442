package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK (not served by any registry); only the members the app calls.
 * There is no push service here: it keeps whether init ran and logs the session calls in debug mode.
 */
public class JPushInterface {
	/** Extras of a notification intent, as NotifyActivity reads them. */
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** Action of the broadcast (category: the app's package) that tells the app a notification was opened. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static final String TAG = "JPushInterface";
	private static boolean sDebug;
	private static boolean sInited;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		sInited = true;
		log("init", context);
	}

	public static void onResume(Context context) {
		log("onResume", context);
	}

	public static void onPause(Context context) {
		log("onPause", context);
	}

	private static void log(String what, Context context) {
		if (!sInited) {
			Log.w(TAG, what + " before init");
		} else if (sDebug) {
			Log.d(TAG, what + " " + context.getClass().getSimpleName());
		}
	}
}
