/*
 * Receives the WeChat SDK's callbacks after a login or share request, shows the outcome as a
 * toast, and closes itself. Both launch paths pass the intent to the helper's handleIntent with
 * this activity as handler, which leads to onReq or onResp; on a successful login the returned
 * token is saved in preferences.
 */
package com.norvefen.xysj.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.share.WeiXinHelper;
import com.norvefen.xysj.android.utils.PreferencesUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiXinHelper.getInstance().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent return the new one; otherwise the original
		// launch intent would be handled again.
		setIntent(intent);
		WeiXinHelper.getInstance().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are accepted but produce no action.
		switch (req.getType()) {
		default:
			break;
		}

	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// errCode: 0 = success, -2 = user cancelled, -4 = auth denied
		switch (resp.errCode) {
		case 0:
			// Only login responses carry a token, so it is saved before the success message is
			// chosen.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				String token = authResp.token;
				saveToken(token);
				result = R.string.errcode_success;
			} else if (resp instanceof SendMessageToWX.Resp) {
				result = R.string.msg_errcode_success;
			}

			break;
		case -2:
			if (resp instanceof SendAuth.Resp) {
				result = R.string.errcode_cancel;
			} else if (resp instanceof SendMessageToWX.Resp) {
				result = R.string.msg_errcode_cancel;
			}

			break;
		case -4:
			if (resp instanceof SendAuth.Resp) {
				result = R.string.errcode_deny;
			} else if (resp instanceof SendMessageToWX.Resp) {
				// Share responses get the same failure message for -4 and for any unlisted code,
				// while login separates denial from unknown errors.
				result = R.string.msg_errcode_fail;
			}
			break;
		default:
			if (resp instanceof SendAuth.Resp) {
				result = R.string.errcode_unknown;
			} else if (resp instanceof SendMessageToWX.Resp) {
				result = R.string.msg_errcode_fail;
			}
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// The activity closes after handling a single response.
		finish();
	}

	private void saveToken(String token) {
		PreferencesUtil.putString(this, "wx_token", token);
	}
}
