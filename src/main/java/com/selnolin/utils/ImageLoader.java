/*
 * Wraps the library's singleton loader in two ways: showImage uses whatever default options the
 * application set, while showRECImage passes its own options, which are built once.
 */
package com.selnolin.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selnolin.muzhi_user.R;

/**
 * Shows pictures from URLs through universal-image-loader, which MApplication configures.
 */
public class ImageLoader {

	private static DisplayImageOptions recOptions;

	/** With the default picture not_2 while loading or on failure (MApplication's options). */
	public static void showImage(String url, ImageView iv) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, iv);
	}

	/** For avatars and icons: with the default picture not_1 while loading or on failure. */
	public static void showRECImage(String url, ImageView iv) {
		// The options are built on the first call and reused on every later call; memory and disk
		// caching are both on, so a repeated URL comes from a cache.
		if (recOptions == null) {
			recOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.not_1)
					.showImageForEmptyUri(R.drawable.not_1).showImageOnFail(R.drawable.not_1)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, iv, recOptions);
	}
}
