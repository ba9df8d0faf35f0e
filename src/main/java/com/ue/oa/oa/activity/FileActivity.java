/*
 * Hosts a FileFragment in the shared content layout and passes back the results of screens it
 * started: a picked file goes to the fragment's upload, a picked photo to the input view, and a
 * chosen download entry to AttachmentHelper with this screen's ARGUMENTS extras. Back first closes
 * the attachment panel or the input view, and closes the activity only when both are gone.
 */
package com.ue.oa.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.chat.util.UriUtils;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.oa.oa.fragment.FileFragment;
import com.ue.oa.util.AttachmentHelper;
import com.ue.oa.util.ResourceUtils;

public class FileActivity extends BaseActivity {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private FileFragment fileFragment;
	private InputView inputView;
	private View attachmentView;	// 添加附件
	/**
	 * Taken from the ARGUMENTS bundle in init and used only for attachment downloads.
	 */
	private Bundle requestExtras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileFragment = new FileFragment();
		super.setContentView(utils.getLayoutId(R.layout.common_activity_content),
				utils.getViewId(R.id.content), fileFragment);
		init();
	}
	
	private void init(){
		requestExtras = getIntent().getBundleExtra("ARGUMENTS");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The input view is looked up again on every callback instead of being cached, and only
		// request 97 uses it.
		inputView = (InputView) findViewById(utils.getViewId(R.id.input_view));

		if (resultCode == RESULT_OK) {
			// Request codes: 99 gives a file-browser path for upload, 97 a photo URI turned into a
			// path, 96 only shows a toast, 93 a download description. All of them except 96 expect
			// non-null result data.
			if (requestCode == 99) {
				String filePath = data
						.getStringExtra("com.ue.asf.filebrowser.filePathRet");
				fileFragment.doUpload(filePath);
			} else if (requestCode == 97) {
				String filePathfrommy = UriUtils.getPath(this,data);
				inputView.doUploadPhoto(filePathfrommy);
			} else if (requestCode == 96) {
				Toast.makeText(this, "FileActivity", Toast.LENGTH_LONG).show();
			} else if (requestCode == 93) {

				Bundle extras = data
						.getBundleExtra("com.ue.asf.filebrowser.bundleKey");
				String saveDirectory = null;
				String downloadUrl = null;
				String fileName = null;
				if (extras != null) {
					saveDirectory = extras
							.getString("DIRECTORY");
					downloadUrl = extras
							.getString("DOWNLOAD_URL");
					fileName = extras
							.getString("FILE_NAME");
				}

				// A slash is appended only to a non-empty directory: "/sdcard/docs" becomes
				// "/sdcard/docs/", while null or "" is passed unchanged.
				if (saveDirectory != null && !"".equals(saveDirectory)) {
					saveDirectory += "/";
				}

				AttachmentHelper.download(fileName, downloadUrl,
						saveDirectory, false, FileActivity.this, requestExtras);
			}
		}
	}
	/**
	 * Back is handled in this order: both panels gone finishes the activity; an open attachment
	 * panel is hidden; an open input view first leaves delete mode (consuming the key), and
	 * otherwise is hidden. An input view that is INVISIBLE, neither GONE nor VISIBLE, falls
	 * through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		inputView = (InputView) findViewById(utils.getViewId(R.id.input_view));
		attachmentView = findViewById(utils.getViewId(R.id.attachment));

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回时若撰写意见和添加附件都不可见，关闭页面
			if (inputView.getVisibility() == View.GONE
					&& attachmentView.getVisibility() == View.GONE) {
				finish();
				return false;
			} else if (attachmentView.getVisibility() == View.VISIBLE) {
				attachmentView.setVisibility(View.GONE);
				return false;
			} else if (inputView.getVisibility() == View.VISIBLE) {
				if (inputView.getIsDelete()) {
					inputView.hideDeleteImg();
					return true;
				}

				// 隐藏撰写视图
				inputView.setVisibility(View.GONE);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds nothing beyond the base onDestroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
