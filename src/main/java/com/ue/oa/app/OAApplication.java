/*
 * Sets up process-wide state when the app starts. It fills in naming fields, loads a project
 * properties file, builds server URLs from ROOT_URL, and, depending on feature flags, starts a
 * chat client and a device-state query before choosing a VPN connection manager. After startup it
 * holds static URLs, the user data, the email account and the current application id, plus
 * application, menu and module lists that other code sets and reads. onCreate's order matters:
 * URLs are derived only after initConfig has run, and the connection manager is created last so
 * that onTerminate can destroy it.
 */
package com.ue.oa.app;

import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.app.NotificationUtils;
import com.ue.asf.content.BroadcastUtils;
import com.ue.asf.openfire.OnReceiveMessage;
import com.ue.asf.openfire.OpenfireClient;
import com.ue.chat.activity.ChatActivity;
import com.ue.chat.dao.MessageDAO;
import com.ue.chat.util.EmojiUtils;
import com.ue.jsyc.R;
import com.ue.oa.config.Configuration;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.entity.Alert;
import com.ue.oa.entity.Application;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.LinkedSystem;
import com.ue.oa.entity.MenuItem;
import com.ue.oa.entity.ModulesItem;
import com.ue.oa.fragment.MainSelectedTabFragment;
import com.ue.oa.misc.DeviceClient;
import com.ue.oa.module.connection.IConnectionManager;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.module.connection.sangfor.SangforVPNManager;
import com.ue.oa.module.connection.topsec.TopsecVPNManager;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.util.AppHelper;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.PropertyUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import xsf.Config;
import xsf.Value;
import xsf.net.chat.Message;
import xsf.util.StringHelper;

public class OAApplication extends ASFApplication{
	public static String PREVIOUS_USER_ID = "";
	public static String tabMode="2";
	public static String USER_TYPE;
	public static MainSelectedTabFragment mainSelectedTabFragment;
	/**
	 * Matched by getCurrentApplicationInfo against each application's id as a string; the
	 * constructor replaces the default "2" with "5" when the Tongji test project flag is on.
	 */
	public static String currentApplicationId="2";
	public static boolean isLocked = false;
	public static String DEPT_ID;
	public static String ROOT_DEPT_ID;
	public static String ROOT_URL="";
	public static String FLOW_URL="";
	public static String DOT_NET_FORM_URL="";
	public static String USER_ICON_URL="";
	public static boolean IS_SHOW_EMAIL = false;
	public static LinkedSystem linkedSystem = null;
	
	private List<Application> applications=new ArrayList<Application>();
	private List<MenuItem> menuItems=new ArrayList<MenuItem>();
	private List<FragmentItem> modules= new ArrayList<FragmentItem>();
	private List<ModulesItem> modulesList= new ArrayList<ModulesItem>();
	/**
	 * A Hashtable, so access is synchronized and null keys or values are rejected.
	 */
	private Map<Long, Alert> alerts= new Hashtable<Long, Alert>();
	private ResourceUtils utils;
	
	private DeviceClient deviceClient;
	private OpenfireClient openfireClient;
	private MessageDAO dao;
	private boolean timeoutAlert = true;
	/**
	 * Static, so setUserData replaces the user seen through every getUserData call, not per
	 * instance.
	 */
	private static UserData user = new UserData();
	private static EmailAccount emailAccount = null;
	
	public static String JS_NJ_ROOT_URL = "";
	public static String JS_SJ_ROOT_URL = "";

	public OAApplication(){
		ID.get16bID();
		if(Project.PROJECT_GD_TONGJI_TEST){
			currentApplicationId="5";
		}
	}

	@Override
	public void onCreate() {
		
		super.onCreate();

		self=this;
		utils = ResourceUtils.getInstance(this);
		// Runs before AppHelper.commonInit so the package name, app name and version are already
		// filled in.
		initPreConfig();
		AppHelper.commonInit(getApplicationContext());
		initConfig();
		initPostConfig();
		init();
		
		initDeviceLock();
		
		initConnection();
	}
	
