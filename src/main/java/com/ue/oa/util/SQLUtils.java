package com.ue.oa.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import xsf.util.StringHelper;

public class SQLUtils {

	/**
	 * Splits a script into statements. Every reader passed in is closed here, including the
	 * caller's.
	 */
	public static List<String> getSQL(InputStream input) {
		InputStreamReader inputReader = new InputStreamReader(input);
		return getSQL(inputReader);
	}

	/**
	 * A null string gives an empty list.
	 */
	public static List<String> getSQL(String input) {
		if (input == null) {
			input = "";
		}
		StringReader sr = new StringReader(input);
		return getSQL(sr);
	}

	public static List<String> getSQL(Reader reader) {
		List<String> strList = new ArrayList<String>();
		if (reader != null) {
			try {
				BufferedReader bReader = new BufferedReader(reader);
				StringBuilder result = new StringBuilder();
				String readedLine = "";
				while (readedLine != null) {
					readedLine = bReader.readLine();
					String line = "";
					if (readedLine != null) {
						// Everything from the first "--" to the end of the line is dropped. Lines
						// are then joined with a line break, so "SELECT *" followed by "FROM t;"
						// stays two separate tokens.
						line = readedLine.replaceAll("--.*", "");
						if (result.length() > 0 && line.length() > 0) {
							result.append('\n');
						}
						result.append(line);
					}
					// At end of input, line stays "", so any leftover text is flushed. hasContent
					// keeps empty statements out of the list, and the ';' stays in each statement.
					boolean done = readedLine == null;
					boolean isEmptyLine = StringHelper.isNullOrEmpty(line);
					boolean hasContent = StringHelper
							.isNotNullAndEmpty(result.toString()) ? true
							: false;
					boolean hasSymbol = (!isEmptyLine && line.trim().endsWith(
							";")) ? true : false;
					// a statement ends at end of input, an empty line or a trailing semicolon
					if ((done || isEmptyLine || hasSymbol) && hasContent) {
						strList.add(result.toString());
						result.delete(0, result.length());
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return strList;
	}

}
