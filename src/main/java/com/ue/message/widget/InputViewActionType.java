/*
 * Integer codes for InputView actions, pairing each kind of content (file, image, audio, video,
 * recorded voice, card, location) with a select code and a send code. Each select code is odd, and
 * its send code is that value plus one.
 */
package com.ue.message.widget;

/**
 * 
 * 功能描述：InputView事件类型,包含选择和发送
 */
public class InputViewActionType {

	public static final int SELECT_FILE = 0x1;// 选择文件
	public static final int SEND_FILE = 0x2;// 发送文件
	public static final int SELECT_IMAGE = 0x3;// 选择图片
	public static final int SEND_IMAGE = 0x4;// 发送图片
	public static final int SELECT_AUDIO = 0x5;// 选择音频文件
	public static final int SEND_AUDIO = 0x6;// 发送音频文件
	public static final int SELECT_VIDEO = 0x7;// 选择视频文件
	public static final int SEND_VIDEO = 0x8;// 发送视频文件
	public static final int SELECT_VOICE = 0x9;// 录制语音文件(录制)
	public static final int SEND_VOICE = 0xa;// 发送录制语音文件
	public static final int SELECT_CARD = 0xb;// 选择名片
	public static final int SEND_CARD = 0xc;// 发送名片
	public static final int SELECT_LOCATION = 0xd;// 地理位置
	public static final int SEND_LOCATION = 0xe;// 地理位置

}
