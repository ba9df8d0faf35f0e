/*
 * Loads a user's avatar into an ImageView as soon as it is constructed, at 100x100. It shows a
 * loading image first and the default user icon on error or when no image exists.
 */
package com.ue.oa.setting.util;

import android.content.Context;
import android.widget.ImageView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.ImageDownloader;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

public class LoadUserIcon extends ImageDownloader {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/** 下载并显示用户头像*/
	public LoadUserIcon(Context context,ImageView imageView,String url){
		super(context);
		setWidth(100);
		setHeight(100);
		setType(2);
		setLoadingImage(utils.getDrawableId(R.drawable.image_loading));
		setErrorImage(utils.getDrawableId(R.drawable.user_default_icon));
		setNoImage(utils.getDrawableId(R.drawable.user_default_icon));
		
		// Paths that Utils.isQualifiedUrl rejects get the server base URL in front, and accepted
		// URLs are used as given.
		display(imageView, Utils.isQualifiedUrl(url)?url:(ASFApplication.SERVER_BASE_URL+url));
	}

}
