/*
 * Renders the items the user follows, from MyFocusFragment's JSON list, with optional selection
 * checkboxes. Records flagged isBlankView become filler rows sized from blankViewHeight; all other
 * records are fully bound. The fragment is the listener for clicks on the content text, the
 * attention icon and the checkbox, and for long presses on the row container. It reads a
 * Dictionary or an id back from the tapped view's tag. Checkbox visibility follows the fragment's
 * isHaveCheckBox flag, which is read only while rows are built, so switching selection mode on or
 * off needs the list to redraw.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.setting.fragment.MyFocusFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFocusListAdapter extends BaseAdapter {
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private MyFocusFragment myFocusFragment;
    private List<JSONObject> data;
    private LayoutInflater inflater;
    /**
     * Overwritten on each non-blank getView call, so it only ever refers to the row built most
     * recently.
     */
    ViewHolder holder;
    private UserIconDownload imageDownloader = null;
    private int blankViewHeight;
    private Context context;

    public MyFocusListAdapter(MyFocusFragment myFocusFragment, List<JSONObject> data) {
        this.myFocusFragment = myFocusFragment;
        context = myFocusFragment.getActivity();
        this.data = data;
        inflater = (LayoutInflater) myFocusFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = new UserIconDownload(myFocusFragment.getActivity());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new view is inflated on every call and convertView is ignored, so every bit of row state
     * here is rebuilt from the JSON record.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject obj = data.get(position);

        View itemView;
        boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
        if (isBlankView) {
            itemView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
            // For example, a blankViewHeight of 700 gives a filler row 605 high. If
            // setBlankViewHeight was never called, the height is -95.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (blankViewHeight - 95));
            itemView.setLayoutParams(lp);
        } else {
            itemView = inflater.inflate(utils.getLayoutId(R.layout.oa_focus_list_item), parent, false);

            holder = new ViewHolder();
            holder.itemCheckBox = (CheckBox) itemView.findViewById(utils.getViewId(R.id.itemCheckBox));
            holder.itemLinearLayout = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.itemLinearLayout));
            holder.itemsUserIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUserIcon));
            holder.itemsName = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsName));
            holder.itemsAttachmentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
            holder.itemsAttentionIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
            holder.itemsTime = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsTime));
            holder.itemsContent = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsContent));
            // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
            // scaling it twice.
            if (Project.PROJECT_JIANGSU_TONGJI && context != null) {
                int titleTextSize = context.getResources().getDimensionPixelSize(
                        utils.getDimenId(R.dimen.text_size_l));
                holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        titleTextSize);
            }
            itemView.setTag(holder);

            // The click payload for the content text and the attention icon. Unlike the integrated
            // query list, the form id here comes from the camel-case key "formId" only.
            Dictionary dic = new Dictionary();
            dic.put("id", JSONHelper.getString(obj, "id"));
            dic.put("formId", JSONHelper.getString(obj, "formId"));
            dic.put("info_id", JSONHelper.getString(obj, "info_id"));
            dic.put("type", JSONHelper.getString(obj, "type"));
            dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
            dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
            dic.put("pid", JSONHelper.getString(obj, "pid"));
            String userIcon = JSONHelper.getString(obj, "userIcon");

            holder.itemsName.setText(JSONHelper.getString(obj, "name"));
            holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
            holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
            // In this list the content text, not the container, is the click target that carries
            // the payload.
            holder.itemsContent.setTag(dic);
            holder.itemsContent.setOnClickListener(myFocusFragment);

            // The checkbox tag is the record's id string. Its checked state is rebuilt from
            // isChecked every time, so a tick that is not written back into the JSON record is
            // lost on the next getView.
            holder.itemCheckBox.setTag(JSONHelper.getString(obj, "id"));
            holder.itemCheckBox.setChecked(JSONHelper.getBoolean(obj, "isChecked"));

            // A record without an isAttention key defaults to true, so its attention icon is
            // shown.
            if (JSONHelper.getBoolean(obj, "isAttention", true)) {
                holder.itemsAttentionIcon.setVisibility(View.VISIBLE);
                holder.itemsAttentionIcon.setImageDrawable(myFocusFragment.getResources().getDrawable(
                        utils.getDrawableId(R.drawable.oa_attention)));
            } else {
                holder.itemsAttentionIcon.setVisibility(View.GONE);
            }

            // 附件
            JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
            if (documents == null || documents.length() == 0) {
                holder.itemsAttachmentIcon.setVisibility(View.GONE);
            } else {
                holder.itemsAttachmentIcon.setVisibility(View.GONE);
                holder.itemsAttachmentIcon.setImageResource(utils
                        .getDrawableId(R.drawable.file_status_attachment));
                holder.itemsAttachmentIcon.setTag(documents);
                holder.itemsAttachmentIcon.setOnClickListener(myFocusFragment);
            }

            if (!Utils.isQualifiedUrl(userIcon)) {
                userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
            }
            imageDownloader.display(holder.itemsUserIcon, userIcon);

            // The attention icon carries the same Dictionary as the content text, so the fragment
            // gets one payload from either view.
            holder.itemsAttentionIcon.setTag(dic);
            holder.itemsAttentionIcon.setOnClickListener(myFocusFragment);
            holder.itemLinearLayout.setOnLongClickListener(myFocusFragment);
            holder.itemCheckBox.setOnClickListener(myFocusFragment);
            // Decided per call from the fragment's flag.
            if (myFocusFragment.isHaveCheckBox) {
                holder.itemCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.itemCheckBox.setVisibility(View.GONE);
            }
        }

        return itemView;
    }

    public void setBlankViewHeight(int blankViewHeight) {
        this.blankViewHeight = blankViewHeight;
    }

    /**
     * Holds the views found in oa_focus_list_item; it is attached to the row view as its tag.
     */
    static class ViewHolder {
        CheckBox itemCheckBox;
        LinearLayout itemLinearLayout;
        ImageView itemsUserIcon;
        TextView itemsName;
        ImageView itemsAttachmentIcon;
        ImageView itemsAttentionIcon;
        TextView itemsTime;
        TextView itemsContent;
        Button attentionButton;
    }
}
