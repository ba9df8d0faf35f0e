/*
 * Plain mutable holder of one record's fields; every field starts at zero or null until a caller
 * sets it.
 */
package org.sytavik.wbpalmstar.platform.analytics;

public final class AppInfo {
    public int code = 0;
    public String version = null;
    public int level = 0;
    public String url = null;
    public long size = 0;
    public String path = null;
    public long startTime = 0;
    public long endTime = 0;
    public String checksum = null;
}
