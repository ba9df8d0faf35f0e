/*
 * Placeholder fragment that inflates a layout holding one image view and fills it with the
 * construction drawable, decoded through ImageUtils.readBitmap. The view is inflated with a null
 * parent, so the container's layout parameters are not applied at inflate time.
 */
package com.ue.oa.user.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ue.jsyc.R;
import com.ue.oa.util.ImageUtils;
import com.ue.oa.util.ResourceUtils;

/**
 * 临时空白页面
 */
public class TempFragment extends Fragment {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(utils.getLayoutId(R.layout.temp_activity_content), null);

		ImageView content = (ImageView) contentView.findViewById(utils.getViewId(R.id.content));

		Bitmap bitmap = ImageUtils.readBitmap(getActivity(), utils.getDrawableId(R.drawable.construction));
		content.setImageBitmap(bitmap);
		return contentView;
	}

	public void setPackageName() {
	}

}
