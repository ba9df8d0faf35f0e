/*
 * Drives a VPN session through an SDK and reports its state to Observers as integers: 1 for
 * connected, -1 for failure, -2 for disconnected or quit, and -3 for no network at init. init
 * checks that VPN is enabled and the network is up. initVPN then registers this object as the SDK
 * delegate, and initSslVpn resolves the host and starts SDK init. The SDK reports back through
 * vpnCallback, which starts doVpnLogin on init success and updates the three static flags on each
 * later result. login and logout act on an initialised session, and quit tears it down.
 */
package com.ue.oa.module.connection.sangfor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.easyapp.ContextProxy;
import com.sangfor.ssl.easyapp.SangforNbAuth;
import com.sangfor.ssl.service.auth.SimAuth;
import com.ue.asf.util.FileHelper;
import com.ue.oa.R;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.IConnectionManager;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.util.DeviceUtils;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import xsf.Config;
import xsf.util.StringHelper;

public class VPNAuth extends Observable implements IVpnDelegate {
	private Context context;
	private static final String TAG = VPNAuth.class.getSimpleName();
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * logout(false) sets this false to hide the next logout toast; the logout callback sets it
	 * back to true after one use.
	 */
	private boolean ENABLE_LOGOUT_NOTIFY = true;
	private SimAuth mSimAuth;
	private InetAddress m_iAddr = null;

	private IConnectionManager connectionManager;

	/**
	 * These are shared static flags. VPN_INIT means the SDK reported init success, VPN_CONECTION
	 * means a session is up, and VPN_LOGINING means a login is in flight. login() starts a new
	 * login only when they read true, false, false.
	 */
	public static boolean VPN_INIT = false;
	public static boolean VPN_CONECTION = false;
	public static boolean VPN_LOGINING = false;

