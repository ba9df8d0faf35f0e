/*
 * Builds a chat input bar: a text field, a hold-to-talk voice button, and a panel that switches
 * between emoji, template, operation and extra-item views. The two-argument constructor inflates
 * the layout, wires listeners, reads the module and argument bundles from the hosting Activity's
 * intent, and binds the extra-item grid. The owner must then call initEmoji, initTemplate and
 * initVoice before those features are used. Item taps launch pickers through
 * startActivityForResult. File, photo and video uploads run on new threads, consult the
 * InputViewActionListener, and post result toasts to the main thread.
 */
package com.ue.message.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ue.asf.activity.util.IntentHelper;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.filebrowser.FileBrowserActivity;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.MathHelper;
import com.ue.asf.widget.PlayView;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.adapter.InputViewItemAdapter;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.entity.InputViewItem;
import com.ue.oa.map.MapActivity;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.ViewUtils;

import java.io.File;
import java.util.List;

import xsf.Result;

public class InputView extends LinearLayout implements View.OnClickListener {
    private static ResourceUtils utils = ResourceUtils.getInstance();

    private View view;
    private ImageButton commandMore;
    private ImageButton commandSend;
    protected EditText inputMessage;

    /**
     * Entries for the extra-item grid; initset assigns them from layout attributes, and the tag of
     * a clicked item view indexes into them.
     */
    protected List<InputViewItem> listItem;
    protected GridView moreGridView;
    protected InputViewItemAdapter itemAdapter;

    private Context context;
    /**
     * MODULEID from the intent's XFORM_PARAMS bundle, or empty; it is passed to the template
     * helper.
     */
    private String moduleId = "";
    private InputViewActionListener actionListener = null;
    protected View handWrite;
    private ImageButton actionTemplate;
    private LinearLayout linearTabs;
    private LinearLayout viewMore;
    private PlayView templateView;
    private PlayView emojiView;

    private InputViewTemplates templates;
    private Button voice;
    private LinearLayout commandSoundContainer;
    private ImageView commandSound;

    private ImageButton actionOperate;
    private View operateView;
    /**
     * Recording popup shown during a hold-to-talk press; initPopup creates it once.
     */
    private InitPopup pWindow;
    /**
     * Latest photo path handed to doUploadPhoto; each PhotoUploadRunnable copies it when
     * constructed.
     */
    private String photoPath;
    /**
     * VideoUploadRunnable reads this only when its thread runs, so it reflects the latest
     * doUploadVideo call at that moment.
     */
    private String videoPath;

    /**
     * Raw screen coordinates of the first touch event after a long press starts recording; they
     * are the origin for the cancel distance.
     */
    private float fristX;
    private float fristY;
    /**
     * The voice long-press listener sets this, and the next dispatched touch event clears it once
     * the origin is stored.
     */
    private boolean flag = false;
    private View view_text;

    public static int CAMERA_TYPE = 1000011;
    /**
     * It is joined to recordFileName without a separator, so this path must end with one.
     */
    private String recordFilePath = null;
    private String recordFileName = null;
    private Runnable photoUploadRunnable;
    private Runnable videoUploadRunnable;
    private Runnable voiceUploadRunnable;
    private InputViewVoice inputViewVoice;
    /**
     * ARGUMENTS bundle from the launching intent; it is sent with every upload and to the template
     * helper.
     */
    private Bundle requestExtras;

    /**
     * Path of the Uri returned by IntentHelper.camera; because it is static, all InputView
     * instances share it.
     */
    public static String CAMERA_PATH;

    /**
     * Calls only the superclass, so no child view, popup or adapter is created and every child
     * field stays null.
     */
    public InputView(Context context) {
        super(context);
    }

