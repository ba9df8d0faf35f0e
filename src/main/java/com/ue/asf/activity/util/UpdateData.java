/*
 * Holds the state for a data-package update that UpdateDataThread fills in: activity, base URL,
 * file name, preferences, byte counters, progress dialog and listener. start() loads the stored
 * data version into ASFApplication.DATA_VERSION and then launches the worker. The worker posts
 * dialog work through handler and ends every run with notifyPreparing.
 */
package com.ue.asf.activity.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;

/**
 * 更新数据类，<br>从服务器上下载数据
 */
public class UpdateData {
	public BaseActivity activity;
	String baseUrl,fileName;
	SharedPreferences preferences;
	/**
	 * Written by the worker thread during the download.
	 */
	long totalLength=0,downloadedLength=0;
	/**
	 * Set and replaced by runnables posted from the worker; null until the first one runs.
	 */
	ProgressDialog progressDialog=null;

	OnUpdateDataLisenter listener;
	
	public void setOnUpdateDataLisenter(OnUpdateDataLisenter lisenter){
		this.listener = lisenter;
	}
	
	/**任务完成对象响应接口*/
	public static abstract class OnUpdateDataLisenter{
		/**成功更新*/
		public void succeed(){
			
		}
		public void error(){
			
		}
		/**通知当前下载进度*/
		public void upldating(long totalLength,long downloadLength){
			
		}
	}
		
	/**更新数据类，请放在主线程中调用
	 * 
	 * @param activity 主进程
	 * @param wwwUrl 网址
	 * @param dataUpdateFileName 文件名
	 */
	public UpdateData(BaseActivity activity,String wwwUrl,String dataUpdateFileName) {
		super();	
		this.activity=activity;
		this.baseUrl=wwwUrl;
		this.fileName=dataUpdateFileName;			
		// The "dataVersion" float in the "config" preferences is the only persisted state.
		preferences=activity.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	/**开始准备更新*/
	public void start() {
		// Defaults to 0 when nothing is stored, so any positive server version triggers a
		// download.
		ASFApplication.DATA_VERSION=preferences.getFloat("dataVersion", 0);
		String url=baseUrl+fileName;
		Thread thread = new UpdateDataThread(this, url);
		thread.start();
	}
	
	
	/**
	 * A Handler binds to the looper of the thread that constructs UpdateData, which is why the
	 * constructor must run on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
		}
	};
	
	/**发布准备通知*/
	final void notifyPreparing() {	
		// Does nothing if no dialog exists yet; otherwise the toast and the cancel run in posting
		// order on the main thread.
		if (progressDialog != null) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(activity, "准备启动，请稍候…",
							Toast.LENGTH_LONG).show();
				}
			});
			handler.post(new Runnable() {
				public void run() {
					progressDialog.cancel();
				}
			});
		}
	}
	
	
	
}