	public VPNAuth(IConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	public void init(Context context,
			ConnectionListening connectionListening) {
		this.context = context;
		// When VPN is disabled nothing happens, and no status is notified either.
		if (SangforVPNManager.isVPNEnable()) {
			Log.e(TAG, "onCreate()");

			if (NetworkUtils.checkNetwork(context)) {
				initVPN();
			} else {
				String displayStr = SystemUtils.getString(context,
						utils.getStringId(R.string.network_unavailable));
				SangforVPNManager.displayToast(context, displayStr);
				LogUtil.printVPNLog(TAG + "init() no network access. VPN not init.");
				notifyStatusChanged(-3);
			}
		}
	}

	public SimAuth getSimAuth() {
		return mSimAuth;
	}
	
	public void terminate(){
		quit();
	}

	private void initVPN() {
		Log.e(TAG, "init()");
		// The flags are reset before SDK init, so login() is refused until the init-success
		// callback sets VPN_INIT.
		VPN_CONECTION = false;
		VPN_LOGINING = true;
		VPN_INIT = false;

		try {
			// Registers this object as the delegate that receives vpnCallback and reloginCallback.
			// Exceptions are only printed, so initSslVpn still runs afterwards.
			SangforAuth sfAuth = SangforAuth.getInstance();
			sfAuth.init(this.context, this, 1);
			sfAuth.setLoginParam("Auth.Connect.timeout", String
					.valueOf(15));
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean initResult = initSslVpn();
		// A false result covers only the synchronous part of init; an asynchronous init failure
		// arrives later as vpnCallback result -2.
		if (!initResult) {
			Log.e(TAG, "init ssl vpn fail.");
			VPN_LOGINING = false;
			notifyStatusChanged(-1);
		}
	}

	/**
	 * SIM auth is created only for a context that is both an Activity and SimAuthable. Otherwise
	 * mSimAuth stays null, and auth type 16 toasts an error and notifies -1.
	 */
	public void initSim(Context context) {
		LogUtil.printVPNLog("initSim(): context = " + context);
		if (context instanceof Activity && context instanceof SimAuthable) {
			mSimAuth = new SimAuth(context);
			Constants.VPN_SPID = DeviceUtils.getICCID(context);
		} else {
			LogUtil.printVPNLog("initSim(): fail , not Activity or SimAuthable");
		}
	}

	public void quit() {
		Log.e(TAG, "quit()");
		// Logout is requested before quit, and the flags are cleared without waiting for a
		// callback, so observers see -2 at once.
		SangforNbAuth.getInstance().vpnLogout();
		SangforNbAuth.getInstance().vpnQuit();
		VPN_INIT = false;
		VPN_CONECTION = false;
		VPN_LOGINING = false;
		notifyStatusChanged(-2);
	}

	private boolean initSslVpn() {
		boolean result = false;
		SangforAuth sfAuth = SangforAuth.getInstance();
		// Cleared first so that an address from an earlier call cannot be reused if this lookup
		// fails.
		m_iAddr = null;

		// Resolve the VPN host off the calling thread, then wait for it
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					m_iAddr = InetAddress.getByName(Constants.VPN_HOST);
					Log.i(TAG, "ip Addr is : " + m_iAddr.getHostAddress());
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		try {
			// join blocks the caller until the lookup ends. If the wait is interrupted, m_iAddr
			// may still be null and the method returns false.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
			Log.d(TAG, "vpn host error");
		} else {
			// The SDK takes the host as a number converted from the resolved address text,
			// together with the configured port.
			long iHost = VpnCommon.ipToLong(m_iAddr.getHostAddress());
			int port = Constants.VPN_PORT;

			try {
				if (!sfAuth.vpnInit(iHost, port)) {
					Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
				} else {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Starts one SDK login step for the given auth type. ret only means the call was accepted; the
	 * outcome arrives later through vpnCallback. A false ret clears VPN_LOGINING, notifies -1 and
	 * calls connectionManager.setting with false.
	 */
	private void doVpnLogin(int authType) {
		Log.d(TAG, "doVpnLogin authType " + authType);
		LogUtil.printVPNLog("[VPN-doVpnLogin-1]" + authType);
		boolean ret = false;
		SangforAuth sfAuth = SangforAuth.getInstance();
		switch (authType) {
		case 1: {
			// Blank credentials are sent as the literal text NULL, not as empty strings.
			String userName = StringHelper.isNullOrEmpty(Constants.VPN_USER) == true ? "NULL"
					: Constants.VPN_USER;
			String password = StringHelper.isNullOrEmpty(Constants.VPN_PASSWORD) == true ? "NULL"
					: Constants.VPN_PASSWORD;
			String param_userName = "NamePasswordAuth.name";
			String param_password = "NamePasswordAuth.password";
			sfAuth.setLoginParam(param_userName, userName);
			sfAuth.setLoginParam(param_password, password);
			ret = sfAuth.vpnLogin(1);
		}
			break;
		case 3:
			ret = sfAuth.vpnLogin(3);
			break;
		case 0: {
			// Certificate login reads a fixed p12 file under the SD card root.
			String certFilePath = FileHelper.getSDPath() + "csh/csh.p12";
			String certPwd = "<cert-password>";

			sfAuth.setLoginParam("CertAuth.Certs.PassWord",
					certPwd);
			sfAuth.setLoginParam("CertAuth.Certs.P12File",
					certFilePath);
			ret = sfAuth.vpnLogin(0);
		}
			break;
		case 2:
			String user = null;
			sfAuth.setLoginParam("Message.Auth.Code", user);
			ret = sfAuth.vpnLogin(2);
			break;
		case 5: {
			ContextProxy.getInstance().setmContext(this.context);
			// Hardware key auth returns a code at once. 0 counts as accepted, and 1 to 4 each show
			// their own toast. Any other code toasts only in debug builds. Every non-zero code
			// leaves ret false, so it takes the failure path at the end.
			int dkey_result = sfAuth.doDKeyAuth(Constants.VPN_PIN);
			Log.d(TAG, "dkey_result = " + dkey_result);
			switch (dkey_result) {
			case 0:
				ret = true;
				break;
			case 1:
				Log.d(TAG, "dkey auth,pin code is null!");
				SangforVPNManager.displayToast(this.context, "VPN: PIN码为空");
				break;
			case 2:
				Log.d(TAG,
						"dkey auth environment init failed! please check sdcard is exist or not!");
				SangforVPNManager.displayToast(this.context,
						"VPN: USB-KEY环境初始化失败。请检查SDCard是否存在!");
				break;
			case 3:
				Log.d(TAG, "dkey auth,pin code error");
				SangforVPNManager.displayToast(this.context, "VPN: PIN码错误");
				break;
			case 4:
				Log.d(TAG, "dkey auth,interface error!please connect with the admin");
				SangforVPNManager.displayToast(this.context,
						"VPN: USB-KEY认证:接口错误，请联系系统管理员");
				break;
			default:
				Log.d(TAG, "dkey auth,unkown error!");
				if(Config.DEBUG ){
					SangforVPNManager.displayToast(this.context,
							"dkey auth,unkown error!");

				}
				break;
			}
		}
			break;
		case 16: {
			if (mSimAuth != null) {
				try {
					// If this throws, the catch blocks only clear VPN_LOGINING and show a toast.
					// ret is still set true below, so the failure block at the end is skipped for
					// this type.
					mSimAuth.invokeKeyService(Constants.VPN_SPID);
					VPN_CONECTION = false;
				} catch (ActivityNotFoundException e) {
					VPN_LOGINING = false;
					e.printStackTrace();
					SangforVPNManager.displayToast(this.context, "翼支付U盾未安装");
				} catch (Exception e) {
					VPN_LOGINING = false;
					e.printStackTrace();
					SangforVPNManager.displayToast(this.context, "SIM卡认证出错:"
							+ e.getMessage());
				}
			} else {
				SangforVPNManager.displayToast(this.context, "SIM卡认证出错:初始化失败");
				VPN_LOGINING = false;
				notifyStatusChanged(-1);
			}

			ret = true;
		}
			break;
		// An unknown type leaves ret false and goes through the failure path.
		default:
			Log.w(TAG, "default authType " + authType);
			break;
		}

		if (ret) {
			Log.i(TAG, "doVpnLogin():success to call login method");
		} else {
			// 登录失败同时重置vpn状态
			VPN_LOGINING = false;
			notifyStatusChanged(-1);
			connectionManager.setting(context, false, null);
			Log.i(TAG, "doVpnLogin():fail to call login method");
		}
	}

	/**
	 * This is the SDK's delegate entry point. vpnResult selects the phase, and authType names the
	 * next auth step, with 17 handled as login complete.
	 */
	public void vpnCallback(int vpnResult, int authType) {
		SangforAuth sfAuth = SangforAuth.getInstance();
		switch (vpnResult) {
		case -2:// 初始化失败 定义的枚举为 -2
			Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
			SangforVPNManager.displayToast(context,
					"VPN初始化失败,错误信息:" + sfAuth.vpnGeterr());
			VPN_LOGINING = false;
			notifyStatusChanged(-1);
			break;
		case -3:// L3VPN启动失败 定义的枚举为 -3
			Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
			SangforVPNManager.displayToast(context,
					"L3VPN启动失败,错误信息:" + sfAuth.vpnGeterr());
			notifyStatusChanged(-1);
			break;
		case -1: // 认证失败 定义的枚举为 -1
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
			SangforVPNManager.displayToast(context,
					"VPN登录失败: " + sfAuth.vpnGeterr());
			notifyStatusChanged(-1);
			// On auth failure, the connection setting is turned off only when the wait feature is
			// on and the VPN type is not SIM.
			if (Constants.FEATURE_VPN_CONNECT_WAIT
					&& !SangforVPNManager.isSIMType()) {
				connectionManager.setting(context, false, null);
			}
			break;
		case 1: // 初始化成功 定义的枚举为 1
			VPN_INIT = true;
			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is "
					+ sfAuth.vpnQueryStatus());
			if (Config.DEBUG) {
				SangforVPNManager.displayToast(context,
						"RESULT_VPN_INIT_SUCCESS, current vpn status is "
								+ sfAuth.vpnQueryStatus());
			}

			LogUtil.printVPNLog("[VPN]RESULT_VPN_INIT_SUCCESS" + Constants.VPN_AUTH_TYPE);
			// Init success leads straight into the first login step, so init() alone is enough to
			// connect when VPN is enabled.
			if (Constants.VPN_ENABLE) {
				doVpnLogin(Constants.VPN_AUTH_TYPE);
			}
			break;
		case 2:// 认证成功 vpnResult参数的定义的枚举为 2
			VPN_LOGINING = false;
			if (authType == 17) {
				Log.i(TAG, "welcome to sangfor sslvpn!");
				SangforVPNManager.displayToast(context, "VPN登录成功");
				// The session is marked connected here only when getModuleUsed returns 1.
				// Otherwise connectionSucceed is reached through L3VPN success (result 5) or a
				// relogin.
				if (SangforAuth.getInstance().getModuleUsed() == 1) {
					connectionSucceed();
				}
				if (Constants.FEATURE_VPN_CONNECT_WAIT) {
					SangforVPNManager.finishWaitActivity();
				}
			} else {
				Log.i(TAG,
						"auth success, and need next auth, next auth type is "
								+ authType);
				if (Config.DEBUG) {
					SangforVPNManager.displayToast(context, "VPN登录中...，类型:"
							+ authType);
				} else {
					SangforVPNManager.displayToast(context, "VPN登录中...");
				}

				// Type 2 needs an SMS code from the user, so no next step starts automatically;
				// any other type goes back into doVpnLogin.
				if (authType == 2) {
					Toast.makeText(context, "you need send sms code.",
							Toast.LENGTH_LONG).show();
				} else {
					// 下一个认证还是继续认证
					doVpnLogin(authType);
				}
			}
			break;
		case 4:// 认证取消 vpnResult参数的定义的枚举为 4
			Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
			SangforVPNManager.displayToast(context, "VPN认证取消");
			VPN_LOGINING = false;
			break;
		case 3:// 注销 vpnResult参数的定义的枚举为 3
			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			if (ENABLE_LOGOUT_NOTIFY) {
				SangforVPNManager.displayToast(context, "VPN退出成功");
			}
			VPN_LOGINING = false;
			ENABLE_LOGOUT_NOTIFY = true;
			break;
		case 5:// L3VPN启动成功 vpnResult参数的定义的枚举为 5
			Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
			SangforVPNManager.displayToast(context, "L3VPN启动成功");
			connectionSucceed();
			break;
		case 12: // 在线状态 vpnResult参数的定义的枚举为 12
			Log.i(TAG, "online");
			SangforVPNManager.displayToast(context, "VPN已连接");
			// The online result only notifies observers; it does not set VPN_CONECTION.
			notifyStatusChanged(1);
			break;
		case 13: // 离线状态 vpnResult参数的定义的枚举为 13
			VPN_CONECTION = false;
			Log.i(TAG, "offline");
			SangforVPNManager.displayToast(context, "VPN已断开连接");
			notifyStatusChanged(-2);
			break;
		default:
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			Log.i(TAG, "default result, vpn result is " + vpnResult);
			notifyStatusChanged(-1);
			break;
		}
	}

	public void login(ConnectionListening connectionListening) {
		if (Constants.VPN_ENABLE) {
			// Example: after init success with no session, the flags read true, false, false and a
			// login starts. If a session is already connected, the else branch only notifies 1
			// again.
			if (VPN_INIT && !VPN_CONECTION && !VPN_LOGINING) {
				VPN_LOGINING = true;
				Log.i(TAG, "login...");
				doVpnLogin(Constants.VPN_AUTH_TYPE);
			} else {
				Log.i(TAG, "vpn login:VPN_INIT=" + VPN_INIT
						+ " VPN_CONECTION=" + VPN_CONECTION + " VPN_LOGINING="
						+ VPN_LOGINING);

				if (VPN_INIT && VPN_CONECTION) {
					notifyStatusChanged(1);
				} else {
					notifyStatusChanged(-1);
				}
			}
		} else {
			Log.i(TAG, "VPN未启用: VPN_ENABLE=" + Constants.VPN_ENABLE);
		}
	}

	public void logout(boolean isNotifyShow) {
		// Does nothing unless connected. The logout toast is shown later by vpnCallback result 3,
		// based on ENABLE_LOGOUT_NOTIFY.
		if (VPN_CONECTION) {
			ENABLE_LOGOUT_NOTIFY = isNotifyShow;
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			SangforNbAuth.getInstance().vpnLogout();
		}
	}

	/**
	 * Marks the session up. It is used by the auth success, L3VPN success and relogin success
	 * paths.
	 */
	private void connectionSucceed() {
		VPN_CONECTION = true;
		VPN_LOGINING = false;
		notifyStatusChanged(1);
	}

	public void reloginCallback(int type, int result) {
		// Type 0 marks the start of a relogin and only logs; type 1 marks its end, and result
		// decides the new state.
		switch (type) {
		case 0:
			Log.e(TAG, "relogin callback start relogin start ...");
			break;
		case 1:
			Log.e(TAG, "relogin callback end relogin ...");
			// A result of -1 signals a successful relogin
			if (result == -1) {
				Log.e(TAG, "relogin callback, relogin success!");
				connectionSucceed();
			} else {
				Log.e(TAG, "relogin callback, relogin failed");
				VPN_CONECTION = false;
				VPN_LOGINING = false;
				notifyStatusChanged(-1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {
	}

	/**
	 * setChanged must come first, because Observable.notifyObservers does nothing otherwise;
	 * observers receive the status boxed as an Integer.
	 */
	public void notifyStatusChanged(int status) {
		setChanged();
		notifyObservers(status);
	}

}
