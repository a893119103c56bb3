package com.selrelio.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.jaldelix.bbt.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The app's image loader: the shared ImageLoader, set up on first use, and the display options
 * the screens pass to displayImage.
 */
public class ImageUtil {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions optionsNoCache;

	public ImageUtil(Context context) {
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheFileCount(60)
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			imageLoader.init(config);
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Cached in memory and on disc; pictures, heads and the guide images.
	 */
	public DisplayImageOptions getImageDisplayImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return options;
	}

	/**
	 * Avatars: the default head shows while loading and when there is none.
	 */
	public DisplayImageOptions getImageDisplayImageOptions2() {
		if (options2 == null) {
			options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nan)
					.showImageForEmptyUri(R.drawable.nan).showImageOnFail(R.drawable.nan)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return options2;
	}

	/**
	 * Not cached: large one-time images such as the first-run guides.
	 */
	public DisplayImageOptions getImageDisplayImageOptionsNOCache() {
		if (optionsNoCache == null) {
			optionsNoCache = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return optionsNoCache;
	}
}
