/*
 * Pulls incremental user and organisation data from the server into local tables. sync asks
 * EzwebClient.getUsedContact for changes since the stored USER sync time. The callback treats each
 * top-level key of the reply as a table name, clears that table's rows for the listed main units,
 * and hands the rows to an IDataSync picked by createDataSync, whose writes run inside one
 * transaction. The new sync time is saved only when no exception occurred, so a failed run starts
 * again from the previous timestamp.
 */
package com.ue.oa.user.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.calendar.dao.RemindDAO;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.dao.DataSyncDAO;
import com.ue.oa.user.dao.GroupDAO;
import com.ue.oa.user.dao.OrgUserDAO;
import com.ue.oa.user.dao.OrganizationDAO;
import com.ue.oa.user.dao.UsedUserDAO;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.dao.UserGroupUserDAO;
import com.ue.oa.user.entity.DataSync;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.DateHelper;

public class UserInfoSync {

    /**
     * Key under which DataSyncDAO stores the last sync time; getSyncTimeStamp, saveSyncTime and
     * clearSyncTime all use it.
     */
    public static final String DATA_SYNC_ITEM_USER = "USER";

    /**
     * 同步后的回调类
     * 
     */
    public static interface DataSyncCallback {
        public void onSynced(boolean success, String msg);
    }

    private Context context;
    private String TAG = UserInfoSync.class.getSimpleName();

    private static final String TABLE_G_USERINFO = "G_USERINFO";
    private static final String TABLE_G_USERGROUP = "G_USERGROUP";
    private static final String TABLE_C_CALENDAR = "C_CALENDAR";
    private static final String TABLE_G_USERGROUPUSER = "G_USERGROUPUSER";
    private static final String TABLE_G_ORGUSER = "G_ORGUSER";
    private static final String TABLE_U_USER_USED = "U_USER_USED";
    private static final String TABLE_G_ORGANIZE = "G_ORGANIZE";

    public UserInfoSync(Context context) {
        this.context = context;
    }

    /**
     * With a null context this returns without calling cb, so a caller waiting on the callback
     * gets no answer.
     */
    public void sync(final DataSyncCallback cb) {
        if (context == null)
            return;

        EzwebClient.HttpGetCallback hcb = new EzwebClient.HttpGetCallback() {

            @Override
            public void loadResult(JSONObject result) {
                boolean success = false;
                String msg = "";
                DataSyncDAO dsDAO = new DataSyncDAO(
                        context.getApplicationContext());
                if (result != null) {
                    success = true;
                    msg = "同步完成";

                    // Taken before any writes start, so the saved time marks the start of this run
                    // rather than its end.
                    Date beginSyncDate = new Date();

                    // 更新用户
                    DBManager dbm = DBManager.getInstance(context
                            .getApplicationContext());
                    SQLiteDatabase db = null;
                    try {
                        db = dbm.openDatabase();
                        db.beginTransaction();

                        // Each key is taken as a table name; keys for which getJSONObject yields
                        // null are skipped, and keys outside createDataSync's map get a no-op
                        // syncer that still runs after the deletes.
                        Iterator<String> ite = result.keys();
                        while (ite.hasNext()) {
                            String tableKey = ite.next();
                            
                            JSONObject data = JSONHelper.getJSONObject(result,
                                    tableKey);
                            if (data != null) {
                                // 同步数据
                                JSONArray info = JSONHelper.getJSONArray(data,
                                        "rows");
                                // 根据同步的机构清空用户表记录
                                JSONArray mainUnits = JSONHelper
                                        .getJSONArray(data, "mainunits");
                                // A missing mainunits array means nothing is deleted before the
                                // rows are applied.
                                for (int i = 0; mainUnits != null
                                        && i < mainUnits.length(); i++) {
                                    String mainUnitId = mainUnits
                                            .getString(i);
                                    // 只删除对应的记录
                                    dsDAO.deleteDataByMainunit(mainUnitId, tableKey);
                                }
                                
                                // 组装同步数据
                                IDataSync sync = createDataSync(tableKey);
                                Log.i(TAG, "Begin Sync " + tableKey);
                                int syncCount = sync.sync(db, info);
                                Log.i(TAG, "End Sync " + tableKey
                                        + ". Synced record:" + syncCount);
                            }
                        }

                        // Reached only if every table synced without an exception; otherwise
                        // endTransaction in finally rolls back all tables together and the run
                        // reports failure.
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                        msg = "同步失败";
                    } finally {
                        // The inTransaction check avoids ending a transaction that never began, as
                        // when openDatabase or beginTransaction threw.
                        if (db != null && db.inTransaction())
                            db.endTransaction();
                        dbm.closeDatabase();
                    }

                    // 保存同步时间（是服务器的时间,以当前同步时间往前推offsettime时间）
                    
                    //同步以服务器时间为准，客户端时间不可靠
                    Date serverSyncTime = new Date(beginSyncDate.getTime()- EzwebClient.timeOffset);
                    // Uses the start time minus EzwebClient.timeOffset: a local start of 10:00:05
                    // with an offset of 5000 ms is stored as 10:00:00.
                    if (success)
                        saveSyncTime(serverSyncTime); 

                } else {
                    // A null reply reports failure without touching the database or the stored
                    // sync time.
                    msg = "同步失败";
                    Log.i(TAG, "===用户数据为空");
                }

                if (cb != null)
                    cb.onSynced(success, msg);
            }
        };
        EzwebClient.getUsedContact(context, -1, -1, getSyncTimeStamp(), hcb);
    }

