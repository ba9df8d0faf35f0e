/*
 * Lists the application modules on the settings screen, each with an icon, a title and an on/off
 * toggle whose state comes from Application.getStatus. The constructor configures one
 * ImageDownloader that all rows share. getView reuses convertView and rebinds every field on each
 * call. ModuleSettingFragment receives the check-change and touch events from each toggle and
 * identifies the row by the Integer position stored as the toggle's tag.
 */
package com.ue.oa.setting.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ue.asf.Value;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.ImageDownloader;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.entity.Application;
import com.ue.oa.setting.fragment.ModuleSettingFragment;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.List;

public class ModuleAdapter extends BaseAdapter {
    private ModuleSettingFragment moduleSettingFragment;

    private List<Application> data;
    /**
     * Rebound on each getView call to the toggle of the row being built. ToggleButton and Switch
     * both extend CompoundButton, so this one field type can hold either.
     */
    private CompoundButton itemSwitch;
    private LayoutInflater inflater;
    private ImageDownloader imageDownloader = null;

    private static ResourceUtils utils = ResourceUtils.getInstance();

    public ModuleAdapter(ModuleSettingFragment moduleSettingFragment, List<Application> data) {
        this.moduleSettingFragment = moduleSettingFragment;
        this.data = data;
        for (int i = 0; i < data.size(); i++) {
            System.out.println("data:" + data.get(i).getStatus());
        }
        inflater = (LayoutInflater) moduleSettingFragment.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = new ImageDownloader(moduleSettingFragment.getActivity(), true);
        // The icon target size is 24 by 48 dp, converted to pixels for the device's screen
        // density.
        int width = DensityUtils.dip2px(moduleSettingFragment.getActivity(), 24.0F);
        int height = DensityUtils.dip2px(moduleSettingFragment.getActivity(), 48.0F);
        imageDownloader.setWidth(width);
        imageDownloader.setHeight(height);
        imageDownloader.setType(1);
        // The home icon is used as the loading, error and no-image drawable alike.
        imageDownloader.setLoadingImage(utils.getDrawableId(R.drawable.ic_home));
        imageDownloader.setErrorImage(utils.getDrawableId(R.drawable.ic_home));
        imageDownloader.setNoImage(utils.getDrawableId(R.drawable.ic_home));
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

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; every field below is set again on each call, so nothing
        // from the row it last showed remains.
        if (convertView == null) {
            convertView = inflater.inflate(utils.getLayoutId(R.layout.setting_module_item), parent, false);
        }
        ImageView iconImage = (ImageView) convertView.findViewById(utils.getViewId(R.id.icon));
        TextView textView = (TextView) convertView.findViewById(utils.getViewId(R.id.itemName));

        // 当安卓版本大于4.4时，需要另外一种控件ToggleButton
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            itemSwitch = (ToggleButton) convertView.findViewById(utils.getViewId(R.id.itemToggleButton));
        } else {
            itemSwitch = (Switch) convertView.findViewById(utils.getViewId(R.id.itemSwitch));
        }
        itemSwitch.setVisibility(View.VISIBLE);

        TextView itemRemind = (TextView) convertView.findViewById(utils.getViewId(R.id.itemRemind));

        String icon = data.get(position).getIcon();

        // The email-alarm module gets a fixed local icon and the label for timed mail fetching.
        // Every other module is labelled as a reminder, and its icon is downloaded, with a
        // relative value first prefixed by SERVER_BASE_URL.
        if (EmailUtils.EMAIL_ALARM_ID == Value.getLong(data.get(position).getId()).longValue()) {
            itemRemind.setText("定时收邮件");
            iconImage.setImageResource(R.drawable.email_icon_other);
        } else {
            itemRemind.setText("提醒");
            if (!Utils.isQualifiedUrl(icon)) {
                icon = ASFApplication.SERVER_BASE_URL + icon;
            }
            imageDownloader.display(iconImage, icon);
        }

        textView.setText(data.get(position).getTitle());
        itemSwitch.setChecked(data.get(position).getStatus());
        itemSwitch.setOnCheckedChangeListener(moduleSettingFragment);
        itemSwitch.setOnTouchListener(moduleSettingFragment);
        // The tag is the boxed Integer position; the fragment uses it to find which Application
        // the toggle belongs to.
        itemSwitch.setTag(position);

        return convertView;
    }
}
