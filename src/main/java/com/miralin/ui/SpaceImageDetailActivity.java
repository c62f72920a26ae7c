/*
 * Opens a full-screen photo so that it seems to grow out of its thumbnail and shrink back into it
 * on close. The caller passes the thumbnail's screen position and size, plus the image address, as
 * intent extras. Before the first draw, thumbnailTransform computes the scale and offset that lay
 * the full view over the thumbnail; the view starts there and animates to its normal place.
 * close() runs the same transform in reverse and then finishes without the system transition. If
 * any size is missing or zero, the screen opens and closes without animation.
 */
package com.miralin.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.miralin.R;
import com.miralin.ui.base.BaseFragmentActivity;
import com.lidroid.xutils.BitmapUtils;

/**
 * 货物照片全屏查看：从缩略图的位置放大打开，点击或返回时缩回缩略图位置关闭
 */
public class SpaceImageDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView imageView;
	/** 缩略图在屏幕上的位置和大小 */
	private int locationX, locationY, width, height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_image_detail);
		// Missing extras default to 0, and a width or height of 0 makes thumbnailTransform return
		// null, which turns the zoom animation off.
		locationX = getIntent().getIntExtra("locationX", 0);
		locationY = getIntent().getIntExtra("locationY", 0);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		imageView = (ImageView) findViewById(R.id.space_image_detail);
		imageView.setOnClickListener(this);
		new BitmapUtils(this).display(imageView, getIntent().getStringExtra("images"));
		// The view's size and screen position are only known after layout, so the start transform
		// is taken just before the first draw.
		imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself so the opening animation runs only once, not before
				// every later draw.
				imageView.getViewTreeObserver().removeOnPreDrawListener(this);
				float[] t = thumbnailTransform();
				if (t != null) {
					imageView.setScaleX(t[0]);
					imageView.setScaleY(t[1]);
					imageView.setTranslationX(t[2]);
					imageView.setTranslationY(t[3]);
					// Starting at the thumbnail transform and animating to identity makes the
					// image grow from the thumbnail to full screen in 300 ms.
					imageView.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
							.setDuration(300);
				}
				return true;
			}
		});
	}

	/**
	 * 缩略图相对全屏图片的缩放和位移；没有缩略图大小时为 null
	 */
	private float[] thumbnailTransform() {
		// Returns null before the pivots are touched, so an unlaid-out view keeps its default
		// centre pivot.
		if (width <= 0 || height <= 0 || imageView.getWidth() <= 0 || imageView.getHeight() <= 0) {
			return null;
		}
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		// With the pivot at the top-left corner, the translation is simply the distance between
		// the two top-left corners; for example, a 200x150 thumbnail at (100, 400) over a
		// 1080x1920 view at (0, 0) gives scales of about 0.185 and 0.078 and translation (100,
		// 400).
		imageView.setPivotX(0);
		imageView.setPivotY(0);
		// getLocationOnScreen 已含当前位移
		return new float[] { (float) width / imageView.getWidth(),
				(float) height / imageView.getHeight(),
				locationX - location[0] + imageView.getTranslationX(),
				locationY - location[1] + imageView.getTranslationY() };
	}

	private void close() {
		// The listener is dropped first so a second tap during the closing animation cannot start
		// another close.
		imageView.setOnClickListener(null);
		float[] t = thumbnailTransform();
		if (t == null) {
			finishNoAnimation();
			return;
		}
		imageView.animate().scaleX(t[0]).scaleY(t[1]).translationX(t[2]).translationY(t[3])
				.setDuration(300).withEndAction(new Runnable() {
					@Override
					public void run() {
						finishNoAnimation();
					}
				});
	}

	private void finishNoAnimation() {
		defaultFinish();
		// Passing 0 and 0 stops the system exit animation, so it does not play over the shrink
		// animation that just ran.
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		close();
	}
}
