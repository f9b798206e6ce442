/*
 * Opens the content a push notification points to, then closes itself. It reads type and id from
 * the notification's JSON extra. If the app already has a live task, it opens the matching detail
 * screen directly. Otherwise it starts the splash screen with type and id so that launch can route
 * there.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = getIntent().getExtras();
			String message = extras.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject obj = new JSONObject(message);
				// optInt and optString fall back to 0 and an empty string. A missing id therefore
				// ends here, and a missing type opens no detail screen when the app is running.
				int type = obj.optInt("type");
				String id = obj.optString("id");
				if (TextUtils.isEmpty(id)) {
					finish();
					return;
				}
				
				if (isRunning(this)) {
					if (type == 2) {
						Intent articleIntent = new Intent(this,ArticleDetailActivity.class);
						articleIntent.putExtra("id", id);
						// CLEAR_TOP removes the activities above an existing instance of the
						// target, so that instance comes to the front.
						articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(articleIntent);
					} else if (type == 3) {
						Intent haiyouIntent = new Intent(this,HaiyouDetailActivity.class);
						haiyouIntent.putExtra("id", id);
						haiyouIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(haiyouIntent);
					}
				} else {
					
					Intent splashIntent = new Intent(this,SplashActivity.class);
					splashIntent.putExtra("id", id);
					splashIntent.putExtra("type", type);
					startActivity(splashIntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
	
	// 应用的任务中已有多个 Activity 时视为正在运行
	private static boolean isRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		boolean isAppRunning = false;
		final String MY_PKG_NAME = context.getPackageName();
		// Only the first task belonging to this package decides, and its activity count alone sets
		// the result.
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				if (info.numActivities > 1) {
					isAppRunning = true;
				}
				break;
			}
		}
		return isAppRunning;
	}
}
