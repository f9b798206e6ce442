package com.tencent.connect.auth;

/**
 * Stand-in for the QQ connect SDK (not served by any registry); only the members the app calls.
 * The session of one app id: openid, access token and its expiry.
 */
public class QQToken {
	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresTime;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setSession(String openId, String accessToken, long expiresInSeconds) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.expiresTime = System.currentTimeMillis() + expiresInSeconds * 1000L;
	}

	public boolean isSessionValid() {
		return accessToken != null && expiresTime > System.currentTimeMillis();
	}
}
