package com.ue.oa.map;

/**
 * 地图页面的参数名.
 */
public class MapHelp {
	/** Intent extra: the Bundle with the location */
	public static final String MAP_BUNDLE = "MAP_BUNDLE";
	/** Bundle key: the location text */
	public static final String MAP_DATA = "MAP_DATA";
}
