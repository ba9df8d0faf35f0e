/*
 * Lists the files related to one form record, identified by INFO_ID from the host activity's
 * intent, in a paged pull-to-refresh list. Every page is fetched with EzwebClient.getRelationFile,
 * using the search key and request extras. A refresh reloads page 0 into the shared list and
 * allows loading more only when that page had rows; load-more appends later pages to the same
 * list. Tapping a row opens the linked form read-only, with its opinions visible.
 */
package com.ue.oa.xform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.adapter.XFormRelationFileListAdapter;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class XFormRelationFileFragment extends PullListFragment implements View.OnClickListener {
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private String key = null;

    private Bundle xformParams;
    /**
     * Shared by reference with XFormRelationFileListAdapter, so it is cleared and appended in
     * place.
     */
    private List<JSONObject> list = null;

    private String infoId;
    private LinearLayout listParentsView;
    private View titleBar;
    private JSONArray newList = null;
    private JSONArray moreList = null;
    private Bundle requestExtras;

    private View parentView;
    private Dictionary dicID;

    public XFormRelationFileFragment() {
        super(utils.getLayoutId(R.layout.oa_focus_list), utils.getViewId(R.id.listView), utils
                .getDrawableId(R.drawable.progress_circular));
        list = new ArrayList<JSONObject>();
    }

    @Override
    protected void onRefresh() {
        pageIndex = 0;
        // Refresh always restarts at page 0, while onLoadMore uses pageIndex as the base class
        // leaves it.
        newList = EzwebClient.getRelationFile(getActivity(), infoId, key, pageIndex, limit, requestExtras);
    }

    @Override
    protected boolean onRefreshed() {
        boolean result = true;
        sendInThread(2);
        list.clear();
        if (newList != null && newList.length() > 0) {
            if (ArrayHelper.add(list, newList)) {
                // Load-more stays enabled only after a non-empty first page; an empty result shows
                // the blank placeholder row and turns it off.
                pullListView.setPullLoadEnable(true);
                listAdapter.notifyDataSetChanged();
                return result;
            }
        } else {
            list.add(JsonUtils.getBlankViewJsonObject());
            pullListView.setPullLoadEnable(false);
            listAdapter.notifyDataSetChanged();
        }
        // Reached when the page was empty or could not be copied into the list.
        return false;
    }

    @Override
    protected void onLoadMore() {
        moreList = EzwebClient.getRelationFile(getActivity(), infoId, key, pageIndex, limit, requestExtras);
    }

    @Override
    protected boolean onLoadMored() {
        boolean result = false;
        if (moreList != null && moreList.length() > 0) {
            // A page longer than limit is not appended and only a toast is shown, just as when
            // nothing comes back; result stays false in both cases.
            if (moreList.length() > limit) {
                Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
            } else {
                if (ArrayHelper.add(list, moreList)) {
                    result = true;
                }
            }
        } else {
            Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initParameters();
        // parentView, and every view looked up in it below, comes from the base class, so this
        // call must come before them.
        parentView = super.onCreateView(inflater, container, savedInstanceState);
        titleBar = parentView.findViewById(utils.getViewId(R.id.common_titlebar));
        pullListView.setDividerHeight(10);
        listAdapter = new XFormRelationFileListAdapter(this, list);
        pullListView.setAdapter(listAdapter);
        titleBar.setVisibility(View.GONE);
        listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
        // Measures the container after layout so the adapter's placeholder row can match its
        // height.
        setBlankViewHeight();

        return parentView;
    }

    private void initParameters() {
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            xformParams = intent.getBundleExtra("XFORM_PARAMS");
            if (xformParams != null) {
                infoId = xformParams.getString("INFO_ID");
            }
            // Read even when XFORM_PARAMS is missing, and passed to every request.
            requestExtras = intent.getBundleExtra("ARGUMENTS");
        }
    }

    private void setBlankViewHeight() {
        ViewTreeObserver vto = listParentsView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the height is read and passed on only once.
                listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int blankViewHeight = listParentsView.getHeight();
                int width = listParentsView.getWidth();

                ((XFormRelationFileListAdapter) listAdapter).setBlankViewHeight(blankViewHeight);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == utils.getViewId(R.id.item)) {
            // The row tag is a Dictionary describing the linked form; it is turned into a Bundle
            // and flagged read-only with opinions visible before the form opens.
            dicID = (Dictionary) view.getTag();
            Bundle xformParams = Utils.dict2Bundle(dicID);
            xformParams.putBoolean("READ_ONLY", true);
            xformParams.putBoolean("IS_OPINION_VISIBLE", true);
            XFormHelper.openXForm(getActivity(), xformParams);
        }
    }
}
