package com.ue.oa.email.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.wps.WPSClient;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Project;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.entity.EmailAttachment;
import com.ue.oa.email.service.EmailService;
import com.ue.oa.map.MapActivity;
import com.ue.oa.map.MapHelp;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.AttachmentHelper;
import com.ue.oa.util.FileHelperEx;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class EmailUtils {

	public static boolean ON_OFF_LIST = true;
	public static boolean ON_OFF = true;
	public static int EMAIL_ALARM_ID = 66666688;
	public static int EMAIL_TOAST_FINISH_ID = 1;
	public static String EMAIL_ALARM_ACTION = "android.alarm.action.emailservice";
	/**
	 * Bundle key under which startEmailService stores its boolean argument.
	 */
	public static String EMAIL_SERVICE = "EMAIL_SERVICE";
	
	/**
	 * 转发邮件标题拼接串
	 */
	public final static String FORWARD_TITLE = "<!--HTML-->" + 
	"<DIV style=\"PADDING-BOTTOM: 8px; PADDING-LEFT: 8px; PADDING-RIGHT: 8px; BACKGROUND: #efefef; FONT-SIZE: 12px; PADDING-TOP: 8px\">";
	/**
	 * Provider id added by getMailNameMapList only when Project.PROJECT_ZHUH is true; the other
	 * MAIL_NAME_ID_* values are always added.
	 */
	public static final int MAIL_NAME_ID_ZHUH = 800001;	
	/*** QQ邮箱*/
	public static final int MAIL_NAME_ID_QQ = 800002;	
	/***  Microsoft Exchange邮箱*/
	public static final int MAIL_NAME_ID_EXCHANGE = 800003;
	/** 163邮箱*/
	public static final int MAIL_NAME_ID_163 = 800004;
	/** 126邮箱*/
	public static final int MAIL_NAME_ID_126 = 800005;
	/*** Gmail邮箱*/
	public static final int MAIL_NAME_ID_GMAIL = 800006;
	/** Outlook邮箱*/
	public static final int MAIL_NAME_ID_OUTLOOK = 800007;
	/** 其他邮箱 */
	public static final int MAIL_NAME_ID_OTHER = 800008;
	/** Notification 未读邮件编号*/
	public static int NEW_EMAIL_COUNT = 0;
	
	
	
	
	/**
	 * Shared ResourceUtils instance that resolves the R ids used by getBitmap and
	 * getImgResIdBySuffix.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	public static String mapListToStr(List<Map<String,String>> maplist){
		
		if(maplist != null){
			String content = "";
			for(Map<String, String> map : maplist){
				if(StringHelper.isNotNullAndEmpty(map.get("NICK_NAME")) && StringHelper.isNotNullAndEmpty(map.get("ACCOUNT"))){
					String name = getNameByEmail(map.get("NICK_NAME").trim());
					String str = name + "<"+map.get("ACCOUNT").trim()+">";
					content = StringHelper.linkString(content, ";", str);
				}
			}
			return content;			
		} else
			return null;
	}
	
	

	public static JSONObject getContent(List<Email> lists) {
		// Null guard in front of setContent, which would throw on a null list because it calls
		// list.size().
		return lists != null ?  setContent(lists) : null;
	}
	
    /**
     * Builds one JSON object per email, in list order, and wraps them in an array under "row". An
     * empty list gives a "row" with no elements.
     */
    public static JSONObject setContent(List<Email> list) {
		
		JSONObject resultobj = new JSONObject();
		List<JSONObject> todayObject = new ArrayList<JSONObject>();
		for (int i = 0; i < list.size(); i++) {
			Email e = list.get(i);
			JSONObject obj = new JSONObject();
			
			JSONHelper.put(obj, "emailIcon", e.getUserId());
			JSONHelper.put(obj, "emailWriter", e.getSender());
			JSONHelper.put(obj, "emailAddress", e.getRecipients());
			JSONHelper.put(obj, "isForward", e.getIsForward());
			JSONHelper.put(obj, "isReply", e.getIsReply());
			JSONHelper.put(obj, "isFocus", e.getIsFocus());
			JSONHelper.put(obj, "isRead", e.getIsRead());
			JSONHelper.put(obj, "emailTitle", e.getTitle());
			JSONHelper.put(obj, "emailTime", e.getCreateTime());
			JSONHelper.put(obj, "emailSentDate", e.getSentDate());
			// The id is stored as a string, while the detail object built by getAttContent stores
			// the raw id.
			JSONHelper.put(obj, "emailId", e.getId()+"");
			JSONHelper.put(obj, "emailState", e.getState());
			JSONHelper.put(obj, "attachment", e.getIsHaveAtt());
			// Every row starts unselected; the value is the string "false", not a boolean.
			JSONHelper.put(obj, "isChecked", "false");
			// "state" and "emailState" both carry getState, so either key can be read by the view.
			JSONHelper.put(obj, "state", e.getState());
			JSONHelper.put(obj, "summary", e.getContent());
			todayObject.add(obj);
		}
		JSONArray rowarr = new JSONArray(todayObject);
		JSONHelper.put(resultobj, "row", rowarr);
		
		return resultobj;
	}
    
    
	
	
	
/**
	 * 设置详情页面的内容框
	 * @param list
	 * @return
	 */
	public static JSONObject getAttContent(List<Email> list, List<EmailAttachment> listAtt) {
		
		// Returns null when either list is null or there are no emails; an empty attachment list
		// is allowed and gives attachmentCount 0.
		if (list == null || listAtt == null || list.size() <= 0) {
			return null;
		}
		JSONObject resultobj = null;
		// Only the first email is used; any further entries in list are ignored.
		Email e = list.get(0);
		resultobj = new JSONObject();
		JSONObject obj = new JSONObject();
		
		List<JSONObject> todayObject = new ArrayList<JSONObject>();
		List<JSONObject> rowlist = new ArrayList<JSONObject>();
		for (int i = 0; i < listAtt.size(); i++) {
			EmailAttachment ea = listAtt.get(i);
			JSONObject a = new JSONObject();
			JSONHelper.put(a, "attachmentId", ea.getId());
			JSONHelper.put(a, "attachmentName", ea.getTitle());			
			// Type 8 is the code getAttTypeBySuffix gives ".location" files, and those entries get
			// no size field.
			if(ea.getType() != 8){
				JSONHelper.put(a, "attachmentSize", ea.getSize());
			}
			JSONHelper.put(a, "path", ea.getPath());
			JSONHelper.put(a, "type", ea.getType());
			JSONHelper.put(a, "rowState", ea.getRowState());
			todayObject.add(a);
		}
		JSONArray jsonst = new JSONArray(todayObject);
		JSONHelper.put(obj, "id", e.getId());
		JSONHelper.put(obj, "title", e.getTitle());
		JSONHelper.put(obj, "time", e.getSentDate());
		JSONHelper.put(obj, "from", e.getSender());
		JSONHelper.put(obj, "to", e.getRecipients());
		JSONHelper.put(obj, "cc", e.getCarbonCopy());
		JSONHelper.put(obj, "bcc", e.getBlindCarbonCopy());
		JSONHelper.put(obj, "attachmentCount", listAtt.size());
		JSONHelper.put(obj, "content", e.getContent());
		JSONHelper.put(obj, "contentState", e.getContentState());
		JSONHelper.put(obj, "attachment", jsonst);
		// The detail result always holds exactly one row, shaped like setContent's output so the
		// same "row" key can be read.
		rowlist.add(obj);
		JSONArray rowarr = new JSONArray(rowlist);
		JSONHelper.put(resultobj, "row", rowarr);
		
		return resultobj;
	}
	
	/**
	 * 得到文件复制到公共目录Path
	 *
	 * @param path
	 * @return
	 */
	public static String getCopyPath(String path){
		// Places the file under the app work directory in "email/file/", keeping only its last
		// path segment. For example, "/sdcard/a/b.doc" maps to workDir + "email/file/b.doc".
		String packPath = ASFApplication.getWorkDir();
		String dir = packPath + "email/file/" + getLastName(path, "/");
		return dir;
	}
	
	/**
	 * 得到文件名SplitString分割的倒数第一个
	 * @param path
	 * @param SplitString
	 * @return
	 */
	public static String getLastName(String path, String SplitString) {
		// Returns the text after the last occurrence of SplitString, or the input unchanged when
		// it is null, empty or has no separator. For example, ("a/b/c.txt", "/") gives "c.txt".
		// Only one character past the match is skipped, so the separator is expected to be one
		// character long.
		if (StringHelper.isNotNullAndEmpty(path)) {
			int index = path.lastIndexOf(SplitString);
			if (index > -1) {
				path = path.substring(index + 1);
			}
		}
		return path;
	}
	
	public static void openFile(int type,String path,Context context){
		File testfile = new File(path);
		// Existence is checked before any branch, so a missing file only shows the "open failed"
		// toast and never reaches a viewer.
		if(testfile.exists()){
			// The type codes match getAttTypeBySuffix where they overlap: 6 opens in WPS, 5 as
			// video and 8 as a map location. Code 0 shows an "unsupported format" toast, and any
			// other code falls through to FileHelper.openFile.
			if(type == 6){
				WPSClient wps = new WPSClient(context);
				wps.openFile(path);
			}else if(type == 4){
				play(path, context);
			}else if(type == 5){
				playVideo(path, context);
			}else if(type == 8){
				// For location attachments the file path itself is passed as the map data.
				EmailUtils.openMap(path, context);
			}else if(type == 0){
				Toast.makeText(context, "暂不支持此格式", Toast.LENGTH_SHORT).show();
			}else {
				FileHelper.openFile(context, testfile);
			}
		}else{
			Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();	
		}
	}
	
	/**
	 * 播放录音
	 * @param path
	 * @param context
	 */
	private static void play(String path,Context context){
		// prepare() loads the source synchronously before start(). The completion listener is
		// registered first so the player is released once playback ends. On any failure the player
		// is released at once and a "play failed" toast is shown.
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			mp.release();
			SystemUtils.showToast(context, "播放失败");
			e.printStackTrace();
		}
	}
	/**
	 * 播放小视频
	 * 
	 * @param path
	 */
	private static void playVideo(String path, Context context) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "video/*");
		context.startActivity(intent);
	}
	
	private static void openMap(String path, Context context){
		// Same launch as the public openMap(Context, String) with the arguments swapped; a null
		// path starts nothing.
		if(path != null){
			Intent intent = new Intent(context, MapActivity.class);
			Bundle b = new Bundle();
			b.putString(MapHelp.MAP_DATA, path);
			intent.putExtra(MapHelp.MAP_BUNDLE, b);
			context.startActivity(intent);
		}
	}
	
	public static boolean isEmail(String email){
		String str= "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		// The pattern is compiled on every call; a null argument throws NullPointerException from
		// matcher().
		Matcher m = p.matcher(email);

		return m.matches();
	}
	/**
	 * isDownload
	 * <li>功能描述：附件是否可以下载
	 */
	public static boolean isDownload(Context c) {
		int res = EmailPreferenceDAO.getAccountSetting(c);
		// A setting of 1 always allows downloads, 0 allows them only while SystemUtils.isWifi is
		// true, and any other value denies them.
		if ((res == 0 && SystemUtils.isWifi(c)) || (res == 1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据所有list取到比选择之前多余的
	 * @param oldList 之前的
	 * @param selectList 所有改过的
	 * @return
	 */
	public static List<Map<String, String>> getNewAddUser(List<Map<String, String>> oldList, List<Map<String, String>> selectList) {
		// Returns the typed-in old entries that were not re-selected, followed by the whole
		// selection, or null if either list is null. For example, with old [A without ID, B with
		// ID, D with ID] and selection [B, C], the result is [A, B, C]: B is removed as matched
		// and D is dropped because it has an ID.
		List<Map<String, String>> newList = new ArrayList<Map<String,String>>();
		if(oldList!=null&&selectList!=null){
			for(Iterator<Map<String, String>> iterator = oldList.iterator(); iterator.hasNext(); ){
				Map<String, String> oldmap = iterator.next(); 
				for (Map<String, String> selectmap : selectList) {
					String value = oldmap.get("ACCOUNT");
					String account = selectmap.get("ACCOUNT");
					if (StringHelper.isNotNullAndEmpty(value) && StringHelper.isNotNullAndEmpty(account)) {
						if(value.equals(account)){
							// Removal goes through the iterator, so the caller's oldList is itself
							// shortened. The break stops scanning the selection after the first
							// match.
							iterator.remove();
							break;
						}
					}
				}
				
			}
			for (Map<String, String> map : oldList) {
				String id = map.get("ID");
				// Old entries that still lack an ID were typed in by hand rather than picked, so
				// they are kept alongside the new selection.
				if (StringHelper.isNullOrEmpty(id)) {
					newList.add(map);
				}
			}
			for (Map<String, String> map : selectList) {
				newList.add(map);
			}
			return newList;
		}
		return null;
	}
	
	/**
	 * 删除输入框删除的用户
	 * @param str
	 * @param list
	 * @return
	 */
	public static List<Map<String, String>> deleteUser(String str, List<Map<String, String>> list) {
		// Keeps, in list order, the entries whose NICK_NAME equals one of the space-separated
		// tokens in str. The input list is not modified. For example, "Li Wang" over [Li, Zhao]
		// gives [Li]. A repeated token adds the same entry once per repeat, and a nickname
		// containing a space can never match. An empty str returns an empty list.
		List<Map<String, String>> newList = new ArrayList<Map<String,String>>();
		if (StringHelper.isNotNullAndEmpty(str)) {
			String[] tempStr = str.split(" ");
			for(Iterator<Map<String, String>> iterator = list.iterator(); iterator.hasNext(); ){
				Map<String, String> map = iterator.next();
				String account = map.get("NICK_NAME");
				for (int i = 0; tempStr != null && i < tempStr.length; i++) {
					if (StringHelper.isNotNullAndEmpty(account) && StringHelper.isNotNullAndEmpty(tempStr[i])) {
						if (account.equals(tempStr[i])) {
							newList.add(map);
						}
					}
				}
				
			}
		}
		return newList;
	}
	
	/**
	 * 将搜索结果变成查询email icon所需要的list
	 * @param list
	 * @return
	 */
	public static List<Map<String,String>> changeResultUser(List<User> list) {
		// Inverse of changeEmailResultUser: null input gives null, and null users are skipped. The
		// ID is stored as text, for example 12 becomes "12".
		List<Map<String,String>> returnList = new ArrayList<Map<String,String>>();
		if (list == null) {
			returnList = null;
		} else {
			for (User u : list) {
				if (u != null) {
					String nickname = u.getName();
					String account = u.getEmail();
					Map<String, String> m = new HashMap<String, String>();
					m.put("NICK_NAME", nickname);
					m.put("ACCOUNT", account);
					m.put("ID", u.getId() + "");
					returnList.add(m);
				}
							
			}
		}
        return returnList;
	}
	
	/**
	 * 将邮件通讯录的结果变成用户返回list
	 * @param list
	 * @return
	 */
	public static List<User> changeEmailResultUser(List<Map<String, String>> list) {
		List<User> returnList = new ArrayList<User>();
		if (list == null) {
			returnList = null;
		} else {
			for (int i = 0; i < list.size(); i++) {
				User resultUser = new User();
				String id = list.get(i).get("ID");
				// The ID is parsed only when present; a non-numeric ID throws
				// NumberFormatException, and a missing one leaves the User's default id.
				if(StringHelper.isNotNullAndEmpty(id)){
					resultUser.setId(Long.parseLong(id));
				}
				
				resultUser.setName(list.get(i).get("NICK_NAME"));
				resultUser.setEmail(list.get(i).get("ACCOUNT"));
				returnList.add(resultUser);
			}
		}
		return returnList;
	}
	
	
	
	/**
	 * Returns null when the attachment has no title. The keys match what getAttList reads back
	 * (name, path, type, attachmentSize, disposition, contentId), so the JSON round-trips into an
	 * EmailAttachment.
	 */
	public static JSONObject getAttJsonObject(EmailAttachment att) {

		JSONObject fromAtt_json = null;
		String filename = att.getTitle();
		String size = att.getSize();
		String contentId= att.getContentId();
		int disposition = att.getDisposition();
		if(StringHelper.isNotNullAndEmpty(filename)){
			fromAtt_json = new JSONObject();
			String localpath = att.getPath();
			// path is written only when non-empty, so getAttList then falls back to "" for it.
			if(StringHelper.isNotNullAndEmpty(localpath)){
				JSONHelper.put(fromAtt_json, "path", localpath);
			}
			JSONHelper.put(fromAtt_json, "contentId", contentId);
			JSONHelper.put(fromAtt_json, "disposition", disposition);
			JSONHelper.put(fromAtt_json, "name", filename);
			int type = att.getType();
			JSONHelper.put(fromAtt_json, "type", type);
			JSONHelper.put(fromAtt_json, "attachmentSize", size);
		}
		return fromAtt_json;
	}

	/**
	 * 保存联系人
	 */
	public static void saveFrequentEmailUser(Email mail, Context c) {
		// Collects the non-null to, cc and bcc lists and walks every ACCOUNT in them.
		List<Map<String, String>> toList = mail.getToList();
		List<Map<String, String>> ccList = mail.getCcList();
		List<Map<String, String>> bccList = mail.getBccList();
		List<List<Map<String, String>>> alllist = new ArrayList<List<Map<String, String>>>();
		if (toList != null) {
			alllist.add(toList);
		}
		if (ccList != null) {
			alllist.add(ccList);
		}
		if (bccList != null) {
			alllist.add(bccList);
		}
		EmailDAO dao = new EmailDAO(c);
		for (int i = 0; alllist != null && i < alllist.size(); i++) {
			List<Map<String, String>> tempList = alllist.get(i);
			for (int j = 0; tempList != null && j < tempList.size(); j++) {
				Map<String, String> tempMap = tempList.get(j);
				String userLogin = null;
				if (tempMap != null) {
					userLogin = tempMap.get("ACCOUNT");
				}
				if (StringHelper.isNotNullAndEmpty(userLogin)) {
					// updateCountBySelect returning false means the account is inserted as a new
					// frequent contact; otherwise the existing record is updated.
					if (!dao.updateCountBySelect(userLogin)) {
						dao.addFrequentEmailUser(userLogin);
					}
				}
			}
		}
	}
	
	
	/**
	 * Creates the parent directories, then hands the stream to FileHelper.copyAndCloseStream,
	 * whose exceptions propagate to the caller.
	 */
	public static void saveFile(String path, InputStream in) throws Exception {
		File tempFile = new File(path);
		if (tempFile != null) {
			try {
				File dir = tempFile.getParentFile();
				// A bare file name has no parent, so getParentFile returns null. The resulting
				// exception is caught and printed, and the copy still proceeds.
				dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		FileHelper.copyAndCloseStream(in, tempFile);
	}
	/**
	 * 转换为Map封装的联系人列表
	 * 
	 * @return Map封装的联系人列表
	 */
	public static List<Map<String, String>> strToMapList(String stringExtra, boolean deleteMyself) {
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		if (StringHelper.isNotNullAndEmpty(stringExtra)) {
			String[] str = stringExtra.split(";");
			for (int i = 0; i < str.length && str[i] != null; i++) {
				String string = str[i];
				Map<String, String> map = new HashMap<String, String>();
				String temp = "";
				String naname = "";
				// A bare address has no display name, so its local part becomes the nickname.
				if (isEmail(string)) {
					temp = string;
					naname = getNameByEmail(temp);
				} else {
					String[] pieces = string.split("<"); // 过滤出名字
					if (pieces.length > 1) {
						naname = pieces[0];
						pieces = pieces[1].split(">"); // 过滤出出邮箱
						if (pieces != null && pieces.length > 0) {
							temp = pieces[0];
						}
					}
					naname = getNameByEmail(naname);
					if (naname == null || (naname != null && naname.equals(""))) {
						naname = getNameByEmail(temp);
					}
				}
				map.put("NICK_NAME", naname);
				map.put("ACCOUNT", temp);
				if(deleteMyself){//是否删除自己
					// When deleteMyself is set, the entry whose address equals the current account
					// from OAApplication.getEmailAccount is left out. If no account is set, every
					// entry is kept.
					if((OAApplication.getEmailAccount()!=null)&&temp.equals(OAApplication.getEmailAccount().getAccount())){
						
					}else{
						resultList.add(map);
					}
				}else{
					resultList.add(map);
				}
			}
		}
		return resultList;

	}
	
	/**
	 * 截取邮箱用户名
	 * @param temp
	 * @return
	 */
	public static String getNameByEmail(String temp){
		if (StringHelper.isNotNullAndEmpty(temp)) {
			String[] name = temp.split("@");
			if (name != null && name.length > 0) {
				if(name[0].startsWith("<")){
					temp = name[0].substring(1);
				}else{
					temp = name[0];
				}
			}
		}
		return temp;
		
	}

	/**
	 * 保存常用联系人
	 */
	public static synchronized void saveEmailUser(String mailaddr, Context c) {
		// static synchronized locks on EmailUtils.class, so concurrent calls save their contacts
		// one after another. When a new contact is added, a missing nickname is replaced by the
		// account's local part.
		List<Map<String, String>> list = EmailUtils.strToMapList(mailaddr, false);
		for (Map<String, String> map : list) {
			if (list != null && list.size() > 0) {
				EmailDAO dao = new EmailDAO(c);
				String account = map.get("ACCOUNT");
				if (StringHelper.isNotNullAndEmpty(account)) {
					if (!dao.updateCountBySelect(account)) {// 如果存在重复的则更新
						String nicknameTemp = map.get("NICK_NAME");
						if(StringHelper.isNullOrEmpty(nicknameTemp)){
							nicknameTemp = getNameByEmail(account);	
						}
						dao.addFrequentEmailUser(nicknameTemp, account);
					}
				}
			}
		}
	}
	
	public static void setTextSelection(EditText content){
		String str = content.getText().toString();
		int size = 0;
		if(StringHelper.isNotNullAndEmpty(str)){
			size = str.length();
		}
		// Focus is requested before moving the cursor to the end of the existing text.
		content.requestFocus();
		content.setSelection(size);
	}
	
	public static Bitmap getBitmap(View view,String emailContent,boolean isOk) {
		
		// The view must contain the email_text TextView. Its background is chosen by isOk: the
		// normal bubble on success, the error bubble otherwise.
		TextView tv = (TextView) view.findViewById(utils.getViewId(R.id.email_text));
		if(isOk){
			tv.setBackgroundResource(utils.getDrawableId(R.drawable.email_bg));
		}else{
			tv.setBackgroundResource(utils.getDrawableId(R.drawable.email_bg_error));
			
		}
		tv.setText(emailContent);

		view.setDrawingCacheEnabled(true);
		// The view is measured with UNSPECIFIED specs and laid out at its own measured size, so it
		// can be drawn without being attached to a window. The drawing cache then returns that
		// rendering.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view.getDrawingCache();

	}
	
	public static boolean isCanSend(List<Map<String, String>> toList,List<Map<String, String>> ccList,List<Map<String, String>> bccList){
		for (int i = 0;i< toList.size();i++) {
			String account = toList.get(i).get("ACCOUNT");
			if(!isEmail(account)){
				return false;
			}
		}
		for (int i = 0;i< ccList.size();i++) {
			String account = ccList.get(i).get("ACCOUNT");
			if(!isEmail(account)){
				return false;
			}
		}
		for (int i = 0;i< bccList.size();i++) {
			String account = bccList.get(i).get("ACCOUNT");
			if(!isEmail(account)){
				return false;
			}
		}
		if(toList.size()==0&&ccList.size()==0&&bccList.size()==0){
			return false;
		}
		return true;
	}
	
	
	/**
	 * openMap
	 * <li>功能描述：打开地图
	 * 
	 * @param c
	 * @param res
	 */
	public static void openMap(Context c, String res) {

		// The map data travels inside a nested Bundle under MAP_BUNDLE, not as a direct extra.
		if (res != null) {
			Intent intent = new Intent(c, MapActivity.class);
			Bundle b = new Bundle();
			b.putString(MapHelp.MAP_DATA, res);
			intent.putExtra(MapHelp.MAP_BUNDLE, b);
			c.startActivity(intent);
		}
	}
	
	/**
	 * Returns "today" when the date is after today's midnight and "yesterday" when it falls
	 * between yesterday's and today's midnight; anything older gives the "more" label. Null or
	 * empty input gives "". For example, at 10:00 on day D, D 08:00 is today, D-1 23:00 is
	 * yesterday and D-2 gives the "more" label.
	 */
	public static String getDateText(String date){
		
		String result = "";
		if(date == null || "".equals(date)){
			return result;
		}else{
			Date dd = DateHelper.parseDateTime(date);
			result = "更多";
			//比较时间的天数
			Calendar c = Calendar.getInstance();	
			Calendar toDay = Calendar.getInstance();
			toDay.set(Calendar.YEAR,c.get(Calendar.YEAR));
			toDay.set(Calendar.MONTH,c.get(Calendar.MONTH));
			toDay.set(Calendar.DAY_OF_MONTH,c.get(Calendar.DAY_OF_MONTH));
			toDay.set(Calendar.HOUR_OF_DAY, 0);
			toDay.set(Calendar.MINUTE, 0);
			toDay.set(Calendar.SECOND, 0);
			
			Calendar yesterDay = Calendar.getInstance();
			yesterDay.set(Calendar.YEAR,c.get(Calendar.YEAR));
			yesterDay.set(Calendar.MONTH, c.get(Calendar.MONTH));
			// Calendar is lenient by default, so day 0 on the first of a month rolls back to the
			// previous month's last day.
			yesterDay.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-1);
			yesterDay.set(Calendar.HOUR_OF_DAY, 0);
			yesterDay.set(Calendar.MINUTE, 0);
			yesterDay.set(Calendar.SECOND, 0);
		
			// c is reused to hold the parsed date only after both midnight boundaries have been
			// taken from it.
			c.setTime(dd);
			if (c.after(toDay)) {//今天的时间
				return "今天 ";
			} else{ 
				if(c.before(toDay) && c.after(yesterDay)){//昨天的时间
					return"昨天 ";
				}
			}
			return result;
		}		
	}
	
	/**
	 * 获取用在界面上展示的人员姓名（而不是用户名）
	 * @param listMap
	 * @return
	 */
	public static String getNames(List<Map<String, String>> listMap){
		String nameStr = "";
		if (listMap != null) {
			for (Map<String, String> map : listMap) {
				String name = map.get("NICK_NAME");
				// Nicknames are joined with " ; " for display, unlike the ";"-joined name<account>
				// form from mapListToStr.
				nameStr = StringHelper.linkString(nameStr, " ; ", name);
			}
		}
		return nameStr;
	}
	
	/**
	 * Keeps the extension from the last dot and replaces the base name with nameId. For example,
	 * ("123", "report.v2.pdf") gives "123.pdf", and a name without a dot is returned unchanged.
	 */
	public static String getPathName(String nameId, String filename){
		int index = filename.lastIndexOf(".");
		String name = filename;
		if(index>-1){
			name = nameId + filename.substring(index);
		}
		return name;
	}
	
	public static List<EmailAttachment> getAttListByJsonList(List<JSONObject> json, Email mail) {
		return getAttList(json, mail.getId(), mail.getCreateTime());
	}

	/**
	 * Builds one attachment per JSON object, owned by mailId and the user in
	 * ASFApplication.USER_ID, which must be numeric for parseLong. A null list gives an empty
	 * result. Missing name, path and size become "".
	 */
	public static List<EmailAttachment> getAttList(List<JSONObject> json, long mailId, String createTime) {
		List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();
		for(int i=0; json!=null&&i<json.size(); i++){
			EmailAttachment att = new EmailAttachment();
			String name = JSONHelper.getString(json.get(i), "name", "");
			String path = JSONHelper.getString(json.get(i), "path", "");
			int type = JSONHelper.getInt(json.get(i), "type");
			String size= JSONHelper.getString(json.get(i), "attachmentSize", "");
			int disPosition= JSONHelper.getInt(json.get(i), "disposition");
			String contentId= JSONHelper.getString(json.get(i), "contentId");
			att.setId(ID.get16bID());
			att.setMailId(mailId);// 邮件ID
			att.setUserId(Long.parseLong(ASFApplication.USER_ID));// 文件创建人，用于记录用户所属数据
			att.setTitle(name);// 文件名
			att.setPath(path);
			att.setType(type);
			att.setSize(size);
			att.setCreateTime(createTime);
			att.setDisposition(disPosition);
			att.setContentId(contentId);
			attachments.add(att);
		}
		return attachments;
	}
	
	/**
	 * 开启邮件服务，同步收件、发件
	 * @param context
	 * @param type :whether send email
	 * @param emailAccount
	 */
	public static void startEmailService(Context context, boolean type, EmailAccount emailAccount) {
		// A null context does nothing. The parameters go in one Bundle under "EMAIL_PARAMS": the
		// boolean under EMAIL_SERVICE, plus "EMAIL_ACCOUNT" only when an account is given.
		if (context != null) {
			Intent intent = new Intent(context,EmailService.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean(EMAIL_SERVICE, type);
			if(emailAccount != null){
				bundle.putParcelable("EMAIL_ACCOUNT", emailAccount);
			}
			intent.putExtra("EMAIL_PARAMS", bundle);
			context.startService(intent);
		}
	}
	
	public static void startEmailService(Context context, boolean type) {
		// Starts the service without an account, so the Bundle carries only the boolean.
		startEmailService(context,  type, null);
	}
	
	/**
	 * 根据名称后缀进行分类
	 * 
	 * @param filename
	 * @return 
	 */
	public static int getAttTypeBySuffix(String filename) {
		// The default type is 6, the code openFile sends to WPS. Lowercasing with Locale.ENGLISH
		// lets "Photo.JPG" match and give 2. Images give 2, video 5, audio 3, ".vcard" 7 and
		// ".location" 8. Text, apk, office documents, pdf, archives and unknown suffixes stay 6.
		int type = 6;
		if (StringHelper.isNotNullAndEmpty(filename)) {
			filename = filename.toLowerCase(Locale.ENGLISH);
			if (filename.endsWith(".txt") || filename.endsWith(".apk")// 
					|| AttachmentHelper.isHaveEnds(filename, ".xls,.xlsx")) {//
				type = 6;
			} else if (AttachmentHelper.isHaveEnds(filename, ".png,.bmp,.gif,.jpg,.jpeg,.swf")) {
				type = 2;
			} else if (filename.endsWith(".pdf") || AttachmentHelper.isHaveEnds(filename, ".ppt,.pptx")) {
				type = 6;
			} else if (AttachmentHelper.isHaveEnds(filename, ".mp4,.rmvb,.avi,.wmv,.3gp,.mkv,.flv")) {
				type = 5;
			} else if (AttachmentHelper.isHaveEnds(filename, ".mp3,.wav")) {
				type = 3;
			} else if (AttachmentHelper.isHaveEnds(filename, ".doc,.docx")) {
				type = 6;
			} else if (AttachmentHelper.isHaveEnds(filename, ".zip,.rar,.iso")) {
				type = 6;
			}else if (filename.endsWith(".vcard")) {
				type = 7;
			}else if (filename.endsWith(".location")) {
				type = 8;
			}
		}
		return type;
	}
	
	public static int getImgResIdBySuffix(String filename) {
		// Unlike getAttTypeBySuffix, the name is not lowercased here, so the endsWith checks are
		// case-sensitive. Any suffix not listed keeps the generic email_file icon.
		int id = utils.getDrawableId(R.drawable.email_file); 
		if (StringHelper.isNotNullAndEmpty(filename)) {
			
			if (filename.endsWith(".txt"))  {
				id = utils.getDrawableId(R.drawable.email_text);
			}else if (filename.endsWith(".apk")) {
				id = utils.getDrawableId(R.drawable.email_apk);
			} else if (AttachmentHelper.isHaveEnds(filename, ".xls,.xlsx")) {
				id = utils.getDrawableId(R.drawable.email_excel);
			} else if (AttachmentHelper.isHaveEnds(filename, ".png,.bmp,.gif,.jpg,.jpeg,.swf")) {
				id = utils.getDrawableId(R.drawable.email_img);
			} else if (filename.endsWith(".pdf")) {
				id = utils.getDrawableId(R.drawable.email_pdf);
			} else if (AttachmentHelper.isHaveEnds(filename, ".ppt,.pptx")) {
				id = utils.getDrawableId(R.drawable.email_ppt);
			} else if (AttachmentHelper.isHaveEnds(filename, ".mp4,.rmvb,.avi,.wmv,.3gp,.mkv,.flv")) {
				id = utils.getDrawableId(R.drawable.email_video_big);
			} else if (AttachmentHelper.isHaveEnds(filename, ".mp3,.wav")) {
				id = utils.getDrawableId(R.drawable.email_voice);
			} else if (AttachmentHelper.isHaveEnds(filename, ".doc,.docx")) {
				id = utils.getDrawableId(R.drawable.email_word);
			} else if (AttachmentHelper.isHaveEnds(filename, ".zip,.rar,.iso")) {
				id = utils.getDrawableId(R.drawable.email_zip);
			} else if (filename.endsWith(".vcard")) {
				id = utils.getDrawableId(R.drawable.email_vcard_big);
			} else if (filename.endsWith(".location")) {
				id = utils.getDrawableId(R.drawable.email_location_big);
			}
		}
		return id;
	}
	
	public static void delOneMailAttFiles(EmailDAO dao, String id) {
		// id may hold several mail ids separated by commas. For each mail, the local files of its
		// attachments are deleted; the attachment records are not touched here.
		String[] ids = id.split(",");
		for (String mailId : ids) {
			List<EmailAttachment> list = dao.getEmailAtt(mailId);
			for (EmailAttachment att : list) {
				String path = att.getPath();
				if (StringHelper.isNotNullAndEmpty(path)) {
					FileHelperEx.deleteFile(path);
				}
			}
		}
	}
	
	public static SparseArray<String> getMailNameMapList(){
		// SparseArray keeps its keys sorted, so iteration follows the numeric MAIL_NAME_ID_*
		// order, not insertion order.
		SparseArray<String> map = new SparseArray<String>();		
		if(Project.PROJECT_ZHUH){
			map.put(EmailUtils.MAIL_NAME_ID_ZHUH, "政府邮箱");
		}
		map.put(EmailUtils.MAIL_NAME_ID_QQ, "QQ邮箱");
		map.put(EmailUtils.MAIL_NAME_ID_EXCHANGE, "Exchange");
		map.put(EmailUtils.MAIL_NAME_ID_126, "126邮箱");
		map.put(EmailUtils.MAIL_NAME_ID_163, "163邮箱");
		map.put(EmailUtils.MAIL_NAME_ID_GMAIL, "Gmail");
		map.put(EmailUtils.MAIL_NAME_ID_OUTLOOK, "Outlook");
		map.put(EmailUtils.MAIL_NAME_ID_OTHER, "其他邮箱");
		return map;
	}
	
	public static String[] splitContent(String content) {
		// Splits on the marker that also begins FORWARD_TITLE, so the array length varies.
		// "a<!--HTML-->b" gives ["a", "b"], and text without the marker gives one element. A
		// trailing marker is dropped, as in "a<!--HTML-->" giving ["a"]. Null or empty content
		// gives two slots, with the content in slot 0 and null in slot 1.
		String[] result = new String[2];
		if(StringHelper.isNotNullAndEmpty(content)) {
			result = content.split("<!--HTML-->");
		} else {
			result[0] = content;
		}
		return result;
	}
}
