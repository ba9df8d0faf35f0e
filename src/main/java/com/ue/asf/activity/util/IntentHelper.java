/*
 * Static helpers start external activities: camera capture into a work-directory file, decoding
 * that file as a Bitmap, cropping it in place, and barcode scanning through zxing's
 * IntentIntegrator. Results come back to the calling activity's onActivityResult. The Uri returned
 * by camera must be kept by the caller to pass to getCameraImage or crop.
 */
package com.ue.asf.activity.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;

import java.io.File;

public class IntentHelper {

	/**
	 * 启动照相机，照片保存到工作目录下，再读取
	 * 
	 * @param activity
	 * @return null表示出错，否则返回照片保存路径uri
	 */
	public static Uri camera(Activity activity) {
		// The default folder, relative to the work directory.
		return camera(activity, "temp/image/");
	}

	/**
	 * 启动照相机，照片保存到工作目录下，再读取
	 * 
	 * @param activity
	 * @param saveDir 图片保存相对路径（相对于工作目录）
	 * @return null表示出错，否则返回照片保存路径uri
	 */
	public static Uri camera(Activity activity, String saveDir) {
		Uri URI = null;
		try {
			// 1、启动照相
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 1.1、保存照片
			URI = Uri.fromFile(new File(ASFApplication.getWorkDir() + saveDir
					+ ID.get32bID() + ".jpg"));
			// EXTRA_OUTPUT makes the camera app write the full-size image to this file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, URI);
			// 返回照片
			intent.putExtra("return-data", true);
			// 请求码用于识别本次结果
			activity.startActivityForResult(intent, 10022);
		} catch (Exception e) {
			// Any exception, for example no app handling the capture intent, makes the method
			// return null.
			Log.v("camera", String.valueOf(e.getMessage()), e);
			URI = null;
		}
		return URI;
	}
	/**
	 * 读取拍照得到的图片，返回bitmap
	 * @param activity
	 * @param fileUri
	 */
	public static Bitmap getCameraImage(Activity activity,Uri fileUri){
		ContentResolver cr = activity.getContentResolver();
		// Stays null when the Uri cannot be read or decoded.
		Bitmap bitmap=null;
		try {            
		    //读取媒体Uri获取原始图像           
		    bitmap = MediaStore.Images.Media.getBitmap(cr, fileUri);
		} catch (Exception e) {  	
		    Log.v("getCameraImage", String.valueOf(e.getMessage()), e);
		}		
		return bitmap;
	}
	/**
	 * 剪裁拍照的图片
	 * @param activity
	 * @param fileUri
	 */
	public static boolean crop(Activity activity,Uri fileUri){
		//1、剪裁		
		Intent intent=new Intent("com.android.camera.action.CROP");	
		intent.setDataAndType(fileUri, "image/*");//设定剪裁文件
		
		intent.putExtra("crop", "true");
		// The output Uri is the input Uri, so the cropped image replaces the original file.
		intent.putExtra("output", fileUri);  // 剪切后的图片保存文件
		intent.putExtra("noFaceDetection", true); // no face detection		
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 10023);
		// Always true; a launch failure surfaces as an exception, not as false.
		return true;
	}		
	/**
	 * 扫描二维码
	 * @param activity
	 */
	public static boolean barcode(Activity activity){
		IntentIntegrator integrator = new IntentIntegrator(activity);
		// The scan result arrives in onActivityResult and is parsed with IntentIntegrator.
		integrator.initiateScan();
		return true;
	}
}
