/*
 * Server-settings screen that fills incoming and outgoing mail server fields, checks them against
 * the mail server, then stores the account. onCreateView reads the host activity's intent, builds
 * the views, and fills the fields from the intent's extras; when the intent's "data" bundle names
 * a stored account, that account's values overwrite them. Radio and switch listeners keep the
 * protocol type and default ports in step with the user's choices. The "next" click turns the
 * fields into an EmailAccount and tests it on a background thread; mHandler receives the Boolean
 * result and, on success, adds or updates the account, saves it as current and may start the email
 * service.
 */
package com.ue.oa.email.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ue.oa.app.OAApplication;
import com.ue.oa.email.activity.EmailBoxActivity;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.util.LogUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xsf.Value;
import xsf.net.mail.client.SimpleMailClient;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class EmailServerItemFragment extends BaseFragment implements  View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private EditText fromServer,fromUserName,fromPassword,fromPort;
	private EditText toServer,toUserName,toPassword,toPort;
	/**
	 * Protocol string, "pop3" or "imap", kept in step with the radio buttons by onCheckedChanged
	 * and written into the account built by getEmailAccount.
	 */
	private String type ;
	private Switch toSwitch,fromSwitch;
	private RadioButton radioPop,radioImap;
	private View back;
	private Bundle bundle = null;
    private static ResourceUtils utils = ResourceUtils.getInstance();
	private TextView  gone,title,emailAddress;
	private String password;
	private int mailNameId;
	private Intent intent;
	private String account;
	/**
	 * Id of the stored account being edited, taken from the intent's "data" bundle; 0 means a new
	 * account, which makes afterPassCheck add rather than update.
	 */
	private long accountId = 0;
	private EmailAccount eAccount ;
	private EmailDAO dao;
	/**
	 * Set by isHaveEmail when a stored account has the same address; it is only ever set to true,
	 * never cleared.
	 */
	private boolean isRepeat=false;
	private boolean isUpdate=false;
	/**
	 * Id given to the account built by getEmailAccount and later saved as the current account.
	 */
	private long id;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(utils.getLayoutId(R.layout.email_server_item),null);
		if (getActivity()!=null) {
			dao=new EmailDAO(getActivity());
			// The intent has to be read before initUI, which fetches the "emailAddress" extra from
			// it.
			intent=getActivity().getIntent();
		}
		initUI(mView);
		// Runs after initUI, so the listeners are already registered and every setChecked call
		// made while filling the fields also runs onCheckedChanged.
		initParam();
		return mView;
	}
	
	private void initParam(){
		if (getActivity()!=null&&intent!=null) {
			// New-account extras are applied first; the bundle branch below then overwrites the
			// fields with the stored account's values.
			initParamByAddNew(intent);
			bundle = intent.getBundleExtra("data");
			if (bundle!=null) {
				accountId = bundle.getLong("accountId",0);
				initParamByChange();
			}
		}
		EmailUtils.setTextSelection(toServer);
	}
	
	private void initParamByAddNew(Intent intent){
		mailNameId = intent.getIntExtra("mailId", 0);
		account = intent.getStringExtra("emailAddress");
		password = intent.getStringExtra("emailPassword");
		if (StringHelper.isNotNullAndEmpty(account)) {
			toUserName.setText(account);
			fromUserName.setText(account);
			emailAddress.setText(account);
		}
		if (StringHelper.isNotNullAndEmpty(password)) {
			toPassword.setText(password);
			fromPassword.setText(password);
		}
		// Placed after the user name and address are set, because one branch of setService derives
		// host names from the account.
		setService(mailNameId);
	}
	
	private void initParamByChange(){
		eAccount = dao.selectById(accountId);
		if (eAccount!=null) {
			isUpdate=true;
			String account=eAccount.getAccount();
			String name=eAccount.getNickName();
			// The nickname goes back into the intent, where getEmailAccount reads it; without a
			// nickname extra the account cannot be built.
			intent.putExtra("nickName", name);
			String toNameString= eAccount.getReceiveUserName();
			String tolservice=eAccount.getReceiveServer();
			String topassword=eAccount.getReceivePassword();
			String port= eAccount.getReceivePort()+"";
			int issl=eAccount.getReceiveIsSsl();
			String  from=eAccount.getSendUserName();
			String fromservice=eAccount.getSendServer();
			String fpassword=eAccount.getSendPassword();
			String fport=eAccount.getSendPort()+"";
			int fissl=eAccount.getSendIsSsl();
			// This local shadows the field and only picks the radio button; the field changes
			// through onCheckedChanged when radioImap becomes checked.
			String type=eAccount.getType();
			if ("pop3".equals(type)) {
				radioImap.setChecked(false);
			}else {
				radioImap.setChecked(true);
			}
			emailAddress.setText(account);
			if (issl!=0) {
				toSwitch.setChecked(true);
			}else {
				toSwitch.setChecked(false);
			}
			if (fissl!=0) {
				fromSwitch.setChecked(true);
			}else {
				fromSwitch.setChecked(false);
			}
			// The text fields are filled after the radio and switch changes, so stored server and
			// port values replace the defaults those listeners write.
			toUserName.setText(toNameString);
			toServer.setText(tolservice);
			toPassword.setText(topassword);
			toPort.setText(port);
			fromUserName.setText(from);
			fromServer.setText(fromservice);
			fromPassword.setText(fpassword);
			fromPort.setText(fport);
		}
	}

	private void initUI(View mView) {
		emailAddress = (TextView) mView.findViewById(utils.getViewId(R.id.email_address));
		back= mView.findViewById(utils.getViewId(R.id.titlebar_back));
		title = (TextView) mView.findViewById(utils.getViewId(R.id.titlebar_title));
		gone = (TextView) mView.findViewById(utils.getViewId(R.id.next));
		radioPop=(RadioButton) mView.findViewById(utils.getViewId(R.id.email_pop));
		radioImap=(RadioButton) mView.findViewById(utils.getViewId(R.id.email_imap));
		toServer=(EditText) mView.findViewById(utils.getViewId(R.id.to_server));
		toUserName=(EditText) mView.findViewById(utils.getViewId(R.id.to_user_name));
		toPassword=(EditText) mView.findViewById(utils.getViewId(R.id.to_password));
		toPort=(EditText) mView.findViewById(utils.getViewId(R.id.to_port));
		toSwitch=(Switch) mView.findViewById(utils.getViewId(R.id.to_switch));
	
		fromServer=(EditText) mView.findViewById(utils.getViewId(R.id.from_server));
		fromUserName=(EditText) mView.findViewById(utils.getViewId(R.id.from_user_name));
		fromPassword=(EditText) mView.findViewById(utils.getViewId(R.id.from_password));
		fromPort=(EditText) mView.findViewById(utils.getViewId(R.id.from_port));
		fromSwitch=(Switch) mView.findViewById(utils.getViewId(R.id.from_switch));
		if(StringHelper.isNotNullAndEmpty( intent.getStringExtra("emailAddress"))){
			String address= intent.getStringExtra("emailAddress");
			String password= intent.getStringExtra("emailPassword");
			emailAddress.setText(address);
			toUserName.setText(address);
			fromUserName.setText(address);
			toPassword.setText(password);
			fromPassword.setText(password);
		}
		title.setText("服务器设置");
		gone.setText("完成");
		type="pop3";
		back.setOnClickListener(this);
		gone.setOnClickListener(this);
		// Checking POP here, after type is already "pop3", sets the starting protocol; the
		// listener is not yet attached, so the ports are not touched.
		radioPop.setChecked(true);
		radioPop.setOnCheckedChangeListener(this);
		radioImap.setOnCheckedChangeListener(this);
		toSwitch.setOnCheckedChangeListener(this);
		fromSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==utils.getViewId(R.id.titlebar_back)) {
			if (getActivity()!=null) {
				getActivity().finish();
			}
		}else if(v.getId()==utils.getViewId(R.id.next)){
			if (getActivity()!=null) {
				addEmailAccount();
			}
		}
	}
	
	/**
	 * Returns true whenever at least one account is stored, whether or not it matches; a matching
	 * address only sets isRepeat. Must run after eAccount is built, since it compares against its
	 * address.
	 */
	private boolean isHaveEmail(){
		List<EmailAccount> list= new ArrayList<EmailAccount>();
		list=dao.selectAll();
		if (list!=null&&list.size()>0) {
			for (EmailAccount emailAccount : list) {
				if (emailAccount.getAccount().equals(eAccount.getAccount())) {
					isRepeat=true;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if (v.getId()==utils.getViewId(R.id.email_pop)) {
			if (isChecked) {
				type="pop3";
				// Swaps the protocol word in the host, e.g. "imap.b.com" becomes "pop3.b.com";
				// every occurrence is replaced, and hosts without "imap" are left as they are.
				String newStr = toServer.getText().toString().replace("imap", "pop3");  
				toServer.setText(newStr);
				// Default POP ports: 995 with SSL, 110 without.
				if (toSwitch.isChecked()) {
					toPort.setText("995");
				}else{
					toPort.setText("110");
				}
			}
		}else if(v.getId()==utils.getViewId(R.id.email_imap)){
			if (isChecked) {
				type="imap";
				String newStr = toServer.getText().toString().replace("pop3", "imap");  
				toServer.setText(newStr);
				// Default IMAP ports: 993 with SSL, 143 without.
				if (toSwitch.isChecked()) {
					toPort.setText("993");
				}else{
					toPort.setText("143");
				}
			}
		}else if (v.getId()==utils.getViewId(R.id.to_switch)) {
			// The receive-SSL switch reapplies the port for the current protocol, so for IMAP
			// turning it on gives 993 and off gives 143.
			if (type.equals("pop3")) {
				if (isChecked) {
					toPort.setText("995");
				}else{
					toPort.setText("110");
				}
			}else if(type.endsWith("imap")){
				if (isChecked) {
					toPort.setText("993");
				}else{
					toPort.setText("143");
				}
			}
		}else if (v.getId()==utils.getViewId(R.id.from_switch)){
			// Send side defaults: 465 with SSL, 25 without.
			if (isChecked) {
				fromPort.setText("465");
			}else{
				fromPort.setText("25");
			}
		}
		EmailUtils.setTextSelection(toServer);
	}
	
	private boolean addEmailAccount(){
		boolean result = false;
		// An empty or non-numeric port makes Integer.parseInt throw inside getEmailAccount; it is
		// treated like any other invalid input and ends in the same error toast.
		try { eAccount=getEmailAccount(); } catch (NumberFormatException e) { eAccount=null; }
		if (eAccount!=null) {
			if (NetworkUtils.checkNetwork(getActivity())) 
				checkMail();
			 else SystemUtils.showToast(getActivity(), "网络异常");
			// True once the input is valid, even though the server check is still running and may
			// fail later.
			result = true;
		}else Toast.makeText(getActivity(), "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
		return result;
	}

	/**
	 * Each recognised id presets the hosts, ports and SSL switches; an unknown id leaves the
	 * fields unchanged. Because listeners are attached, each setChecked first writes a default
	 * port, then the explicit setText calls win; e.g. checking IMAP writes 143, the next lines set
	 * 993.
	 */
	private void setService(int id) {
		if (id == 800001) {
			radioImap.setChecked(false);
			toServer.setText("mail.oa-server.example");
			toPort.setText("110");
			fromServer.setText("mail.oa-server.example");
			fromPort.setText("25");
		} else if (id == 800002) {
			radioImap.setChecked(true);
			toServer.setText("imap.qq.com");
			toPort.setText("993");
			toSwitch.setChecked(true);
			fromServer.setText("smtp.qq.com");
			fromPort.setText("465");
			fromSwitch.setChecked(true);
		} else if (id == 800004) {
			radioImap.setChecked(true);
			toServer.setText("imap.163.com");
			toPort.setText("993");
			toSwitch.setChecked(true);
			fromServer.setText("smtp.163.com");
			fromPort.setText("465");
			fromSwitch.setChecked(true);
		} else if (id == 800005) {
			radioImap.setChecked(true);
			toServer.setText("imap.126.com");
			toPort.setText("993");
			toSwitch.setChecked(true);
			fromServer.setText("smtp.126.com");
			fromPort.setText("465");
			fromSwitch.setChecked(true);
		}else if (id == 800007) {
			radioImap.setChecked(true);
			toServer.setText("imap-mail.outlook.com");
			toPort.setText("993");
			toSwitch.setChecked(true);
			fromServer.setText("smtp-mail.outlook.com");
			fromPort.setText("587");
			fromSwitch.setChecked(true);
		}else if (id == 800006) {
			toServer.setText("pop3.gmail.com");
			toPort.setText("995");
			toSwitch.setChecked(true);
			fromServer.setText("smtp.gmail.com");
			fromPort.setText("25");
			fromSwitch.setChecked(true);
		}else if (id == 800008) {
			radioPop.setChecked(true);
			if (EmailUtils.isEmail(account)) {
				String serverStr = account.split("@")[1];
				toServer.setText("pop3."+serverStr);
				toPort.setText("110");
				fromServer.setText("smtp."+serverStr);
				fromPort.setText("25");
			}
		}
	}
	
	private EmailAccount getEmailAccount(){
		// A fresh id is made on every call, but an edited account keeps its stored id so the
		// update hits the same row.
		id=ID.get16bID();
		if (accountId!=0) {
			id=accountId;
		}
		long userId=Value.getLong(ASFApplication.USER_ID);
		String nickName=intent.getStringExtra("nickName");
		int itemIndex = 0;
		String sendServer=fromServer.getText().toString();
		String sendUserName=fromUserName.getText().toString();
		String sendPassword=fromPassword.getText().toString();
		int sendPort=Integer.parseInt(fromPort.getText().toString());
		int sendIsSsl ;
		if (fromSwitch.isChecked()) {
			sendIsSsl=1;
		}else{
			sendIsSsl=0;
		}
		String receiveServer=toServer.getText().toString();
		String  receiveUserName=toUserName.getText().toString();
		String receivePassword=toPassword.getText().toString();
		int receivePort=Integer.parseInt(toPort.getText().toString());

		int receiveIsSsl=0;
		if (toSwitch.isChecked()) {
			receiveIsSsl=1;
		}
		String createTime=DateHelper.format(new Date(new Date().getTime()),"yyyy-MM-dd HH:mm:ss");//时间
		String account=emailAddress.getText().toString();
		// The account password is the receive password; the send password is stored separately.
		String password=toPassword.getText().toString();
		int rowstate=1;
		EmailAccount emailAccount=null;
		// Returns null, which addEmailAccount reports as bad input, if any of these checks fails;
		// only when all pass is the account built.
		if (!StringHelper.isNotNullAndEmpty(nickName)||!StringHelper.isNotNullAndEmpty(account)
				||!StringHelper.isNotNullAndEmpty(password)||!StringHelper.isNotNullAndEmpty(type)
				||!StringHelper.isNotNullAndEmpty(sendServer)||!StringHelper.isNotNullAndEmpty(sendUserName)
				||!StringHelper.isNotNullAndEmpty(sendPassword)||!StringHelper.isNotNullAndEmpty(sendPort)
				||!StringHelper.isNotNullAndEmpty(sendIsSsl)||!StringHelper.isNotNullAndEmpty(receiveServer)
				||!StringHelper.isNotNullAndEmpty(receiveUserName)||!StringHelper.isNotNullAndEmpty(receivePassword)
				||!StringHelper.isNotNullAndEmpty(receivePort)||!StringHelper.isNotNullAndEmpty(receiveIsSsl)
				||!StringHelper.isNotNullAndEmpty(createTime)||!StringHelper.isNotNullAndEmpty(rowstate)) {
		}else{
			emailAccount =new EmailAccount(id, userId, nickName, account, password,
					itemIndex, type, sendServer, sendUserName, sendPassword, sendPort, sendIsSsl,
					receiveServer, receiveUserName, receivePassword, receivePort, receiveIsSsl,
					createTime, rowstate);
			// Passwords are masked with asterisks in this trace.
			System.out.println("+++++++++++++++++++++"+id+" - "+userId+" - "+nickName+" - "+account+" - "+"******"+
					" - "+itemIndex+" - "+type+" - "+sendServer+" - "+sendUserName+" - "+"******"+
					" - "+sendPort+" - "+sendIsSsl+" - "+receiveServer+" - "+receiveUserName+" - "+"******"+
					" - "+receivePort+" - "+receiveIsSsl+" - "+createTime+" - "+rowstate);
		}
		return emailAccount;
	}

	
	
	
	/**
	 * The check runs off the main thread and posts its Boolean to mHandler. On an exception
	 * false is posted, so handleMessage, including sendInThread(2), still runs.
	 */
	private void checkMail() {
		int type = 1;
		sendInThread(type);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Message message = new Message();
					// The check uses only the outgoing server, the account address, the account
					// password and the send port; the incoming settings are not tested here.
					SimpleMailClient client = new SimpleMailClient(eAccount.getSendServer(),eAccount.getAccount(), eAccount.getPassword());
					client.setSendPort(eAccount.getSendPort());
					boolean result = client.checkMail();
					message.obj = result;
					// A result of true leads mHandler to afterPassCheck; false shows the error
					// toast.
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(0, false));
				}
				
			}
		}).start();
	}
	
	/**
	 * A Handler made with the no-argument constructor uses the looper of the thread that creates
	 * the fragment, so handleMessage runs there and can touch the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = 2;
			sendInThread(type);
			// Both paths in checkMail put a Boolean in obj, so this cast always gets a value.
			boolean obj = (Boolean) msg.obj;
			if (obj) {
				// 验证成功
				afterPassCheck();
				
			} else {
				SystemUtils.showToast(getActivity(), "帐号或密码错误，或未开启IMAP/POP服务");
			}

		}
	};
	
	private void afterPassCheck(){
		if(getActivity() != null){
			// The id is saved as current only once the account is stored below.
			
			if (!isHaveEmail()) {
				Intent intent = new Intent(getActivity(),EmailBoxActivity.class);
				startActivity(intent);
			}
			// Editing an existing account always matches its own stored row, so isRepeat is true;
			// isUpdate lets the save go ahead while a new duplicate address is refused.
			if (isRepeat&&!isUpdate) {
				SystemUtils.showToast(getActivity(), "该邮箱已经存在");
			}else{
				if (accountId==0) {
					dao.add(eAccount);
				}else{
					dao.updateAccount(eAccount);
				}
				EmailPreferenceDAO.saveCurrentAccount(getActivity().getApplicationContext(), id);//保存当前帐号信息
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			// Because an edit sets isRepeat, only a newly added, non-duplicate account reaches the
			// service start below.
			if(!isRepeat){
				/**
				 * 在email服务中启动该邮箱账号
				 */
				EmailAccount account = dao.selectById(id);
				List<EmailAccount> list = dao.selectAll();
				// With exactly one stored account, i.e. the first one just added, it becomes the
				// application's account and the service starts without an account argument;
				// otherwise the service starts for this account alone.
				if(list != null && list.size() == 1){
					OAApplication.setEmailAccount(account);
					EmailUtils.startEmailService(getActivity(), false);
				}else if(account != null){
					if(getActivity() != null){
						EmailUtils.startEmailService(getActivity(), false, account);
					}else LogUtils.e("getActivity() is null");
				}
			}
		}else LogUtils.e("getActivity() is null");
		
	}
 
}
