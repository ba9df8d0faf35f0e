/*
 * Bridges script in the AppCan web view to the OA screens and data tasks. The constructor writes
 * process-wide static configuration: properties, server URLs built from one another in sequence,
 * app identity and a no-op connection manager. init then resets the domain and starts an SSO
 * validation task, and each get*List method parses a count and hands a task to the executor. The
 * list methods and init report exceptions as error JSON on their own callback names. open reports
 * once right away with code 0, and onActivityResult reports again with code 1 once the started
 * screen returns.
 */
package com.mitara.appcan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mitara.appcan.task.AttentionListTask;
import com.mitara.appcan.task.NoteListTask;
import com.mitara.appcan.task.NoticeListTask;
import com.mitara.appcan.task.SignMeetingListTask;
import com.mitara.appcan.task.SsoLoginValidateTask;
import com.mitara.appcan.task.ToDoListTask;
import com.mitara.appcan.task.ToReadListTask;
import com.mitara.appcan.util.AppcanUtils;
import com.mitara.appcan.util.ProjectUtil;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.IConnectionManager;
import com.ue.oa.module.meeting.activity.SignMeetingActivity;
import com.ue.oa.note.activity.NoteBoxActivity;
import com.ue.oa.note.activity.NoteReadActivity;
import com.ue.oa.oa.activity.DraftActivity;
import com.ue.oa.oa.activity.FileActivity;
import com.ue.oa.oa.activity.NoticeActivity;
import com.ue.oa.oa.activity.ReviewActivity;
import com.ue.oa.setting.activity.CreatedFileActivity;
import com.ue.oa.setting.activity.IntegratedQueryActivity;
import com.ue.oa.setting.activity.MyFocusActivity;
import com.ue.oa.util.AppHelper;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.PropertyUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.XFormActivity;
import com.ue.oa.xform.misc.OperationType;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

import xsf.Value;

/** OA插件
 */
public class UexSYCOA extends EUExBase {

	/**
	 * When true, the constructor logs in as a fixed test user and domain, and it also forces the
	 * test-server branch whatever FORMAL_ENVIRONMENT says.
	 */
	private static boolean TEST = false;//是否使用测试数据

	/**
	 * Only takes effect together with TEST being false; with both left false the constructor uses
	 * the test-environment URLs.
	 */
	private static boolean FORMAL_ENVIRONMENT = false;// 是否是正式环境

	/**
	 * Runs every SSO and list task so that script calls return at once; results come back through
	 * jsCallback.
	 */
	private TaskPoolExecutor executor;

	public UexSYCOA(Context context, EBrowserView inParent) {
		super(context, inParent);
		// The configuration below writes static fields shared by the whole process, so every new
		// instance of this plugin overwrites them again.
		executor = TaskPoolExecutor.getInstance();

		try {
			// Loaded first so that later steps see the settings from this properties file.
			PropertyUtil.initAssetProperties(mContext.getApplicationContext(), "config_nanjing_tobacco.properties");
			ResourceUtils.IS_LIB = true;
			Feature.DEBUG = true;
			//设置域名
			if (FORMAL_ENVIRONMENT && !TEST) { // 用外网正式环境
				// Production branch: the fixed root URL is used directly, and the form URL appends
				// the project name to it.
				OAApplication.ROOT_URL = "https://apps.oa-portal.example/";
				OAApplication.DOT_NET_FORM_URL = new StringBuilder("https://apps.oa-portal.example/").append(Feature.PROJECT_NAME).toString();
			} else { // 使用测试环境
				// Test branch: the form URL appends the separate test project name rather than
				// PROJECT_NAME.
				OAApplication.ROOT_URL = OAApplication.JS_SJ_ROOT_URL;
				OAApplication.DOT_NET_FORM_URL = new StringBuilder(String.valueOf(OAApplication.JS_SJ_ROOT_URL)).append(Feature.PROJECT_NAME_SJ).toString();
			}
			// Must follow the ROOT_URL choice above, since it is built from it; ACTIVITY_URL and
			// USER_ICON_URL below are chained from this value in turn.
			ASFApplication.SERVER_BASE_URL = new StringBuilder(String.valueOf(OAApplication.ROOT_URL)).append(Feature.PROJECT_NAME).toString();
			ASFApplication.ACTIVITY_URL = ASFApplication.SERVER_BASE_URL;
			OAApplication.USER_ICON_URL = new StringBuilder(String.valueOf(ASFApplication.SERVER_BASE_URL)).append("upload/mobile/photo/").toString();

			ASFApplication.NAME = "oa";
			ASFApplication.VERSION = 1.1;
			ASFApplication.LOGO_RESID = ResourceUtils.getInstance(mContext.getApplicationContext()).getDrawableId(R.drawable.logo);

			// Uses whatever domain is currently stored; init calls this again once script supplies
			// the real domain.
			ProjectUtil.switchServer(Feature.JIANGSU_TOBACCO_DOMAIN);

			// Installs a manager whose methods all do nothing, so that code reading
			// OAApplication.connectionManager finds an object instead of null.
			OAApplication.connectionManager = new EmptyConnectionManager();

			AppHelper.commonInit(mContext.getApplicationContext());

			// Runs after commonInit, so the test user and domain replace any values that
			// initialisation set.
			if (TEST) {
				ASFApplication.USER_ID = "2248";
				ASFApplication.USER_NAME = "TESTUSER";
				Feature.JIANGSU_TOBACCO_DOMAIN = "南京";
			}

			LogUtil.printLog("================UexSYCOA join");
		} catch (Exception e) {
			LogUtil.printLog("================UexSYCOA" + Utils.getStackTraceString(e));
			e.printStackTrace();
		}
	}

