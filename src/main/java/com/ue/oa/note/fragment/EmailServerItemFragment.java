/*
 * Server settings form for one mail account. It fills the receive (POP3 or IMAP) and send fields
 * from the launching intent's "data" bundle, either from a preset chosen by provider name or from
 * a stored account, and saves the form through EmailDAO when the done button is tapped.
 * onCreateView must run initUI before initParam, because initParam writes into the views that
 * initUI looks up. The type field and the port boxes are kept in step by onCheckedChanged. That
 * listener also fires when code calls setChecked and the state changes, so the presets rely on it.
 * After a successful save, the account id is stored as the current account.
 */
package com.ue.oa.note.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.BaseFragment;
import com.ue.jsyc.R;
import com.ue.oa.email.activity.EmailBoxActivity;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xsf.Value;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class EmailServerItemFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private View back; // 返回按钮
	private TextView title; // 标题
	private TextView gone; // 完成

	private Switch toSwitch; // 接收 SSL/TLS
	private RadioButton radioPop; // POP3
	private RadioButton radioImap; // IMAP
	private EditText fromPort; // 发送 端口
	private Switch fromSwitch; // 发送 SSL/TLS
	private EditText toPort; // 接收 端口

	private EditText toServer; // 接收服务器
	private EditText toUserName; // 接收用户名
	private EditText toPassword; // 接收密码

	private EditText fromServer; // 发送服务器
	private EditText fromUserName; // 发送用户名
	private EditText fromPassword; // 发送密码
	private TextView emailAddress; // 邮箱地址

	/**
	 * Extras from the intent's "data" bundle. It stays null until initParam runs, and onClick
	 * saves nothing while it is null.
	 */
	private Bundle bundle = null; // emailName 邮箱类型 emailAddress 邮箱账号
	// emailPassword邮箱密码
	private String emailName; // 邮箱服务类型名
	private String account; // 邮箱账号
	private String password; // 邮箱密码
	/**
	 * Receive protocol, "pop3" or "imap". initUI sets it to "pop3", and onCheckedChanged rewrites
	 * it whenever a protocol radio button becomes checked.
	 */
	private String type; // imap 或 pop3
	/**
	 * Id of the account written by addEmailAccount; onClick stores it as the current account only
	 * after that call succeeds.
	 */
	private long id;
	private EmailDAO dao;
	private EmailAccount eAccount;
	/**
	 * Stored account to edit, read from the bundle. 0 means a new account is created; any other
	 * value makes addEmailAccount update that row under the same id.
	 */
	private long accountId = 0l;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(utils.getLayoutId(R.layout.email_server_item), null);
		// The DAO is only created while attached to an activity; initParam uses it to load the
		// stored account.
		if (getActivity() != null) {
			dao = new EmailDAO(getActivity());
		}
		this.initUI(view);
		initParam();
		return view;

	}
	
	/**
	 * Puts the bundle's address and password into both user name and password pairs and into the
	 * address label. A non-empty provider name then selects a preset through setService; otherwise
	 * a stored account found by accountId supplies every field.
	 */
	private void initParam() {
		if (getActivity() != null) {
			Intent intent = getActivity().getIntent();
			if (intent != null) {
				bundle = intent.getBundleExtra("data");
				emailName = bundle.getString("emailName");
				account = bundle.getString("emailAddress");
				password = bundle.getString("emailPassword");
				accountId = bundle.getLong("accountId", 0);
				// The lookup runs even for accountId 0; its result is only used when no provider
				// name was given.
				eAccount = dao.selectById(accountId);
				if(StringHelper.isNotNullAndEmpty(account)){
					toUserName.setText(account);
					fromUserName.setText(account);
					emailAddress.setText(account);
				}
				if(StringHelper.isNotNullAndEmpty(password)){
					toPassword.setText(password);
					fromPassword.setText(password);
				}
				if (StringHelper.isNotNullAndEmpty(emailName)) {
					setService(emailName);
				}else if(eAccount!=null){
					String toNameString = eAccount.getReceiveUserName();
					String toServerString = eAccount.getReceiveServer();
					String toPasswordString = eAccount.getReceivePassword();
					String toPostString = eAccount.getReceivePort()+"";
					int toSSL = eAccount.getReceiveIsSsl();
					String fromNameString = eAccount.getSendUserName();
					String fromServerString = eAccount.getSendServer();
					String fromPasswordString = eAccount.getSendPassword();
					String fromPostString = eAccount.getSendPort()+"";
					int fromSSL = eAccount.getSendIsSsl();
					String type = eAccount.getType();
					// Checking the IMAP button first lets onCheckedChanged set the type field and
					// a default port, which the stored ports written below then replace. Any
					// stored type other than "pop3" is shown as IMAP.
					radioImap.setChecked(!(type.equals("pop3"))?true:false);
					// Stored SSL flags are ints, 0 for off and anything else for on. Toggling a
					// switch also rewrites its port box through the listener, and the next lines
					// overwrite that port.
					toSwitch.setChecked((toSSL==0)?false:true);
					fromSwitch.setChecked((fromSSL==0)?false:true);
					toUserName.setText(toNameString);
					toServer.setText(toServerString);
					toPassword.setText(toPasswordString);
					toPort.setText(toPostString);
					fromUserName.setText(fromNameString);
					fromServer.setText(fromServerString);
					fromPassword.setText(fromPasswordString);
					fromPort.setText(fromPostString);
				}
			}
		}
		EmailUtils.setTextSelection(toServer);
	}

	/**
	 * Looks up every form view through ResourceUtils ids, sets the title bar texts, starts in POP3
	 * mode and attaches this fragment as the click and checked-change listener.
	 */
	private void initUI(View view) {
		emailAddress = (TextView) view.findViewById(utils.getViewId(R.id.email_address));

		back = view.findViewById(utils.getViewId(R.id.titlebar_back));
		title = (TextView) view.findViewById(utils.getViewId(R.id.titlebar_title));
		gone = (TextView) view.findViewById(utils.getViewId(R.id.next));
		radioPop = (RadioButton) view.findViewById(utils.getViewId(R.id.email_pop));
		radioImap = (RadioButton) view.findViewById(utils.getViewId(R.id.email_imap));

		toServer = (EditText) view.findViewById(utils.getViewId(R.id.to_server));
		toUserName = (EditText) view.findViewById(utils.getViewId(R.id.to_user_name));
		toPassword = (EditText) view.findViewById(utils.getViewId(R.id.to_password));
		toPort = (EditText) view.findViewById(utils.getViewId(R.id.to_port));
		toSwitch = (Switch) view.findViewById(utils.getViewId(R.id.to_switch));

		fromServer = (EditText) view.findViewById(utils.getViewId(R.id.from_server));
		fromUserName = (EditText) view.findViewById(utils.getViewId(R.id.from_user_name));
		fromPassword = (EditText) view.findViewById(utils.getViewId(R.id.from_password));
		fromPort = (EditText) view.findViewById(utils.getViewId(R.id.from_port));
		fromSwitch = (Switch) view.findViewById(utils.getViewId(R.id.from_switch));
		
		if (bundle != null) {
			if(StringHelper.isNotNullAndEmpty(bundle.getString("emailAddress"))){
				String address = bundle.getString("emailAddress");
				String password = bundle.getString("emailPassword");
				emailAddress.setText(address);
				toUserName.setText(address);
				fromUserName.setText(address);
				toPassword.setText(password);
				fromPassword.setText(password);
			}
		}
		title.setText("服务器设置");
		gone.setText("完成");
		type = "pop3";
		// 事件监听集成
		back.setOnClickListener(this);
		gone.setOnClickListener(this);
		// radioPop is checked before the listeners are attached, so this default does not run
		// onCheckedChanged; that is why type is set by hand just above.
		radioPop.setChecked(true);
		radioPop.setOnCheckedChangeListener(this);
		radioImap.setOnCheckedChangeListener(this);
		toSwitch.setOnCheckedChangeListener(this);
		fromSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * Back closes the activity. Done saves the form only when a bundle is present. Whether any
	 * account existed is checked before the save, so the first account opens EmailBoxActivity,
	 * while later ones just close this screen. A failed save keeps the screen open with its toast.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == utils.getViewId(R.id.titlebar_back)) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else if (view.getId() == utils.getViewId(R.id.next)) {
			boolean success = false;
			if (bundle != null) {
				if (getActivity() != null) {
					//是否已有邮箱账号
					if(!isHaveEmail()){
						success = addEmailAccount();
						if (success) {
							EmailPreferenceDAO.saveCurrentAccount(getActivity()
									.getApplicationContext(), id);
							Intent intent = new Intent(getActivity(),
									EmailBoxActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
					}else{
						success = addEmailAccount();
						if (success) {
							EmailPreferenceDAO.saveCurrentAccount(getActivity()
									.getApplicationContext(), id);
							getActivity().finish();
						}
					}
				}
			}
		}
	}

	/**
	 * True when selectAll returns a non-null, non-empty list; the query result replaces the empty
	 * list built first.
	 */
	private boolean isHaveEmail(){
		EmailDAO dao = new EmailDAO(getActivity());
		List<EmailAccount> list = new ArrayList<EmailAccount>();
		list = dao.selectAll();
		if(list!=null&&list.size()>0){
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Keeps the protocol, server name and ports consistent. A protocol button acts only when it
	 * becomes checked, because its unchecked partner fires too. Switching protocol swaps
	 * "imap"/"pop3" in the receive server and picks the standard port for the SSL state: POP3 uses
	 * 995 with SSL and 110 without, IMAP uses 993 or 143. For example, "imap.host" with SSL on
	 * becomes "pop3.host" on port 995.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == utils.getViewId(R.id.email_pop) && isChecked) {
			type = "pop3";
			// replace changes every occurrence; a server name without "imap" stays as it is.
			String newStr = toServer.getText().toString().replace("imap", "pop3");
			toServer.setText(newStr);
			if (toSwitch.isChecked()) {
				toPort.setText("995");
			} else {
				toPort.setText("110");
			}
		} else if (buttonView.getId() == utils.getViewId(R.id.email_imap) && isChecked) {
			type = "imap";
			String newStr = toServer.getText().toString().replace("pop3", "imap");
			toServer.setText(newStr);
			if (toSwitch.isChecked()) {
				toPort.setText("993");
			} else {
				toPort.setText("143");
			}
		} else if (buttonView.getId() == utils.getViewId(R.id.to_switch)) {
			// 接收端解析
			if (type.equals("pop3")) {
				if (isChecked) {
					toPort.setText("995");
				} else {
					toPort.setText("110");
				}
			} else if (type.endsWith("imap")) {
				if (isChecked) {
					toPort.setText("993");
				} else {
					toPort.setText("143");
				}
			}
		} else if (buttonView.getId() == utils.getViewId(R.id.from_switch)) {
			// 发送端解析
			if (isChecked) {
				fromPort.setText("465");
			} else {
				fromPort.setText("25");
			}
		}
		EmailUtils.setTextSelection(toServer);
	}

	/**
	 * Builds an EmailAccount from the form and inserts or updates it. It shows a toast and returns
	 * false when a port is not a number or a required value fails the non-empty check. The id
	 * field gets a fresh id for a new account, or accountId when editing, so onClick can store it
	 * either way.
	 */
	private boolean addEmailAccount() {
		id = ID.get16bID();
		if(accountId!=0l){
			id = accountId;
		}
		long userId = Value.getLong(ASFApplication.USER_ID);
		String nickName = bundle.getString("nickName");
		int receiveIndex = 0;
		String sendServer = fromServer.getText().toString();
		String sendUserName = fromUserName.getText().toString();
		String sendPassword = fromPassword.getText().toString();
		int sendPort;
		try {
			// A blank or non-numeric port, such as "" or "99a", throws here and aborts the save
			// before anything is written.
			sendPort = Integer.parseInt(fromPort.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
			return false;
		}
		// SSL state is stored as 1 for on and 0 for off, matching how initParam reads it back.
		int sendIsSsl = fromSwitch.isChecked() ? 1 : 0;
		String receiveServer = toServer.getText().toString();
		String receiveUserName = toUserName.getText().toString();
		String receivePassword = toPassword.getText().toString();
		int receivePort;
		try {
			receivePort = Integer.parseInt(toPort.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
			return false;
		}
		int receiveIsSsl = toSwitch.isChecked() ? 1 : 0;

		// Creation time is the current moment, formatted as year-month-day hour:minute:second.
		String createTime = DateHelper.format(new Date(new Date().getTime()),
				"yyyy-MM-dd HH:mm:ss");

		// The top-level account and password come from the address label and the receive password
		// box, not from the bundle.
		String account = emailAddress.getText().toString();
		String password = toPassword.getText().toString();
		// New rows carry receive index 0 and row state 1.
		int rowstate = 1;
		boolean isAddSuccess = true;

		// Any empty text value, including a nickname missing from the bundle, rejects the whole
		// form.
		if (!StringHelper.isNotNullAndEmpty(nickName)
				|| !StringHelper.isNotNullAndEmpty(account)
				|| !StringHelper.isNotNullAndEmpty(password)
				|| !StringHelper.isNotNullAndEmpty(type)
				|| !StringHelper.isNotNullAndEmpty(sendServer)
				|| !StringHelper.isNotNullAndEmpty(sendUserName)
				|| !StringHelper.isNotNullAndEmpty(sendPassword)
				|| !StringHelper.isNotNullAndEmpty(sendPort)
				|| !StringHelper.isNotNullAndEmpty(sendIsSsl)
				|| !StringHelper.isNotNullAndEmpty(receiveServer)
				|| !StringHelper.isNotNullAndEmpty(receiveUserName)
				|| !StringHelper.isNotNullAndEmpty(receivePassword)
				|| !StringHelper.isNotNullAndEmpty(receivePort)
				|| !StringHelper.isNotNullAndEmpty(receiveIsSsl)
				|| !StringHelper.isNotNullAndEmpty(createTime)
				|| !StringHelper.isNotNullAndEmpty(rowstate)) {
			Toast.makeText(getActivity(), "输入有误，请重新输入", Toast.LENGTH_SHORT)
					.show();
			isAddSuccess = false;
		} else {
			EmailDAO dao = new EmailDAO(getActivity());
			EmailAccount emailAccount = new EmailAccount(id, userId, nickName,
					account, password, receiveIndex, type, sendServer,
					sendUserName, sendPassword, sendPort, sendIsSsl,
					receiveServer, receiveUserName, receivePassword,
					receivePort, receiveIsSsl, createTime, rowstate);
			// accountId 0 inserts a new row; otherwise the same object goes to updateAccount for
			// the row with that id.
			if(accountId==0l){
				dao.add(emailAccount);
			}else{
				emailAccount.setId(id);
				emailAccount.setUserId(userId);
				emailAccount.setNickName(nickName);
				emailAccount.setAccount(account);
				emailAccount.setSendServer(sendServer);
				emailAccount.setSendUserName(sendUserName);
				emailAccount.setSendPassword(sendPassword);
				emailAccount.setSendPort(sendPort);
				emailAccount.setSendIsSsl(sendIsSsl);
				emailAccount.setReceiveServer(receiveServer);
				emailAccount.setReceiveUserName(receiveUserName);
				emailAccount.setReceivePassword(receivePassword);
				emailAccount.setReceivePort(receivePort);
				emailAccount.setReceiveIsSsl(receiveIsSsl);
				dao.updateAccount(emailAccount);
			}
		}


		return isAddSuccess;

	}

	/**
	 * Applies a provider preset by display name; an unknown name leaves the form unchanged. The
	 * presets rely on the listeners: checking the IMAP button, or turning on a switch that was
	 * off, rewrites type and the port boxes. So for the second preset, which sets no ports itself,
	 * the ports end at 993 and 465 when both switches start off.
	 */
	private void setService(String emailName) {
		if ("QQ邮箱".equals(emailName)) {
			radioImap.setChecked(true);
			toServer.setText("imap.qq.com");
			toPort.setText("993");
			toSwitch.setChecked(true);
			fromServer.setText("smtp.qq.com");
			fromPort.setText("465");
			fromSwitch.setChecked(true);
		} else if ("163邮箱".equals(emailName)) {
			radioImap.setChecked(true);
			toServer.setText("imap.163.com");
			toSwitch.setChecked(true);
			fromServer.setText("smtp.163.com");
			fromSwitch.setChecked(true);
		} else if ("126邮箱".equals(emailName)) {
			radioImap.setChecked(true);
			toServer.setText("imap.126.com");
			toPort.setText("993");
			toSwitch.setChecked(true);
			fromServer.setText("smtp.126.com");
			fromPort.setText("465");
			fromSwitch.setChecked(true);
		} else if ("Outlook".equals(emailName)) {
			radioImap.setChecked(true);
			toServer.setText("imap-mail.outlook.com");
			toPort.setText("993");
			toSwitch.setChecked(true);
			fromServer.setText("smtp-mail.outlook.com");
			fromPort.setText("587");
			fromSwitch.setChecked(true);
		} else if ("Gmail".equals(emailName)) {
			// This preset keeps POP3, which initUI already checked, so only its explicit ports and
			// the SSL switch apply.
			toServer.setText("pop3.gmail.com");
			toPort.setText("995");
			toSwitch.setChecked(true);
			fromServer.setText("smtp.gmail.com");
			fromPort.setText("465");
			fromSwitch.setChecked(true);
		} else if ("其他邮箱".equals(emailName)) {

			// The generic choice uses POP3. For an address of the form name@host, it guesses
			// pop3.host and smtp.host on plain ports 110 and 25. An address that fails isEmail
			// leaves the server fields as they are.
			radioPop.setChecked(true);
			if (EmailUtils.isEmail(account)) {
				String serverStr = account.split("@")[1];
				toServer.setText("pop3." + serverStr);
				toPort.setText("110");
				fromServer.setText("smtp." + serverStr);
				fromPort.setText("25");
			} 
		}
	}
	
}
