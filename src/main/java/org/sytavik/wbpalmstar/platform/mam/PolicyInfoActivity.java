/*
 * Android screen that shows one authentication policy and collects the data it asks for. The
 * "json" intent extra names the policy and, unless it is the SMS policy, lists fields that
 * buildForm turns into labelled rows. Each input is recorded in inputViews, with a type;name;label
 * tag that submitForm later splits to check and send values. Photo fields follow their own path:
 * chooseImage points the camera at photoFile, then onActivityResult shrinks the photo with
 * compressPhoto and appends its path to the image view's tag. The static helpers take the activity
 * explicitly and share state through its fields and the "mamStatus" SharedPreferences keys.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.widgetone.dataservice.DataServiceConfig;

public class PolicyInfoActivity extends Activity {
  ImageView titleBackView;
  TextView titleView;
  TextView hintView;
  TextView smsTextView;
  RelativeLayout formLayout;
  RelativeLayout verifyLayout;
  Button activeButton;
  Button submitButton;
  EditText codeEdit;
  /**
   * Input views in the order their rows were added. submitForm walks this list in that order, so
   * the first invalid field on screen is the one reported. Every entry must carry a String tag.
   */
  List inputViews = new ArrayList();
  /**
   * Id for the next label or separator row. buildForm restarts it at 100 so layout rules can
   * always reach the previous row as nextViewId - 1.
   */
  private int nextViewId = 100;
  /**
   * Codes matched against each field's inputType. The codes 1, 2 and 3 also appear as literals in
   * submitForm's format checks, so the two places must stay in step.
   */
  private final int TYPE_TEXT = 0;
  private final int TYPE_NUMBER = 1;
  private final int TYPE_PHONE = 2;
  private final int TYPE_EMAIL = 3;
  private final int TYPE_SELECT = 4;
  private final int TYPE_IMAGE = 5;
  private final int TYPE_PASSWORD = 6;
  /**
   * Image views take ids from 50 upward. buildForm does not reset this counter, so a rebuilt form
   * continues numbering from the last image id.
   */
  private int nextImageId = 50;
  AlertDialog progressDialog;
  String mamHost;
  String softToken;
  String event;
  String auditType;
  String authType;
  int startType = 0;
  /**
   * Maps each image view's id to the view. onActivityResult looks up the entry under
   * pendingImageKey to attach the captured photo.
   */
  private Map imageViews = new HashMap();
  String pendingData;
  String auditSid;
  int pendingImageKey = 0;
  boolean enabled = true;
  /**
   * Camera output file set by chooseImage. onActivityResult compresses it, and compressPhoto
   * deletes it afterwards.
   */
  File photoFile = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The launching intent may fix the orientation; otherwise the screen follows the user's
    // orientation preference.
    int orientation = getIntent().getIntExtra("Orientation",
        ActivityInfo.SCREEN_ORIENTATION_USER);
    // requestFeature has to run before setContentView, because Android rejects window features
    // once content has been added.
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    this.setRequestedOrientation(orientation);
    mamHost = ResoureFinder.getInstance().getString(this, "mam_host");
    this.softToken = getIntent().getStringExtra("SoftToken");
    this.auditType = getIntent().getStringExtra("auditType");
    this.authType = getIntent().getStringExtra("authType");
    this.startType = getIntent().getIntExtra("startType", 0);
    setContentView(EUExUtil.getResLayoutID("platform_mam_policyinfo_layout"));
    titleBackView = (ImageView) this.findViewById(EUExUtil.getResIdID("title_back_imageview"));
    titleBackView.setOnClickListener(new ResultOkClickListener(this));
    smsTextView = (TextView) this.findViewById(EUExUtil.getResIdID("sms_textView"));
    titleView = (TextView) this.findViewById(EUExUtil.getResIdID("title_textview"));
    formLayout = (RelativeLayout) this.findViewById(EUExUtil.getResIdID("formRelativeLayout"));
    activeButton = (Button) this.findViewById(EUExUtil.getResIdID("activeButton"));
    activeButton.setText("登录");
    activeButton.setOnClickListener(new LoginClickListener(this));
    verifyLayout = (RelativeLayout) this.findViewById(EUExUtil.getResIdID("lvRelativeLayout"));
    hintView = (TextView) this.findViewById(EUExUtil.getResIdID("lvRelative_textView"));
    // Texts for the code-entry area. showInputForm later swaps this area with the form and may
    // replace the hint text.
    hintView.setText("您主动提交的认证请在此输入管理员颁发的6位密码，完成认证确认");
    hintView.setTextColor(Color.parseColor("#000000"));
    codeEdit = (EditText) this.findViewById(EUExUtil.getResIdID("lvRelative_edittext"));
    codeEdit.setHint("请输入授权验证码");
    codeEdit.setHintTextColor(Color.parseColor("#004598"));
    submitButton = (Button) this.findViewById(EUExUtil.getResIdID("lvRelative_Button"));
    submitButton.setText("提交");
    submitButton.setOnClickListener(new VerifyCodeClickListener(this));
    // The extra must hold a "policy" title and, for any other policy than the SMS one, a "fields"
    // array. A missing or malformed extra ends in the catch below and leaves the screen without a
    // form.
    String json = getIntent().getStringExtra("json");
    try {
      JSONObject jsonObject = new JSONObject(json);
      String title = jsonObject.getString("policy");
      titleView.setText(title);
      // For the SMS policy no fields are built; only the explanatory text is shown.
      if ("SMS上报".equals(title)) {
        smsTextView.setVisibility(View.VISIBLE);
        smsTextView
            .setText("您选择了无账号绑定，仅可以使用移动"
                + "SMS。办公人员请使用系统账号登录，绑定了系统账号，您仍然可以使用移动SMS。要继续无账号绑定吗？"
                + "如果继续，请登录，否则请返回重新选择。");
      } else {
        JSONArray ids = jsonObject.getJSONArray("fields");
        buildForm(ids);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds formLayout from the field array, one row per entry: a label, an input chosen by
   * inputType to its right, then a 1dp separator before the next row. A JSON error such as a
   * missing inputLabel or inputName stops the loop at that entry. Rows built so far remain, and a
   * toast is shown.
   */
  private void buildForm(JSONArray ids) {
    try {
      // Clearing the views, the list and the id counter together keeps inputViews matched to the
      // rows on screen, so a rebuild cannot submit stale fields.
      formLayout.removeAllViews();
      inputViews.clear();
      nextViewId = 100;
      for (int i = 0; i < ids.length(); i++) {
        JSONObject config = ids.getJSONObject(i);
        LayoutParams viewWidthParms = new LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(50));
        int count = ids.length();
        // Ids chain the rows together. With two fields, label 0 gets id 100 and its separator 101
        // (below 100); label 1 then gets 102 and is placed below 101. The first row has no BELOW
        // rule and sits at the top.
        if (nextViewId != 100) {
          viewWidthParms.addRule(RelativeLayout.BELOW, nextViewId - 1);
        }
        TextView labelText = new TextView(this);
        labelText.setId(nextViewId);
        String labelValue = config.getString("inputLabel");
        labelText.setText(labelValue + ":");
        labelText.setTextColor(Color.parseColor("#C5C5C5"));
        labelText.setWidth(dpToPx(80));
        labelText.setGravity(Gravity.CENTER);
        formLayout.addView(labelText, viewWidthParms);
        LayoutParams editWidthParams = new LayoutParams(LayoutParams.FILL_PARENT, dpToPx(50));
        count = ids.length();
        editWidthParams.rightMargin = dpToPx(5);
        // The input fills the rest of the row to the right of its label and takes the same BELOW
        // rule, so both share one line.
        editWidthParams.addRule(RelativeLayout.RIGHT_OF, nextViewId);
        if (nextViewId != 100) {
          editWidthParams.addRule(RelativeLayout.BELOW, nextViewId - 1);
        }
        // In text-like inputs defaultValue becomes only the hint, not the text. An untouched field
        // therefore still counts as empty in submitForm. For selects it is compared with each
        // option.
        String defaultValue = "";
        if (config.has("defaultValue")) {
          defaultValue = config.getString("defaultValue");
        }
        // An unknown inputType falls through to default. That row still gets its label and
        // separator but adds nothing to inputViews.
        switch (config.getInt("inputType")) {
          case TYPE_TEXT: {
            EditText edit = new EditText(this);
            edit.setHintTextColor(Color.parseColor("#004598"));
            edit.setBackgroundDrawable(null);
            // Tag layout is type;inputName;label, which submitForm splits on ';' into its three
            // parts.
            edit.setTag(TYPE_TEXT + ";" + config.getString("inputName") + ";" + labelValue);
            edit.setSingleLine();
            edit.setHint(defaultValue);
            formLayout.addView(edit, editWidthParams);
            inputViews.add(edit);
          }
            break;
          case TYPE_NUMBER: {
            EditText edit = new EditText(this);
            edit.setHintTextColor(Color.parseColor("#004598"));
            edit.setBackgroundDrawable(null);
            edit.setTag(TYPE_NUMBER + ";" + config.getString("inputName") + ";" + labelValue);
            edit.setSingleLine();
            edit.setHint(defaultValue);
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            formLayout.addView(edit, editWidthParams);
            inputViews.add(edit);
          }
            break;
          case TYPE_PASSWORD: {
            EditText edit = new EditText(this);
            edit.setHintTextColor(Color.parseColor("#004598"));
            edit.setBackgroundDrawable(null);
            edit.setTag(TYPE_TEXT + ";" + config.getString("inputName") + ";" + labelValue);
            edit.setSingleLine();
            edit.setHint(defaultValue);
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            formLayout.addView(edit, editWidthParams);
            inputViews.add(edit);
          }
            break;
          case TYPE_PHONE: {
            EditText edit = new EditText(this);
            edit.setHintTextColor(Color.parseColor("#004598"));
            edit.setBackgroundDrawable(null);
            edit.setTag(TYPE_PHONE + ";" + config.getString("inputName") + ";" + labelValue);
            edit.setSingleLine();
            edit.setHint(defaultValue);
            edit.setInputType(InputType.TYPE_CLASS_PHONE);
            formLayout.addView(edit, editWidthParams);
            inputViews.add(edit);
          }
            break;
          case TYPE_EMAIL: {
            EditText edit = new EditText(this);
            edit.setHintTextColor(Color.parseColor("#004598"));
            edit.setBackgroundDrawable(null);
            edit.setTag(TYPE_EMAIL + ";" + config.getString("inputName") + ";" + labelValue);
            edit.setSingleLine();
            edit.setHint(defaultValue);
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            formLayout.addView(edit, editWidthParams);
            inputViews.add(edit);
          }
            break;
          case TYPE_SELECT:
            // optionsList is parsed by hand. For example, ["A","B"] loses its quotes to become
            // [A,B], loses its first and last character to become A,B, and then splits into A and
            // B.
            String optionListStr = config.getString("optionsList");
            // An empty optionsList adds no spinner, so that row shows only a label and submits
            // nothing.
            if (!TextUtils.isEmpty(optionListStr)) {
              ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                  android.R.layout.simple_spinner_item);
              adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              optionListStr = optionListStr.replaceAll("\"", "");
              optionListStr = optionListStr.substring(1, optionListStr.length() - 1);
              String[] options = optionListStr.split(",");
              Spinner edit = new Spinner(this);
              edit.setAdapter(adapter);
              edit.setTag(TYPE_SELECT + ";" + config.getString("inputName") + ";" + labelValue);
              for (int j = 0; j < options.length; j++) {
                if (options[j].equals(defaultValue)) {
                  edit.setSelection(j);
                }
                adapter.add(options[j]);
              }
              formLayout.addView(edit, editWidthParams);
              inputViews.add(edit);
            }
            break;
          case TYPE_IMAGE:
            // Image rows carry no type code. Their tag starts as inputName;label, and
            // onActivityResult later appends the photo path as a third part.
            ImageView imgView = new ImageView(this);
            imgView.setId(nextImageId);
            imgView.setOnClickListener(new ViewIdClickListener(this));
            formLayout.addView(imgView, editWidthParams);
            imageViews.put(nextImageId, imgView);
            imgView.setTag(config.getString("inputName") + ";" + labelValue);
            inputViews.add(imgView);
            nextImageId++;
            break;
          default:
            break;
        }
        // No separator follows the last row. The extra increment gives the next label an id one
        // above its separator.
        if (i != ids.length() - 1) {
          nextViewId++;
          ImageView line = new ImageView(this);
          line.setId(nextViewId);
          line.setBackgroundColor(Color.parseColor("#C5C5C5"));
          LayoutParams lineParams = new LayoutParams(LayoutParams.FILL_PARENT, dpToPx(1));
          lineParams.rightMargin = 0;
          lineParams.leftMargin = 0;
          lineParams.addRule(RelativeLayout.BELOW, nextViewId - 1);
          formLayout.addView(line, lineParams);
        }
        nextViewId++;
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
    }
    // The rounded background is applied only when at least one field was listed.
    if (ids.length() > 0) {
      formLayout.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_login_bg_shape"));
    }
  }

  private int dpToPx(int dp) {
    // Truncates toward zero. For example, 50dp at density 1.5 gives 75px.
    return (int) (dp * getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed capture leaves the image view and its tag unchanged.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    String path = compressPhoto(photoFile);
    if (TextUtils.isEmpty(path)) {
      Toast.makeText(this, "未知错误，请重新选择", Toast.LENGTH_LONG).show();
      return;
    }
    // The compressed path becomes the third ';' part of the tag, which submitForm requires before
    // it accepts an image field. The photo is also shown as the view's background.
    String tag = ((ImageView) imageViews.get(pendingImageKey)).getTag() + ";"
        + path;
    ((ImageView) imageViews.get(pendingImageKey)).setTag(tag);
    ((ImageView) imageViews.get(pendingImageKey))
        .setBackgroundDrawable(new BitmapDrawable(loadBitmap(path)));
  }

  /**
   * 压缩图片。
   */
  private static String compressPhoto(File _rawImageFile) {
    // The output file goes in the widget's photo folder, named "scan" plus a yyyyMMddHHmmss
    // timestamp plus ".jpg".
    StringBuilder strBuilder = new StringBuilder(String.valueOf(DataServiceConfig.widgetData
        .m_widgetPath));
    Date now = new Date();
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
        "yyyyMMddHHmmss");
    strBuilder.append("photo/").append("scan")
        .append(simpleDateFormat.format(now)).append(".jpg");
    String scale_image_path = strBuilder.toString();

    int width = 0;
    int height = 0;
    Bitmap scaleBitmap = null;

    Options opts = new Options();
    // This first decode reads only the dimensions into opts and allocates no pixels.
    opts.inJustDecodeBounds = true;

    BitmapFactory.decodeFile(_rawImageFile.getAbsolutePath(), opts);
    width = opts.outWidth;
    height = opts.outHeight;

    // The larger side picks the sample size. For example, 4000x3000 gives 4, 3000x2000 gives 3,
    // 1600x1200 gives 2, and 1200x1200 gives 1, since each limit must be exceeded.
    if (width > 3600 || height > 3600) {
      opts.inSampleSize = 4;
    } else if (width > 2500 || height > 2500) {
      opts.inSampleSize = 3;
    } else if (width > 1200 || height > 1200) {
      opts.inSampleSize = 2;
    } else {
      opts.inSampleSize = 1;
    }

    opts.inPurgeable = true;
    opts.inInputShareable = true;
    // Switching inJustDecodeBounds back off makes the second decode produce real pixels at the
    // chosen sample size.
    opts.inJustDecodeBounds = false;

    scaleBitmap = BitmapFactory.decodeFile(
        _rawImageFile.getAbsolutePath(), opts);

    File scale_image = null;
    scale_image = new File(scale_image_path);

    BufferedOutputStream bos = null;

    try {
      bos = new BufferedOutputStream(new FileOutputStream(scale_image));

      // The image is written as JPEG at quality 97. Any exception here, including one caused by a
      // null bitmap from the decode, makes the method return null, and onActivityResult turns that
      // into a toast.
      scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 97, bos);
      bos.flush();
      bos.close();
    } catch (Exception e) {
      scale_image_path = null;
    } finally {
      if (bos != null) {
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (scaleBitmap != null) {
        scaleBitmap.recycle();
      }

      // The raw camera file is deleted whether compression succeeded or not, so after a failure
      // the photo must be taken again.
      _rawImageFile.delete();
      System.gc();
    }
    return scale_image_path;
  }

  /**
   * 获取图片Bitmap
   */
  private static Bitmap loadBitmap(String imageFile) {
    // Returns null for an empty path, a missing file, a directory, or data that cannot be decoded.
    // The stream is closed in every case.
    if (imageFile == null || imageFile.length() == 0) {
      return null;
    }

    File f = new File(imageFile);
    if (!f.exists() || f.isDirectory()) {
      return null;
    }

    FileInputStream fis = null;
    Bitmap tempBitmap = null;

    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inInputShareable = true;
    opts.inPurgeable = true;

    try {
      fis = new FileInputStream(f);
      tempBitmap = BitmapFactory.decodeStream(fis, null, opts);
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return tempBitmap;
  }

  /**
   * 切换表单与验证码输入区域
   */
  static void showInputForm(PolicyInfoActivity activity, boolean show, boolean numberOnly,
      String hint) {
    // When show is true, the form and login button are hidden and the code entry is shown with the
    // given hint; numberOnly switches it to a numeric keyboard. When show is false, the form comes
    // back and the code area is hidden.
    if (show) {
      activity.formLayout.setVisibility(View.GONE);
      activity.activeButton.setVisibility(View.GONE);
      activity.verifyLayout.setVisibility(View.VISIBLE);
      if (numberOnly) {
        activity.codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
      } else {
        activity.codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
      }
      activity.hintView.setText(hint);
      return;
    }
    activity.formLayout.setVisibility(View.VISIBLE);
    activity.activeButton.setVisibility(View.VISIBLE);
    activity.verifyLayout.setVisibility(View.GONE);
  }

  /**
   * 校验表单内容，保存后提交
   */
  static void submitForm(PolicyInfoActivity activity) {
    // Validation stops at the first empty or badly formatted field, shows a toast, and then
    // neither saves nor sends anything.
    boolean valid = true;
    List params = new ArrayList();
    Map images = new HashMap();
    JSONObject formInfo = new JSONObject();
    try {
      for (View view : (List<View>) activity.inputViews) {
        // Every view in inputViews is expected to hold a String tag; a null tag throws and ends in
        // the catch below.
        String[] tagParts = ((String) view.getTag()).split(";");
        if (view instanceof EditText) {
          String value = ((EditText) view).getText().toString();
          if (TextUtils.isEmpty(value)) {
            // The label in the message has runs of ASCII spaces and full-width spaces removed.
            Toast.makeText(activity,
                tagParts[2].replaceAll(" +", "").replaceAll("\u3000+", "") + "不能为空!",
                Toast.LENGTH_LONG).show();
            return;
          }
          // The tag's first part selects the check: 1 allows digits only, 2 a mobile number, and 3
          // an email address. Code 0 is checked only for emptiness.
          switch (Integer.parseInt(tagParts[0])) {
            case 1:
              if (!Pattern.compile("[0-9]*").matcher(value).matches()) {
                valid = false;
                Toast.makeText(activity, tagParts[2] + "必须为数字!",
                    Toast.LENGTH_LONG).show();
              }
              break;
            case 2:
              // Accepts exactly 11 digits: 13 and any digit, 15 and a digit other than 4, or 18
              // and one of the listed digits, then eight more digits.
              if (!Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")
                  .matcher(value).matches()) {
                valid = false;
                Toast.makeText(activity, tagParts[2] + "不是有效的手机号码!",
                    Toast.LENGTH_LONG).show();
              }
              break;
            case 3:
              // The local part is alphanumeric runs, optionally joined by a separator and ending
              // in an alphanumeric character. It is followed by @, one or more dot-terminated
              // labels, and at least two letters at the end.
              if (!value.matches(
                  "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
                valid = false;
                Toast.makeText(activity, tagParts[2] + "不是有效的邮箱地址!",
                    Toast.LENGTH_LONG).show();
              }
              break;
            default:
              break;
          }
          if (!valid) {
            return;
          }
          params.add(new BasicNameValuePair(tagParts[1], value));
          formInfo.put(tagParts[1], value);
        } else if (view instanceof ImageView) {
          String[] imageParts = ((String) view.getTag()).split(";");
          // Two parts means onActivityResult has not yet appended a path, so the field is reported
          // by its label.
          if (imageParts.length <= 2) {
            Toast.makeText(activity, imageParts[1] + "不是有效的图片地址!",
                Toast.LENGTH_LONG).show();
            return;
          }
          images.put(imageParts[0], imageParts[2]);
        } else {
          params.add(new BasicNameValuePair(tagParts[1],
              (String) ((Spinner) view).getSelectedItem()));
          formInfo.put(tagParts[1], (String) ((Spinner) view).getSelectedItem());
        }
      }
      // The policy title is sent as policyName and stored in formInfo under authPolicy.
      params.add(new BasicNameValuePair("policyName", activity.titleView.getText().toString()));
      formInfo.put("authPolicy", activity.titleView.getText().toString());
      // formInfo is committed before the request task starts, so it is stored even if the request
      // later fails.
      SharedPreferences.Editor editor = activity.getSharedPreferences("mamStatus",
          Context.MODE_PRIVATE).edit();
      editor.putString("formInfo", formInfo.toString());
      editor.commit();
      if (params.size() != 0) {
        new AuditInfoTask(activity, params).execute(new String[0]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static void verifyCode(PolicyInfoActivity activity, String code) {
    // The code is handed to VerifyCodeTask unchanged; no local check is made here.
    new VerifyCodeTask(activity, code).execute(new String[0]);
  }

  /**
   * 内存与存储卡可用时打开相机拍照
   */
  static void chooseImage(PolicyInfoActivity activity) {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
        .getMemoryInfo(memoryInfo);
    // The camera opens only if the system is not in a low-memory state and reports at least
    // 31,000,000 bytes available. Otherwise the user gets a toast and a garbage collection is
    // requested.
    if (!memoryInfo.lowMemory && memoryInfo.availMem >= 31000000L) {
      if (BUtility.sdCardIsWork()) {
        // The camera writes the full-size photo to demo.jpg at the storage card root, replacing
        // any earlier one. onActivityResult finds it through photoFile.
        activity.photoFile = new File(BUtility.getSdCardRootPath() + "demo.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.photoFile));
        activity.startActivityForResult(intent, 20000);
        return;
      }
      Toast.makeText(activity,
          ResoureFinder.getInstance().getString(activity, "error_sdcard_is_not_available"),
          Toast.LENGTH_SHORT).show();
      return;
    }
    Toast.makeText(activity, "内存不足,无法打开相机", Toast.LENGTH_LONG).show();
    Runtime.getRuntime().gc();
  }

  static void showProgress(PolicyInfoActivity activity, String message) {
    // A null or empty message falls back to a generic loading text.
    View view = LayoutInflater.from(activity).inflate(
        EUExUtil.getResLayoutID("platform_mam_progress_dialog_layout"), null);
    ((TextView) view.findViewById(EUExUtil.getResIdID("mam_progress_dialog_text")))
        .setText(TextUtils.isEmpty(message) ? "正在加载中,请稍候..." : message);
    // The dialog cannot be cancelled, and it is kept in progressDialog, replacing any earlier
    // reference there.
    activity.progressDialog = new AlertDialog.Builder(activity).create();
    activity.progressDialog.setView(view);
    activity.progressDialog.setCancelable(false);
    activity.progressDialog.setOnKeyListener(new SearchKeyBlocker(activity));
    activity.progressDialog.show();
  }

  static void saveAuditSid(PolicyInfoActivity activity, String auditSid) {
    // Stored under auditSid in mamStatus, where getTermId reads it back.
    SharedPreferences.Editor editor = activity.getSharedPreferences("mamStatus",
        Context.MODE_PRIVATE).edit();
    editor.putString("auditSid", auditSid);
    editor.commit();
  }

  static void showDialog(PolicyInfoActivity activity, String message, int code) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The dialog has one OK button and cannot be dismissed otherwise; code is passed to
    // ClearInputClickListener.
    builder.setMessage(message).setCancelable(false)
        .setPositiveButton("确定", new ClearInputClickListener(activity, code));
    builder.show();
  }

  static void setAuthStep(PolicyInfoActivity activity, int status, String accessToken) {
    SharedPreferences.Editor editor = activity.getSharedPreferences("mamStatus",
        Context.MODE_PRIVATE).edit();
    editor.putInt("status", status);
    // status is always written, but accessToken only when non-empty, so a null or empty token
    // keeps the one getAuthKey already returns.
    if (!TextUtils.isEmpty(accessToken)) {
      editor.putString("accessToken", accessToken);
    }
    editor.commit();
  }

  static void onAuthSuccess(PolicyInfoActivity activity) {
    // The refresh button in showAuditDialog also calls this, so each tap starts a new AuthSidTask.
    new AuthSidTask(activity).execute(new String[0]);
  }

  static String getTermId(PolicyInfoActivity activity) {
    // Returns null until saveAuditSid has stored a value.
    return activity.getSharedPreferences("mamStatus", Context.MODE_PRIVATE)
        .getString("auditSid", null);
  }

  /**
   * 状态为2时额外显示取消按钮
   */
  static void showResultDialog(PolicyInfoActivity activity, String message, int status,
      String data) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The OK button passes status and data to DialogActionClickListener, and only status 2 adds a
    // second button.
    builder.setMessage(message).setCancelable(false)
        .setPositiveButton("确定", new DialogActionClickListener(activity, status, data));
    if (status == 2) {
      builder.setNegativeButton("取消", new ExitDialogClickListener(activity));
    }
    builder.show();
  }

  /**
   * 等待管理员审核：“刷新”再次查询认证状态，“取消”退出认证
   */
  static void showAuditDialog(final PolicyInfoActivity activity) {
    // The dialog cannot be dismissed except through its two buttons; refresh repeats the status
    // query through onAuthSuccess.
    new AlertDialog.Builder(activity).setMessage("您的认证申请正在等待管理员审核，审核通过后请点击刷新。")
        .setCancelable(false)
        .setPositiveButton("刷新", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            onAuthSuccess(activity);
          }
        }).setNegativeButton("取消", new ExitDialogClickListener(activity)).show();
  }

  static void pollToken(PolicyInfoActivity activity) {
    // Each call starts a new AccessTokenPollTask.
    new AccessTokenPollTask(activity).execute(new String[0]);
  }

  static void finishWithCancelResult(PolicyInfoActivity activity) {
    Intent intent = new Intent();
    // Cancellation is reported as RESULT_OK with result -2 in the extras, so the caller must read
    // the extra rather than the result code.
    intent.putExtra("result", -2);
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }

  static String getAuthKey(PolicyInfoActivity activity) {
    // Returns null until setAuthStep has stored a non-empty token.
    return activity.getSharedPreferences("mamStatus", Context.MODE_PRIVATE)
        .getString("accessToken", null);
  }

  static void saveAuthSid(PolicyInfoActivity activity, String authorizeId) {
    SharedPreferences.Editor editor = activity.getSharedPreferences("mamStatus",
        Context.MODE_PRIVATE).edit();
    // The key is authorizeID, which is separate from the auditSid key, so readers must use this
    // exact spelling.
    editor.putString("authorizeID", authorizeId);
    editor.commit();
  }

  static boolean shouldDelay(PolicyInfoActivity activity) {
    // Reads the same "Waitting" key that setWaiting writes, defaulting to false when nothing has
    // been stored.
    return activity.getSharedPreferences("mamStatus", Context.MODE_PRIVATE)
        .getBoolean("Waitting", false);
  }

  static void setWaiting(PolicyInfoActivity activity, boolean waiting) {
    SharedPreferences.Editor editor = activity.getSharedPreferences("mamStatus",
        Context.MODE_PRIVATE).edit();
    editor.putBoolean("Waitting", waiting);
    editor.commit();
  }

}
