/*
 * Shows an approval form inside an XFormTabFragment and runs background task items for it on a
 * shared TaskPoolExecutor. onCreate reads the form parameters from the launching intent before it
 * creates the fragment and queues the history-save task, because that task needs those parameters.
 * Results from other screens come back through onActivityResult, which switches on the request
 * code to upload a file or photo, apply a user selection, download an attachment, close the screen
 * or refresh the form. The public methods pass tab and button changes on to the fragment, and do
 * nothing if the fragment does not exist yet.
 */
package com.ue.oa.xform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.chat.util.UriUtils;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.AttachmentHelper;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.fragment.XFormFormFragment;
import com.ue.oa.xform.fragment.XFormTabFragment;
import com.ue.oa.xform.misc.XFormHelper;
import com.ue.oa.xform.task.XFormAgentTaskItem;
import com.ue.oa.xform.task.XFormHistoryTaskItem;
import com.ue.oa.xform.task.XFormOpinionFileTaskItem;
import com.ue.oa.xform.task.XFormPartReviewTaskItem;
import com.ue.oa.xform.task.XFormUploadTaskItem;

import java.util.ArrayList;

import xsf.util.StringHelper;

public class XFormActivity extends BaseActivity {
	/**
	 * Shared singleton executor. Every upload, agent, part-review and history task item is
	 * submitted to it.
	 */
	private TaskPoolExecutor taskExecutor;
	/**
	 * The "ARGUMENTS" bundle from the launching intent. It is handed unchanged to each task item
	 * and to the attachment download.
	 */
	private Bundle requestExtras;
	/**
	 * The "XFORM_PARAMS" bundle after preprocessing. When the intent lacks it, this is null and
	 * instanceId, pid, pnid, type and signMeeting keep their earlier values.
	 */
	private Bundle xformParams;
	private String instanceId;
	private String pid;
	private String pnid;
	private String type;
	/**
	 * When true, a user-selection result (request code 100) makes the first selected user the
	 * meeting agent instead of going to the form.
	 */
	private boolean signMeeting;
	private XFormTabFragment tabFragment;
	/**
	 * Filled from a file-browser result (request code 99) before uploadFile or uploadOpinionFile
	 * reads it.
	 */
	private String wordpath;
	private String uploadType;
	private String fileType;
	private XFormUploadTaskItem fileTaskItem;
	private XFormOpinionFileTaskItem OpinionFileTaskItem;
	private ResourceUtils utils = ResourceUtils.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content));
		
		taskExecutor = TaskPoolExecutor.getInstance();
		// Must run before the fragment and the history task are created, since both depend on
		// xformParams and requestExtras.
		initParameters();
		tabFragment = new XFormTabFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(utils.getViewId(R.id.content), tabFragment);
		fragmentTransaction.commit();
		
		// 保存审批记录
		this.saveXFormHistory();
	}

	/**
	 * 保存审批记录
	 */
	private void saveXFormHistory() {
		XFormHistoryTaskItem historyTaskItem = new XFormHistoryTaskItem(this, xformParams, requestExtras);
		taskExecutor.execute(historyTaskItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results are handled here, but every result still reaches super at the
		// end.
		if (resultCode == RESULT_OK) {
			if (requestCode == 99) {
				wordpath = intent.getStringExtra("com.ue.asf.filebrowser.filePathRet");
				Bundle bundle = intent.getBundleExtra("UPLOAD_PARAMS");
				// The presence of UPLOAD_PARAMS decides the route: with it, an attachment upload
				// that checks the file type; without it, an opinion-file upload.
				if (bundle != null) {
					uploadType = bundle.getString("TYPE");
					fileType = bundle.getString("FILETYPE");
					uploadFile();
				}else{
					uploadOpinionFile();
				}
            } else if (requestCode == 97) {
            	InputView inputView = (InputView)findViewById(utils.getViewId(R.id.input_view));
            	String path = UriUtils.getPath(XFormActivity.this, intent);
            	inputView.doUploadPhoto(path);
            } else if (requestCode == 96) {
            	InputView view = (InputView)findViewById(utils.getViewId(R.id.input_view));
            	Toast.makeText(this, "XFormActivity", Toast.LENGTH_LONG).show();
            } else if (requestCode == 100) {
				ArrayList<User> users = intent.getParcelableArrayListExtra("SELECTED_USERS");
				Bundle extras = intent.getBundleExtra("USER_EXTRA_PARAMS");
				// If USER_EXTRA_PARAMS is missing, the selected users are dropped.
				if (extras != null) {
					if (signMeeting) {
						setMeetingAgent(users);
					}
					else {
						// Missing INFO_ID and OPERATION_TYPE fall back to "", so a part review is
						// still sent.
						if (extras.getBoolean("IS_PART_REVIEW", false)) {
							partReview(extras.getString("INFO_ID", ""), users, extras.getString("OPERATION_TYPE", ""));
						}
						else {
							String controlId = extras.getString("CONTROL_ID");
							// The selection is handed back to the form control named by
							// CONTROL_ID, with the users as JSON.
							tabFragment.afterUserSelect(controlId, UserUtils.toJSON(users));
						}
					}
				}
			}
			else if(requestCode == 93){
				
				Bundle bundle = intent.getBundleExtra("com.ue.asf.filebrowser.bundleKey");
				String directory=null,downloadUrl=null,fileName=null;
				if(bundle!=null){
					 directory = bundle.getString("DIRECTORY");
					 downloadUrl = bundle.getString("DOWNLOAD_URL");
					 fileName = bundle.getString("FILE_NAME");
				}
								
				// A trailing slash is added only to a non-empty directory, so "docs" becomes
				// "docs/". A null or "" value is passed on unchanged, and if the bundle is
				// missing, all three values reach download as null.
				if(directory!=null&&!"".equals(directory)){
					directory = directory+"/";
				}	
				AttachmentHelper.download(fileName, downloadUrl, directory, false, this, requestExtras);
			}
			else if(requestCode == 92){
				this.finish();
			}else if(requestCode == 88){
			   // 是否发送了意见
				   XFormFormFragment.OPINION_SENT = true;
					//刷新状态
					XFormFormFragment formFragment = tabFragment.getFormFragment();
					// The static flag above is set even when no form fragment exists to refresh.
					if(formFragment != null){
						formFragment.refresh();
				    }
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void setMeetingAgent(ArrayList<User> users) {
	
		// Only the first selected user becomes the agent. A null or empty selection sends nothing.
		if (users != null && users.size() > 0) {
			User u = users.get(0);
			XFormAgentTaskItem agentTaskItem = new XFormAgentTaskItem(tabFragment, 
					true, 
					String.valueOf(u.getId()), 
					u.getName(), 
					xformParams.getString("TZID")
				);
			taskExecutor.execute(agentTaskItem);
		}
	}
	
	/**
	 * 上传意见文件
	 */
	private void uploadOpinionFile(){
		// Reloads the intent parameters so the task gets the current instanceId, pid and pnid.
		initParameters();
		OpinionFileTaskItem = new XFormOpinionFileTaskItem(this, instanceId, pid,pnid,wordpath, tabFragment, requestExtras);
		taskExecutor.execute(OpinionFileTaskItem);
	}

	private void uploadFile() {
		initParameters();
		// The task is only built here. uploadFileManage runs it after the extension check passes.
		fileTaskItem = new XFormUploadTaskItem(this, instanceId, uploadType,
				wordpath, tabFragment, requestExtras);
		this.uploadFileManage();
	}

	/**
	 * Takes the extension from the last dot. For "/sdcard/a.docx" it checks ".docx" against
	 * fileType. A path with no dot (index -1) or a dot at index 0 asks the user to choose again,
	 * and a null path does nothing.
	 */
	private void uploadFileManage() {
		if (wordpath != null) {
			int beginIndex = wordpath.lastIndexOf(".");
			if (beginIndex > 0) {
				String fileName = wordpath.substring(beginIndex);
				if (AttachmentHelper.isHaveEnds(fileName, fileType)) {
					taskExecutor.execute(fileTaskItem);
				} else {
					Toast.makeText(this, "只能上传：" + fileType, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "请重新选择文件", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Can be called more than once. requestExtras is overwritten every time, even with null, while
	 * the form fields change only when XFORM_PARAMS is present.
	 */
	private void initParameters() {
		Intent intent = getIntent();
		
		xformParams = intent.getBundleExtra("XFORM_PARAMS");
		if (xformParams != null) {
			// Preprocessing happens before any key is read, so the values below come from the
			// adjusted bundle.
			XFormHelper.preProcessXFormParams(xformParams);
			
			instanceId = xformParams.getString("INFO_ID");
			pid = xformParams.getString("PID");
			pnid = xformParams.getString("PNID");
			type = xformParams.getString("TYPE", "");
			signMeeting = xformParams.getBoolean("SIGN_MEETING", false);
		}
		requestExtras = intent.getBundleExtra("ARGUMENTS");
	}
	
	/**
	 * This forwarder and the ones below are null-guarded, because tabFragment is assigned only in
	 * onCreate.
	 */
	public void setCurrentItem(String tab) {
		if (tabFragment != null) {
			tabFragment.setCurrentItem(tab);
		}
	}
	
	public void hideMenuButton() {
		if (tabFragment != null) {
			tabFragment.hideMenuButton();
		}
	}
	
	public void setSendButtonVisible(boolean visibile) {
		if (tabFragment != null) {
			tabFragment.setSendButtonVisible(visibile);
		}
	}
	
	public void removeItemView(String tabTitle){
	    if(tabFragment != null){
		    tabFragment.removeItemView(tabTitle);
	    }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The input view is looked up on every key press and may be null if the current layout
		// lacks it.
		InputView inputView = (InputView)findViewById(utils.getViewId(R.id.input_view));
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//点击了返回键
			 if(inputView != null && inputView.getIsDelete()){
				 inputView.hideDeleteImg();
			 }else{
				 finish();
			 }			
				 
		 }
		return false;
	}
	
	/**
	 * 会签功能做部分会签
	 * 
	 * @param infoId 流程实例Id
	 * @param users  选择会签的列表
	 * @param type   操作标识
	 */
	private void partReview(String infoId, ArrayList<User> users, String type) {
		String userIds = "";
		// The null check in the loop condition means a null list leaves userIds as "", and the
		// task is still submitted.
		for (int i = 0; users != null && i < users.size(); i++) {
			userIds = StringHelper.linkString(userIds, ",", String.valueOf(users.get(i).getId()));
		}
		XFormPartReviewTaskItem task = new XFormPartReviewTaskItem(this, infoId, userIds, type, requestExtras);
		taskExecutor.execute(task);
	}
}
