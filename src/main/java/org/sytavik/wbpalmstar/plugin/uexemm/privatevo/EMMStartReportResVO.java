package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** The server's answer to a start report: status, policies, update and remote-control orders. */
public class EMMStartReportResVO {
	public String status;
	public String info;
	public String pushMes;
	public String widgetStatus;
	public String reportMethod;
	public String mySpaceStatus;
	public String mySpaceMoreApp;
	public String widgetAdStatus;
	public String appParam;
	public String eraseData;
	public String newAppUrl;
	public String pkgType;
	public String authType;
	public String widgetPlugins;
	public String widgetWnds;
	public String needConfirm;
	public String forceUpdate;
	public String auditType;
	public String updateHints;
	public String closeHints;
	public String strategyId;
	public String newVersion;
	public boolean enableScreenShot;

	public EMMStartReportResVO(String status, String info, String pushMes, String widgetStatus,
			String reportMethod, String mySpaceStatus, String mySpaceMoreApp, String widgetAdStatus,
			String appParam, String eraseData, String newAppUrl, String pkgType, String authType,
			String widgetPlugins, String widgetWnds, String needConfirm, String forceUpdate,
			String auditType, String updateHints, String closeHints, String strategyId,
			String newVersion, boolean enableScreenShot) {
		this.status = status;
		this.info = info;
		this.pushMes = pushMes;
		this.widgetStatus = widgetStatus;
		this.reportMethod = reportMethod;
		this.mySpaceStatus = mySpaceStatus;
		this.mySpaceMoreApp = mySpaceMoreApp;
		this.widgetAdStatus = widgetAdStatus;
		this.appParam = appParam;
		this.eraseData = eraseData;
		this.newAppUrl = newAppUrl;
		this.pkgType = pkgType;
		this.authType = authType;
		this.widgetPlugins = widgetPlugins;
		this.widgetWnds = widgetWnds;
		this.needConfirm = needConfirm;
		this.forceUpdate = forceUpdate;
		this.auditType = auditType;
		this.updateHints = updateHints;
		this.closeHints = closeHints;
		this.strategyId = strategyId;
		this.newVersion = newVersion;
		this.enableScreenShot = enableScreenShot;
	}
}
