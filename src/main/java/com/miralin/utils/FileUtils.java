/*
 * Helpers for a named folder in the app's cache directory and for listing the plain files in a
 * folder.
 */
package com.miralin.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * 应用缓存目录与文件列表
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * 应用缓存目录下的子目录（不存在则创建）
	 */
	public static String getAppCache(Context ctx, String dirName) {
		File dir = new File(ctx.getCacheDir(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 目录下的文件，不会返回 null
	 */
	public static List<File> listPathFiles(String path) {
		List<File> list = new ArrayList<File>();
		// listFiles returns null when the path is missing, is not a folder or cannot be read; all
		// three give an empty list.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : Arrays.asList(files)) {
				// Subfolders are skipped and not searched, so only direct files are listed.
				if (f.isFile()) {
					list.add(f);
				}
			}
		}
		return list;
	}
}
