/*
 * Carries one login request through the task queue: doing fetches the server's JSON reply with
 * EzwebClient.login and keeps it in resultJson, and update passes that reply to
 * LoginService.loadResult.
 */
package com.ue.oa.user.service;

import android.content.Context;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;

import org.json.JSONObject;

import xsf.Result;

public class LoginTaskItem extends TaskItem {
	
	private Context context;
    private LoginService loginService;
    private String loginName;
    private String password;
    private String captcha;
    private JSONObject resultJson;
    
    public LoginTaskItem(Context context, LoginService loginService, String loginName,
            String password, String captcha) {
    	this.context = context;
        this.loginService = loginService;
        this.loginName = loginName;
        this.password = password;
        this.captcha = captcha;
    }
    
	@Override
	public void doing() {
		resultJson = EzwebClient.login(context, loginName, password, captcha);
	}

	@Override
	public void update(Result result) {
		// Reads the reply stored by doing; if doing has not run, loadResult receives null and
		// takes its failure path.
		if(loginService != null)
			loginService.loadResult(resultJson);
	}

}
