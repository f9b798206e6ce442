package com.norvefen.xysj.android.utils;

import com.norvefen.xysj.android.net.DLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class StreamUtil {
	private static final String TAG = "StreamUtil";

	/**
	 * Reads every line of a UTF-8 stream, then closes it.
	 */
	public static ArrayList<String> loadStringLinesFromStream(InputStream in) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	/**
	 * Serializes obj to the file dir/name, creating dir when needed. Returns false on failure.
	 */
	public static boolean saveObject(Object obj, String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return false;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(folder, name)));
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			DLog.d(TAG, "saveObject failed: " + e);
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Reads back what saveObject wrote; null when the file is missing or unreadable.
	 */
	public static Object readObject(String dir, String name) {
		File file = new File(dir, name);
		if (!file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			DLog.d(TAG, "readObject failed: " + e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
				// nothing more to do with a stream that fails to close
			}
		}
	}
}
