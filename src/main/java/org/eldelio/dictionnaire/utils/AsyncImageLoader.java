/*
 * Adapts ImageDownLoader's listener to the ImageCallBack interface, swapping the argument order.
 */
package org.eldelio.dictionnaire.utils;

import android.graphics.Bitmap;

/**
 * 头像等图片的异步加载，交给ImageDownLoader（同一套内存和存储卡缓存）
 */
public class AsyncImageLoader {

	private ImageDownLoader loader = new ImageDownLoader(null);

	public interface ImageCallBack {
		void imageLoaded(String path, Bitmap bitmap);
	}

	/** 已缓存就直接回调并返回；否则返回null，下载完在主线程回调 */
	public Bitmap loadImage(String url, final ImageCallBack callBack) {
		// On a cache hit the listener is never called, so the callback runs here directly on the
		// caller's thread. On a miss it runs later on the main thread, with a null bitmap if the
		// download failed.
		Bitmap cached = loader.downloadImage(url,
				new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						callBack.imageLoaded(url, bitmap);
					}
				});
		if (cached != null) {
			callBack.imageLoaded(url, cached);
		}
		return cached;
	}
}
