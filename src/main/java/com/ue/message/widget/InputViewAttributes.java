/*
 * Reads InputView's XML attributes to switch its optional parts on or off and to build the items
 * for its extra-actions panel. The constructor keeps the buttons, the sound container and the
 * InputView it works on. initset then reads eleven boolean flags and calls the InputView's
 * template and emoji setup only when those are enabled, while voice setup runs in both cases. It
 * also sets the visibility of the buttons and the sound container. Finally it returns a new list
 * holding the enabled items in a fixed order.
 */
package com.ue.message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ue.jsyc.R;
import com.ue.oa.entity.InputViewItem;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：完成InputView属性处理
 * 
 */
public class InputViewAttributes {

	/**
	 * Shared by all instances; it resolves the styleable array and each attribute index by name at
	 * runtime.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private Context context;
	/**
	 * initset replaces this with a fresh list before any read, so the list passed to the
	 * constructor is never read or filled.
	 */
	private List<InputViewItem> listItem;
	private ImageButton commandMore;
	private ImageButton commandSend;
	private LinearLayout commandSoundContainer;
	private InputView inputView;

	/**
	 * 构造方法
	 * 
	 * @param listItem
	 */
	public InputViewAttributes(Context context,
			List<InputViewItem> listItem, ImageButton commandMore,
			ImageButton commandSend, LinearLayout commandSoundContainer,
			InputView inputView) {
		// Only stores references; initset uses commandMore, commandSend, commandSoundContainer and
		// inputView with no checks, so they must be set before it is called.
		this.context = context;
		this.listItem = listItem;
		this.commandMore = commandMore;
		this.commandSend = commandSend;
		this.commandSoundContainer = commandSoundContainer;
		this.inputView = inputView;
	}

	/**
	 * The context argument here, not the stored field, is what resolves and reads the attributes.
	 */
	public List<InputViewItem> initset(Context context, AttributeSet attrs) {
		int[] inputViewStyleable = utils.getStyleableArray(context,
				"inputview");
		TypedArray tArray = context.obtainStyledAttributes(attrs,
				inputViewStyleable);
		// Every flag defaults to true when its attribute is absent, except camera, which defaults
		// to false; all reads must happen before the recycle below.
		boolean emoji = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_emoji"),
				true);// 表情
		boolean sound = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_sound"), true);// 语音
		boolean template = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_template"),
				true);// 模板
		boolean accessory = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_accessory"),
				true);// 附件
		boolean file = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_file"), true);// 关联文件
		boolean location = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_location"),
				true);// 位置
		boolean note = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_note"), true);// 名片
		boolean camera = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_camera"),
				false);// 拍照(默认false)
		boolean attention = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_attention"),
				true);// 关注
		boolean video = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_video"), true);// 视频
		boolean photo = tArray.getBoolean(
				utils.getStyleable(context, "inputview_enable_photo"), true);// 相册
		// Returns the TypedArray to the framework, so it must not be read after this point.
		tArray.recycle();

		// 模板
		if (template) {
			inputView.initTemplate();
			commandMore.setVisibility(View.VISIBLE);
		} else {
			commandMore.setVisibility(View.GONE);
		}
		// 表情
		if (emoji) {
			inputView.initEmoji();
			commandSend.setVisibility(View.VISIBLE);
		} else {
			commandSend.setVisibility(View.GONE);
		}
		// 语音
		if (sound) {
			commandSoundContainer.setVisibility(View.VISIBLE);
			inputView.initVoice();
		} else {
			inputView.initVoice();
			commandSoundContainer.setVisibility(View.GONE);
		}

		// Each item pairs a drawable, an action code and a label; the codes mix
		// InputViewActionType constants, InputView.CAMERA_TYPE and bare numbers.
		InputViewItem selectAccessory = new InputViewItem(
				utils.getDrawableId(R.drawable.inputview_operation_attachment),
				6, "附件");
		InputViewItem selectFile = new InputViewItem(
				utils.getDrawableId(R.drawable.inputview_operation_lock),
				InputViewActionType.SELECT_VOICE, "关联文件");
		InputViewItem selectLocation = new InputViewItem(
				utils.getDrawableId(R.drawable.inputview_operation_location),
				8, "位置");
		InputViewItem selectNote = new InputViewItem(
				utils.getDrawableId(R.drawable.inputview_operation_note),
				7, "名片");
		InputViewItem selectAttention = new InputViewItem(
				utils.getDrawableId(R.drawable.inputview_operation_star),
				InputViewActionType.SELECT_VOICE, "关注");
		InputViewItem selectVideo = new InputViewItem(
				utils.getDrawableId(R.drawable.inputview_operation_photo),
				2, "相册");
		InputViewItem selectPhoto = new InputViewItem(
				utils.getDrawableId(R.drawable.inputview_operation_video),
				InputViewActionType.SELECT_AUDIO, "视频");
		InputViewItem selectCamera = new InputViewItem(
				utils.getDrawableId(R.drawable.inputview_operation_camera),
				InputView.CAMERA_TYPE, "拍照");

		// The call order sets the order of items in the panel; with default attributes seven items
		// are added, and camera is left out.
		listItem = new ArrayList<InputViewItem>();
		isHide(accessory, selectAccessory);
		isHide(file, selectFile);
		isHide(location, selectLocation);
		isHide(note, selectNote);
		isHide(attention, selectAttention);
		// The photo flag adds selectVideo, labelled 相册, and the video flag adds selectPhoto,
		// labelled 视频, so each flag follows the label rather than the variable name.
		isHide(photo, selectVideo);
		isHide(video, selectPhoto);
		isHide(camera, selectCamera);

		return listItem;

	}

	/**
	 * Despite its name, adds the item to listItem when the flag is true and does nothing
	 * otherwise.
	 */
	private void isHide(boolean is, InputViewItem inputViewItem) {
		if (is) {
			listItem.add(inputViewItem);
		}
	}
}
