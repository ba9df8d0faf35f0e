package com.ue.oa.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ue.jsyc.R;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.setting.fragment.TabSelectFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

/**
 * Shows the tabs not chosen yet as buttons; a click on one hands it to the fragment, which moves
 * it to the chosen tabs.
 */
public class UnselectedAdapter extends BaseAdapter {
    private TabSelectFragment tabSelectFragment;
    private List<FragmentItem> data;

    private LayoutInflater inflater;
    private static ResourceUtils utils = ResourceUtils.getInstance();

    public UnselectedAdapter(TabSelectFragment tabSelectFragment, List<FragmentItem> data) {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(utils.getLayoutId(R.layout.setting_tab_button), parent, false);
        }
        Button button = (Button) convertView.findViewById(utils.getViewId(R.id.tabButton));
        convertView.findViewById(utils.getViewId(R.id.view_action_remove)).setVisibility(View.GONE);
        FragmentItem item = data.get(position);
        button.setText(item.getTitle());
        // The tag holds the item so the fragment's click handler knows which tab to add.
        button.setTag(item);
        button.setOnClickListener(tabSelectFragment);
        return convertView;
    }
}
