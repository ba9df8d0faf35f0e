/*
 * Lists contact users sorted by name spelling, with a letter header above the first user of each
 * initial. getView reuses recycled rows through ViewHolderUser and loads each avatar by user id.
 * When selection is enabled, it shows a checkbox for multi select or a radio button for single
 * select. getSectionForPosition and getPositionForSection together decide whether a row starts a
 * new letter group, and updateListView swaps the list and refreshes the view.
 */
package com.ue.oa.user.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.entity.UserSortModel;
import com.ue.oa.util.ResourceUtils;

import java.util.List;
import java.util.Locale;

import xsf.util.StringHelper;

public class UserContactsSortAdapter extends BaseAdapter implements
		SectionIndexer {

	private List<UserSortModel> list = null;
	private Context context;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private UserIconDownload userIcon;
	private boolean isShowCheckbox = false;
	private boolean isSingleSelect = false;
	private boolean isEmail = false;

	public UserContactsSortAdapter(Context mContext, List<UserSortModel> list,
			boolean isShowCheckbox, boolean isSingleSelect, Bundle bundle) {
		this.context = mContext;
		// Email mode is on only when the bundle has EMAIL_KEY set to true. It then shows each
		// user's email instead of the mobile number and drops the organization from the name.
		if (bundle != null && bundle.getBoolean("EMAIL_KEY")) {
			isEmail = true;
		}
		userIcon = new UserIconDownload(context);
		this.list = list;
		this.isShowCheckbox = isShowCheckbox;
		this.isSingleSelect = isSingleSelect;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<UserSortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<UserSortModel> getDataList() {
		return list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		final UserSortModel user = list.get(position);
		ViewHolderUser viewHolder;
		// Every visible field is set again below on each call, so a recycled row does not keep the
		// previous user's header, selection controls or text.
		if (view == null) {
			viewHolder = new ViewHolderUser();
			view = LayoutInflater.from(context).inflate(
					utils.getLayoutId(R.layout.user_list_item_contacts), null);
			viewHolder.catalog = (TextView) view.findViewById(
					utils.getViewId(R.id.catalog));
			viewHolder.checkedStatus = (CheckBox) view.findViewById(
					utils.getViewId(R.id.checkedStatus));
			viewHolder.radioStatus = (RadioButton) view.findViewById(
					utils.getViewId(R.id.radioStatus));
			viewHolder.userImg = (ImageView) view.findViewById(
					utils.getViewId(R.id.userImg));
			viewHolder.userName = (TextView) view.findViewById(
					utils.getViewId(R.id.userName));
			viewHolder.userTel = (TextView) view.findViewById(
					utils.getViewId(R.id.userTel));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderUser) view.getTag();
		}

		// 根据position获取分类的首字母的char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			String nameSpellIndex = user.getNameSpellIndex();
			if (StringHelper.isNotNullAndEmpty(nameSpellIndex)) {
				char temp = nameSpellIndex.charAt(0);
				viewHolder.catalog.setText(temp + "");
			}
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		// 显示选择框
		if (isShowCheckbox) {
			if (isSingleSelect) {
				viewHolder.radioStatus.setVisibility(View.VISIBLE);
				viewHolder.checkedStatus.setVisibility(View.GONE);
			} else {
				viewHolder.radioStatus.setVisibility(View.GONE);
				viewHolder.checkedStatus.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.checkedStatus.setVisibility(View.GONE);
			viewHolder.radioStatus.setVisibility(View.GONE);
		}
		long id = user.getId();
		// 设置用户头像
		String url = id + ".jpg";
		userIcon.display(viewHolder.userImg, OAApplication.USER_ICON_URL + url);
		if (isEmail) {
			viewHolder.userName.setText(user.getName());
			viewHolder.userTel.setText(user.getEmail());
			viewHolder.radioStatus.setChecked(user.isChecked());
		} else {
			viewHolder.userName.setText(user.getName() + " - "
					+ user.getOrganizeName());
			viewHolder.userTel.setText(user.getMobile());
			viewHolder.radioStatus.setChecked(user.isChecked());
		}

		// Both selection controls take the same checked flag, whichever one is visible.
		viewHolder.checkedStatus.setChecked(user.isChecked());

		return view;

	}

	static class ViewHolderUser {
		TextView catalog;
		ImageView userImg;
		TextView userName;
		TextView userTel;
		CheckBox checkedStatus;
		RadioButton radioStatus;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the first spelling letter as it is stored, so an index
		// starting with A gives 65. An empty or null index gives -1.
		String tempStr = list.get(position).getNameSpellIndex();
		if (StringHelper.isNotNullAndEmpty(tempStr)) {
			return (int) tempStr.charAt(0);
		} else {
			return -1;
		}
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan for the first user whose upper-cased initial equals the section code. An
		// empty index compares as '\0'. Since no char equals -1, a section of -1 always yields -1,
		// so users without an index never show a header.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getNameSpellIndex();
			char firstChar = '\0';
			if(StringHelper.isNotNullAndEmpty(sortStr)){
				firstChar = sortStr.toUpperCase(Locale.ENGLISH).charAt(0);
			}
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns no section labels; only the position and section lookups are implemented.
		return null;
	}
}