    /**
     * Order matters. initUI must find the child views before initset configures them, and the
     * adapter is built only after initset and the modificationFile hook have settled listItem.
     */
    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The intent bundles are read only when the context is an Activity; otherwise moduleId
        // stays empty and requestExtras stays null.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            Bundle xformParams = intent.getBundleExtra("XFORM_PARAMS");
            if (xformParams != null) {
                moduleId = xformParams.getString("MODULEID", "");
            }
            requestExtras = intent.getBundleExtra("ARGUMENTS");
        }
        initUI();
        initPopup();
        initset(attrs);
        modificationFile();
        itemAdapter = new InputViewItemAdapter(this, listItem);
        moreGridView.setAdapter(itemAdapter);
        // The emoji view is the initial tab, so the first switch to another tab hides it.
        currTabItemViewView = emojiView;
    }

    public void setOnActionListener(InputViewActionListener listener) {
        this.actionListener = listener;
    }

    public InputViewActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Empty hook for subclasses; it runs after listItem is assigned and before the adapter binds
     * it.
     */
    protected void modificationFile() {
    }

    private void initset(AttributeSet attrs) {
        // listItem is still unassigned when passed here; the field takes the list that
        // attr.initset returns.
        InputViewAttributes attr = new InputViewAttributes(context, listItem, commandMore, commandSend, commandSoundContainer, this);
        listItem = attr.initset(context, attrs);
    }

    private void initUI() {
        // With attachToRoot true, inflate returns this layout, so view and this are the same
        // object.
        view = LayoutInflater.from(context).inflate(utils.getLayoutId(R.layout.input_view), this, true);
        viewMore = (LinearLayout) view.findViewById(utils.getViewId(R.id.view_more_));
        inputMessage = (EditText) view.findViewById(utils.getViewId(R.id.view_input_message));
        commandMore = (ImageButton) view.findViewById(utils.getViewId(R.id.view_command_more));
        commandSend = (ImageButton) view.findViewById(utils.getViewId(R.id.view_command_send));
        commandSoundContainer = (LinearLayout) view.findViewById(utils.getViewId(R.id.command_sound));
        commandSound = (ImageView) view.findViewById(utils.getViewId(R.id.view_command_sound));
        emojiView = (PlayView) view.findViewById(utils.getViewId(R.id.view_emoji));
        templateView = (PlayView) view.findViewById(utils.getViewId(R.id.view_template));
        operateView = view.findViewById(utils.getViewId(R.id.view_operate));
        linearTabs = (LinearLayout) view.findViewById(utils.getViewId(R.id.view_tabs));
        actionTemplate = (ImageButton) view.findViewById(utils.getViewId(R.id.view_action_template));
        moreGridView = (GridView) view.findViewById(utils.getViewId(R.id.view_more_gridview));
        handWrite = view.findViewById(utils.getViewId(R.id.view_hand_write));
        voice = (Button) view.findViewById(utils.getViewId(R.id.btn_voice));// 长按说话
        view_text = view.findViewById(utils.getViewId(R.id.view_text));
        inputMessage.setOnClickListener(this);
        actionTemplate.setOnClickListener(this);
        commandSend.setOnClickListener(this);
        commandMore.setOnClickListener(this);
        actionOperate = (ImageButton) view.findViewById(utils.getViewId(R.id.view_action_operate));
        actionOperate.setOnClickListener(this);
        commandSoundContainer.setOnClickListener(this);
        // A long press starts recording and sets flag, so that dispatchTouchEvent records the
        // finger position as the cancel origin. It requires initVoice to have run.
        voice.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                voice.setBackgroundResource(utils.getDrawableId(R.drawable.btn_stroke_gray));
                pWindow.showPopup();
                inputViewVoice.startRecorder(context);
                flag = true;
                return false;
            }
        });
        // Big-text mode makes the four bar buttons 40 by 60 dp and enlarges the input text.
        if (Feature.FEATURE_INPUT_BIG_TEXT) {
            View inputtext = view.findViewById(utils.getViewId(R.id.view_command_sendmsg));
            LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 40),
                                                                         DensityUtils.dip2px(context, 60));
            inputtext.setLayoutParams(ly);
            commandSoundContainer.setLayoutParams(ly);
            commandSend.setLayoutParams(ly);
            commandMore.setLayoutParams(ly);
            int size = context.getResources().getDimensionPixelSize(utils.getDimenId(R.dimen.text_size_xxxl));
            inputMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        View textMesg = view.findViewById(utils.getViewId(R.id.sendmsg));
        ImageButton sendMesg = (ImageButton) view.findViewById(utils.getViewId(R.id.view_command_sendmsg));
        // These project flags show the icon send button and hide the text one; every other build
        // does the reverse.
        if (Project.PROJECT_JIANGSU_TOBACCO || Project.PROJECT_GD_NBSGD
                || Project.PROJECT_GD_TONGJI || Project.PROJECT_GD_MM_TONGJI
                || Project.PROJECT_SH_XHYY) {
            ViewUtils.hideView(sendMesg, false);
            ViewUtils.hideView(textMesg, true);
        } else {
            ViewUtils.hideView(sendMesg, true);
            ViewUtils.hideView(textMesg, false);
        }
        // Per-project icon and width for the icon send button; its horizontal padding is in dp
        // while the vertical 5 is raw pixels.
        if(Project.PROJECT_ZHUH){
            ViewUtils.setIcon(context, sendMesg, R.drawable.texticon_save_zh);
        }else if(Project.PROJECT_NMG_BGT_ZWJST){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)sendMesg.getLayoutParams();
            layoutParams.width = DensityUtils.dip2px(context, 68);
            sendMesg.setLayoutParams(layoutParams);
            
            int x=DensityUtils.dip2px(context, 8);
            int y=DensityUtils.dip2px(context, 3);
            sendMesg.setPadding(x, 5, x, 5);
            commandMore.setPadding(y, y, y, y);
            ViewUtils.setIcon(context, sendMesg, R.drawable.texticon_option_save);
        }else if(Project.PROJECT_SH_GTJJ){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)sendMesg.getLayoutParams();
            layoutParams.width = DensityUtils.dip2px(context, 68);
            sendMesg.setLayoutParams(layoutParams);
            
            int x=DensityUtils.dip2px(context, 8);
            sendMesg.setPadding(x, 5, x, 5);
            ViewUtils.setIcon(context, sendMesg, R.drawable.texticon_option_save);
        }
    }

    private void initPopup() {
        // The popup is created only once, and the cast requires the context to be an Activity.
        if (pWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertview = inflater.inflate(utils.getLayoutId(R.layout.input_view_sound), null);
            pWindow = new InitPopup((Activity) context, alertview, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y2 = ev.getRawY();
        float x2 = ev.getRawX();
        if (flag) {
            fristY = y2;
            fristX = x2;
            flag = false;
        }
        if (pWindow != null && pWindow.isShowing() && ev.getAction() == MotionEvent.ACTION_UP) {
            voice.setBackgroundResource(utils.getDrawableId(R.drawable.btn_stroke));
            double distance = MathHelper.spacing(fristX, fristY, x2, y2);
            if (distance < DensityUtils.dip2px(context, 130)) {
                inputViewVoice.executeVoice(actionListener);
            } else {
                inputViewVoice.stopRecorder();
                Toast.makeText(context, "取消发送", Toast.LENGTH_LONG).show();
            }
            pWindow.closePopup();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on a worker thread from the photo, video and voice runnables, with action codes 4, 8
     * and 10. The listener receives the upload result with the local PATH and the server URL built
     * from the file name, and its return value decides whether the result toast appears. A null
     * result skips the listener and shows a fixed failure text.
     */
    private void uploadMediaFile(int actionResult, String path, String url) {
        String serverUrl = ASFApplication.SERVER_BASE_URL + "action?uploadFile";
        File pathObj = new File(path);
        Result result = EzwebClient.upload(context, serverUrl, pathObj, requestExtras);
        String uploadServerPath = ASFApplication.SERVER_BASE_URL + "upload/mobile/" + url;
        boolean prepared = true;
        if (this.actionListener != null && result != null) {
            result.set("PATH", path);
            result.set("URL", uploadServerPath);
            prepared = this.actionListener.onAction(actionResult, result);
        }
        if (prepared) {
            String message = "上传失败";
            if (result != null) {
                message = result.getMessage();
            }
            // The toast is posted to the main thread, so this worker thread can end.
            final String toastMessage = message;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Each call creates a fresh emoji helper bound to the emoji view and the input field.
     */
    public void initEmoji() {
        InputViewEmoji emoji = new InputViewEmoji();
        emoji.initEmoji(emojiView, inputMessage, context);
    }

    /**
     * The helper is kept in a field so that hideDeleteImg and getIsDelete can reach it later.
     */
    public void initTemplate() {
        templates = new InputViewTemplates();
        templates.initTemplate(templateView, context, inputMessage, moduleId, requestExtras);
    }

    public void hideDeleteImg() {
        if (templates != null) {
            templates.hideDeleteImg();
        }
    }

    /**
     * Requires initTemplate to have run first, since templates is dereferenced without a check.
     */
    public boolean getIsDelete() {
        return templates.getIsDelete();
    }

    /**
     * Must run before any voice long press or release, both of which call into inputViewVoice.
     */
    public void initVoice() {
        inputViewVoice = new InputViewVoice();
    }

    /**
     * Records which of the emoji, template or operation views is visible inside the panel; every
     * switch hides the old view before showing the new one.
     */
    private View currTabItemViewView;

    /**
     * Dispatches on the clicked view's id, so one shared listener serves the bar buttons and the
     * grid item views.
     */
    public void onClick(View v) {
        if (v.getId() == utils.getViewId(R.id.view_command_send)) {// 点击表情按钮
            inputMessage.requestFocus();
            // If emoji is already showing, a second tap collapses the whole panel. Otherwise the
            // panel opens on the emoji tab with the tab row hidden and the soft keyboard
            // dismissed.
            if (emojiView.getVisibility() == View.VISIBLE) {
                linearTabs.setVisibility(View.GONE);
                emojiView.setVisibility(View.GONE);
                viewMore.setVisibility(View.GONE);
                commandMore.setImageResource(utils.getDrawableId(R.drawable.inputview_add));
            } else {
                linearTabs.setVisibility(View.GONE);
                viewMore.setVisibility(View.VISIBLE);
                emojiView.setVisibility(View.VISIBLE);
                if (currTabItemViewView != emojiView) {
                    currTabItemViewView.setVisibility(View.GONE);
                    currTabItemViewView = emojiView;
                    currTabItemViewView.setVisibility(View.VISIBLE);
                }
                SystemUtils.hideInputWindow(context);
            }
        } else if (v.getId() == utils.getViewId(R.id.view_input_message)) {// 点击输入框
            // Tapping the text field collapses every panel and restores the add icon.
            emojiView.setVisibility(View.GONE);
            viewMore.setVisibility(View.GONE);
            linearTabs.setVisibility(View.GONE);
            commandMore.setImageResource(utils.getDrawableId(R.drawable.inputview_add));
        } else if (v.getId() == utils.getViewId(R.id.view_action_template)) {// 点击系统应用按钮
            if (currTabItemViewView != templateView) {
                currTabItemViewView.setVisibility(View.GONE);
                currTabItemViewView = templateView;
                currTabItemViewView.setVisibility(View.VISIBLE);
            }
            // The current tab's button is disabled and the other is enabled, so the enabled state
            // marks which tab is showing.
            actionTemplate.setEnabled(false);
            actionOperate.setEnabled(true);
        } else if (v.getId() == utils.getViewId(R.id.view_action_operate)) {// 点击业务操作按钮
            if (currTabItemViewView != operateView) {
                currTabItemViewView.setVisibility(View.GONE);
                currTabItemViewView = operateView;
                currTabItemViewView.setVisibility(View.VISIBLE);
            }
            actionTemplate.setEnabled(true);
            actionOperate.setEnabled(false);
        } else if (v.getId() == utils.getViewId(R.id.view_command_more)) {// 点击加号图标
            inputMessage.requestFocus();
            // Closes only when the panel is showing the tab views rather than emoji. From any
            // other state it opens on the template tab with the write icon, the same toggle that
            // cloceInputview performs.
            if (viewMore.getVisibility() == View.VISIBLE && emojiView.getVisibility() == View.GONE) {
                commandMore.setImageResource(utils.getDrawableId(R.drawable.inputview_add));
                viewMore.setVisibility(View.GONE);
                linearTabs.setVisibility(View.GONE);
            } else {
                actionTemplate.setEnabled(false);
                actionOperate.setEnabled(true);
                commandMore.setImageResource(utils.getDrawableId(R.drawable.inputview_write));
                viewMore.setVisibility(View.VISIBLE);
                linearTabs.setVisibility(View.VISIBLE);
                if (currTabItemViewView != templateView) {
                    currTabItemViewView.setVisibility(View.GONE);
                    currTabItemViewView = templateView;
                    currTabItemViewView.setVisibility(View.VISIBLE);
                }
                SystemUtils.hideInputWindow(context);
            }
        } else if (v.getId() == utils.getViewId(R.id.command_sound)) {// 点击声音按钮
            linearTabs.setVisibility(View.GONE);
            emojiView.setVisibility(View.GONE);
            viewMore.setVisibility(View.GONE);
            // After collapsing the panels, swaps between the hold-to-talk button and the text row.
            if (voice.getVisibility() == View.GONE) {
                voice.setVisibility(View.VISIBLE);
                view_text.setVisibility(View.GONE);
            } else {
                view_text.setVisibility(View.VISIBLE);
                voice.setVisibility(View.GONE);
            }
        } else if (v.getId() == utils.getViewId(R.id.view_icon)) {
            // The item view's tag must be an Integer index into listItem; a missing tag throws
            // when unboxed.
            int position = (Integer) v.getTag();
            InputViewItem item = listItem.get(position);
            if (item != null) {
                // Item types map to the request codes the hosting Activity receives in
                // onActivityResult: file 6 to 99, image 2 to 97, contacts 7 to 95, video 5 to 96,
                // and location 8 to 94. The camera type uses IntentHelper.camera instead.
                int type = item.getType();
                // 向视图发出请求
                if (type == 6) {// 文件
                    Intent fileExploreIntent = new Intent("com.ue.asf.filebrowser.SELECT_FILE_ACTION", null, getContext(), FileBrowserActivity.class);
                    ((Activity) getContext()).startActivityForResult(fileExploreIntent, 99);
                } else if (type == 2) {// 图片
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    ((Activity) getContext()).startActivityForResult(intent, 97);
                } else if (type == 7) { // 手机通讯录
                    // Only this branch catches a failed launch, showing a toast instead.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        ((Activity) getContext()).startActivityForResult(intent, 95);
                    } catch (Exception e) {
                        SystemUtils.showToast(context, "通讯录打开失败");
                    }
                } else if (type == 5) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    // A chooser with no title wraps the content request, so the user picks the
                    // video source.
                    Intent wrapperIntent = Intent.createChooser(intent, null);
                    ((Activity) getContext()).startActivityForResult(wrapperIntent, 96);
                } else if (type == 8) {// 位置
                    Intent intent = new Intent(getContext(), MapActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, 94);
                } else if (type == CAMERA_TYPE) {
                    Activity activity = (Activity)getContext();
                    Uri uri = IntentHelper.camera(activity);
                    // CAMERA_PATH keeps its previous value when no Uri comes back.
                    if (uri != null) {
                        CAMERA_PATH = uri.getPath();
                    }
                }
            }
        }
    }

    /**
     * Off the calling thread because upload blocks on network I/O.
     */
    public void doUpload(String path) {
        Runnable runnable = new FileUploadRunnable(path);
        new Thread(runnable).start();
    }

    /**
     * Runs on a FileUploadRunnable thread. The listener is asked first, with code 2 and a Result
     * holding the one-file FILES array and the upload URL. If it returns false, the upload is
     * skipped entirely; a null upload result shows no toast.
     */
    public void upload(String path) {
        String serverUrl = ASFApplication.SERVER_BASE_URL + "action?uploadFile=0";
        File pathObj = new File(path);
        File[] files = new File[] { pathObj };

        boolean prepared = true;
        if (this.actionListener != null) {
            Result result = new Result(true);
            result.set("FILES", files);
            result.set("URL", serverUrl);
            prepared = this.actionListener.onAction(2, result);
        }
        if (prepared) {
            Result result = EzwebClient.upload(this.context,
                    serverUrl, pathObj, requestExtras);
            if (result != null) {
                final String toastMessage = result.getMessage();
                // Toasts must be shown from the main thread, so the message is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * The runnable copies the photoPath field when it is created.
     */
    public void doUploadPhoto(String photoPath) {
        this.photoPath = photoPath;
        photoUploadRunnable = new PhotoUploadRunnable();
        new Thread(photoUploadRunnable).start();
    }

    class PhotoUploadRunnable implements Runnable {
        private final String photoPath = InputView.this.photoPath;

        @Override
        public void run() {
            // The file name is everything after the last slash: "/sdcard/DCIM/a.jpg" gives
            // "a.jpg", and a path without a slash is used whole.
            String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
            uploadMediaFile(4, photoPath, photoName);
        }
    }

    public void doUploadVideo(String videoPath) {
        this.videoPath = videoPath;
        videoUploadRunnable = new VideoUploadRunnable();
        new Thread(videoUploadRunnable).start();
    }

    class VideoUploadRunnable implements Runnable {
        @Override
        public void run() {
            // Same name rule as for photos; the upload uses action code 8.
            String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            uploadMediaFile(8, videoPath, videoName);
        }
    }

    /**
     * Same toggle as the plus button in onClick, for callers outside the click path.
     */
    public void cloceInputview() {

        inputMessage.requestFocus();
        if (viewMore.getVisibility() == View.VISIBLE && emojiView.getVisibility() == View.GONE) {
            commandMore.setImageResource(utils.getDrawableId(R.drawable.inputview_add));
            viewMore.setVisibility(View.GONE);
            linearTabs.setVisibility(View.GONE);
        } else {
            actionTemplate.setEnabled(false);
            actionOperate.setEnabled(true);
            commandMore.setImageResource(utils.getDrawableId(R.drawable.inputview_write));
            viewMore.setVisibility(View.VISIBLE);
            linearTabs.setVisibility(View.VISIBLE);
            if (currTabItemViewView != templateView) {
                currTabItemViewView.setVisibility(View.GONE);
                currTabItemViewView = templateView;
                currTabItemViewView.setVisibility(View.VISIBLE);
            }
            SystemUtils.hideInputWindow(context);
        }
    }

    /**
     * Each runnable carries its own path, so concurrent doUpload calls share no state.
     */
    class FileUploadRunnable implements Runnable {
        private String filePath;

        FileUploadRunnable(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            upload(this.filePath);
        }
    }

    class VoiceUploadRunnable implements Runnable {
        @Override
        public void run() {
            // Action code 10 marks voice uploads; the name passed on is the bare file name.
            uploadMediaFile(10, recordFilePath + recordFileName, recordFileName);
        }
    }
}
