/*
 * Creates the IWXAPI the app uses. Its sendReq never opens WeChat: it starts the app's own
 * WXEntryActivity with a success response at once. The real SDK instead hands the request to
 * WeChat, and any answer follows what the user does there.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 */
public class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			if (appId == null) {
				return false;
			}
			// Tells WeChat (com.tencent.mm) of the app id by a broadcast.
			context.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER")
					.setPackage("com.tencent.mm").putExtra("appid", appId));
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (appId == null || !isWXAppInstalled() || !req.checkArgs()) {
				return false;
			}
			BaseResp resp = req.answer(context, appId);
			resp.transaction = req.transaction;
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			String pkg = context.getPackageName();
			Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtras(extras);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
				return false;
			}
			BaseResp resp = extras.getInt(BaseResp.KEY_TYPE) == SendAuth.TYPE ? new SendAuth.Resp()
					: new SendMessageToWX.Resp();
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		}
	}
}
