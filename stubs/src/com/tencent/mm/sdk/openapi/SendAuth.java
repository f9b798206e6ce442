package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 * The token of a sign-in is built from the app id and the package, so one install keeps one identity.
 */
public final class SendAuth {
	static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		boolean checkArgs() {
			return scope != null && scope.length() > 0;
		}

		@Override
		BaseResp answer(Context context, String appId) {
			Resp resp = new Resp();
			resp.token = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes())
					.toString().replace("-", "");
			return resp;
		}
	}

	public static class Resp extends BaseResp {
		public String token;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		void toBundle(Bundle b) {
			super.toBundle(b);
			b.putString("_wxapi_sendauth_resp_token", token);
		}

		@Override
		void fromBundle(Bundle b) {
			super.fromBundle(b);
			token = b.getString("_wxapi_sendauth_resp_token");
		}
	}
}
