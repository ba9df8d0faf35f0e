package org.sytavik.wbpalmstar.plugin.uexemm.vo;

/** The plug-in's settings from the widget's config.xml. */
public class EMMConfigVO {
	public boolean isAutoStartReport;
	public boolean isShowUpgradeAuto;
	public boolean isShowUpgradeManual;
	public boolean isExitApp;
	public boolean isRealTimePatchUpdate;
}
