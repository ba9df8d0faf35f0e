/*
 * Renders mail-list rows for the draft, inbox, sent, spam and focus fragments, choosing fields by
 * the fragment's concrete type. Each row comes from a JSON object. An object flagged isBlankView
 * instead becomes a filler view whose height is derived from blankViewHeight. A date header
 * appears only on the first row whose date text matches, which getPositionForDateText finds by
 * scanning from the start of the list. The fragment receives clicks, long clicks and checkbox
 * clicks. The content view's tag holds the email id as a long, and the checkbox's tag holds the
 * row position.
 */
package com.ue.oa.email.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.calendar.util.DateUtil;
import com.ue.oa.email.fragment.EmailBaseFragment;
import com.ue.oa.email.fragment.EmailDraftFragment;
import com.ue.oa.email.fragment.EmailFocusFragment;
import com.ue.oa.email.fragment.EmailInboxFragment;
import com.ue.oa.email.fragment.EmailSentFragment;
import com.ue.oa.email.fragment.EmailSpamFragment;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.PinyinUtil;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import xsf.Value;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class EmailBaseAdapter extends BaseAdapter {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private Holder holder = null;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial list with its argument, which may be null. getCount
	 * and getItem both treat null as an empty list.
	 */
	private List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
	private EmailBaseFragment fragment;

	public EmailBaseAdapter(EmailBaseFragment fragment, List<JSONObject> jsonObjects) {
		super();
		this.fragment = fragment;
		this.jsonObjects = jsonObjects;
		inflater = LayoutInflater.from(this.fragment.getActivity());
	}

	@Override
	public int getCount() {
		return jsonObjects != null ? jsonObjects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return jsonObjects != null ? jsonObjects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Height used for filler rows, which are laid out at this value minus 95. Example: 800 gives a
	 * 705-pixel filler.
	 */
	private int blankViewHeight;

	public void setBlankViewHeight(int height) {
		this.blankViewHeight = height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject object = (JSONObject) getItem(position);
		// Objects without the flag default to false and render as normal mail rows.
		boolean isBlankView = JSONHelper.getBoolean(object, "isBlankView", false);
		if(isBlankView){
			View rtv = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					blankViewHeight - 95);
			rtv.setLayoutParams(lp);
			return rtv;
		}
		// convertView is ignored: every call inflates a new row and builds a new Holder, so no
		// earlier row's state is carried over.
		convertView = inflater
				.inflate(utils.getLayoutId(R.layout.email_inbox_child_item),
						parent, false);
		holder = new Holder();
		holder.dataText = ((TextView) convertView.findViewById(utils
				.getViewId(R.id.data_text)));
		holder.dataTextView = ((LinearLayout) convertView
				.findViewById(utils.getViewId(R.id.data_text_view)));
		holder.emailContent = ((LinearLayout) convertView
				.findViewById(utils.getViewId(R.id.emailContent)));
		// 附件图标
		holder.attachment = ((ImageView) convertView.findViewById(utils
				.getViewId(R.id.isHave)));
		// 邮件标题
		holder.titleView = ((TextView) convertView.findViewById(utils
				.getViewId(R.id.email_title)));
		// 邮件作者
		holder.writerView = ((TextView) convertView.findViewById(utils
				.getViewId(R.id.email_writer)));
		// 邮件摘要
		holder.summaryView = ((TextView) convertView.findViewById(utils
				.getViewId(R.id.email_summary)));
		// 邮件日期
		holder.timeView = ((TextView) convertView.findViewById(utils
				.getViewId(R.id.email_time)));
		// 转发标识
		holder.forward = ((ImageView) convertView.findViewById(utils
				.getViewId(R.id.forward)));
		// 回复标识
		holder.reply = ((ImageView) convertView.findViewById(utils
				.getViewId(R.id.email_reply)));
		// 紧急标志
		holder.warn = ((ImageView) convertView.findViewById(utils
				.getViewId(R.id.email_warn)));
		// 来自哪个邮箱
		holder.fromEmail = ((TextView) convertView.findViewById(utils
				.getViewId(R.id.from_email)));
		// 头像上的字母
		holder.emailWriter = ((TextView) convertView.findViewById(utils
				.getViewId(R.id.email_writer_first)));
		holder.itemCheckBox = ((CheckBox) convertView.findViewById(utils
				.getViewId(R.id.itemCheckBox)));

		// The summary view is always hidden here. The summary text set further down is therefore
		// not displayed.
		holder.summaryView.setVisibility(View.GONE);
		convertView.setTag(holder);
		String state = JSONHelper.getString(object, "state");
		String isRead = JSONHelper.getString(object, "isRead");
		String emailWriter = JSONHelper.getString(object, "emailWriter");
		String emailTitle = JSONHelper.getString(object, "emailTitle");
		String emailTime = JSONHelper.getString(object, "emailTime");
		String emailSentDate = JSONHelper.getString(object, "emailSentDate");
		String emailId = JSONHelper.getString(object, "emailId");
		String summary = JSONHelper.getString(object, "summary");
		String attachment = JSONHelper.getString(object, "attachment");// 判断有无附件
		String emailAddress = JSONHelper.getString(object, "emailAddress");// 邮箱地址
		String isForward = JSONHelper.getString(object, "isForward");// 判断该邮件是否被转发
		String isReply = JSONHelper.getString(object, "isReply");// 判断该邮件是否被回复
		boolean isChecked = JSONHelper.getBoolean(object, "isChecked");// 判断是否选中
		String dateTxt;
		// Drafts date rows by emailTime, and every other folder by emailSentDate. A missing sent
		// date blanks the time text, while a draft with an empty emailTime keeps it as it is.
		if (fragment instanceof EmailDraftFragment) {
			dateTxt = EmailUtils.getDateText(emailTime);
			if (StringHelper.isNotNullAndEmpty(emailTime)){
				emailTime = DateHelper.toDescription(emailTime,
						DateUtil.DatePattern2);
			}
		} else {
			dateTxt = EmailUtils.getDateText(emailSentDate);
			if (StringHelper.isNotNullAndEmpty(emailSentDate)){
				emailTime = DateHelper.toDescription(emailSentDate,
						DateUtil.DatePattern2);
			}else{
				emailTime="";
			}
		}
		holder.dataText.setText("");
		// Only the first row whose date text matches shows the header. Example: if rows 0 to 2
		// share a date, only row 0 shows it and rows 1 and 2 hide it.
		if (position == getPositionForDateText(dateTxt)) {
			holder.dataText.setText(dateTxt);
			holder.dataTextView.setVisibility(View.VISIBLE);
		} else {
			holder.dataTextView.setVisibility(View.GONE);
		}
		holder.timeView.setText(emailTime);
		// The checkbox is reset here, but the isChecked test below sets its final state whether or
		// not it is visible.
		if (fragment.showCheckBox) {
			holder.itemCheckBox.setVisibility(View.VISIBLE);
			holder.itemCheckBox.setChecked(false);
		} else {
			holder.itemCheckBox.setVisibility(View.GONE);
		}
		if (isChecked) {
			holder.itemCheckBox.setChecked(true);
		} else {
			holder.itemCheckBox.setChecked(false);
		}
		String firstName = "";
		// Drafts and sent mail take the initial from emailAddress, the other folders from
		// emailWriter. A leading "<" is skipped, so "<abc@x>" yields "a", which PinyinUtil then
		// turns into a first spelling.
		if (fragment instanceof EmailDraftFragment) {// 草稿
			holder.writerView.setText(emailAddress);
			if (StringHelper.isNotNullAndEmpty(emailAddress)) {
				if (emailAddress.startsWith("<") && emailAddress.length() >= 2) {
					emailAddress = emailAddress.substring(1, 2);
				} else {
					emailAddress = emailAddress.substring(0, 1);
				}
				firstName = PinyinUtil.getInstance().getFirstSpellings(emailAddress);
			}
		} else if (fragment instanceof EmailInboxFragment) {// 收件箱

			holder.writerView.setText(emailWriter);
			if (StringHelper.isNotNullAndEmpty(emailWriter)) {
				if (emailWriter.startsWith("<") && emailWriter.length() >= 2) {
					emailWriter = emailWriter.substring(1, 2);
				} else {
					emailWriter = emailWriter.substring(0, 1);
				}
				firstName = PinyinUtil.getInstance().getFirstSpellings(emailWriter);
			}
		} else if (fragment instanceof EmailSentFragment) {// 已发送
			holder.writerView.setText(emailAddress);
			if (StringHelper.isNotNullAndEmpty(emailAddress)) {
				if (emailAddress.startsWith("<") && emailAddress.length() >= 2) {
					emailAddress = emailAddress.substring(1, 2);
				} else {
					emailAddress = emailAddress.substring(0, 1);
				}
				firstName = PinyinUtil.getInstance().getFirstSpellings(emailAddress);
			}
		} else if (fragment instanceof EmailSpamFragment) {// 垃圾箱
			holder.writerView.setText(emailWriter);
			if (StringHelper.isNotNullAndEmpty(emailWriter)) {
				if (emailWriter.startsWith("<") && emailWriter.length() >= 2) {
					emailWriter = emailWriter.substring(1, 2);
				} else {
					emailWriter = emailWriter.substring(0, 1);
				}
				firstName = PinyinUtil.getInstance().getFirstSpellings(emailWriter);
			}
		} else if (fragment instanceof EmailFocusFragment) {// 关注邮件
			holder.writerView.setText(emailWriter);
			if (StringHelper.isNotNullAndEmpty(emailWriter)) {
				if (emailWriter.startsWith("<") && emailWriter.length() >= 2) {
					emailWriter = emailWriter.substring(1, 2);
				} else {
					emailWriter = emailWriter.substring(0, 1);
				}
				firstName = PinyinUtil.getInstance().getFirstSpellings(emailWriter);
			}
		}

		holder.fromEmail.setVisibility(View.GONE);
		// A missing subject shows a grey placeholder instead of an empty title.
		if (StringHelper.isNotNullAndEmpty(emailTitle)) {
			holder.titleView.setTextColor(0xff000000);
			holder.titleView.setText(emailTitle);
		} else {
			holder.titleView.setTextColor(0xff888888);
			holder.titleView.setText("(无主题)");
		}
		if (StringHelper.isNotNullAndEmpty(summary)) {
			// Strips anything shaped like an HTML tag and removes "&nbsp;" entities before showing
			// the text.
			summary = summary.replaceAll("<[^>]*>", "");
			summary = summary.replaceAll("&nbsp;", "");
			summary = summary.trim();
			holder.summaryView.setText(summary);
		} else {
			holder.summaryView.setTextColor(0xff888888);
			holder.summaryView.setText("此邮件没有文字内容");
		}
		// Only the first character of the spelling is kept, in upper case. If there is no
		// spelling, including for fragment types no branch above matches, "#" is shown.
		if (StringHelper.isNotNullAndEmpty(firstName)) {
			firstName = firstName.substring(0, 1).toUpperCase(Locale.ENGLISH);
			holder.emailWriter.setText(firstName);
		}
		else{
			holder.emailWriter.setText("#");
		}
		// Only "0" (bold, black) and "1" (normal, grey) are handled. Any other value leaves the
		// paint as inflated.
		if ("0".equals(isRead)) {
			holder.titleView.getPaint().setFakeBoldText(true);
			holder.titleView.getPaint().setColor(Color.BLACK);
		} else if ("1".equals(isRead)) {
			holder.titleView.getPaint().setFakeBoldText(false);
			holder.titleView.getPaint().setColor(Color.GRAY);
		}
		// Each flag shows its icon for "1" and hides it for "0". Any other value keeps the
		// layout's default visibility.
		if ("0".equals(attachment)) {// 0无附件；1有附件
			holder.attachment.setVisibility(View.GONE);
		} else if ("1".equals(attachment)) {
			holder.attachment.setVisibility(View.VISIBLE);
		}
		if ("0".equals(isForward)) {// 0不转发；1转发
			holder.forward.setVisibility(View.GONE);
		} else if ("1".equals(isForward)) {
			holder.forward.setVisibility(View.VISIBLE);
		}
		if ("0".equals(isReply)) {// 0不回复；1回复
			holder.reply.setVisibility(View.GONE);
		} else if ("1".equals(isReply)) {
			holder.reply.setVisibility(View.VISIBLE);
		}
		// The warning icon is shown only for drafts whose state is "0". A state of "1" hides it in
		// any folder, and other combinations keep the layout default.
		if ("0".equals(state) && fragment instanceof EmailDraftFragment) { // 该邮件为带紧急标识的草稿
			holder.warn.setVisibility(View.VISIBLE);
		} else if ("1".equals(state)) {
			holder.warn.setVisibility(View.GONE);
		}

		// 设置这个view的长按监听
		holder.emailContent.setOnLongClickListener(fragment);
		// 设置这个view的点击监听
		holder.emailContent.setOnClickListener(fragment);
		holder.itemCheckBox.setOnClickListener(fragment);
		// The fragment's click handlers identify the mail through this tag, the emailId string
		// converted to a long.
		holder.emailContent.setTag(Value.getLong(emailId));

		// The checkbox tag is the position, so the fragment can map a checkbox click to its JSON
		// object.
		holder.itemCheckBox.setTag(position);
		return convertView;
	}

	/**
	 * Linear scan that returns the first index whose date text matches txt, or -1 when none does,
	 * which hides the header. It picks the date field the same way getView does, so both compute
	 * their texts from matching fields. Because getView calls it for every row, a full pass costs
	 * about n² date conversions.
	 */
	private int getPositionForDateText(String txt) {
		for (int i = 0; i < getCount(); i++) {
			String emailTime;
			if (fragment instanceof EmailDraftFragment) {// 草稿
				emailTime = JSONHelper.getString(jsonObjects.get(i), "emailTime");
			} else {
				emailTime = JSONHelper.getString(jsonObjects.get(i), "emailSentDate");
			}
			String dateText2 = EmailUtils.getDateText(emailTime);
			// The test is endsWith rather than equals: an identical text matches, and so does any
			// row text that forms the tail of txt.
			if (txt.endsWith(dateText2)) {
				return i;
			}
		}
		return -1;
	}

	static class Holder {
		TextView fromEmail;// 账号
		TextView titleView; // 邮件标题
		TextView writerView;// 邮件作者
		TextView emailWriter;// 头像字母
		TextView summaryView;// 邮件摘要
		TextView timeView;// 邮件日期
		ImageView attachment;// 附件标识
		ImageView forward;// 转发标识
		ImageView warn;// 紧急标志
		ImageView reply;// 回复标识
		LinearLayout emailContent;// 邮件内容
		LinearLayout dataTextView;
		TextView dataText;
		CheckBox itemCheckBox;
	}
}
