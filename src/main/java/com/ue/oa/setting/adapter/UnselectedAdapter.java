package com.ue.oa.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ue.jsyc.R;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.setting.fragment.TabSelectFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

/**
 * Shows the tabs not chosen yet as buttons (the chosen tabs' list, without the remove control);
 * a click on one hands it to the fragment, which moves it to the chosen tabs.
 */
public class UnselectedAdapter extends SelectedAdapter {
    private TabSelectFragment tabSelectFragment;

    private static ResourceUtils utils = ResourceUtils.getInstance();

    public UnselectedAdapter(TabSelectFragment tabSelectFragment, List<FragmentItem> data) {
        super(tabSelectFragment, data);
        this.tabSelectFragment = tabSelectFragment;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(utils.getLayoutId(R.layout.setting_tab_button), parent, false);
        }
        Button button = (Button) convertView.findViewById(utils.getViewId(R.id.tabButton));
        convertView.findViewById(utils.getViewId(R.id.view_action_remove)).setVisibility(View.GONE);
        FragmentItem item = (FragmentItem) getItem(position);
        button.setText(item.getTitle());
        // The tag holds the item so the fragment's click handler knows which tab to add.
        button.setTag(item);
        button.setOnClickListener(tabSelectFragment);
        return convertView;
    }
}
