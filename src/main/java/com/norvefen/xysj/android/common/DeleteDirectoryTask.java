/*
 * Deletes the directory named by the first execute argument on a background thread through
 * FileUtil. The callback's preExecute runs before the deletion starts, and onSuccess receives
 * FileUtil's boolean result afterwards, both on the UI thread. The callback is called without a
 * null check.
 */
package com.norvefen.xysj.android.common;

import android.os.AsyncTask;

import com.norvefen.xysj.android.utils.FileUtil;

public class DeleteDirectoryTask extends AsyncTask<String, Void, Boolean> {
	public interface OnTaskCallback {
		public void preExecute();

		public void onSuccess(boolean result);

		public void onFail();
	}

	private OnTaskCallback callback;

	public DeleteDirectoryTask(OnTaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String dir = params[0];
		return FileUtil.deleteDirectory(dir);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		callback.onSuccess(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callback.preExecute();
	}
}