    /**
     * Returns 0 when context is null or the stored USER time parses to null; otherwise the stored
     * time in epoch milliseconds.
     */
    public long getSyncTimeStamp() {
        if (context == null)
            return 0;

        DataSyncDAO dsDAO = new DataSyncDAO(context.getApplicationContext());
        String date = dsDAO.getSyncTime(DATA_SYNC_ITEM_USER);
        Date d = DateHelper.parseDateTime(date);
        Log.i(TAG, "getSyncTimeStamp:" + date);
        return d == null ? 0 : d.getTime();
    }

    private void saveSyncTime(Date d) {
        // Stored to whole seconds, so the start time's milliseconds are lost on the round trip
        // through getSyncTimeStamp.
        String date = DateHelper.format(d, "yyyy-MM-dd HH:mm:ss");
        DataSync ds = new DataSync();
        ds.setDataName(DATA_SYNC_ITEM_USER);
        ds.setSyncTime(date);

        DataSyncDAO dsDAO = new DataSyncDAO(context.getApplicationContext());
        dsDAO.update(ds);
        Log.i(TAG, "saveSyncTime:" + dsDAO.getSyncTime(DATA_SYNC_ITEM_USER));
    }

    /**
     * 清空同步时间
     */
    public void clearSyncTime() {
        if (context == null)
            return;

        DataSyncDAO dsDAO = new DataSyncDAO(context.getApplicationContext());
        DataSync ds = new DataSync();
        ds.setDataName(DATA_SYNC_ITEM_USER);
        ds.setSyncTime(null);
        dsDAO.update(ds);
    }

    /**
     * Maps a table key to a DAO class and builds it by reflection; an unknown key or failed
     * construction keeps the logging no-op syncer, which returns 0, so such tables count as zero
     * records instead of failing the run.
     */
    private IDataSync createDataSync(String tableKey) {
        IDataSync sync = new IDataSync() {
            @Override
            public int sync(SQLiteDatabase db, JSONArray rows) {
                // Empty implement
                Log.i(TAG, "Empty implement of DataSync." + rows);
                return 0;
            }
        };

        // Rebuilt on every call; each mapped class must declare a constructor taking a Context.
        Map<String, Class<? extends IDataSync>> map = new HashMap<String, Class<? extends IDataSync>>();
        map.put(TABLE_G_USERINFO, UserDAO.class);
        map.put(TABLE_G_USERGROUP, GroupDAO.class);
        map.put(TABLE_G_USERGROUPUSER, UserGroupUserDAO.class);
        map.put(TABLE_G_ORGUSER, OrgUserDAO.class);
        map.put(TABLE_G_ORGANIZE, OrganizationDAO.class);
        map.put(TABLE_U_USER_USED, UsedUserDAO.class);
        map.put(TABLE_C_CALENDAR, RemindDAO.class);

        Class<? extends IDataSync> cls = map.get(tableKey);
        IDataSync dataSync = createDataSyncByClass(cls);
        if (dataSync != null)
            sync = dataSync;

        return sync;
    }

    private IDataSync createDataSyncByClass(Class<? extends IDataSync> cls) {
        IDataSync obj = null;
        if (cls != null) {
            try {
                // getDeclaredConstructor throws for a class without a Context constructor; the
                // catch turns that into null, so the caller falls back to the no-op syncer.
                Constructor<?> contructor = cls
                        .getDeclaredConstructor(Context.class);
                obj = (IDataSync) contructor.newInstance(context
                        .getApplicationContext());

            } catch (Exception e) {
                obj = null;
                e.printStackTrace();
            }
        }
        return obj;
    }

}
