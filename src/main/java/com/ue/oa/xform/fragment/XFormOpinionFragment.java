/*
 * Shows a form's opinions in a pull-to-refresh list and lets the user open their attachments,
 * enlarge handwritten images, and play or delete voice opinions. Launch parameters are read from
 * the host activity's intent before the list view and adapter are built. Every refresh loads page
 * 0 through EzwebClient into newList, and onRefreshed copies it into the shared list that backs
 * XFormOpinionAdapter. Text changes reported to this watcher become a search key and trigger a
 * reload, and onResume also reloads, so the list is fetched again each time the fragment resumes.
 * Clicks arrive at one onClick, which dispatches on the clicked view's id and reads its data from
 * the view's tag.
 */
package com.ue.oa.xform.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.setting.adapter.CreatedFileAttachmentAdapter;
import com.ue.oa.setting.util.ImageDownload;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.adapter.XFormOpinionAdapter;
import com.ue.oa.xform.misc.OperationType;
import com.ue.oa.xform.task.XFormDeleteVoiceOptionTaskItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class XFormOpinionFragment extends PullListFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, TextWatcher, Refreshable {
    private static ResourceUtils utils = ResourceUtils.getInstance();

    private View attachmentView;
    private CreatedFileAttachmentAdapter filesAttachmentAdapter;

    private InitPopup popupWindow;
    private Bundle xformParams;

    private String infoId;
    private String pid;
    private String pnid;
    private String type;
    private String operationType;
    private boolean isInputview;
    private View parentView;
    private LinearLayout listParentsView;

    private Bundle requestExtras;

    /**
     * Page fetched by onRefresh and read by onRefreshed; it stays null until the first refresh.
     */
    private JSONArray newList = null;
    private JSONArray moreList = null;

    /**
     * Search text from onTextChanged, passed to both opinion loaders; it stays null until the text
     * first changes.
     */
    private String key = null;

    private ImageDownload imageDownloader = null;

    private ImageView imageView;
    private InitPopup initPopup;
    /**
     * Rows shown by the adapter, shared by reference with XFormOpinionAdapter and getXFormOpinion,
     * so it is cleared and refilled in place rather than replaced.
     */
    protected List<JSONObject> list = new ArrayList<JSONObject>();
    private TaskPoolExecutor taskExecutor = TaskPoolExecutor.getInstance();

    public XFormOpinionFragment() {
        super(utils.getLayoutId(R.layout.xform_opinion_file_list), utils.getViewId(R.id.listView), utils
                .getDrawableId(R.drawable.progress_circular), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onRefresh() {
        // Each refresh restarts at the first page.
        pageIndex = 0;
        if (Feature.COMPATIBILITY_OPINION) {
            if (OperationType.ToDo.toString().equals(operationType)) {
                newList = EzwebClient.getXFormOpinionFiles(getActivity(), key, pageIndex, limit, pid, infoId,
                        requestExtras);
            } else {
                newList = EzwebClient.getXFormOpinionList(getActivity(), key, pageIndex, limit, infoId,
                        pid, type, requestExtras);
            }
        } else {
            newList = EzwebClient.getXFormOpinionList(getActivity(), key, pageIndex, limit, infoId, pid, type,
                    requestExtras);
        }
    }

    private void initParameters() {
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            xformParams = intent.getBundleExtra("XFORM_PARAMS");
            if (xformParams != null) {
                infoId = xformParams.getString("INFO_ID");
                pid = xformParams.getString("PID");
                pnid = xformParams.getString("PNID");
                type = xformParams.getString("TYPE");
                operationType = xformParams.getString("OPERATION_TYPE", "");
                isInputview = xformParams.getBoolean("IS_INPUTVIEW", false);
            }
            // Read outside the XFORM_PARAMS check, so request extras are picked up even when that
            // bundle is missing; they go to every server call and adapter.
            requestExtras = intent.getBundleExtra("ARGUMENTS");
        }
    }

    @Override
    protected boolean onRefreshed() {
        sendInThread(2);
        // Cleared before refilling so rows from an earlier search or refresh are not kept.
        list.clear();
        // Under this project flag, opinions with no text and no attachments are dropped first; if
        // every one is dropped, the blank row below is shown.
        if (Project.PROJECT_NMG_BGT_ZWJST) {
            newList = removeEmpty(newList);
        }
        if (newList != null && newList.length() > 0) {
            // If the copy fails, the list stays empty, the adapter is not notified, and the method
            // reports false.
            if (ArrayHelper.add(list, newList)) {
                listAdapter.notifyDataSetChanged();
                return true;
            }
        } else {
            // An empty or missing page leaves a single blank-view placeholder row, so the adapter
            // can draw the empty state; the method still reports false.
            list.add(JsonUtils.getBlankViewJsonObject());
            listAdapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * 去除既没有内容也没有附件的意见
     */
    public JSONArray removeEmpty(JSONArray newList) {
        // Builds a new array instead of editing the input, and never returns null: the result is
        // empty when the input is null, empty or cannot be copied. For example,
        // [{itemsContent:"a"}, {documents:[]}] keeps only the first object.
        JSONArray array = new JSONArray();
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (newList != null && newList.length() > 0) {
            if (ArrayHelper.add(list, newList)) {
                for (JSONObject jsonObject : list) {
                    JSONArray documents = JSONHelper.getJSONArray(jsonObject, "documents");
                    String content = JSONHelper.getString(jsonObject, "itemsContent");
                    // Either non-empty text or at least one document is enough to keep an opinion.
                    if (StringHelper.isNotNullAndEmpty(content) || (documents != null && documents.length() != 0)) {
                        array.put(jsonObject);
                    }
                }
                return array;
            }
            return array;

        }
        return array;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Parameters must be read first because initView hands pnid, pid and requestExtras to
            // the adapter.
            initParameters();
            parentView = super.onCreateView(inflater, container, savedInstanceState);
            initView();
            // 附件弹出框
            initPopup();
            imageDownloader = new ImageDownload(getActivity());
            // 显示大图片
            View popupView = getActivity().getLayoutInflater().inflate(utils.getLayoutId(R.layout.image_popup), null);
            imageView = (ImageView) popupView.findViewById(utils.getViewId(R.id.handWriteImage));

            // Full-screen popup that hosts the enlarged image view filled in onClick.
            initPopup = new InitPopup(getActivity(), popupView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        } catch (Exception e) {
            // Any setup failure is only logged, so the returned view may be null or only partly
            // set up.
            e.printStackTrace();
        }
        return parentView;
    }

    private void initPopup() {
        if (getActivity() != null) {
            attachmentView = getActivity().getLayoutInflater().inflate(
                    utils.getLayoutId(R.layout.opinion_file_popup_menu), null);
            popupWindow = new InitPopup(getActivity(), attachmentView, ViewGroup.LayoutParams.FILL_PARENT,
            		ViewGroup.LayoutParams.FILL_PARENT);
        }
    }

    private void initView() {
        listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));

        listAdapter = new XFormOpinionAdapter(this, list, pnid, pid, requestExtras);
        pullListView.setAdapter(listAdapter);
        pullListView.setDividerHeight(10);
        setBlankViewHeight();
    }

    private void setBlankViewHeight() {
        // Waits for the first layout pass, because the container has no measured height before it.
        ViewTreeObserver vto = listParentsView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The listener removes itself, so the height is read and passed to the adapter
                // only once.
                listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int blankViewHeight = listParentsView.getHeight();
                int width = listParentsView.getWidth();
                ((XFormOpinionAdapter) listAdapter).setBlankViewHeight(blankViewHeight);

                System.out.println("==============blankViewHeight " + blankViewHeight);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each branch reads its data from the clicked view's tag: a JSONArray of attachments here,
        // a URL string for writeImage, and an id string for both voice views.
        if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
            SystemUtils.hideInputWindow(getActivity());
            List<JSONObject> attachmentList = new ArrayList<JSONObject>();
            ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
            showAttachmentView(view);
        } else if (view.getId() == utils.getViewId(R.id.opinion_attachment)) {
            attachmentView.setVisibility(View.GONE);
        } else if (view.getId() == utils.getViewId(R.id.writeImage)) {
            String url = (String) view.getTag();
            Bitmap m = BitmapFactory.decodeFile("");
            imageView.setImageBitmap(m);
            // The downloader fills imageView from the tagged URL, and the popup holding that view
            // is then shown.
            imageDownloader.display(imageView, url);
            initPopup.showPopup();
        } else if (view.getId() == utils.getViewId(R.id.voice_view)) {
            String id = (String) view.getTag();
            EzwebClient.downloadVoiceData(getActivity(), id, pid, pnid, requestExtras);
        } else if (view.getId() == utils.getViewId(R.id.voice_delete)) {
        	String id = (String) view.getTag();
            deleteVoiceOption(id);
        }
    }

    private void deleteVoiceOption(String id) {
        // Deletion is handed to the shared task pool; this method does not refresh the list.
        XFormDeleteVoiceOptionTaskItem task = new XFormDeleteVoiceOptionTaskItem(getActivity(),id,requestExtras);
        taskExecutor.execute(task);
    }

    public void showAttachmentView(View view) {
        // The popup's list gets a new adapter built from the clicked icon's tag each time, so it
        // shows only that opinion's attachments.
        ListView attachmentListView = (ListView) attachmentView.findViewById(utils.getViewId(R.id.listview));
        attachmentListView.setOnItemClickListener(this);
        List<JSONObject> attachmentList = new ArrayList<JSONObject>();
        ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
        filesAttachmentAdapter = new CreatedFileAttachmentAdapter(this, getActivity(), attachmentList, requestExtras);
        attachmentListView.setAdapter(filesAttachmentAdapter);
        popupWindow.showPopup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each attachment row's tag holds its JSON object, whose title is passed along with it to
        // open the file.
        JSONObject jsonObject = (JSONObject) view.getTag();
        String title = JSONHelper.getString(jsonObject, "title");
        EzwebClient.openOpinionFile(title, jsonObject, getActivity(), requestExtras);
    }

    public void loadData() {
        // Reloads without dismissing the attachment popup, unlike refresh.
        super.refresh();
    }

    @Override
    public void refresh() {

        // Closes any open attachment popup first, so a popup opened for old rows does not stay
        // over the reloaded list.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        super.refresh();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including one that clears the text, becomes the new key and triggers a
        // full reload from page 0.
        if (s != null) {
            key = s.toString();
            sendInThread(1);
            refresh();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public List<JSONObject> getXFormOpinion() {
        // Returns the live list, not a copy; with no opinions it holds the single blank
        // placeholder row.
        return list;
    }
}
