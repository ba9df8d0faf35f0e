/*
 * Client on/off switches and a few string settings, kept as public static fields and grouped by
 * area. The areas are debugging and testing, main unit and contacts, document and sign-off
 * handling, focus and tracking, flow monitoring, push, login, compatibility, the weather city and
 * project path prefixes. Every field except DOMAIN_NJ is non-final, so any code can flip a switch
 * at runtime and later reads see the new value. There is no synchronization, so a change made on
 * one thread may not be seen on another at once. The values written here are only what a run
 * starts with.
 */
package com.ue.oa.config;

/**
 * 客户端功能定制，默认开关功能；
 * 针对不同客户可根据实际情况进行调整。
 */
public class Feature {

	/* --- 客户端调试 --- */
	public static boolean DEBUG = true;

	/* --- 测试开关 --- */
	public static boolean TEST = false;

	/* --- 自动使能测试开关 --- */
	public static boolean AUTO_ENABLE_TEST = false;
	
	/* --- 临时测试开关 --- */
	public static boolean TEMP_TEST = false;
	
	/* --- 设备审核过程中，锁定上下级审核 --- */
	public static boolean FEATURE_DEVICE_LOCK = false;

	/* --- 信息资源“主单位”功能 --- */
	public static boolean FEATURE_MAINUNIT = false;
	// 主单位列表 按主单位过滤 功能开关
	public static boolean FEATURE_FILTER_BY_MAINUNIT = false;
	// 主单位列表 多层级已按主单位过滤 功能开关
	public static boolean FEATURE_MAINUNIT_MULTI_LEVEL = false;
	// 通讯录 主单位列表 功能开关
	public static boolean FEATURE_MAINUNIT_CONTACTS = false;
	// 通讯录 包屑的第一层为主单位列表  功能开关
	public static boolean FEATURE_BREAD_CRUMB_CONTACTS = false;
	
	/* --- 是否显示固定电话 --- */
	public static boolean FEATURE_FIXED_PHONE = true;
	
	/* --- 发送文件时添加信息回单 --- */
	public static boolean FEATURE_SINGLE_SEND = true;
	
	/* --- 限制密码长度8 --- */
	public static boolean FEATURE_PASSWORD_LENGTH_8 = true;
	
	/* --- 是否启动最新信息 --- */
	public static boolean FEATURE_NEW_NOTE = true;

	/* --- 是否使用缓存 --- */
	public static boolean FEATURE_LOCAL_CACHE = false;
	
	/* --- 是否保持登录 自动登录--- */
	public static boolean FEATURE_AUTO_LOGIN = true;	
	
	/* --- 大字体 --- */
	public static boolean FEATURE_BIG_FONT = false;

	/* --- 签报需手动反馈处理 --- */
	public static boolean FEATURE_MANUAL_REVIEWED = false;
	
	// 去有取消办理状态
	public static boolean FEATURE_CANCEL_OPINION = false;

	// 签报部分评定
	public static boolean FEATURE_PART_REVIEW = false;
	
	/* --- 待办待阅列表不显示，办理未办理信息 --- */
	public static boolean FEATURE_TODO_LIST_NO_OPINION = false;
	
	// 所有公文都显示意见
	public static boolean FEATURE_ALL_XFORM_OPINION = true;

	/* --- 待办打开”办理意见不能为空“ --- */
	public static boolean FEATURE_BACK_REASON_BUTTON = false;

	/* --- 待办显示“办理意见不能为空”提示 --- */
	public static boolean FEATURE_BACK_REASON = true;
	
	/* --- 回退理由提示 --- */
	public static boolean FEATURE_BACK_REASON_TOP = false;

	/* --- 标题文字和图标 --- */
	public static boolean FEATURE_TITLE_TEXT_ICON = false;

	/* --- 待办部分评定 --- */
	public static boolean FEATURE_TODO_PART_REVIEW = false;
	
	/* --- 是否开启聊天功能 --- */
	public static boolean FEATURE_CHAT = true;

	/* --- 是否开启新建文件功能 --- */
	public static boolean FEATURE_NEW_FILE = true;

	/* --- 是否开启删除WPS文件功能 --- */
	public static boolean FEATURE_DELETE_WPS_FILE = false;

	/* --- 是否开启新建日程的完成功能 --- */
	public static boolean FEATURE_NOTE_FINISH = false;

	/* --- 新建日程是否使用服务器返回的编号 (calendar/task/CalendarSaveTaskItem) --- */
	public static boolean FEATURE_REMIND = false;

	/* --- 是否开启签报的手写签批功能 --- */
	public static boolean FEATURE_HAND_WRITE = false;

	/* --- 是否开启签批的语音和手写输入功能 --- */
	public static boolean FEATURE_HAND_WRITE_OR_TEXT = false;
	
	/* --- 日程页面，黄历切换 --- */
	public static boolean FEATURE_CALENDAR_USE_SERVER_ID = false;

