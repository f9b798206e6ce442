package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.constants.ServiceProtocolBasic;
import com.norvefen.xysj.android.data.core.DataCore;
import com.norvefen.xysj.android.data.parse.UserInfoParse;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.UserInfo;
import com.norvefen.xysj.android.share.AccessTokenKeeper;
import com.norvefen.xysj.android.share.QQLoginHelper;
import com.norvefen.xysj.android.share.SinaWeiboHelper;
import com.norvefen.xysj.android.share.WeiXinHelper;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in with QQ, WeChat or Weibo. The account the platform gives is then sent to LOGIN_URL
 * (hy_login.php) as GET parameters:
 *   type      1 WeChat, 2 Weibo, 3 QQ (kept as UserInfo.loginType)
 *   openid    the platform's id of the account (QQ openid, WeChat token, Weibo uid)
 *   nickname  the platform's name of the account
 *   avatar    the platform's picture URL, empty when it gives none
 * Answer: {"code":0,"message":"","data":{"session_token","uid","user","job" (avatar),"status" (sex),
 * "add_time" (birthday)}}. On success session_token and the user are stored and the screen closes
 * with RESULT_OK; otherwise the reason is shown and nothing is stored.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		WeiboAuthListener {
	private static final int TYPE_WEIXIN = 1;
	private static final int TYPE_WEIBO = 2;
	private static final int TYPE_QQ = 3;

	// WeChat answers in WXEntryActivity, which saves "wx_token"; it is read when this screen is back.
	private boolean mWaitingWeixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.login_title);
		setContentView(R.layout.activity_login);
		leftAction.setImageResource(R.drawable.fh);
		rightAction.setVisibility(View.GONE);
		findViewById(R.id.btn_login_qq).setOnClickListener(this);
		findViewById(R.id.btn_login_weixin).setOnClickListener(this);
		findViewById(R.id.btn_login_weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_qq:
			QQLoginHelper.getInstance().login(this, new QQListener(), false);
			break;
		case R.id.btn_login_weixin:
			// An earlier token must not count for this sign-in if it is cancelled.
			PreferencesUtil.putString(this, "wx_token", null);
			mWaitingWeixin = WeiXinHelper.getInstance().sendAuth(this);
			break;
		case R.id.btn_login_weibo:
			// ssoAuth does nothing while a stored token is valid, so that token is used at once.
			if (SinaWeiboHelper.getInstance().isWeiboAuth(this)) {
				loginWithWeibo();
			} else {
				SinaWeiboHelper.getInstance().ssoAuth(this, this);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWaitingWeixin) {
			mWaitingWeixin = false;
			String token = PreferencesUtil.getString(this, "wx_token");
			if (!TextUtils.isEmpty(token)) {
				login(TYPE_WEIXIN, token, getString(R.string.login_weixin_user), "");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SinaWeiboHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/** SinaWeiboHelper has stored the token and the user name by now. */
	@Override
	public void onComplete(Bundle values) {
		loginWithWeibo();
	}

	@Override
	public void onCancel() {
		ToastUtil.showText(this, getString(R.string.login_cancel));
	}

	@Override
	public void onWeiboException(WeiboException e) {
		ToastUtil.showText(this, getString(R.string.login_failed));
	}

	private void loginWithWeibo() {
		login(TYPE_WEIBO, AccessTokenKeeper.readAccessToken(this).getUid(),
				AccessTokenKeeper.readUserName(this), "");
	}

	private void login(int type, String openid, String nickname, String avatar) {
		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type + "");
		params.put("openid", openid);
		params.put("nickname", nickname);
		params.put("avatar", avatar);
		String url = CommonUtil.convertReqParamToGetMethodUrl(ServiceProtocolBasic.LOGIN_URL, params);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				new LoginResponse(this, type));
		AppClient.getInstance().addRequest(request);
	}

	/** QQ answers the login first (openid), then the user info (nickname, figureurl). */
	private class QQListener implements IUiListener {
		private String openid;

		@Override
		public void onComplete(Object response) {
			JSONObject obj = (JSONObject) response;
			if (openid == null) {
				openid = obj.optString("openid");
				QQLoginHelper.getInstance().getQQUserInfo().getUserInfo(this);
			} else {
				login(TYPE_QQ, openid, obj.optString("nickname"), obj.optString("figureurl"));
			}
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.showText(LoginActivity.this, e.errorMessage);
		}

		@Override
		public void onCancel() {
			LoginActivity.this.onCancel();
		}
	}

	static class LoginResponse extends SimpleJSOResponse {
		private final int type;

		LoginResponse(Activity activity, int type) {
			super(activity);
			this.type = type;
		}

		@Override
		public boolean onFailResponse(Exception error) {
			((LoginActivity) getActivity()).closeProgressDialog();
			// false: the standard error toast says why.
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			LoginActivity activity = (LoginActivity) getActivity();
			activity.closeProgressDialog();
			UserInfoParse parse = new UserInfoParse(response);
			JSONObject data = response.optJSONObject("data");
			String token = data == null ? "" : data.optString("session_token");
			if (!parse.isSuccess() || TextUtils.isEmpty(token)) {
				String message = parse.getErrMessage();
				ToastUtil.showText(activity, TextUtils.isEmpty(message)
						? activity.getString(R.string.login_failed) : message);
				return;
			}
			UserInfo user = parse.getUserInfo();
			user.uid = data.optString("uid");
			user.loginType = type;
			PreferencesUtil.putString(activity, "session_token", token);
			DataCore.saveUserInfo2SharedPref(user);
			ToastUtil.showText(activity, activity.getString(R.string.login_success));
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
