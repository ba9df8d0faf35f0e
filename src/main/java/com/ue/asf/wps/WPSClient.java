/*
 * Opens a local file or an http/https URL in an installed WPS Office app through an explicit
 * ACTION_VIEW intent. The shorter openFile overloads fill in defaults and end in the six-argument
 * one. For a URL it derives a local name, downloads the file into the temp directory, checks that
 * the file exists, builds mode and revision extras, and targets the first installed package from a
 * fixed list. Each failure shows a Toast and returns false. A true result means only that
 * startActivity did not throw.
 */
package com.ue.asf.wps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.http.HttpClient;

import java.io.File;

import xsf.Config;
import xsf.util.StringHelper;

/**
 * 通过WPS打开本地或远程文档.
 */
public class WPSClient
{
	/**
	 * Used for toasts, the package lookup and starting the WPS activity.
	 */
	private Context context;

	public WPSClient(Context context)
	{
		this.context = context;
	}

	/**
	 * 
	 * @param path 文件路径或者远程地址(http或者https)
	 */
	public boolean openFile(String path)
	{
		// Defaults to read-only with revision tracking off.
		return this.openFile(path, true, false);
	}
	
	public boolean openFile(String path, boolean isReadOnly, boolean isRevise)
	{
		String fileName = "";
		
		// 远程地址时取url中的文件名作为本地文件名
		if (StringHelper.isNotNullAndEmpty(path))
		{
			if (path.startsWith("http://") || path.startsWith("https://"))
			{
				fileName = path.substring(path.lastIndexOf('/') + 1);
				
				if (StringHelper.isNullOrEmpty(fileName))
				{
					// 文件名为空的时候指定一个默认文件名
					fileName = ID.get16bID() + ".doc";
				}
			}
		}
		
		// For a local path fileName stays "" and is only used in the not-found toast.
		return this.openFile(path, fileName, isReadOnly, isRevise);
	}
	
	/**
	 * 
	 * @param path 文件路径或者远程地址(http或者https)
	 * @param localFileName 下载后的本地文件名称
	 */
	public boolean openFile(String path, String localFileName, boolean isReadOnly, boolean isRevise)
	{
		// Read mode stays off and no params are passed, so no ACTNAME reaches the revision user
		// name.
		return this.openFile(path, localFileName, isReadOnly, isRevise, false, null);
	}
	
	public boolean openFile(String fileName, String name, boolean isReadOnly, boolean isRevise, boolean isReadMode, Bundle params)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		File file = null;

		String actName = "";
		
		if (params != null)
		{
			// ACTNAME is the only key this method reads from params.
			actName = params.getString("ACTNAME", "");
		}

		// 如果是远程地址先下载文件
		fileName = this.downloadFileIfNeeded(fileName, name);

		file = new File(fileName);

		// 文件不存在
		if ((file == null) || (!file.exists()))
		{
			// Debug builds show the full resolved path; other builds show only the display name.
			if (Config.DEBUG)
			{
				Toast.makeText(context, "没有发现文件[" + fileName + "]", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(context, "没有发现文件[" + name + "]", Toast.LENGTH_LONG).show();
			}

			return false;
		}

		Uri data = Uri.fromFile(file);

		if (data == null)
		{
			return false;
		}
		else
		{
			if (isReadOnly)
			{
				// 设置是否为只读模式
				bundle.putString("OpenMode", "ReadOnly");
			}

			// 设置是否为阅读模式
			if (isReadMode)
			{
				// Both flags write the same OpenMode key, so when both are true, ReadMode replaces
				// ReadOnly.
				bundle.putString("OpenMode", "ReadMode");
			}

			if (isRevise)
			{
				// 设置进入留痕模式及留痕显示的用户名称
				if (StringHelper.isNotNullAndEmpty(actName))
				{
					// For example, with user name "user" and ACTNAME "Approve", WPS shows
					// "user(Approve)" on tracked changes.
					actName = ASFApplication.USER_NAME + "(" + actName + ")";
				}
				else
				{
					actName = ASFApplication.USER_NAME; 
				}

				bundle.putString("UserName", actName);
				bundle.putBoolean("EnterReviseMode", true);
			}

			// 文档关闭后发送广播
			bundle.putBoolean("SendCloseBroad", true);

			// 监听 Home 键
			bundle.putBoolean("HomeKeyDown", true);

			// 监听 Back 键
			bundle.putBoolean("BackKeyDown", true);

			// 文档保存后发送广播
			bundle.putBoolean("SendSaveBroad", true);

			// 第三方应用的包名
			bundle.putString("ThirdPackage", "com.ue.asf.wps");
			// NEW_TASK is required when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			// 依次查找已安装的WPS版本
			if (checkPackage("cn.wps.moffice_ent"))
			{
				intent.setClassName("cn.wps.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
			}
			else if (checkPackage("cn.wps.moffice"))
			{
				intent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
			}
			else if (checkPackage("cn.wps.moffice_eng"))
			{
				intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
			}
			else if (checkPackage("com.kingsoft.moffice_ent"))
			{
				intent.setClassName("com.kingsoft.moffice_ent",
						"cn.wps.moffice.documentmanager.PreStartActivity2");
			}
			else if (checkPackage("com.kingsoft.moffice_pro"))
			{
				intent.setClassName("com.kingsoft.moffice_pro",
						"cn.wps.moffice.documentmanager.PreStartActivity2");
			}
			else if (checkPackage("com.kingsoft.moffice_pro_hw"))
			{
				intent.setClassName("com.kingsoft.moffice_pro_hw",
						"cn.wps.moffice.documentmanager.PreStartActivity2");
			}
			else
			{
				Toast.makeText(context, "文件打开失败，移动wps可能未安装", Toast.LENGTH_LONG).show();
				return false;
			}

			intent.setData(data);
			intent.putExtras(bundle);

			try
			{
				// This can still throw if the chosen package has no such activity.
				context.startActivity(intent);
				return true;
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(context, "请先安装WPS。", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return false;
			}
		}
	}

	// 使用 packagemanager 判断是否安装了指定包名的程序
	public boolean checkPackage(String packageName)
	{
		if (packageName == null || "".equals(packageName))
		{
			return false;
		}

		try
		{
			// GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept their
			// data.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	/**
	 * 远程地址时下载到临时目录并返回本地路径, 否则原样返回.
	 */
	private String downloadFileIfNeeded(String fileName, String name)
	{
		if (StringHelper.isNotNullAndEmpty(fileName))
		{
			// 如果是远程地址先下载文件
			if (fileName.startsWith("http://") || fileName.startsWith("https://"))
			{
				// The name is appended directly to the temp directory string.
				String localPath = ASFApplication.getTempDir() + name;

				HttpClient client = new HttpClient();

				// openFile waits for this boolean before checking the file.
				if (client.downFile(fileName, localPath))
				{
					fileName = localPath;
				}
				else
				{
					Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				}
			}
		}

		return fileName;
	}
}
