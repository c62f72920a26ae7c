/*
 * An ImageView for cropping. It shows the bitmap fitted and centred with a fixed matrix and draws
 * a crop frame over it. The frame is stored in bitmap pixel coordinates; baseMatrix maps it to
 * view coordinates for drawing and hit tests, and touch movement is divided by the matrix scale to
 * convert it back. The area outside the frame is dimmed. Dragging inside the frame moves it,
 * dragging its bottom-right corner resizes it, and both stay inside the bitmap. CropImage sets the
 * frame and reads it back.
 */
package com.miralin.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪用的图片控件：图片居中缩放显示，绘制裁剪框（拖动框内移动，拖动右下角改变大小）
 */
public class CropImageView extends ImageView {

	private Bitmap bitmap;
	/**
	 * Holds only a uniform scale and a centring translation, so its scale values convert between
	 * view and bitmap pixels.
	 */
	private final Matrix baseMatrix = new Matrix();
	/** 裁剪框，图片坐标 */
	private RectF cropRect;
	private boolean square;

	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final float cornerSize;
	/**
	 * The smallest frame side while resizing, in bitmap pixels rather than screen pixels.
	 */
	private static final float MIN_SIZE = 50;

	private int mode; // 0 无，1 移动，2 改变大小
	private float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		dimPaint.setColor(0x88000000);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		// The corner touch area is 24 dp, and the border stroke is a twelfth of that, 2 dp.
		cornerSize = 24 * context.getResources().getDisplayMetrics().density;
		borderPaint.setStrokeWidth(cornerSize / 12);
	}

	/**
	 * 去掉裁剪框和图片
	 */
	public void clear() {
		cropRect = null;
		bitmap = null;
		invalidate();
	}

	public void setImageBitmapResetBase(Bitmap b, boolean resetSupp) {
		bitmap = b;
		// The scale type is set again because the fitting below only takes effect in MATRIX mode.
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(b);
		resetBase();
	}

	void setCropRect(RectF rect, boolean square) {
		this.cropRect = rect;
		this.square = square;
		invalidate();
	}

	RectF getCropRect() {
		return cropRect;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetBase();
	}

	/** 居中并按比例缩放到控件内 */
	private void resetBase() {
		baseMatrix.reset();
		// Before layout, or with no bitmap, the matrix stays at identity; onSizeChanged calls this
		// again once the size is known.
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min((float) getWidth() / bitmap.getWidth(),
					(float) getHeight() / bitmap.getHeight());
			baseMatrix.postScale(scale, scale);
			// The scale is the smaller of the two fits, so the whole image is visible; the
			// leftover space is split evenly on both sides.
			baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
					(getHeight() - bitmap.getHeight() * scale) / 2);
		}
		setImageMatrix(baseMatrix);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropRect == null || bitmap == null) {
			return;
		}
		RectF r = new RectF();
		// The frame is mapped to view coordinates on every draw, so it follows the image whenever
		// the base matrix changes.
		baseMatrix.mapRect(r, cropRect);
		// Four bands (above, below, left and right of the frame) dim everything outside the frame
		// without covering its inside.
		canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
		canvas.drawRect(r, borderPaint);
		// The small square drawn at the bottom-right marks the resize handle that the touch
		// handler checks.
		canvas.drawRect(r.right - cornerSize / 2, r.bottom - cornerSize / 2, r.right, r.bottom, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no frame or no image, touches go to the normal ImageView handling.
		if (cropRect == null || bitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			RectF r = new RectF();
			baseMatrix.mapRect(r, cropRect);
			// The corner test comes first, so a touch near the corner resizes even though it is
			// also inside the frame; a touch outside both does nothing until the next down.
			if (Math.abs(event.getX() - r.right) < cornerSize && Math.abs(event.getY() - r.bottom) < cornerSize) {
				mode = 2;
			} else if (r.contains(event.getX(), event.getY())) {
				mode = 1;
			} else {
				mode = 0;
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float[] scale = new float[9];
			baseMatrix.getValues(scale);
			// Dividing by the matrix scale converts finger movement into bitmap pixels; at scale
			// 0.5, a 20-pixel drag moves the frame 40 bitmap pixels.
			float dx = (event.getX() - lastX) / scale[Matrix.MSCALE_X];
			float dy = (event.getY() - lastY) / scale[Matrix.MSCALE_Y];
			lastX = event.getX();
			lastY = event.getY();
			if (mode == 1) {
				// The offset is clamped so the frame's left and right edges stay within the bitmap
				// width, and the top and bottom within its height.
				dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
				dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
				cropRect.offset(dx, dy);
			} else if (mode == 2) {
				// Resizing moves only the right and bottom edges; each side is held between
				// MIN_SIZE and the distance to the bitmap edge.
				float w = Math.max(MIN_SIZE, Math.min(cropRect.width() + dx, bitmap.getWidth() - cropRect.left));
				float h = Math.max(MIN_SIZE, Math.min(cropRect.height() + dy, bitmap.getHeight() - cropRect.top));
				if (square) {
					// In square mode, both sides take the smaller value, so the frame stays inside
					// the bitmap and remains square.
					w = h = Math.min(w, h);
				}
				cropRect.right = cropRect.left + w;
				cropRect.bottom = cropRect.top + h;
			}
			invalidate();
			break;
		default:
			// Up, cancel and any other action end the gesture, so the next move does nothing until
			// a new down picks a mode.
			mode = 0;
			break;
		}
		// Returning true for every event keeps the following move and up events coming to this
		// view.
		return true;
	}
}
