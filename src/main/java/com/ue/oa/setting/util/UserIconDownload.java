/*
 * Avatar loader presets at 100x100 with type 1. The first constructor uses the default user icon
 * for loading, error and missing images, and the second uses a drawable given by the caller for
 * all three.
 */
package com.ue.oa.setting.util;

import android.content.Context;

import com.ue.asf.bitmap.ImageDownloader;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

public class UserIconDownload extends ImageDownloader {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/** 下载头像*/
	public UserIconDownload(Context context){
		super(context, true);
		setWidth(100);
		setHeight(100);
		setType(1);
		setLoadingImage(utils.getDrawableId(R.drawable.user_default_icon));
		setErrorImage(utils.getDrawableId(R.drawable.user_default_icon));
		setNoImage(utils.getDrawableId(R.drawable.user_default_icon));
	}
	
	/** 下载头像，使用指定的默认图片 */
	public UserIconDownload(Context context, int drawableId) {
		super(context, true);
		setWidth(100);
		setHeight(100);
		setType(1);
		setLoadingImage(drawableId);
		setErrorImage(drawableId);
		setNoImage(drawableId);
	}

}
