/*
 * Checks that both pid and pnid are non-empty and that neither equals "0".
 */
package com.ue.oa.util;

import xsf.util.StringHelper;

public class OAUtil {

    public static boolean isPidPnidExist(String pid, String pnid) {
        return (StringHelper.isNotNullAndEmpty(pid)
                && StringHelper.isNotNullAndEmpty(pnid) && !"0".equals(pid)
                && !"0".equals(pnid));
    }


}
