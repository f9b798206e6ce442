package com.norvefen.xysj.android.share;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.utils.ToastUtil;

/**
 * WeChat sign-in and web page shares through one registered IWXAPI. WeChat answers both at
 * wxapi.WXEntryActivity, which hands the intent back to handleIntent.
 */
public class WeiXinHelper {
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static WeiXinHelper mInstance;

	private IWXAPI mApi;

	private WeiXinHelper() {
	}

	public static WeiXinHelper getInstance() {
		if (mInstance == null) {
			synchronized (WeiXinHelper.class) {
				if (mInstance == null) {
					mInstance = new WeiXinHelper();
				}
			}
		}
		return mInstance;
	}

	private IWXAPI getApi() {
		if (mApi == null) {
			mApi = WXAPIFactory.createWXAPI(AppContext.getInstance(), APP_ID);
			mApi.registerApp(APP_ID);
		}
		return mApi;
	}

	/**
	 * Asks WeChat to sign in; the token arrives at WXEntryActivity, which saves it as "wx_token".
	 * False (after a toast when WeChat is missing) if the request did not go out.
	 */
	public boolean sendAuth(Context context) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		return send(context, req);
	}

	/**
	 * Shares a web page to a friend, or to the timeline when timeline is true.
	 */
	public void sendWXWebpageMessage(Context context, String url, String title,
			String desc, boolean timeline) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		send(context, req);
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return getApi().handleIntent(intent, handler);
	}

	private boolean send(Context context, BaseReq req) {
		if (!getApi().isWXAppInstalled()) {
			ToastUtil.showText(context, "请安装微信");
			return false;
		}
		return mApi.sendReq(req);
	}
}