	private void initPreConfig(){
		PACKAGE_NAME = getPackageName();
		NAME = "oa";
		VERSION = Double.valueOf("1.0");
	}
	
	private void initPostConfig(){
		if (Project.PROJECT_GD_NBSGD || Project.PROJECT_GD_TONGJI ||
				Project.PROJECT_GD_MM_TONGJI || Project.PROJECT_SX_TONGJI || Feature.FEATURE_LOGO_TONGJI) {
			LOGO_RESID = utils.getDrawableId(R.drawable.logo_nbsgd);
		} else if (Project.PROJECT_SH_SHJ) {
			LOGO_RESID = utils.getDrawableId(R.drawable.logo_shj);
		} else if (Project.PROJECT_NMG_BGT_ZWJST) {
			LOGO_RESID = utils.getDrawableId(R.drawable.logo_nmg_bgt);
		} else {
			LOGO_RESID = utils.getDrawableId(R.drawable.logo);
		}
		
		// Plain concatenation with no separator added, so a root "R/" and project name "P/" give
		// "R/P/" and a photo URL of "R/P/upload/mobile/photo/".
		SERVER_BASE_URL = ROOT_URL + Feature.PROJECT_NAME;
		
		// A FLOW_URL that is already set is kept; only an empty or null one gets the default under
		// ROOT_URL.
		if (StringHelper.isNullOrEmpty(FLOW_URL)) {
			FLOW_URL = ROOT_URL + "DsoaMobile/";
		}
		ACTIVITY_URL = SERVER_BASE_URL;
		
		USER_ICON_URL = SERVER_BASE_URL + "upload/mobile/photo/";
	}
	
	public void initConfig() {
		Config.DEBUG = false;
		String project_key = SystemUtils.getMetaData(this, "project_key");
		
		// With project_key "abc" this names the file "config_abc.properties" inside the work
		// directory.
		String file_name = "config_" + project_key + ".properties";
		String file_path = getWorkDir() + file_name;
		String content = "";
		
		String app_config_file = getWorkDir() + Configuration.APP_CONFIG_FILE;
		File app_config = new File(app_config_file);
		// An app config file already in the work directory takes priority over the bundled asset;
		// when neither applies, content stays empty and that empty string is still passed to
		// write.
		if (app_config.exists()) {
			content = PropertyUtil.initProperties(getApplicationContext(), app_config);
		} else if (StringHelper.isNotNullAndEmpty(project_key)) {
			content = PropertyUtil.initAssetProperties(getApplicationContext(),
					file_name);
		}
		PropertyUtil.write(file_path, content);
		
		// content is reused here only to build the log text; the file has already been written.
		content = "ASFApplication.VERSION=" + ASFApplication.VERSION + "\n";
		LogUtil.printLog(content + "project_key=" + project_key);
	}
	
	public void init() {
		if (Feature.FEATURE_CHAT) {
			initOpenfire();
		}
	}
	
	public OpenfireClient getOpenfireClient() {
		return openfireClient;
	}
	
	public static IConnectionManager connectionManager;
	protected void initConnection() {
		// Topsec is used only when VPNUtil reports it; every other case falls back to Sangfor.
		if (VPNUtil.isTopsec()) {
			connectionManager = new TopsecVPNManager();
		} else {
			connectionManager = new SangforVPNManager();
		}
		connectionManager.init(this);
	}
	
	@Override
	public void onTerminate() {
		// Depends on initConnection having assigned connectionManager during onCreate.
		connectionManager.destroy(null);
		super.onTerminate();
	}
	
