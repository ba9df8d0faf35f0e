/*
 * Turns a login response into user feedback and navigation. afterLogin reads "rcode": a value of 1
 * opens SyncActivity on first login and the main menu otherwise, 0 shows a credentials error, and
 * -2 and -3 show connection or login failure toasts. startMainPage is also usable on its own.
 */
package com.ue.oa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.activity.SyncActivity;
import com.ue.oa.config.Feature;
import com.ue.oa.user.service.LoginService;

import org.json.JSONObject;

import xsf.util.StringHelper;

public class LoginHelper {

    public static void afterLogin(Activity context, LoginService loginService,
            JSONObject json) {
        // -2 is the fallback when "rcode" is absent, so a response without it is reported as a
        // failed server connection.
        int rcode = JSONHelper.getInt(json, "rcode", -2);
        String message = JSONHelper.getString(json, "message");
        int resultCode = JSONHelper.getInt(json, "resultCode");

        if (rcode == 1) {
            // A toast is shown only after a bind succeeds, and the flow still goes on to the next
            // screen.
            if (resultCode == LoginService.AUTH_RESULT_BIND_SUCCESS) {
                Toast.makeText(context, Utils.nullToEmpty(message),
                        Toast.LENGTH_SHORT).show();
            }

            if (loginService.isFirstLogin()) {
                Intent intent = new Intent(context, SyncActivity.class);

                // Request code 100 means the calling activity must handle the sync result itself,
                // and may open the main page afterwards.
                context.startActivityForResult(intent, 100);
            } else {
                startMainPage(context);
            }
        } else if (rcode == 0) {
            if (StringHelper.isNullOrEmpty(message)) {
                message = "用户名或密码错误";
            }

            // With SMS login on, this fixed text replaces any message from the server.
            if (Feature.FEATURE_LOGIN_SMS) {
                message = "用户名或验证码错误";
            }

            Toast.makeText(context, message,
                    Toast.LENGTH_SHORT).show();
        } else if (rcode == -1) {
            // -1 only logs, and other codes do nothing.
            Log.i("LoginHelper.afterLogin", "result=-1");
        } else if (rcode == -2) {
            Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
        } else if (rcode == -3) {
            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void startMainPage(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SLMenuMainActivity.class);
            context.startActivity(intent);
        }
    }

}
