package com.norvefen.xysj.android.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The one place the screens report analytics through: event ids and page sessions go to the agent.
 */
public class UmengEventWraper {

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void updateOnlineConfig(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
}
