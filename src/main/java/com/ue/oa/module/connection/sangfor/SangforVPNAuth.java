/*
 * Runs a VPN session through the SangforAuth SDK and broadcasts its state as Integer codes to
 * Observable observers: 1 connected, -1 failure, -2 quit or disconnected, -3 no network at init.
 * init checks the feature switch and the network, then initVPN registers this object as the SDK
 * delegate and resolves and initialises the gateway. The SDK reports back through vpnCallback,
 * whose init-success case starts doVpnLogin with the configured auth type. Login results can chain
 * into further doVpnLogin calls until authType 17 arrives, and then connectionSucceed marks the
 * session up. Three public static flags hold the shared state that login reads to decide between
 * starting an attempt and only reporting the current status.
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
import com.ue.jsyc.R;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.IConnectionManager;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.util.DeviceUtils;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import xsf.Config;
import xsf.util.StringHelper;

public class SangforVPNAuth extends Observable implements IVpnDelegate {
	private static final String TAG = SangforVPNAuth.class.getSimpleName();

	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Set only by initSim when the context is both an Activity and a SimAuthable; while null, auth
	 * type 16 shows an init-failure toast and fails the login.
	 */
	private SimAuth mSimAuth;

	/**
	 * logout sets this from its caller; the logout result in vpnCallback case 3 shows the exit
	 * toast only when it is true, then resets it to true so later logouts show it by default.
	 */
	private boolean ENABLE_LOGOUT_NOTIFY = true;

	/**
	 * Static, so shared by every instance; initVPN, quit, vpnCallback, reloginCallback, logout and
	 * connectionSucceed write these flags and login reads them.
	 */
	public static boolean VPN_INIT = false;
	public static boolean VPN_CONECTION = false;
	public static boolean VPN_LOGINING = false;

	/**
	 * VPN网关地址（由VPN_HOST解析得到）
	 */
	private InetAddress m_iAddr = null;
	
	/**
	 * Null until init stores it; used for SDK init, toasts and the connectionManager.setting
	 * calls.
	 */
	private Context context;
	
	/**
	 * Told setting(context, false, null) whenever a login call or a login result fails.
	 */
	private IConnectionManager connectionManager;
	
	public SangforVPNAuth(IConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}
	
	/**
	 * Does nothing when VPN is disabled; the callback parameter is not used, since results reach
	 * observers through notifyStatusChanged.
	 */
	public void init(Context context, ConnectionListening callback) {
		this.context = context;
		if (VPNUtil.isVPNEnable()) {
			Log.e(TAG, "onCreate()");
			if (!NetworkUtils.checkNetwork(context)
					&& !VPNConstants.FEATURE_VPN_OFFLINE) {// 没有网络
				String net_info = SystemUtils.getString(context,
						utils.getStringId(R.string.network_unavailable));
				VPNUtil.displayToast(context, TAG, net_info);
				LogUtil.printVPNLog(TAG + "init() no network access. VPN not init.");
				// The distinct -3 lets observers tell a missing network apart from an SDK failure
				// (-1).
				notifyStatusChanged(-3);
			} else {
				initVPN();
			}
		}
	}
	
	public void terminate() {
		this.quit();
	}


	/**
	 * 初始化VPN
	 */
	private void initVPN() {
		Log.e(TAG, "init()");
		// VPN_LOGINING is set before init so that a login call made meanwhile only reports -1
		// instead of starting a second attempt.
		VPN_CONECTION = false;
		VPN_LOGINING = true;
		VPN_INIT = false;
		try {
			final SangforAuth sfAuth = SangforAuth.getInstance();
			// Registers this object as the IVpnDelegate so vpnCallback receives the SDK results;
			// an exception here is only printed, and the gateway step below still runs.
			sfAuth.init(context, this, 1);

			int timeOut = 15;
			sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(timeOut));// 设置VPN连接超时
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failure ends the login attempt here and reports -1 to observers.
		if (initSslVpn() == false) {
			Log.e(TAG, "init ssl vpn fail.");
			VPN_LOGINING = false;
			notifyStatusChanged(-1);
		}
	}

	/**
	 * The ICCID goes into VPNConstants.VPN_SPID, which auth type 16 passes to invokeKeyService.
	 */
	public void initSim(Context context) {
		LogUtil.printVPNLog("initSim(): context = " + context);
		if (context instanceof Activity && context instanceof SimAuthable) {
			mSimAuth = new SimAuth(context);
			VPNConstants.VPN_SPID = DeviceUtils.getICCID(context);
		} else {
			LogUtil.printVPNLog("initSim(): fail , not Activity or SimAuthable");
		}
	}

	/**
	 * 退出VPN模块
	 */
	public void quit() {
		Log.e(TAG, "quit()");
		// Logs out and quits without checking VPN_CONECTION, so observers receive -2 even when no
		// session was up.
		SangforNbAuth.getInstance().vpnLogout();
		SangforNbAuth.getInstance().vpnQuit();
		VPN_INIT = false;
		VPN_CONECTION = false;
		VPN_LOGINING = false;
		
		notifyStatusChanged(-2);
		
	}

	/**
	 * SSLVPN 初始化
	 * 
	 * @return
	 */
	private boolean initSslVpn() {
		// Returns true only when the host resolves and vpnInit accepts the address; vpnCallback
		// case 1 is where a successful init then starts the login.
		boolean ret = false;
		final SangforAuth sfAuth = SangforAuth.getInstance();

		// Cleared so an address left from an earlier call cannot pass the null check below.
		m_iAddr = null;

		// 在子线程中解析主机名，并等待其结束
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					m_iAddr = InetAddress.getByName(VPNConstants.VPN_HOST);
					Log.i(TAG, "ip Addr is : " + m_iAddr.getHostAddress());
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		try {
			// If the wait is interrupted, m_iAddr may still be null, and the check below treats
			// that as a host error.
			t.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
			Log.d(TAG, "vpn host error");
		} else {

			try {
				// vpnInit takes the gateway address converted to a long by ipToLong, plus the
				// configured port.
				if (!sfAuth.vpnInit(VpnCommon.ipToLong(m_iAddr.getHostAddress()), VPNConstants.VPN_PORT)) {
					Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
				} else {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * 登陆
	 * 
	 * @param authType
	 */
    private void doVpnLogin(int authType)  
    {  
        // ret records only whether the SDK accepted the login call; any false result ends in the
        // shared failure branch at the bottom.
        String certPath;  
        Log.d(TAG,"doVpnLogin authType " + authType);
		LogUtil.printVPNLog("[VPN-doVpnLogin-1]" + authType);
		boolean ret = false;
        final SangforAuth sfAuth = SangforAuth.getInstance();
        switch(authType)  
        {  
	    	case 1:{// 只用密码登录，勿修改
	    		String user = null;
	    		String pwd = null;

                // An empty user name or password is replaced by the literal "NULL", so neither
                // login parameter is ever empty.
                if(StringHelper.isNullOrEmpty(VPNConstants.VPN_USER)) {
                    user = "NULL";
                } else {
                    user = VPNConstants.VPN_USER;
                }

                if(StringHelper.isNullOrEmpty(VPNConstants.VPN_PASSWORD)) {
                    pwd = "NULL";
                } else {
                    pwd = VPNConstants.VPN_PASSWORD;
                }
                String key_user, key_pwd;

                key_user = "NamePasswordAuth.name";
                key_pwd = "NamePasswordAuth.password";

                sfAuth.setLoginParam(key_user, user);
                sfAuth.setLoginParam(key_pwd, pwd);

                ret = sfAuth.vpnLogin(1);
            }break;
            case 0:{//只用证书登录    
            	String cert_password = VPNConstants.VPN_CERT_PASSWORD; //  是证书密码，勿修改
                certPath = VPNConstants.VPN_CERT_PATH;//证书文件路径
            	
            	String logContent = "[VPN-doVpnLogin-2]";
            	logContent += "certPath=" + certPath;
            	LogUtil.printVPNLog(logContent);
            	
                sfAuth.setLoginParam("CertAuth.Certs.PassWord", cert_password);     //密码  
                sfAuth.setLoginParam("CertAuth.Certs.P12File", certPath);                   //证书  
                ret = sfAuth.vpnLogin(0);  
            }  
            break;  
              
            case 2:{//只用短信登录    
                String code = null;
                sfAuth.setLoginParam("Message.Auth.Code", code);
                ret = sfAuth.vpnLogin(2);
            }  
            break;  
              
            // Calls vpnLogin(3) without setting any parameters here.
            case 3:{
            	ret = sfAuth.vpnLogin(3); 
            }  
            break;  
              
        case 5: {
            //USB-KEY + PIN 认证
            ContextProxy.getInstance().setmContext(context);
            // doDKeyAuth returns 0 on success; codes 1 to 4 get their own toast, others toast only
            // in debug builds, and every nonzero code leaves ret false.
            int dkey_result = sfAuth.doDKeyAuth(VPNConstants.VPN_PIN);
            Log.d(TAG, "dkey_result = " + dkey_result);
            if (dkey_result != 0) {
                switch (dkey_result) {
                	case 1:
                		Log.d(TAG, "dkey auth,pin code is null!");
                		VPNUtil.displayToast(context, TAG, "VPN: "+("PIN码为空"));
                		break;
                		
                	case 3:
                		Log.d(TAG, "dkey auth,pin code error");
                		VPNUtil.displayToast(context, TAG, "VPN: "+("PIN码错误"));
                		break;
                		
                	case 2:
                		Log.d(TAG, "dkey auth environment init failed! please check sdcard is exist or not!");
                		VPNUtil.displayToast(context, TAG, "VPN: "+("USB-KEY环境初始化失败。请检查SDCard是否存在!"));
                		break;
                		
                	case 4:
                		Log.d(TAG, "dkey auth,interface error!please connect with the admin");
                		VPNUtil.displayToast(context, TAG, "VPN: "+("USB-KEY认证:接口错误，请联系系统管理员"));
                		break;
                	
                	default:
                		Log.d(TAG, "dkey auth,unkown error!");
                		if( Config.DEBUG) VPNUtil.displayToast(context, TAG, "dkey auth,unkown error!");
                		break;
                }
            } else {
               ret = true;
            }
        }
			break;

			case 16: {// SIM卡认证

				// Success here only means the key service was launched, so VPN_CONECTION stays
				// false; both catch branches clear VPN_LOGINING and leave ret false.
				if (mSimAuth != null) {
					try {
						mSimAuth.invokeKeyService(VPNConstants.VPN_SPID);
						VPN_CONECTION = false ;
						ret = true;
					} catch (ActivityNotFoundException e) {
						VPN_LOGINING = false;
						e.printStackTrace();
						VPNUtil.displayToast(context, TAG, "翼支付U盾未安装");
					} catch (Exception e) {
						VPN_LOGINING = false;
						e.printStackTrace();
						VPNUtil.displayToast(context, TAG, "SIM卡认证出错:" + e.getMessage());
					}
				} else {
					VPNUtil.displayToast(context, TAG, "SIM卡认证出错:" + "初始化失败");
				}

			}
			break;
              
            // An unknown auth type leaves ret false and falls into the failure branch.
            default: 
            	Log.w(TAG, "default authType " + authType);
                break;  
              
        }
            
        // True means only that the call was issued; the connected state is set later by
        // connectionSucceed from vpnCallback or reloginCallback.
        if(ret)  
            Log.i(TAG,"doVpnLogin():success to call login method");  
        else  
        { 
        	VPN_LOGINING = false;
			notifyStatusChanged(-1);
        	connectionManager.setting(context, false, null);
            Log.i(TAG,"doVpnLogin():fail to call login method");  
        }  
    }    

	/**
	 * Handles each SDK result code; the cases named in the comments below each update the shared
	 * flags and send observers a status code.
	 */
	public void vpnCallback(int vpnResult, int authType) {
		final SangforAuth sfAuth = SangforAuth.getInstance();
		switch (vpnResult) {
		case 1: // vpn初始化成功
			VPN_INIT = true;
			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
			if( Config.DEBUG) VPNUtil.displayToast(context, TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
			if(Config.DEBUG) VPNUtil.displayToast(context, TAG, "VPN登录中...，类型:" + authType);
			else VPNUtil.displayToast(context, TAG, "VPN登录中...");
			LogUtil.printVPNLog("[VPN]RESULT_VPN_INIT_SUCCESS" + VPNConstants.VPN_AUTH_TYPE);
			// Without VPN_ENABLE the init success only sets VPN_INIT, and a later login call is
			// needed.
			if (VPNConstants.VPN_ENABLE) {
				int authT = VPNConstants.VPN_AUTH_TYPE;
				doVpnLogin(authT);
			}
			break;

		case 3: // 注销结果
			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			if (ENABLE_LOGOUT_NOTIFY)// 为true,表示用户设置退出，反之，表示不是用户设置退出
				VPNUtil.displayToast(context, TAG, "VPN退出成功");
			VPN_LOGINING = false;
			ENABLE_LOGOUT_NOTIFY = true;
			break;

		case 2: // 登陆结果
			VPN_LOGINING = false;
			// 17 means no further step is required; connectionSucceed runs here only when
			// getModuleUsed() returns 1, and case 5 (L3VPN success) is the other result that calls
			// it.
			if (authType == 17) {
				Log.i(TAG, "welcome to sangfor sslvpn!");
				VPNUtil.displayToast(context, TAG, "VPN登录成功");
				if (SangforAuth.getInstance().getModuleUsed() == 1) {
					connectionSucceed();
				}
				if (VPNConstants.FEATURE_VPN_CONNECT_WAIT) {
					VPNUtil.finishWaitActivity();
				}
			} else {// 还需要下一步认证
				Log.i(TAG, "auth success, and need next auth, next auth type is " + authType);
				if (Config.DEBUG) {
					VPNUtil.displayToast(context, TAG, "VPN登录中...，类型:" + authType);
				} else {
					VPNUtil.displayToast(context, TAG, "VPN登录中...");
				}
				// The SMS step only shows a toast; no login is started and no status is sent, with
				// VPN_LOGINING already cleared above.
				if (authType == 2) {// 短信验证
					Toast.makeText(context, "you need send sms code.", Toast.LENGTH_LONG).show();
				} else {
					// Continues the chain, e.g. a certificate login answered with authType 1 next
					// sets the name and password and calls vpnLogin(1).
					doVpnLogin(authType);// 其他认证方式
				}
			}
			break;

		case -1: // 登陆失败
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
			VPNUtil.displayToast(context, TAG, "VPN登录失败: " + sfAuth.vpnGeterr());
			notifyStatusChanged(-1);
			// Same failure handling as the end of doVpnLogin.
			connectionManager.setting(context, false, null);
			break;

		case 4: // 登陆过程被取消
			Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
			VPNUtil.displayToast(context, TAG, "VPN认证取消");
			VPN_LOGINING = false;
			break;

		// Clears VPN_CONECTION but leaves VPN_LOGINING as it was.
		case 13: // 已断开连接
			VPN_CONECTION = false;
			Log.i(TAG, "offline");
			VPNUtil.displayToast(context, TAG, "VPN已断开连接");
			notifyStatusChanged(-2);
			
			break;
		// Only notifies 1; VPN_CONECTION keeps its current value.
		case 12: // 已连接
			Log.i(TAG, "online");
			VPNUtil.displayToast(context, TAG, "VPN已连接");
			notifyStatusChanged(1);
			
			break;
		case -3: // l3-vpn的连接失败
			Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
			VPNUtil.displayToast(context, TAG, "L3VPN启动失败,错误信息:" + sfAuth.vpnGeterr());
			notifyStatusChanged(-1);
			
			break;
		case -2: // vpn初始化失败
			Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
			VPNUtil.displayToast(context, TAG, "VPN初始化失败,错误信息:" + sfAuth.vpnGeterr());
			VPN_LOGINING = false;
			notifyStatusChanged(-1);
			
			break;
		case 5: // l3-vpn的连接成功
			Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
			VPNUtil.displayToast(context, TAG, "L3VPN启动成功");
			
			connectionSucceed();
			break;

		// Any unlisted result is treated as a failure and clears both flags.
		default:
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			Log.i(TAG, "default result, vpn result is " + vpnResult);
			notifyStatusChanged(-1);
			break;
		}
	}
	
	/**
	 * Starts a login only when initialised, not connected and not already logging in; otherwise
	 * reports 1 if connected and -1 in every other case, including a login in progress. The
	 * callback parameter is not used.
	 */
	public void login(ConnectionListening callback) {
		if (VPNConstants.VPN_ENABLE) {
			if (this.VPN_INIT && !this.VPN_CONECTION && !this.VPN_LOGINING) {
				this.VPN_LOGINING = true;
				Log.i(TAG, "login...");
				doVpnLogin(VPNConstants.VPN_AUTH_TYPE);
			} else {
				Log.i(TAG, "vpn login:VPN_INIT=" + this.VPN_INIT + " VPN_CONECTION=" + this.VPN_CONECTION
						+ " VPN_LOGINING=" + this.VPN_LOGINING);
				if (this.VPN_INIT && this.VPN_CONECTION) {
					notifyStatusChanged(1);
					
				} else {
					notifyStatusChanged(-1);
					
				}
			}
		} else {
			Log.i(TAG, "VPN未启用: VPN_ENABLE=" + VPNConstants.VPN_ENABLE);
		}
	}
	
	/**
	 * Acts only while connected; the flags are cleared before the SDK call, and no status is sent
	 * here because the result arrives in vpnCallback case 3.
	 */
	public void logout(boolean isNotifyShow) {
		if (VPN_CONECTION) {// 已连接，才退出
			ENABLE_LOGOUT_NOTIFY = isNotifyShow;
			this.VPN_CONECTION = false;
			this.VPN_LOGINING = false;
           SangforNbAuth.getInstance().vpnLogout();
		}
	}
	
	/**
	 * Shared by the final login result, L3VPN success and a successful relogin.
	 */
	private  void connectionSucceed() {
		VPN_CONECTION = true;
		VPN_LOGINING = false;
		notifyStatusChanged(1);
		
	}

	@Override
	public void vpnRndCodeCallback(byte[] arg0) {

	}

	/**
	 * 掉线重连回调
	 * @param step 0：开始重连 1：重连结束
	 * @param result  -1：成功  其他：失败
	 */
	@Override
	public void reloginCallback(int step ,int result) {
		// Any result other than -1 at step 1 clears both flags and reports -1; steps other than 0
		// and 1 are ignored.
		switch (step) {
		case 0:
			Log.e(TAG, "relogin callback start relogin start ...");
			break;
		case 1:
			Log.e(TAG, "relogin callback end relogin ...");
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
		}
	}
	
	public void notifyStatusChanged(int status) {
		// Observable.notifyObservers does nothing unless the changed flag is set first; the status
		// is boxed to an Integer for observers.
		this.setChanged();
		this.notifyObservers(status);
	}

	/**
	 * Null until initSim succeeds.
	 */
	public SimAuth getSimAuth() {
		return mSimAuth;
	}

}
