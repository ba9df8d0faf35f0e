/*
 * Builds one page of a compose-screen attachment grid with two items per page. The constructor
 * copies the page's items, using nowPage counted from 1, out of the full attachment list. getView
 * inflates a new cell for each call, labels it from the object's name, and picks an icon. It
 * writes the computed type and the item's index in the full list back into the shared JSON object.
 * It then makes that object the cell's tag, with the compose activity as click listener.
 */
package com.ue.oa.email.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.email.activity.EmailComposeActivity;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import xsf.util.StringHelper;

public class EmailAttachmentGridAdapter extends BaseAdapter {
  private static ResourceUtils utils = ResourceUtils.getInstance();

  private Holder holder;
  private List<JSONObject> list = new ArrayList<JSONObject>();

  private EmailComposeActivity emailComposeActivity;
  private int nowPage;

  public EmailAttachmentGridAdapter(EmailComposeActivity emailComposeActivity,
      List<JSONObject> list, int nowPage) {
    this.emailComposeActivity = emailComposeActivity;
    this.nowPage = nowPage;
    // Page n takes full-list indexes 2n-2 and, if present, 2n-1. Example: page 3 of 5 items takes
    // index 4 only, because 5 >= 6 fails. A nowPage of zero or less gives an empty page.
    if (nowPage > 0) {
      JSONObject object1 = list.get(nowPage * 2 - 2);
      this.list.add(object1);
      if (list.size() >= nowPage * 2) {
        JSONObject object2 = list.get(nowPage * 2 - 1);
        this.list.add(object2);
      }
    }
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, not the JSON object.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // No convertView reuse: every call inflates a new cell and a new Holder.
    View view =
        LayoutInflater.from(emailComposeActivity).inflate(
            utils.getLayoutId(R.layout.email_attachment_grid_item),
            null);
    holder = new Holder();
    holder.img =
        (ImageView) view.findViewById(utils.getViewId(R.id.email_file_img));
    holder.name =
        (TextView) view.findViewById(utils.getViewId(R.id.email_file_name));
    view.setTag(holder);
    JSONObject jsonObject = list.get(position);
    int index;
    if (jsonObject != null) {
      String fileName = JSONHelper.getString(jsonObject, "name");
      holder.name.setText(fileName);
      fileName.toLowerCase(Locale.ENGLISH);
      int type = EmailUtils.getAttTypeBySuffix(fileName);
      int imgRes = EmailUtils.getImgResIdBySuffix(fileName);
      // The object is shared with the caller's list, so the stored type is visible to the compose
      // activity through the cell's tag.
      JSONHelper.put(jsonObject, "type", type);// 保存文件类型
      holder.img.setBackgroundResource(imgRes);
      // For type 2 the cell also shows a bitmap decoded from bitmapPath, but only when that path
      // is non-empty and the file exists.
      if (type == 2) {
        String path = JSONHelper.getString(jsonObject, "bitmapPath");
        if (StringHelper.isNotNullAndEmpty(path)) {
          File file = new File(path);
          if (file.exists()) {
            try {
              Bitmap myBitmap = BitmapFactory.decodeFile(path);
              holder.img.setImageBitmap(myBitmap);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      } else if (type == 8) {
        String[] s = fileName.split("[.]");
        String fName = s[0];
        if (StringHelper.isNullOrEmpty(fName)
            || "null".equalsIgnoreCase(fName)) {
          fName = "位置";
        }
        holder.name.setText(fName);
      } else if (type == 7) {
        String[] s = fileName.split("[.]");
        String fName = s[0];
        holder.name.setText(fName);
      }
    }
    // Converts the page position back to the full-list index. Example: page 2, position 1 gives
    // (2-1)*2+1 = 3.
    index = (nowPage - 1) * 2 + position;
    JSONHelper.put(jsonObject, "position", index);
    // This replaces the holder tag set above, so the activity's click handler receives the JSON
    // object.
    view.setTag(jsonObject);
    view.setOnClickListener(emailComposeActivity);
    return view;
  }

  static class Holder {
    ImageView img;
    TextView name;
  }
}
