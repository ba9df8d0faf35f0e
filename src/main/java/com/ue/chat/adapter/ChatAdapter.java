/*
 * Renders one chat conversation as list rows, one row per Dictionary record in the shared
 * Dictionarys list. getView reads the record's ID, FROM_USER_ID, TYPE, DATA, URL and CONTENT, then
 * picks a layout from TYPE and from whether the sender equals ASFApplication.USER_ID. It then
 * fills whichever optional views that layout contains, skipping any that findViewById returns as
 * null. setVoiceView sizes the audio bubble from the audio length. Sender avatars are loaded
 * through UserIconDownload, and taps on them go to the owning ChatFragment with the record
 * attached as the view tag.
 */
package com.ue.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.Dictionarys;
import com.ue.asf.Value;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.JSONHelper;
import com.ue.chat.fragment.ChatFragment;
import com.ue.chat.util.EmojiUtils;
import com.ue.chat.util.MessageUtils;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.VCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.crypto.BASE64;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class ChatAdapter extends BaseAdapter {

    private static ResourceUtils utils		= ResourceUtils.getInstance();

    private LayoutInflater inflater;
    private ChatFragment chatFragment;
    private Context context;
    /**
     * Backing records, kept by reference, so changes the caller makes to this list show up once
     * notifyDataSetChanged is called.
     */
    private Dictionarys list;

    /**
     * One downloader per adapter, reused by every getView call to put sender avatars into rows.
     */
    private UserIconDownload imageDownloader           = null;// 用户头像

    public ChatAdapter(ChatFragment chatFragment , Dictionarys data){
        this.chatFragment = chatFragment ;
        // The fragment's activity is the Context for inflating layouts, emoji spans, toasts and
        // screen-size lookups, so the fragment must be attached when the adapter is built.
        this.context = chatFragment.getActivity();
        this.list = data ;
        this.inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        this.imageDownloader           = new UserIconDownload(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Dictionary doc = this.list.get(position);
        long id       = doc.getLong("ID");
        long senderId = doc.getLong("FROM_USER_ID");
        int  type     = doc.getInt("TYPE");
        String data    = doc.getString("DATA");
        String url     = doc.getString("URL");
        String message = doc.getString("CONTENT");
        // TYPE -1 gives the time separator whatever the sender. Otherwise the user's own messages
        // take the *_to_item layouts and everyone else's take the *_from_item layouts. TYPE 6, 2,
        // 3, 5, 7 and 8 each have their own pair, and any other value falls back to the plain text
        // row.
        int resId = utils.getLayoutId(R.layout.chat_list_from_item);
        if (type == -1){
            resId = utils.getLayoutId(R.layout.chat_list_time_line);
        }else if (Value.getString(senderId).equals(ASFApplication.USER_ID)){
            if (type ==  6){
                resId = utils.getLayoutId(R.layout.chat_list_file_to_item);
            }else if (type ==  2){
                resId = utils.getLayoutId(R.layout.chat_list_app_to_item);
            }else if (type == 3){
                resId = utils.getLayoutId(R.layout.chat_list_audio_to_item);
            }else if (type == 5){
                resId = utils.getLayoutId(R.layout.chat_list_video_to_item);
            }else if (type == 7){
                resId = utils.getLayoutId(R.layout.chat_list_card_to_item);
            }else if (type == 8){
                resId = utils.getLayoutId(R.layout.chat_list_location_to_item);
            }else {
                resId = utils.getLayoutId(R.layout.chat_list_to_item);
            }
        }else{
            if (type ==  6){
                resId = utils.getLayoutId(R.layout.chat_list_file_from_item);
            }else if (type ==  2){
                resId = utils.getLayoutId(R.layout.chat_list_app_from_item);
            }else if (type == 3){
                resId = utils.getLayoutId(R.layout.chat_list_audio_from_item);
            }else if (type == 5){
                resId = utils.getLayoutId(R.layout.chat_list_video_from_item);
            }else if (type == 7){
                resId = utils.getLayoutId(R.layout.chat_list_card_from_item);
            }else if (type == 8){
                resId = utils.getLayoutId(R.layout.chat_list_location_from_item);
            }else {
                resId = utils.getLayoutId(R.layout.chat_list_from_item);
            }

        }


        // A fresh view is inflated on every call and convertView is ignored, since rows of
        // different types use different layouts; each lookup below may be null when the chosen
        // layout lacks that view.
        View view   = this.inflater.inflate(resId, parent,false);
        TextView msg = (TextView)view.findViewById(utils.getViewId(R.id.view_item_message));
        ImageView appView = (ImageView)view.findViewById(utils.getViewId(R.id.view_item_app));
        TextView title = (TextView)view.findViewById(utils.getViewId(R.id.view_title));
        TextView content = (TextView)view.findViewById(utils.getViewId(R.id.view_content));

        if (msg != null){
            // CONTENT is turned into a span with emoji images before display, for every layout
            // that has a message text view.
            SpannableString ss    = EmojiUtils.getEmoji(this.context, message);
            msg.setText(ss);
        }

        if (type == 2){
            if (StringHelper.isNotNullAndEmpty(data)){
                // DATA holds a Base64 image, decoded once into the temp dir as image/<message
                // ID>.png. Later renders of the same message reuse that file, so drawing ID 42 a
                // second time skips decoding and loads image/42.png directly.
                String iconPath    = ASFApplication.getTempDir() + "image/" + id + ".png";
                File file     = new File(iconPath);
                if (!file.exists()){
                    BASE64.decodeFile(data, file);
                }
                if (file.exists() && appView != null){
                   try{
                       Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                       appView.setImageBitmap(bitmap);
                   }catch (Exception ex){
                       // A bitmap load failure is reported with a toast and the row is still
                       // returned without the image.
                       SystemUtils.showToastOnUIThread(this.context, "发送失败");
                   }
                }
            }
        }else if (type ==  5){
            /* 显示视频
             */
            int pos = url.lastIndexOf("/");
            // The part after the last slash becomes the title; pos > 0 skips URLs with no slash or
            // with only a leading one, such as "/clip.mp4".
            if (title != null && pos > 0){
                String strTitle = url.substring(pos + 1);
                title.setText(strTitle);
            }
        }else if (type == 3 ){
            /* 显示音频
             */
            int len = MessageUtils.getDataLength(data);
            // The duration comes from MessageUtils.getDataLength on DATA and drives the bubble
            // width in setVoiceView.
            this.setVoiceView(view, len);
        }else if (type == 7){
            if ((title != null) && (content != null) && (data != null)){
                // The first two entries from VCardUtils.getContent are shown as the name and the
                // phone number, each after its Chinese label.
                String[] dataArray = VCardUtils.getContent(data);
                title.setText("姓名：" + dataArray[0]);
                content.setText("电话：" + dataArray[1]);
            }
        }else if (type == 6){
            /* 显示文件
             */
            if ((title != null) && (url != null)){
                // pos is one past the last slash, so pos > 1 needs a slash at index 1 or later.
                // For "files/a%20b.doc" the title becomes "a b.doc" once Uri.decode removes the
                // percent-escapes.
                int pos = url.lastIndexOf("/") + 1 ;
                if (pos > 1){
                    String strTitle = url.substring(url.lastIndexOf("/")+1);
                    title.setText(Uri.decode(strTitle));
                }
            }
        }else if (type == 8){
            /* 显示位置
             */
            if ((data != null) && (content != null)){

                // DATA is parsed into a JSON array and only the first object's location field is
                // shown; the local list declared here hides the adapter's list field inside this
                // block.
                JSONArray jsonArray = EzwebClient.getJSONArray(this.context, data);
                if (jsonArray != null){

                    List<JSONObject> list = new ArrayList<JSONObject>();
                    ArrayHelper.add(list, jsonArray);
                    JSONObject item = list.get(0);
                    content.setText(JSONHelper.getString(item, "location"));
                }

            }
        }

        ImageView iconView = (ImageView)view.findViewById(utils.getViewId(R.id.view_item_icon));
        if (iconView !=null){

            // Avatars are fetched from USER_ICON_URL plus "<senderId>.jpg". The record goes in the
            // tag so the fragment's click handler knows which message's sender was tapped.
            String fileName = senderId + ".jpg";
            this.imageDownloader.display(iconView, OAApplication.USER_ICON_URL + fileName);
            iconView.setOnClickListener(this.chatFragment);
            iconView.setTag(doc);
        }

        return view;
    }

    /**
     * Shows the length followed by ″ and widens the bubble in proportion to it, in pixels. The
     * base width is 60dp and the height is 40dp, w is the screen width minus the base plus two
     * heights, and the width is w/60 per unit of length plus the base. At density 3 on a 1080px
     * screen, base 180 and height 120 give w 1140, so len 10 makes 19*10+180 = 370px. Integer
     * division drops remainders, and a len of 0 or less leaves the text and size untouched.
     */
    private void setVoiceView(View convertView, int len){
        TextView timeView = (TextView)convertView.findViewById(utils.getViewId(R.id.view_item_time));
        RelativeLayout   voiceView = (RelativeLayout)convertView.findViewById(utils.getViewId(R.id.view_item_voice));
        if (timeView != null && voiceView != null){
            int baseLenght = DensityUtils.dip2px(context, 60);
            int headLenght = DensityUtils.dip2px(context, 40);
            if (len > 0){
                timeView.setText(len + "″");
                int  w         = DensityUtils.getWidth(context) - baseLenght + headLenght * 2;
                int  wt        = w / 60 * len + baseLenght;
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(wt, headLenght);
                voiceView.setLayoutParams(layout);
            }
        }
    }
}
