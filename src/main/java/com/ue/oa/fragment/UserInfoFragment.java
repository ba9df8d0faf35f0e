/*
 * Shows the signed-in user's personal-center page: a layout chosen by project flags, with name,
 * department, avatar, a weather line and entry views that each open a settings or document
 * activity. onCreateView picks the layout and starts a weather fetch on a plain thread. It then
 * reads the user from the application and calls initView to bind views and listeners; onResume
 * loads the avatar afterwards. The fetch thread hands off to weatherHandler with message code
 * 200000, which calls loadData to set the weather text. onClick maps the tapped view's id to an
 * activity class and starts it.
 */
package com.ue.oa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.setting.activity.CreatedFileActivity;
import com.ue.oa.setting.activity.DelayActivity;
import com.ue.oa.setting.activity.DelegationActivity;
import com.ue.oa.setting.activity.DocumentActivity;
import com.ue.oa.setting.activity.DraftFileActivity;
import com.ue.oa.setting.activity.FileRecycleActivity;
import com.ue.oa.setting.activity.HistoryActivity;
import com.ue.oa.setting.activity.IntegratedQueryActivity;
import com.ue.oa.setting.activity.MyFocusActivity;
import com.ue.oa.setting.activity.SettingActivity;
import com.ue.oa.setting.activity.TrackActivity;
import com.ue.oa.setting.activity.UserDataActivity;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Weather;

import xsf.Result;

