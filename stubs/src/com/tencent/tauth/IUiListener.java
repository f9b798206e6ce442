package com.tencent.tauth;

/**
 * Stand-in for the QQ connect SDK (not served by any registry); only the members the app calls.
 */
public interface IUiListener {
	/** response: a JSONObject. */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
