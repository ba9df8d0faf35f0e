/*
 * Lets the signed-in user view and edit their profile: name, avatar, a short number or mobile
 * number depending on feature flags, fixed phone and signature. The header avatar opens a popup
 * menu for camera or gallery. Either choice leads to CropImageActivity, and the cropped file is
 * uploaded through the task queue. Text fields are edited in ChangeDataActivity and re-read from
 * the shared UserData on every resume.
 */
package com.ue.oa.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.util.IntentHelper;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.CropImageActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.ResourceUtils;

import xsf.Result;

public class UserDataActivity extends FragmentActivity implements View.OnClickListener {
	private TextView nameTextView;
	private TextView shortNumberTextView;
	private TextView fixedPhoneTextView;
	private TextView signatureTextView;

	private TextView phoneName;

	private ImageView userImage;

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private UserData user;
	private UserIconDownload userIcon;
	private PopupWindow popupWindow;

	/**
	 * Request code for the gallery pick; onActivityResult matches on it.
	 */
	private static final int PICK_IMAGE = 1001;

	/**
	 * Set when the camera is chosen and read when a camera result returns; if it is null, no crop
	 * is started.
	 */
	private Uri cameraUri;
	private TaskQueueExecutor taskQueueExecutor;

	/**
	 * Path of the cropped image. upload writes it, the task's doing() uploads it and loadData
	 * decodes it for display.
	 */
	private String filePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.setting_person_data));

		userIcon = new UserIconDownload(this);
		taskQueueExecutor = TaskQueueExecutor.getInstance();

		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(utils.getLayoutId(R.layout.user_popup_menu), null);
		// The popup is 200dp wide and as tall as its items need.
		popupWindow = new PopupWindow(view, DensityUtils.dip2px(this, 200), ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		// Dismiss the popup menu when touched outside of it
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming outside touches closes the menu; other events return false so taps on
				// menu items still reach their listeners.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// This is the application's shared UserData, so refresh shows edits made elsewhere without
		// reloading anything here.
		user = ((OAApplication) getApplication()).getUserData();

		initializeUI();

		View shortNumber = findViewById(utils.getViewId(R.id.shortNumber));
		shortNumber.setOnClickListener(this);
		View fixedPhone = findViewById(utils.getViewId(R.id.fixedPhone));
		fixedPhone.setOnClickListener(this);
		View signatureItem = findViewById(utils.getViewId(R.id.signature));
		signatureItem.setOnClickListener(this);

		// The camera and photo items live in the inflated popup view, not the activity layout, so
		// they are looked up on that view.
		View popMenuCamera = view.findViewById(utils.getViewId(R.id.popMenuCamera));
		popMenuCamera.setOnClickListener(this);
		View popMenuPhoto = view.findViewById(utils.getViewId(R.id.popMenuPhoto));
		popMenuPhoto.setOnClickListener(this);
	}

	private void initializeUI() {
		View backView = findViewById(utils.getViewId(R.id.titlebar_back));
		backView.setOnClickListener(this);
		TextView textView = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		textView.setText(utils.getStringId(R.string.title_user_data));

		userImage = (ImageView) findViewById(utils.getViewId(R.id.userImage));
		userImage.setOnClickListener(this);
		
		// The avatar URL is USER_ICON_URL plus the user id plus ".jpg". For example, user id 42
		// gives USER_ICON_URL + "42.jpg".
		String url = new StringBuilder().append(user.getUserId()).append(".jpg").toString();
		userIcon.display(userImage, new StringBuilder().append(OAApplication.USER_ICON_URL).append(url).toString());

		nameTextView = (TextView) findViewById(utils.getViewId(R.id.nameTextView));
		shortNumberTextView = (TextView) findViewById(utils.getViewId(R.id.shortNumberTextView));
		phoneName = (TextView) findViewById(utils.getViewId(R.id.shortNumberItem));
		// When either flag is set, this row shows the mobile number instead. refresh and onClick
		// test the same flags, so the label, the value and the editor stay in step.
		if (Feature.DOT_NET || Feature.FEATURE_FIXED_PHONE) {
			phoneName.setText("手机号");
			shortNumberTextView.setHint("请输入手机号");
		}
		fixedPhoneTextView = (TextView) findViewById(utils.getViewId(R.id.fixedPhoneTextView));
		signatureTextView = (TextView) findViewById(utils.getViewId(R.id.signatureTextView));

		// Only the name is set once. The editable fields are filled by refresh.
		nameTextView.setText(user.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume brings back values changed in ChangeDataActivity.
		refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		}
		else if (v.getId() == utils.getViewId(R.id.userImage)) {
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				else {
					// A -110dp offset moves the dropdown to the left of the avatar it is anchored
					// to.
					int xoff = -DensityUtils.dip2px(this, 110);
					popupWindow.showAsDropDown(v, xoff, 0);
				}
			}
		}
		else if (v.getId() == utils.getViewId(R.id.popMenuCamera)) {
			popupWindow.dismiss();
			// The returned URI is kept so the camera result can find the captured file.
			cameraUri = IntentHelper.camera(this);
		}
		else if (v.getId() == utils.getViewId(R.id.popMenuPhoto)) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PICK_IMAGE);
			popupWindow.dismiss();
		}
		else if (v.getId() == utils.getViewId(R.id.shortNumber)) {
			// The "item" extra names the field the editor changes. The titlebar, title and hint
			// extras only label the editor screen.
			Intent intent = new Intent();
			if (Feature.DOT_NET || Feature.FEATURE_FIXED_PHONE) {
				intent.putExtra("titlebar", "修改手机号");
				intent.putExtra("title", "手机号");
				intent.putExtra("item", "mobile");
				intent.putExtra("hint", "请输入手机号");
			}
			else {
				intent.putExtra("titlebar", "修改短号");
				intent.putExtra("title", "短号");
				intent.putExtra("item", "shortNumber");
				intent.putExtra("hint", "请输入短号");
			}
			intent.setClass(this, ChangeDataActivity.class);
			startActivity(intent);
		}
		else if (v.getId() == utils.getViewId(R.id.fixedPhone)) {
			Intent intent = new Intent();
			intent.putExtra("titlebar", "修改固话");
			intent.putExtra("title", "固话");
			intent.putExtra("item", "fixed_telephone");
			intent.putExtra("hint", "请输入固话");
			intent.setClass(this, ChangeDataActivity.class);
			startActivity(intent);
		}
		else if (v.getId() == utils.getViewId(R.id.signature)) {
			Intent intent = new Intent();
			intent.putExtra("titlebar", "个性签名");
			intent.putExtra("title", "个性签名");
			intent.putExtra("item", "signature");
			intent.putExtra("hint", "输入个性签名，方便与他人沟通");
			intent.setClass(this, ChangeDataActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancel, are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PICK_IMAGE) {
				// The gallery URI is resolved to a file path by reading the DATA column of the
				// first row.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imagePath = cursor.getString(columnIndex);
				cursor.close();
				crop(imagePath);
			}
			else if (requestCode == 10022) {
				if (cameraUri != null) {
					crop(cameraUri.getPath());
				}
			}
			else if (requestCode == 10023) {
				if (cameraUri != null) {
					crop(cameraUri.getPath());
				}
			}
			else if (requestCode == 2) {
				String path = data.getStringExtra("PATH");
				upload(path);
			}
		}
	}

	/**
	 * Every image source ends here. The crop screen runs under request code 2, which passes the
	 * cropped file on to upload.
	 */
	private void crop(String filePath) {
		Intent intent = new Intent();
		intent.putExtra("PATH", filePath);
		intent.setClass(this, CropImageActivity.class);
		startActivityForResult(intent, 2);
	}

	private void refresh() {
		if (!Feature.DOT_NET && !Feature.FEATURE_FIXED_PHONE) {
			shortNumberTextView.setText(user.getShortNum());
		}
		else {
			shortNumberTextView.setText(user.getPhone());
		}
		fixedPhoneTextView.setText(user.getFixedPhone());
		// An empty signature shows the hint. The text is still set afterwards, so the hint only
		// shows while the field is empty.
		if ("".equalsIgnoreCase(user.getSignature())) {
			signatureTextView.setHint("输入个性签名，方便与他人沟通");
		}
		signatureTextView.setText(user.getSignature());
	}

	/**
	 * doing() keeps the upload result in doResult, and update() hands that value to loadData
	 * instead of its own parameter, so update must run after doing.
	 */
	private TaskItem uploadImageTaskItem = new TaskItem() {
		private Result doResult;

		@Override
		public void update(Result result) {
			loadData(doResult);
		}

		@Override
		public void doing() {
			doResult = EzwebClient.uploadHeadPhoto(UserDataActivity.this, filePath);
		}
	};

	/**
	 * The path is stored before the task is queued because doing() reads the field, not an
	 * argument.
	 */
	private void upload(String filePath) {
		this.filePath = filePath;
		taskQueueExecutor.execute(uploadImageTaskItem);
	}

	/**
	 * On success the local cropped file is shown directly, so the avatar is not downloaded again.
	 */
	public void loadData(Result result) {
		if (result.getResult()) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			userImage.setImageBitmap(bitmap);
			userImage.invalidate();
			Toast.makeText(this, "头像修改成功", Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}

}
