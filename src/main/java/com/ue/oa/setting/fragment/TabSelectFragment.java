/*
 * Lets the user choose and order the tabs of the current application. Modules are split into
 * selected and unselected lists, shown in a draggable grid and a plain grid, and moved between the
 * two by taps. All edits work on clones of the application's FragmentItems. The application's own
 * list is rewritten by overrideModules only after the server accepts the new order, or directly in
 * TEST builds. Submitting turns the two lists into indexed maps for EzwebClient.setModule, run
 * through a TaskQueueExecutor, and loadData then closes the chooser according to
 * OAApplication.tabMode.
 */
package com.ue.oa.setting.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.widget.draggridview.DragAdapter;
import com.ue.asf.widget.draggridview.DragGrid;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.ModulesItem;
import com.ue.oa.fragment.SlidingTabFragment;
import com.ue.oa.setting.adapter.UnselectedAdapter;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xsf.Result;

public class TabSelectFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private static ResourceUtils utils = ResourceUtils.getInstance();
    private DragGrid selectedGridView;
    private GridView unselectedGridView;
    private DragAdapter selectedAdapter;
    private UnselectedAdapter unselectedAdapter;
    private View editButton;
    private View editTip;

    private List<FragmentItem> selectedList = new ArrayList<FragmentItem>();
    private List<FragmentItem> unselectedList = new ArrayList<FragmentItem>();
    private View relativeUnselected;
    /**
     * Toggled only by doEdit and reset by initModule; the isEdit() getter makes it readable from
     * outside.
     */
    private boolean isEdit = false;
    private TaskQueueExecutor taskQueueExecutor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        taskQueueExecutor = TaskQueueExecutor.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(utils.getLayoutId(R.layout.setting_select_tab), null);
        initModule();
        initView(view);
        return view;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Cloning keeps taps and drags from changing the application's items until a submit succeeds,
     * and an item whose clone fails is left out of both lists. With no activity, no module entry
     * or a null list, both lists stay empty.
     */
    private void initModule() {
        isEdit = false;
        selectedList.clear();
        unselectedList.clear();
        if (getActivity() != null) {
            OAApplication app = (OAApplication) getActivity().getApplication();
            ModulesItem moduItem = app.getModuItem(OAApplication.currentApplicationId);
            if (moduItem == null) {
                return;
            }
            List<FragmentItem> modules = moduItem.getList();
            if (modules == null) {
                return;
            }
            for (FragmentItem item : modules) {
                FragmentItem clonedItem = null;
                try {
                    clonedItem = item.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (clonedItem != null) {
                    if (clonedItem.isSelected())
                        selectedList.add(clonedItem);
                    else unselectedList.add(clonedItem);
                }
            }
        }
    }

    private void initView(View view) {
        selectedGridView = (DragGrid) view.findViewById(utils.getViewId(R.id.selectedGridView));
        // Each adapter holds the same list object used here, so the moves in onClick only need
        // notifyDataSetChanged to show.
        selectedAdapter = new DragAdapter(this, selectedList);
        selectedGridView.setAdapter(selectedAdapter);

        unselectedGridView = (GridView) view.findViewById(utils.getViewId(R.id.unselectedGridView));
        unselectedAdapter = new UnselectedAdapter(this, unselectedList);
        unselectedGridView.setAdapter(unselectedAdapter);

        view.findViewById(utils.getViewId(R.id.editButton)).setOnClickListener(this);
        view.findViewById(utils.getViewId(R.id.arrow_up)).setOnClickListener(this);
        // A long press on the selected bar toggles edit mode, the same as the edit button.
        view.findViewById(utils.getViewId(R.id.selectedBar)).setOnLongClickListener(this);

        relativeUnselected = (RelativeLayout) view.findViewById(utils.getViewId(R.id.unselectedItem));
        editTip = view.findViewById(utils.getViewId(R.id.text_edit_tip));
        editButton = view.findViewById(utils.getViewId(R.id.editButton));
    }

    /**
     * Rewrites the application's list in place: first the selected items in their current order,
     * then the unselected ones. It returns null and changes nothing when there is no activity or
     * module list.
     */
    private List<FragmentItem> overrideModules() {
        List<FragmentItem> modules = null;
        if (getActivity() != null) {
            OAApplication app = (OAApplication) getActivity().getApplication();
            ModulesItem moduItem = app.getModuItem(OAApplication.currentApplicationId);
            if (moduItem != null && moduItem.getList() != null) {
                modules = moduItem.getList();
                modules.clear();
                modules.addAll(selectedList);
                modules.addAll(unselectedList);
            }
        }
        return modules;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == utils.getViewId(R.id.editButton)) {
            doEdit(v);
        } else if (v.getId() == utils.getViewId(R.id.view_action_remove)) {
            // The tapped view carries its FragmentItem as a tag, and the item is marked unselected
            // and appended to the end of the unselected list. The tabButton branch does the
            // reverse, appending to the end of the selected list.
            FragmentItem item = (FragmentItem) v.getTag();
            item.setSelected(false);
            unselectedList.add(item);
            selectedList.remove(item);
            unselectedAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        } else if (v.getId() == utils.getViewId(R.id.tabButton)) {
            FragmentItem item = (FragmentItem) v.getTag();
            item.setSelected(true);
            selectedList.add(item);
            unselectedList.remove(item);
            unselectedAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        } else if (v.getId() == utils.getViewId(R.id.arrow_up)) {
            // This sendInThread(1) is balanced by the sendInThread(2) in loadData, which also runs
            // only while an activity is attached.
            if (getActivity() != null) {
                sendInThread(1);
            }
            // TEST builds skip the server call, write the application's list and close the chooser
            // directly. Otherwise loadData writes the list only on success.
            if (Feature.TEST) {
                overrideModules();
                doTestSubmit();
            } else {
                taskQueueExecutor.execute(submitTaskItem);
            }
        } else if (v.getId() == utils.getViewId(R.id.selectedTextView)) {

        }
        // Runs after every click, including the branches that have already notified.
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * doing sends the order built by getModuleList and stores the Result, and update hands that
     * Result to loadData.
     */
    private TaskItem submitTaskItem = new TaskItem() {

        @Override
        public void doing() {
            Result result = EzwebClient.setModule(getActivity(), getModuleList());
            setResult(result);
        }

        @Override
        public void update(Result result) {
            loadData(result);
        }
    };

    private void doTestSubmit() {
        // Mode 1 finishes the activity, and mode 2 puts a new SlidingTabFragment into the content
        // container. In every mode the host is cast to SLMenuMainActivity and finishTabChooser is
        // called.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if ("1".equals(OAApplication.tabMode)) {
            getActivity().finish();
        } else if ("2".equals(OAApplication.tabMode)) {
            fragmentManager.beginTransaction().replace(utils.getViewId(R.id.content), new SlidingTabFragment()).commit();
        }
        ((SLMenuMainActivity) getActivity()).finishTabChooser();
    }

    @Override
    public boolean onLongClick(View v) {
        // Toggles through editButton rather than the pressed view, because doEdit casts its
        // argument to Button and changes its label.
        doEdit(editButton);
        unselectedAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Entering edit mode changes the button's label and hides the unselected section, its grid and
     * the tip, and leaving shows them again. The text color is the same in both states.
     */
    private void doEdit(View v) {
        Button button = (Button) v;
        if (!isEdit) {
            button.setText("完成");
            button.setTextColor(getResources().getColor(utils.getColorId(R.color.tab_selected)));
            relativeUnselected.setVisibility(View.GONE);
            unselectedGridView.setVisibility(View.GONE);
            editTip.setVisibility(View.GONE);
            isEdit = true;
        } else {
            button.setText("编辑");
            button.setTextColor(getResources().getColor(utils.getColorId(R.color.tab_selected)));
            relativeUnselected.setVisibility(View.VISIBLE);
            unselectedGridView.setVisibility(View.VISIBLE);
            editTip.setVisibility(View.VISIBLE);
            isEdit = false;
        }
    }

    /**
     * On a true result the application list is overwritten. Then mode 1 finishes the activity and
     * refreshes mainSelectedTabFragment if set, mode 2 closes the chooser, and any other mode
     * leaves the screen open. A null or false result shows a save-failed toast and keeps the local
     * lists.
     */
    public void loadData(Result result) {
        if (getActivity() != null) {
            if (result != null && result.getResult()) {
                overrideModules();
                if ("1".equals(OAApplication.tabMode)) {
                    getActivity().finish();
                	if (OAApplication.mainSelectedTabFragment!=null) {
                		OAApplication.mainSelectedTabFragment.initSelectedList();
					}
                } else if ("2".equals(OAApplication.tabMode)) {
                    ((SLMenuMainActivity) getActivity()).finishTabChooser();
                }
            } else {
                Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
            }
            sendInThread(2);
        }
    }

    /**
     * itemIndex runs without a break over both lists, selected ones first, and selected is the
     * string "true" or "false". E.g. selected [A, B] and unselected [C] give A→0 "true", B→1
     * "true", C→2 "false".
     */
    private List<Map<String, Object>> getModuleList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < selectedList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", selectedList.get(i).getId());
            map.put("itemIndex", i);
            map.put("selected", "true");
            list.add(map);
        }
        // i runs from selectedList.size() to the total, so i - selectedList.size() indexes
        // unselectedList from 0.
        for (int i = selectedList.size(); i < (unselectedList.size() + selectedList.size()); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", unselectedList.get(i - selectedList.size()).getId());
            map.put("itemIndex", i);
            map.put("selected", "false");
            list.add(map);
        }
        return list;
    }
}
