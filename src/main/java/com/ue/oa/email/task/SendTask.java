/*
 * Sends one composed mail on the task pool through MailHelper.sendMail, using the application's
 * current account, then updates the local row and closes the compose screen. The context must be
 * an EmailComposeActivity, because update casts it.
 */
package com.ue.oa.email.task;

import android.content.Context;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.app.OAApplication;
import com.ue.oa.email.activity.EmailComposeActivity;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.email.util.MailHelper;
import com.ue.oa.util.SystemUtils;

import xsf.Result;
import xsf.util.DateHelper;

public class SendTask extends TaskItem {
	private EmailDAO dao;
	private Context context;
	private Email m;

	public SendTask(Context context, Email m) {
		super();
		dao = new EmailDAO(context);
		this.context = context;
		this.m = m;
	}

	@Override
	public void doing() {// 实际执行发送邮件操作的方法

		Result varResultType = MailHelper.sendMail(OAApplication.getEmailAccount(), m);
		setResult(varResultType);
	}

	@Override
	public void update(Result result) {// 取得结果并显示
		((EmailComposeActivity) context).sendInThread(2);
		// The sendInThread(2) call above runs before this check, so it happens even for a null
		// result.
		if (result != null) {

			// On success the row becomes type SENT with today's time and its recipients are saved
			// as frequent contacts; on failure only the row's state is set to "0".
			if (result.getResult()) {// 发送邮件
				// 将该邮件的类型改为SENT 表示其已发出
				dao.updateEmailType2(m.getId() + "", "SENT", DateHelper.getToDayLongString());
				// 保存常用发件人
				EmailUtils.saveFrequentEmailUser(m, context);
			} else {
				dao.updateEmailState(m.getId() + "", "0");
			}
			((EmailComposeActivity) context).finish();
			// Both outcomes close the compose screen and show the result's message; a null result
			// only shows the busy toast and leaves the screen open.
			Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			SystemUtils.showToast(context, "系统繁忙");
		}
	}
}
