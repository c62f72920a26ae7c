/*
 * Comparator that sorts files by last-modified time, newest first.
 */
package com.miralin.utils;

import java.io.File;
import java.util.Comparator;

/**
 * 按修改时间排序，最新的在前
 */
public class FileCompare implements Comparator<File> {

	@Override
	public int compare(File f1, File f2) {
		long diff = f2.lastModified() - f1.lastModified();
		// The long difference is reduced to its sign instead of being cast to int, which could
		// overflow and flip the order for times far apart.
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}
}
