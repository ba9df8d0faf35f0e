/*
 * Fragment that only inflates its layout; attachToRoot is false, so the inflater does not add the
 * view to container and the fragment manager attaches the returned view itself.
 */
package com.ue.oa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

/**
 * 热门页面
 *
 */
public class WhatsHotFragment extends Fragment {

    private static ResourceUtils utils = ResourceUtils.getInstance();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(utils.getLayoutId(R.layout.fragment_whats_hot), container, false);
        return rootView;
    }


}
