/*
 * Shows the next steps of a workflow form and sends the form to the steps and users the user
 * picks. On creation it reads the form bundles from the host activity's intent. A queued task then
 * fetches the node description with EzwebClient.getFlowNode and either shows the reply as an error
 * on a blank page or parses it into FlowNodes. Two lists share state: allList keeps each node with
 * all its candidate users, while list holds clones, shown by SendFileAdapter, that carry only the
 * users picked so far. Clicks toggle nodes and open UserSelectActivity, and addUsers merges the
 * returned users back. send() collects the checked nodes and runs sendTask, which closes the
 * activity with RESULT_OK on success.
 */
package com.ue.oa.flow.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.flow.FlowHelper;
import com.ue.oa.flow.entity.FlowNode;
import com.ue.oa.flow.entity.FlowNodes;
import com.ue.oa.oa.adapter.SendFileAdapter;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.util.ViewUtils;
import com.ue.oa.xform.XFormActivity;

import java.util.ArrayList;
import java.util.List;

import xsf.Config;
import xsf.Result;
import xsf.util.StringHelper;

public class SendFileFragment extends PullListFragment implements OnClickListener,OnItemClickListener {
    private String TAG = SendFileFragment.class.getSimpleName();
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private ListView sendListView;
    private ImageButton sendUserImg;
    private TextView sendUserText;
    private View parentView;
    private SendFileAdapter sendFileAdapter;
    private View blankPage;
    private TextView blankText;
    /**
     * Both bundles come from the host intent and are passed unchanged to every EzwebClient call
     * and to FlowHelper.jump. They stay null when the fragment had no activity at creation.
     */
    private Bundle xformParams;
    private Bundle requestExtras;

    /**
     * Set by send() just before sendTask is queued, and read in sendTask.doing to choose between
     * sendFlowToEnd and sendFlow.
     */
    private boolean finalNodeExist;
    private List<FlowNode> selectedNodes;
    /**
     * list holds the displayed clones with the users picked so far; allList holds the parsed
     * originals with every candidate user, whose checked flags mirror the picks.
     */
    private List<FlowNode> list;
    private List<FlowNode> allList;
    /**
     * The node last opened for user selection, always looked up in allList.
     */
    private FlowNode flowNode;
    /**
     * Holds the load error message. send() reuses it as its toast when nothing is selected, so
     * after a failed load that message is shown instead of the default.
     */
    private String toastStr;
    /**
     * Id of the node chosen through a radio button; 0 means none is chosen.
     */
    private long tempId;
    /**
     * True when the parsed FlowNodes do not allow several nodes. In that mode a single node is
     * kept checked and addUsers clears the node's earlier users.
     */
    private boolean singleSelectKey;
    private View sendBack;

    public boolean isSingleSelectKey() {
        return singleSelectKey;
    }

    /**
     * Left empty because initView disables both pull refresh and pull load.
     */
    @Override
    protected void onRefresh() {

    }

    @Override
    protected boolean onRefreshed() {
        return false;
    }

    /**
     * Passes the layout, the list view id and the progress drawable, all resolved through
     * ResourceUtils, to PullListFragment.
     */
    public SendFileFragment() {
        super(utils.getLayoutId(R.layout.send_file_list), utils.getViewId(R.id.sendListView),
            utils.getDrawableId(R.drawable.progress_circular));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view first; every init step below looks up children of parentView.
        parentView = super.onCreateView(inflater, container, savedInstanceState);
        // The order matters: initParameters fills the bundles that nodeTask sends, and initView
        // must create the views, lists and adapter before initClick wires them and before init
        // starts the task that fills them.
        try{
            initParameters();
            initView();
            initClick();
            init();
        } catch (Exception e) {
            // Any failure is only printed, and the partly initialised view is still returned.
            e.printStackTrace();
        }
        return parentView;
    }


    /**
     * 初始化点击事件
     */
    private void initClick() {
        // Needs the views found by initView; if called first, these fields would still be null.
        sendListView.setOnItemClickListener(this);
        sendUserImg.setOnClickListener(this);
        sendBack.setOnClickListener(this);
        sendUserText.setOnClickListener(this);
    }


