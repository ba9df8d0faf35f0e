/*
 * Shows a paged welcome screen in a PlayView. onCreateView inflates it, reads the FIRST_LOGIN flag
 * from the host activity's intent and queues welcomeTask on the shared TaskQueueExecutor. The
 * task's doing() fetches a JSON array of entries and its update() passes them to loadData.
 * loadData adds one page per entry, or a single fallback page when there are none. Only the last
 * page has a complete button, whose click finishes the activity and, on first login, first sends
 * the user back to the login screen.
 */
package com.ue.oa.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.widget.PlayView;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.JSONHelper;
import xsf.util.StringHelper;

/**
 * 欢迎页面
 *
 */
public class WelcomeFragment extends BaseFragment implements View.OnClickListener {

    private static ResourceUtils utils = ResourceUtils.getInstance();

    private PlayView playView;
    /**
     * Set from the FIRST_LOGIN extra; stays false when there is no activity, intent or extras.
     */
    private boolean isFirstLogin = false;

    /**
     * update() relies on the array doing() stored in the task's own field; a null array makes
     * loadData show the fallback page.
     */
    private TaskItem welcomeTask = new TaskItem() {
        JSONArray jsonArray = null;

        @Override
        public void doing() {
            jsonArray = EzwebClient.getWelcome(getActivity());
        }

        @Override
        public void update(Result result) {
            loadData(jsonArray);
        }
    };

    private TaskQueueExecutor taskQueueExecutor = TaskQueueExecutor.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(utils.getLayoutId(R.layout.welcome_play_view), null);
        playView = (PlayView) view.findViewById(utils.getViewId(R.id.playView));
        playView.setPageLineHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        initParameters();
        // 任务队列执行器执行
        taskQueueExecutor.execute(welcomeTask);
        // This project uses custom page-indicator images; both drawables must be bitmap drawables
        // because of the casts.
        if (Project.PROJECT_NMG_BGT_ZWJST) {
            int displayImageRes = utils.getDrawableId(R.drawable.custom_play_display);
            int hideImageRes = utils.getDrawableId(R.drawable.custom_play_hide);
            Resources res = getResources();
            Drawable drawable = res.getDrawable(displayImageRes);
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap displayImage = bd.getBitmap();

            Drawable drawableHide = res.getDrawable(hideImageRes);
            BitmapDrawable bdHide = (BitmapDrawable) drawableHide;
            Bitmap hideImage = bdHide.getBitmap();
            playView.setPageLineImage(displayImage, hideImage);
        }
        return view;
    }

    private void initParameters() {
        if (null != getActivity()) {
            Intent intent = getActivity().getIntent();
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    isFirstLogin = bundle.getBoolean("FIRST_LOGIN", false);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the complete button reacts, and only while attached. On first login the main
        // activity is closed and the login screen started before this activity finishes; otherwise
        // the activity just finishes.
        if (v.getId() == utils.getViewId(R.id.complete_btn) && getActivity() != null) {
            if (isFirstLogin) {
                SLMenuMainActivity.exitActivity();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            getActivity().finish();
        }
    }

    private void loadData(JSONArray jsonArray) {
        // Nothing is added once the fragment is detached, since the inflater needs the activity.
        if (getActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemsObj = JSONHelper.getJSONObject(jsonArray, i);
                    String title = JSONHelper.getString(itemsObj, "title");
                    String imageUrl = JSONHelper.getString(itemsObj, "image");
                    boolean isShowCompleteBtn = false;
                    // Only the last entry gets the complete button: with three entries, indices 0
                    // and 1 have none and index 2 shows it; a single entry shows it on its only
                    // page.
                    if (i == jsonArray.length() - 1) {
                        isShowCompleteBtn = true;
                    }
                    View playViewItem = getPlayViewItem(inflater, title, imageUrl, isShowCompleteBtn, true);
                    playView.addView(playViewItem);
                }
            } else {
                // Empty or missing data gives one page with a fixed greeting, the complete button
                // and the login icon instead of an image, and clears the page-indicator images.
                View playViewItem = getPlayViewItem(inflater, "欢迎使用移动办公", null, true, false);
                playView.addView(playViewItem);
                playView.setPageLineImage(null, null);
            }
        }
    }

    /**
     * Inflates one page; the complete button keeps its layout state unless requested, and only
     * then gets this fragment as its listener.
     */
    private View getPlayViewItem(LayoutInflater inflater, String title, String imageUrl, boolean isShowCompleteBtn, boolean isShowImage) {
        View playViewItem = inflater.inflate(utils.getLayoutId(R.layout.welcome_play_view_item), null);
        ImageView imageView = (ImageView) playViewItem.findViewById(utils.getViewId(R.id.item_image));
        TextView textView = (TextView) playViewItem.findViewById(utils.getViewId(R.id.item_title));
        Button completeBtn = (Button) playViewItem.findViewById(utils.getViewId(R.id.complete_btn));
        if (isShowCompleteBtn) {
            completeBtn.setOnClickListener(this);
            completeBtn.setVisibility(View.VISIBLE);
        }
        // A null or empty title hides the text view instead of showing blank text.
        if (StringHelper.isNotNullAndEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setVisibility(View.GONE);
        }
        if (isShowImage) {
            // The image value goes to SystemUtils.getAppIconResource and the returned resource id
            // is shown.
            imageView.setImageResource(SystemUtils.getAppIconResource(getActivity(), imageUrl));
        } else {
            ImageView loginIcon = (ImageView) playViewItem.findViewById(utils.getViewId(R.id.login_icon));
            loginIcon.setVisibility(View.VISIBLE);
        }
        return playViewItem;
    }
}