/**
 * 人员信息页面
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared ResourceUtils instance; every layout and view id goes through its getLayoutId or
     * getViewId before use, including the id comparisons in onClick.
     */
    private static ResourceUtils utils = ResourceUtils.getInstance();

    /**
     * Taken from OAApplication in onCreateView; when it is null, the name, department and avatar
     * stay as the layout provides them.
     */
    private UserData user;

    private TextView nameTextView;

    private TextView departmentTextView;

    private ImageView userView;

    private View rootView;

    /**
     * Recreated on each onResume to load the avatar into userView.
     */
    private UserIconDownload userIcon;
    private TextView weatherView;
    /**
     * Raw weather text written by the fetch thread in onCreateView and read when weatherHandler
     * receives message 200000; the message is sent only after this assignment.
     */
    private String weatherContent;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment, letting loadData touch weatherView outside the fetch thread. Only code 200000
     * triggers work; other codes are ignored.
     */
    private Handler weatherHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200000:
                    loadData(weatherContent);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TaskQueueExecutor taskQueueExecutor;
    /**
     * Task form of the weather fetch: doing() stores the content in its own field and update()
     * passes that value to loadData.
     */
    private TaskItem weatherTaskItem = new TaskItem() {
        String content;

        @Override
        public void doing() {
            content = EzwebClient.getWeatherContent(getActivity());
        }

        @Override
        public void update(Result result) {
            loadData(content);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskQueueExecutor = TaskQueueExecutor.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Flags are checked in order and the first true one wins; for example, with both
        // PROJECT_NMG_GTT and PROJECT_NMG_BGT_ZWJST set, the GTT layout is used. The Doumen layout
        // applies only while the delay feature is off; with it on, Doumen falls back to the
        // default layout.
        if (Project.PROJECT_NMG_GTT) {
            rootView = inflater.inflate(utils.getLayoutId(R.layout.fragment_user_info_nmg_gtt), null);
        } else if (Project.PROJECT_NMG_BGT_ZWJST) {
            rootView = inflater.inflate(utils.getLayoutId(R.layout.fragment_user_info_nmg_bgt), null);
        } else if (Project.PROJECT_ZHUH_DOUMEN && !Feature.FEATURE_DELAY_ENABLE) {
            rootView = inflater.inflate(utils.getLayoutId(R.layout.fragment_user_info_doumen), null);
        } else {
            rootView = inflater.inflate(utils.getLayoutId(R.layout.fragment_user_info), null);
        }
        // Assigned before the fetch thread starts, so weatherView is set by the time the handler
        // calls loadData.
        weatherView = (TextView) rootView.findViewById(utils.getViewId(R.id.right_permsg_center_tv_weather));
        // In TEST builds no request is made and the weather view keeps its layout text.
        if (!Feature.TEST) {
            // The network call runs off the main thread; the result goes into weatherContent and
            // is announced with code 200000 rather than written to the view here.
            new Thread() {
                public void run() {
                    weatherContent = EzwebClient.getWeatherContent(getActivity());
                    Message msg = new Message();
                    msg.what = 200000;
                    weatherHandler.sendMessage(msg);
                }
            }.start();
        }
        // Read through the host activity's OAApplication, so the fragment must be attached at this
        // point.
        user = ((OAApplication) getActivity().getApplication()).getUserData();
        // Must run before the text is set below, because it assigns nameTextView and
        // departmentTextView.
        initView(rootView);
        if (user != null) {
            nameTextView.setText(user.getName());
            departmentTextView.setText(user.getDepartment());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (user != null) {
            userIcon = new UserIconDownload(getActivity());
            // The avatar address is USER_ICON_URL followed by the user id and .jpg; for user id
            // 1024 it ends in 1024.jpg. It is requested again on every resume.
            String url = user.getUserId() + ".jpg";
            userIcon.display(userView, OAApplication.USER_ICON_URL + url);
        }
    }

    /**
     * Binds the views shared by every layout variant; each chosen layout must contain all these
     * ids, since setOnClickListener is called on each lookup result without a null check. All
     * listeners are this fragment, so onClick dispatches by id.
     */
    private void initView(View rootView) {
        nameTextView = (TextView) rootView.findViewById(utils.getViewId(R.id.right_permsg_center_tv_name));
        departmentTextView = (TextView) rootView.findViewById(utils.getViewId(R.id.right_permsg_center_tv_department));
        userView = (ImageView) rootView.findViewById(utils.getViewId(R.id.right_permsg_center_img_usericon));
        userView.setOnClickListener(this);

        /** 系统设置 */
        View settingView = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_setting));
        settingView.setOnClickListener(this);

        /** 我的关注 */
        View myFocus = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_attention));
        myFocus.setOnClickListener(this);

        /** 委托 */
        View delegation = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_commission));
        delegation.setOnClickListener(this);

        /** 跟踪 */
        View track = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_track));
        track.setOnClickListener(this);

        /** 文件回收 */
        View fileRecovery = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_fileRecovery));
        fileRecovery.setOnClickListener(this);

        /** 延办 */
        View slowWork = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_slowWorkItem));
        slowWork.setOnClickListener(this);

        /** 历史 */
        View history = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_history));
        history.setOnClickListener(this);

        /** 已办 */
        View flowMonitor = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_already));
        flowMonitor.setOnClickListener(this);

        /**
         * 综合查询
         */
        View integratedQuery = rootView.findViewById(utils.getViewId(R.id.right_permsg_center_integrated_query));
        integratedQuery.setOnClickListener(this);

        // The department view is still bound and filled in onCreateView, only hidden for this
        // project.
        if (Project.PROJECT_ZHUH_PARTY) {
            // 部门
            departmentTextView.setVisibility(View.GONE);
        }

        // The help document and draft entries are bound only for this project, as its layout is
        // the one expected to hold them.
        if (Project.PROJECT_NMG_BGT_ZWJST) {
            rootView.findViewById(utils.getViewId(R.id.right_helpdoc)).setOnClickListener(this);
            rootView.findViewById(utils.getViewId(R.id.right_draft_file)).setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // One Intent is built and the view id is compared with each resolved id in turn; the first
        // match sets the target class. If none matches, the intent has no target, and any
        // exception from startActivity is caught and printed.
        Intent intent = new Intent();
        if (v.getId() == utils.getViewId(R.id.right_permsg_center_img_usericon)) {
            intent.setClass(getActivity(), UserDataActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_setting)) {
            intent.setClass(getActivity(), SettingActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_attention)) {
            intent.setClass(getActivity(), MyFocusActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_commission)) {
            intent.setClass(getActivity(), DelegationActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_track)) {
            intent.setClass(getActivity(), TrackActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_fileRecovery)) {
            intent.setClass(getActivity(), FileRecycleActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_slowWorkItem)) {
            intent.setClass(getActivity(), DelayActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_history)) {
            intent.setClass(getActivity(), HistoryActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_already)) {
            intent.setClass(getActivity(), CreatedFileActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_permsg_center_integrated_query)) {
            intent.setClass(getActivity(), IntegratedQueryActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_helpdoc)) {
            intent.setClass(getActivity(), DocumentActivity.class);
        } else if (v.getId() == utils.getViewId(R.id.right_draft_file)) {
            intent.setClass(getActivity(), DraftFileActivity.class);
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载天气信息
     *
     * @param content 天气内容
     */
    public void loadData(String content) {
        // Must run on the handler's thread because it writes weatherView; the local variable
        // shadows the field and holds the text produced by Weather.getWeatherInfo from the raw
        // content.
        Weather weather = new Weather();
        String weatherContent = weather.getWeatherInfo(content);
        weatherView.setText(weatherContent);
    }
}
