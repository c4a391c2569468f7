/*
 * Resolves an image URL to a Bitmap through three tiers: a process-wide LruCache, a file on
 * external storage named from the URL, and an HTTP download on a two-thread pool. Hits return at
 * once. A miss returns null, and the listener later gets the result on the main thread. A
 * successful download fills both caches, so the next call for that URL hits memory.
 */
package org.eldelio.dictionnaire.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eldelio.dictionnaire.entities.Constant;

/**
 * 图片下载：先查内存缓存，再查存储卡上的缓存（Constant.FOLDERNAME），都没有就在后台下载，
 * 下载完在主线程回调
 */
public class ImageDownLoader {

	/** 所有实例共用的内存缓存，按url存放 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Size is counted in bytes to match the capacity, which is one eighth of the maximum heap.
		// Example: a 64 MB heap gives an 8 MB cache, and a 100x100 bitmap with 400 row bytes
		// counts 40,000.
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	/**
	 * These two threads are shared by all instances, so at most two downloads run at once and
	 * further requests queue.
	 */
	private static final ExecutorService mThreadPool = Executors
			.newFixedThreadPool(2);
	/**
	 * Bound to the main looper, so listeners run on the UI thread whatever thread called
	 * downloadImage.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageDownLoader(Context context) {
	}

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	/**
	 * 已缓存就直接返回图片；否则返回null，在后台下载，下载完回调listener
	 */
	public Bitmap downloadImage(final String url,
			final onImageLoaderListener listener) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		final File file = getCacheFile(url);
		// A cached file that fails to decode falls through to a fresh download, which overwrites
		// it.
		if (file != null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
				return bitmap;
			}
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. file is null when there is no external storage, and then
				// only the memory cache is filled.
				final Bitmap bitmap = download(url, file);
				if (bitmap != null) {
					mMemoryCache.put(url, bitmap);
				}
				// The listener is called even when the download failed, with a null bitmap.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoader(bitmap, url);
					}
				});
			}
		});
		return null;
	}

	private Bitmap download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			// The whole body is buffered so the same bytes can be both decoded and written to the
			// cache file.
			byte[] buf = new byte[8192];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only data that decoded to a bitmap is written, so the disk cache never holds content
			// that cannot be decoded.
			if (bitmap != null && file != null) {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			// Any network, decode or file error is logged and gives null.
			Log.w("ImageDownLoader", url, e);
			return null;
		}
	}

	/** 存储卡上的缓存文件，没有存储卡时为null */
	private File getCacheFile(String url) {
		if (!Common.isExistSdCard()) {
			return null;
		}
		String name = url.replaceFirst("^https?://", "").replaceAll(
				"[^A-Za-z0-9._-]", "_");
		return new File(Environment.getExternalStorageDirectory().getPath()
				+ Constant.FOLDERNAME, name);
	}
}
