/*
 * An untitled, cancelable dialog with one text field. Cancel only closes it. OK passes the text to
 * the hosting GroupActivity's saveGroup, reloads that activity's data and then closes. The dialog
 * must be shown from a GroupActivity, because OK casts getActivity() to that type.
 */
package com.ue.oa.user.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ue.jsyc.R;
import com.ue.oa.user.activity.GroupActivity;
import com.ue.oa.util.ResourceUtils;

public class GroupDialogFragment extends DialogFragment {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	public static GroupDialogFragment newInstance() {
		GroupDialogFragment frag = new GroupDialogFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Layout and view ids are resolved through ResourceUtils, not used as raw R constants.
		View view = inflater.inflate(utils.getLayoutId(R.layout.user_group_dialog), container,
				false);
		Button btnCancel = (Button) view.findViewById(utils.getViewId(R.id.btnCancel));
		Button btnOK = (Button) view.findViewById(utils.getViewId(R.id.btnOK));
		final EditText content = (EditText) view.findViewById(utils.getViewId(R.id.content));

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupActivity gp = (GroupActivity) getActivity();
				// The text is passed on exactly as typed; an empty string is not rejected here.
				String text=content.getText().toString();

				// saveGroup runs before initData so that the reload includes the new group.
				gp.saveGroup(text);
				gp.initData();
				dismiss();
			}
		});
		
		return view;
	}


}
