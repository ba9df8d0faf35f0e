/*
 * Renders comment rows for TrackFragment from JSON objects: the name, time, text from
 * "itemsContent", the user icon, and an attachment icon when documents exist. The ViewHolder
 * pattern is used: a recycled convertView keeps its holder in its tag, so each call must reset
 * every piece of per-row state. Clicks on the attachment icon go to the fragment, with the
 * documents array as the icon's tag.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.setting.fragment.TrackFragment;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackCommentAdapter extends BaseAdapter {
    private static String TAG = "TrackCommentAdapter";
    private TrackFragment trackFragment; // 原始页面
    /**
     * Declared as a raw List; getView casts each element to JSONObject, so any element of another
     * type throws ClassCastException.
     */
    private List data;
    private LayoutInflater inflater;
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private UserIconDownload imageDownloader = null;

    public TrackCommentAdapter(TrackFragment trackFragment, List<JSONObject> data) {
        this.trackFragment = trackFragment;
        this.data = data;
        inflater = (LayoutInflater) trackFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = new UserIconDownload(trackFragment.getActivity());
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

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a view is first inflated; a recycled view brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(utils.getLayoutId(R.layout.file_list_comment_item), parent, false);

            holder = new ViewHolder();
            holder.comment = (LinearLayout) convertView.findViewById(utils.getViewId(R.id.comment));
            holder.commentUserIcon = (ImageView) convertView.findViewById(utils.getViewId(R.id.commentUserIcon));
            holder.commentAttachmentIcon = (ImageView) convertView
                    .findViewById(utils.getViewId(R.id.commentAttachmentIcon));
            holder.commentName = (TextView) convertView.findViewById(utils.getViewId(R.id.commentName));
            holder.commentTime = (TextView) convertView.findViewById(utils.getViewId(R.id.commentTime));
            holder.commentContent = (TextView) convertView.findViewById(utils.getViewId(R.id.commentContent));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = (JSONObject)data.get(position);
        String userIcon = JSONHelper.getString(obj, "userIcon");
        holder.commentName.setText(JSONHelper.getString(obj, "name"));
        holder.commentTime.setText(JSONHelper.getString(obj, "time"));
        holder.commentContent.setText(JSONHelper.getString(obj, "itemsContent"));

        JSONArray documents = JSONHelper.getJSONArray(obj, "documents");
        // On a recycled view the icon may keep an older documents tag and listener, but it is set
        // to GONE, so it cannot be tapped.
        if (documents == null || documents.length() == 0) {
            holder.commentAttachmentIcon.setVisibility(View.GONE);
        } else {
            holder.commentAttachmentIcon.setVisibility(View.VISIBLE);
            holder.commentAttachmentIcon.setImageResource(utils.getDrawableId(R.drawable.file_status_attachment));
            holder.commentAttachmentIcon.setTag(documents);
            holder.commentAttachmentIcon.setOnClickListener(trackFragment);
        }

        // An icon value that Utils does not accept as a qualified URL is treated as relative and
        // appended to SERVER_BASE_URL before the download starts.
        if (!Utils.isQualifiedUrl(userIcon)) {
            userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
        }
        imageDownloader.display(holder.commentUserIcon, userIcon);

        return convertView;
    }

    /**
     * Holds the views of file_list_comment_item, found once per inflated view.
     */
    static class ViewHolder {
        LinearLayout comment;
        ImageView commentUserIcon;
        ImageView commentAttachmentIcon;
        TextView commentName;
        TextView commentTime;
        TextView commentContent;
    }
}
