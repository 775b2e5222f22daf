/*
 * Serves bitmaps from a byte-bounded LruCache; on a miss it fetches on a pool of three threads and
 * posts the result through a main-looper Handler. One instance is shared, and the Context passed
 * to getInstance is not kept. A cache hit calls back at once on the caller's thread, while a miss
 * calls back later on the main thread.
 */
package com.selnolin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a picture on a worker thread and hands the bitmap (null on failure) to the callback on
 * the main thread.
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;
	/**
	 * sizeOf counts bytes, so the cap is 8 MiB of pixels; a 500x500 ARGB_8888 bitmap (1,000,000
	 * bytes) takes about an eighth.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncImageLoader getInstance(Context context) {
		if (instance == null) instance = new AsyncImageLoader();
		return instance;
	}

	/** useCache: take the bitmap from and keep it in the memory cache. */
	public void downloadImage(final String url, final boolean useCache, final ImageCallback callback) {
		Bitmap cached = useCache && url != null ? cache.get(url) : null;
		if (cached != null) {
			callback.onImageLoaded(cached, url);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Failed or uncached downloads are not stored, so they are fetched again on the
				// next request.
				if (useCache && bitmap != null) cache.put(url, bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						callback.onImageLoaded(result, url);
					}
				});
			}
		});
	}

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
