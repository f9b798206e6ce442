package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 */
public final class SendMessageToWX {
	static final int TYPE = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		boolean checkArgs() {
			return message != null && message.mediaObject != null
					&& message.mediaObject.webpageUrl != null;
		}

		@Override
		BaseResp answer(Context context, String appId) {
			return new Resp();
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return TYPE;
		}
	}
}
