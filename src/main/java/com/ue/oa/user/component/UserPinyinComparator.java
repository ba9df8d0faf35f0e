/*
 * Orders user sort models by their name spell index: a null model or index counts as empty, equal
 * indexes tie, "@" and "#" are pinned to the ends, indexes starting with a digit get a
 * first-character rule, and all others compare as plain strings.
 */
package com.ue.oa.user.component;

import com.ue.oa.user.entity.UserSortModel;

import java.util.Comparator;
import java.util.regex.Pattern;

import xsf.util.StringHelper;

/**
 * 拼音排序类，根据姓名拼音索引排序
 */
public class UserPinyinComparator implements Comparator<UserSortModel> {

	@Override
	public int compare(UserSortModel o1, UserSortModel o2) {
		int ret = -1;
		
		String n1 = "";
		String n2 = "";
		
		if(o1 != null && o1.getNameSpellIndex() !=  null) {
			n1 = o1.getNameSpellIndex();
		}
		if(o2 != null && o2.getNameSpellIndex() != null) {
			n2 = o2.getNameSpellIndex();
		}
		
		// An index of "@" sorts ahead and "#" behind; this is checked before any rule other than equality.
		if(n1.equals(n2))
		{
			return 0 ;
		}
		if("@".equals(n1) || "#".equals(n2))
		{
			return -1 ;
		}
		if("#".equals(n1) || "@".equals(n2))
		{
			return 1 ;
		}
		
		
		//n1 n2 都不是数字时按照拼音排序
		if(isNumeric(n1) || isNumeric(n2))
		{
			if (StringHelper.isNotNullAndEmpty(n1) && StringHelper.isNotNullAndEmpty(n2)) {
				//有数字时按照首字符比较
				char n1_c = n1.charAt(0);
				char n2_c = n2.charAt(0);
				// Here only first characters count, and a smaller first character returns 1: "1a"
				// against "2b" gives 1, and "a" against "1" gives -1, so letters come ahead of
				// digits and digits run from high to low.
				int n1_c_n2_c = n1_c - n2_c;
				if (n1_c_n2_c <= 0) {
					ret = n1_c_n2_c == 0 ? 0 : 1;
				}
			}else {
				// An empty index compared with one that starts with a digit is treated as a tie.
				ret = 0;
			}
		
		}
		else {
			ret = n1.compareTo(n2);			
		}
		
		return ret ;
	}
	
	/**
	 * 判断字符串首字符是否为数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// Only the first character is tested against [0-9]; null or empty input gives false.
		if (StringHelper.isNotNullAndEmpty(str)) {
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(str.substring(0, 1)).matches();
		}else {
			return false;
		}
	}

}
