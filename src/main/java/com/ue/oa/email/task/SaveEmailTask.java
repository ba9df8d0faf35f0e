/*
 * Wraps one account's mail receipt as a pool task: doing() calls MailHelper.receiveMail for the
 * account, and update() then posts a message to the given handler, which EmailService counts as
 * one finished account.
 */
package com.ue.oa.email.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ue.asf.task.TaskItem;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.util.MailHelper;

import xsf.Result;

public class SaveEmailTask extends TaskItem {
	private Context context;
	private EmailAccount account;
	private Handler handler;
	private Result result;
	private boolean isService;//后台标志

	public SaveEmailTask(Context context, EmailAccount account, Handler handler, boolean isService) {// 构造函数，参数为上下文入口，账号对象，handler
		super();
		this.context = context;
		this.account = account;
		this.handler = handler;
		this.isService = isService;
	}

	@Override
	public void doing() {
		result = MailHelper.receiveMail(context, account);// 接收邮件方法
	}

	@Override
	public void update(Result result) {
		// 通知服务本账号收取结束
		Message msg = Message.obtain();
		// The message carries no data, and the receiving handler only counts it, so a success and
		// a failure look the same.
		handler.sendMessage(msg);
	}

}
