package com.ue.asf;

import java.util.ArrayList;

/**
 * 字典列表
 */
public class Dictionarys extends ArrayList<Dictionary> {

	private static final long serialVersionUID = 1L;
}
