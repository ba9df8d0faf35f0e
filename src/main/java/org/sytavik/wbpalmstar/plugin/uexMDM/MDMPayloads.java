/*
 * Holds the string constants for writing and reading property-list XML messages of a
 * device-management protocol: the doctype, element names, dictionary keys, command and status
 * values, payload types and fixed profile identifiers. The class has no behavior of its own. Other
 * code emits or compares these exact strings, so changing any value changes what is written or
 * recognised.
 */
package org.sytavik.wbpalmstar.plugin.uexMDM;

public class MDMPayloads {

	/**
	 * This is the doctype body, and it begins with a space so it can follow the doctype keyword
	 * directly.
	 */
	public static final String MDM_PLIST_XML_docType=" plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"";
	public static final String MDM_PLIST_Attr_version="version";
	public static final String MDM_PLIST_Attr_versionValue="1.0";
	/**
	 * These are plist element names. Inside a dict each key element is followed by its value
	 * element, which is a string, integer, data, array or nested dict.
	 */
	public static final String MDM_PLIST_TAG_plist="plist";
	public static final String MDM_PLIST_TAG_key="key";
	public static final String MDM_PLIST_TAG_string="string";
	public static final String MDM_PLIST_TAG_dict="dict";
	public static final String MDM_PLIST_TAG_integer="integer";
	public static final String MDM_PLIST_TAG_data="data";
	public static final String MDM_PLIST_TAG_array="array";
	
	/**
	 * These are dictionary keys, and they are matched exactly including case, so a key spelled
	 * "CommandUuid" would not match "CommandUUID".
	 */
	public static final String MDM_PAYLOAD_KEY_UDID="UDID";
	public static final String MDM_PAYLOAD_KEY_Topic="Topic";
	public static final String MDM_PAYLOAD_KEY_PushMagic="PushMagic";
	public static final String MDM_PAYLOAD_KEY_Token="Token";
	public static final String MDM_PAYLOAD_KEY_CheckInURL="CheckInURL";
	public static final String MDM_PAYLOAD_KEY_IDENTIFIER="Identifier";
	public static final String MDM_PAYLOAD_KEY_AccessRights="AccessRights";
	public static final String MDM_PAYLOAD_KEY_Status="Status";
	public static final String MDM_PAYLOAD_KEY_UnlockToken="UnlockToken";
	public static final String MDM_PAYLOAD_KEY_ServerURL="ServerURL";
	public static final String MDM_PAYLOAD_KEY_CommandUUID="CommandUUID";
	public static final String MDM_PAYLOAD_KEY_RequestType="RequestType";
	public static final String MDM_PAYLOAD_KEY_Command="Command";
	public static final String MDM_PAYLOAD_KEY_MessageType="MessageType";
	public static final String MDM_PAYLOAD_KEY_PayloadType="PayloadType";
	public static final String MDM_PAYLOAD_KEY_PayloadContent="PayloadContent";
	public static final String MDM_PAYLOAD_KEY_PAYLOAD_IDENTIFIER="PayloadIdentifier";
	public static final String MDM_PAYLOAD_KEY_PayloadCertificateFileName="PayloadCertificateFileName";
	public static final String MDM_PAYLOAD_KEY_Password="Password";
	/**
	 * This key pairs with MDM_PAYLOAD_STRING_DeviceLock_MessageResult, whose value "Succeed"
	 * reports a completed lock.
	 */
	public static final String MDM_PAYLOAD_KEY_DeviceLock_MessageResult="MessageResult";
	
	/**
	 * These keys are lower-case, unlike the keys above.
	 */
	public static final String MDM_PAYLOAD_KEY_ALLOWCAMERA="allowCamera";
	public static final String MDM_PAYLOAD_KEY_ALLOWWIFI="allowWifi";
	public static final String MDM_PAYLOAD_KEY_SystemType = "systype";
	
	/**
	 * These are values for fields such as Status, MessageType and RequestType. Some constant names
	 * differ from their values, for example GetSysLog holds "GetSyslog" and ManagedApplicationList
	 * holds "InstalledApplicationList", and it is the value that is matched.
	 */
	public static final String MDM_PAYLOAD_STRING_Acknowledged="Acknowledged";
	public static final String MDM_PAYLOAD_STRING_Error="Error";
	public static final String MDM_PAYLOAD_STRING_Authenticate="Authenticate";
	public static final String MDM_PAYLOAD_STRING_TokenUpdate="TokenUpdate";
	public static final String MDM_PAYLOAD_STRING_CheckOut="CheckOut";
	public static final String MDM_PAYLOAD_STRING_Idle="Idle";
	public static final String MDM_PAYLOAD_STRING_ReActive="ReActive";
	public static final String MDM_PAYLOAD_STRING_DeviceInformation="DeviceInformation";
	public static final String MDM_PAYLOAD_STRING_GetSysLog="GetSyslog";
	public static final String MDM_PAYLOAD_STRING_InstallProfile="InstallProfile";
	public static final String MDM_PAYLOAD_STRING_InstallApplication="InstallApplication";
	public static final String MDM_PAYLOAD_STRING_Settings="Settings";
	public static final String MDM_PAYLOAD_STRING_RemoveProfile="RemoveProfile";
	public static final String MDM_PAYLOAD_STRING_SettingsVoiceroaming="VoiceRoaming";
	public static final String MDM_PAYLOAD_STRING_ManagedApplicationList="InstalledApplicationList";
	public static final String MDM_PAYLOAD_STRING_DeviceLock="DeviceLock";
	public static final String MDM_PAYLOAD_STRING_DeviceLock_MessageResult="Succeed";
	public static final String MDM_PAYLOAD_STRING_Location = "Location";
	public static final String MDM_PAYLOAD_STRING_RemoveApplication="RemoveApplication";
	public static final String MDM_PAYLOAD_STRING_ClearPasscode="ClearPasscode";
	public static final String MDM_PAYLOAD_STRING_EraseDevice="EraseDevice";

	/**
	 * These are PayloadType values in reverse-domain form for Wi-Fi, password policy, application
	 * access and VPN payloads.
	 */
	public static final String MDM_PAYLOAD_TYPE_STRING_WIFI = "com.apple.wifi.managed";
	public static final String MDM_PAYLOAD_TYPE_STRING_PASSWORD_POLICY = "com.apple.mobiledevice.passwordpolicy";
	public static final String MDM_PAYLOAD_TYPE_STRING_APPLICATIONACCESS = "com.apple.applicationaccess";
	public static final String MDM_PAYLOAD_TYPE_STRING_VPN = "com.apple.vpn.managed";

	/**
	 * These are fixed PayloadIdentifier strings for the password, Wi-Fi configuration and
	 * geographic-restriction profiles. They must stay identical wherever they are written and
	 * looked up.
	 */
	public static final String MDM_IDENTIFIER_STRING_Password = "com.zywx.mdmfcdafb5e-038d-45eb-8af1-86f994120d94";
	public static final String MDM_IDENTIFIER_STRING_WifiConfig = "com.zywx.mdm9739801e-6694-46c8-95c4-3c1ebf9c2df2";
	public static final String MDM_IDENTIFIER_STRING_GeoRestrict = "com.zywx.mdm7d19061b-8659-4555-81b6-64397f53c417";


}
