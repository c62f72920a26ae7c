// Replacement for xUtils' BitmapUtils: hands each display on to Universal Image Loader (initialised by AppContext) and calls back on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class BitmapUtils {
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private BitmapSize maxSize;
	private long cacheExpiry = Long.MAX_VALUE;

	public BitmapUtils(Context context) {
	}

	/** The disk cache is Universal Image Loader's own, so the folder is not used. */
	public BitmapUtils(Context context, String diskCachePath) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void configDefaultBitmapMaxSize(BitmapSize size) {
		maxSize = size;
	}

	/** An expiry under a second (the app's "禁止缓存" passes 1) keeps nothing on disk. */
	public void configDefaultCacheExpiry(long expiry) {
		cacheExpiry = expiry;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(final T container, final String uri,
			final DefaultBitmapLoadCallBack<T> callBack) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageOnFail(loadFailedImage)
				.showImageForEmptyUri(loadFailedImage)
				.bitmapConfig(bitmapConfig)
				.cacheInMemory(true)
				.cacheOnDisk(cacheExpiry >= 1000)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from(loadedFrom));
					}
				}).build();
		ImageSize targetSize = maxSize == null ? null : new ImageSize(maxSize.getWidth(), maxSize.getHeight());
		// The container must be an ImageView here; xUtils also takes other views and sets the
		// bitmap as their background.
		ImageLoader.getInstance().displayImage(toUri(uri), new ImageViewAware((ImageView) container),
				options, targetSize, null, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						callBack.onLoading(container, uri, displayConfig, total, current);
					}
				});
	}

	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	public void clearCache(String uri) {
		clearMemoryCache(uri);
		clearDiskCache(uri);
	}

	public void clearDiskCache() {
		ImageLoader.getInstance().clearDiskCache();
	}

	public void clearDiskCache(String uri) {
		DiskCacheUtils.removeFromCache(toUri(uri), ImageLoader.getInstance().getDiskCache());
	}

	public void clearMemoryCache(String uri) {
		MemoryCacheUtils.removeFromCache(toUri(uri), ImageLoader.getInstance().getMemoryCache());
	}

	/** The app passes absolute file paths as well as URLs; the image loader wants a scheme. */
	private static String toUri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}

	private static BitmapLoadFrom from(LoadedFrom loadedFrom) {
		switch (loadedFrom) {
		case MEMORY_CACHE:
			return BitmapLoadFrom.MEMORY_CACHE;
		case DISC_CACHE:
			return BitmapLoadFrom.DISK_CACHE;
		default:
			return BitmapLoadFrom.URI;
		}
	}
}
