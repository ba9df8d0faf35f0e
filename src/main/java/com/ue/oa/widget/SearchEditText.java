/*
 * Watches a password field. After every edit, it scores the text with CheckSecurity and passes the
 * score to the activity's PasswordStrengthView. Only afterTextChanged does work.
 */
package com.ue.oa.widget;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

import java.util.regex.PatternSyntaxException;

public class SearchEditText implements TextWatcher {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private EditText editText;
	private Activity activity;

	public SearchEditText(EditText editText, Activity activity) {
		this.editText = editText;
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The activity's layout must contain passwordStrengthView, or the strength call fails on
		// null.
		PasswordStrengthView passStrengthView = (PasswordStrengthView) activity.findViewById(utils
				.getViewId(R.id.passwordStrengthView));
		passStrengthView.strength(CheckSecurity(s.toString()));
	}

	public static String stringFilter(String str) throws PatternSyntaxException {
		return str;
	}

	/**
	 * String.matches tests the whole string, and the first match wins. All levels need a length of
	 * 6 to 17. "123456" gives 1, "abc123" gives 2, "123-456" gives 3, "abc-def" gives 4, "ab1-cd"
	 * gives 5. Any text shorter than 6 or longer than 17 gives 0.
	 */
	public int CheckSecurity(String str) {
		if (str.matches("[0-9]{6,17}")) {
			return 1;
		} else if (str.matches("[A-Za-z0-9]{6,17}")) {
			return 2;
		} else if (str.matches("[^a-zA-Z]{6,17}")) {
			return 3;
		} else if (str.matches("[^0-9]{6,17}")) {
			return 4;
		} else if (str.matches(".{6,17}$")) {
			return 5;
		} else {
			return 0;
		}
	}

}