    /**
     * 初始化界面参数
     */
    private void initView() {
        sendUserImg = (ImageButton) parentView.findViewById(utils.getViewId(R.id.send_img));
        sendUserText = (TextView) parentView.findViewById(utils.getViewId(R.id.send_text));
        sendBack = parentView.findViewById(utils.getViewId(R.id.sendBack));
        View view = parentView.findViewById(utils.getViewId(R.id.common_titlebar));

        blankText = (TextView) parentView.findViewById(utils.getViewId(R.id.tex_network));
        if(Project.PROJECT_JIANGSU_TOBACCO){
            view.setBackgroundResource(utils.getColorId(R.color.plugin_green));
            int drawableId  = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
            // Each view gets its own getDrawable result, so the three buttons do not share one
            // Drawable's state and bounds.
            Drawable userImgBg  =    getResources().getDrawable(drawableId);
            sendUserImg.setBackgroundDrawable(userImgBg);
            Drawable userTextBg  =    getResources().getDrawable(drawableId);
            sendUserText.setBackgroundDrawable(userTextBg);
            Drawable backBg  =    getResources().getDrawable(drawableId);
            sendBack.setBackgroundDrawable(backBg);
        }

        // On PROJECT_ZHUH builds, either the image button gets a text icon or it is hidden and the
        // text button is shown with red text on blue.
        if (Project.PROJECT_ZHUH) {
            if (Project.PROJECT_ZHUH_GOV_PARTY) {
                ViewUtils.setTextIcon(getActivity(),
                    sendUserImg, R.drawable.zhuh_all_send, 0);
            } else {
                sendUserImg.setVisibility(View.GONE);
                sendUserText.setTextColor(getResources().getColor(R.color.oa_red));
                sendUserText.setBackgroundColor(getResources().getColor(R.color.oa_blue));
                sendUserText.setVisibility(View.VISIBLE);
            }
        }

        sendListView = (ListView) parentView.findViewById(utils.getViewId(R.id.sendListView));
        blankPage = parentView.findViewById(utils.getViewId(R.id.blank_page));
        // Both lists are created empty here and filled later by parseData. The adapter is bound to
        // list, so it only ever shows the clones.
        list = new ArrayList<FlowNode>();
        allList = new ArrayList<FlowNode>();
        sendFileAdapter = new SendFileAdapter(SendFileFragment.this,list);
        
        pullListView.setPullRefreshEnable(false);
        pullListView.setPullLoadEnable(false);

        sendListView.setAdapter(sendFileAdapter);
        sendListView.setDividerHeight(1);

        if (Feature.FEATURE_TITLE_TEXT_ICON) {
            if(Project.PROJECT_NMG_BGT_ZWJST){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sendUserImg.getLayoutParams();
                layoutParams.width = DensityUtils.dip2px(getActivity(),72.0F);
                sendUserImg.setLayoutParams(layoutParams);
                ViewUtils.setTextIcon(getActivity(), sendUserImg, R.drawable.texticon_xform_send);
            } else if (Project.PROJECT_GD_TONGJI) {
                ViewUtils.setTextIcon(getActivity(), sendUserImg, R.drawable.texticon_send_gdtj, 5);
            } else {
                ViewUtils.setTextIcon(getActivity(), sendUserImg, R.drawable.texticon_send);
            }
        }
    }

    /**
     * 初始化请求数据
     */
    private void initParameters() {
        // Without an activity both bundles stay null and the node request is made with nulls.
        if(getActivity()!=null){
            Intent intent  = getActivity().getIntent();
            xformParams = intent.getBundleExtra("XFORM_PARAMS");
            requestExtras = intent.getBundleExtra("ARGUMENTS");
        }

    }



