/*
 * Shows the tabs chosen in TabSelectFragment as buttons, each with a remove control that is
 * visible only while the fragment is in edit mode. The remove control carries its Item as a tag
 * and reports clicks to the fragment.
 */
package com.ue.oa.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ue.jsyc.R;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.Item;
import com.ue.oa.setting.fragment.TabSelectFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class SelectedAdapter extends BaseAdapter {
    private TabSelectFragment tabSelectFragment;
    private List<FragmentItem> data;

    private LayoutInflater inflater;
    private static ResourceUtils utils = ResourceUtils.getInstance();

    public SelectedAdapter(TabSelectFragment tabSelectFragment, List<FragmentItem> data) {
        this.tabSelectFragment = tabSelectFragment;
        this.data = data;
        inflater = LayoutInflater.from(tabSelectFragment.getActivity());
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

    /**
     * The remove control's visibility is set on every call from isEdit(), so a change of edit mode
     * only shows once the list redraws, for example after notifyDataSetChanged.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(utils.getLayoutId(R.layout.setting_tab_button), parent, false);
        }
        Button button = (Button) convertView.findViewById(utils.getViewId(R.id.tabButton));
        View textView = convertView.findViewById(utils.getViewId(R.id.view_action_remove));
        Item item = data.get(position);
        button.setText(item.getTitle());
        // The FragmentItem is stored as its Item type; the fragment reads it from this tag to know
        // which tab to remove.
        textView.setTag(item);
        textView.setOnClickListener(tabSelectFragment);

        // 判断编辑状态，编辑时显示删除按钮
        if (!tabSelectFragment.isEdit()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
