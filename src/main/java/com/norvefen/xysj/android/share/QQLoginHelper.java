/*
 * Lazily created singleton holding one Tencent instance for QQ login; getQQUserInfo builds a
 * UserInfo from the token of whatever instance login last set.
 */
package com.norvefen.xysj.android.share;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.norvefen.xysj.android.AppContext;

public class QQLoginHelper {
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static QQLoginHelper mInstance;

	private Tencent mTencent;

	private QQLoginHelper() {
	}

	public static QQLoginHelper getInstance() {
		if (mInstance == null) {
			synchronized (QQLoginHelper.class) {
				if (mInstance == null) {
					mInstance = new QQLoginHelper();
				}
			}
		}
		return mInstance;
	}

	public void login(Activity activity, IUiListener listener, boolean isCheck) {
		// With isCheck false a fresh Tencent instance is made and login always runs; with isCheck
		// true login is skipped while the session is valid.
		if (mTencent == null || !isCheck) {
			mTencent = Tencent.createInstance(APP_ID, activity);
		}
		if (!(mTencent.isSessionValid() && isCheck)) {
			mTencent.login(activity, "all", listener);
		}
	}

	public UserInfo getQQUserInfo() {
		return new UserInfo(AppContext.getInstance(),
				mTencent.getQQToken());
	}
}
