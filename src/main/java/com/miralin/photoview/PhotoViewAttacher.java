/*
 * Makes an ImageView zoomable and draggable by switching it to matrix scaling. The drawn matrix is
 * baseMatrix, which fits and centers the image, followed by suppMatrix, which holds only the
 * user's zoom and pan. Every change goes through apply, so the view always shows their product.
 * Touches go to ScaleDragDetector, which calls back onScale and onDrag, and a change in layout
 * size recomputes the fit and discards the user's zoom.
 */
package com.miralin.photoview;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.miralin.gestures.GestureDetector;
import com.miralin.gestures.OnGestureListener;

/**
 * 给 ImageView 加上双指缩放和拖动：图片先居中适配，之后在 1～3 倍之间缩放
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		View.OnLayoutChangeListener {

	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setClickable(true);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		// ScaleDragDetector calls its listener directly, so the listener is attached here, before
		// any touch can arrive.
		gestureDetector = new ScaleDragDetector(imageView);
		gestureDetector.setOnGestureListener(this);
		// Before the first layout the view size is 0, so this call only resets the matrices; the
		// real fit comes from onLayoutChange.
		update();
	}

	/**
	 * 图片或控件大小变化后重新居中适配
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int vw = imageView.getWidth(), vh = imageView.getHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// The smaller ratio is used so the whole image fits. For example, a 540x540 image in a
			// 1080x1920 view scales by min(2, 3.56) = 2 and is shifted down by (1920 - 1080) / 2 =
			// 420px.
			float scale = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2,
					(vh - d.getIntrinsicHeight() * scale) / 2);
		}
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// The zoom relative to the fitted image, read from suppMatrix alone; 1 means not zoomed.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Only a size change refits the image; a move without a resize keeps the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		// Zooming below the fitted size is allowed during a pinch, but it snaps back to the fit
		// when the finger lifts.
		if (ev.getAction() == MotionEvent.ACTION_UP && getScale() < 1f) {
			suppMatrix.reset();
			apply();
		}
		// 未放大时不拦截点击，便于外部点击关闭
		return handled && (getScale() > 1f || gestureDetector.isScaling());
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Dragging pans the image only while it is zoomed in; at fit scale the image stays
		// centered.
		if (getScale() > 1f) {
			suppMatrix.postTranslate(dx, dy);
			apply();
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float target = getScale() * scaleFactor;
		// A step that would go past MAX_SCALE is dropped whole rather than clamped, so the zoom
		// can stop slightly below 3.
		if (target <= MAX_SCALE) {
			suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			apply();
		}
	}

	/**
	 * 手势层：双指缩放交给 ScaleGestureDetector，单指移动算作拖动
	 */
	private static class ScaleDragDetector implements GestureDetector {

		private final ScaleGestureDetector scaleDetector;
		private OnGestureListener listener;
		private float lastX, lastY;

		ScaleDragDetector(ImageView view) {
			scaleDetector = new ScaleGestureDetector(view.getContext(),
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
							return true;
						}
					});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			scaleDetector.onTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A one-finger move outside a pinch becomes a drag. The last position is updated
				// on every move, so each delta covers only the latest step.
				if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
					listener.onDrag(ev.getX() - lastX, ev.getY() - lastY);
				}
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 抬起一指后以剩下的手指为准，避免跳动
				int index = ev.getActionIndex() == 0 ? 1 : 0;
				lastX = ev.getX(index);
				lastY = ev.getY(index);
				break;
			}
			// Always reports the event as handled; PhotoViewAttacher.onTouch decides what is
			// actually consumed.
			return true;
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			this.listener = listener;
		}
	}
}
