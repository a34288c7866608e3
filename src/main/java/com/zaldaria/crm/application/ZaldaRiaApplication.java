package com.zaldaria.crm.application;

import android.app.Application;
import android.os.Environment;

import com.b.a.a.a.a.b;
import com.b.a.a.a.b.c;
import com.b.a.b.d_2;
import com.b.a.b.f_2;
import com.b.a.b.g_2;
import com.b.a.b.h;
import com.b.a.b.j;
import com.zaldaria.crm.R;

import java.io.File;

public class ZaldaRiaApplication extends Application {

	public static String cacheDir;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this line has run, so no code may reach
		// DatabaseHelper.getInstance() before onCreate.
		instance = this;
		// The cache directory must be resolved before the image loader is built, because the disk
		// cache below is rooted at cacheDir + "cache".
		initCacheDir();
		initImageLoader();
	}

	/**
	 * Sets cacheDir to a path ending in "/" so callers can append names directly; the mkdirs
	 * result is ignored.
	 */
	private void initCacheDir() {
		try {
			cacheDir = Environment.getExternalStorageDirectory().getPath()
					+ "/ZaldaRia-CRM/";
			File f = new File(cacheDir + "cache");
			boolean ret = f.exists();
			if (ret == false) {
				f.mkdirs();
			}
		} catch (Exception e) {
			// Fallback used only if building the external path throws; this path is relative and
			// the directory is not created.
			cacheDir = "mnt/cache/";
		}
	}

	private void initImageLoader() {
		d_2 options = new f_2()
				.a(R.drawable.normal_logo).b(R.drawable.normal_logo)
				.c(R.drawable.normal_logo)
				.a(true)
				.b(true)
				.a();
		h config = new j(
				getApplicationContext()).a()
				.a(new com.b.a.a.b.a.b(2 * 1024 * 1024)) // 2 Mb
				.a(2 * 1024 * 1024)
				.b(50 * 1024 * 1024).a()
				.a(new c())
				.a(com.b.a.b.a.h.LIFO)
				.d(100)
				.a(new b(
						new File(cacheDir + "cache")))
				.a(options).b();
		g_2.a().a(config);
	}

	public static ZaldaRiaApplication getInstance() {
		return instance;
	}

	private static ZaldaRiaApplication instance = null;

}
