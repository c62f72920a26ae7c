/*
 * Helpers for camera photos: decode a large image at a reduced size, save a bitmap to a path, and
 * delete a temporary file.
 */
package com.miralin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 拍照图片的缩小、保存与临时文件删除
 */
public class PictureUtils {

	private PictureUtils() {
	}

	/**
	 * 按需要的宽高缩小采样读取图片
	 */
	public static Bitmap getSmallBitmap(String path, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The sample size doubles while the halved image is still at least as large as requested;
		// a 4000x3000 photo with a request of 800x600 gets 4 and decodes at 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqW
				&& options.outHeight / (inSampleSize * 2) >= reqH) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// This second decode loads the pixels at the chosen sample size; it returns null if the
		// file is not an image.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 保存图片（.png 存 PNG，其它存 JPEG）
	 */
	public static void saveBitmap(Bitmap bitmap, String absPath) {
		File file = new File(absPath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Only a lower-case ".png" suffix selects PNG; PNG is lossless and ignores the quality
			// value, which only affects JPEG.
			bitmap.compress(absPath.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteTempFile(String absPath) throws IOException {
		File file = new File(absPath);
		// A missing file is not an error; an IOException is thrown only when an existing file
		// cannot be deleted.
		if (file.exists() && !file.delete()) {
			throw new IOException("删除失败：" + absPath);
		}
	}
}
