/*
 * Shows a paged, pull-to-refresh list of draft documents fetched with EzwebClient.getDraftFile and
 * narrowed by a search text (key) and by the module ids of chosen filter categories (type).
 * onRefresh and onLoadMore fetch pages into newList and moreList, and onRefreshed and onLoadMored
 * move those pages into list, which backs the DraftFileListAdapter. At creation a queued task
 * loads the filter categories into array, and initListView turns them into an expandable list
 * inside a full-screen popup. Confirming the popup rebuilds type from the selected items and
 * refreshes the list. Tapping a row opens an XForm whose flags depend on whether the entry is
 * still a draft.
 */
package com.ue.oa.setting.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Project;
import com.ue.oa.setting.adapter.CreatedFileAttachmentAdapter;
import com.ue.oa.setting.adapter.CreatedFilterPopupListAdapter;
import com.ue.oa.setting.adapter.DraftFileListAdapter;
import com.ue.oa.setting.entity.FileCategory;
import com.ue.oa.setting.entity.FileCategoryItem;
import com.ue.oa.setting.util.FilterHelper;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.OAUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class DraftFileFragment extends PullListFragment implements
View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
    private static ResourceUtils utils = ResourceUtils.getInstance();
    /**
     * Rows backing the list adapter; it is cleared and refilled rather than replaced, so the
     * adapter built in initView keeps seeing the same instance.
     */
    private List<JSONObject> list = null;
    private View parentView;
    private View attachmentView;
    private View backView;
    private TextView titleTextView;
    private LinearLayout listParentsView;
    /**
     * Search text from the search box; null when no text search applies.
     */
    private String key = null;
    /**
     * Comma-joined module ids of the selected filter categories, or null for no category filter.
     */
    private String type = null;
    /**
     * Page fetched by onRefresh and read by onRefreshed.
     */
    private JSONArray newList = null;
    /**
     * Page fetched by onLoadMore and read by onLoadMored.
     */
    private JSONArray moreList = null;
    private View notContent;
    private Dictionary dicID;
    private ImageButton filter;

    /**
     * Filter categories built from array; their items carry the selection flags that the popup
     * toggles and the confirm button reads.
     */
    private List<FileCategory> filterList = new ArrayList<FileCategory>();
    private View popupView;
    private InitPopup popupWindow;
    private CreatedFilterPopupListAdapter popupListAdapter;
    private ImageButton imageButton;
    /**
     * Raw category data from getCreatedFilterFiles, later turned into filterList.
     */
    private JSONArray array;
    private int selectCount = 0;
    /**
     * False until the first onResume, so that first resume does not call refresh.
     */
    private boolean refreshFlag = false;
    private RelativeLayout titlebar;

    /**
     * Layout, list view and progress drawable ids are resolved through ResourceUtils before
     * reaching PullListFragment; list is created here so initView can hand it to the adapter.
     */
    public DraftFileFragment() {
        super(utils.getLayoutId(R.layout.oa_created_file_list),
        		utils.getViewId(R.id.listView),
        		utils.getDrawableId(R.drawable.progress_circular));
        list = new ArrayList<JSONObject>();

    }

    @Override
    protected void onRefresh() {
        try {
            // A refresh always starts again from the first page and clears the selection count.
            pageIndex = 0;
            selectCount = 0;
            newList = EzwebClient.getDraftFile(getActivity(), key, type,
                    pageIndex, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onRefreshed() {
        boolean added = true;
        sendInThread(2);
        // Old rows are dropped before the new page is added, so a refresh never mixes pages from
        // different filters.
        list.clear();
        if (newList != null && newList.length() > 0) {
            // Only when ArrayHelper.add reports rows added is load-more enabled and the adapter
            // notified; otherwise the method returns false with list left empty.
            if (ArrayHelper.add(list, newList)) {
                pullListView.setPullLoadEnable(true);
                listAdapter.notifyDataSetChanged();
                return added;
            }
        } else {
            // An empty result becomes one placeholder row and load-more is turned off, so the
            // adapter can draw its blank view at the height set in setBlankViewHeight.
            list.add(JsonUtils.getBlankViewJsonObject());
            pullListView.setPullLoadEnable(false);
            listAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    protected void onLoadMore() {
        // Uses the current pageIndex, which is not reset here, with the same key and type as the
        // last refresh.
        moreList = EzwebClient.getDraftFile(getActivity(), key, type,
                pageIndex, limit);
    }

    @Override
    protected boolean onLoadMored() {
        boolean added = false;
        // A page is accepted only with 1 to limit rows; with limit 10, a page of 10 rows is
        // appended, while 0 or 11 rows shows a short toast with the alert_title string.
        if (moreList != null && moreList.length() > 0
                && moreList.length() <= limit) {
            if (ArrayHelper.add(list, moreList)) {
                added = true;
            }
        } else {
            Toast.makeText(getActivity(),
            		utils.getStringId(R.string.alert_title),
            		Toast.LENGTH_SHORT).show();
        }
        return added;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            // Order matters: initPopup must run before initView, which reads notContent from
            // popupView, and initView must run before initOnClick, which attaches listeners to the
            // views it found. The filter task is queued last because its update step needs the
            // popup and notContent.
            parentView = super.onCreateView(inflater, container,
                    savedInstanceState);
            initPopup();
            initView();
            initOnClick();
            taskQueue.execute(filterFilesTaskItem);
            pullListView.setDividerHeight(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentView;
    }

    private void initPopup() {
        try {
            popupView = getActivity().getLayoutInflater().inflate(
            		utils.getLayoutId(R.layout.created_file_view_popup_menu), null);
            // The popup is sized to match its parent in both directions.
            popupWindow = new InitPopup(getActivity(), popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        try {
            filterList = FilterHelper.getFilterList(array);
            // notContent in the popup is shown only when no category was parsed.
            if (filterList.size() == 0) {
                notContent.setVisibility(View.VISIBLE);
            } else {
                notContent.setVisibility(View.GONE);
            }
            // The adapter is built only while the fragment is still attached to an activity.
            if (getActivity() != null) {
                popupListAdapter = new CreatedFilterPopupListAdapter(
                        getActivity(), filterList);
                ExpandableListView listview = (ExpandableListView) popupView
                        .findViewById(utils.getViewId(R.id.upload_file_type_list));
                listview.setAdapter(popupListAdapter);
                listview.setOnChildClickListener(this);
                // Every group is expanded so all category items can be picked without opening each
                // group.
                for (int i = 0; i < popupListAdapter.getGroupCount(); i++) {
                    listview.expandGroup(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            titleTextView = (TextView) parentView.findViewById(utils.getViewId(R.id.txt_title));
            attachmentView = parentView.findViewById(utils.getViewId(R.id.attachment));
            backView = parentView.findViewById(utils.getViewId(R.id.back));
            imageButton = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_search));
            listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
            notContent = popupView.findViewById(utils.getViewId(R.id.not_content));
            listAdapter = new DraftFileListAdapter(this, list);
            pullListView.setAdapter(listAdapter);
            // Sets the fixed title text; refreshCheckBoxNum later overwrites this same view.
            titleTextView.setText("拟稿列表");
            filter = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_filter));
            titlebar = (RelativeLayout) parentView.findViewById(utils.getViewId(R.id.created_title_bar));
            // Under the PROJECT_JIANGSU_TOBACCO setting the title bar gets the green colour and
            // all three title buttons get the plugin button selector.
            if(Project.PROJECT_JIANGSU_TOBACCO){
            	titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
            	Drawable backDrawable = getResources().getDrawable(utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector));
            	backView.setBackgroundDrawable(backDrawable);
            	Drawable filterDrawable = getResources().getDrawable(utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector));
            	filter.setBackgroundDrawable(filterDrawable);
            	Drawable searchDrawable = getResources().getDrawable(utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector));
            	imageButton.setBackgroundDrawable(searchDrawable);
            }
            setBlankViewHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setBlankViewHeight() {
        ViewTreeObserver viewTreeObserver = listParentsView
                .getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself on its first call, so the height is measured
                        // once, after layout has given the container a real size.
                        listParentsView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        int blankViewHeight = listParentsView.getHeight();

                        int blankViewWidth = listParentsView.getWidth();

                        ((DraftFileListAdapter) listAdapter)
                                .setBlankViewHeight(blankViewHeight);

                        System.out.println("==============blankViewHeight "
                                + blankViewHeight);

                    }
                });
    }

    private void initOnClick() {
        try {
            EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
            searchText.addTextChangedListener(this);
            attachmentView.setOnClickListener(this);
            backView.setOnClickListener(this);
            filter.setOnClickListener(this);
            imageButton.setOnClickListener(this);
            popupView.findViewById(utils.getViewId(R.id.change_reset)).setOnClickListener(this);
            popupView.findViewById(utils.getViewId(R.id.change_sure)).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id; the attachment icon's tag is a JSONArray of
        // attachments.
        if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
            SystemUtils.hideInputWindow(getActivity());
            List<JSONObject> list = new ArrayList<JSONObject>();
            ArrayHelper.add(list, (JSONArray) view.getTag());
            // A single attachment goes straight to openFile; two or more are listed in the
            // attachment overlay.
            if (list.size() == 1) {
                JSONObject obj = list.get(0);
                openFile(obj);
            } else {
                showAttachmentView(view);
            }

        } else if (view.getId() == utils.getViewId(R.id.attachment)) {
            // Tapping the overlay itself hides it again.
            attachmentView.setVisibility(View.GONE);
        } else if (view.getId() == utils.getViewId(R.id.back)) {
            getActivity().finish();
        } else if (view.getId() == utils.getViewId(R.id.action_search)) {
            View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
            // The search bar toggles between visible and gone on each tap.
            if (searchBar.getVisibility() == View.VISIBLE)
                searchBar.setVisibility(View.GONE);
            else
                searchBar.setVisibility(View.VISIBLE);
            if(Project.PROJECT_JIANGSU_TOBACCO){
            	titlebar.setBackgroundDrawable(null);
            	titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
            }
        } else if (view.getId() == utils.getViewId(R.id.itemLinearLayout)) {
            // The row's tag is a Dictionary that Utils.dict2Bundle turns into the XForm
            // parameters.
            dicID = (Dictionary) view.getTag();
            Bundle xformParams = Utils.dict2Bundle(dicID);
            xformParams.putBoolean("IS_UPLOAD_ENABLE", true);
            String ginfosStatus = xformParams.getString("GINFOS_STATUS");
            xformParams.putBoolean("IS_INPUTVIEW", false);
            // Any GINFOS_STATUS other than "0", null included, opens the form read-only with
            // opinions and delay enabled and sending off; the input view is enabled only when
            // OAUtil.isPidPnidExist accepts the PID and PNID. IS_DELETE_ENABLE is set only in the
            // draft branch.
            if (!"0".equals(ginfosStatus)) {
                String pid = xformParams.getString("PID");
                String pnid = xformParams.getString("PNID");
                if (OAUtil.isPidPnidExist(pid, pnid)) {
                    xformParams.putBoolean("IS_INPUTVIEW", true);
                }
                xformParams.putBoolean("READ_ONLY", true);
                xformParams.putBoolean("IS_OPINION_VISIBLE", true);
                xformParams.putBoolean("IS_DELAY_ENABLE", true);
                xformParams.putBoolean("IS_SEND_ENABLE", false);
            } else {
                // 草稿：可发送、可删除
                xformParams.putBoolean("IS_INPUTVIEW", false);
                xformParams.putBoolean("IS_OPINION_VISIBLE", false);
                xformParams.putBoolean("IS_DELAY_ENABLE", false);
                xformParams.putBoolean("IS_SEND_ENABLE", true);
                xformParams.putBoolean("IS_DELETE_ENABLE", true);
            }
            XFormHelper.openXForm(getActivity(), xformParams);
        } else if (view.getId() == utils.getViewId(R.id.action_filter)) {
            popupWindow.showPopup();
        } else if (view.getId() == utils.getViewId(R.id.change_reset)) { // 重置
            // Only the in-memory selection is cleared; the draft list keeps its current filter
            // until the confirm button is pressed.
            changeResetList();
            if (popupListAdapter != null) {
                popupListAdapter.notifyDataSetChanged();
            }

        } else if (view.getId() == utils.getViewId(R.id.change_sure)) {
            sendInThread(1);
            popupWindow.closePopup();
            // Confirming drops any search text and starts from the first page with a type rebuilt
            // from scratch.
            pageIndex = 0;
            type = null;
            key = null;
            for (int i = 0; i < filterList.size(); i++) {
                List<FileCategoryItem> item = filterList.get(i).getList();
                for (int j = 0; j < item.size(); j++) {
                    FileCategoryItem fileCategoryItem = item.get(j);
                    // Each selected item adds its module id through StringHelper.linkString with a
                    // comma separator; with nothing selected, type stays null and no category
                    // filter is sent.
                    if (fileCategoryItem.isSelect()) {
                        type = StringHelper.linkString(type, ",",
                                "" + fileCategoryItem.getModuleId());
                    }
                }
            }
            refresh();
            sendInThread(2);
        }
    }

    // 恢复列表原始状态
    private void changeResetList() {
        // Selection flags are cleared in place; filterList and its categories stay as loaded.
        for (int i = 0; i < filterList.size(); i++) {
            List<FileCategoryItem> item = filterList.get(i).getList();
            for (int j = 0; j < item.size(); j++) {
                item.get(j).setSelect(false);
            }
        }
    }

    public void showAttachmentView(View view) {
        attachmentView.setVisibility(View.VISIBLE);
        // Each call gives the overlay list a new adapter built from the tapped icon's JSONArray,
        // and item clicks go to onItemClick.
        ListView attachmentListView = (ListView) attachmentView
                .findViewById(utils.getViewId(R.id.attachmentListView));
        attachmentListView.setOnItemClickListener(this);
        attachmentListView.setDividerHeight(0);
        List<JSONObject> list = new ArrayList<JSONObject>();
        ArrayHelper.add(list, (JSONArray) view.getTag());
        CreatedFileAttachmentAdapter filesAttachmentAdapter = new CreatedFileAttachmentAdapter(
                null, getActivity(), list, null);
        attachmentListView.setAdapter(filesAttachmentAdapter);
    }

    private TaskItem filterFilesTaskItem = new TaskItem() {

        @Override
        public void doing() {
            // Fetches the filter categories using the fragment's current pageIndex and limit;
            // update then builds the popup list from array through initListView.
            array = EzwebClient.getCreatedFilterFiles(getActivity(), pageIndex,
                    limit);
        }

        @Override
        public void update(Result result) {
            initListView();
        }
    };

    /**
     * Replaces the title with a count of selected items.
     */
    public void refreshCheckBoxNum(int selectCount) {
        titleTextView
                .setText("已选定" + selectCount + "个");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each attachment row's tag holds its JSONObject.
        JSONObject jsonObject = (JSONObject) view.getTag();
        openFile(jsonObject);
    }

    private void openFile(JSONObject jsonObject) {
    }

    public void loadData() {
        refresh();
        refreshCheckBoxNum(selectCount);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view,
            int groupPosition, int childPosition, long id) {
        // groupPosition and childPosition index filterList and its item list directly, so
        // filterList must match what the popup adapter was built from.
        FileCategory fileCategory = filterList.get(groupPosition);
        List<FileCategoryItem> list = fileCategory.getList();
        if (list != null) {
            FileCategoryItem fileCategoryItem = list.get(childPosition);
            // Each tap flips the item's selection flag, and the popup adapter is notified so the
            // change shows at once.
            boolean isSelect = fileCategoryItem.isSelect();
            if (isSelect) {
                fileCategoryItem.setSelect(false);
            } else {
                fileCategoryItem.setSelect(true);
            }
            if (popupListAdapter != null) {
                popupListAdapter.notifyDataSetChanged();
            }
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public void onResume() {
        // Skipped on the first resume, since creation already fills the list; every later resume
        // refreshes it.
        if (refreshFlag)
            refresh();
        refreshFlag = true;
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change sets key to the whole text, drops the category filter and refreshes,
        // though the popup's selection flags stay as they were.
        if (s != null) {
            type = null;
            key = s.toString();
            sendInThread(1);
            refresh();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