	/* --- 是否使用VPN功能 --- */
	public static boolean FEATURE_VPN = false;

	
	/* --- 是否将后台网况调整成.NET格式 --- */
	public static boolean FEATURE_DOT_NET_FORM_PROXY = false;
	
	/**
	 * 判断APN是否修改为VPDN
	 * true 表示APN网络采用的是VPDN进行连接，添加z来采用某些功能；
	 * false 表示APN为普通网络
	 */
	public static boolean FEATURE_APN_VPDN = false;
	
	/**
	 * 是否能够输入特别长的文字
	 */
	public static boolean FEATURE_INPUT_BIG_TEXT = false;
	
	/**
	* 是否添加“相关文件” 
	*/
	public static boolean FEATURE_RELATION_FILE = false;
	
	/* ---  我的关注 --- */
	public static boolean FEATURE_MY_FOCUS = true;
	// 代办
	public static boolean FEATURE_DELEGATION = true;
	// 跟踪
	public static boolean FEATURE_TRACK = true;
	// 找回
	public static boolean FEATURE_FILE_RECOVERY = true;
	// 慢办
	public static boolean FEATURE_SLOW_WORK = true;
	// 历史
	public static boolean FEATURE_HISTORY = true;
	// 综合查询
	public static boolean FEATURE_INTEGRATED_QUERY = true;
	
	/* ---  流程监控 --- */
	public static boolean FEATURE_FLOW_MONITOR = true;
	
	/** 
	 * 流程监控节点列表开关
	 * on：显示节点列表；off：不显示节点列表
	 */
	public static boolean FEATURE_FLOW_MONITOR_NODE_LIST = false;
	
	/* --- 推时提醒接口开关 --- */
	public static boolean FEATURE_DELAY_ENABLE = true;
	
	/* --- Ezweb 公网推送 --- */
	public static boolean FEATURE_PUSH_NOTIFICATION = true;
	
	/* --- 待办选择处理模版时，直接进入正文 --- */
	public static boolean FEATURE_REVIEW_ISYW = false;
	
	/* --- 收文直接进入正文tab页 --- */
	public static boolean FEATURE_AUTO_XFORM_TAB = false;
	
	/* --- 发文添加正文不能为空提示 --- */
	public static boolean FEATURE_SEND_FILE_REQUIRED = true;
	
	/* --- 新建文件添加签名文件 --- */
	public static boolean FEATURE_NEW_FILE_SIGN = false;
	
	/* --- 手机统计 --- */
	public static boolean FEATURE_LOGO_TONGJI = false;
	
	/* --- 是否第一次同步文件 --- */
	public static boolean FEATURE_FIRST_SYNC = false;
	
	/* --- 是否开启短信验证登录功能 --- */
	public static boolean FEATURE_LOGIN_SMS =  false;
	
	/**
	 * Carries no description here; it starts false like most switches.
	 */
	public static boolean FEATURE_TEMP = false;
	
/* --- 兼容性 --- */
	// 使用 ISO8859_1 解码
	public static boolean COMPATIBILITY_HTTPCLIENT_CHARSET_ISO8859_1 = false;
	// true --- 意见内容由旧的中间管返回; false --- 意见内容由新后台换回
	public static boolean COMPATIBILITY_OPINION = false;
	// 兼容旧版对应上传件还未完成ID添加事件，没做上传，直接提交进行用，后台做登记
	public static boolean COMPATIBILITY_OLD_FORM_ID = true;
	// 是否需要签报代理反馈办理状态
	public static boolean COMPATIBILITY_SET_REVIEWED = false;
	
/* --- 天气城市 --- */
	public static String WEATHER_CITY = "上海";

	/* --- 是否使用 .NET --- */
	public static boolean DOT_NET = false;

	/**
	 * String setting that stays mutable like the switches, unlike the final DOMAIN_NJ below.
	 */
	public static String JIANGSU_TOBACCO_DOMAIN = "";

	
	/* --- 签批时可使用的手写字体 配置信息  针对签软 来说，key与后均存储的短路小不对--- */
	// 高斯整体商用-高斯体_特细
	public static String XFORM_HD = "0";

/* --- 项目标识 --- */
	public static String PROJECT_NAME = "ezweb/";
	
	/* --- 
	 * 兼容多区域合并，前缀要加网址端口；
	 * 以下为两个区域的网址和端口；不能写成：mobile/，要不单网址客户端不能用；
	 */
	public static String PROJECT_NAME_NJ = "ezweb/";
	/**
	 * Both region prefixes equal PROJECT_NAME, so until one of them is changed the merged setup
	 * and the single-address setup build the same path.
	 */
	public static String PROJECT_NAME_SJ = "ezweb/";
	/**
	 * Defaults to false, leaving the merged two-region setup off.
	 */
	public static boolean FEATURE_IS_MERGE_NJ_SJ = false;
	
	/**
	 * The only final field in the class; it holds a city name rather than a path, and unlike the
	 * settings above it cannot be reassigned.
	 */
	public static final String DOMAIN_NJ = "南京";
}
