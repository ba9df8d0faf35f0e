/*
 * Worker for UpdateData. It fetches the server's data version through APKHelper and compares it
 * with ASFApplication.DATA_VERSION. If the server version is newer, it downloads baseUrl +
 * fileName into the work directory unless that file already exists. It then swaps the download
 * dialog for an install dialog, unzips into the work directory, deletes the archive and stores the
 * new version. Every path calls notifyPreparing followed by the listener's error or succeed.
 * Listener callbacks run on this worker thread, not the main thread.
 */
package com.ue.asf.activity.util;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.APKHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import xsf.util.ZipHelper;

final class UpdateDataThread extends Thread {
	UpdateData owner;

	UpdateDataThread(UpdateData updateData, String url) {
	 this.owner= updateData;
	 this.url=url;
	}

	private final String url;

	@Override
	public final void run() {		
		float NewDataVersion=APKHelper.getDataUpdate(owner.activity,owner.baseUrl);
		// An equal or lower server version skips straight to the success path.
		if (NewDataVersion> ASFApplication.DATA_VERSION) {
			// 创建下载ProgressDialog					
			this.owner.handler.post(new Runnable() {
				public void run() {
					UpdateDataThread.this.owner.progressDialog = ProgressDialog.show(UpdateDataThread.this.owner.activity, "正在下载",
							"正在升级，请稍候…");
				}
			});

			String URIName = ASFApplication.getWorkDir() + this.owner.fileName;
			File mfile = new File(URIName);
			// An archive left by an earlier run is reused without downloading.
			if (!mfile.exists()) {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					this.owner.totalLength = entity.getContentLength();
					// A zero content length skips the write; the flow then goes on to unpack only
					// if the file exists.
					if (this.owner.totalLength != 0) {
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						try {
						if (is != null) {							
							File file = new File(ASFApplication.getWorkDir(), this.owner.fileName);
							fileOutputStream = new FileOutputStream(file);

							byte[] b = new byte[1024];
							int charb = -1;
							while ((charb = is.read(b)) != -1) {
								fileOutputStream.write(b, 0, charb);
								this.owner.downloadedLength += charb;
								this.owner.handler.post(new Runnable() {
									public void run() {						
									}
								});
								// Called once per 1024-byte chunk on this worker thread, so a
								// listener that touches views must post to the UI itself.
								if(this.owner.listener!=null){
									this.owner.listener.upldating(this.owner.totalLength,this.owner.downloadedLength);
								}
							}
						}
						fileOutputStream.flush();
						} finally {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							if (is != null) {
								is.close();
							}
						}
					}
				} catch (Exception e) {								
					owner.notifyPreparing();	
					if(this.owner.listener!=null){
						this.owner.listener.error();
					}
					// Deletes the partial archive, since an existing file would otherwise skip the
					// download on the next run.
					mfile.delete();
					return;
				}
			}
			// 下载数据包成功，然后解包
			if (mfile.exists()) {
				this.owner.handler.post(new Runnable() {
					public void run() {
						if (UpdateDataThread.this.owner.progressDialog != null) {
							UpdateDataThread.this.owner.progressDialog.dismiss();
						}
						// Runs after the earlier posted runnable, so a download dialog, if shown,
						// is dismissed before the install dialog appears.
						UpdateDataThread.this.owner.progressDialog = ProgressDialog.show(UpdateDataThread.this.owner.activity, "正在安装", "正在解包，请稍候…");
					}
				});
				// 同时删除目录
				String path = ASFApplication.getWorkDir() + "www/";
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				try {
					// 解包文件
					if (ZipHelper.unzip(URIName,
							ASFApplication.getWorkDir())) {
						// 删除原文件
						mfile.delete();
						// 版本号修改
						SharedPreferences.Editor editor = this.owner.preferences.edit();
						// The version is recorded only after a successful unzip.
						editor.putFloat("dataVersion", NewDataVersion);
						editor.commit();									
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.owner.notifyPreparing();
					if(this.owner.listener!=null){
						this.owner.listener.error();
					}
					return;
				}
			}
		}
		// 发布准备通知
		this.owner.notifyPreparing();
		if(this.owner.listener!=null){
			this.owner.listener.succeed();
		}
	}
}