	private void initOpenfire(){
		openfireClient = new OpenfireClient(getApplicationContext());
		
		// Login happens only if a user id already exists at startup; otherwise the client is
		// created without logging in.
		if(StringHelper.isNotNullAndEmpty(USER_ID)){
			openfireClient.login(USER_ID, "111111");
		}
		
		openfireClient.setOnReceiveMessage(new OnReceiveMessage() {
			
			@Override
			public void onReceived(Message message) {
				if(message!=null){
					// The DAO is created on the first received message and reused for later ones.
					if(dao==null){
						dao=new MessageDAO(OAApplication.this);
					}
					// Sets the chat name to the sender's name before storing, so the stored
					// message carries who it came from.
					message.setChatName(message.getFromName());
					dao.addMessage(message, false);
					// The broadcast goes out for every message; the notification below is added
					// only when the app is not in the foreground.
					BroadcastUtils.sendBroadcast(OAApplication.this, message);
					//判断是否在前台
					if(!SystemUtils.isFrontRunning(getApplicationContext())){
						String name=message.getFromName();
						if(StringHelper.isNullOrEmpty(name)){
							// Falls back to a generic "friend" label when the sender has no name.
							name="好友";
						}
						String msg = EmojiUtils.replaceEmoji(message.getContent());
						String titile="来自 "+name+" 的信息";
						HashMap<String, Object> params=new HashMap<String, Object>();
						params.put("CHAT_ID", message.getChatId());
						params.put("CHAT_NAME", name);
						// Every chat notification uses the same fixed id, and the params carry the
						// chat id and name to ChatActivity.
						NotificationUtils.notify(OAApplication.this, 999999, titile, msg, ChatActivity.class, params);
					}
				}
			}
			
			@Override
			public void onNotify(int what, int arg1, int arg2) {
				// Passes status codes on unchanged as a broadcast.
				BroadcastUtils.sendBroadcast(OAApplication.this, what, arg1, arg2);
			}
		});
	}
	
	private void initDeviceLock() {
		if (Feature.FEATURE_DEVICE_LOCK) {
			// Created only when the device-lock feature is on, so deviceClient stays null
			// otherwise.
			deviceClient = new DeviceClient(getApplicationContext());
			deviceClient.queryDeviceState();
		}
	}

	public List<Application> getApplications() {
		return applications;
	}

	public void setApplications(List<Application> applications) {
		this.applications = applications;
	}

	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	public List<FragmentItem> getModules() {
		return modules;
	}

	public void setModules(List<FragmentItem> modules) {
		this.modules = modules;
	}

	public Application getCurrentApplicationInfo() {
		// Linear search returning the first application whose id, turned into a string, equals
		// currentApplicationId; it returns null when the list is null or nothing matches.
		if (applications != null && currentApplicationId != null) {
			for (Application application : applications) {
                if (currentApplicationId.equals(Value.getString(application.getId()))) {
                    return application;
                }
            }
		}
		return null;
	}

	public boolean isTimeoutAlert() {
		return timeoutAlert;
	}

	public void setTimeoutAlert(boolean timeoutAlert) {
		this.timeoutAlert = timeoutAlert;
	}

	public List<ModulesItem> getModulesList() {
		return modulesList;
	}

	public void setModulesList(List<ModulesItem> modulesList) {
		// Empties the previous list object before the reference is replaced, so any caller still
		// holding the old list sees it empty.
		this.modulesList.clear();
		this.modulesList = modulesList;
	}

	public Map<Long, Alert> getAlerts() {
		return alerts;
	}
	
	public UserData getUserData(){
		return OAApplication.user;
	}
	public void setUserData(UserData user){
		OAApplication.user=user;
	}

	public static EmailAccount getEmailAccount() {
		return emailAccount;
	}

	public static void setEmailAccount(EmailAccount emailAc) {
		emailAccount = emailAc;
	}

	/**
	 * Returns the first module whose id equals the argument, or null; id must not be null because
	 * equals is called on it.
	 */
	public ModulesItem getModuItem(String id) {
		ModulesItem item = null;
		for(int i=0;i<modulesList.size();i++){
			item = modulesList.get(i);
			String tempId = item.getId();
			if(id.equals(tempId)){
				return item;
			}
		}
		return null;
	}
}
