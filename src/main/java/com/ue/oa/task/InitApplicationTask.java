/*
 * Fetches the application list, builds an Application and a matching MenuItem per entry, and
 * publishes both lists plus a de-duplicated list of ids to the OAApplication and the SyncActivity.
 * doing stores the raw array. update walks it, choosing a fragment for each entry, then calls
 * createMenu, which reads the applications list that update has just filled. The message with what
 * 200000 is sent even when the array is null.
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
import com.ue.oa.config.Project;
import com.ue.oa.entity.Application;
import com.ue.oa.entity.MenuItem;
import com.ue.oa.fragment.MainSelectedTabFragment;
import com.ue.oa.fragment.SlidingTabFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Config;
import xsf.Result;
import xsf.Value;
import xsf.util.StringHelper;

public class InitApplicationTask extends TaskItem {
    private SyncActivity context;
    private Handler handler;
    private JSONArray applicationArray;
    /**
     * Filled only by update and read by createMenu; unlike menuItems, it is not cleared at the
     * start of a run.
     */
    private List<Application> applications = new ArrayList<Application>();
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private List<String> moduleID;

    public InitApplicationTask(SyncActivity context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void doing() {
        if (Config.DEBUG)
            Log.e("ZHANGX", "init application doing");
        applicationArray = EzwebClient.getApplication(context);
    }

    public void update(Result result) {
        String name;
        String icon;
        String homeurl;
        String type;
        String packageName;
        String packagePath;
        if (applicationArray != null) {
            moduleID = new ArrayList<String>();
            for (int i = 0; i < applicationArray.length(); i++) {
                JSONObject application = JSONHelper.getJSONObject(applicationArray, i);
                name = JSONHelper.getString(application, "name");
                icon = JSONHelper.getString(application, "icon");
                homeurl = JSONHelper.getString(application, "homeurl");
                // An empty homeurl defaults to "2", which sends the entry to SlidingTabFragment
                // below; only "1" selects MainSelectedTabFragment.
                if (StringHelper.isNullOrEmpty(homeurl))
                    homeurl = "2";
                type = JSONHelper.getString(application, "type");
                packageName = JSONHelper.getString(application, "packageName");
                packagePath = JSONHelper.getString(application, "packagePath");
                String id = JSONHelper.getString(application, "id");
                // id stays a string for moduleID and is parsed to a long for Application through
                // Value.getLong.
                long appid = Value.getLong(id);
                // The first entry always gets SlidingTabFragment whatever its homeurl, and later
                // entries get MainSelectedTabFragment only when homeurl is "1"; for example,
                // homeurls "1","1","" give Sliding, MainSelected, Sliding.
                if (i == 0) {
                    applications.add(new Application(appid, name, icon, new SlidingTabFragment(), homeurl, type,
                            packageName, packagePath));
                } else {
                    if ("1".equals(homeurl)) {
                        applications.add(new Application(appid, name, icon, new MainSelectedTabFragment(), homeurl, type,
                                packageName, packagePath));
                    } else {
                        applications.add(new Application(appid, name, icon, new SlidingTabFragment(), homeurl, type,
                                packageName, packagePath));
                    }
                }
                // The contains check does not depend on j, so the first pass decides: id is
                // appended only if absent, and moduleID keeps first-seen order without duplicates,
                // e.g. ids 3,5,3 give [3,5].
                if (moduleID.size() != 0) {
                    for (int j = 0; j < moduleID.size(); j++) {
                        if (!moduleID.contains(id)) {
                            moduleID.add(id);
                            break;
                        }
                    }
                } else {
                    moduleID.add(id);
                }
            }
            ((OAApplication) context.getApplication()).setApplications(applications);
            // Must follow the loop, because createMenu builds menu items from the applications
            // list filled above.
            createMenu();
            context.setModuleID(moduleID);
        }
        Message msg = new Message();
        msg.what = 200000;
        handler.sendMessage(msg);
        if (Config.DEBUG)
            Log.e("ZHANGX", "init application update");
    }

    /**
     * 创建menu
     */
    private void createMenu() {
        // Clearing first keeps a repeated call from appending a second set of menu items.
        menuItems.clear();
        long id;
        for (Application application : applications) {
            id = Value.getLong(application.getId());
            // In the PROJECT_GD_TONGJI_TEST build, applications with id 2 or 4 get no menu item,
            // although they remain in the applications list.
            if (Project.PROJECT_GD_TONGJI_TEST) {
                if (id == 2 || id == 4)
                    continue;
            }
            menuItems.add(new MenuItem(id, application.getTitle(), application.getIcon(), application.getHome(),
                    application.getHomeurl(), application.getType(), application.getPackageName(), application
                            .getPackagePath()));
        }
        ((OAApplication) context.getApplication()).setMenuItems(menuItems);
    }
}
