package com.ue.oa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪: shows the picture given in PATH; "确定" cuts the centred square, scales it to
 * PHOTO_SIZE and returns the new JPEG's path in PATH.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private static final int PHOTO_SIZE = 200;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.crop_image));
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("PATH"));
		if (bitmap == null) {
			SystemUtils.showToast(this, "无法打开图片");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(utils.getViewId(R.id.crop_image))).setImageBitmap(bitmap);
		findViewById(utils.getViewId(R.id.crop_ok)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.crop_cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.crop_ok)) {
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
					(bitmap.getHeight() - size) / 2, size, size);
			Bitmap photo = Bitmap.createScaledBitmap(square, PHOTO_SIZE, PHOTO_SIZE, true);
			File file = new File(ASFApplication.getTempDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			try {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				Intent data = new Intent();
				data.putExtra("PATH", file.getAbsolutePath());
				setResult(RESULT_OK, data);
			} catch (IOException e) {
				e.printStackTrace();
				SystemUtils.showToast(this, "保存图片失败");
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
