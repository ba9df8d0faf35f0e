package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/** Asks for the check code of the user's CA certificate; the button hands it to the listener. */
public class QueryUserCertDialog extends Dialog {

	public interface OnDialogButtonClickListener {
		void onDialogButtonClick(View v, String checkCode);
	}

	private OnDialogButtonClickListener listener;

	public QueryUserCertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EUExUtil.getResLayoutID("plugin_uexemm_query_user_cert"));
		final EditText code = (EditText) findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_code"));
		findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDialogButtonClick(v, code.getText().toString().trim());
				}
			}
		});
	}
}
