/*
 * Supplies one row per form action to the popup menu's list, showing only each action's name. Rows
 * are inflated once and reused through a ViewHolder kept in the view's tag, and the backing list
 * is held by reference, so edits to its Action objects appear after notifyDataSetChanged.
 */
package com.ue.oa.xform.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.asf.bitmap.ImageDownloader;
import com.ue.asf.xform.entity.Action;
import com.ue.jsyc.R;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class XFormMenuAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Action> mData;
    private ImageDownloader imageDownloader = null;
    private ResourceUtils utils = ResourceUtils.getInstance();
	
    public XFormMenuAdapter(Context context, List<Action> data) {
    	mContext = context;
        mData = data;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new ImageDownloader(mContext);
        imageDownloader.setWidth(100);
        imageDownloader.setHeight(100);
        imageDownloader.setType(1);
        imageDownloader.setLoadingImage(utils.getDrawableId(R.drawable.image_loading));
        imageDownloader.setErrorImage(utils.getDrawableId(R.drawable.image_error));
        imageDownloader.setNoImage(utils.getDrawableId(R.drawable.image_no));
    }
    
	public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The row position serves as the id, so ids shift if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(utils.getLayoutId(R.layout.xform_form_menu_item), parent, false);
            // The project-specific background is applied only when a row is inflated; recycled
            // rows keep it, so the reuse branch does not set it again.
            if (Project.PROJECT_JIANGSU_TOBACCO) {
            	int drawableId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
            	Drawable d = mContext.getResources().getDrawable(drawableId);
            	convertView.setBackgroundDrawable(d);
            }
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(utils.getViewId(R.id.text));
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the TextView lookup is skipped.
            holder = (ViewHolder) convertView.getTag();
        }
        
        Action action = mData.get(position);
        
        holder.text.setText(action.getName());
        
        return convertView;
    }
    
    static class ViewHolder {
        TextView text;
    }
}
