/*
 * Fills a paging emoji panel and wires it to a text field. initEmoji builds the list of all emoji
 * ids, then walks them in pages of twenty. For each page it creates a GridView, adds it to the
 * PlayView and ends the page with a delete cell tagged 999. Tapping a cell either inserts an
 * image-spanned [emoji_id] token at the cursor or removes the token or single character before it.
 */
package com.ue.message.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.ue.asf.bitmap.BitmapHelper;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.widget.ImageListAdapter;
import com.ue.asf.widget.PlayView;
import com.ue.chat.util.EmojiUtils;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class InputViewEmoji {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Holds every emoji id followed by one 999 entry per page; the click handler scans it to match
	 * a tapped tag.
	 */
	private List<String> allEmojiList;

	public void initEmoji(PlayView emoji_playview, final EditText inputMessage,
	    final Context context) {
		final int onEveryPageCount = 20; // 每一页的表情数
		GridView gView = null;
		List<String> gViewList = null;

		// Rebuilt on each call, so a second initEmoji call discards the ids from the first.
		allEmojiList = new ArrayList<String>();
		// Assumes emoji_000 through emoji_106 have consecutive resource ids. Indexes run from 0 to
		// emojiCount - 1, so emoji_106 is the last cell.
		int emojiCount = utils.getDrawableId(R.drawable.emoji_106)
		    - utils.getDrawableId(R.drawable.emoji_000) + 1;

		// 添加表情库
		for (int i = 0; i < emojiCount; i++) {
			allEmojiList.add(EmojiUtils.setId(i));
		}
		// Worked example: with 107 emoji there are six pages, five of 20 and a last one of 7, and
		// each is followed by a delete cell.
		for (int i = 0; i < emojiCount; i++) {
			// 创建GridView
			if (i % onEveryPageCount == 0) {
				gViewList = new ArrayList<String>();
				gView = createGridView(0, 26, 0, context);
				emoji_playview.addView(gView);
				gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
					    int position, long id) {
						// The cell's tag carries the emoji id or 999; matching goes by this tag,
						// not by position.
						String id1 = view.getTag().toString();
						int emojiSize = DensityUtils.dip2px(context, 22.0F);// 设置表情图片大小
						// An emoji id is found during the scan and the loop breaks; a 999 tag
						// reaches the delete branch on the first entry it doesn't equal, because
						// the delete check sits inside the loop.
						for (int i = 0; i < allEmojiList.size(); i++) {
							if (id1.equals(allEmojiList.get(i))) {
								inputMessage.requestFocus();
								inputMessage.setCursorVisible(true);
								try {
									// A missing map entry or a decode failure is caught and
									// printed, and nothing is inserted, because insertion is the
									// last step.
									Bitmap bitmap = BitmapFactory.decodeResource(
									    context.getResources(),
									    EmojiUtils.allEmojiMap.get(id1).intValue());
									// 调整Bitmap的大小
									bitmap = BitmapHelper.zoom(bitmap, emojiSize);
									ImageSpan imageSpan = new ImageSpan(context, bitmap);
									String emojiStr = "[emoji_" + id1 + "]";
									SpannableString spannableString = new SpannableString(
									    emojiStr);
									int emojiLength = emojiStr.length();// 获取[emoji_id]的长度
									// The ImageSpan covers the whole token, so the text keeps its
									// [emoji_id] form while the field draws a picture.
									spannableString.setSpan(imageSpan, 0, emojiLength,
									    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									// 插入表情
									inputMessage.getText().insert(
									    inputMessage.getSelectionStart(), spannableString);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
							// 删除表情
							if (id1.equals("999")) {
								inputMessage.requestFocus();
								inputMessage.setCursorVisible(true);
								String emojiStr = "[emoji_" + id1 + "]";
								Editable message_edit = inputMessage.getText();
								// The delete length is that of [emoji_999], 11 characters, so only
								// tokens of that length are removed whole.
								int emojiLength = emojiStr.length();// 获取[emoji_id]的长度
								int selectionStart = inputMessage.getSelectionStart();
								// With the cursor at the start of the field, nothing is deleted.
								if (selectionStart > 0) {
									if (inputMessage.getText().toString()
									    .contains("[emoji_")) {
										// 同时删除掉整个[emoji_xxx]
										if ((selectionStart - emojiLength) >= 0) {
											// Example: for the text hi[emoji_012] with the cursor
											// at 13, substring(2, 9) is [emoji_, so characters 2
											// to 13 are deleted; otherwise only one character
											// goes.
											if (message_edit.toString().substring(
											    selectionStart - emojiLength,
											    selectionStart - emojiLength + 7).equals("[emoji_")) {
												message_edit.delete(selectionStart - emojiLength,
												    selectionStart);
											}
											else {
												message_edit.delete(selectionStart - 1,
												    selectionStart);
											}
										}
										else {
											message_edit.delete(selectionStart - 1,
											    selectionStart);
										}
									}
									else {
										message_edit.delete(selectionStart - 1, selectionStart);
									}
								}
								inputMessage.requestFocus();
								inputMessage.setCursorVisible(true);
								break;
							}
						}
					}
				});
			}
			else if (i % onEveryPageCount == (onEveryPageCount - 1)
			    || i == (emojiCount - 1)) {
				// 设置Adapter
				ImageListAdapter mGridAdapter = new ImageListAdapter(context, gViewList);
				// Runs on a page's last index or on the final emoji, before that entry and the
				// delete cell are appended to gViewList below.
				gView.setAdapter(mGridAdapter);
			}
			gViewList.add(EmojiUtils.setId(i));
			if (i % onEveryPageCount == (onEveryPageCount - 1)
			    || i == (emojiCount - 1)) {
				// Each page's list and allEmojiList get one 999 delete cell after the page's last
				// emoji.
				gViewList.add("999"); // 添加删除表情
				allEmojiList.add("999");
			}
		}
	}

	/**
	 * 创建GridView
	 */
	private GridView createGridView(int size, int columnWidth,
	    int horizontalSpacing, Context context) {

		// Inflated with no parent; the caller attaches the grid through emoji_playview.addView.
		GridView gv = (GridView) LayoutInflater.from(context).inflate(
		    R.layout.input_view_grid, null);

		// setColumnWidth takes pixels, so the 26 passed in is a raw pixel width.
		gv.setColumnWidth(columnWidth);// 列宽

		return gv;
	}
}
