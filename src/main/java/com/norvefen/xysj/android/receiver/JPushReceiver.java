package com.norvefen.xysj.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.norvefen.xysj.android.ui.NotifyActivity;

/**
 * Hands a JPush notification that the user opened, with its extras, to NotifyActivity; other
 * actions are ignored.
 */
public class JPushReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent notify = new Intent(context, NotifyActivity.class);
			notify.putExtras(intent);
			notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notify);
		}
	}
}
