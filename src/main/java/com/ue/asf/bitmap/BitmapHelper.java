package com.ue.asf.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ue.asf.util.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片帮助类
 */
public class BitmapHelper {

	/**
	 * 读取图片并缩小到长边不超过maxSize像素, 不能读取时返回null
	 */
	public static Bitmap getBitmap(String path, int maxSize) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = Math.max(options.outWidth, options.outHeight);
		if (size <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (size / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		size = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (size > maxSize) {
			float scale = (float) maxSize / size;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/**
	 * 保存为PNG文件, 成功返回true
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
				&& FileHelper.copyAndCloseStream(new ByteArrayInputStream(out.toByteArray()), new File(path));
	}

	/**
	 * 按比例缩放到指定高度(像素)
	 */
	public static Bitmap zoom(Bitmap bitmap, int height) {
		if (bitmap == null || bitmap.getHeight() <= 0) {
			return bitmap;
		}
		int width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
