package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** The app as the page names it for a start report: tenant, and for a grid (serviceType 1) its jwtKey. */
public class EMMAppVO {
	/** 0 normal, 1 grid (the host comes from the grid list entry of jwtKey). */
	public int serviceType = 0;
	public String jwtKey;
	public String tenantAccount;
}
