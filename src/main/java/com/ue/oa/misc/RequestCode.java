/*
 * Integer codes that tell activity results and similar replies apart: 84, 86 to 100, plus 10 and
 * 1228, all distinct. A receiver separates results only by these numbers, so a new code must not
 * reuse any of them; APNHelper uses APN_SELECT and APN_INSERT.
 */
package com.ue.oa.misc;

public class RequestCode {

	/** 扫码回调 */
	public static final int SCAN = 84;
	/** 通知打开wifi设置 */
	public static final int APN_WAIT_ACTIVITY = 86;
	/** 选择流程 */
	public static final int FLOW_SELECT = 87;
	/** 手写签名 */
	public static final int HAND_WRITE = 88;
	/** 选择APN */
	public static final int APN_SELECT = 89;
	/** 设置APN */
	public static final int APN_INSERT = 90;
	/** 选择拍照 */
	public static final int CAMERA_SELECT = 91;
	/** 处理流程结点 */
	public static final int FLOW_NODE_SELECT = 92;
	/** 选择资源目录 */
	public static final int DIRECTORY_SELECT = 93;
	/** 选择地点 */
	public static final int LOCATION_SELECT = 94;
	/** 选择明信片 */
	public static final int CARD_SELECT = 95;
	/** 选择视频 */
	public static final int VIDEO_SELECT = 96;
	/** 选择照片 */
	public static final int PHOTO_SELECT = 97;
	/** 选择分类标签 */
	public static final int TAB_SELECT = 98;
	/** 选择本地文件 */
	public static final int FILE_SELECT = 99;
	/** 选择人员 */
	public static final int USER_SELECT = 100;
	/** 结束刷新界面 */
	public static final int FINISH_REFRESH = 10;
	/** NFC监听消息 */
	public static final int NFC = 1228;
}
