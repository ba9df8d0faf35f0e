package com.ue.oa.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: the right drawable shows while there is text; touching it clears the text.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		updateClearIcon();
	}

	private Drawable getClearDrawable() {
		return getCompoundDrawables()[2];
	}

	private void updateClearIcon() {
		Drawable clear = getClearDrawable();
		if (clear != null) {
			clear.setAlpha(length() > 0 ? 255 : 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable clear = getClearDrawable();
		if (clear != null && length() > 0 && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
