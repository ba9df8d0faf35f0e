/*
 * Fetches the module list and adjusts it to the build flags before handing it to SyncActivity. All
 * rewriting happens in doing. With FEATURE_BREAD_CRUMB_CONTACTS, the contacts-organization entry's
 * clazz is replaced by BreadCrumbContactsFragment. The demo and NMG builds drop modules by name.
 * update sends the what-200000 message and then passes the same list object to context.setList.
 */
package com.ue.oa.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.SyncActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.user.breadcrumb.BreadCrumbContactsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Config;
import xsf.Result;
import xsf.util.ArrayHelper;

public class InitModulesTask extends TaskItem {
    private SyncActivity context;
    private Handler handler;
    /**
     * Created once per task and appended to in doing; after update the activity holds this same
     * list by reference.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();

    public InitModulesTask(SyncActivity context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void doing() {
        if (Config.DEBUG)
            Log.e("ZHANGX", "init module doing");
        JSONArray jsonArray = EzwebClient.getModules(context, 0, 0);
        ArrayHelper.add(list, jsonArray);
        if (Feature.FEATURE_BREAD_CRUMB_CONTACTS) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject jo = list.get(i);
                String clazz = JSONHelper.getString(jo, "clazz");
                // The comparison ignores case and stops at the first match, so at most one entry
                // is rewritten, and the JSON object is changed in place.
                if ("com.ue.oa.user.fragment.ContactsOrganizationFragment".equalsIgnoreCase(clazz)) {
                    JSONHelper.put(jo, "clazz", BreadCrumbContactsFragment.class.getName());
                    break;
                }
            }
        }
        if (Project.DEMO_TEST_APP) {
            for (int i = 0; i < list.size(); i++) {
                String name = JSONHelper.getString(list.get(i), "name");
                // Each removal loop removes at most one entry, the first whose name matches, and
                // breaks at once, so the index shift caused by remove never affects a later
                // iteration.
                if ("机构通讯录".equalsIgnoreCase(name)) {
                    try {
                        list.remove(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                String name = JSONHelper.getString(list.get(i), "name");
                if ("消息".equalsIgnoreCase(name)) {
                    try {
                        list.remove(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        
        if (Project.PROJECT_NMG_BGT_ZWJST) {
        	// The first module with this name is removed only when PROJECT_NMG_BGT_ZWJST and
        	// FEATURE_TEMP are both on and USER_TYPE is "1" or "2".
        	if (Feature.FEATURE_TEMP && (OAApplication.USER_TYPE.equals("1") || OAApplication.USER_TYPE.equals("2"))) {
                for (int i = 0; i < list.size(); i++) {
                    String name = JSONHelper.getString(list.get(i), "name");
                    if ("分管机构".equalsIgnoreCase(name)) {
                        try {
                            list.remove(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
		}
        
    }

    @Override
    public void update(Result result) {
        Message msg = new Message();
        msg.what = 200000;
        handler.sendMessage(msg);
        context.setList(list);
        if (Config.DEBUG)
            Log.e("ZHANGX", "init module update");
    }

}
