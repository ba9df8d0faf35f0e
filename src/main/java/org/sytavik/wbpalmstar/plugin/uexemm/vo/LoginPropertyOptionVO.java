package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class LoginPropertyOptionVO {
	public boolean isGetOfflineData;
	public String jwtKey;
}
