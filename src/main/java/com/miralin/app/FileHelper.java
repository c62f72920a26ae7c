/*
 * Static helpers for files on external storage. Paths are built by appending a relative name to
 * the storage root, reads and writes use UTF-8, and listing and deleting tolerate missing
 * directories. Callers should check hasSD before relying on these paths.
 */
package com.miralin.app;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SD卡文件操作（CountryTrack 目录）
 */
public class FileHelper {

	/**
	 * SD卡根目录（不带结尾的"/"）
	 */
	public static String getSDPATH() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean hasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 在SD卡上创建目录
	 */
	public static File CreateSDDir(String dirName) {
		// The mkdirs result is not checked, so the returned File may not exist if creation failed;
		// an existing directory is left as it is.
		File dir = new File(getSDPATH() + "/" + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 在SD卡上创建文件，已存在时保留原内容
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(getSDPATH() + "/" + fileName);
		if (!file.exists()) {
			// Parent directories are created first, because createNewFile fails when they are
			// missing.
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 读取文件全部内容
	 */
	public static String readFile(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			// The buffer is sized from the file length when the file is opened. The loop stops
			// early at end of stream, and n, the count actually read, limits the decoded string.
			byte[] data = new byte[(int) new File(fileName).length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(data, 0, n, "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 覆盖写入文件
	 */
	public static void writeFile(String content, File file) throws IOException {
		OutputStream out = new FileOutputStream(file, false);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * 目录下的文件名
	 */
	public static List<String> getFiles(String dirPath) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null for a missing path or a non-directory, which gives an empty list;
		// subdirectories are skipped.
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					names.add(f.getName());
				}
			}
		}
		return names;
	}

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String filePath) {
		return new File(filePath).delete();
	}

	/**
	 * 递归删除文件或目录
	 */
	public static void RecursionDeleteFile(File file) {
		// Children are deleted depth-first, so each directory is already empty when its own delete
		// runs. For a plain file listFiles is null, and only the file itself is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				RecursionDeleteFile(f);
			}
		}
		file.delete();
	}

	/**
	 * 复制文件
	 */
	public static void CopySdcardFile(String fromFile, String toFile) {
		try {
			InputStream in = new FileInputStream(fromFile);
			OutputStream out;
			try {
				out = new FileOutputStream(toFile);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
