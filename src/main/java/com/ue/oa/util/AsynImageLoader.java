package com.ue.oa.util;

import android.widget.ImageView;

import com.ue.asf.bitmap.ImageDownloader;

/**
 * Loads an image from its URL in the background into an ImageView, showing the given image until
 * it arrives (and when it fails).
 */
public class AsynImageLoader {

	public void showImageAsyn(ImageView imageView, String url, int resId) {
		ImageDownloader downloader = new ImageDownloader(imageView.getContext());
		downloader.setLoadingImage(resId);
		downloader.setErrorImage(resId);
		downloader.setNoImage(resId);
		downloader.display(imageView, url);
	}
}
