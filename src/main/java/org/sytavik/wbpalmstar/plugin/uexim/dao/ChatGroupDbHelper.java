package org.sytavik.wbpalmstar.plugin.uexim.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.sytavik.wbpalmstar.base.BDebug;

/**
 * 首页聊天群 DbHelper
 */
public class ChatGroupDbHelper extends BaseMsgDbHelper {

    public static final String TAG = "ChatGroupDbHelper";

    public static final String TABLE_CHAT_GROUP_USER = "t_chatgroup";

    //对于单聊，此处存储联系人的id；对于群聊，此处存储群组的id；
    public static final String FIELD_IM_GROUP_ID = "im_group_id";
    public static final String FIELD_UN_READ_COUNT = "unreadcount";
    public static final String FIELD_LAST_MSG_CONTENT = "lastmsgcontent";
    public static final String FIELD_LAST_MSG_TIME = "lastmsgtime";//最后一条消息的发送时间

    public static final String FIELD_LAST_MSG_TYPE = "lastmsgtype";//最后一条消息的类型，如：文字、语音等
    public static final String FIELD_LAST_MSG_TOP = "msgTop";//是否置顶，0不置顶， 大于0置顶
    public static final String FIELD_LAST_MSG_STATUS = "msgStatus";//被对方撤回的消息
    public static final String FIELD_LAST_ROOMNAME = "roomName";//群名称

    public static final String FIELD_LAST_CHATTYPE = "chatType";//0 单聊，1 群
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_GROUP_USER + "(_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + FIELD_IM_GROUP_ID + ", " + FIELD_LAST_MSG_TYPE + ", " + FIELD_UN_READ_COUNT + ", "
            + FIELD_LAST_MSG_CONTENT + ", " + FIELD_LAST_MSG_TIME + ", " + FIELD_LAST_MSG_TOP + ", " + FIELD_LAST_MSG_STATUS + ", " + FIELD_LAST_ROOMNAME + ", " + FIELD_LAST_CHATTYPE + ")";

    public ChatGroupDbHelper(Context context) {
        super(context);
    }

    public String getCreateTableSQL() {
        return CREATE_TABLE_SQL;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException e) {
            BDebug.e(TAG, "onCreate() Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_CHAT_GROUP_USER;
        db.execSQL(sql);
        onCreate(db);
    }
}
