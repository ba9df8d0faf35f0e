package com.ue.asf;

/**
 * 值转换, 同xsf.Value
 */
public class Value extends xsf.Value {
}
