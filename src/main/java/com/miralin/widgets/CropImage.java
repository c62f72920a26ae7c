/*
 * Drives cropping on a CropImageView. crop() stores the bitmap and places a centred crop frame on
 * the view, square or free rectangle depending on the shape given to the constructor. The user
 * then moves or resizes the frame in the view, and cropAndSave cuts that area out of the stored
 * bitmap while signalling progress to the caller's handler. saveToLocal writes the result as a
 * JPEG in the current user's icon folder. crop() must run before cropAndSave, since cropAndSave
 * reads the bitmap and crop rectangle it sets up.
 */
package com.miralin.widgets;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.miralin.app.AppContext;
import com.miralin.app.FileHelper;
import com.miralin.ui.PhotoCropActivity;

/**
 * 裁剪控制：在 CropImageView 上放裁剪框（"square" 正方形，"rectangle" 矩形），按框裁出图片并保存
 */
public class CropImage {

	private CropImageView imageView;
	private Handler handler;
	private boolean square;
	private Bitmap bitmap;

	public CropImage(Context context, CropImageView imageView, Handler handler, String shape) {
		this.imageView = imageView;
		this.handler = handler;
		// Only the exact string "square" gives a square frame; any other value, including null,
		// gives a free rectangle.
		this.square = "square".equals(shape);
	}

	/**
	 * 放上居中的裁剪框，边长为图片的五分之四
	 */
	public void crop(Bitmap b) {
		bitmap = b;
		// For a 1000x600 bitmap, the frame starts at 800x480; in square mode it becomes 480x480 at
		// left 260, top 60.
		float w = b.getWidth() * 4f / 5;
		float h = b.getHeight() * 4f / 5;
		if (square) {
			w = h = Math.min(w, h);
		}
		float left = (b.getWidth() - w) / 2;
		float top = (b.getHeight() - h) / 2;
		imageView.setCropRect(new RectF(left, top, left + w, top + h), square);
	}

	/**
	 * 裁出框内的图片
	 */
	public Bitmap cropAndSave() {
		// The progress messages bracket the pixel copy, using the constants the crop screen
		// listens for.
		handler.sendEmptyMessage(PhotoCropActivity.SHOW_PROGRESS);
		Rect r = new Rect();
		imageView.getCropRect().round(r);
		// The float frame is rounded to whole pixels and limited to the bitmap bounds, so rounding
		// at an edge cannot ask createBitmap for pixels outside the image.
		r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		handler.sendEmptyMessage(PhotoCropActivity.REMOVE_PROGRESS);
		return cropped;
	}

	/**
	 * 保存到 CountryTrack/<手机号>/userIcon/fileName，返回绝对路径
	 */
	public String saveToLocal(Bitmap b, String fileName) {
		// The folder includes the phone number stored under "user_phone", so each user's icons are
		// kept apart.
		File dir = new File(FileHelper.getSDPATH() + "/CountryTrack/"
				+ AppContext.getInstance().getProperty("user_phone") + "/userIcon");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On a write failure, the partly written file is removed and null is returned, so a
			// non-null result means the file was written.
			file.delete();
			return null;
		}
		return file.getAbsolutePath();
	}
}
