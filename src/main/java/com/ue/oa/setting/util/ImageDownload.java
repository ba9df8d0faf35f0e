/*
 * Image loader preset for full-size pictures: the target size is the screen width and height, and
 * an error image is shown when loading fails.
 */
package com.ue.oa.setting.util;

import android.content.Context;
import android.widget.ImageView;

import com.ue.asf.bitmap.ImageDownloader;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import xsf.util.StringHelper;

/** 图片下载*/
public class ImageDownload extends ImageDownloader {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	public ImageDownload(Context context){
		super(context, true);
		setWidth(DensityUtils.getWidth(context));
		setHeight(DensityUtils.getHeight(context));
		setType(2);
		setErrorImage(utils.getDrawableId(R.drawable.image_error));
	}

	@Override
	public void display(ImageView imageView, String url) {
		// Null or empty URLs are skipped, so the ImageView keeps whatever it already showed.
		if(StringHelper.isNotNullAndEmpty(url)){
			super.display(imageView, url);
		}
	}

}
