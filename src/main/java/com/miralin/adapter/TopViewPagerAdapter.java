/*
 * Builds one page per image string. Each page is a new center-cropped ImageView that the shared
 * ImageLoader fills. With type "other" the string is appended to the server host; any other type
 * loads it from the assets scheme. The ImageView itself is the page key, so identity comparison
 * finds it and destroyItem detaches it.
 */
package com.miralin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miralin.config.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 顶部广告条适配器：driver/passenger 为 assets 中的图片名，other 为服务器上的相对路径
 */
public class TopViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> images;
	private String type;

	public TopViewPagerAdapter(Context context, List<String> images, String type) {
		this.context = context;
		this.images = images;
		this.type = type;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new ImageView is made on every call; destroyed pages are removed, not reused.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String image = images.get(position);
		// Calling equals on the literal means a null type takes the assets branch instead of
		// throwing.
		if ("other".equals(type)) {
			ImageLoader.getInstance().displayImage(Constants.ServiceUrl.HOST + image, imageView);
		} else {
			ImageLoader.getInstance().displayImage("assets://" + image, imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
