/*
 * Shows one contact's details, received as a User parcel under "user", and offers call, text and
 * chat actions. onCreate wires the buttons to this activity's onClick and hides the chat button
 * when chat is off or the contact is the logged-in user. It then sets the title, and loadData
 * fills in the name, numbers and photo. loadData also caches the mobile number and the second
 * number as strings, which onClick later uses to build tel: and smsto: intents, so it must run
 * before any button press. Chat opens ChatActivity with the contact's id and name.
 */
package com.ue.oa.user.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.app.ASFApplication;
import com.ue.chat.activity.ChatActivity;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.ResourceUtils;

import org.json.JSONArray;

import xsf.util.StringHelper;

public class UserDetailActivity extends FragmentActivity implements View.OnClickListener {
	JSONArray jsonArray;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private Button chatButton;
	private ImageButton callButton;
	private ImageButton smsButton;

	private String phoneNum;
	private String shortNum;

	private TextView shortNumberItem;

	// 联系人对象
	private User user;

	private UserIconDownload userIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.user_phone_data));

		userIcon = new UserIconDownload(this);

		View backView = findViewById(utils.getViewId(R.id.titlebar_back));
		callButton = (ImageButton) findViewById(utils.getViewId(R.id.user_call_btn));
		smsButton = (ImageButton) findViewById(utils.getViewId(R.id.user_sms_btn));
		chatButton = (Button) findViewById(utils.getViewId(R.id.chatButton));
		findViewById(utils.getViewId(R.id.short_Number)).setOnClickListener(this);

		shortNumberItem = (TextView) findViewById(utils.getViewId(R.id.shortNumberItem));

		callButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);

		// 初始化参数
		user = (User) getIntent().getParcelableExtra("user");

		// The id is turned into a string so it can be compared with ASFApplication.USER_ID.
		String userId = user.getId() + "";
		if (Feature.FEATURE_CHAT) {
			if (userId.equals(ASFApplication.USER_ID)) {
				// 弹出的人员确实是个人
				if (chatButton.getVisibility() == View.VISIBLE) {
					chatButton.setVisibility(View.GONE);
				}
			}
		} else {
			chatButton.setVisibility(View.GONE);
		}

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDetailActivity.this.finish();
			}
		});

		TextView textView = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
		textView.setText(utils.getStringId(R.string.title_user_data));

		loadData();
	}

	public void loadData() {
		TextView nameTextView = (TextView) findViewById(utils.getViewId(R.id.name_TextView));
		TextView shortNumberTextView = (TextView) findViewById(utils.getViewId(R.id.short_NumberTextView));
		TextView fixedPhoneTextView = (TextView) findViewById(utils.getViewId(R.id.fixed_PhoneTextView));
		ImageView userImage = (ImageView) findViewById(utils.getViewId(R.id.userImage));

		nameTextView.setText(user.getName());
		String phone = "";
		// The second number field shows the fixed phone when DOT_NET or FEATURE_FIXED_PHONE is on,
		// and the short number otherwise. Its label follows the same choice.
		if (Feature.DOT_NET || Feature.FEATURE_FIXED_PHONE) {
			phone = user.getFixedPhone();
			shortNumberItem.setText("固话");
		} else {
			shortNumberItem.setText("短号");
			phone = user.getShortNumber();
		}

		shortNumberTextView.setText(phone);
		fixedPhoneTextView.setText(user.getMobile());
		// Both numbers are read back from the views just filled, so phoneNum is the mobile and
		// shortNum is whichever second number was chosen above.
		phoneNum = fixedPhoneTextView.getText().toString();
		shortNum = shortNumberTextView.getText().toString();

		// The photo name is the user id plus .jpg, so id 42 gives "42.jpg", which is appended to
		// USER_ICON_URL.
		String imageUrl = user.getId() + ".jpg";
		if (StringHelper.isNullOrEmpty(imageUrl)) {
			userImage.setImageResource(utils.getDrawableId(R.drawable.user_default_icon));
		} else {
			userIcon.display(userImage, OAApplication.USER_ICON_URL + imageUrl);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.user_call_btn)) {
			if (!phoneNum.equals("")) {
				// android.intent.action.CALL places the call at once rather than opening the
				// dialer; an empty number gets a toast instead.
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum));
				startActivity(intent);
			} else {
				Toast.makeText(this, "号码为空，不能拨打。", Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == utils.getViewId(R.id.user_sms_btn)) {
			if (!phoneNum.equals("")) {
				// smsto: opens a messaging screen addressed to the mobile number.
				Intent intent_sms = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + phoneNum));
				startActivity(intent_sms);
			} else {
				Toast.makeText(this, "号码为空，不能发送消息。", Toast.LENGTH_LONG).show();
			}

		} else if (v.getId() == utils.getViewId(R.id.short_Number)) {
			// This row dials shortNum, which holds the fixed phone when DOT_NET or
			// FEATURE_FIXED_PHONE is set.
			if (!shortNum.equals("")) {
				Intent short_intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + shortNum));
				startActivity(short_intent);
			} else {
				Toast.makeText(this, "号码为空，不能拨打。", Toast.LENGTH_LONG).show();
			}

		} else if (v.getId() == utils.getViewId(R.id.chatButton)) {
			Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);

			// USERS carries the id as a string, so id 42 becomes "42".
			chatIntent.putExtra("USERS", user.getId() + "");

			chatIntent.putExtra("CHAT_NAME", user.getName());

			startActivity(chatIntent);
		}
	}
}
