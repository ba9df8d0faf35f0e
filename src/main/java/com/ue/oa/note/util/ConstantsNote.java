/*
 * Holds the two compose status strings for notes, "reply" and "forward".
 */
package com.ue.oa.note.util;

public class ConstantsNote {

	public static final String COMPOSE_STATUS_REPLY = "reply";

	public static final String COMPOSE_STATUS_FORWARD = "forward";

}
