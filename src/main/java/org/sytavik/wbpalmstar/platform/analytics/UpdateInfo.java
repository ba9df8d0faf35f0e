package org.sytavik.wbpalmstar.platform.analytics;

/** An update on offer: where its download is saved, and whether it must be installed. */
public class UpdateInfo {

	public String savePath;
	public String fileName;
	public boolean forceUpdate;
}