    private void init() {
        try {
            // nodeTask.doing performs the network fetch, and update() then handles the reply;
            // exceptions from queuing are only printed.
            this.taskQueue.execute(nodeTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw reply written by nodeTask.doing and read in update; parseData overwrites it with its
     * trimmed form.
     */
    private String nodeXml;

    private TaskItem nodeTask = new TaskItem() {
        // Accumulator that checkDepart appends department users to, and that checkNodeSend copies
        // from.
        List<User> deptusers = new ArrayList<User>();
        @Override
        public void doing() {
            // Paired with sendInThread(2), which loadData reaches on every path.
            sendInThread(1);
            long time = System.currentTimeMillis();
            nodeXml = EzwebClient.getFlowNode(getActivity(), xformParams,requestExtras);
            // Elapsed milliseconds of the request, printed only when Feature.DEBUG is set.
            time = System.currentTimeMillis() - time;
            if (Feature.DEBUG) {
                System.out.println("["+TAG+".nodeTask]:doing time:  " + time);
            }
        }

        @Override
        public void update(Result result) {
            try {
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A reply that reads as a Result with a message or flag is treated as an error and shown
        // on the blank page. Any exception while building or reading the Result sends the text to
        // parseData as node XML instead.
        private void loadData() {
            try {
                Result resultJson = new Result(nodeXml);
                String resultMsg = resultJson.getMessage();
                // The server's own message wins; when there is none, the result flag picks one of
                // two fixed texts.
                if (StringHelper.isNotNullAndEmpty(resultMsg)) {
                    toastStr = resultMsg;
                }else{
                    boolean resultBln = resultJson.getResult();
                    if(resultBln){
                        toastStr = "返回信息有误.";
                    }else{
                        toastStr = "请在PC端启动下一环节.";
                    }
                }
                blankPage.setVisibility(View.VISIBLE);

                blankText.setText(toastStr);
                blankText.setTextColor(Color.RED);
            }catch (Exception e) {
                parseData();
            }
            // Reached after either branch, because parseData catches its own exceptions.
            sendInThread(2);
        }

        private void parseData() {
            nodeXml = Utils.trimXmlBlank(nodeXml);
            FlowNodes flowNodes = FlowHelper.getNodes(nodeXml);
            // Example: a reply that does not allow multiple nodes gives singleSelectKey = true,
            // which switches the screen to radio behaviour.
            singleSelectKey = !flowNodes.isSelectMultiNodes() ? true : false;
            List<FlowNode> nodes = flowNodes.getNodes();
            // The originals keep their candidate users in allList for openUserSelect and addUsers.
            allList.addAll(nodes);
            List<FlowNode> temp = new ArrayList<FlowNode>();

            try {
                for (int i = 0; i < nodes.size(); i++) {
                    FlowNode node = nodes.get(i).clone();
                    // Each displayed clone starts with no users, so a node counts as ready to send
                    // only after users are picked for it.
                    node.setUsers(null);
                    temp.add(node);
                }
                list.addAll(temp);
                // An empty node list shows the blank page without changing blankText.
                if (list.size() == 0) {
                    blankPage.setVisibility(View.VISIBLE);
                }
                sendFileAdapter.notifyDataSetChanged();

                if(Feature.FEATURE_SINGLE_SEND){
                    singleNodeSend(nodes);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the node's direct users plus every user found in its departments and their
        // sub-departments, or null for a null node. Example: one department with users a and b
        // plus a direct user c gives [a, b, c]. Department users come from the shared deptusers
        // list.
        private List<User> checkNodeSend(FlowNode flowNode) {
            List<User> list = null;
            if (flowNode != null) {
                list = new ArrayList<User>();
                List<Department> departs = flowNode.getDepts();
                if (departs != null && departs.size() > 0) {
                    checkDepart(departs);
                    list.addAll(deptusers);
                }
                List<User> users = flowNode.getUsers();
                if (users != null && users.size() > 0) {
                    list.addAll(users);
                }
            }

            return list;
        }

        // Recurses depth-first through nested departments, adding each department's users to
        // deptusers before those of its children.
        private void checkDepart(List<Department> departs) {
            for (Department depar : departs) {
                List<User> users = depar.getUsers();
                if (users != null && users.size() > 0) {
                    deptusers.addAll(users);
                }
                List<Department> list = depar.getDepts();
                if (list != null && list.size() > 0) {
                    checkDepart(list);
                }
            }
        }

        // Auto-sends when the reply has exactly one node with exactly one candidate user. Example:
        // one node with users [u] marks the node and u checked, attaches a clone of u to the
        // displayed node, then sends. Two nodes, or a node with zero or two users, returns without
        // changing anything.
        private void singleNodeSend(List<FlowNode> nodes) {
            if(nodes == null || nodes.size() != 1) return;
            FlowNode flowNode = nodes.get(0);
            List<User> users = null;
            if(Feature.FEATURE_BREAD_CRUMB_CONTACTS){
                users = checkNodeSend(flowNode);
            }else{
                users = flowNode.getUsers();
            }
            if(users == null || users.size() != 1) return;
            try{
                // list.get(0) is the clone of nodes.get(0), because parseData added the clones in
                // the same order.
                FlowNode node = list.get(0);
                node.setCheck(true);
                User user = users.get(0);
                // The original user in allList is marked checked so the selection screen shows it,
                // while the displayed node gets its own checked clone.
                user.setChecked(true);
                User oneUser = users.get(0).clone();
                oneUser.setChecked(true);
                List<User> oneuser = new ArrayList<User>();
                oneuser.add(oneUser);
                node.setUsers(oneuser);
                sendFileAdapter.notifyDataSetChanged();
                // On PROJECT_JIANGSU_TOBACCO builds it only ends the progress and waits for a
                // manual send; otherwise it toasts and sends at once.
                if (Project.PROJECT_JIANGSU_TOBACCO) {
                    sendInThread(2);
                }else{
                    SystemUtils.showToast(getActivity(), "正在发送请稍候！");
                    send();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    };

    @Override
    public void onClick(View v) {
            // These views carry their node id as a Long tag; a missing or non-Long tag throws and
            // is caught here.
            if (v.getId() == utils.getViewId(R.id.sendTitle)
                    || v.getId() == utils.getViewId(R.id.selectUsers)) {
                try {
                    long nodeId = (Long) v.getTag();
                    openUserSelect(nodeId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == utils.getViewId(R.id.sendBack)) {
                if (getActivity() != null) {
                    getActivity().finish();
                } else {
                    Log.e(TAG, "onClick() activity is null");
                }
            } else if (v.getId() == utils.getViewId(R.id.check_box)) {
                try {
                    long nodeId = (Long) v.getTag();
                    FlowNode node = checkNode(nodeId, this.list);
                    if (node != null) {
                        List<User> users = node.getUsers();
                        if (node.isCheck()) {
                            node.setCheck(false);
                        } else {
                            node.setCheck(true);
                            if (users == null || users.size() == 0) {
                                if ("0".equals(node.getNodeType())) {
                                    SystemUtils.showToastOnUIThread(getActivity(),
                                            "办结节点无需选择联系人");
                                } else {
                                    openUserSelect(nodeId);
                                }
                            }
                        }

                    } else {
                        Log.e(TAG, "onclick() R.id.check_box , node is null");
                    }
                    // Refreshes the list even when the node was not found.
                    sendFileAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == utils.getViewId(R.id.send_img) || v.getId() == utils.getViewId(R.id.send_text)) {
                send();
            } else if (v.getId() == utils.getViewId(R.id.radio_box)) {
                try {
                    long nodeId = (Long) v.getTag();
                    FlowNode node = checkNode(nodeId, this.list);
                    if (node != null) {
                        List<User> users = node.getUsers();
                        if (this.tempId != nodeId) {
                            this.tempId = nodeId;
                            if (users == null || users.size() == 0) {
                                if ("0".equals(node.getNodeType())) {
                                    SystemUtils.showToastOnUIThread(getActivity(),
                                            "办结节点无需选择联系人");
                                } else {
                                    openUserSelect(nodeId);
                                }
                                setRadio(node, nodeId, false);
                            } else {
                                setRadio(node, nodeId, true);
                            }
                        }
                    } else {
                        Log.e(TAG, "onclick R.id.radio_box , node is null");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

    }

    /**
     * Flips the tapped node's checked flag and unchecks every other node in list. When clearOthers
     * is set on PROJECT_NMG_BGT_ZWJST builds, it also removes their users.
     */
    private void setRadio(FlowNode node, long nodeId, boolean clearOthers) {
        if (node.isCheck()) {
            node.setCheck(false);
        } else {
            node.setCheck(true);
        }
        for (int i = 0; i < list.size(); i++) {
            FlowNode fNode = list.get(i);
            long id = fNode.getNodeId();
            if (nodeId != id) {
                fNode.setCheck(false);
                if(Project.PROJECT_NMG_BGT_ZWJST && clearOthers){
                    fNode.removeUsers();
                }
            }
        }
        sendFileAdapter.notifyDataSetChanged();
    }


    /**
     * Opens UserSelectActivity for one node. A displayed node of type "6" hands control to
     * FlowHelper.jump instead, and a type "0" node only shows a toast.
     */
    private void openUserSelect(long nodeId) {
        boolean singleFlag = false;
        boolean isJump = false;
        for (FlowNode flowNode : list) {
            // A node id of 0 never triggers the jump.
            if(flowNode.getNodeId() == nodeId && nodeId != 0){
                String nodeType = flowNode.getNodeType();
                if("6".equals(nodeType)){
                    isJump = true;
                }
            }
        }
        if(isJump){
            FlowHelper.jump(getActivity(),xformParams,requestExtras);
            return;
        }
        // Taken from allList so the selection screen receives all candidate users of the node.
        this.flowNode = checkNode(nodeId, allList);
        if (this.flowNode != null) {
            if ("0".equals(this.flowNode.getNodeType())) {
                SystemUtils.showToastOnUIThread(getActivity(), "办结节点无需选择联系人");
            } else {
                Intent intent = new Intent(getActivity(), UserSelectActivity.class);
                intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder(4));
                intent.putExtra("USER_NOT_SELECT_SELF", false);
                intent.putExtra("USER_SELECT_MODE", "USER_SELECT_MODE_FLOW");
                // singleFlag is always false, so single selection is forced only when the node
                // does not allow several users.
                intent.putExtra("USER_SINGLE_SELECT", !this.flowNode.isSelectMultiUser() ? true : singleFlag);
                intent.putExtra("RETURN_ACTIVITY", "FLOW_SEND");
                intent.putExtra("USER_SELECT_REQUIRED",Feature.FEATURE_SEND_FILE_REQUIRED); //是否选择人员不可跳过
                Bundle bundle = new Bundle();
                bundle.putBoolean("FLOW_NODE_KEY", true);
                bundle.putParcelable("FLOW_NODE", this.flowNode);
                // The displayed clone, passed so the selection screen can show the users already
                // picked.
                FlowNode fNode = checkNode(nodeId, this.list);
                bundle.putParcelable("FLOW_NODE_SELECTED_USERS",fNode);
                bundle.putLong("NODE_ID", nodeId);
                intent.putExtra("USER_EXTRA_PARAMS", bundle);
                // Request code 100 is what onActivityResult routes to addUsers.
                startActivityForResult(intent, 100);
            }
        } else {
            Log.e(TAG, "openUserSelect():flowNode is null");
        }
    }

    /**
     * Collects checked nodes that have at least one user. A checked type "0" node replaces the
     * whole selection and stops the scan. Example: A checked with two users, then B checked with
     * type "0", gives selectedNodes = [B] with finalNodeExist = true. A checked node without users
     * is skipped.
     */
    private void send() {
        try {
            selectedNodes = new ArrayList<FlowNode>();
            FlowNode node;
            finalNodeExist = false;
            for (int i = 0; this.list != null && i < this.list.size(); i++) {
                node = this.list.get(i);
                if (node != null && node.isCheck()) {
                    if ("0".equals(node.getNodeType())) {
                        finalNodeExist = true;
                        selectedNodes.clear();
                        selectedNodes.add(node);
                        break;
                    }
                    if (node.getUsers() != null) {
                        int size = node.getUsers().size();
                        if (size > 0) {
                            selectedNodes.add(node);
                        }
                    }
                }
            }
            // Nothing to send: the toast shows toastStr, which holds an earlier load error if one
            // occurred, or "请选择联系人" otherwise.
            if (selectedNodes.size() <= 0 && !finalNodeExist) {
                if (StringHelper.isNullOrEmpty(toastStr)) {
                    toastStr = "请选择联系人";
                }
                SystemUtils.showToastOnUIThread(getActivity(), toastStr);
            } else {
                // selectedNodes and finalNodeExist must be set before this, because sendTask reads
                // both.
                this.taskQueue.execute(this.sendTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String sendResult;

    private TaskItem sendTask = new TaskItem() {
        @Override
        public void doing() {
            sendInThread(1);
            // A final-node selection goes to sendFlowToEnd; any other selection goes to sendFlow.
            if (finalNodeExist) {
                sendResult = EzwebClient.sendFlowToEnd(getActivity(), selectedNodes, xformParams,requestExtras);
            } else {
                sendResult = EzwebClient.sendFlow(getActivity(), selectedNodes, xformParams,requestExtras);
            }
        }

        @Override
        public void update(Result result) {
            String message = "";
            try {
                // Progress ends first, so it also stops on the early return below.
                sendInThread(2);
                sendResult = Utils.trimXmlBlank(sendResult);
                // A detached fragment or an empty reply returns silently with no toast.
                if(getActivity() == null || !StringHelper.isNotNullAndEmpty(sendResult)){
                    return;
                }
                Result sendResponse = new Result(sendResult);
                if (sendResponse != null && sendResponse.getResult()) {
                    Intent intent = new Intent(getActivity(), XFormActivity.class);
                    getActivity().setResult(getActivity().RESULT_OK,intent);
                    // On success the server message is shown if present, otherwise "发送完成".
                    message = (StringHelper.isNotNullAndEmpty(sendResponse.getMessage())) ? sendResponse.getMessage(): "发送完成";
                }else{
                    // The server's failure message is shown only when Config.DEBUG is set;
                    // otherwise the fixed failure text is used.
                    if(Config.DEBUG){
                        message = (sendResponse != null && StringHelper.isNotNullAndEmpty(sendResponse.getMessage())) ? sendResponse.getMessage(): "发送失败";
                    }else{
                        message = "发送失败";
                    }
                }
                // The host activity closes with RESULT_OK only on success; on failure it stays
                // open so the user can send again.
                if (sendResponse.getResult()) {
                    getActivity().setResult(getActivity().RESULT_OK);
                    getActivity().finish();
                }
            } catch (Exception e) {
                message = "发送出错";
                e.printStackTrace();
            }

            // PROJECT_JIANGSU_TOBACCO replaces only the plain failure text with a network-retry
            // message; "发送出错" from an exception is kept.
            if(Project.PROJECT_JIANGSU_TOBACCO && "发送失败".equals(message)){
                message = "网络异常，请重新发送";
            }

            if(StringHelper.isNotNullAndEmpty(message))SystemUtils.showToastOnUIThread(getActivity(), message);
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled; a cancelled selection leaves every node unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == 100) {
                if (intent != null) {
                    addUsers(intent);
                }
            } else if(requestCode == 87) {
                if(getActivity() != null){
                    getActivity().setResult(getActivity().RESULT_OK);
                    getActivity().finish();
                }
            }

        }
    }

    /**
     * Merges users returned by UserSelectActivity into the node whose id came back in the
     * USER_EXTRA_PARAMS bundle. The displayed node gets fresh User copies, and in allList only the
     * returned ids stay checked.
     */
    private void addUsers(Intent intent) {
        try {
            ArrayList<User> users = intent.getParcelableArrayListExtra("SELECTED_USERS");
            Bundle bundle = intent.getBundleExtra("USER_EXTRA_PARAMS");
            if (bundle != null && users != null) {
                // NODE_ID is the id openUserSelect put into the bundle; it must be a Long.
                long nodeId = (Long) bundle.get("NODE_ID");
                FlowNode node = checkNode(nodeId, list);
                FlowNode allNode = checkNode(nodeId, allList);
                if (node != null && allNode != null) {
                    List<User> allUsers = allNode.getUsers();

                    // In single-select mode the node's earlier users are dropped, so the new pick
                    // replaces them.
                    if(this.singleSelectKey){
                        node.setUsers(null);
                    }

                    // Every candidate is unchecked first, then only the ids that came back are
                    // checked again. Example: candidates 1, 2 and 3 with a return of [2] leave
                    // only user 2 checked.
                    for (int i = 0; allUsers != null && i < allUsers.size(); i++) {
                        allUsers.get(i).setChecked(false);
                    }

                    List<User> userList = new ArrayList<User>();
                    for (User user : users) {
                        // The copy keeps only id, name, pid and organize name, so changes to the
                        // displayed users do not touch the selection screen's objects.
                        User nodeUser = new User(user.getId(), user.getName());
                        nodeUser.setPid(user.getPid());
                        nodeUser.setOrganizeName(user.getOrganizeName());
                        userList.add(nodeUser);
                        for (int i = 0; allUsers != null && i < allUsers.size(); i++) {
                            User alluser = allUsers.get(i);
                            if (alluser.getId() == user.getId()) {
                                alluser.setChecked(true);
                            }
                        }
                    }
                    // An empty return leaves the node's checked flag as it was.
                    if(users.size() > 0){
                        node.setCheck(true);
                    }
                    // In single-select mode this node becomes the radio choice, and every other
                    // node is unchecked; on PROJECT_NMG_BGT_ZWJST those nodes also lose their
                    // users.
                    if(this.singleSelectKey && users.size() > 0){
                        this.tempId = nodeId;
                        for (int i = 0; this.list != null && i < this.list.size(); i++) {
                            FlowNode fNode = this.list.get(i);
                            long id = fNode.getNodeId();
                            if (nodeId != id) {
                                fNode.setCheck(false);
                                if(Project.PROJECT_NMG_BGT_ZWJST){
                                    fNode.removeUsers();
                                }
                            }
                        }
                    }
                    node.addUsers(userList);
                } else {
                    Log.e(TAG, "addUsers() , node or allNode is null");
                }
                // Invalidated rather than just changed, so the adapter rebuilds its rows from the
                // updated lists.
                sendFileAdapter.notifyDataSetInvalidated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear search by node id that returns the first match, or null when the list is null or
     * holds no such id.
     */
    private FlowNode checkNode(long nodeId, List<FlowNode> list) {
        FlowNode node = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            node = list.get(i);
            if (node.getNodeId() == nodeId) {
                return node;
            }
        }
        return null;
    }

    /**
     * Removes one picked user from the node whose id is tagged on the row's user_title view, using
     * position as the index into that node's user list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView userBox = (TextView) view.findViewById(utils.getViewId(R.id.user_title));
        long nodeId = (Long) userBox.getTag();
        FlowNode node = checkNode(nodeId, list);
        if (node != null) {
            List<User> userList = node.getUsers();
            // A position outside the node's user list is logged and ignored.
            if (userList == null || position < 0 || position >= userList.size()) {
                Log.e(TAG, "onItemClick() no user at position " + position);
                return;
            }
            User user = userList.get(position);
            FlowNode allNode = checkNode(nodeId, allList);
            if (allNode != null) {
                List<User> allUsers = allNode.getUsers();
                userList.remove(position);
                // Removing the last user unchecks the node and clears the radio choice, so the
                // next radio tap on any node counts as new.
                if(userList.size() <= 0){
                    node.setCheck(false);
                    tempId = 0;
                }
                // The matching candidate in allList is unchecked as well, so the selection screen
                // no longer shows the removed user as picked.
                for (int i = 0; i < allUsers.size(); i++) {
                    User alluser = allUsers.get(i);
                    if (alluser.getId() == user.getId()) {
                        alluser.setChecked(false);
                    }
                }
                sendFileAdapter.notifyDataSetInvalidated();
            }else {
                Log.e(TAG, "onItemClick() allNode is null");
            }
        }else {
            Log.e(TAG, "onItemClick() node is null");
        }
    }

}
