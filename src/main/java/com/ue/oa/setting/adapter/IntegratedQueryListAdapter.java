/*
 * Builds the rows of a list of JSON records for IntegratedQueryFragment, which also receives the
 * clicks on each row and on each attachment icon. A record flagged isBlankView becomes a filler
 * row sized from blankViewHeight. Any other record becomes a full item: its fields are copied into
 * the views and into a Dictionary stored as the row container's tag. The fragment reads that
 * Dictionary, or the documents array, back from the clicked view's tag, so the keys written here
 * must match what its click handler reads. setBlankViewHeight must be called before a blank row is
 * drawn, because the field starts at 0.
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
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.setting.fragment.IntegratedQueryFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

public class IntegratedQueryListAdapter extends BaseAdapter {
    private IntegratedQueryFragment historyFragment;
    /**
     * The caller's list is stored as given, so changes the fragment makes to it show up once the
     * list redraws.
     */
    private List<JSONObject> data;
    /**
     * Overwritten on each non-blank getView call, so it only ever holds the views of the row built
     * most recently.
     */
    ViewHolder holder;
    private UserIconDownload imageDownloader = null;
    /**
     * Set by setBlankViewHeight; each blank row is made 95 less than this value.
     */
    private int blankViewHeight;

    private Context context;

    private LayoutInflater inflater;

    private ResourceUtils utils = ResourceUtils.getInstance();

    public IntegratedQueryListAdapter(IntegratedQueryFragment myFoundFileFragment, List<JSONObject> data) {
        historyFragment = myFoundFileFragment;
        context = historyFragment.getActivity();
        this.data = data;
        inflater = (LayoutInflater) myFoundFileFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = new UserIconDownload(myFoundFileFragment.getActivity());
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
     * A new view is inflated on every call and convertView is never reused, so a blank row and an
     * item row, which use different layouts, cannot be handed each other's views.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject obj = data.get(position);

        View itemView;
        boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
        if (isBlankView) {
            itemView = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
            // For example, a blankViewHeight of 800 gives a row 705 high. If the height was never
            // set, the field is still 0 and the row height becomes -95.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (blankViewHeight - 95));
            itemView.setLayoutParams(lp);
        } else {
            itemView = inflater.inflate(utils.getLayoutId(R.layout.oa_query_list_item), parent, false);

            holder = new ViewHolder();
            holder.itemLinearLayout = (LinearLayout) itemView.findViewById(utils.getViewId(R.id.itemLinearLayout));
            holder.itemsUserIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUserIcon));
            holder.itemsName = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsName));
            holder.itemsUrgentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
            holder.itemsAttachmentIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
            holder.itemsAttentionIcon = (ImageView) itemView.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
            holder.itemsTime = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsTime));
            holder.itemsContent = (TextView) itemView.findViewById(utils.getViewId(R.id.itemsContent));

            // The attention icon is hidden on every row of this list.
            holder.itemsAttentionIcon.setVisibility(View.GONE);

            // getDimensionPixelSize returns a value already scaled to pixels, so it is applied
            // with COMPLEX_UNIT_PX to avoid scaling it a second time.
            if (Project.PROJECT_JIANGSU_TONGJI && context != null) {
                int titleTextSize = context.getResources().getDimensionPixelSize(
                        utils.getDimenId(R.dimen.text_size_l));
                holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        titleTextSize);
            }

            itemView.setTag(holder);

            // This Dictionary is the click payload the fragment reads from the row container's
            // tag; it holds only the identifiers it needs, not the whole JSON record.
            Dictionary dic = new Dictionary();
            dic.put("id", JSONHelper.getString(obj, "id"));
            // The form id is first read from the lowercase key "formid".
            dic.put("formId", JSONHelper.getString(obj, "formid"));
            dic.put("info_id", JSONHelper.getString(obj, "info_id"));
            dic.put("type", JSONHelper.getString(obj, "type"));
            dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
            dic.put("ginfos_status", JSONHelper.getString(obj, "ginfos_status"));
            dic.put("pid", JSONHelper.getString(obj, "pid"));
            dic.put("pnid", JSONHelper.getString(obj, "pnid"));
            dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
            dic.put("wfId", JSONHelper.getString(obj, "wfId"));
            dic.put("tzId", JSONHelper.getString(obj, "tzId"));
            dic.put("roomId", JSONHelper.getString(obj, "roomId"));
            String userIcon = JSONHelper.getString(obj, "userIcon");

            // When the flag is on, a non-empty camel-case "formId" replaces the value read above.
            // For example, formid "A" with formId "B" gives "B", while formid "A" with an empty
            // formId keeps "A".
            if (Feature.COMPATIBILITY_OLD_FORM_ID) {
                String newFormId = JSONHelper.getString(obj, "formId");
                if (StringHelper.isNotNullAndEmpty(newFormId)) {
                    dic.put("formId", newFormId);
                }
            }

            holder.itemsName.setText(JSONHelper.getString(obj, "name"));
            holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
            holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
            // The container is the click target, and the fragment finds out which record was
            // tapped from this tag.
            holder.itemLinearLayout.setTag(dic);
            holder.itemLinearLayout.setOnClickListener(historyFragment);

            // 附件
            JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
            // A missing or empty documents array hides the icon. Otherwise the array itself
            // becomes the icon's tag, so the fragment's click handler receives the attachments
            // directly.
            if (documents == null || documents.length() == 0) {
                holder.itemsAttachmentIcon.setVisibility(View.GONE);
            } else {
                holder.itemsAttachmentIcon.setVisibility(View.VISIBLE);
                holder.itemsAttachmentIcon
                        .setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
                holder.itemsAttachmentIcon.setTag(documents);
                holder.itemsAttachmentIcon.setOnClickListener(historyFragment);
            }

            // An icon value that Utils does not accept as a qualified URL is treated as relative
            // and appended to SERVER_BASE_URL.
            if (!Utils.isQualifiedUrl(userIcon)) {
                userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
            }
            imageDownloader.display(holder.itemsUserIcon, userIcon);
        }

        return itemView;
    }

    public void setBlankViewHeight(int blankViewHeight) {
        this.blankViewHeight = blankViewHeight;
    }

    /**
     * Holds the views found in the item layout; it is attached to the row view as its tag.
     */
    static class ViewHolder {
        CheckBox itemCheckBox;
        LinearLayout itemLinearLayout;
        ImageView itemsUserIcon;
        TextView itemsName;
        ImageView itemsUrgentIcon;
        ImageView itemsAttachmentIcon;
        ImageView itemsAttentionIcon;
        TextView itemsTime;
        TextView itemsContent;
    }
}
