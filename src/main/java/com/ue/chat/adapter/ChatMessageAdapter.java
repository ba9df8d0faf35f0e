/*
 * Lays out chat members as avatar cells, one per User, reusing inflated views through ViewHolder.
 * Two sentinel ids, 111111 and 222222, turn a cell into the add or delete button instead of an
 * avatar. The ChatMessageActivity decides through isEdit() whether remove marks show. It also
 * handles clicks on both the avatar button and the remove mark, reading the User from each view's
 * tag.
 */
package com.ue.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.chat.activity.ChatMessageActivity;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;

/**
 * 会话消息适配器
 */
public class ChatMessageAdapter extends BaseAdapter {

    private ChatMessageActivity context;
    private ArrayList<User> data;
    private LayoutInflater inflater;
    private UserIconDownload userIcon;

    private static ResourceUtils utils		= ResourceUtils.getInstance();

    public ChatMessageAdapter(ChatMessageActivity context, ArrayList<User> data) {
        this.context = context;
        this.data    = data;
        this.inflater = LayoutInflater.from(context);
        this.userIcon = new UserIconDownload(this.context);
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

        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = this.inflater.inflate(utils.getLayoutId(R.layout.chat_message_item), parent, false);
            viewholder.ImageView = (ImageView) convertView.findViewById(utils.getViewId(R.id.view_action_remove));
            viewholder.imageButton = (ImageButton) convertView.findViewById(utils.getViewId(R.id.tabButton));
            viewholder.textView = (TextView) convertView.findViewById(utils.getViewId(R.id.view_icon_name));
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        User user = this.data.get(position);
        // The id is converted to a Long through its string form; an id whose text is not a whole
        // number would make Long.valueOf throw NumberFormatException.
        String id = user.getId() + "";
        Long longId = Long.valueOf(id);

        viewholder.textView.setText(user.getName());
        // Comparing the int literal with the Long unboxes it, so these are value comparisons
        // rather than reference ones.
        if (111111 == longId ){
            viewholder.imageButton.setImageResource(utils.getDrawableId(R.drawable.chat_add));
        }else if (222222 == longId){
            viewholder.imageButton.setImageResource(utils.getDrawableId(R.drawable.chat_delete));
        }else{
            String fileName = longId + ".jpg";
            this.userIcon.display(viewholder.imageButton, OAApplication.USER_ICON_URL + fileName);
        }

        // In edit mode every real member shows a remove mark, while the add and delete cells never
        // do.
        if (this.context.isEdit() && longId != 111111 && longId != 222222 ){
            viewholder.ImageView.setVisibility(View.VISIBLE);
        }else{
            viewholder.ImageView.setVisibility(View.GONE);
        }
        // Both views carry the same User and share the activity's listener, so the handler must
        // tell them apart by which view was clicked.
        viewholder.imageButton.setTag(user);
        viewholder.ImageView.setTag(user);
        viewholder.ImageView.setOnClickListener(this.context);
        viewholder.imageButton.setOnClickListener(this.context);
        return convertView;

    }

    /**
     * Caches the three child views after the first inflate so recycled rows skip findViewById; the
     * field named ImageView holds the remove mark.
     */
    class ViewHolder {
        ImageView ImageView;
        ImageButton imageButton;
        TextView textView ;
    }

}
