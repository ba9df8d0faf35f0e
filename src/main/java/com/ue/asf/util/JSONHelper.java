package com.ue.asf.util;

/**
 * JSON帮助类, 同xsf.util.JSONHelper
 */
public class JSONHelper extends xsf.util.JSONHelper {
}
