/*
 * Builds rows for a review list from JSON records, where every click target routes to the owning
 * ReviewFragment. A record flagged "isBlankView" becomes a filler row sized from
 * setBlankViewHeight. Any other record gets a freshly inflated row showing the sender, the time,
 * the content, an urgent marker, an attachment icon and follow/reviewed actions. One Dictionary
 * per row, holding the record's identifiers, the follow state and the follow widgets, is shared as
 * the tag of the content, follow and reviewed views, so the fragment can act on the row from any
 * of them. Project and Feature flags change the text size and whether the follow action is
 * offered.
 */
package com.ue.oa.oa.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.oa.fragment.ReviewFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewListAdapter extends BaseAdapter {
	private ReviewFragment reviewFragment;
	private LayoutInflater inflater;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private List<JSONObject> data;
	private UserIconDownload imageDownloader = null;
	private Context context;
	private int blankViewHeight;

	/**
	 * The fragment's activity is captured once as the context, so the adapter should be built
	 * while the fragment is attached.
	 */
	public ReviewListAdapter(ReviewFragment reviewFragment, List<JSONObject> data) {
		this.reviewFragment = reviewFragment;
		context = reviewFragment.getActivity();
		this.data = data;
		inflater = (LayoutInflater) reviewFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new UserIconDownload(reviewFragment.getActivity());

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
		boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);

		if (isBlankView) {
			itemView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
			// The filler row is 95 pixels shorter than the height set through setBlankViewHeight;
			// for example, 600 gives 505. Until that setter is called the field is 0.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, blankViewHeight - 95);
			itemView.setLayoutParams(lp);
		} else {
			// Each normal row is inflated anew and never recycled, so widget state such as the
			// attachment icon's GONE visibility cannot leak between records.
			itemView = inflater.inflate(utils.getLayoutId(R.layout.oa_review_list_item), parent, false);

			ViewHolder holder = new ViewHolder();
			holder.itemLinearLayout = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.itemLinearLayout));
			holder.itemsUserIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUserIcon));
			holder.itemsName = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsName));
			holder.itemsAttachmentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
			holder.itemsUrgentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
			holder.itemsTime = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsTime));
			holder.itemsContent = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsContent));
			holder.itemCheckBox = (CheckBox) itemView.findViewById(utils.getViewId(R.id.itemCheckBox));
			holder.itemsContent.setOnClickListener(reviewFragment);

			holder.attentionView = itemView.findViewById(utils.getViewId(R.id.attentionView));
			holder.attentionIcon = (ImageButton) itemView.findViewById(utils.getViewId(R.id.attentionIcon));
			holder.attentionText = (TextView) itemView.findViewById(utils.getViewId(R.id.attentionText));
			holder.reviewedView = itemView.findViewById(utils.getViewId(R.id.reviewedView));

			// Context is checked for null because Fragment.getActivity can return null while
			// detached. The dimension is applied in raw pixels since getDimensionPixelSize has
			// already converted it.
			if (Project.PROJECT_JIANGSU_TONGJI && context != null) {
				int textSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
				holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}

			itemView.setTag(holder);

			// Because this same Dictionary object becomes the tag of three views, the
			// "isAttention" entry and the widget entries added further down are visible through
			// each of those tags.
			Dictionary dic = new Dictionary();
			dic.put("id", JSONHelper.getString(obj, "id"));
			dic.put("formId", JSONHelper.getString(obj, "formId"));
			dic.put("info_id", JSONHelper.getString(obj, "info_id"));
			dic.put("pid", JSONHelper.getString(obj, "pid"));
			dic.put("pnid", JSONHelper.getString(obj, "pnid"));
			dic.put("type", JSONHelper.getString(obj, "type"));
			dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
			dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
			dic.put("attachType", JSONHelper.getString(obj, "attachType", ""));

			String userIcon = JSONHelper.getString(obj, "userIcon");
			holder.itemsName.setText(JSONHelper.getString(obj, "name"));
			holder.itemsTime.setText(JSONHelper.getString(obj, "time"));

			// Here status is compared as the string "0" to turn on bold text, unlike the notice
			// list, which bolds on the integer 1. Any other value, or a missing one, gives normal
			// weight.
			if ("0".equals(JSONHelper.getString(obj, "status"))) {
				holder.itemsContent.getPaint().setFakeBoldText(true);
			} else {
				holder.itemsContent.getPaint().setFakeBoldText(false);
			}

			holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));

			holder.itemsContent.setTag(dic);
			holder.itemsContent.setOnClickListener(reviewFragment);

			holder.itemCheckBox.setTag(JSONHelper.getString(obj, "id"));
			holder.itemCheckBox.setChecked(JSONHelper.getBoolean(obj, "isChecked"));

			// Any positive "isUrgent" value shows the urgent marker, and zero or less hides it.
			int isUrgent = JSONHelper.getInt(obj, "isUrgent");
			if (isUrgent > 0) {
				holder.itemsUrgentIcon.setVisibility(View.VISIBLE);
				holder.itemsUrgentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_urgent));
			} else {
				holder.itemsUrgentIcon.setVisibility(View.GONE);
			}

			// A missing "isAttention" key counts as followed. The label and icon show the current
			// state, while the dictionary stores the opposite value: followed records get "false"
			// and unfollowed ones get "true".
			if (JSONHelper.getBoolean(obj, "isAttention", true)) {
				holder.attentionIcon.setImageDrawable(reviewFragment.getResources().getDrawable(utils.getDrawableId(R.drawable.ic_attention)));
				holder.attentionText.setText("已关注");
				dic.put("isAttention", "false");
			} else {
				holder.attentionIcon.setImageDrawable(reviewFragment.getResources().getDrawable(utils.getDrawableId(R.drawable.ic_no_attention)));
				holder.attentionText.setText("关注");
				dic.put("isAttention", "true");
			}

			// Only a non-empty "documents" array shows the attachment icon, and that array is
			// attached as the icon's tag for the fragment's click handler. A null or empty array
			// hides the icon.
			JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
			if (documents != null && documents.length() != 0) {
				holder.itemsAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
				holder.itemsAttachmentIcon.setTag(documents);
				holder.itemsAttachmentIcon.setOnClickListener(reviewFragment);
			} else {
				holder.itemsAttachmentIcon.setVisibility(View.GONE);
			}

			// Relative icon paths are prefixed with the server base URL. Values that already pass
			// Utils.isQualifiedUrl are used unchanged.
			if (!Utils.isQualifiedUrl(userIcon)) {
				userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
			}

			imageDownloader.display(holder.itemsUserIcon, userIcon);

			// The follow icon and label are stored in the dictionary so that whoever receives the
			// follow view's tag can reach and update those two widgets directly.
			dic.put("attentionIcon", holder.attentionIcon);
			dic.put("attentionText", holder.attentionText);
			holder.attentionView.setTag(dic);
			// When Feature.JIANGSU_TOBACCO_DOMAIN equals "南京", the follow control is hidden and
			// made inert: it gets no listener, is not clickable and has no background. In every
			// other case the fragment handles its clicks.
			if ("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)) {
				holder.attentionIcon.setVisibility(View.GONE);
				holder.attentionText.setVisibility(View.GONE);
				holder.attentionView.setClickable(false);
				holder.attentionView.setBackgroundDrawable(null);
			} else {
				holder.attentionView.setOnClickListener(reviewFragment);
			}

			holder.reviewedView.setTag(dic);
			holder.reviewedView.setOnClickListener(reviewFragment);

			holder.itemLinearLayout.setOnLongClickListener(reviewFragment);
			holder.itemCheckBox.setOnClickListener(reviewFragment);

			// Checkbox visibility follows the fragment's isHaveCheckBox flag at the moment each
			// row is built.
			if (reviewFragment.isHaveCheckBox) {
				holder.itemCheckBox.setVisibility(View.VISIBLE);
			} else {
				holder.itemCheckBox.setVisibility(View.GONE);
			}

		}

		return itemView;
	}

	/**
	 * Stores the list height used to size filler rows. It must be set before blank rows are laid
	 * out.
	 */
	public void setBlankViewHeight(int height) {
		this.blankViewHeight = height;
	}

	static class ViewHolder {
		CheckBox itemCheckBox;
		LinearLayout itemLinearLayout;
		ImageView itemsUserIcon;
		TextView itemsName;
		ImageView itemsAttachmentIcon;
		ImageView itemsUrgentIcon;
		TextView itemsTime;
		TextView itemsContent;
		View attentionView;
		ImageButton attentionIcon;
		TextView attentionText;
		View reviewedView;
	}
}
