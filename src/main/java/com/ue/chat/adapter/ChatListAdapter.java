/*
 * Shows the conversation list: each Dictionary in dictionarys becomes one recycled chat_list_item
 * row with a name, an emoji-rendered last message, an unread badge, a formatted time and an avatar
 * keyed by CHAT_ID. The owning ChatListFragment supplies the Context and is also the click and
 * long-click listener for every row. Each row carries its record as the view tag, so those
 * handlers can tell which chat was chosen.
 */
package com.ue.chat.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.Dictionarys;
import com.ue.chat.fragment.ChatListFragment;
import com.ue.chat.util.EmojiUtils;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;

import xsf.Value;
import xsf.util.DateHelper;

public class ChatListAdapter extends BaseAdapter {

    private static ResourceUtils utils		= ResourceUtils.getInstance();

    private LayoutInflater inflater;
    private ChatListFragment context;
    private Dictionarys dictionarys;

    /**
     * Shared by all rows; fetches the avatar image into each row's icon view.
     */
    private UserIconDownload imageDownloader           = null;// 用户头像


    public ChatListAdapter(ChatListFragment context , Dictionarys dictionarys ){
        this.context = context;
        this.dictionarys = dictionarys;
        // The fragment must be attached at construction, since its activity supplies both the
        // inflater and the downloader's context.
        this.inflater = (LayoutInflater)this.context.getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        this.imageDownloader = new UserIconDownload(this.context.getActivity());
    }

    @Override
    public int getCount() {
        return this.dictionarys.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dictionarys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every field below is set again on each call and a reused view
        // never keeps the previous chat's text, badge, listeners or tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(utils.getLayoutId(R.layout.chat_list_item), parent, false);
        }

        ImageView iconView = (ImageView)convertView.findViewById(utils.getViewId(R.id.itemsIcon));
        TextView titleView = (TextView)convertView.findViewById(utils.getViewId(R.id.itemsTitle));
        TextView textView = (TextView)convertView.findViewById(utils.getViewId(R.id.itemsText));
        TextView timeView = (TextView)convertView.findViewById(utils.getViewId(R.id.itemsTime));
        TextView countView = (TextView)convertView.findViewById(utils.getViewId(R.id.itemsCount));
        Dictionary dic = this.dictionarys.get(position);
        convertView.setTag(dic);
        String chatId = dic.getString("CHAT_ID");
        titleView.setText(dic.getString("CHAT_NAME"));
        String message  = dic.getString("LAST_MESSAGE");
        SpannableString ss    = EmojiUtils.getEmoji(this.context.getActivity(), message);
        textView.setText(ss);

        convertView.setOnClickListener(this.context);
        convertView.setOnLongClickListener(this.context);

        int isNew = dic.getInt("IS_NEW");
        // Unread badge: 0 or less hides it, 1 to 99 shows the number, and anything above, such as
        // 150, shows "99+".
        if (isNew > 0){
            if (isNew > 99){
                countView.setText("99+");
            }else{
                countView.setText(Value.getString(isNew));
            }
            countView.setVisibility(View.VISIBLE);
        }else{
            countView.setVisibility(View.GONE);
        }

        String timeText = DateHelper.toDescription(dic.getDate("LAST_TIME"), "yyyy-MM-dd");
        timeView.setText(timeText);

        // Chat avatars are looked up by CHAT_ID rather than by a user id, as USER_ICON_URL +
        // "<CHAT_ID>.jpg".
        this.imageDownloader.display(iconView, OAApplication.USER_ICON_URL + chatId + ".jpg");

        return convertView;

    }
}
