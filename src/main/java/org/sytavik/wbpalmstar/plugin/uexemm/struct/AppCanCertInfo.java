/*
 * Holds certificate-authentication settings as a mutable bean with plain getters and setters and
 * no validation. In this document, EMMDataParser.parseCertInfoJson fills it in: it sets the CA
 * flag, password, CA URL and check code, but never the user name or certificate path.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.struct;

public class AppCanCertInfo {
	/**
	 * Stays false until set, which is also what the parser stores when the flag is absent from the
	 * JSON.
	 */
	private boolean isCaAuth = false;
	private String userName;
	private String certPwd;
	private String checkCode;
	private String caUrl;
	private String path;

	public void setIsCaAuth(boolean isCaAuth){
		this.isCaAuth=isCaAuth;
	}
	
	public boolean getIsCaAuth(){
		return isCaAuth;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserName() {
		return this.userName;
	}

	public void setCertPwd(String pwd) {
		this.certPwd = pwd;
	}

	public String getCertPwd() {
		return this.certPwd;
	}
	
	public String getCheckCode(){
		return checkCode;
	}
	
	public void setCheckCode(String checkCode){
		this.checkCode=checkCode;
	}
	
	/**
	 * The value is stored in the field named path.
	 */
	public void setCertPath(String certPath) {
		this.path = certPath;
	}

	public String getCertPath() {
		return this.path;
	}
	
	public void setCaUrl(String caUrl){
		this.caUrl=caUrl;
	}
	
	public String getCaUrl(){
		return caUrl;
	}
}
