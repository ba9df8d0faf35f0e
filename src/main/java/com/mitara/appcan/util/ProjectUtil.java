/*
 * Points the app's global server settings at one of two back ends by writing static fields on
 * OAApplication, Feature and ASFApplication. The branch chooses a root URL, a project name and two
 * flags. The common tail then derives each dependent URL from ROOT_URL plus PROJECT_NAME.
 */
package com.mitara.appcan.util;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;

import xsf.util.StringHelper;

public class ProjectUtil
{

	public static void switchServer(String domain)
	{
		// Only the exact string "南京" selects this branch; any other value, null included, takes
		// the else branch.
		if("南京".equals(domain)){
			if(StringHelper.isNotNullAndEmpty(OAApplication.JS_NJ_ROOT_URL)){
				OAApplication.ROOT_URL = OAApplication.JS_NJ_ROOT_URL;
			}
			// The project name changes only when the configured one is non-empty and differs from
			// "ezweb/"; otherwise the previous PROJECT_NAME stays.
			if(!"ezweb/".equals(Feature.PROJECT_NAME_NJ)&& StringHelper.isNotNullAndEmpty(Feature.PROJECT_NAME_NJ)){
				Feature.PROJECT_NAME = Feature.PROJECT_NAME_NJ;
			}
			Feature.DOT_NET = false;
				Feature.FEATURE_BREAD_CRUMB_CONTACTS = true;
		}
		else{
			if(StringHelper.isNotNullAndEmpty(OAApplication.JS_SJ_ROOT_URL)){
				OAApplication.ROOT_URL = OAApplication.JS_SJ_ROOT_URL;
			}
			if(!"ezweb/".equals(Feature.PROJECT_NAME_SJ) && StringHelper.isNotNullAndEmpty(Feature.PROJECT_NAME_SJ)){
					Feature.PROJECT_NAME = Feature.PROJECT_NAME_SJ;
			}
			Feature.DOT_NET = true;
				Feature.FEATURE_BREAD_CRUMB_CONTACTS = false;
		}
	
		OAApplication.DOT_NET_FORM_URL = OAApplication.ROOT_URL + Feature.PROJECT_NAME;
		ASFApplication.SERVER_BASE_URL = OAApplication.ROOT_URL + Feature.PROJECT_NAME;

		// Must follow the SERVER_BASE_URL assignment, because both of these lines read it.
		ASFApplication.ACTIVITY_URL = ASFApplication.SERVER_BASE_URL;
		OAApplication.USER_ICON_URL = ASFApplication.SERVER_BASE_URL +"upload/mobile/photo/";
	}

}
