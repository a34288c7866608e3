/*
 * Initialises app-wide state at startup: it stores itself as a static singleton, picks an
 * external-storage folder for caches and configures the shared ImageLoader on that folder. The
 * folder is chosen before the loader because the loader's disk cache is built from cacheDir.
 */
package com.zaldaria.crm.application;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaldaria.crm.R;

import java.io.File;

public class ZaldaRiaApplication extends Application {

	/**
	 * Ends in a slash so "cache" can be appended to it; falls back to "mnt/cache/" when reading
	 * external storage throws.
	 */
	public static String cacheDir;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this line runs, and DatabaseHelper builds its context
		// from it.
		instance = this;
		initCacheDir();
		initImageLoader();
	}

	private void initCacheDir() {
		try {
			cacheDir = Environment.getExternalStorageDirectory().getPath()
					+ "/ZaldaRia-CRM/";
			File f = new File(cacheDir + "cache");
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (Exception e) {
			cacheDir = "mnt/cache/";
		}
	}

	private void initImageLoader() {
		// Every placeholder state (loading, empty URI, failure) shows normal_logo, and images are
		// cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.normal_logo).showImageForEmptyUri(R.drawable.normal_logo)
				.showImageOnFail(R.drawable.normal_logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// Memory cache is a 2 MB LRU, jobs run newest-first (LIFO), and disk files are named by
		// the MD5 of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024)) // 2 Mb
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
				.diskCacheFileCount(100)
				.diskCache(new UnlimitedDiskCache(
						new File(cacheDir + "cache")))
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	public static ZaldaRiaApplication getInstance() {
		return instance;
	}

	private static ZaldaRiaApplication instance = null;

}
