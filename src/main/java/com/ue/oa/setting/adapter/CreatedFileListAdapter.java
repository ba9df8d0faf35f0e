/*
 * Renders the rows of CreatedFileFragment's list, where each row is a JSONObject. getView picks a
 * layout from the Feature and Project flags and fills a ViewHolder. It also packs the row's ids
 * into a Dictionary and sets it as the tag of the clickable view, with the fragment as click
 * listener, so the fragment can read the ids back on a tap. The attachment icon likewise carries
 * the row's documents array as its tag. Rows flagged isBlankView become a spacer sized from
 * setBlankViewHeight, and rows with an actList get a nested CreatedFileItemListAdapter.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.setting.fragment.CreatedFileFragment;
import com.ue.oa.setting.util.UnfoldListView;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class CreatedFileListAdapter extends BaseAdapter {

	/**
	 * Caches the child views looked up in getView. Depending on the node-list flags, exactly one
	 * of itemsContent and listView is looked up, so the other stays null.
	 */
	static class ViewHolder {
		LinearLayout itemLinearLayout;
		RelativeLayout itemRelativeLayout;
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsUrgentIcon;
		ImageView itemsAttachmentIcon;
		ImageView itemsAttentionIcon;
		TextView itemsTime;
		TextView itemsContent;
		CheckBox itemCheckBox;
		UnfoldListView listView;
	}

	private CreatedFileFragment frament;
	private List<JSONObject> data;
	private LayoutInflater inflater;

	private int blankViewHeight;

	private UserIconDownload imageDownloader = null;

	private ResourceUtils utils = ResourceUtils.getInstance();

	private Context context;

	/**
	 * Reassigned on every non-blank getView call, so it refers only to the row built most
	 * recently; getView reads it only within the same call.
	 */
	ViewHolder holder;

	public CreatedFileListAdapter(CreatedFileFragment myFoundFileFragment,
			List<JSONObject> data) {
		this.frament = myFoundFileFragment;
		this.context = frament.getActivity();
		this.data = data;
		inflater = (LayoutInflater) myFoundFileFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new UserIconDownload(myFoundFileFragment.getActivity());
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		JSONObject obj = data.get(position);
		// A row flagged isBlankView is a spacer with no content; when the flag is absent it
		// defaults to false.
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
		if (isBlankView) {
			itemView = inflater.inflate(
					utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// The height is blankViewHeight minus 95 pixels: after setBlankViewHeight(800) the
			// spacer is 705 px tall. Until setBlankViewHeight runs, the field is 0, which gives
			// -95.
			android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
			itemView.setLayoutParams(lp);
		} else {
			// Flow-monitor mode chooses between the new layout and the node-list layout. The
			// node-list layout is taken when PROJECT_JIANGSU_TOBACCO or
			// FEATURE_FLOW_MONITOR_NODE_LIST is set; without flow monitor, the older list layout
			// is used whatever those flags are.
			if (Feature.FEATURE_FLOW_MONITOR){
				if (!Project.PROJECT_JIANGSU_TOBACCO &&
						!Feature.FEATURE_FLOW_MONITOR_NODE_LIST) {
					itemView = inflater.inflate(
							utils.getLayoutId(R.layout.oa_created_new_list_item),
							parent, false);
				} else {
					itemView = inflater
							.inflate(utils
									.getLayoutId(R.layout.oa_created_tobacco_list_item),
									parent, false);
				}
			} else {
				itemView = inflater.inflate(
						utils.getLayoutId(R.layout.oa_created_list_item), parent,
						false);
			}

			// A new view and holder are built on every call and convertView is never reused, so
			// each row pays for inflation and all the lookups.
			holder = new ViewHolder();

			holder.itemLinearLayout = (LinearLayout) itemView
					.findViewById(utils.getViewId(R.id.itemLinearLayout));

			holder.itemRelativeLayout = (RelativeLayout) itemView
					.findViewById(utils.getViewId(R.id.itemsImage));

			holder.itemsUserIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.itemsUserIcon));

			holder.itemsName = (TextView) itemView.findViewById(utils
					.getViewId(R.id.itemsName));

			holder.itemsUrgentIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.itemsUrgentIcon));

			holder.itemsAttachmentIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));

			holder.itemsAttentionIcon = (ImageView) itemView
					.findViewById(utils.getViewId(R.id.itemsAttentionIcon));

			holder.itemsTime = (TextView) itemView.findViewById(utils
					.getViewId(R.id.itemsTime));
			holder.itemsAttentionIcon.setVisibility(View.GONE);

			// This is the same flag test as the layout choice: the node-list layout carries a
			// listView instead of itemsContent. The nested list is made non-clickable, disabled
			// and non-focusable so it does not take taps or focus itself.
			if (!Project.PROJECT_JIANGSU_TOBACCO &&
					!Feature.FEATURE_FLOW_MONITOR_NODE_LIST) {
				holder.itemsContent = (TextView) itemView
						.findViewById(utils.getViewId(R.id.itemsContent));
			} else {
				holder.listView = (UnfoldListView) itemView
						.findViewById(utils.getViewId(R.id.listView));
				holder.listView.setClickable(false);
				holder.listView.setEnabled(false);
				holder.listView.setFocusable(false);
			}

			if (Project.PROJECT_JIANGSU_TONGJI) {
				// The null check is needed because itemsContent is never looked up in node-list
				// mode.
				if (context != null && holder.itemsContent != null) {
					int titleTextSize = context.getResources()
							.getDimensionPixelSize(
									utils.getDimenId(R.dimen.text_size_l));
					holder.itemsContent.setTextSize(
							TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				}
			}

			itemView.setTag(holder);

			// These keys are what the fragment reads back from the tag when the row is clicked;
			// the JSON key formid is stored under formId.
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			dic.put("formId", JSONHelper.getString(obj, "formid"));
			dic.put("info_id", JSONHelper.getString(obj, "info_id"));
			dic.put("type", JSONHelper.getString(obj, "type"));
			dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
			dic.put("ginfos_status", JSONHelper.getString(obj, "ginfos_status"));
			dic.put("pid", JSONHelper.getString(obj, "pid"));
			dic.put("pnid", JSONHelper.getString(obj, "pnid"));
			dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
			dic.put("wfId", JSONHelper.getString(obj, "wfId"));

			String userIcon = JSONHelper.getString(obj, "userIcon");
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
			// In flow-monitor mode the whole row is clickable and the user icon is hidden. The
			// title shows itemsContent, and the content line shows actName after a fixed label,
			// hidden when actName is empty. Otherwise only the content text is clickable; it shows
			// itemsContent, with the name field as the title.
			if (Feature.FEATURE_FLOW_MONITOR) {
				holder.itemLinearLayout.setTag(dic);
				holder.itemLinearLayout.setOnClickListener(frament);
				holder.itemsUserIcon.setVisibility(View.GONE);
				String content = JSONHelper.getString(obj, "actName");
				if (holder.itemsContent != null){
					if (StringHelper.isNullOrEmpty(content)){
						holder.itemsContent.setVisibility(View.GONE);
					} else {
						holder.itemsContent.setVisibility(View.VISIBLE);
					}
					holder.itemsContent.setText("当前处理:" + content);
				}
				holder.itemsName.setText(JSONHelper.getString(obj,
						"itemsContent"));
			} else {
				if (holder.itemsContent != null){
					holder.itemsContent.setTag(dic);
					holder.itemsContent.setOnClickListener(frament);
					holder.itemsContent.setText(JSONHelper.getString(obj,
							"itemsContent"));
				}
				holder.itemsName
						.setText(JSONHelper.getString(obj, "name"));
				// Paths that are not qualified URLs are prefixed with SERVER_BASE_URL before
				// download; qualified URLs pass through unchanged.
				if (!Utils.isQualifiedUrl(userIcon))
					userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
				
				imageDownloader
						.display(holder.itemsUserIcon,userIcon);
			}
			// 点击附件事件
			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			// The attachment icon appears only when documents is a non-empty array. The array
			// itself becomes the tag, so the fragment's click handler receives it.
			if (documents != null && documents.length() != 0) {
				holder.itemsAttachmentIcon.setVisibility(View.VISIBLE);
				holder.itemsAttachmentIcon.setImageResource(utils
						.getDrawableId(R.drawable.file_status_attachment));

				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(frament);
			} else {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			}

			// 取出actList
			if (Project.PROJECT_JIANGSU_TOBACCO ||
					Feature.FEATURE_FLOW_MONITOR_NODE_LIST) {
				if (holder.listView != null) {
					List<JSONObject> list = new ArrayList<JSONObject>();
					// When ArrayHelper.add returns true, the row gets a fresh
					// CreatedFileItemListAdapter over the copied actList entries; otherwise the
					// nested list is hidden.
					if (ArrayHelper.add(list,
							JSONHelper.getJSONArray(obj, "actList"))) {
						CreatedFileItemListAdapter adapter = new CreatedFileItemListAdapter(
								context, list);
						holder.listView.setAdapter(adapter);
						holder.listView.setVisibility(View.VISIBLE);
					} else {
						holder.listView.setVisibility(View.GONE);
					}
				}
			}
		}
		return itemView;
	}

	/**
	 * 设置空白位置的高度
	 * 
	 * @param height
	 */
	public void setBlankViewHeight(int height) {
		// Read only when a blank row is built, so a blank row already on screen keeps its old
		// height until getView builds it again.
		this.blankViewHeight = height;
	}
}
