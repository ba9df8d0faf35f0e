/*
 * Lists created items, turning each JSON object into either a placeholder row of configurable
 * height or an item row showing a title and a time. Item rows tag a Dictionary of routing fields
 * on the row layout and send clicks to the owning CreatedFileFragment. When
 * FEATURE_FLOW_MONITOR_NODE_LIST is on, a row also embeds an EUnfoldListView fed by a new
 * ZhuanBanExpandableListAdapter built from the item's actList. Every node of that nested list is
 * expanded, so its users show at once. Rows are inflated afresh on each getView call.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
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
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.setting.fragment.CreatedFileFragment;
import com.ue.oa.setting.util.EUnfoldListView;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class ZhuanBanFileListAdapter extends BaseAdapter {
    private CreatedFileFragment frament;

    private ResourceUtils utils = ResourceUtils.getInstance();
    private Context context;
    private List<JSONObject> data;
    private LayoutInflater inflater;
    /**
     * Stays 0 until setBlankViewHeight is called.
     */
    private int blankViewHeight;
    private UserIconDownload imageDownloader = null;
    ViewHolder holder;

    public ZhuanBanFileListAdapter(CreatedFileFragment myFoundFileFragment, List<JSONObject> data) {
        this.frament = myFoundFileFragment;
        this.context = frament.getActivity();
        this.data = data;
        // The fragment must be attached here, since its activity supplies the inflater and the
        // avatar downloader.
        inflater = (LayoutInflater) myFoundFileFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are list positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject obj = data.get(position);
        View view = null;
        // The isBlankView flag, false when absent, picks the placeholder layout over the item
        // layout.
        boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
        if (isBlankView) {
            view = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
            // A set height of 400 gives a 305-pixel placeholder spanning the full width.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
            view.setLayoutParams(lp);
        } else {
            view = inflater.inflate(utils.getLayoutId(R.layout.oa_zhuanb_nmg_bgt_list_item), parent, false);
            holder = new ViewHolder();
            holder.itemLinearLayout = (LinearLayout) view.findViewById(utils.getViewId(R.id.itemLinearLayout));

            holder.itemRelativeLayout = (RelativeLayout) view.findViewById(utils.getViewId(R.id.itemsImage));
            holder.itemsUserIcon = (ImageView) view.findViewById(utils.getViewId(R.id.itemsUserIcon));

            holder.itemsName = (TextView) view.findViewById(utils.getViewId(R.id.itemsName));
            holder.itemsUrgentIcon = (ImageView) view.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
            holder.itemsAttachmentIcon = (ImageView) view.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
            holder.itemsAttentionIcon = (ImageView) view.findViewById(utils.getViewId(R.id.itemsAttentionIcon));
            holder.itemsTime = (TextView) view.findViewById(utils.getViewId(R.id.itemsTime));

            // The attention icon is hidden on every item row.
            holder.itemsAttentionIcon.setVisibility(View.GONE);

            holder.listView = (EUnfoldListView) view.findViewById(utils.getViewId(R.id.listView));
            // The nested list is made non-clickable, disabled and non-focusable so it takes no
            // touches or focus of its own; clicks are handled by the row layout's listener.
            holder.listView.setClickable(false);
            holder.listView.setEnabled(false);
            holder.listView.setFocusable(false);
            view.setTag(holder);

            Dictionary dic = new Dictionary();
            dic.put("id", JSONHelper.getString(obj, "id"));
            // The form id is read from the lowercase formid key but stored under formId.
            dic.put("formId", JSONHelper.getString(obj, "formid"));        //表单ID
            dic.put("info_id", JSONHelper.getString(obj, "info_id"));        //事项info ID
            dic.put("type", JSONHelper.getString(obj, "type"));            //类型
            dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
            dic.put("ginfos_status", JSONHelper.getString(obj, "ginfos_status"));
            dic.put("pid", JSONHelper.getString(obj, "pid"));
            dic.put("pnid", JSONHelper.getString(obj, "pnid"));
            dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
            dic.put("wfId", JSONHelper.getString(obj, "wfId"));
            JSONHelper.getString(obj, "userIcon");
            holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
            holder.itemLinearLayout.setTag(dic);
            holder.itemLinearLayout.setOnClickListener(frament);
            JSONHelper.getString(obj, "actName");
            // The name view shows the itemsContent title rather than a person's name.
            holder.itemsName.setText(JSONHelper.getString(obj, "itemsContent"));

            // With the feature off, or with no listView in the layout, the nested list is left as
            // inflated.
            if (Feature.FEATURE_FLOW_MONITOR_NODE_LIST && holder.listView != null) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                // The boolean returned by ArrayHelper.add decides between showing the nested list
                // and hiding it with GONE.
                boolean hasItems = ArrayHelper.add(list, JSONHelper.getJSONArray(obj, "actList"));
                if (hasItems) {
                    ZhuanBanExpandableListAdapter adapter = new ZhuanBanExpandableListAdapter(context, list);
                    holder.listView.setAdapter(adapter);
                    holder.listView.setVisibility(View.VISIBLE);
                    // Groups are expanded one by one after the adapter is set, because expandGroup
                    // works on the adapter's groups; each node then shows its users without a tap.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        holder.listView.expandGroup(i);
                    }
                } else {
                    holder.listView.setVisibility(View.GONE);
                }
            }

        }

        return view;
    }

    /**
     * Must run before placeholder rows are drawn for their height to apply.
     */
    public void setBlankViewHeight(int blankViewHeight) {
        this.blankViewHeight = blankViewHeight;
    }

    /**
     * Holds the views found once per inflated item row, and getView stores it as that row's tag.
     */
    static class ViewHolder {
        LinearLayout itemLinearLayout;//整个listItem
        RelativeLayout itemRelativeLayout;
        ImageView itemsUserIcon;//发布人头像
        TextView itemsName;//发布人姓名
        ImageView itemsAttachmentIcon;//是否有附件，若无附件则隐藏
        ImageView itemsUrgentIcon;//是否紧急，若不紧急则隐藏
        TextView itemsTime; //最新流转时间
        ImageView itemsAttentionIcon; //是否有关注，若无关注则隐藏

        TextView itemsContent;
        CheckBox itemCheckBox;

        EUnfoldListView listView;
    }
}
