package com.ue.asf.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the program's activities: a progress dialog that worker threads can show and remove
 * through sendInThread, toasts, dialogs and a layout inflater.
 */
public class BaseActivity extends FragmentActivity
{

	protected LayoutInflater inflater;

	private ProgressDialog progressDialog;

	/**
	 * Runs sendInThread's messages on the main thread: 1 shows the progress dialog, 2 removes it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				showProgressDialog();
			}
			else if (msg.what == 2)
			{
				removeProgressDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
	}

	/**
	 * Shows the layout and puts the fragment into its container.
	 */
	public void setContentView(int layoutResID, int containerId, Fragment fragment)
	{
		setContentView(layoutResID);
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	public void startActivity(Class<?> cls)
	{
		startActivity(new Intent(this, cls));
	}

	public void showProgressDialog()
	{
		showProgressDialog("正在加载...");
	}

	public void showProgressDialog(String message)
	{
		if (isFinishing())
		{
			return;
		}
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	public void removeProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Thread-safe: 1 shows the progress dialog, 2 removes it.
	 */
	public void sendInThread(int what)
	{
		handler.sendEmptyMessage(what);
	}

	public void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showToast(int resid)
	{
		Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a dialog with the view as its content; "确定" calls ok, "取消" closes it.
	 */
	public void showDialog(String title, View content, DialogInterface.OnClickListener ok)
	{
		new AlertDialog.Builder(this).setTitle(title).setView(content).setPositiveButton("确定", ok)
				.setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		removeProgressDialog();
		super.onDestroy();
	}
}
