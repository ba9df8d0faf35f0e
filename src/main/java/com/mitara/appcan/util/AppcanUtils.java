/*
 * Collects constants shared by the plug-in code: request codes 10001 to 10010, callback opcodes,
 * status strings and callback function names prefixed with OBJECT. getErrorJson wraps a message in
 * a reply marked with the error status. myDebug writes a parameter trace to standard output and to
 * the app log.
 */
package com.mitara.appcan.util;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.config.Feature;
import com.ue.oa.util.LogUtil;

import org.json.JSONObject;

import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class AppcanUtils {

	public static final int REQUEST_CODE_TO_DO = 10001;
	public static final int REQUEST_CODE_TO_READ = 10002;
	public static final int REQUEST_CODE_NOTE = 10003;
	public static final int REQUEST_CODE_ATTENTION = 10004;
	public static final int REQUEST_CODE_DRAFT = 10005;
	public static final int REQUEST_CODE_MONITOR = 10006;
	public static final int REQUEST_CODE_QUERY = 10007;
	public static final int REQUEST_CODE_FORM = 10008;

	public static final int REQUEST_CODE_NOTICE = 10009;

	public static final int REQUEST_CODE_SIGN_MEETING = 10010;
	
	public static final int CALLBACK_OPCODE_OPEN = 0;
	public static final int CALLBACK_OPCODE_DATA = 0;
	public static final int CALLBACK_OPCODE_COLSE = 1;

	public static String APPCAN_STATUS_ERROR = "1";
	public static String APPCAN_STATUS_SUCCESS = "0";

	public static String APPCAN_RESULT_ERROR = "接口返回错误!";

	public static String OBJECT = "uexSYCOA";

	/**
	 * These names are joined once, when the class initializes. Assigning a new value to the
	 * non-final OBJECT later leaves them unchanged, so each stays in the form "uexSYCOA.cbInit".
	 */
	public static final String FUNC_CB_INIT = OBJECT + ".cbInit";
	public static final String FUNC_CB_GET_TODO_LIST = OBJECT + ".cbGetToDoList";
	public static final String FUNC_CB_GET_TOREAD_LIST = OBJECT + ".cbGetToReadList";
	public static final String FUNC_CB_GET_NOTE_LIST = OBJECT + ".cbGetNoteList";
	public static final String FUNC_CB_GET_NOTICE_LIST = OBJECT + ".cbGetNoticeList";
	public static final String FUNC_CB_GET_SIGN_MEETING_LIST = OBJECT + ".cbGetSignMeetingList";
	public static final String FUNC_CB_GET_ATTENTION = OBJECT + ".cbGetAttention";

	public static final String FUNC_CB_OPEN = OBJECT + ".cbOpen";

	/**
	 * Returns a two-field JSON string, status APPCAN_STATUS_ERROR ("1") plus the given message.
	 * For example, "timeout" gives status "1" with message "timeout".
	 */
	public static String getErrorJson(String errorMessage) {
		JSONObject jsonObj = new JSONObject();
		JSONHelper.put(jsonObj, "status", APPCAN_STATUS_ERROR);
		JSONHelper.put(jsonObj, "message", errorMessage);
		return jsonObj.toString();
	}

	/**
	 * A null array skips the loop and logs an empty parameter string. Otherwise the elements are
	 * joined with commas through StringHelper.linkString.
	 */
	public static void myDebug(String[] parm, String methodName) {
		// 调试日志：输出方法名、参数、域和时间
		String outStr = "";
		for (int i = 0; parm != null && i < parm.length; i++) {
			outStr = StringHelper.linkString(outStr, ",", parm[i]);
		}
		System.out.println("=======outStr    " + outStr);
		LogUtil.printLog(methodName + "  =>  " + outStr + "\n DOMAIN : " + Feature.JIANGSU_TOBACCO_DOMAIN + "\n Time:"
				+ DateHelper.getToDayLongString());
	}
}
