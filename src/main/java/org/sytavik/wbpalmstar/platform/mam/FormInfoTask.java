package org.sytavik.wbpalmstar.platform.mam;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;
import org.sytavik.wbpalmstar.widgetone.dataservice.DataServiceConfig;

final class FormInfoTask extends AsyncTask {

    final PolicyActivity activity;

    FormInfoTask(PolicyActivity policyactivity) {
        activity = policyactivity;
    }

    private String doInBackground() {
        String url =
                (new StringBuilder(String.valueOf(activity.host)))
                    .append("/term/").append(DataServiceConfig.widgetData.m_appId)
                    .append("/form").toString();
        String s = HttpRequest.get(url, activity);
        return s;
    }

    protected final void onPostExecute(Object obj) {
        final String response = (String)obj;
        if(activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if(TextUtils.isEmpty(response)) {
            Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25!", 1).show();
            return;
        }
        try {
            JSONObject jsonobject = new JSONObject(response);
            if("ok".equals(jsonobject.getString("status")))
                activity.showForm(jsonobject.getString("info"));
            else
                Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25!", 1).show();
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
            Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25!", 1).show();
        }
    }

    protected final void onPreExecute() {
        activity.showProgressDialog(null);
    }

    protected final Object doInBackground(Object aobj[]) {
        return doInBackground();
    }
}
