// Stand-in for the hybrid-app engine (not part of this project): the running main widget.
package org.sytavik.wbpalmstar.widgetone.dataservice;

public class DataServiceConfig {

	public static WWidgetData widgetData;
}
