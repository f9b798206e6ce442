package com.norvefen.xysj.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.utils.ToastUtil;

public class SinaWeiboHelper {

	public static String SHARE_URL = "http://app.example/index.php";

	static SinaWeiboHelper mInstance;
	/** 微博 Web 授权类，提供登陆等功能 */
	private AuthInfo mWeiboAuth;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	/** The activity that mSsoHandler was built for. */
	private Activity mSsoActivity;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	private SinaWeiboHelper() {
	}

	/**
	 * Drops the shared instance so the next getInstance builds a fresh helper. mWeiboShareAPI is
	 * left as it is on this object.
	 */
	public void clear() {
		mInstance = null;
		mWeiboAuth = null;
		mSsoHandler = null;
	}

	public static SinaWeiboHelper getInstance() {
		if (mInstance == null) {
			synchronized (SinaWeiboHelper.class) {
				if (mInstance == null) {
					mInstance = new SinaWeiboHelper();
				}
			}
		}
		return mInstance;
	}

	/**
	 * The auth info is built once per helper; the SSO handler is built again for each new activity
	 * passed in. Authorization starts only when the Weibo app is installed and no valid stored token
	 * exists.
	 */
	public void ssoAuth(Activity activity, WeiboAuthListener listener) {
		if (mWeiboAuth == null) {
			mWeiboAuth = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
		}

		if (mSsoHandler == null || mSsoActivity != activity) {
			mSsoHandler = new SsoHandler(activity, mWeiboAuth);
			mSsoActivity = activity;
		}
		if (!mSsoHandler.isWeiboAppInstalled()) {
			ToastUtil.showText(AppContext.getInstance(), "请安装微博");
		} else if (!isWeiboAuth(activity)) {
			mSsoHandler.authorize(new AuthListener(listener));
		}
	}

	/**
	 * mWeiboShareAPI is only created in sendMultiMessage; before a share there is no answer to
	 * receive, so nothing is done.
	 */
	public void onNewIntent(Intent intent, IWeiboHandler.Response response) {
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, response);
		}
	}

	/**
	 * The response is only handled when savedInstanceState is non-null, that is, when the activity
	 * is being re-created, and a share has created mWeiboShareAPI.
	 */
	public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response,
			Bundle savedInstanceState) {
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		if (savedInstanceState != null && mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, response);
		}
	}

	private void registerApp() {
		// 将应用注册到微博客户端
		mWeiboShareAPI.registerApp();
	}

	/**
	 * 检测Token是否有效
	 * 
	 * @param context
	 *            为应用程序的Context
	 * @return 如果token有效返回true 否则返回false
	 */
	public boolean isWeiboAuth(Context context) {
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(context);
		// A missing stored token counts as not authorized.
		return token != null && token.isSessionValid();
	}

	/**
	 * 分享文本、图片和网页组成的多媒体消息
	 */
	public void sendMultiMessage(Activity activity, String url, String title,
			String desc, Bitmap bitmap, WeiboAuthListener listener) {
		// ssoAuth runs first so mSsoHandler is non-null below. The share request is sent in this
		// same call, without waiting for authorization to finish.
		ssoAuth(activity, listener);

		if (!mSsoHandler.isWeiboAppInstalled()) {
			ToastUtil.showText(AppContext.getInstance(), "请安装微博");
		} else {
			if (mWeiboShareAPI == null) {
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
						AppContext.getInstance(), APP_KEY);
			}
			// Registration runs before every send, not just once.
			registerApp();
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = getTextObj(desc);
			weiboMessage.imageObject = getImageObj(bitmap);
			weiboMessage.mediaObject = getWebpageObj(url, title, desc, bitmap);
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds tags each request, so two sends in the same
			// millisecond share a tag.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(activity, request);
		}
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String txt) {
		TextObject textObject = new TextObject();
		textObject.text = txt;
		return textObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj(String url, String title, String desc,
			Bitmap bitmap) {
		WebpageObject mediaObject = new WebpageObject();
		// Each call gets a fresh GUID, so repeated shares of one URL are distinct objects.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;
		// 设置缩略图
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = title;
		return mediaObject;
	}

	class AuthListener implements WeiboAuthListener {
		private WeiboAuthListener authListener;

		public AuthListener(WeiboAuthListener authListener) {
			this.authListener = authListener;
		}

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			String username = values.getString("userName");
			// The user name is stored before the token is checked, so it is saved even when
			// authorization fails.
			AccessTokenKeeper.saveUserName(AppContext.getInstance(), username);
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);

			if (accessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(AppContext.getInstance(),
						accessToken);

				if (authListener != null) {
					authListener.onComplete(values);
				}

			} else {
				String code = values.getString("code");
				String message = "认证失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				ToastUtil.showText(AppContext.getInstance(), message);
			}
		}

		@Override
		public void onCancel() {
			if (authListener != null) {
				authListener.onCancel();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			if (authListener != null) {
				authListener.onWeiboException(e);
			}
		}

	}

	/**
	 * @see {@link Activity#onActivityResult}
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// app key
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * 授权回调页
	 */
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * OAuth2.0 授权申请的 Scope 权限，多个权限用逗号分隔
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

}
