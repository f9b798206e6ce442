package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 * A response travels to WXEntryActivity in the intent extras (toBundle / fromBundle).
 */
public abstract class BaseResp {
	static final String KEY_TYPE = "_wxapi_command_type";

	/** 0 success, -2 user cancelled, -4 denied. */
	public int errCode;
	public String transaction;

	public abstract int getType();

	void toBundle(Bundle b) {
		b.putInt(KEY_TYPE, getType());
		b.putInt("_wxapi_errcode", errCode);
		b.putString("_wxapi_transaction", transaction);
	}

	void fromBundle(Bundle b) {
		errCode = b.getInt("_wxapi_errcode");
		transaction = b.getString("_wxapi_transaction");
	}
}
