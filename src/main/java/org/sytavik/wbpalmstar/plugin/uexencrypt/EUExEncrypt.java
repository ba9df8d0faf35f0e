/*
 * Encrypts each value of a JSON object sent from script with RSA under a built-in public key, then
 * returns the result to the page. encrypt checks the arguments and posts them to mHandler.
 * onHandleMessage unpacks them and calls encrpytMsg, which builds a new object with the same keys
 * and encrypted values and hands it to encryptCallback. Any failure is reported through
 * errorCallback instead.
 */
package org.sytavik.wbpalmstar.plugin.uexencrypt;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.Iterator;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExEncrypt extends EUExBase{
	
	private static final String TAG_PARAMS_DATA = "data";
	private final static String F_CALLBACK_ENCRYPT = "uexEncrypt.onStatusEncrypt";
	private final static int MSG_ENCRYPT = 1;
	private final static int MSG_DECODE = 2;
	
	private static final String DEFAULT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDR24d+PC7kLyKfuhGaXPaDV/Iz\r" +
			"+7CWYMMyKBuRypvDqVhaugbg6hzaohWPwIzE49HlhIRrsCF11S0jkbw7dJp5WIzk\r" +
			"E6CqTnymbN4eVJZAH9EaGMIDlpWLjGy2t7M/iehE2QgqCSUIIp6Dv55calwLyCxQ\r" +
			"L+XYdYKagqVmsFAnMwIDAQAB\r";
	
	public EUExEncrypt(Context context, EBrowserView inParent) {
		super(context, inParent);
	}

	@Override
	protected boolean clean() {
		return false;
	}
	
	public void encrypt(String []params){
		// Only params[0] is read later, so extra entries pass through unused.
		if(params==null || params.length<1){
			errorCallback(0, 0, "error params!");
			return;
		}
		Message msg = Message.obtain();
		msg.what = MSG_ENCRYPT;
		msg.obj = this;
		Bundle bd = new Bundle();
		bd.putStringArray(TAG_PARAMS_DATA, params);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}
	
	public void encrpytMsg(String[] params){
		String data = params[0];
		try {
			JSONObject newJson = new JSONObject();
			// params[0] must be JSON object text. Anything else throws, ends in the error
			// callback, and sends no partial result.
			JSONObject json = new JSONObject(data);
			Iterator keys = json.keys();
			while(keys.hasNext()){
				String key =  (String) keys.next();
				String value = json.getString(key);
				
				RSAEncryptByPublicKey en = RSAEncryptByPublicKey.getInstance(DEFAULT_PUBLIC_KEY);
				String enStr = en.encryptPublicRSA(value);
				newJson.put(key, enStr);
			}
			encryptCallback(newJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
			errorCallback(0, 0, "encrypt error!");
		}
	}
	
	private void encryptCallback(String data){
		StringBuilder code = new StringBuilder();
		code.append("javascript:if(").append(F_CALLBACK_ENCRYPT).append("){");
		code.append(F_CALLBACK_ENCRYPT).append("(");
		// Single quotes are escaped so the data stays inside the quoted JavaScript string. The
		// if-guard skips the call when the page defines no handler.
		code.append("'").append(data.replace("'", "\\'")).append("'").append(")}");
		onCallback(code.toString());
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch(msg.what){
			case MSG_ENCRYPT:
				String[] params = msg.getData().getStringArray(TAG_PARAMS_DATA);
				encrpytMsg(params);
				break;
			default:
				break;
		}
	}
}
