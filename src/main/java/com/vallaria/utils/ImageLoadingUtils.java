/*
 * Wraps the shared Universal Image Loader instance: init configures it once with a placeholder
 * image and memory plus disk caching, and the other methods display images, find cached files, and
 * measure and clear the caches through that same instance. init must run before any of them.
 */
package com.vallaria.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vallaria.pocketbuy.R;

import java.io.File;

/**
 * 网络图片加载(交给Universal Image Loader, 内存+磁盘缓存)
 */
public class ImageLoadingUtils {

	public static void init(Context ctx) {
		// The loading placeholder is also shown when the URI is empty.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_q)
				.showImageForEmptyUri(R.drawable.image_loading_q)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static void loadingImage(ImageView img, String szUrl) {
		ImageLoader.getInstance().displayImage(szUrl, img);
	}

	/**
	 * 已缓存图片的本地路径, 未缓存返回null
	 */
	public static String getLoadUri(String szUrl) {
		if (TextUtils.isEmpty(szUrl))
			return null;
		// Looks the URL up in the disk cache only; an image held only in memory still gives null.
		File file = ImageLoader.getInstance().getDiskCache().get(szUrl);
		if (file == null || !file.exists())
			return null;
		return file.getAbsolutePath();
	}

	/**
	 * 磁盘缓存大小(字节)
	 */
	public static long getCacheSize() {
		long lSize = 0;
		// Sums the lengths of the entries listed directly in the cache directory; a null listing
		// counts as 0 bytes.
		File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
		if (files != null) {
			for (File file : files)
				lSize += file.length();
		}
		return lSize;
	}

	public static void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
