/*
 * Runs mail receipt as a started service in rounds. A start command carrying an "EMAIL_PARAMS"
 * bundle begins a round only while EmailUtils.ON_OFF_LIST is true, and then submits one
 * SaveEmailTask per chosen account to the shared TaskPoolExecutor. Each task posts one message to
 * the handler when it finishes, and the handler counts these messages against accountCount. When
 * the last message arrives, the handler sets ON_OFF_LIST back to true, reports
 * EmailUtils.NEW_EMAIL_COUNT by notification or toast, zeroes that count and tells the inbox
 * screen to refresh. Start commands that arrive during a round are dropped, not queued.
 */
package com.ue.oa.email.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.email.activity.EmailBoxActivity;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.task.SaveEmailTask;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.NotificationUtils;
import com.ue.oa.util.SystemUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EmailService extends Service {
	private TaskPoolExecutor taskPool;
	private SaveEmailTask taskitem;
	private AtomicInteger counter;
	private int accountCount;
	/**
	 * Taken from each start command's bundle, with false as the default. When true, every stored
	 * account is loaded and no toast is shown at the end of the round.
	 */
	private boolean emailServiceType = false;//邮箱服务请求所有，ture：加载邮箱服务请求所有邮箱，false：加载非邮箱服务页面请求邮箱

	// handler负责同步从主线程读取收取新邮件的状态和数量，并且发送消息显示结果
	public Handler handler = new Handler() {
		// The Handler is built with no arguments while the service object is constructed, so these
		// messages run on the main thread's looper, one at a time.
		public void handleMessage(Message msg) {
			// Each message means one account has finished. The counter is recreated on every start
			// command that begins a round, so it counts finishes in the current round only.
			int id = counter.incrementAndGet();// 总的同步线程结束数
			System.out.println("收取邮箱账户个数为：" + id);
			// Example: with three accounts accountCount is 3, so only the third finish message
			// produces the summary; the first two only raise the count.
			if (id == accountCount) {// 总的同步线程结束数等于总的同步线程数则为全部同步完成
				EmailUtils.ON_OFF_LIST = true;//请求邮件完成标志
				String msg_str = "";
				// 1,判断是否有新邮件
				if (EmailUtils.NEW_EMAIL_COUNT > 0) {
					// 2,如果收到新邮件，根据当前应用是否在前台运行，如果不是则发出通知
					if (!SystemUtils.isFrontRunning(EmailService.this)) {
						NotificationUtils.notify(EmailService.this, EmailUtils.EMAIL_ALARM_ID, "移动办公", "收到"
								+ EmailUtils.NEW_EMAIL_COUNT + "封新邮件", SLMenuMainActivity.class);
					}

					msg_str = "邮件收取完成，收到" + EmailUtils.NEW_EMAIL_COUNT + "封新邮件";
				} else {
					msg_str = "邮件收取完成，没有新邮件";
				}
				// 3,非后台服务显示结果提示消息
				if (!emailServiceType) {
					// emailServiceType holds whatever the latest start command set, so the toast
					// is skipped for background rounds.
					SystemUtils.showToast(EmailService.this, msg_str);
				}

				// 4,新邮件数量重新置0
				EmailUtils.NEW_EMAIL_COUNT = 0;
				// 5,刷新收件箱
				Handler handler = EmailBoxActivity.handler;
				// The inbox screen's static handler is used only when it is set; without it the
				// round still ends normally.
				if (handler != null) {
					Message message = new Message();
					message.what = EmailUtils.EMAIL_TOAST_FINISH_ID;
					handler.sendMessage(message);
				}
			}

		}
	};

	/**
	 * Returns no binder, so this service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind");
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (this != null) {
			// A null intent, or one without the "EMAIL_PARAMS" bundle, does nothing.
			if (intent != null) {
				Bundle bundle = intent.getBundleExtra("EMAIL_PARAMS");
				if (bundle != null) {
					emailServiceType = bundle.getBoolean(EmailUtils.EMAIL_SERVICE, false);
					EmailAccount oa = (EmailAccount) bundle.getParcelable("EMAIL_ACCOUNT");
					taskPool = TaskPoolExecutor.getInstance();
					EmailDAO emailDAO = new EmailDAO(this);
					List<EmailAccount> emailAccountList = emailDAO.selectAll();
					System.out.println("--请求邮箱：" + EmailUtils.ON_OFF_LIST + "--onStart--请求所有邮箱；" + emailServiceType);
					// If a round is still running, this whole start command is dropped; only the
					// handler resets the flag, after the last finish.
					if (EmailUtils.ON_OFF_LIST) {// 请求邮箱成完成后才能重新请求
						// A fresh counter for each round, so finishes are counted from zero.
						counter = new AtomicInteger();
						if (emailServiceType) {//是后台标志则判断加载全部邮箱
							requesAllEmailBox(emailAccountList, emailServiceType);
						} else {
							// Accounts are chosen in this order: the account in the bundle, then
							// the application's current account, and only if both are null, every
							// stored account.
							if (oa == null) {
								oa = OAApplication.getEmailAccount();
							}
							if (oa != null) {//判断加载单邮箱或全部邮箱
								accountCount = 1;// 获取到一个邮箱账号
								// The flag is cleared before the task is submitted, so a start
								// command that arrives while the task runs is ignored.
								EmailUtils.ON_OFF_LIST = false;
								taskitem = new SaveEmailTask(EmailService.this, oa, handler, emailServiceType);
								taskPool.execute(taskitem);// 将此数据发送到taskPool
							} else {
								requesAllEmailBox(emailAccountList, emailServiceType);
							}
						}
					}
				}
			}
		}
		// Returns the base class's default start mode; a restart that delivers a null intent is
		// ignored by the check above.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 请求所有邮箱的邮件
	 * 
	 * @param emailAccountList
	 * @param isOnly 是否为后台服务请求
	 */
	public void requesAllEmailBox(List<EmailAccount> emailAccountList, boolean isOnly) {
		// With a null or empty list nothing is submitted and ON_OFF_LIST stays true, so the next
		// start command can try again.
		if (emailAccountList != null && emailAccountList.size() > 0) {
			// Set before any task is submitted, so the handler has its target before the first
			// finish message can arrive. Example: two accounts give accountCount 2 and two tasks
			// that share this service's handler.
			accountCount = emailAccountList.size();// 获取到邮箱账号个数
			EmailUtils.ON_OFF_LIST = false;
			for (EmailAccount oa : emailAccountList) {// 循环emailAccountList
				taskitem = new SaveEmailTask(EmailService.this, oa, handler, isOnly);
				taskPool.execute(taskitem);// 将此数据发送到taskPool
			}
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	}

}
