/*
 * Holds string keys that name entries of the main menu; they are public mutable statics.
 */
package com.ue.oa.util;

public class MainMenuUtils {

    public static String CHAT = "CHAT";

    public static String NEW_FILE = "NEW_FILE";

    public static String NEW_SEND_FILE = "NEW_SEND_FILE";

    public static String NEW_PROCUREMENT = "NEW_PROCUREMENT";

    public static String MEETING = "MEETING";

}
