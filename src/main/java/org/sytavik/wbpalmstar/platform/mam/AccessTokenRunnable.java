/*
 * Background job that fetches an access token from baseUrl + "/term/" + getTermKey() + "/at",
 * checks it against a signature tied to the user's password, and reports the outcome to the
 * activity's handler as a Message code. An empty reply or any exception gives code 1, and a non-ok
 * status gives 9. A signature mismatch gives 6, and a match stores the token with
 * saveAuthStatus(2, token) and then gives 5. The token is saved before code 5 is sent, so whatever
 * the handler does on 5 can rely on it.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;
import org.sytavik.wbpalmstar.platform.analytics.Md5Util;

final class AccessTokenRunnable
    implements Runnable {

    final MAMFormActivity activity;
    /**
     * Used as the key that decrypts p1 and as the second input to the p2 check; it is not part of
     * the request itself.
     */
    private final String password;

    AccessTokenRunnable(MAMFormActivity activity,
            String password) {
        this.activity = activity;
        this.password = password;
    }

    public final void run() {
        String url = (new StringBuilder(String.valueOf(activity.baseUrl))).append("/term/")
                .append(activity.getTermKey()).append("/at").toString();
        String response = HttpRequest.get(url, activity.context);
        Message message = new Message();
        if(TextUtils.isEmpty(response)) {
            message.what = 1;
            activity.handler.sendMessage(message);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if("ok".equals(json.getString("status"))) {
                JSONObject info = new JSONObject(json.getString("info"));
                String encryptedToken = info.getString("p1");
                String signature = info.getString("p2");
                String accessToken = Rc4Util.decrypt(encryptedToken, password);
                if(signature.equals(Md5Util.md5(new String[] { accessToken, password }))) {
                    activity.saveAuthStatus(2, accessToken);
                    message.what = 5;
                    activity.handler.sendMessage(message);
                    return;
                }
                message.what = 6;
                activity.handler.sendMessage(message);
                return;
            }
            message.what = 9;
            activity.handler.sendMessage(message);
        }
        catch(Exception exception) {
            message.what = 1;
            activity.handler.sendMessage(message);
        }
    }
}
