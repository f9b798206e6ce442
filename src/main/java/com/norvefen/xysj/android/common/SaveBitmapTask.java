package com.norvefen.xysj.android.common;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the first bitmap given to execute() as a JPEG to the path in the background, then reports
 * the path or the failure on the main thread.
 */
public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {
	public interface OnSaveBitmapListener {
		public void onSuccess(String path);

		public void onFail();
	}

	private final String mPath;
	private OnSaveBitmapListener mListener;

	public SaveBitmapTask(String path) {
		mPath = path;
	}

	public void setOnSaveBitmapListener(OnSaveBitmapListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Bitmap... params) {
		File file = new File(mPath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				return params[0].compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener == null) {
			return;
		}
		if (result) {
			mListener.onSuccess(mPath);
		} else {
			mListener.onFail();
		}
	}
}
