package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** The certificate of a CA login: whether to use one, its password, CA address, user and file. */
public class AppCanCertVO {
	public boolean isCaAuth = false;
	public String certPwd;
	public String caUrl;
	public String userName;
	public String certPath;
}
