/*
 * Holds the string keys used to name list views and pages; the fields are public, static and not
 * final, so any code can reassign them.
 */
package com.ue.oa.util;

public class Key {
    public static String MY_FOCUS = "MY_FOCUS";// 我的关注
    public static String HISTORY = "HISTORY";// 我的历史
    public static String DELEGATION = "DELEGATION";// 我的委托
    public static String TRACK = "TRACK";// 我的跟踪
    public static String FILE_RECOVERY = "FILE_RECOVERY";// 公文恢复
    public static String SLOW_WORK = "SLOW_WORK";// 慢流转工作
    public static String FLOW_MONITOR = "FLOW_MONITOR";// 流程监控
    public static String INTEGRATED_QUERY = "INTEGRATED_QUERY";// 综合查询
    /**
     * Unlike the other keys, this value is lowercase.
     */
    public static String BLANK = "blank";// 空页面
}
