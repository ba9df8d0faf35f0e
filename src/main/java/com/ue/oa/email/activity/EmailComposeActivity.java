/*
 * Runs the email compose screen, which can start a new message or open as a reply, reply-all,
 * forward or reopened draft, depending on intent extras read once in onCreate. Recipients live in
 * three lists of NICK_NAME/ACCOUNT maps that the To, Cc and Bcc EditTexts show as image chips; the
 * text watcher and focus handlers turn typed, space-separated addresses into new entries.
 * Attachments from the file browser, camera, gallery, contacts, map and video picker collect as
 * JSON objects in attObjList and are shown two per GridView page inside a PlayView. getEmail
 * builds one Email from the fields and lists, and both saving through MailManager and sending
 * through a SendTask on the TaskQueueExecutor use it. initUI must run before initParameters, and
 * an attachment tile must be tapped to set the shared object field before its open or delete
 * button is used.
 */
package com.ue.oa.email.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.ID;
import com.ue.asf.activity.BaseActivity;
import com.ue.asf.activity.util.IntentHelper;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.BitmapHelper;
import com.ue.asf.filebrowser.FileBrowserActivity;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.widget.PlayView;
import com.ue.chat.util.UriUtils;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.email.adapter.EmailAttachmentGridAdapter;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.entity.EmailAttachment;
import com.ue.oa.email.task.SendTask;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.email.util.MailManager;
import com.ue.oa.map.MapActivity;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.VCardUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Result;
import xsf.Value;
import xsf.util.ArrayHelper;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

/**
 * 写邮件界面
 */
