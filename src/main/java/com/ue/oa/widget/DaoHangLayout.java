/*
 * Builds an image banner. The constructor reads the daohang.json asset into items and makes one
 * ImageView per item, each filled through AsynImageLoader. constructView then stacks a DaoHang
 * gallery with a row of dot indicators along its bottom centre. It hands both to a
 * DaoHangListener, which scrolls the gallery and keeps the dots in step. Leaving the window stops
 * that listener's thread.
 */
package com.ue.oa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.entity.Item;
import com.ue.oa.util.AsynImageLoader;
import com.ue.oa.util.JsonParser;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaoHangLayout extends RelativeLayout {
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private ImageView[] images;
	DaoHang gallery;
	LinearLayout linearLayout;
	ImageView imageView;
	DaoHangListener dialogOnItemSelectedListener;

	public DaoHangLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		AsynImageLoader assynImageLoader = new AsynImageLoader();
		try {
			 // Any read or parse failure is caught and printed, and the banner is then left empty
			 // without running constructView.
			 List<Item> data = JsonParser.parser2Collect(JsonParser.readFile(getContext().getAssets().open("daohang.json")));
			 images = new ImageView[data.size()];
			for (int i = 0; i < data.size(); i++) {
				Item item = data.get(i);
				images[i] = new ImageView(getContext());
				// Each image view gets the item's icon string, with the default_load drawable id
				// as the placeholder argument.
				assynImageLoader.showImageAsyn(images[i], item.getIcon(), utils.getDrawableId(R.drawable.default_load));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		constructView();
	}

	/**
	 * Requires images to be set and non-empty, since DaoHang takes the modulo of its length.
	 */
	public void constructView() {
		gallery = new DaoHang(getContext(), images);
		// The gallery needs an id so the indicator row's ALIGN_BOTTOM rule can refer to it.
		gallery.setId(0x80);
		linearLayout = new LinearLayout(getContext());
		LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(RelativeLayout.ALIGN_BOTTOM, gallery.getId());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		int px = DensityUtils.dip2px(getContext(), 10); 
		lp.setMargins(px, px, px, px);
		// One dot per image. Dot 0 starts selected because DaoHang opens on a position that maps
		// to images[0].
		for (int i = 0; i < images.length; i++) {
			imageView = new ImageView(getContext());
			if (i == 0) {
				imageView.setBackgroundResource(utils.getDrawableId(R.drawable.tag_selected));
			} else {
				imageView.setBackgroundResource(utils.getDrawableId(R.drawable.tag_unselected));
			}
			linearLayout.addView(imageView, lp);
		}
		// The gallery is added first, so the RelativeLayout draws the dot row on top of it.
		this.addView(gallery);
		this.addView(linearLayout, rlp);
		// A single listener takes clicks, touches and selection changes. Constructing it also
		// starts the auto-scroll thread.
		dialogOnItemSelectedListener = new DaoHangListener(gallery, linearLayout);
		gallery.setOnItemClickListener(dialogOnItemSelectedListener);
		gallery.setOnTouchListener(dialogOnItemSelectedListener);
		gallery.setOnItemSelectedListener(dialogOnItemSelectedListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The auto-scroll thread would otherwise run on, holding the gallery, after the screen is gone.
		if (dialogOnItemSelectedListener != null) {
			dialogOnItemSelectedListener.stopAutoScroll();
		}
	}

	/**
	 * Parses a JSON array of objects into Items. The "image" field goes into icon, and getString
	 * throws JSONException if any of the four keys is missing.
	 */
	public static List<Item> parser2Collect(String data) throws JSONException {
		List<Item> datas = new ArrayList<Item>();
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Item item = new Item();
			item.setId(object.getString("id"));
			item.setTitle(object.getString("title"));
			item.setIcon(object.getString("image"));
			item.setClasz(object.getString("class"));
			datas.add(item);
		}
		return datas;
	}
}
