/*
 * AsyncTask for PolicyActivity that fetches the form definition from host + "/term/" + the
 * widget's m_appId + "/form" and hands it to showForm. onPreExecute shows a progress dialog,
 * doInBackground performs the GET, and onPostExecute dismisses the dialog if it is visible before
 * acting on the reply. An empty reply, a non-ok status or a JSONException each shows the same long
 * toast instead of a form.
 */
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

    FormInfoTask(PolicyActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the worker thread and returns the reply as it is, even when empty; onPostExecute
     * does all the checks.
     */
    private String doInBackground() {
        String url =
                (new StringBuilder(String.valueOf(activity.host)))
                    .append("/term/").append(DataServiceConfig.widgetData.m_appId)
                    .append("/form").toString();
        String response = HttpRequest.get(url, activity);
        return response;
    }

    protected final void onPostExecute(Object result) {
        final String response = (String)result;
        if(activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if(TextUtils.isEmpty(response)) {
            Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25!", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if("ok".equals(json.getString("status")))
                activity.showForm(json.getString("info"));
            else
                Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25!", Toast.LENGTH_LONG).show();
        }
        catch(JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25!", Toast.LENGTH_LONG).show();
        }
    }

    protected final void onPreExecute() {
        activity.showProgressDialog(null);
    }

    /**
     * Bridges the untyped AsyncTask signature to the private fetch above.
     */
    protected final Object doInBackground(Object... params) {
        return doInBackground();
    }
}
