/*
 * Renders a list of tracked items from JSON objects, where an object flagged isBlankView becomes a
 * placeholder row and every other object becomes a full item row. A placeholder's height comes
 * from setBlankViewHeight. For full rows, getView copies the item's routing fields into a
 * Dictionary tagged on the row layout and hands clicks to the owning TrackFragment, which
 * therefore has to be a View.OnClickListener. Publisher avatars load through one UserIconDownload
 * per adapter, with icon paths that fail the URL check prefixed by the server base URL. The list
 * given to the constructor is held by reference, so the caller's later changes show once the
 * adapter is notified.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.setting.fragment.TrackFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackListAdapter extends BaseAdapter {
    private TrackFragment trackFragment;

    private static ResourceUtils utils = ResourceUtils.getInstance();
    private Context context;
    private List<JSONObject> data;
    private LayoutInflater inflater;
    /**
     * Set only through setBlankViewHeight; it stays 0 until then.
     */
    private int blankViewHeight;
    private UserIconDownload imageDownloader = null;
    private ImageView itemsAttentionIcon;
    /**
     * Replaced on every full row, so it only ever refers to the holder of the row built last.
     */
    ViewHolder holder = new ViewHolder();
    static class ViewHolder {
        LinearLayout itemLinearLayout;//整个listItem

        ImageView itemsUserIcon;//发布人头像
        TextView itemsName;//发布人姓名
        ImageView itemsAttachmentIcon;//是否有附件，若无附件则隐藏
        ImageView itemsUrgentIcon;//是否紧急，若不紧急则隐藏
        TextView itemsTime; //最新流转时间
        TextView itemsContent;//标题
        Button attentionButton;
    }

    /**
     * The fragment must be attached when the adapter is built, because its activity supplies the
     * inflater and the avatar downloader.
     */
    public TrackListAdapter(TrackFragment trackFragment, List<JSONObject> data) {
        this.trackFragment = trackFragment;
        this.context = trackFragment.getActivity();
        this.data = data;
        inflater = (LayoutInflater) trackFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = new UserIconDownload(trackFragment.getActivity());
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
        // Ids are list positions, so an item's id shifts when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new view and does not reuse convertView, so each row gets its own
        // holder and freshly set listeners.
        JSONObject obj = data.get(position);
        View view = null;
        boolean isBlankView = JSONHelper.getBoolean(obj, "isBlankView", false);
        if (isBlankView) {
            view = inflater.inflate(utils.getLayoutId(R.layout.file_blank_page), parent, false);
            // The height is blankViewHeight minus 95, so a set height of 600 gives a placeholder
            // 505 pixels tall that spans the full width.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blankViewHeight - 95);
            view.setLayoutParams(lp);
        } else {
            view = inflater.inflate(utils.getLayoutId(R.layout.oa_track_list_item), parent, false);
            holder = new ViewHolder();

            holder.itemLinearLayout = (LinearLayout) view.findViewById(utils.getViewId(R.id.itemLinearLayout));
            holder.itemsUserIcon = (ImageView) view.findViewById(utils.getViewId(R.id.itemsUserIcon));
            holder.itemsName = (TextView) view.findViewById(utils.getViewId(R.id.itemsName));
            holder.itemsAttachmentIcon = (ImageView) view.findViewById(utils.getViewId(R.id.itemsAttachmentIcon));
            holder.itemsUrgentIcon = (ImageView) view.findViewById(utils.getViewId(R.id.itemsUrgentIcon));
            holder.itemsTime = (TextView) view.findViewById(utils.getViewId(R.id.itemsTime));
            holder.itemsContent = (TextView) view.findViewById(utils.getViewId(R.id.itemsContent));
            // Only under the PROJECT_JIANGSU_TONGJI flag is the title enlarged to the text_size_l
            // dimension, read as pixels and applied in pixel units so it is not scaled a second
            // time.
            if (Project.PROJECT_JIANGSU_TONGJI) {
                if (context != null) {
                    int titleTextSize = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_l));
                    holder.itemsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                }
            }
            view.setTag(holder);

            // The Dictionary carries the keys the fragment's click handler reads, and it is stored
            // as the row layout's tag so a click on that layout can recover them.
            Dictionary dic = new Dictionary();
            dic.put("id", JSONHelper.getString(obj, "id"));
            dic.put("formId", JSONHelper.getString(obj, "formId"));
            dic.put("info_id", JSONHelper.getString(obj, "info_id"));
            dic.put("type", JSONHelper.getString(obj, "type"));
            dic.put("itemsContent", JSONHelper.getString(obj, "itemsContent"));
            dic.put("moduleId", JSONHelper.getString(obj, "moduleId"));
            dic.put("pid", JSONHelper.getString(obj, "pid"));
            dic.put("pnid", JSONHelper.getString(obj, "pnid"));
            String userIcon = JSONHelper.getString(obj, "userIcon");
            holder.itemsName.setText(JSONHelper.getString(obj, "name"));
            holder.itemsTime.setText(JSONHelper.getString(obj, "time"));
            holder.itemsContent.setText(JSONHelper.getString(obj, "itemsContent"));
            holder.itemLinearLayout.setTag(dic);
            holder.itemLinearLayout.setOnClickListener(trackFragment);
            // Any positive isUrgent shows the urgent icon; zero or less hides it with GONE, which
            // also frees its space in the row.
            int urgent = JSONHelper.getInt(obj, "isUrgent");
            if (urgent > 0) {
                holder.itemsUrgentIcon.setVisibility(View.VISIBLE);
                holder.itemsUrgentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_urgent));
            } else {
                holder.itemsUrgentIcon.setVisibility(View.GONE);
            }

            JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
            // A missing or empty documents array hides the attachment icon.
            if (documents == null || documents.length() == 0) {
                holder.itemsAttachmentIcon.setVisibility(View.GONE);
            } else {
                // the attachment icon stays hidden even when documents exist
                holder.itemsAttachmentIcon.setVisibility(View.GONE);
                holder.itemsAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
                holder.itemsAttachmentIcon.setTag(documents);
                holder.itemsAttachmentIcon.setOnClickListener(trackFragment);
            }

            // An icon value that Utils.isQualifiedUrl rejects is treated as a path on the server
            // and prefixed with SERVER_BASE_URL before loading.
            if (!Utils.isQualifiedUrl(userIcon)) {
                userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
            }
            imageDownloader.display(holder.itemsUserIcon, userIcon);
        }

        return view;
    }

    /**
     * Must be called before a blank row is drawn; otherwise the placeholder height is computed
     * from 0.
     */
    public void setBlankViewHeight(int blankViewHeight) {
        this.blankViewHeight = blankViewHeight;
    }

}
