package com.norvefen.xysj.android.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes a directory with everything in it. True when nothing is left at path.
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		deleteRecursively(dir);
		return !dir.exists();
	}

	/**
	 * Deletes one file. True when nothing is left at fileName.
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		return !file.exists() || file.delete();
	}

	/**
	 * Path for a saved image (e.g. a cropped avatar) in the app's "img" cache folder, which is
	 * created when needed.
	 */
	public static String getImgSavePath(Context context, String fileName) {
		File dir = new File(context.getCacheDir(), "img");
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
