/*
 * Gives fragments a base that routes progress dialogs, toasts and sendInThread calls to the
 * hosting BaseActivity. When the host is absent or of another type, these calls do nothing, except
 * toasts, which fall back to a plain long Toast. The constructor builds one broadcast listener
 * that passes received messages and notifications to the overridable onReceivedMessage and
 * onReceivedNotify hooks. registerMessageReceiver stores the receiver that
 * unregisterMessageReceiver later removes, so registration must come first, while the fragment is
 * attached.
 */
package com.ue.asf.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.content.BroadcastUtils;
import com.ue.asf.content.MessageBroadcastReceiver;
import com.ue.asf.content.OnReceiveBroadcastMessage;

import xsf.net.chat.Message;

public abstract class BaseFragment extends Fragment
{

	public void showProgressDialog()
	{
		BaseActivity activity = getBaseActivity();
		if (activity != null)
		{
			activity.showProgressDialog();
		}
	}

	public void showProgressDialog(String message)
	{
		BaseActivity activity = getBaseActivity();
		if (activity != null)
		{
			activity.showProgressDialog(message);
		}
	}

	public void removeProgressDialog()
	{
		BaseActivity activity = getBaseActivity();
		if (activity != null)
		{
			activity.removeProgressDialog();
		}
	}

	/**
	 * Falls back to a long-duration Toast when the host is attached but is not a BaseActivity;
	 * when the fragment is detached, nothing is shown.
	 */
	public void showToast(String message)
	{
		BaseActivity activity = getBaseActivity();
		if (activity != null)
		{
			activity.showToast(message);
		}
		else if (getActivity() != null)
		{
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}

	public void showToast(int resid)
	{
		BaseActivity activity = getBaseActivity();
		if (activity != null)
		{
			activity.showToast(resid);
		}
		else if (getActivity() != null)
		{
			Toast.makeText(getActivity(), resid, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取BaseActivity
	 * 
	 * @return activity的指针
	 */
	public BaseActivity getBaseActivity()
	{
		// Returns null both when the fragment is detached and when the host is another
		// FragmentActivity, logging an error in either case, so every caller here null-checks the
		// result.
		BaseActivity activity = null;
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity != null && fragmentActivity instanceof BaseActivity)
		{
			activity = (BaseActivity) fragmentActivity;
		}
		else
		{
			Log.e("ASF", "BaseActivity不能为空");
		}
		return activity;
	}

	public void sendInThread(final int msgWhat)
	{
		BaseActivity activity = getBaseActivity();
		if (activity != null)
		{
			activity.sendInThread(msgWhat);
		}
	}

	protected void onReceivedMessage(Message msg)
	{

	}

	protected void onReceivedNotify(int sender, int msgId, int param)
	{

	};

	/**
	 * By default this drops the Intent and delegates to the three-argument hook, so subclasses may
	 * override whichever form they need.
	 */
	protected void onReceivedNotify(int sender, int msgId, int param, Intent data)
	{
		this.onReceivedNotify(sender, msgId, param);
	};

	public BaseFragment()
	{
		messageListener = new OnReceiveBroadcastMessage()
		{
			@Override
			public final void onReceived(Message msg)
			{
				BaseFragment.this.onReceivedMessage(msg);
			}

			@Override
			public final void onReceived(int sender, int msgId, int param, Intent data)
			{
				BaseFragment.this.onReceivedNotify(sender, msgId, param, data);
			};
		};
	}

	protected void registerMessageReceiver()
	{
		messageReceiver = BroadcastUtils.registerMessageBroadcastReceiver(getActivity(), messageListener);
	}

	protected void unregisterMessageReceiver()
	{
		BroadcastUtils.unregisterMessageBroadcastReceiver(getActivity(), messageReceiver);
	}

	private MessageBroadcastReceiver messageReceiver;
	private OnReceiveBroadcastMessage messageListener;
}
