/*
 * Deletes the file named by the first execute argument on a background thread through
 * FileUtil.deleteFile. The callback's preExecute runs before the deletion and onSuccess receives
 * the returned flag after it, both on the UI thread, so the callback must not be null.
 */
package com.norvefen.xysj.android.common;

import android.os.AsyncTask;

import com.norvefen.xysj.android.utils.FileUtil;

public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	public interface OnTaskCallback {
		public void preExecute();

		public void onSuccess(boolean isSucc);

		public void onFail();
	}

	private OnTaskCallback callback;

	public DeleteFileTask(OnTaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String fileName = params[0];
		return FileUtil.deleteFile(fileName);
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
