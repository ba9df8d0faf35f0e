package com.ue.oa.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 验证码图片; a click on it asks for a new code (getValidataAndSetImage).
 */
public class ValidateImageView extends ImageView {

	private String code = "";

	public ValidateImageView(Context context) {
		super(context);
	}

	public ValidateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 生成新的验证码并显示.
	 */
	public void getValidataAndSetImage() {
		CodeUtils codeUtils = CodeUtils.getInstance();
		setImageBitmap(codeUtils.createBitmap());
		code = codeUtils.getCode();
	}

	public String getCode() {
		return code;
	}
}
