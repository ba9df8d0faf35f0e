/*
 * Binds the attachment JSON objects of a message being read to list rows that show the name, the
 * size and a type icon chosen from the name's suffix. The constructor may remove the first two
 * entries from the passed list itself. Rows are reused through a Holder kept in the view tag. The
 * reading activity handles clicks on both the menu icon and the whole row. The menu icon's tag
 * carries the attachment object, and the row's tag carries its position.
 */
package com.ue.oa.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.email.activity.EmailReadActivity;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

public class EmailAttachmentAdapter extends BaseAdapter {

  private LayoutInflater inflater;

  /**
   * One holder field is shared by all rows. getView reassigns it on every call before
   * changeTypeImg reads it.
   */
  private Holder holder;
  private static ResourceUtils utils = ResourceUtils.getInstance();

  public EmailAttachmentAdapter(EmailReadActivity emailReadActivity, List<JSONObject> jsonObjects) {
    super();
    this.emailReadActivity = emailReadActivity;
    this.jsonObjects = jsonObjects;
    // Example: with 5 entries, remove(1) and then remove(0) drop the first two and leave 3.
    // Removing index 1 first keeps index 0 valid. Lists of one or two entries are left untouched.
    // The caller's list is modified.
    if (this.jsonObjects.size() > 2) {
      this.jsonObjects.remove(1);
      this.jsonObjects.remove(0);
    }
    inflater =
        (LayoutInflater) this.emailReadActivity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  private EmailReadActivity emailReadActivity;
  private List<JSONObject> jsonObjects;

  @Override
  public int getCount() {
    return jsonObjects != null ? jsonObjects.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return jsonObjects != null ? jsonObjects.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated only when there is no recycled view. Otherwise its cached Holder is
    // taken from the tag.
    if (convertView == null) {
      convertView = inflater.inflate(utils.getLayoutId(R.layout.email_attachment_item), parent, false);
      holder = new Holder();
      holder.attachmentName =
          (TextView) convertView.findViewById(utils.getViewId(R.id.attachment_name));
      holder.attachmentSize =
          (TextView) convertView.findViewById(utils.getViewId(R.id.attachment_size));
      holder.emailImg =
          (ImageView) convertView.findViewById(utils.getViewId(R.id.icon));
      holder.attachmentMenu =
          (ImageView) convertView.findViewById(utils.getViewId(R.id.attachment_menu));
      holder.attachmentItem =
          (RelativeLayout) convertView.findViewById(utils.getViewId(R.id.attachmentItem));
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }
    JSONObject object = null;
    if (jsonObjects != null) {
      object = jsonObjects.get(position);
    }
    String attachmentName = JSONHelper.getString(object, "attachmentName");
    holder.attachmentName.setText(attachmentName);
    holder.attachmentSize.setText(JSONHelper.getString(object, "attachmentSize"));
    changeTypeImg(attachmentName);
    holder.attachmentMenu.setOnClickListener(emailReadActivity);
    // The menu tag is the whole attachment object, so the activity's click handler can read that
    // attachment's fields.
    holder.attachmentMenu.setTag(object);
    holder.attachmentItem.setOnClickListener(emailReadActivity);
    // The row tag is the Integer position instead, giving the activity a different kind of tag for
    // row taps.
    holder.attachmentItem.setTag(Integer.valueOf(position));
    return convertView;
  }

  /**
   * Works on the shared holder field, so it must be called only after getView has set holder for
   * the current row.
   */
  private void changeTypeImg(String attachmentName) {
    // 改变文件类型图标
    holder.emailImg.setImageResource(EmailUtils.getImgResIdBySuffix(attachmentName));
  }

  static class Holder {
    ImageView emailImg;
    ImageView attachmentMenu;
    TextView attachmentName;
    TextView attachmentSize;
    RelativeLayout attachmentItem;
  }
}
