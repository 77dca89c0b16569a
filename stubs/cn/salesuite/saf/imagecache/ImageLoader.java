/*
 * Stand-in for the SAF framework class cn.salesuite.saf.imagecache.ImageLoader: loads images into
 * ImageViews asynchronously, with memory and disk cache, through Universal Image Loader.
 */
package cn.salesuite.saf.imagecache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ImageLoader {

	private final Context context;
	private final String fileDir;

	/**
	 * fileDir: cache directory under external storage, or null for the app's cache directory.
	 */
	public ImageLoader(Context context, String fileDir) {
		this.context = context.getApplicationContext();
		this.fileDir = fileDir;
	}

	public void displayImage(String url, ImageView imageView) {
		loader().displayImage(url, imageView, new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build());
	}

	/**
	 * defaultResId shows while loading, when url is null and when the load fails.
	 */
	public void displayImage(String url, ImageView imageView, int defaultResId) {
		loader().displayImage(url, imageView, new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true).build());
	}

	/**
	 * The shared UIL instance; configured here only if the app has not configured it yet.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader loader() {
		com.nostra13.universalimageloader.core.ImageLoader loader =
				com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(context)
					.diskCache(new UnlimitedDiskCache(fileDir == null ? StorageUtils.getCacheDirectory(context)
							: StorageUtils.getOwnCacheDirectory(context, fileDir)))
					.build());
		}
		return loader;
	}
}
