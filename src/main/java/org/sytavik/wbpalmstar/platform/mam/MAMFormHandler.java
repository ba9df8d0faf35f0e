/*
 * Handler that turns the numeric codes posted by the background jobs into UI actions on
 * MAMFormActivity, and every message first dismisses a visible progress dialog. Codes 1 and 9 show
 * dialogs of type 2 and 0, and 2 shows a toast. 3 renders the form, and 4 stores the audit id and
 * switches to the authorize view. 5 and 6 call onAuthPassed and showAuditPending, 7 shows a type-1
 * dialog carrying the authorization id, and 8 forwards spinner options.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONArray;

final class MAMFormHandler extends Handler {
	final MAMFormActivity activity;

	MAMFormHandler(MAMFormActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();
		switch (message.what) {
		case 1:
			activity.showDialog("\u8ba4\u8bc1\u5931\u8d25\uFF0C\u662F\u5426\u91CD\u65B0\u8ba4\u8bc1\uFF1F", 2, null);
			break;

		case 2:
			Toast.makeText(activity.context, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25!", Toast.LENGTH_LONG).show();
			break;

		case 3: {
			RelativeLayout layout = activity.formLayout;
			activity.showForm((String) message.obj);
			break;
		}

		case 4:
			activity.auditSid = (String) message.obj;
			activity.saveAuditSid(activity.auditSid);
			activity.saveAuthStatus(1, null);
			activity.showAuthorizeView();
			activity.authButton.setText("\u8ba4\u8bc1\u6388\u6743");
			break;

		case 5:
			activity.onAuthPassed();
			break;

		case 6:
			activity.showAuditPending();
			break;

		case 7: {
			String authorizeId = (String) message.obj;
			// A null or empty id becomes "", so the dialog always gets a string.
			if (TextUtils.isEmpty(authorizeId))
				authorizeId = "";
			activity.showDialog("\u60a8\u5df2\u7ecf\u5b8c\u6210\u4e86\u8eab\u4efd\u8ba4\u8bc1\uFF0C\u611f\u8c22\u60a8\u4f7f\u7528\u672c\u8f6f\u4ef6\uFF01",
					1, authorizeId);
			break;
		}

		case 8:
			activity.onSpinnerItemSelected((JSONArray) message.obj);
			break;

		case 9:
			activity.showDialog("\u60a8\u7684\u8ba4\u8bc1\u5931\u8d25\uFF0C\u8bf7\u91cd\u65b0\u63d0\u4ea4\u7533\u8bf7\uFF01", 0,
					null);
			break;

		default:
			break;
		}
	}
}
