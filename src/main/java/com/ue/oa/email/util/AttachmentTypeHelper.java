/*
 * Picks an icon for an attachment from the end of its path and sets it as the image view's
 * background, getting the drawable id through ResourceUtils. The checks run in order, the first
 * match wins, and a path that matches nothing gets a generic file icon.
 */
package com.ue.oa.email.util;

import android.widget.ImageView;

import com.ue.jsyc.R;
import com.ue.oa.util.AttachmentHelper;
import com.ue.oa.util.ResourceUtils;

public class AttachmentTypeHelper {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	public static void changeTypeImg(ImageView imgType, String path) {// 用于显示附件类型图片的函数，先根据所提供的文件路径获取其后缀名，在根据附件类型显示不同的图片
		// The single-suffix branches below use String.endsWith, which is case-sensitive, so
		// "APP.APK" misses the .apk branch. "deck.pptx" also misses the .ppt branch, because it
		// does not end with ".ppt".
		if (AttachmentHelper.isHaveEnds(path, ".txt,.text")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_text));// 文字

		} else if (path.endsWith(".apk")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_apk));// 可执行文件

		} else if (AttachmentHelper.isHaveEnds(path, ".xls,.xlsx,.excel")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_excel));// excell

		} else if (AttachmentHelper.isHaveEnds(path, ".png,.bmp,.gif,.jpg,.jpeg,.swf")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_img));// 图片

		} else if (path.endsWith(".pdf")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_pdf));// pdf

		} else if (path.endsWith(".ppt")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_ppt));// ppt

		} else if (AttachmentHelper.isHaveEnds(path, ".mp4,.rmvb,.avi,.wmv,.3gp,.mkv,.flv")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_video_big));// 视频

		} else if (AttachmentHelper.isHaveEnds(path, ".mp3,.wav")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_voice));// 音频

		} else if (AttachmentHelper.isHaveEnds(path, ".doc,.docx,.word")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_word));

		} else if (AttachmentHelper.isHaveEnds(path, ".zip,.rar,.iso")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_zip));// 压缩文件

		} else if (path.endsWith(".vcard")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_vcard_big));// 名片

		} else if (path.endsWith(".location")) {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_location_big));// 位置

		} else {
			imgType.setBackgroundResource(utils.getDrawableId(R.drawable.email_file));// 其它文件

		}
	}

}