	@Override
	protected boolean clean() {
		// Releases nothing and always reports success.
		return true;
	}

	/**
	 * 初始化
	 * @param parm 参数个数为3个
	 * parm[0]  :userName uap登录时的用户名
	 * parm[1]  :domain  域名
	 * parm[2]  :token
	 */
	public void init(String[] parm) {
        try {
            String userName = parm[0];
            // Written into the shared static before anything else, so the tasks and open() later
            // see the new domain.
            Feature.JIANGSU_TOBACCO_DOMAIN = parm[1];
            if (Feature.DEBUG) {
                AppcanUtils.myDebug(new String[]{userName, parm[1]}, "init");
            }

			// Only the Nanjing domain switches these flags. Other domains leave them as they were,
			// so after a Nanjing init a later init with another domain keeps DOT_NET false.
			if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
				Feature.DOT_NET = false;// 不用dot.net表单
				Feature.FEATURE_BREAD_CRUMB_CONTACTS = true;
			}
            // Repeats the constructor's server switch, now with the domain passed from script.
            ProjectUtil.switchServer(Feature.JIANGSU_TOBACCO_DOMAIN);//切换域名

			String TOKEN = parm[2];
			// The callback name is passed in so the task can answer script on the same name this
			// method uses for errors.
			SsoLoginValidateTask task = new SsoLoginValidateTask(mContext, this, Feature.JIANGSU_TOBACCO_DOMAIN, userName,TOKEN,
					AppcanUtils.FUNC_CB_INIT);
            executor.execute(task);
        } catch (Exception e) {
            LogUtil.printLog("================init"+ Utils.getStackTraceString(e));
            // Fewer than three elements, or a null array, throws here and is reported on the init
            // callback instead of starting the task.
            String strJson = AppcanUtils.getErrorJson(e.toString());
            jsCallback(AppcanUtils.FUNC_CB_INIT, 0,
                    1, strJson);
            e.printStackTrace();
        }

	}

    public void getToDoList(String[] parm) {
        try {
            if (Feature.DEBUG) {
                AppcanUtils.myDebug(parm, "getToDoList");
            }
            // Integer.parseInt throws on text such as "" or "ten"; the catch below turns that into
            // an error callback rather than a task.
            int listSize = Integer.parseInt(parm[0]);
            ToDoListTask fileListTask = new ToDoListTask(listSize, mContext, this, AppcanUtils.FUNC_CB_GET_TODO_LIST);
            executor.execute(fileListTask);
        } catch (Exception e) {
            LogUtil.printLog("================getToDoList"+ Utils.getStackTraceString(e));
            String strJson = AppcanUtils.getErrorJson(e.toString());
            jsCallback(AppcanUtils.FUNC_CB_GET_TODO_LIST, 0,
                    1, strJson);
            e.printStackTrace();
        }
    }

    public void getToReadList(String[] parm) {
        try {
            if (Feature.DEBUG) {
                AppcanUtils.myDebug(parm, "getToReadList");
            }
            // Same parsing and error path as getToDoList, only with the to-read task and callback
            // name.
            int listSize = Integer.parseInt(parm[0]);
            ToReadListTask toReadListTask = new ToReadListTask(listSize, mContext, this, AppcanUtils.FUNC_CB_GET_TOREAD_LIST);
            executor.execute(toReadListTask);
        } catch (Exception e) {
            LogUtil.printLog("================getToReadList"+ Utils.getStackTraceString(e));
            String strJson = AppcanUtils.getErrorJson(e.toString());
            jsCallback(AppcanUtils.FUNC_CB_GET_TOREAD_LIST, 0,
                    1, strJson);
            e.printStackTrace();
        }
    }

    public void getNoteList(String[] parm) {
        try {
            if (Feature.DEBUG) {
                AppcanUtils.myDebug(parm, "getNoteList");
            }
            // Parsed with Value.getInt rather than Integer.parseInt, unlike the to-do and to-read
            // lists.
            int num = Value.getInt(parm[0]);
			NoteListTask task = new NoteListTask(num, mContext, this, AppcanUtils.FUNC_CB_GET_NOTE_LIST);
			executor.execute(task);
        } catch (Exception e) {
            LogUtil.printLog("================getNoteList"+ Utils.getStackTraceString(e));
            String strJson = AppcanUtils.getErrorJson(e.toString());
            jsCallback(AppcanUtils.FUNC_CB_GET_NOTE_LIST, 0,
                    1, strJson);
            e.printStackTrace();
        }
    }

    public void getAttention(String[] parm) {
        try {
            if (Feature.DEBUG) {
                AppcanUtils.myDebug(parm, "getAttention");
            }
            int num = Value.getInt(parm[0]);
			AttentionListTask task = new AttentionListTask(num, mContext, this, AppcanUtils.FUNC_CB_GET_ATTENTION);
			executor.execute(task);
        } catch (Exception e) {
            LogUtil.printLog("================getAttention"+ Utils.getStackTraceString(e));
            String strJson = AppcanUtils.getErrorJson(e.toString());
            jsCallback(AppcanUtils.FUNC_CB_GET_ATTENTION, 0,
                    1, strJson);
            e.printStackTrace();
        }
    }

	public void getNoticeList(String[] parm) {
		try {
			if (Feature.DEBUG) {
				AppcanUtils.myDebug(parm, "getNoticeList");
			}
			int num = Value.getInt(parm[0]);
			NoticeListTask task = new NoticeListTask(num, mContext, this, AppcanUtils.FUNC_CB_GET_NOTICE_LIST);
			executor.execute(task);
		} catch (Exception e) {
			LogUtil.printLog("================getNoteList"+ Utils.getStackTraceString(e));
			String strJson = AppcanUtils.getErrorJson(e.toString());
			jsCallback(AppcanUtils.FUNC_CB_GET_NOTICE_LIST, 0,
					1, strJson);
			e.printStackTrace();
		}
	}

	public void getSignMeetingList(String[] parm) {
		try {
			if (Feature.DEBUG) {
				AppcanUtils.myDebug(parm, "getSignMeeting");
			}
			int num = Value.getInt(parm[0]);
			SignMeetingListTask task = new SignMeetingListTask(num, mContext, this, AppcanUtils.FUNC_CB_GET_SIGN_MEETING_LIST);
			executor.execute(task);
		} catch (Exception e) {
			LogUtil.printLog("================getSignMeeting"+ Utils.getStackTraceString(e));
			String strJson = AppcanUtils.getErrorJson(e.toString());
			jsCallback(AppcanUtils.FUNC_CB_GET_SIGN_MEETING_LIST, 0,
					1, strJson);
			e.printStackTrace();
		}
	}

	/**
	 * 打开OA模块下的一个界面
	 * @param parm 不定参数
	 * parm[0] OperationType.Draft ： 拟稿
	 * 		   OperationType.ToDo ： 待办
	 * 		   OperationType.ToRead ： 待阅
	 * 		   OperationType.Attention ： 关注
	 * 		   OperationType.Note ： 短信息
	 * 		   OperationType.Monitor ： 督办
	 * 		   OperationType.Query ： 综合查询
	 * 		   OperationType.Form ： 打开流程表单
	 * 		      若parm[0] == OperationType.Form
	 * 		      则parm[1] OperationType : 流程表单具体操作类型，如"ToDo"
	 * 		       若parm[1] == OperationType.Note 则parm[4] 为 noteId
	 * 		          若parm[1] == OperationType.SignMeeting 则parm[9] 为 roomId, parm[10] 为 tzId
	 * 		   OperationType.Notice ： 公告
	 * 		   OperationType.SignMeeting ： 签到会议
	 *注：其中parm[0]必传，parm[1]在parm[0]==OperationType.Form时必传
	 */
	public void open(String[] parm) {
		// Stays null if parm is null or empty, and that null is what the finally block reports as
		// the type.
		String operation = null;
		// Becomes the error status only when an exception is caught; the finally block reports
		// this value in every case.
		String status = AppcanUtils.APPCAN_STATUS_SUCCESS;
		try {
			int requestCode = 0;
			if (Feature.DEBUG) {
				AppcanUtils.myDebug(parm, "open");
			}
			// Matched against the names of the OperationType values. A name that matches no branch
			// leaves requestCode 0 and no target class on the intent.
			operation = parm[0];
			Intent intent = new Intent();
			if (OperationType.Draft.toString().equals(operation)) { // 打开拟稿
				requestCode = AppcanUtils.REQUEST_CODE_DRAFT;
				intent.setClass(mContext, DraftActivity.class);
			} else if (OperationType.ToDo.toString().equals(operation)) { // 打开代办
				requestCode = AppcanUtils.REQUEST_CODE_TO_DO;
				intent.setClass(mContext, FileActivity.class);
			} else if (OperationType.ToRead.toString().equals(operation)) { // 打开代阅
				requestCode = AppcanUtils.REQUEST_CODE_TO_READ;
				intent.setClass(mContext, ReviewActivity.class);
			} else if (OperationType.Attention.toString().equals(operation)) { // 打开关注
				requestCode = AppcanUtils.REQUEST_CODE_ATTENTION;
				intent.setClass(mContext, MyFocusActivity.class);
			} else if (OperationType.Note.toString().equals(operation)) { // 打开短信息
				requestCode = AppcanUtils.REQUEST_CODE_NOTE;
				intent.setClass(mContext, NoteBoxActivity.class);
			} else if (OperationType.Monitor.toString().equals(operation)) { // 打开督办
				requestCode = AppcanUtils.REQUEST_CODE_MONITOR;
				intent.setClass(mContext, CreatedFileActivity.class);
			} else if (OperationType.Query.toString().equals(operation)) { // 打开综合查询
				requestCode = AppcanUtils.REQUEST_CODE_QUERY;
				intent.setClass(mContext, IntegratedQueryActivity.class);
			} else if (OperationType.Notice.toString().equals(operation)) { // 打开公告
				requestCode = AppcanUtils.REQUEST_CODE_NOTICE;
				intent.setClass(mContext, NoticeActivity.class);
				intent.putExtra("TYPE", "NOTICE");
			} else if (OperationType.Form.toString().equals(operation)) { // 打开流程表单
                // The note detail below also uses REQUEST_CODE_FORM, so its return is reported as Form rather
                // than Note.
                requestCode = AppcanUtils.REQUEST_CODE_FORM;
				// Only the Form branch reads beyond parm[0]. For a note, only parm[4] is read, so
				// parm[2] and parm[3] may hold anything.
				String operationType = parm[1];
				if(OperationType.Note.toString().equals(operationType)){//打开短信息详情
					String noteId = parm[4];
					intent.putExtra("IS_INDEPENDENT_NOTEID", true);
					intent.putExtra("IS_REPLY", true);
					intent.putExtra("NOTE_ID", noteId);
					if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
						intent.putExtra("IS_FINISH", true);
						intent.putExtra("IS_FORWARD", true);
					}

					intent.setClass(mContext, NoteReadActivity.class);
				}else{//打开流程表单详情
					// Indices 2 to 7 are required. An array shorter than 8 throws here, and open
					// reports the error status.
					String type = parm[2];
					String infoId = parm[3];
					String pid = parm[4];
					String pnid = parm[5];
					String wfId = parm[6];
					String moduleId = parm[7];
					// Worked case: an 8-element array keeps formId "0", while a 9-element array
					// uses parm[8].
					String formId = "0";
					if (parm.length > 8) {
						formId = parm[8];
					}

					Bundle xformParams = new Bundle();
					xformParams.putString("INFO_ID", infoId);
					xformParams.putString("PID", pid);
					xformParams.putString("PNID", pnid);
					xformParams.putString("WFID", wfId);
					xformParams.putString("MODULEID", moduleId);
					xformParams.putString("TYPE", type);
					xformParams.putString("OPERATION_TYPE", operationType);// 如"ToDo"
					xformParams.putBoolean("IS_UNIFIED_XFORM", true);
					xformParams.putString("FORMID", formId);

					// Runs after TYPE was set from parm[2], so for Nanjing notices it overwrites
					// that value with "oa_notice" and opens the form read-only.
					if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN) && OperationType.Notice.toString().equals(operationType)){
						xformParams.putBoolean("READ_ONLY", true);
						xformParams.putBoolean("IS_INPUTVIEW", false);
						xformParams.putString("TYPE", "oa_notice");
					}else if(OperationType.SignMeeting.toString().equals(operationType)){//打开会议签到
						// Sign-meeting forms need at least 11 elements; parm[9] is the room id and
						// parm[10] the tz id.
						String roomId = parm[9];
						String tzId = parm[10];
						xformParams.putBoolean("SIGN_MEETING", true);
						xformParams.putBoolean("READ_ONLY", true);
						xformParams.putString("ROOMID", roomId);
						xformParams.putString("TZID", tzId);
					}

					intent.putExtra("XFORM_PARAMS", xformParams);
					intent.setClass(mContext, XFormActivity.class);
				}
            }else if(OperationType.SignMeeting.toString().equals(operation)){//打开会议签到
				requestCode = AppcanUtils.REQUEST_CODE_SIGN_MEETING;
				intent.setClass(mContext, SignMeetingActivity.class);
			}
			// Passing requestCode lets onActivityResult map the return back to an operation name.
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			LogUtil.printLog("================open"+ Utils.getStackTraceString(e));
			status = AppcanUtils.APPCAN_STATUS_ERROR;
			e.printStackTrace();
		}finally{
			// Runs on both success and failure. Script therefore always gets a code-0 reply for
			// the open attempt, separate from the code-1 reply sent when the screen closes.
			myCbOpen(operation, status, 0);
		}

	}

	/**
	 * Sends {"type","status"} on the open callback. The code argument tells the two calls apart: 0
	 * when the screen is launched, 1 when it returns. JSON errors are only logged, so in that case
	 * no callback is sent.
	 */
	private void myCbOpen(String type, String status, int code) {
		try {
			JSONObject jsonObj = new JSONObject();
			JSONHelper.put(jsonObj, "type", type); //打开的模块
			JSONHelper.put(jsonObj, "status", status); //打开的状态
			if (Feature.DEBUG)
				System.out.println("=====myCbOpen  "+jsonObj.toString());
			// Data type 1 is passed alongside the JSON string, the same value the error callbacks
			// use.
			jsCallback(AppcanUtils.FUNC_CB_OPEN, code, 1, jsonObj.toString());
		} catch (Exception e) {
			LogUtil.printLog("================myCbOpen"+ Utils.getStackTraceString(e));
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An unknown request code keeps this empty string as the reported type.
		String operation = "";
		if (requestCode == AppcanUtils.REQUEST_CODE_ATTENTION) { //关注回调
			operation = OperationType.Attention.toString();
		} else if (requestCode == AppcanUtils.REQUEST_CODE_DRAFT) {
			operation = OperationType.Draft.toString();
		} else if (requestCode == AppcanUtils.REQUEST_CODE_FORM) {//流程单据表单详情回调
			operation = OperationType.Form.toString();
		} else if (requestCode == AppcanUtils.REQUEST_CODE_MONITOR) {
			operation = OperationType.Monitor.toString();
		} else if (requestCode == AppcanUtils.REQUEST_CODE_NOTE) {//短信息回调
			operation = OperationType.Note.toString();
		} else if(requestCode == AppcanUtils.REQUEST_CODE_QUERY){
			operation = OperationType.Query.toString();
		} else if(requestCode == AppcanUtils.REQUEST_CODE_TO_DO){//待办回调
			operation = OperationType.ToDo.toString();
		} else if(requestCode == AppcanUtils.REQUEST_CODE_TO_READ){ //待阅回调
			operation = OperationType.ToRead.toString();
		} else if(requestCode == AppcanUtils.REQUEST_CODE_NOTICE){ //公告回调
			operation = OperationType.Notice.toString();
		} else if(requestCode == AppcanUtils.REQUEST_CODE_SIGN_MEETING){ //会议签到回调
			operation = OperationType.SignMeeting.toString();
		}
		// resultCode and data are ignored, so a cancelled screen is still reported as a success.
		myCbOpen(operation, AppcanUtils.APPCAN_STATUS_SUCCESS, 1);
	}

	/**
	 * 目前仅为占位，不做任何事情。
	 *
	 */
	static class EmptyConnectionManager implements IConnectionManager {

		/**
		 * Every override in this manager is empty; connection attempts made through it never
		 * invoke the ConnectionListening callback.
		 */
		@Override
		public void init(Context context) {

		}

		@Override
		public void connection(Context context, ConnectionListening l) {

		}

		@Override
		public void reConnection(Context context, ConnectionListening l) {
		}

		@Override
		public void close(Context context, ConnectionListening l) {
		}

		@Override
		public void setting(Context context, boolean success, ConnectionListening l) {
		}

		@Override
		public void destroy(Context context) {
		}
	}

}