public class EmailComposeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private TextView title; //标题
    private ImageButton next; //发送按钮
    private View back, saveView, emailOpenPupop, attachmentView;
    private EditText content, toAddress, emailCcAress, emailBccAress, emailSubject;
    /**
     * Static and shared by every instance; each layout, view and drawable id in this class goes
     * through it, including the ids compared against in onClick and onFocusChange.
     */
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private ImageView toAddressAdd, emailCcAdd,
            emailBccAdd, emailAttachment, attachmentBtn, photoBtn, pictureBtn, cardBtn,
            locationBtn, videoBtn;
    private WebView webOriginal;
    private ViewGroup originalView;
    private TextView emailCcTxt, emailSave,
            emailDelete, attachmentName, attachmentOpen, attachmentDelete, attachmentCount;
    private RelativeLayout emailCc, emailBcc, line;
    private EmailDAO dao;
    private Intent intent;
    private GridView view;
    /**
     * Rebuilt as a side effect of every getEmail call that finds something to save. The save
     * button reuses the instance built when the back handler opened the save prompt.
     */
    private Email draft;
    /**
     * JSON of the attachment tile tapped last, taken from the tile's tag. The open and delete
     * handlers read it, so they act on whichever tile was tapped most recently.
     */
    private JSONObject object;
    /**
     * File path from the Uri that IntentHelper.camera returned. It is read again when result code
     * 10022 arrives.
     */
    private String CAMERA_PATH; //拍照
    /**
     * Path of the compressed PNG copy of the last picked or captured image. onActivityResult
     * resets it for each result, and add copies it into every attachment JSON built while it is
     * set.
     */
    private String bitmapPath; //图片路径
    private PlayView playView;
    private TaskQueueExecutor taskQueue = TaskQueueExecutor.getInstance();//任务
    /**
     * Each entry holds name, type and, when present, path and bitmapPath. The grid adapter
     * receives this same list, so add has to rebuild the pages after any change to it.
     */
    private List<JSONObject> attObjList = new ArrayList<JSONObject>(); //附件
    /**
     * Starting page passed to addView when the grid is rebuilt. Nothing in this class changes it,
     * so rebuilding always begins at page 1.
     */
    private int nowPage = 1; //当前页
    /**
     * Number of two-item grid pages, worked out in add as the attachment count divided by 2 and
     * rounded up.
     */
    private int pageCount; //总页数
    /**
     * Each map has NICK_NAME and ACCOUNT keys. The chips in the matching EditText are redrawn from
     * this list by spannableStrNew, one chip per entry, in list order.
     */
    private List<Map<String, String>> toList = new ArrayList<Map<String, String>>(); //收件人列表
    private List<Map<String, String>> ccList = new ArrayList<Map<String, String>>(); //抄送
    private List<Map<String, String>> bccList = new ArrayList<Map<String, String>>(); //密送
    /**
     * Users already in the target list, turned into User objects so the selector can open with
     * them preselected.
     */
    private ArrayList<User> selectUsers;//选择人员时
    /**
     * Starts empty in onCreate and is replaced when the intent carries INLINE_BUNDLE. getEmail
     * appends these after the normal attachments, but they never appear in the grid.
     */
    private ArrayList<EmailAttachment> inLineList;//行内附件
    /**
     * Raw result from the last map pick. Opening any type-8 attachment shows this value, not one
     * stored on the attachment.
     */
    private String contentLocation = null; //位置信息
    /**
     * Stored on the Email as the text "0" or "1". A reopened draft overwrites it with its saved
     * value.
     */
    private String isReply = "0"; //是否回复邮件 0:否,1:是
    private String isForward = "0"; //是否转发邮件 0:否,1:是
    /**
     * getEmail appends this HTML after the typed body, so the quoted message travels inside the
     * content string, not as an attachment.
     */
    private String originalContent = ""; //转发邮件源邮件内容
    /**
     * When set, getEmail parses it as a long to reuse as the message id, and save and send update
     * the stored mail instead of inserting a new one.
     */
    private String draftEmailId; //草稿邮件ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(utils.getLayoutId(R.layout.email_write));
        dao = new EmailDAO(this);
        inLineList = new ArrayList<EmailAttachment>();
        // initParameters writes into the views found here, so the two calls must stay in this
        // order.
        initUI();
        initParameters();
        // A reply-all or a reopened draft may have filled the Bcc field, so the normally collapsed
        // Bcc row is opened here.
        String bcc = emailBccAress.getText().toString();
        if (StringHelper.isNotNullAndEmpty(bcc)) {
            emailBcc.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            emailCcTxt.setText("抄送:");
        }
    }

    private void initParameters() {
        intent = getIntent();
        if (intent != null) {
            String title, from, state, to, cc, bcc;
            draftEmailId = intent.getStringExtra("MAIL_ID"); //草稿邮件ID
            from = intent.getStringExtra("name"); //收件人
            title = intent.getStringExtra("title"); //标题
            state = intent.getStringExtra("state"); //回复\转发
            to = intent.getStringExtra("to"); //去除发件人后地址
            cc = intent.getStringExtra("cc"); //抄送人
            bcc = intent.getStringExtra("bcc"); //密送人
            originalContent = intent.getStringExtra("content"); //原邮件源内容
            if (StringHelper.isNotNullAndEmpty(originalContent)) {
                originalView.setVisibility(View.VISIBLE);
                String locationPath = "file://" + ASFApplication.getWorkDir() + "email/file/";
                webOriginal.loadDataWithBaseURL(locationPath, originalContent, "text/html", "UTF-8", null);
            }
            // A plain reply fills To only, from the single "name" extra.
            if ("reply".equals(state)) {//回复
                isReply = "1";
                //显示收件人列表
                if (StringHelper.isNotNullAndEmpty(from)) {
                    toList = EmailUtils.strToMapList(from, false);
                    spannableStrNew(toList, toAddress);
                    EmailUtils.setTextSelection(toAddress);
                }
            }
            // Reply-all joins the "name" and "to" extras with ';' and parses them together into
            // To. To is filled only when both extras are present, while Cc and Bcc are filled
            // independently.
            if ("replyAll".equals(state)) {//回复全部人
                isReply = "1";
                //显示抄送人
                if (StringHelper.isNotNullAndEmpty(cc)) {
                    ccList = EmailUtils.strToMapList(cc, true);
                    spannableStrNew(ccList, emailCcAress);
                }
                //显示密送人
                if (StringHelper.isNotNullAndEmpty(bcc)) {
                    bccList = EmailUtils.strToMapList(bcc, true);
                    spannableStrNew(bccList, emailBccAress);
                }
                //显示收件人列表
                if (StringHelper.isNotNullAndEmpty(from) && StringHelper.isNotNullAndEmpty(to)) {
                    from = from + ";" + to;
                    toList = EmailUtils.strToMapList(from, true);
                    spannableStrNew(toList, toAddress);
                    EmailUtils.setTextSelection(toAddress);
                }
            }
            // Forwarding only sets the flag. Forwarded attachments arrive through the "attachment"
            // extra handled next.
            if ("forward".equals(state)) {//转发
                isForward = "1";
            }
            if (StringHelper.isNotNullAndEmpty(title)) {
                emailSubject.setText(title);
                EmailUtils.setTextSelection(emailSubject);
            }
            // A JSON array of objects with attachmentName, path and type. A parse error stops the
            // loop, and entries added before it stay in the list.
            String attachmentForward = intent.getStringExtra("attachment");//转发的附件内容
            if (StringHelper.isNotNullAndEmpty(attachmentForward)) {
                try {
                    JSONArray attArray = new JSONArray(attachmentForward);
                    for (int i = 0; i < attArray.length(); i++) {
                        JSONObject attObj = JSONHelper.getJSONObject(attArray, i);
                        String attName = JSONHelper.getString(attObj, "attachmentName");
                        String attPath = JSONHelper.getString(attObj, "path");
                        int type = JSONHelper.getInt(attObj, "type");
                        // bitmapPath is still unset during onCreate, so these entries get no
                        // bitmapPath key. add also skips any name that already exists.
                        add(attName, attPath, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //打开草稿邮件
            if (StringHelper.isNotNullAndEmpty(draftEmailId)) {
                Email mail = dao.getMail(draftEmailId);
                JSONObject obj = dao.getEmailAttContent(draftEmailId);
                if (mail != null) {
                    setContent(mail);
                    setAttachment(obj);
                }
            }
            // This replaces the empty list created in onCreate only when the bundle is present.
            Bundle bundle = intent.getBundleExtra("INLINE_BUNDLE"); //行内附件
            if (bundle != null) {
                inLineList = bundle.getParcelableArrayList("INLINE_LIST");
            }
        }
    }

    /**
     * 显示普通草稿邮件内容
     *
     * @param mail 邮件
     */
    private void setContent(Email mail) {
        // All three lists are replaced, and their chips are redrawn before the body is restored.
        ccList = EmailUtils.strToMapList(mail.getCarbonCopy(), false);
        bccList = EmailUtils.strToMapList(mail.getBlindCarbonCopy(), false);
        toList = EmailUtils.strToMapList(mail.getRecipients(), false);
        String contentStr = mail.getContent();
        String titleStr = mail.getTitle();
        isForward = mail.getIsForward();
        isReply = mail.getIsReply();
        spannableStrNew(ccList, emailCcAress);
        spannableStrNew(bccList, emailBccAress);
        spannableStrNew(toList, toAddress);
        if (StringHelper.isNotNullAndEmpty(contentStr)) {
            // Part 0 of splitContent becomes the editable body. A second part, when there is one,
            // is shown read-only in the WebView.
            content.setText(EmailUtils.splitContent(contentStr)[0]);
            if (EmailUtils.splitContent(contentStr).length > 1) {
                originalView.setVisibility(View.VISIBLE);
                String htmlString = EmailUtils.splitContent(contentStr)[1];
                // The marker is put back in front of the quoted HTML because getEmail appends
                // originalContent after the body, so saving the draft again rebuilds the stored
                // content in the same form.
                originalContent = "<!--HTML-->" + htmlString;
                String locationPath = "file://" + ASFApplication.getWorkDir() + "email/file/";
                webOriginal.loadDataWithBaseURL(locationPath, htmlString, "text/html", "UTF-8", null);
            }
        }
        if (StringHelper.isNotNullAndEmpty(titleStr)) {
            emailSubject.setText(titleStr);
        }
    }

    /**
     * 显示草稿邮件附件
     *
     * @param obj 附件JSON
     */
    private void setAttachment(JSONObject obj) {
        try {
            if (obj != null) {
                // Expects the shape {"row":[{"attachment":[...]}]}. A missing key throws
                // JSONException, which is printed, and the attachments added up to that point are
                // kept.
                JSONArray array = JSONHelper.getJSONObject(obj.getJSONArray("row"), 0).getJSONArray("attachment");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject attObj = JSONHelper.getJSONObject(array, i);
                    String attName = JSONHelper.getString(attObj, "attachmentName");
                    String attPath = JSONHelper.getString(attObj, "path");
                    int type = JSONHelper.getInt(attObj, "type");
                    add(attName, attPath, type);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        back = findViewById(utils.getViewId(R.id.sendBack));
        next = (ImageButton) findViewById(utils.getViewId(R.id.send_img));
        title = (TextView) findViewById(utils.getViewId(R.id.txt_title));
        emailSubject = (EditText) findViewById(utils.getViewId(R.id.email_subject));
        content = (EditText) findViewById(utils.getViewId(R.id.content));
        emailAttachment = (ImageView) findViewById(utils.getViewId(R.id.email_attachment));
        attachmentCount = (TextView) findViewById(utils.getViewId(R.id.attachment_count));
        toAddress = (EditText) findViewById(utils.getViewId(R.id.to_address));
        toAddressAdd = (ImageView) findViewById(utils.getViewId(R.id.to_address_add));
        emailCc = (RelativeLayout) findViewById(utils.getViewId(R.id.email_cc));
        emailCcAdd = (ImageView) findViewById(utils.getViewId(R.id.email_cc_add));
        emailCcAress = (EditText) findViewById(utils.getViewId(R.id.email_cc_address));
        emailCcTxt = (TextView) findViewById(utils.getViewId(R.id.email_cc_txt));
        emailBccAress = (EditText) findViewById(utils.getViewId(R.id.email_bcc_address));
        emailBccAdd = (ImageView) findViewById(utils.getViewId(R.id.email_bcc_add));
        emailBcc = (RelativeLayout) findViewById(utils.getViewId(R.id.email_bcc));
        line = (RelativeLayout) findViewById(utils.getViewId(R.id.line));
        emailDelete = (TextView) findViewById(utils.getViewId(R.id.email_delete));
        emailSave = (TextView) findViewById(utils.getViewId(R.id.email_save));
        saveView = findViewById(utils.getViewId(R.id.save_email));
        //菜单项
        attachmentBtn = (ImageView) findViewById(utils.getViewId(R.id.email_attachment_btn));
        photoBtn = (ImageView) findViewById(utils.getViewId(R.id.email_photo_btn));
        pictureBtn = (ImageView) findViewById(utils.getViewId(R.id.email_picture_btn));
        cardBtn = (ImageView) findViewById(utils.getViewId(R.id.email_card_btn));
        locationBtn = (ImageView) findViewById(utils.getViewId(R.id.email_location_btn));
        videoBtn = (ImageView) findViewById(utils.getViewId(R.id.email_video_btn));
        //展示附件
        playView = (PlayView) findViewById(utils.getViewId(R.id.playView));
        attachmentView = findViewById(utils.getViewId(R.id.email_attachment_view));
        emailOpenPupop = findViewById(utils.getViewId(R.id.email_open_pupop));
        attachmentName = (TextView) findViewById(utils.getViewId(R.id.attachment_name));
        attachmentOpen = (TextView) findViewById(utils.getViewId(R.id.attachment_open));
        attachmentDelete = (TextView) findViewById(utils.getViewId(R.id.attachment_delete));
        //展示原始邮件内容
        originalView = (ViewGroup) findViewById(utils.getViewId(R.id.original_view));
        webOriginal = (WebView) findViewById(utils.getViewId(R.id.web_original));
        // 监听事件
        title.setText("写邮件");
        back.setOnClickListener(this);
        emailCc.setOnClickListener(this);
        toAddress.setOnClickListener(this);
        emailAttachment.setOnClickListener(this);
        next.setOnClickListener(this);
        toAddressAdd.setOnClickListener(this);
        emailBccAdd.setOnClickListener(this);
        emailCcAdd.setOnClickListener(this);
        emailDelete.setOnClickListener(this);
        emailSave.setOnClickListener(this);
        saveView.setOnClickListener(this);
        attachmentBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        pictureBtn.setOnClickListener(this);
        cardBtn.setOnClickListener(this);
        locationBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        attachmentView.setOnClickListener(this);
        playView.setOnClickListener(this);
        emailOpenPupop.setOnClickListener(this);
        attachmentOpen.setOnClickListener(this);
        attachmentDelete.setOnClickListener(this);
        // Focus changes decide whether the Bcc row is shown, and losing focus turns leftover typed
        // text into a recipient through isLeaveEdit.
        emailCcAress.setOnFocusChangeListener(this);
        toAddress.setOnFocusChangeListener(this);
        emailSubject.setOnFocusChangeListener(this);
        content.setOnFocusChangeListener(this);
        emailBccAress.setOnFocusChangeListener(this);
        // Gives the address fields a postal-address text variation in place of the default input
        // type.
        toAddress.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        emailCcAress.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        emailBccAress.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        // Only the three address fields are watched. Typing a space in one of them can turn the
        // last word into a recipient chip.
        toAddress.addTextChangedListener(this);
        emailCcAress.addTextChangedListener(this);
        emailBccAress.addTextChangedListener(this);
    }

    /**
     * 获取附件回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Each handled request code sets path, content or
        // contentLocation plus an actionType, and the block after it turns these into one
        // attachment.
        if (resultCode == RESULT_OK) {
            // Stays 0 for unknown request codes. path is then null, so nothing is added.
            int actionType = 0; //1:选择文件路径  3:相机 7:视频 11:名片 13:位置
            String path = null, content = null;
            // Cleared for every result, so only the two image branches below pass a bitmapPath on
            // to add.
            bitmapPath = null;
            // Gallery pick: the attachment keeps the original path, and a compressed PNG copy
            // under the temp dir is stored as its bitmapPath.
            if (requestCode == 97) {//图片
                path = UriUtils.getPath(this, data);
                long id = ID.get16bID();
                bitmapPath = ASFApplication.getTempDir() + "image/" + id + ".png";
                Bitmap bitmap = BitmapHelper.getBitmap(path, 60);
                if (bitmap != null && BitmapHelper.saveBitmap(bitmap, bitmapPath)) {
                    System.out.println("压缩图片OK-----" + bitmapPath);
                }
                actionType = 3;
            }
            // Video picker result. The file path becomes an ordinary attachment.
            if (requestCode == 96) {//视频
                path = UriUtils.getPath(this, data);
                actionType = 7;
            }
            // Contact pick: the contact is read as text, and the code below turns it into a card
            // attachment.
            if (requestCode == 95) {//名片
                content = UriUtils.getContext(this, data);
                actionType = 11;
            }
            // File browser result. The chosen path comes back in an intent extra.
            if (requestCode == 99) {//文件
                path = data.getStringExtra("com.ue.asf.filebrowser.filePathRet");
                actionType = 1;
            }
            // Map result. The raw location text is kept in contentLocation for both the attachment
            // name and opening it later.
            if (requestCode == 94) {//位置
                contentLocation = data.getStringExtra("LOCATION");
                actionType = 13;
            }
            // Camera capture. It reads the path recorded when the photo button was tapped and
            // compresses a copy like the gallery branch.
            if (requestCode == 10022) {//照片
                path = CAMERA_PATH;
                long id = ID.get16bID();
                bitmapPath = ASFApplication.getTempDir() + "image/" + id + ".png";
                Bitmap bitmap = BitmapHelper.getBitmap(path, 60);
                if (bitmap != null && BitmapHelper.saveBitmap(bitmap, bitmapPath)) {
                    System.out.println("压缩图片OK-----" + bitmapPath);
                }
                actionType = 3;
            }
            // User selector result. The TYPE put in the extras bundle before launch decides which
            // list is merged with the returned users and redrawn.
            if (requestCode == 100) {//选择收件人返回
                ArrayList<User> returnList = data.getParcelableArrayListExtra("SELECTED_USERS");//返回的人员列表
                List<Map<String, String>> templist = EmailUtils.changeResultUser(returnList);
                Bundle bundle = data.getBundleExtra("USER_EXTRA_PARAMS");
                String type = bundle.getString("TYPE");
                if ("TOADDRESS".equals(type)) {
                    toList = EmailUtils.getNewAddUser(toList, templist);
                    spannableStrNew(toList, toAddress);
                } else if ("CC".equals(type)) {
                    ccList = EmailUtils.getNewAddUser(ccList, templist);
                    spannableStrNew(ccList, emailCcAress);
                } else if ("BCC".equals(type)) {
                    bccList = EmailUtils.getNewAddUser(bccList, templist);
                    spannableStrNew(bccList, emailBccAress);
                }
                // Returns early because choosing recipients must not add an attachment.
                return; //此处return
            }

            if (actionType == 11) {
                if (content != null) {
                    String[] phoneUser = VCardUtils.getContent(content);
                    // The first two elements from VCardUtils are written as "first:second" into a
                    // text file named after the first element. The attachment shows as
                    // "<first>.vcard" with type 7 and points at that file.
                    FileHelper.setFileContent(ASFApplication.getWorkDir() + phoneUser[0] + ".txt", phoneUser[0] + ":" + phoneUser[1]);
                    add(phoneUser[0] + ".vcard", ASFApplication.getWorkDir() + phoneUser[0] + ".txt", 7);
                }
            } else if (actionType == 13) {
                String name = "";
                if (contentLocation != null) {
                    // The first object of the parsed array supplies the "location" text. If
                    // parsing gives null, the name stays empty and the attachment is named just
                    // ".location".
                    JSONArray array = EzwebClient.getJSONArray(this, contentLocation);
                    if (array != null) {
                        List<JSONObject> list = new ArrayList<JSONObject>();
                        ArrayHelper.add(list, array);
                        JSONObject object = list.get(0);
                        name = JSONHelper.getString(object, "location");
                    }
                }
                // Every location writes to the same 位置.txt file in the work dir, so a later pick
                // overwrites the file an earlier location attachment points to.
                FileHelper.setFileContent(ASFApplication.getWorkDir() + "位置.txt", name);
                add(name + ".location", ASFApplication.getWorkDir() + "位置.txt", 8);
            } else {
                // Files, gallery images, camera photos and videos all arrive here. The display
                // name is the text after the last '/', for example "/sdcard/a/b.mp4" gives
                // "b.mp4", and the type is the general type 6.
                if (path != null) {
                    System.out.println(path);
                    Result result = new Result(true);
                    result.set("PATH", path);
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    add(name, path, 6); //6表示其它类型，包括文件、照片、图片、视频
                }
            }
        }
    }

    /**
     * Appends one attachment and then always rebuilds the grid pages. Called with a null name, as
     * after a delete, it adds nothing and only refreshes the count, icon and pages. A name already
     * in the list only shows a toast.
     */
    private void add(String name, String path, int type) {
        if (isRepeat(name)) {
            SystemUtils.showToast(this, "附件已存在");
        } else {
            // A type of -1 or an empty name is not stored. The JSON keeps the keys the grid
            // adapter and getEmail read.
            if (StringHelper.isNotNullAndEmpty(name) && type != -1) {
                // 数据源改变
                JSONObject obj = new JSONObject();
                if (StringHelper.isNotNullAndEmpty(path)) {
                    JSONHelper.put(obj, "path", path);
                }
                if (StringHelper.isNotNullAndEmpty(bitmapPath)) {
                    JSONHelper.put(obj, "bitmapPath", bitmapPath);
                }
                JSONHelper.put(obj, "name", name);
                JSONHelper.put(obj, "type", type);
                attObjList.add(obj);
                //设置附件按钮效果
                emailAttachment.setImageResource(utils.getDrawableId(R.drawable.email_attachment2));
                attachmentCount.setVisibility(View.VISIBLE);
            } else if (attObjList != null && attObjList.size() == 0) {
                //设置附件按钮效果
                attachmentCount.setVisibility(View.GONE);
                // Reached when nothing was added and the list is empty, for example after deleting
                // the last attachment: the icon and counter go back to their empty state.
                emailAttachment.setImageResource(utils.getDrawableId(R.drawable.email_attachment));
            }
            // Two tiles per page, rounded up. 5 attachments give 5/2 = 2 plus 1 for the odd item,
            // so 3 pages. 4 give exactly 2.
            int gridPage = attObjList.size() / 2;
            if (attObjList.size() % 2 == 1) {
                gridPage++;
            }
            pageCount = gridPage;
            // Every page is dropped and built again, because each page's adapter is tied to a
            // fixed page number.
            playView.removeAllViews();
            if (attObjList != null) {
                attachmentCount.setText(attObjList.size() + "");
            }
            // Builds pages nowPage through pageCount and then moves the pager to the last page.
            addView(nowPage);
        }
    }

    /**
     * 判断附件是否已存在
     *
     * @param name 名称
     * @return 是否已存在
     */
    private boolean isRepeat(String name) {
        // Compares against each stored "name" by exact string match. A null or empty name never
        // counts as a repeat.
        boolean isRepeat = false;
        if (attObjList != null && attObjList.size() > 0) {
            for (int i = 0; i < attObjList.size(); i++) {
                String attName = JSONHelper.getString(attObjList.get(i), "name");
                if (StringHelper.isNotNullAndEmpty(name) && name.equals(attName)) {
                    isRepeat = true;
                    break;
                }
            }
        }
        return isRepeat;
    }

    // 将GridView添加到ViewPager
    private void addView(int nowPage) {
        // Builds one two-column GridView per page by recursing with the next page number until it
        // passes pageCount. The adapter gets the whole list plus the page number to choose its
        // items.
        if (nowPage <= pageCount) {
            view = new GridView(this);
            EmailAttachmentGridAdapter adapter = new EmailAttachmentGridAdapter(this, attObjList, nowPage);
            view.setPadding(12, 12, 12, 12);
            view.setNumColumns(2);
            view.setAdapter(adapter);
            playView.addView(view);
            addView(++nowPage);
        } else {
            setEndPage();
        }
    }

    /**
     * Jumps to the last page so a newly added attachment is visible. When pageCount is 0 the index
     * passed is -1.
     */
    private void setEndPage() {
        ViewPager viewPager = playView.getViewPager();
        if (viewPager != null)
            viewPager.setCurrentItem(pageCount - 1);
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        // Moving focus to the body first makes an address field lose focus, so isLeaveEdit turns
        // any typed address into an entry before getEmail reads the lists.
        if (v.getId() == utils.getViewId(R.id.sendBack)) {//点击了返回键
            content.requestFocus();//点击返回之后，输入框必须失去焦点
            // getEmail returns null when every field is empty or there is no account, and in that
            // case the screen closes without asking to save.
            draft = getEmail("DRAFT");//获取草稿箱邮件
            if (draft != null && attObjList != null) {
                SystemUtils.hideInputWindow(this);//键盘隐藏
                saveView.setVisibility(View.VISIBLE);
            } else {
                this.finish();//销毁界面
            }
        } else if (v.getId() == utils.getViewId(R.id.send_img)) { //点击了发送按钮
            content.requestFocus();//输入框必须失去焦点
            draft = getEmail("DRAFT");//获取草稿箱邮件
            if (draft != null && attObjList != null) {
                if (EmailUtils.isCanSend(toList, ccList, bccList)) {
                    sendInThread(1);//发送邮件
                    // The mail is stored first, inserted when new or updated under the draft id,
                    // and then handed to a SendTask queued on the shared executor.
                    if (StringHelper.isNullOrEmpty(draftEmailId)) {
                        MailManager.saveMailAndAtt(dao, draft);
                    } else {
                        MailManager.updateMailAndAtt(dao, draft, attObjList);
                    }
                    //启动发送邮件线程任务
                    SendTask sendEmail = new SendTask(EmailComposeActivity.this, draft);
                    taskQueue.execute(sendEmail);
                } else {
                    SystemUtils.showToast(this, "请检查邮箱输入是否合法");
                }
            } else {
                Toast.makeText(this, "发送内容为空", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == utils.getViewId(R.id.email_cc)) {//抄送
            // Tapping the Cc row shows the Bcc row and changes the label to Cc only.
            emailBcc.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            emailCcTxt.setText("抄送:");
        } else if (v.getId() == utils.getViewId(R.id.email_attachment)) {//点击了附件按钮，跳出
            SystemUtils.hideInputWindow(this);//键盘隐藏
            attachmentView.setVisibility(View.VISIBLE);
        } else if (v.getId() == utils.getViewId(R.id.to_address_add)
                || v.getId() == utils.getViewId(R.id.email_cc_add)
                || v.getId() == utils.getViewId(R.id.email_bcc_add)) {//跳转至加号进去的页面
            // All three plus buttons open the same multi-select user picker. The TYPE in the
            // bundle comes back with the result and chooses the list to merge into.
            Intent intent = new Intent(this, UserSelectActivity.class);
            ArrayList<Integer> selectTypes = UserUtils.getTabOrder(1, 8);
            intent.putIntegerArrayListExtra("USER_SELECT_TYPE", selectTypes);
            intent.putExtra("USER_NOT_SELECT_SELF", false);
            intent.putExtra("USER_SINGLE_SELECT", false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("EMAIL_KEY", true);
            if (v.getId() == utils.getViewId(R.id.to_address_add)) {
                // Turns text still being typed in the target field into an entry first, so it is
                // included among the preselected users.
                isLeaveEdit(utils.getViewId(R.id.to_address));
                // 已选择的人员
                selectUsers = (ArrayList<User>) EmailUtils.changeEmailResultUser(toList);
                bundle.putString("TYPE", "TOADDRESS");
            } else if (v.getId() == utils.getViewId(R.id.email_cc_add)) {
                isLeaveEdit(utils.getViewId(R.id.email_cc_address));
                // 已选择的人员
                selectUsers = (ArrayList<User>) EmailUtils.changeEmailResultUser(ccList);
                bundle.putString("TYPE", "CC");
            } else if (v.getId() == utils.getViewId(R.id.email_bcc_add)) {
                isLeaveEdit(utils.getViewId(R.id.email_bcc_address));
                // 已选择的人员
                selectUsers = (ArrayList<User>) EmailUtils.changeEmailResultUser(bccList);
                bundle.putString("TYPE", "BCC");
            }
            intent.putParcelableArrayListExtra("SELECTED_USERS", selectUsers);
            intent.putExtra("USER_EXTRA_PARAMS", bundle);
            this.startActivityForResult(intent, 100);
        } else if (v.getId() == utils.getViewId(R.id.email_delete)) {
            this.finish();
        } else if (v.getId() == utils.getViewId(R.id.email_save)) {//保存
            // Uses the draft built when the save prompt was opened. The screen closes whether
            // saving succeeded or failed, after the toast shows the result.
            if (draft != null && attObjList != null) {
                boolean result = false;
                if (StringHelper.isNullOrEmpty(draftEmailId)) {
                    result = MailManager.saveMailAndAtt(dao, draft, attObjList);
                } else {
                    result = MailManager.updateMailAndAtt(dao, draft, attObjList);
                }
                SystemUtils.showToast(this, result ? "保存成功" : "保存失败");
                finish();
            }
        } else if (v.getId() == utils.getViewId(R.id.save_email)) {//关闭保存提示
            saveView.setVisibility(View.GONE);
        } else if (v.getId() == utils.getViewId(R.id.email_attachment_view)) {
            attachmentView.setVisibility(View.GONE);
        } else if (v.getId() == utils.getViewId(R.id.email_attachment_btn)) {
            // The file browser replies with request code 99 and the chosen path in an extra.
            Intent fileExploreIntent = new Intent("com.ue.asf.filebrowser.SELECT_FILE_ACTION", null, this, FileBrowserActivity.class);
            this.startActivityForResult(fileExploreIntent, 99);
        } else if (v.getId() == utils.getViewId(R.id.email_photo_btn)) {
            // The capture result is read back in onActivityResult under code 10022, so the path
            // must be stored here before it arrives.
            Uri uri = IntentHelper.camera(this);
            if (uri != null) {
                CAMERA_PATH = uri.getPath();
            }
        } else if (v.getId() == utils.getViewId(R.id.email_picture_btn)) {
            // Gallery image pick, answered with code 97.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 97);
        } else if (v.getId() == utils.getViewId(R.id.email_card_btn)) {
            // Contact pick, answered with code 95.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 95);
        } else if (v.getId() == utils.getViewId(R.id.email_location_btn)) {
            // Map location pick, answered with code 94.
            Intent intent = new Intent(this, MapActivity.class);
            startActivityForResult(intent, 94);
        } else if (v.getId() == utils.getViewId(R.id.email_video_btn)) {
            // Any video through a system chooser, answered with code 96.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            Intent wrapperIntent = Intent.createChooser(intent, null);
            startActivityForResult(wrapperIntent, 96);
        } else if (v.getId() == utils.getViewId(R.id.email_attachment_grid_item)) {
            // Tiles from the grid adapter carry their JSON as the tag. Keeping it in object is
            // what makes the later open and delete buttons work.
            object = (JSONObject) v.getTag();
            emailOpenPupop.setVisibility(View.VISIBLE);
            String name = JSONHelper.getString(object, "name");
            int type = JSONHelper.getInt(object, "type");
            if (type == 7 || type == 8) {
                // Card and location names lose everything from the first dot on, so
                // "Office.location" shows as "Office" and "a.b.vcard" shows as "a".
                name = name.split("[.]")[0];
            }
            attachmentName.setText(name);

        } else if (v.getId() == utils.getViewId(R.id.attachment_open)) {
            //打开附件
            String path = JSONHelper.getString(object, "path");
            // Cards only show a toast, locations open the map with contentLocation, and every
            // other type is opened from its path by EmailUtils.openFile.
            int type = JSONHelper.getInt(object, "type");
            if (type == 7) {
                Toast.makeText(this, "名片暂不可读", Toast.LENGTH_SHORT).show();
            } else if (type == 8) {
                EmailUtils.openMap(this, contentLocation);
            } else {
                //打开邮件附件
                EmailUtils.openFile(type, path, this);
            }
            emailOpenPupop.setVisibility(View.GONE);
        } else if (v.getId() == utils.getViewId(R.id.attachment_delete)) {
            //删除附件
            int position = JSONHelper.getInt(object, "position");
            // position is read from the tapped item's JSON. add(null, null, 0) then refreshes the
            // counter, icon and pages without adding anything.
            attObjList.remove(position);
            add(null, null, 0);
            emailOpenPupop.setVisibility(View.GONE);
        } else if (v.getId() == utils.getViewId(R.id.email_open_pupop)) {
            emailOpenPupop.setVisibility(View.GONE);
        }
    }

    //EditText焦点事件
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on Cc opens the Bcc row. Focus on To, subject or body closes it again only when
        // Bcc is empty, and the label then goes back to Cc/Bcc.
        int id = v.getId();
        if (id == utils.getViewId(R.id.email_cc_address) && hasFocus) {
            emailBcc.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            emailCcTxt.setText("抄送:");
        } else if (hasFocus && (id == utils.getViewId(R.id.to_address) || id == utils.getViewId(R.id.email_subject)
                || id == utils.getViewId(R.id.content))) {
            String temp = emailBccAress.getText().toString();
            if (StringHelper.isNullOrEmpty(temp)) {
                emailBcc.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                emailCcTxt.setText("抄送/密送:");
            }
        }
        // On any loss of focus, leftover typed text in an address field becomes a recipient.
        if (!hasFocus) {
            isLeaveEdit(v.getId());
        }
    }

    /**
     * 键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the save prompt first, then the attachment popup, and only after that checks
        // for unsaved content like the back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (saveView.getVisibility() == View.VISIBLE)
                saveView.setVisibility(View.GONE);
            else if (emailOpenPupop.getVisibility() == View.VISIBLE)
                emailOpenPupop.setVisibility(View.GONE);
            else {
                draft = getEmail("DRAFT");
                if (draft != null && attObjList != null) {
                    SystemUtils.hideInputWindow(this);
                    saveView.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        }
        // The current text of the focused address field goes to EmailUtils.deleteUser, which
        // returns the list to keep for that field.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (toAddress.isFocused()) {
                String str = toAddress.getText().toString();
                toList = EmailUtils.deleteUser(str, toList);
            } else if (emailCcAress.isFocused()) {
                String str = emailCcAress.getText().toString();
                ccList = EmailUtils.deleteUser(str, ccList);
            } else if (emailBccAress.isFocused()) {
                String str = emailBccAress.getText().toString();
                bccList = EmailUtils.deleteUser(str, bccList);
            }
        }

        // Returning true for back stops the default handling from closing the activity, since
        // closing is decided above.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 获取邮件对象
     *
     * @return 邮件
     */
    private Email getEmail(String type) {
        // Returns null, and builds nothing, when To, Cc, Bcc, subject and body are all empty, or
        // when there is no email account, which also shows a toast. Otherwise it stores the new
        // Email in draft as well as returning it.
        long id;
        if (StringHelper.isNullOrEmpty(draftEmailId)) {
            id = ID.get16bID();
        } else {
            id = Long.parseLong(draftEmailId);
        }
        long userId = Value.getLong(ASFApplication.USER_ID);
        EmailAccount account = OAApplication.getEmailAccount();
        Email email = null;
        if (account != null) {
            String nickName = account.getNickName();
            String sender = account.getAccount();
            if (StringHelper.isNotNullAndEmpty(nickName)) {
                // The sender becomes "nickname<account>", or a name taken from the address when
                // there is no nickname.
                sender = nickName + "<" + sender + ">";
            } else {
                sender = EmailUtils.getNameByEmail(sender) + "<" + sender + ">";
            }
            String title = emailSubject.getText().toString();
            String conString = content.getText().toString();
            String toAddAress = EmailUtils.mapListToStr(toList);
            String CcAress = EmailUtils.mapListToStr(ccList);
            String BccAress = EmailUtils.mapListToStr(bccList);
            if (StringHelper.isNullOrEmpty(toAddAress)
                    && StringHelper.isNullOrEmpty(CcAress)
                    && StringHelper.isNullOrEmpty(BccAress)
                    && StringHelper.isNullOrEmpty(title)
                    && StringHelper.isNullOrEmpty(conString)) {
                email = null;
            } else {
                draft = new Email();
                draft.setId(id);
                draft.setUserId(userId);
                draft.setType(type);
                draft.setSender(sender);
                draft.setTitle(title);
                draft.setState(1);
                // Any quoted original HTML is appended after the typed body.
                if (StringHelper.isNotNullAndEmpty(originalContent)) {
                    conString = conString + originalContent;
                }
                draft.setContent(conString);
                draft.setToList(toList);
                draft.setCcList(ccList);
                draft.setBccList(bccList);
                draft.setRecipients(toAddAress);
                draft.setCarbonCopy(CcAress);
                draft.setBlindCarbonCopy(BccAress);
                draft.setIsForward(isForward);
                draft.setIsReply(isReply);
                draft.setContentState(1);
                draft.setIsRead(1);
                //处理普通附件
                List<EmailAttachment> att = new ArrayList<EmailAttachment>();
                // Each JSON entry becomes an EmailAttachment with its path, type and name as
                // title. bitmapPath is not copied.
                if (attObjList != null && attObjList.size() > 0) {
                    for (int i = 0; i < attObjList.size(); i++) {
                        EmailAttachment eAtt = new EmailAttachment();
                        String path = JSONHelper.getString(attObjList.get(i), "path");
                        eAtt.setPath(path);
                        eAtt.setType(JSONHelper.getInt(attObjList.get(i), "type"));
                        eAtt.setTitle(JSONHelper.getString(attObjList.get(i), "name"));
                        att.add(eAtt);
                    }
                }
                //处理行内内容
                if (inLineList != null && inLineList.size() > 0) {
                    att.addAll(inLineList);
                }
                draft.setAttachments(att);
                Calendar c = Calendar.getInstance();
                // The timestamp uses the pattern yyyy-MM-dd HH:mm:ss, taken from the device clock
                // when the Email is built.
                draft.setCreateTime(DateHelper.format(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
                email = draft;
            }
        } else {
            SystemUtils.showToast(this, "当前邮箱账户为空");
        }
        return email;
    }

    /**
     * 显示收件人列表
     *
     * @param list
     * @param edit
     */
    private void spannableStrNew(List<Map<String, String>> list, EditText edit) {
        // Clears the field and appends one chip per entry that has an ACCOUNT. The chip shows the
        // NICK_NAME and is styled by whether the account looks like an email address.
        if (list == null || edit == null) {
            return;
        }
        edit.setText("");
        for (Map<String, String> map : list) {
            String str = map.get("NICK_NAME");
            String email = map.get("ACCOUNT");
            if (StringHelper.isNotNullAndEmpty(email)) {
                spannableStr2(str, edit, EmailUtils.isEmail(email));
            }
        }
        // Leaves the cursor in the field after the chips are redrawn.
        EmailUtils.setTextSelection(edit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Acts only when the inserted text is exactly one space. Because the field cannot be empty
        // at that point, the second condition passes, so dealEnd is called on every typed space.
        if (" ".equals(s.toString().substring(start, start + count))) {
            String a[] = s.toString().split(" ");
            if ((getFocusEditList() != null && a.length > getFocusEditList().size()) || StringHelper.isNotNullAndEmpty(s)) {
                dealEnd(a);
            }
        }
    }

    /**
     * 处理手动输入的邮件地址
     */
    private void dealEnd(String[] a) {
        EditText editText;
        editText = getFocusEdit();
        if ((getFocusEditList() != null && a.length > getFocusEditList().size()) || getFocusEditList() == null) {
            if (editText != null) {
                // The field is cleared first because spannableStrNew draws every chip again from
                // the updated list.
                editText.setText("");
            }
            addListByManual(a[a.length - 1]);
            spannableStrNew(getFocusEditList(), getFocusEdit());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 是否合法邮件绘制框
     *
     * @param str
     * @param edit
     */
    private void spannableStr2(String str, EditText edit, boolean isEmail) {
        if (str != null) {
            // The span covers the name and the space after it, so the space stays in the text and
            // split(" ") still gives one word per chip.
            SpannableString spannableString = new SpannableString(str + " ");
            View view = inflater.inflate(utils.getLayoutId(R.layout.email_bg), null);
            Bitmap bitmap = EmailUtils.getBitmap(view, str, isEmail);
            ImageSpan imageSpan = new ImageSpan(this, bitmap);
            // The bitmap is drawn from the inflated email_bg layout, and the ImageSpan shows that
            // picture in place of the text.
            spannableString.setSpan(imageSpan, 0, str.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            edit.append(spannableString);
        }
    }

    /**
     * 哪个输入框获取焦点
     *
     * @return
     */
    private EditText getFocusEdit() {
        // Checks To, then Cc, then Bcc. Returns null when none of the address fields has focus.
        return toAddress.isFocused() ? toAddress : emailCcAress.isFocused() ? emailCcAress : emailBccAress.isFocused() ? emailBccAress : null;
    }

    /**
     * 哪个输入框获得焦点
     *
     * @return
     */
    private List<Map<String, String>> getFocusEditList() {
        // Same order as getFocusEdit, giving the list that belongs to the focused field, or null.
        return toAddress.isFocused() ? toList : emailCcAress.isFocused() ? ccList : emailBccAress.isFocused() ? bccList : null;
    }

    /**
     * 手动输入地址时重新添加集合
     *
     * @param email
     */
    private void addListByManual(String email) {
        // A typed address serves as both its display name and its account. Only the list of the
        // focused field gets it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("NICK_NAME", email);
        map.put("ACCOUNT", email);
        if (toAddress.isFocused()) {
            toList.add(map);
        }
        if (emailCcAress.isFocused()) {
            ccList.add(map);
        }
        if (emailBccAress.isFocused()) {
            bccList.add(map);
        }
    }

    /**
     * 当失去焦点的时候重新设置bitmap
     *
     * @param id 焦点id
     */
    private void isLeaveEdit(int id) {
        // For the given field, a word count greater than the list size means typed text has not
        // been made into an entry yet. Ids of other views do nothing.
        String str;
        String text[];
        if (id == utils.getViewId(R.id.to_address)) {
            str = toAddress.getText().toString();
            text = str.split(" ");
            if (toList != null && toList.size() < text.length) {
                afterLoseFocus(toAddress, "TO");
            }
        } else if (id == utils.getViewId(R.id.email_cc_address)) {
            str = emailCcAress.getText().toString();
            text = str.split(" ");
            if (ccList != null && ccList.size() < text.length) {
                afterLoseFocus(emailCcAress, "CC");
            }
        } else if (id == utils.getViewId(R.id.email_bcc_address)) {
            str = emailBccAress.getText().toString();
            text = str.split(" ");
            if (bccList != null && bccList.size() < text.length) {
                afterLoseFocus(emailBccAress, "BCC");
            }
        }
    }

    /**
     * The last word is read before the field is cleared, because getEndEmail reads the field's
     * current text.
     */
    private void afterLoseFocus(EditText editText, String type) {
        Map<String, String> endEmail = getEndEmail(editText);
        editText.setText("");
        if ("TO".equals(type) && endEmail != null) {
            toList.add(endEmail);
            spannableStrNew(toList, editText);
        } else if ("CC".equals(type) && endEmail != null) {
            ccList.add(endEmail);
            spannableStrNew(ccList, editText);
        } else if ("BCC".equals(type) && endEmail != null) {
            bccList.add(endEmail);
            spannableStrNew(bccList, editText);
        }
    }

    /**
     * Returns null for an empty field. Otherwise the last space-separated word serves as both
     * nickname and account.
     */
    private Map<String, String> getEndEmail(EditText editText) {
        String text = editText.getText().toString();
        Map<String, String> map = null;
        if (StringHelper.isNotNullAndEmpty(text)) {
            String[] strings = text.split(" ");
            String end = strings[strings.length - 1];
            map = new HashMap<String, String>();
            map.put("NICK_NAME", end);
            map.put("ACCOUNT", end);
        }
        return map;
    }

    /**
     * 针对于回复和全部回复进来的emailCcAress，bcc显示
     */
    @Override
    protected void onResume() {
        // Runs on every resume. A non-empty Bcc list, for example from a reply-all or a draft,
        // keeps the Bcc row open.
        if (bccList != null && bccList.size() > 0) {
            emailBcc.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            emailCcTxt.setText("抄送:");
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent and cleared before destroy() and before the
        // activity itself is destroyed.
        originalView.removeView(webOriginal);
        webOriginal.removeAllViews();
        webOriginal.destroy();
        super.onDestroy();
    }
}
