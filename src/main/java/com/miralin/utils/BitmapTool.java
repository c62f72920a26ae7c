/*
 * Static image helpers: decode a file into a Bitmap, convert between Bitmap and Base64 text for
 * upload, and write a Bitmap as a JPEG file under the SD card path from FileHelper.
 */
package com.miralin.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.miralin.app.FileHelper;
import com.miralin.config.Constants;

/**
 * 图片读取、Base64 互转与本地保存
 */
public class BitmapTool {

	private BitmapTool() {
	}

	public static Bitmap CreateImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * JPEG 压缩后的 Base64（不换行），用于上传；没有图片（如未拍货物照片）时为 ""
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// A null bitmap returns the empty string rather than throwing, so a form can send the
		// field even when no photo was taken.
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 JPEG, and NO_WRAP keeps the result on one line, with no line breaks inside
		// the upload value.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap base64ToBitmap(String base64) {
		// DEFAULT decoding also accepts the single-line output of bitmapToBase64; decodeByteArray
		// returns null when the bytes are not an image.
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 保存到 SD 卡 CountryTrack/user_certificate 目录，返回绝对路径
	 */
	public static String saveToLocal(Bitmap bitmap, String fileName) {
		// mkdirs creates any missing parent folders as well.
		File dir = new File(FileHelper.getSDPATH() + "/" + Constants.DB_USER_DELTE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is returned even when the write threw, so the result alone does not show
		// whether the file exists.
		return file.getAbsolutePath();
	}
}
