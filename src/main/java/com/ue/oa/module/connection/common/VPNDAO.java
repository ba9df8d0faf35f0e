/*
 * Loads and stores one VPNEntity in the private SharedPreferences file named VPN_KEY_VPN.
 * getVpnEntity reads nine keys into a fresh entity, and saveVPN writes the same nine keys back in
 * a single commit. A field added to VPNEntity must be added to both methods to survive a round
 * trip.
 */
package com.ue.oa.module.connection.common;

import android.content.Context;
import android.content.SharedPreferences;

public class VPNDAO {

	private Context mContext;

	public VPNDAO(Context context) {
		mContext = context;
	}

	/**
	 * Missing keys fall back to the current VPNConstants values, except the auto-login flag, which
	 * falls back to false, and the mode, which falls back to VPN_MODE_VPN. Example: with no saved
	 * auth index and VPNConstants.VPN_AUTH_INDEX still 1, getVPNAuthIndex returns 1.
	 */
	public VPNEntity getVpnEntity() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				ConnectionDefinition.VPN_KEY_VPN, Context.MODE_PRIVATE);
		boolean isAuto = preferences.getBoolean(
				ConnectionDefinition.VPN_KEY_SAVE_SETTING, false);
		boolean VPNEnable = preferences.getBoolean(
				ConnectionDefinition.VPN_KEY_ENABLE, VPNConstants.VPN_ENABLE);
		int VPNType = preferences.getInt(ConnectionDefinition.VPN_KEY_TYPE,
				VPNConstants.VPN_AUTH_TYPE);
		String userName = preferences.getString(
				ConnectionDefinition.VPN_KEY_USER, VPNConstants.VPN_USER);
		String password = preferences.getString(
				ConnectionDefinition.VPN_KEY_PASSWORD, VPNConstants.VPN_PASSWORD);
		String pin = preferences.getString(ConnectionDefinition.VPN_KEY_PIN,
				VPNConstants.VPN_PIN);
		String certPassword = preferences.getString(
				ConnectionDefinition.VPN_KEY_CERT_PASSWORD, VPNConstants.VPN_CERT_PASSWORD);
		int VPNAuthIndex = preferences.getInt(
				ConnectionDefinition.VPN_KEY_AUTH_INDEX, VPNConstants.VPN_AUTH_INDEX);
		String VPNMode = preferences.getString(
				ConnectionDefinition.VPN_KEY_MODE, ConnectionDefinition.VPN_MODE_VPN);
		VPNEntity entity = new VPNEntity();
		entity.setSaveSetting(isAuto);
		entity.setVPNEnable(VPNEnable);
		entity.setVPNType(VPNType);
		entity.setUserName(userName);
		entity.setPassword(password);
		entity.setPin(pin);
		entity.setCertPassword(certPassword);
		entity.setVPNAuthIndex(VPNAuthIndex);
		entity.setVPNMode(VPNMode);
		return entity;
	}

	public void saveVPN(VPNEntity entity) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				ConnectionDefinition.VPN_KEY_VPN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = preferences.edit();
		editer.putBoolean(ConnectionDefinition.VPN_KEY_ENABLE,
				entity.isVPNEnable());
		editer.putInt(ConnectionDefinition.VPN_KEY_TYPE,
				entity.getVPNType());
		editer.putString(ConnectionDefinition.VPN_KEY_USER,
				entity.getUserName());
		// Putting a null string removes the key, so saving an entity with a null password makes
		// the next read fall back to VPNConstants.VPN_PASSWORD.
		editer.putString(ConnectionDefinition.VPN_KEY_PASSWORD,
				entity.getPassword());
		editer.putString(ConnectionDefinition.VPN_KEY_PIN, entity.getPin());
		editer.putString(ConnectionDefinition.VPN_KEY_CERT_PASSWORD,
				entity.getCertPassword());
		editer.putBoolean(ConnectionDefinition.VPN_KEY_SAVE_SETTING,
				entity.isSaveSetting());
		editer.putInt(ConnectionDefinition.VPN_KEY_AUTH_INDEX,
				entity.getVPNAuthIndex());
		editer.putString(ConnectionDefinition.VPN_KEY_MODE,
				entity.getVPNMode());
		// commit writes synchronously on the calling thread before returning.
		editer.commit();
	}

}
