package com.ue.oa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示对话框: a title, message lines and 确定/取消 buttons; 确定 runs the given click listener.
 */
public class MDDialog {

	public static class Builder {
		private Context context;
		private String title;
		private String[] messages;
		private boolean contentViewClickable = true;
		private View.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessages(String[] messages) {
			this.messages = messages;
			return this;
		}

		public Builder setContentViewClickable(boolean contentViewClickable) {
			this.contentViewClickable = contentViewClickable;
			return this;
		}

		public Builder setPositiveButton(View.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public AlertDialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
			if (messages != null) {
				if (contentViewClickable) {
					builder.setItems(messages, null);
				} else {
					builder.setMessage(android.text.TextUtils.join("\n", messages));
				}
			}
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (positiveListener != null) {
						positiveListener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}
			});
			builder.setNegativeButton("取消", null);
			return builder.create();
		}
	}
}
