/*
 * Wraps one Smack XMPP connection, taken from IMTool, to provide one-to-one chat, multi-user
 * rooms, file transfer and a server-side block list, with results reported through
 * DefaultJabberCallback and the EUExIM listeners. login has to run first, because it stores
 * jabberCallback, registers this object as the chat and file-transfer listener, and installs the
 * invitation listener. Most room operations run on new threads and look rooms up in userChatList,
 * keyed by bare room name. joinRoom and creatRoom add to that cache, while leaving, destroying,
 * being kicked and room-dissolve presences remove from it. Incoming chat and room bodies are JSON
 * objects whose msgType picks between text and a FileBaseBean, and bodies that are not JSON are
 * passed on as plain text.
 */
package org.sytavik.wbpalmstar.plugin.uexim.im;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.PrivacyList;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PrivacyItem;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.muc.UserStatusListener;
import org.jivesoftware.smackx.packet.MUCUser;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.plugin.uexim.ChatService;
import org.sytavik.wbpalmstar.plugin.uexim.EUExIM;
import org.sytavik.wbpalmstar.plugin.uexim.IMConfig;
import org.sytavik.wbpalmstar.plugin.uexim.bean.FileBaseBean;
import org.sytavik.wbpalmstar.plugin.uexim.bean.GroupInfoBean;
import org.sytavik.wbpalmstar.plugin.uexim.bean.ParticipantStatusBean;
import org.sytavik.wbpalmstar.plugin.uexim.bean.UserStatusBean;

/**
 * login registers this instance with the ChatManager and a FileTransferManager, so Smack calls
 * chatCreated for every chat and fileTransferRequest for every incoming file offer; neither is
 * called before a successful login.
 */
public class Jabber implements FileTransferListener, ChatManagerListener {

    /**
     * Log tag shared by the BDebug and Log calls in this class; several calls use their own
     * literal tags instead.
     */
    public static final String TAG = "Jabber";
    /**
     * 请求文件传输的request
     */
    private FileTransferRequest request;

    /**
     * Set only by setCalllback during a successful login, so incoming messages, offline messages,
     * file offers and connection events are dropped while it is still null.
     */
    private DefaultJabberCallback jabberCallback;
    /**
     * Read only by the three-argument sendData, which reports onComplete or onError with the
     * caller's msgId; it stays null until setSendMsgCallback is called.
     */
    private EUExIM.SendMsgCallback sendMsgCallback;
    /**
     * Receives room-level events: invites and declines parsed in chatCreated, kicks, dissolved
     * rooms, renames, occupant join and leave, and getGroupInfo results. Set through
     * setGroupCallback.
     */
    private EUExIM.ChatGroupChangeListener mGroupCallback;

    /**
     * Time in milliseconds of the last message. 0 means unknown, and rooms are then joined without
     * history.
     */
    private long LastMsgTime = 0;

    /**
     * Maps a bare room name such as "team" to its room object for the room JID
     * "team@muc.<service>". Single get, put and remove calls are synchronized by the wrapper, but
     * a get followed by a remove is two separate locked steps, not one.
     */
    private Map<String, MyMultiUserChat> userChatList = Collections.synchronizedMap(new HashMap<String, MyMultiUserChat>());

    /**
     * Does no work; the connection and every listener are set up later by login.
     */
    public Jabber() {

    }

    /**
     * Read by joinRoom to decide how much room history to request on join; 0 means no history.
     */
    public long getLastMsgTime() {
        return LastMsgTime;
    }

    /**
     * Has effect only on joins that happen after it is called, since joinRoom reads the value when
     * it builds the DiscussionHistory.
     */
    public void setLastMsgTime(long lastMsgTime) {
        LastMsgTime = lastMsgTime;
    }

    /**
     * 登陆
     * 
     * @param username
     *            用户名
     * @param password
     *            密码
     * @param serverIp
     *            服务器地址
     * @param port
     *            端口
     */
    public void login(final String username, final String password, String serverIp, int port, final DefaultJabberCallback callback) {
        // Login and all setup run on a new thread, and results arrive through callback on that
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection is shared through IMTool, so every later call in this class
                    // uses the session logged in here.
                    XMPPConnection conn = IMTool.getConnection();
                    // Bad credentials or a network failure throw here, which skips all the setup
                    // below; the catch closes the connection and reports false.
                    conn.login(username, password);
                    // 登录之后启用黑名单
                    try {
                        PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(conn);
                        // The list is activated on every login so blocking applies to this
                        // session. If the list does not exist yet, this throws, and login goes on
                        // regardless.
                        privacyManager.setActiveListName(PROVACYLIST);
                    } catch (Exception e) {
                        // The missing list is only logged; the session runs with no active block
                        // list until addToPrivacyList creates and activates one.
                        Log.i("Jabber", "屏蔽名单为空");
                        e.printStackTrace();
                    }
                    // Success is reported before the setup steps below. If one of them throws, the
                    // catch closes the connection and reports false, so a callback can see true
                    // and then false.
                    if (callback != null) {
                        callback.onLoginCalllback(true);
                    }
                    // 设置回调类
                    setCalllback(callback);
                    // 设置接受离线消息
                    setupOffline();
                    // 设置在线状态
                    Presence presence = new Presence(Presence.Type.available);
                    // setupOffline has already pulled stored messages before this available
                    // presence goes out, because once the client is available the server may push
                    // stored messages as ordinary chat traffic instead of keeping them for the
                    // offline manager.
                    IMTool.getConnection().sendPacket(presence);
                    // 设置连接监听
                    IMTool.setConnectionListener(MyConnectionListener);
                    // 增加消息监听
                    ChatManager cm = IMTool.getConnection().getChatManager();
                    // From here on, every new Chat, whether a peer opened it or sendData created
                    // it, passes through chatCreated, which attaches the JSON-decoding message
                    // listener.
                    cm.addChatListener(Jabber.this);
                    // 创建文件传输管理器
                    FileTransferManager fileTransferManager = new FileTransferManager(IMTool.getConnection());
                    // Incoming file offers now reach fileTransferRequest. The manager is not kept
                    // in a field, and sendFileOld builds its own for outgoing transfers.
                    fileTransferManager.addFileTransferListener(Jabber.this);

                    // 设置邀请监听
                    if (callback != null)
                        MyMultiUserChat.addInvitationListener(IMTool.getConnection(), callback);
                } catch (Exception e) {
                    // Any failure during setup, including one after the true callback, lands here
                    // and tears down the shared connection.
                    e.printStackTrace();
                    IMTool.closeConnection();
                    if (callback != null) {
                        callback.onLoginCalllback(false);
                    }
                }
            }
        }).start();
    }

    /**
     * Runs inside login after setCalllback, so jabberCallback is already set. Each stored message
     * is delivered with empty chatName and msgId and its raw body, without the JSON decoding that
     * live messages get.
     */
    public void setupOffline() {
        OfflineMessageManager offlineManager = new OfflineMessageManager(IMTool.getConnection());
        try {
            // Fetching offline messages is a request to the server and throws on failure; the
            // catch then skips the deletion below, so stored messages stay on the server.
            Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
            while (it.hasNext()) {
                org.jivesoftware.smack.packet.Message message = it.next();
                if (jabberCallback != null && !TextUtils.isEmpty(message.getBody()))
                    jabberCallback.onReceiveMessage("", "", message.getFrom().split("@")[0], message.getBody());
            }
            // Offline messages are deleted on the server even when no callback was set or a body
            // was empty. Anything not delivered above is lost.
            offlineManager.deleteMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //联接监听
    ConnectionListener MyConnectionListener = new ConnectionListener() {
        // A normal close, for example from logout, is reported as a user action with
        // onOffLine(true).
        @Override
        public void connectionClosed() {
            BDebug.e(TAG, "connectionClosed()---->");
            if (jabberCallback != null)
                jabberCallback.onOffLine(true);
        }

        @Override
        public void connectionClosedOnError(Exception arg0) {
            BDebug.e(TAG, "connectionClosedOnError()---->");
            if (jabberCallback != null) {
                // A stream conflict means another login replaced this session. It is reported as a
                // user-side offline, so reconnect logic can tell it apart from a plain network
                // loss, plus onConflictOffline.
                if ("stream:error (conflict)".equals(arg0.getMessage())) {
                    jabberCallback.onOffLine(true);
                    jabberCallback.onConflictOffline();
                } else {

                    // Any other stream error counts as a network loss, and onOffLine(false) is
                    // reported.
                    jabberCallback.onOffLine(false);
                }
            }

        }

        // Reconnection progress is only logged, and no callback fires for it.
        @Override
        public void reconnectingIn(int arg0) {
            BDebug.e(TAG, "reconnectingIn()---->");
        }

        @Override
        public void reconnectionFailed(Exception arg0) {
            BDebug.e(TAG, "reconnectionFailed()---->");
        }

        // Room objects are not refreshed here. getMultiUserChat rebuilds a stale room the next
        // time it is looked up.
        @Override
        public void reconnectionSuccessful() {
        }
    };

    /**
     * Called once per Chat, whether it was created locally (arg1 true) or opened by a peer.
     * sendData creates a new Chat on every send, so each of those also gets its own listener here.
     */
    @Override
    public void chatCreated(Chat chat, boolean arg1) {
        // 在指定聊天中增加消息监听
        chat.addMessageListener(new MessageListener() {
            @Override
            public void processMessage(Chat chat, final org.jivesoftware.smack.packet.Message message) {
                // Full sender JID with resource; only its local part is passed on to callbacks
                // below.
                final String jid = message.getFrom();
                Log.i("djf-Jabber", "processMessage->" + message.toXML());
                // Messages carrying an error element are dropped whole, with no callback.
                if (message.getError() == null) {
                    try {
                        PacketExtension packet = message.getExtension("x",
                                "http://jabber.org/protocol/muc#user");
                        // Messages without the muc#user extension leave this block through the
                        // empty catch and go straight on to body parsing. With the extension, an
                        // invite or decline is forwarded to mGroupCallback, while a kick is
                        // ignored here.
                        String xml = packet.toXML();
                        if (packet != null && xml != null && !TextUtils.isEmpty(xml)) {
                            // Returns null when the extension XML cannot be parsed, and then no
                            // group callback fires for this message.
                            UserStatusBean userStatusBean = parsePacket(xml);
                            if (userStatusBean != null && mGroupCallback != null) {
                                // The room name handed to mGroupCallback is the full from address
                                // of the message, not the bare room name used as cache key
                                // elsewhere.
                                userStatusBean.setRoomName(message.getFrom());
                                Log.i("djf-Jabber",
                                        "processMessage->" + userStatusBean.getRoomName() + ","
                                                + userStatusBean.getActor() + "," + userStatusBean.getReason());
                                switch (userStatusBean.getType()) {
                                    // Kicks are reported through the room status listeners
                                    // instead, so nothing is done with them here.
                                    case KICK:
                                        break;
                                    case DECLINE:
                                        mGroupCallback.refused(userStatusBean.getRoomName(), userStatusBean.getActor(), userStatusBean.getReason());
                                        break;
                                    case INVITE:
                                        mGroupCallback.invited(userStatusBean.getRoomName(), userStatusBean.getActor(), userStatusBean.getReason());
                                        break;
                                }
                            }
                        }

                    } catch (Exception e) {
                    }

                    // These defaults mean a body that carries neither text nor a usable file
                    // produces no callback at all.
                    String content = "";
                    String msgId = "";
                    String chatName = "";
                    FileBaseBean fileBean = null;

                    try {
                        // A body that is not a JSON object throws JSONException and is delivered
                        // as text by the catch below.
                        JSONObject object = new JSONObject(message.getBody());
                        // msgType is required. Without it, JSONException is thrown and the whole
                        // raw body becomes the text content.
                        int msgType = Integer.valueOf(object.getString("msgType"));
                        String oUrl = "", oName = "";
                        // 361 is outside every valid latitude and longitude, so it marks a
                        // coordinate that was not supplied.
                        double latitude = 361;
                        double longitude = 361;
                        int vTime = 0;
                        String eInfo = "";
                        if (object.has("msgId")) {
                            msgId = object.getString("msgId");
                        }
                        // optString returns "" when chatName is absent, so callbacks get an empty
                        // string, not null.
                        chatName = object.optString("chatName");

                        if (object.has("voiceTime")) {
                            // voiceTime is read as a string and parsed, so the JSON may hold it
                            // either as a number or as a numeric string.
                            vTime = Integer.valueOf(object.getString("voiceTime"));
                        }
                        if (object.has("fileUrl")) {
                            oUrl = object.getString("fileUrl");
                        }
                        if (object.has("latitude")) {
                            // latitude and longitude keep the 361 marker when absent, so a map
                            // message without coordinates still yields a bean carrying 361 values.
                            latitude = Double.valueOf(object.getString("latitude"));
                        }
                        if (object.has("longitude")) {
                            longitude = Double.valueOf(object.getString("longitude"));
                        }
                        if (object.has("fileName")) {
                            oName = object.getString("fileName");
                        }
                        if (object.has("extraInfo")) {
                            eInfo = object.getString("extraInfo");
                        }

                        // A file bean exists only when both fileUrl and fileName are present.
                        // Media types without them deliver nothing.
                        if (!TextUtils.isEmpty(oUrl) && !TextUtils.isEmpty(oName)) {
                            fileBean = new FileBaseBean();
                            fileBean.setServerUrl(oUrl);
                            // getName drops any directory part of the sender's name, and the time
                            // prefix keeps repeated names apart. For example, "a/b/pic.jpg" at 123
                            // ms becomes "123pic.jpg".
                            fileBean.setFileName(System.currentTimeMillis() + new File(oName).getName());
                        }
                        //msgType：1文本，2图片，3语音，4地图，7附件
                        switch (msgType) {
                            case 1:
                                // Only text messages read content. If it is missing, getString
                                // throws, and the catch replaces content with the raw JSON body,
                                // so the text callback then carries the JSON itself.
                                content = object.getString("content");
                                break;
                            case 2:
                                if (fileBean != null) {
                                    // fileType codes used by the receiver: 0 image, 1 voice, 2
                                    // map, 3 attachment. They follow msgType 2, 3, 4 and 7
                                    // respectively.
                                    fileBean.setFileType(0);
                                }
                                break;
                            case 3:
                                if (fileBean != null) {
                                    fileBean.setVoiceTime(vTime);
                                    fileBean.setFileType(1);
                                }
                                break;
                            case 4:
                                if (fileBean != null) {
                                    fileBean.setLatitude(latitude);
                                    fileBean.setLongitude(longitude);
                                    fileBean.setFileType(2);
                                }
                                break;
                            case 7:
                                if (fileBean != null) {
                                    fileBean.setFileType(3);
                                    // extraInfo is attached only for attachments; other types drop
                                    // it even when it is present.
                                    fileBean.setExtraInfo(eInfo);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        // Fields read before the failure keep their values. For example,
                        // {"msgType":"1","msgId":"m9"} with no content gives msgId "m9" and the
                        // raw JSON as content.
                        content = message.getBody();
                    }

                    // The sender is the JID's local part, so "bob@svc/res" gives "bob". A message
                    // can produce both a text and a file callback.
                    if (jabberCallback != null && !TextUtils.isEmpty(content)) {
                        jabberCallback.onReceiveMessage(chatName, msgId, jid.split("@")[0], content);
                    }
                    if (jabberCallback != null && fileBean != null) {
                        jabberCallback.onReceiveFile(chatName, msgId, jid.split("@")[0], fileBean);
                    }
                }
            }
        });

    }

    /**
     * Walks the muc#user extension XML with a pull parser and fills one bean. Later elements
     * overwrite earlier ones, so the last matching element decides the type. A packet with none of
     * these elements gives a bean whose type was never set.
     */
    protected UserStatusBean parsePacket(String xmldata) {
        UserStatusBean userStatusBean = new UserStatusBean();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmldata));
            // The parser starts on START_DOCUMENT, so the first next() reaches the root element.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The actor of a kick is taken only after an item with role "none" has set the
                // type. This relies on item coming before actor in the packet.
                if (eventType == XmlPullParser.START_TAG) {
                    String strNode = parser.getName();
                    if (strNode.equals("invite")) {
                        userStatusBean.setType(UserStatusBean.Type.INVITE);
                        // For invite and decline, the actor is the from attribute of that element.
                        // It is null if the attribute is missing.
                        userStatusBean.setActor(parser.getAttributeValue(null, "from"));
                    } else if (strNode.equals("decline")) {
                        userStatusBean.setType(UserStatusBean.Type.DECLINE);
                        userStatusBean.setActor(parser.getAttributeValue(null, "from"));
                    } else if (strNode.equals("item")) {
                        String role = parser.getAttributeValue(null, "role");
                        // An item without a role attribute throws here, and the generic catch
                        // returns null.
                        if (role.equals("none")) {
                            userStatusBean.setType(UserStatusBean.Type.KICK);
                        }
                    } else if (strNode.equals("reason")) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the following next() goes on past the reason element.
                        userStatusBean.setReason(parser.nextText());
                    } else if (strNode.equals("actor")) {
                        if (userStatusBean.getType() == UserStatusBean.Type.KICK) {
                            // The jid attribute is used here, not a nickname.
                            userStatusBean.setActor(parser.getAttributeValue(null, "jid"));
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            userStatusBean = null;
        } catch (IOException e) {
            e.printStackTrace();
            userStatusBean = null;
        } catch (Exception e) {
            e.printStackTrace();
            userStatusBean = null;
        }

        return userStatusBean;
    }

    /**
     * Used with sendMsgCallback, which setSendMsgCallback must have set beforehand for any result
     * to be reported.
     */
    public void sendData(String user, String msg, String msgId) {
        // Invalid input returns without any callback. A new Chat is made for every send to the
        // bare JID user@service.
        if (user == null || user.length() <= 0 || msg == null)
            return;

        // Runs on the caller's thread and needs a live shared connection.
        ChatManager cm = IMTool.getConnection().getChatManager();
        // The peer JID is bare, for example "bob" becomes "bob@<service>", so the server picks
        // which of the peer's resources receives it.
        String serUrl = user + "@" + IMTool.getServiceName();
        // No listener is passed, but chatCreated fires for this new Chat, so replies on its thread
        // are still decoded there.
        Chat newchat = cm.createChat(serUrl, null);
        try {
            // Success means the packet was handed to the connection; no delivery receipt is
            // awaited.
            newchat.sendMessage(msg);
            if (sendMsgCallback != null)
                sendMsgCallback.onComplete(msgId);
        } catch (Exception e) {
            e.printStackTrace();
            if (sendMsgCallback != null)
                sendMsgCallback.onError(msgId);
        }

    }

    /**
     * Same rules as the other overload: empty user or null msg returns with no callback, and the
     * result goes to the given callback, not sendMsgCallback.
     */
    public void sendData(String user, String msg, String msgId, final DefaultJabberCallback callback) {
        if (user == null || user.length() <= 0 || msg == null) {
            return;
        }

        ChatManager cm = IMTool.getConnection().getChatManager();
        String serUrl = user + "@" + IMTool.getServiceName();
        Chat newchat = cm.createChat(serUrl, null);
        try {
            Log.i("djf-Jabber", "sendData(): serUrl:" + serUrl);
            // msg is sent as is; the caller builds the JSON body that receivers decode in
            // chatCreated.
            newchat.sendMessage(msg);
            // This overload reports plain text sends through onSendFileFinished.
            if (callback != null) {
                callback.onSendFileFinished(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onSendFileFinished(false);
            }
        }

    }

    /**
     * 发送文件
     *
     * @param user     发送对象
     * @param filePath 文件路径
     */
    public void sendFileOld(String user, String filePath, final DefaultJabberCallback callback) {
        // 创建文件传输管理器
        FileTransferManager fileTransferManager = new FileTransferManager(IMTool.getConnection());

        // File transfer needs a full JID, so the configured resource is appended to user@service.
        String fileSer = user + "@" + IMTool.getServiceName() + File.separatorChar + IMConfig.SERVER_RESOURCE;//发送文件对象
        // 建立传输请求
        OutgoingFileTransfer fileTransfer = fileTransferManager.createOutgoingFileTransfer(fileSer);
        //设置请求超时时间
        OutgoingFileTransfer.setResponseTimeout(1000 * 60);
        // The 60-second response timeout set just above is static, so it applies to every outgoing
        // transfer in the process, not only this one.
        File file = new File(filePath);//待发送的文件

        // Blocks the calling thread, polling every 500 ms until the transfer is done or in error,
        // so it must not be called on the UI thread.
        try {
            // 多线程中进行发送
            fileTransfer.sendFile(file, "Sending....");
            // 检查文件发送状态
            while (!fileTransfer.isDone() && fileTransfer.getStatus() != FileTransfer.Status.error) {
                // getProgress is a fraction from 0 to 1, so 0.5 in this log means half the bytes
                // were sent.
                Log.e(TAG, "sendFile() progress:" + fileTransfer.getProgress() + " status:" + fileTransfer.getStatus());

                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Progress is a fraction, so 1 means every byte was sent.
            if (fileTransfer.getStatus() == FileTransfer.Status.complete && fileTransfer.getProgress() == 1) {
                //发送完成
                if (callback != null)
                    callback.onSendFileFinished(true);
            } else {
                //发送失败
                if (callback != null)
                    callback.onSendFileFinished(false);
            }

        } catch (Exception e) {
            // Exceptions from sendFile itself, such as a missing file or a peer that does not
            // answer, are reported the same way as a failed transfer.
            if (callback != null)
                callback.onSendFileFinished(false);
            e.printStackTrace();
        }
    }

    public void sendFile(String user, String filePath, final DefaultJabberCallback callback) {

    }

    /**
     * 创建房间
     *
     * @param roomName 房间名
     * @param psw      密码
     * @param roomdesc 房间描述
     * @param nickname 创建人昵称
     */
    public void creatRoom(String roomName, String psw, String roomdesc, String nickname, final DefaultJabberCallback callback) {
        // Every room call runs on its own new thread, so callbacks arrive on that thread and
        // results for different rooms may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The room JID has the form name@muc.<service>; roomName serves only as the JID
                // local part and the cache key.
                MyMultiUserChat myMuc = new MyMultiUserChat(IMTool.getConnection(),
                        roomName + "@muc." + IMTool.getServiceName());
                String url = roomName + "@muc." + IMTool.getServiceName();
                Log.i("djf-creatRoom", "url = " + url);
                Log.i("djf-creatRoom", "name = " + nickname);

                // 创建一个Multi User Chat
                try {
                    // A room made with create stays locked until a configuration form is
                    // submitted, so create and sendConfigurationForm must stay together.
                    myMuc.create(nickname);
                    // Asks the server for the room's configuration form, which the room must
                    // answer before it opens to other users.
                    Form form = myMuc.getConfigurationForm();
                    // 根据原始表单创建一个要提交的新表单。
                    Form submitForm = form.createAnswerForm();
                    // 向要提交的表单添加默认答复
                    for (Iterator fields = form.getFields(); fields.hasNext(); ) {
                        FormField field = (FormField) fields.next();
                        // The answer form starts with no values, so every visible field first
                        // takes the server's default. The answers below then override selected
                        // fields.
                        if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
                            // Sets the default value as the answer
                            submitForm.setDefaultAnswer(field.getVariable());
                        }
                    }
                    List<String> owners = new ArrayList<String>();
                    owners.add(IMTool.getConnection().getUser());
                    // The room's display name and its description both take roomdesc; roomName is
                    // not used as the display name.
                    submitForm.setAnswer("muc#roomconfig_roomname", roomdesc);
                    submitForm.setAnswer("muc#roomconfig_roomdesc", roomdesc);
                    // A persistent room stays on the server after the last occupant leaves, so
                    // joinRoom can enter it later.
                    submitForm.setAnswer("muc#roomconfig_persistentroom", true);
                    // Public rooms appear in the service's room listing that getRooms reads.
                    submitForm.setAnswer("muc#roomconfig_publicroom", true);
                    submitForm.setAnswer("muc#roomconfig_moderatedroom", false);
                    // 是否仅对会员开放
                    submitForm.setAnswer("muc#roomconfig_membersonly", false);
                    submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);
                    // 允许修改聊天室主题
                    submitForm.setAnswer("muc#roomconfig_changesubject", true);
                    // Asks the server to keep a log of the room's messages.
                    submitForm.setAnswer("muc#roomconfig_enablelogging", true);

                    myMuc.sendConfigurationForm(submitForm);
                    if (myMuc != null) {
                        // The room is cached under its bare name only after configuration
                        // succeeds.
                        userChatList.put(roomName, myMuc);
                    }
                    if (callback != null) {
                        // The callback reports the bare roomName, matching the cache key.
                        callback.jabberRoomCreationCallback(roomName, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.jabberRoomCreationCallback(roomName, false);
                    }
                }
            }
        }).start();
    }

    /**
     * 清空缓存的群聊对象
     */
    public void clearMultiChatUser() {
        // Only the local cache is emptied; no room is left on the server. Later lookups return
        // null until joinRoom caches each room again.
        userChatList.clear();
    }

    /**
     * Used by every room operation in this class. Blocking calls made on the returned object run
     * on the caller's thread.
     */
    private MyMultiUserChat getMultiUserChat(String imGroupId) {
        MyMultiUserChat myMuc;
        synchronized (userChatList) {
            myMuc = userChatList.get(imGroupId);
        }
        // Only rooms already in the cache are returned; this never creates one, so an unknown room
        // gives null. A cached room whose connection is gone, for example after a reconnect, is
        // rebuilt on the current connection. Its saved join info is carried over and the join is
        // replayed, and the new instance replaces the old one in the cache.
        if (myMuc != null) {
            boolean islogned = myMuc.isConnected();
            if (islogned) {
                BDebug.e(TAG, "XmppTool.isContected()---->true");
            } else {
                BDebug.e(TAG, "XmppTool.isContected()---->false");
                // The join details are read from the stale object before it is replaced, so the
                // rebuilt room can rejoin with the same nickname and password.
                MyMultiUserChat.GroupJoinInfo groupJoinInfo = myMuc.getGroupJoinInfo();
                try {
                    myMuc = new MyMultiUserChat(IMTool.getConnection(), imGroupId + "@muc." + IMTool.getServiceName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (groupJoinInfo != null) {
                    myMuc.setGroupJoinInfo(groupJoinInfo);
                    myMuc.performJoinAction();
                }
                if (myMuc != null) {
                    userChatList.put(imGroupId, myMuc);
                }
            }
        }
        return myMuc;
    }

    public List<RosterGroup> getGroups() {
        // Returns null when there is no connection. Otherwise it returns a copy of the roster's
        // groups.
        if (IMTool.getConnection() == null)
            return null;
        List<RosterGroup> grouplist = new ArrayList<RosterGroup>();
        // getGroups reads the local roster copy the connection holds and does not ask the server
        // again.
        Collection<RosterGroup> rosterGroup = IMTool.getConnection().getRoster().getGroups();
        Iterator<RosterGroup> i = rosterGroup.iterator();
        while (i.hasNext()) {
            grouplist.add(i.next());
        }
        return grouplist;

    }

    /**
     * 销毁群
     */
    public void destroyRoom(final String roomName, final String reason, final DefaultJabberCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only cached rooms can be destroyed; an unknown roomName is reported as false
                // without contacting the server.
                MyMultiUserChat myMuc = getMultiUserChat(roomName);
                if (myMuc == null) {
                    if (callback != null) {
                        callback.jabberDestoryRoomCallback(roomName, false);
                    }
                } else {
                    try {
                        // Success is reported before the room leaves the cache.
                        myMuc.destroy(reason, null);
                        if (callback != null) {
                            callback.jabberDestoryRoomCallback(roomName, true);
                        }
                        if ((userChatList.get(roomName)) != null) {
                            // Other occupants receive a destroy presence, which their presence
                            // listeners in joinRoom turn into onDeleteChatGroup.
                            userChatList.remove(roomName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.jabberDestoryRoomCallback(roomName, false);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 进入群
     *
     * @param nickname 昵称
     * @param roomName 群名
     * @param psw      密码
     */
    public void joinRoom(final String nickname, final String roomName, final String psw, final DefaultJabberCallback callback, boolean isfirstlogin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A room not yet cached is created and cached here, so joinRoom is the usual way a
                // room enters the cache.
                MyMultiUserChat myMuc = getMultiUserChat(roomName);
                if (myMuc == null) {
                    try {
                        // The new object is not joined yet; the join further down does that.
                        myMuc = new MyMultiUserChat(IMTool.getConnection(), roomName + "@muc." + IMTool.getServiceName());
                        if (myMuc != null) {
                            userChatList.put(roomName, myMuc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (myMuc == null) {
                    if (callback != null) {
                        callback.jabberJoinRoomCallback(roomName, false);
                    }
                } else {
                    try {
                        // Room messages go to processGroupPacket, which decodes the same JSON body
                        // format as chatCreated.
                        myMuc.addMessageListener(new PacketListener() {

                            @Override
                            public void processPacket(Packet packet) {
                                processGroupPacket(packet);
                            }
                        });

                        // These four listeners are shared fields, so every joined room reports
                        // into the same handlers, which tell rooms apart by the address they
                        // receive.
                        myMuc.addParticipantStatusListener(partnerStatusListener);
                        myMuc.addUserStatusListener(userStatusListener);
                        myMuc.addInvitationRejectionListener(invitationRejectListener);
                        myMuc.addSubjectUpdatedListener(subjectListener);
                        final PacketListener presencePacketListener = new PacketListener() {
                            @Override
                            public void processPacket(Packet packet) {
                                try {
                                    Presence presence = (Presence) packet;
                                    String from = presence.getFrom();
                                    // The cast fails for a packet that is not a MUCUser extension,
                                    // and the catch below only logs it.
                                    MUCUser mucUser = (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");
                                    // A presence with a destroy element means the room was
                                    // dissolved. The room is then dropped from the cache so later
                                    // lookups return null. Presences without the muc#user
                                    // extension end in the catch below and are only logged.
                                    if (from != null && mucUser.getDestroy() != null) {
                                        String roomName = from.split("@")[0];
                                        if (mGroupCallback != null)
                                            mGroupCallback.onDeleteChatGroup(roomName);
                                        //解散群后移除groupNme;
                                        MyMultiUserChat myMultiUserChat = userChatList.get(roomName);
                                        if (myMultiUserChat != null) {
                                            userChatList.remove(roomName);
                                            // clear is called after removal so the dropped
                                            // instance releases its state and is no longer reused.
                                            myMultiUserChat.clear();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.i("dyj-->Jabber", "" + "error:" + e.toString());
                                }

                            }
                        };
                        // Added before the join, so presences the server sends during joining also
                        // pass through it.
                        myMuc.addParticipantListener(presencePacketListener);

                        // Room history: when a last message time is known, only the seconds since
                        // then are requested. For example, a last message 90,500 ms ago gives 90
                        // seconds. A negative value, from a clock set back or an overflowing int
                        // cast, falls back to 0. With no known time, both seconds and stanzas are
                        // 0, so no history is replayed.
                        if (!myMuc.isJoined()) {
                            DiscussionHistory history = new DiscussionHistory();
                            if (getLastMsgTime() != 0) {
                                int seconds = (int) ((System.currentTimeMillis() - getLastMsgTime()) / 1000);
                                if (seconds <= Integer.MAX_VALUE && seconds >= 0)
                                    history.setSeconds(seconds);
                                else
                                    history.setSeconds(0);
                            } else {
                                history.setSeconds(0);
                                history.setMaxStanzas(0);
                            }
                            // The join waits at most the Smack packet reply timeout for the
                            // server. A refusal, such as a wrong password, throws and is reported
                            // as false by the outer catch.
                            myMuc.join(nickname, psw, history, SmackConfiguration.getPacketReplyTimeout());
                        }
                        // Join success is reported before the owner lookup. A failure in that
                        // lookup is only logged.
                        if (callback != null) {
                            callback.jabberJoinRoomCallback(roomName, true);
                        }

                        // An owner's own presence listener is removed. The match only works when
                        // the nickname equals the owner account's local part.
                        try {
                            Collection<Affiliate> affiliates = myMuc.getOwners();
                            for (Affiliate affiliate : affiliates) {
                                // For example, an owner JID "alice@svc" gives "alice", which is
                                // compared with the nickname used to join.
                                String own = affiliate.getJid().split("@")[0];
                                if (nickname.equals(own)) {
                                    myMuc.removeParticipantListener(presencePacketListener);
                                }
                            }
                        } catch (Exception e) {
                            Log.i("dyj-->Jabber", "get owner error:" + e.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.jabberJoinRoomCallback(roomName, false);
                        }
                    }
                }

            }
        }).start();

    }

    /**
     * Runs on the Smack listener thread for each message in any joined room.
     */
    private void processGroupPacket(Packet packet) {
        Log.i("dyj-Jabber", "packet-->" + packet.toXML().toString());
        // The room message listener delivers only Message packets, so this cast holds for what
        // arrives here.
        org.jivesoftware.smack.packet.Message incomingMessage = (org.jivesoftware.smack.packet.Message) (packet);
        String groupId = incomingMessage.getFrom().split("@")[0];
        String[] fromParts = incomingMessage.getFrom().split("/");
        String sender = fromParts.length > 1 ? fromParts[1] : "";
        String body = incomingMessage.getBody();
        incomingMessage.getExtension("delay", "urn:xmpp:delay");

        String content = "";
        String msgId = "";
        String groupNickName = "";
        FileBaseBean fileBean = null;

        try {
            // The JSON format matches chatCreated, but groupName is read here and chatName is not.
            JSONObject object = new JSONObject(body);
            int msgType = Integer.valueOf(object.getString("msgType"));
            String oUrl = "", oName = "";
            double latitude = 361;
            double longitude = 361;
            int vTime = 0;
            String eInfo = "";
            if (object.has("msgId")) {
                msgId = object.getString("msgId");
            }
            if (object.has("voiceTime")) {
                vTime = Integer.valueOf(object.getString("voiceTime"));
            }
            if (object.has("fileUrl")) {
                oUrl = object.getString("fileUrl");
            }
            if (object.has("fileName")) {
                oName = object.getString("fileName");
            }
            if (object.has("latitude")) {
                latitude = Double.valueOf(object.getString("latitude"));
            }
            if (object.has("longitude")) {
                longitude = Double.valueOf(object.getString("longitude"));
            }
            if (object.has("groupName")) {
                groupNickName = object.getString("groupName");
            }
            if (object.has("extraInfo")) {
                eInfo = object.getString("extraInfo");
            }
            if (!TextUtils.isEmpty(oUrl) && !TextUtils.isEmpty(oName)) {
                fileBean = new FileBaseBean();
                fileBean.setServerUrl(oUrl);
                // Unlike one-to-one chats, no time prefix is added, so files of the same name keep
                // the same local name.
                fileBean.setFileName(new File(oName).getName());
            }
            //msgType：1文本，2图片，3语音，4地图，7附件，8修改群名称
            switch (msgType) {
                // Missing content throws, and the catch then delivers the raw JSON as text, as in
                // one-to-one chats.
                case 1:
                    content = object.getString("content");
                    break;
                case 2:
                    if (fileBean != null) {
                        fileBean.setFileType(0);
                    }
                    break;
                case 3:
                    if (fileBean != null) {
                        fileBean.setVoiceTime(vTime);
                        fileBean.setFileType(1);
                    }
                    break;
                case 4:
                    if (fileBean != null) {
                        fileBean.setLatitude(latitude);
                        fileBean.setLongitude(longitude);
                        fileBean.setFileType(2);
                    }
                    break;
                case 7:
                    if (fileBean != null) {
                        fileBean.setFileType(3);
                        fileBean.setExtraInfo(eInfo);
                    }
                    break;

                case 8:
                    if (mGroupCallback != null) {
                        // groupNickName is the new name from the JSON, and sender is the nickname
                        // of the occupant who changed it.
                        mGroupCallback.onChangeGroupRoomName(groupNickName, sender);
                    }
                    // A rename notice returns early so it is never delivered as a chat message.
                    return;
            }
        } catch (JSONException e) {
            // A body that is not JSON is delivered as text, with empty msgId and groupNickName.
            content = body;
        }
        // Unlike chatCreated, this fires even when content is empty and fileBean is null, for
        // example for an unknown msgType, and the callback must handle both being empty.
        if (jabberCallback != null) {
            jabberCallback.jabberReceiveMUCMessage(msgId, groupId, groupNickName, sender, content, fileBean);
        }
    }

    /**
     * 多个群一起登陆
     *
     * @param nickname 昵称
     * @param rooms    群名
     * @param psw      密码
     */
    public void joinRoom(final String nickname, final List<String> rooms, final String psw, final DefaultJabberCallback callback, boolean isfirstlogin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each joinRoom call starts its own thread, so the rooms join concurrently and
                // this thread ends at once.
                for (String room : rooms) {
                    // Each room gets its own join thread and its own jabberJoinRoomCallback; no
                    // combined result is reported for the list.
                    joinRoom(nickname, room, psw, callback, isfirstlogin);
                }
            }
        }).start();

    }

    public void leaveRoom(final String roomName, final String imId, final DefaultJabberCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only cached rooms can be left; an unknown room is reported as false.
                MyMultiUserChat myMuc = getMultiUserChat(roomName);
                if (myMuc == null) {
                    if (callback != null) {
                        callback.jabberLeaveRoomCallback(roomName, false);
                    }
                } else {
                    // A room that is not joined is still dropped from the cache, but it is
                    // reported as a failed leave.
                    if (myMuc.isJoined()) {
                        // leave sends unavailable presence to the room; the server then removes
                        // this user from the occupant list.
                        myMuc.leave();
                        if (callback != null) {
                            callback.jabberLeaveRoomCallback(roomName, true);
                        }
                        // This must run before the cache entry is removed below, because
                        // changeGroupOccupantAffiliation finds the room through the same cache.
                        // Dropping the affiliation to "none" means leaving also gives up
                        // membership, not just presence.
                        changeGroupOccupantAffiliation(roomName, imId, "none", "leaveRoom");
                        if (userChatList.get(roomName) != null) {
                            userChatList.remove(roomName);
                        }
                    } else {
                        // clear is called here because the object is dropped without a leave.
                        myMuc.clear();
                        if (userChatList.get(roomName) != null) {
                            userChatList.remove(roomName);
                        }
                        if (callback != null) {
                            callback.jabberLeaveRoomCallback(roomName, false);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * The message is dropped silently when the room is not cached or not joined.
     */
    public void sendRoomMsg(final String roomName, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyMultiUserChat myMuc = getMultiUserChat(roomName);
                if (myMuc != null) {
                    try {
                        if (myMuc.isJoined()) {
                            // Send failures are only logged; this overload has no result callback.
                            myMuc.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Invites go out one by one in array order, and a failure on one invitee stops the rest, since
     * no exception is caught here.
     */
    public void invite(final String[] userjid, final String reason, final String roomName, final DefaultJabberCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyMultiUserChat myMuc = getMultiUserChat(roomName);
                // Nothing is sent when callback is null. Each invitee is also granted membership
                // right after the invitation.
                if (myMuc != null && callback != null) {
                    for (int i = 0; i < userjid.length; i++) {
                        // Invitee JIDs use IMConfig.SERVER_NAME and SERVER_RESOURCE, for example
                        // "bob" becomes "bob@<SERVER_NAME>/<SERVER_RESOURCE>", while room JIDs use
                        // IMTool.getServiceName.
                        String jid = userjid[i] + "@" + IMConfig.SERVER_NAME + "/" + IMConfig.SERVER_RESOURCE;
                        myMuc.invite(jid, reason);
                        // Each grant looks the room up again through getMultiUserChat, so it works
                        // only while the room stays cached.
                        changeGroupOccupantAffiliation(roomName, userjid[i], "member", "invite");
                    }
                    // The rejection listener only logs declines; decline messages reach
                    // mGroupCallback.refused through chatCreated.
                    myMuc.addInvitationRejectionListener(invitationRejectListener);
                }
            }
        }).start();
    }

    public void declineInvitation(final String roomName, final String inviter, final String reason) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declining works through the connection and room JID, so the room need not be
                // cached.
                String groupName = roomName + "@muc." + IMTool.getServiceName();
                String imId = inviter + "@" + IMConfig.SERVER_NAME + "/" + IMConfig.SERVER_RESOURCE;
                // A static decline needs only the connection, so it works for rooms this client
                // never joined.
                MyMultiUserChat.decline(IMTool.getConnection(), groupName, imId, reason);
            }
        }).start();
    }

    public void kick(final String nickname, final String reason, final String roomName, final DefaultJabberCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyMultiUserChat myMuc = getMultiUserChat(roomName);
                if (myMuc == null) {
                    if (callback != null) {
                        callback.jabberKickCallback(roomName, false);
                    }
                } else {
                    try {
                        // kickParticipant takes the occupant's room nickname, not a JID, and needs
                        // moderator rights in the room.
                        myMuc.kickParticipant(nickname, reason);
                        if (callback != null) {
                            callback.jabberKickCallback(roomName, true);
                        }
                        // The nickname is used as the account name when revoking membership. This
                        // runs after the success callback, so a revoke failure also reports false.
                        myMuc.revokeMembership(nickname + "@" + IMConfig.SERVER_NAME + "/" + IMConfig.SERVER_RESOURCE, reason);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.jabberKickCallback(roomName, false);
                        }
                    }
                }
            }
        }).start();
    }

    public Collection<HostedRoom> getRooms() {
        try {
            // Only the rooms of the first MUC service are returned. With no service or on error,
            // the result is null.
            Collection<String> services = MyMultiUserChat.getServiceNames(IMTool.getConnection());
            // The loop returns on its first pass, so it serves only to pick the first service
            // name.
            for (Iterator iterator = services.iterator(); iterator.hasNext(); ) {
                String serviceName = (String) iterator.next();
                Collection<HostedRoom> rooms = MyMultiUserChat.getHostedRooms(IMTool.getConnection(), serviceName);
                return rooms;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    ////fileTransfer回调函数
    @Override
    public void fileTransferRequest(FileTransferRequest request) {
        // Full requestor JID; only its local part reaches the callback.
        String jid = request.getRequestor();//接收文件请求对象
        String fileName = "";
        try {
            // The offered file name may be JSON carrying the name under "content"; otherwise it is
            // used as is.
            JSONObject object = new JSONObject(request.getFileName());
            fileName = object.getString("content");
        } catch (JSONException e) {
            fileName = request.getFileName();
        }
        // Only the latest request is kept. A newer offer replaces an earlier one not yet accepted
        // or rejected.
        this.request = request;
        if (jabberCallback != null)
            jabberCallback.onReceiveFile(jid.split("@")[0], fileName, request.getFileSize());
    }

    /**
     * 接受当前的文件传输请求并接收文件
     */
    public void receiveFile(File file, final JabberCallback callback) {
        // Only the latest request from fileTransferRequest is handled, and nothing happens if none
        // came. The method blocks while polling every 500 ms. The file name reported is the raw
        // one, not the JSON-decoded one.
        if (this.request != null) {

            // accept is called on the stored request; the transfer itself begins with recieveFile
            // below.
            IncomingFileTransfer infiletransfer = request.accept();//接收文件
            try {
                // 接收文件，接收到的文件可以实用相对路径，也可以使用绝对路径
                infiletransfer.recieveFile(file);
                // 检查文件接收状态
                while (!infiletransfer.isDone() && infiletransfer.getStatus() != FileTransfer.Status.error) {
                    Log.e(TAG, "receiveFile() progress:" + infiletransfer.getProgress() + " status:" + infiletransfer.getStatus());

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Success needs both complete status and a progress of exactly 1, so a transfer
                // marked complete short of the full size counts as failed.
                if (infiletransfer.getStatus() == FileTransfer.Status.complete && infiletransfer.getProgress() == 1) {
                    // 接收完成
                    if (callback != null)
                        callback.onReceiveFileFinished(request.getRequestor().split("@")[0], request.getFileName(), true);
                } else {
                    // 接收失败
                    if (callback != null)
                        callback.onReceiveFileFinished(request.getRequestor().split("@")[0], request.getFileName(), false);
                }
            } catch (Exception e) {
                if (callback != null)
                    callback.onReceiveFileFinished(request.getRequestor().split("@")[0], request.getFileName(), false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects only the latest offer. The field keeps the rejected request, so a later receiveFile
     * would act on it again.
     */
    public void refuseAcceptFile() {
        if (this.request != null) {
            request.reject();
        }
    }

    public void logout(final ChatService.ChatServiceInfoCallback callback, final boolean isOnline) {
        // Nothing happens when callback is null, and the connection stays open.
        if (callback != null) {
            // Closing goes through IMTool, which owns the shared connection.
            IMTool.closeConnection();

            // The logout callback runs on the caller's thread right after the connection is
            // closed.
            callback.onLogoutCallback();

        }
    }

    /**
     * Only login calls this, so jabberCallback is replaced on every successful login.
     */
    private void setCalllback(DefaultJabberCallback inJabberCallback) {
        this.jabberCallback = inJabberCallback;
    }

    /**
     * Runs on the caller's thread and blocks for the server's reply. It returns false for an
     * uncached room or when the server refuses.
     */
    public boolean changeSubject(String imGroupId, String subject) {
        boolean ret = false;
        MyMultiUserChat myMuc = getMultiUserChat(imGroupId);
        if (myMuc != null) {
            try {
                myMuc.changeSubject(subject);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns "" for an uncached room; otherwise it returns what the room object last recorded as
     * the subject.
     */
    public String getSubject(String imGroupId) {
        MyMultiUserChat myMuc = getMultiUserChat(imGroupId);
        String subString = "";
        if (myMuc == null) {
            return subString;
        } else {
            try {
                subString = myMuc.getSubject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return subString;
        }
    }

    public boolean changeGroupOccupantRole(String imGroupId, String imId, String role, String reason) {
        boolean ret = false;
        MyMultiUserChat myMuc = getMultiUserChat(imGroupId);
        if (myMuc != null) {
            // Role changes take a room nickname. An unrecognised role changes nothing yet returns
            // true.
            try {
                if ("moderator".equals(role)) {
                    // Moderator changes need admin or owner rights in the room; a refusal throws
                    // and the method returns false.
                    myMuc.grantModerator(imId, reason);
                } else if ("participant".equals(role)) {
                    myMuc.revokeModerator(imId, reason);
                } else if ("visitor".equals(role)) {
                    // Revoking voice turns the occupant into a visitor who can no longer send
                    // messages to the room.
                    myMuc.revokeVoice(imId, reason);
                } else if ("none".equals(role)) {
                    myMuc.kickParticipant(imId, reason);
                }
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean changeGroupOccupantAffiliation(String imGroupId, String imId, String affiliation, String reason) {
        boolean ret = false;
        MyMultiUserChat myMuc = getMultiUserChat(imGroupId);
        if (myMuc != null) {
            // Affiliation changes take a full JID built from imId. An unrecognised affiliation
            // changes nothing yet returns true.
            try {
                if ("outcast".equals(affiliation)) {
                    // Banning makes the JID an outcast, and the server removes it from the room
                    // and keeps it out.
                    myMuc.banUser(imId + "@" + IMConfig.SERVER_NAME + "/" + IMConfig.SERVER_RESOURCE, reason);
                } else if ("none".equals(affiliation)) {
                    // Revoking membership sets the affiliation back to none; leaveRoom uses this
                    // to give up membership.
                    myMuc.revokeMembership(imId + "@" + IMConfig.SERVER_NAME + "/" + IMConfig.SERVER_RESOURCE, reason);
                } else if ("member".equals(affiliation)) {
                    myMuc.grantMembership(imId + "@" + IMConfig.SERVER_NAME + "/" + IMConfig.SERVER_RESOURCE, reason);
                } else if ("admin".equals(affiliation)) {
                    myMuc.grantAdmin(imId + "@" + IMConfig.SERVER_NAME + "/" + IMConfig.SERVER_RESOURCE, reason);
                } else if ("owner".equals(affiliation)) {
                    myMuc.grantOwnership(imId + "@" + IMConfig.SERVER_NAME + "/" + IMConfig.SERVER_RESOURCE, reason);
                }
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 更改群聊名称
     */
    public boolean changeGroupRoomName(String imGroupId, String roomName) {
        boolean ret = false;
        MyMultiUserChat myMuc = getMultiUserChat(imGroupId);
        if (myMuc != null) {
            try {
                // Same default-answer pattern as creatRoom, so the fields not set below keep the
                // values the form reports.
                Form form = myMuc.getConfigurationForm();
                // 根据原始表单创建一个要提交的新表单。
                Form submitForm = form.createAnswerForm();
                // 向要提交的表单添加默认答复
                for (Iterator fields = form.getFields(); fields.hasNext(); ) {
                    FormField field = (FormField) fields.next();
                    if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
                        // Sets the default value as the answer
                        submitForm.setDefaultAnswer(field.getVariable());
                    }
                }
                submitForm.setAnswer("muc#roomconfig_roomname", roomName);
                // The new name is stored in the room configuration first. The JSON notice is sent
                // only after that succeeds.
                myMuc.sendConfigurationForm(submitForm);
                //发送更改群名称消息
                JSONObject object = new JSONObject();
                try {
                    // The receiving processGroupPacket reads msgType with getString. Android's
                    // org.json turns the stored int into "8", so Integer.valueOf still parses it.
                    // Type 8 makes the other members fire onChangeGroupRoomName instead of showing
                    // a message.
                    object.put("msgType", 8);
                    object.put("groupName", roomName);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Room messages are sent to every occupant, this client included, so its own
                // processGroupPacket also receives type 8 and fires onChangeGroupRoomName.
                myMuc.sendMessage(object.toString());

                ret = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Changes only this user's nickname in the room and blocks until the server accepts or refuses
     * the change.
     */
    public boolean changeNickName(String imGroupId, String nickName) {
        boolean ret = false;
        MyMultiUserChat myMuc = getMultiUserChat(imGroupId);
        if (myMuc != null) {
            try {
                myMuc.changeNickname(nickName);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Adapter with empty bodies, so subclasses override only the callbacks they need.
     */
    public static abstract class DefaultJabberCallback implements JabberCallback, PacketListener, InvitationListener {
        public void onLoginCalllback(boolean isOk) {
        }

        public void onOffLine(boolean isUserAction) {
        }

        public void onConflictOffline() {
        }

        public void jabberKickedCallback(String room, String actor, String reason) {
        }

        public void onReceiveMessage(String chatName, String msgId, String sender, String content) {
        }

        /**
         * The three-argument onReceiveFile reports a file-transfer offer, while the four-argument
         * one reports a file message decoded from a chat body.
         */
        public void onReceiveFile(String fileSender, String fileName, long fileSize) {
        }

        public void onReceiveFile(String chatName, String msgId, String fileSender, FileBaseBean fileBean) {
        }

        /**
         * Called by processGroupPacket for every decoded room message, with fileBean null for
         * text.
         */
        public void jabberReceiveMUCMessage(String msgId, String groupId, String groupNickName, String sender, String content, FileBaseBean fileBean) {
        }

        public void onReceiveFileFinished(String sender, String fileName, boolean isSuccess) {
        }

        public void onSendFileFinished(boolean isOK) {
        }

        public void jabberRoomCreationCallback(String room, boolean result) {
        }

        public void jabberJoinRoomCallback(String room, boolean result) {
        }

        public void jabberLeaveRoomCallback(String room, boolean result) {
        }

        public void jabberDestoryRoomCallback(String room, boolean result) {
        }

        public void jabberKickCallback(String room, boolean result) {
        }

        /**
         * Required because the class implements PacketListener.
         */
        public void processPacket(Packet packet) {
        }

        public void jabberReceiveMUCMessage(String room, String name, String body) {
        }

        public void jabberRefuseInviteCallback(String room, String invitee, String reason) {
        }

        /**
         * Called because login registers the callback as the invitation listener when it is not
         * null.
         */
        @Override
        public void invitationReceived(Connection conn, String room, String inviter, String reason,
                                       String password, org.jivesoftware.smack.packet.Message message) {

            Log.i("djf-Jabber", "invitationReceived->" + room + "," + inviter + "," + reason);
            // Both room and inviter are cut to their local parts before forwarding.
            String groupName = room.split("@")[0];
            String imId = inviter.split("@")[0];
            jabberReceiveInviteCallback(groupName, imId, reason);
        }

        public void jabberReceiveInviteCallback(String room, String from, String reason) {
        }

        public void noRoom(String room) {
        }

    }

    /**
     * One shared listener for changes to this user's own status in every joined room; only kicked
     * does more than log.
     */
    UserStatusListener userStatusListener = new UserStatusListener() {

        @Override
        public void voiceRevoked() {
            Log.i("djf-Jabber", "addUserStatusListener->voiceRevoked->");

        }

        @Override
        public void voiceGranted() {
            Log.i("djf-Jabber", "addUserStatusListener->voiceGranted->");
        }

        @Override
        public void ownershipRevoked() {
            Log.i("djf-Jabber", "addUserStatusListener->ownershipRevoked->");

        }

        @Override
        public void ownershipGranted() {
            Log.i("djf-Jabber", "addUserStatusListener->ownershipGranted->");
        }

        @Override
        public void moderatorRevoked() {
            Log.i("djf-Jabber", "addUserStatusListener->moderatorRevoked->");
        }

        @Override
        public void moderatorGranted() {
            Log.i("djf-Jabber", "addUserStatusListener->moderatorGranted->");
        }

        @Override
        public void membershipRevoked() {
            Log.i("djf-Jabber", "addUserStatusListener->membershipRevoked->");
        }

        @Override
        public void membershipGranted() {
            Log.i("djf-Jabber", "addUserStatusListener->membershipGranted->");
        }

        @Override
        public void kicked(String roomName, String actor, String reason) {
            if (mGroupCallback != null) {
                int index = roomName.lastIndexOf(IMTool.getServiceName() + "/");
                int pos = index + IMTool.getServiceName().length() + 1;
                mGroupCallback.kicked(roomName.split("@")[0], actor.split("@")[0], roomName.substring(pos), reason);
            }
            // After being kicked, the room is dropped from the cache and cleared, so later calls
            // for it get null until joinRoom is called again.
            MyMultiUserChat myMuc = userChatList.get(roomName.split("@")[0]);
            if (myMuc != null) {
                userChatList.remove(roomName.split("@")[0]);
                myMuc.clear();
            }
            Log.i("djf-Jabber", "addUserStatusListener->kicked->" + actor + "," + reason);
        }

        @Override
        public void banned(String actor, String reason) {
            Log.i("djf-Jabber", "addUserStatusListener->banned->" + actor + "," + reason);
        }

        @Override
        public void adminRevoked() {
            Log.i("djf-Jabber", "addUserStatusListener->adminRevoked->");
        }

        @Override
        public void adminGranted() {
            Log.i("djf-Jabber", "addUserStatusListener->adminGranted->");

        }
    };

    /**
     * One shared listener for other occupants' events in every joined room; left, joined and
     * kicked forward to mGroupCallback, and the rest only log.
     */
    ParticipantStatusListener partnerStatusListener = new ParticipantStatusListener() {

        @Override
        public void voiceRevoked(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->voiceRevoked->" + participant);

        }

        @Override
        public void voiceGranted(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->voiceGranted->" + participant);

        }

        @Override
        public void ownershipRevoked(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->ownershipRevoked->" + participant);

        }

        @Override
        public void ownershipGranted(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->ownershipGranted->" + participant);

        }

        @Override
        public void nicknameChanged(String participant, String newNickname) {
            Log.i("djf-Jabber", "addParticipantStatusListener->nicknameChanged->" + participant);

        }

        @Override
        public void moderatorRevoked(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->moderatorRevoked->" + participant);

        }

        @Override
        public void moderatorGranted(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->moderatorGranted->" + participant);

        }

        @Override
        public void membershipRevoked(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->membershipRevoked->" + participant);

        }

        @Override
        public void membershipGranted(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->membershipGranted->" + participant);

        }

        @Override
        public void left(String participant, String participantId, String affiliation, String nickName, String role) {
            Log.i("djf-Jabber", "addParticipantStatusListener->left->" + participant);
            String group = participant;
            ParticipantStatusBean participantStatusBean = new ParticipantStatusBean();
            // groupName gets the participant address exactly as received, not reduced to the bare
            // room name.
            participantStatusBean.setGroupName(group);
            participantStatusBean.setAffiliation(affiliation);
            participantStatusBean.setParticipantId(participantId);
            participantStatusBean.setNick(nickName);
            participantStatusBean.setRole(role);
            // Leaving is reported as status "unavailable", and joined reports "available".
            participantStatusBean.setStatus("unavailable");
            mGroupCallback.cbRosterStatus(participantStatusBean);
        }

        @Override
        public void kicked(String participant, String actor, String reason) {
            if (mGroupCallback != null) {
                int index = participant.lastIndexOf(IMTool.getServiceName() + "/");
                int pos = index + IMTool.getServiceName().length() + 1;
                // Same nickname offset as the user kick above, applied to the kicked occupant's
                // address.
                mGroupCallback.kicked(participant.split("@")[0], actor.split("@")[0], participant.substring(pos), reason);
            }
            Log.i("djf-Jabber", "addParticipantStatusListener->kicked->" + participant);

        }

        @Override
        public void joined(String participants, String participantId, String affiliation, String nickName, String role) {
            Log.i("djf-Jabber", "addParticipantStatusListener->joined->" + participants);
            String group = participants;
            ParticipantStatusBean participantStatusBean = new ParticipantStatusBean();
            participantStatusBean.setGroupName(group);
            participantStatusBean.setAffiliation(affiliation);
            participantStatusBean.setParticipantId(participantId);
            participantStatusBean.setNick(nickName);
            participantStatusBean.setRole(role);
            participantStatusBean.setStatus("available");
            mGroupCallback.cbRosterStatus(participantStatusBean);
            // Anyone joining with no affiliation is made a member, with the nickname used as the
            // account name.
            if ("none".equals(affiliation)) {
                changeGroupOccupantAffiliation(participants.split("@")[0], nickName, "member", "join");
            }

        }

        @Override
        public void banned(String participant, String actor, String reason) {
            Log.i("djf-Jabber", "addParticipantStatusListener->banned->" + participant);
        }

        @Override
        public void adminRevoked(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->adminRevoked->" + participant);

        }

        @Override
        public void adminGranted(String participant) {
            Log.i("djf-Jabber", "addParticipantStatusListener->adminGranted->" + participant);

        }
    };

    /**
     * Declines are only logged here; the group callback learns of declines through chatCreated.
     */
    InvitationRejectionListener invitationRejectListener = new InvitationRejectionListener() {
        @Override
        public void invitationDeclined(String invitee, String reason) {
            Log.i("djf-Jabber", "InvitationRejectionListener->invitationDeclined->" + invitee + "," + reason);
        }
    };

    /**
     * Subject changes are only logged; getSubject and getGroupInfo read the subject on demand.
     */
    SubjectUpdatedListener subjectListener = new SubjectUpdatedListener() {

        @Override
        public void subjectUpdated(String subject, String from) {
            Log.i("djf-Jabber", "SubjectUpdatedListener->subjectUpdated->" + subject + "," + from);
        }
    };

    /**
     * Callback contract used by DefaultJabberCallback. Every method is called on a background
     * thread: a login, room or Smack listener thread.
     */
    public interface JabberCallback {

        void onLoginCalllback(boolean isOk);

        void onOffLine(boolean isUserAction);

        void onConflictOffline();//设备冲突，被挤下线

        // 接收消息
        void onReceiveMessage(String chatName, String msgId, String sender, String content);

        // 收到文件
        void onReceiveFile(String fileSender, String fileName, long fileSize);

        void onReceiveFile(String chatName, String msgId, String fileSender, FileBaseBean file);

        // 文件接收完成
        void onReceiveFileFinished(String sender, String fileName, boolean isSuccess);

        void onSendFileFinished(boolean isok);

        void jabberRoomCreationCallback(String room, boolean result);

        void jabberJoinRoomCallback(String room, boolean result);

        void jabberReceiveInviteCallback(String room, String invitee, String reason);

        void jabberKickCallback(String room, boolean result);

        void jabberKickedCallback(String room, String actor, String reason);

        void jabberLeaveRoomCallback(String room, boolean result);

        void jabberReceiveMUCMessage(String room, String name, String body);

        void jabberReceiveMUCMessage(String mgId, String groupId, String groupNickName, String sender,
                                     String content, FileBaseBean fileBaseBean);

        void jabberDestoryRoomCallback(String room, boolean result);

        void jabberRefuseInviteCallback(String room, String invitee, String reason);
    }

    /**
     * Reports through onSendFileFinished: false when the room is not cached or not joined or the
     * send throws, true once the message is handed to the connection.
     */
    public void sendRoomMsg(final String roomName, final String content, final String userName, final DefaultJabberCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("djf-Jabber", "sendRoomMsg-" + roomName);
                MyMultiUserChat myMuc = getMultiUserChat(roomName);
                if (myMuc != null) {
                    try {
                        if (myMuc.isJoined()) {
                            myMuc.sendMessage(content);
                            if (callback != null) {
                                callback.onSendFileFinished(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSendFileFinished(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onSendFileFinished(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onSendFileFinished(false);
                    }
                }
            }
        }).start();
    }

    /**
     * Only the three-argument sendData reads this callback.
     */
    public void setSendMsgCallback(org.sytavik.wbpalmstar.plugin.uexim.EUExIM.SendMsgCallback callback) {
        this.sendMsgCallback = callback;
    }

    /**
     * Should be set before rooms are joined, because the room listeners and message handlers read
     * it when events arrive.
     */
    public void setGroupCallback(org.sytavik.wbpalmstar.plugin.uexim.EUExIM.ChatGroupChangeListener callback) {
        this.mGroupCallback = callback;
    }

    /**
     * 获取群信息
     */
    public void getGroupInfo(final String roomName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache lookup rebuilds a stale room, but it never joins a room that is not
                // cached.
                MyMultiUserChat myMuc = getMultiUserChat(roomName);
                // getMultiUserChat returns null for a room not in the cache.
                GroupInfoBean groupInfoBean = new GroupInfoBean();
                groupInfoBean.setGroupName(roomName);
                if (myMuc == null) {
                    if (mGroupCallback != null) {
                        mGroupCallback.groupInfo(groupInfoBean);
                    }
                    return;
                }
                // The subject comes from the room object's last recorded value and needs no server
                // request.
                groupInfoBean.setSubject(myMuc.getSubject());
                try {
                    myMuc.getAdmins();
                    myMuc.getModerators();
                    Collection<Affiliate> owners = myMuc.getOwners();
                    groupInfoBean.setOwner(owners);
                    Collection<Affiliate> members = myMuc.getMembers();
                    groupInfoBean.setMembers(members);
                    // If any affiliation query throws, the bean keeps whatever was filled before
                    // it, and that partial bean is still delivered below.
                    groupInfoBean.setParticipant(myMuc.getParticipants());
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
                if (mGroupCallback != null) {
                    mGroupCallback.groupInfo(groupInfoBean);
                }
            }
        }).start();

    }

    /**
     * One list name is shared by the login activation and all privacy methods below.
     */
    private static final String PROVACYLIST = "appcanPrivacy";

    // 将账号加入屏蔽名单
    public boolean addToPrivacyList(String name) {
        // Runs on the caller's thread and blocks on several privacy-list requests to the server.
        try {
            boolean isHasBlackList = false;// 是否有appcan的黑名单
            PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(IMTool.getConnection());
            if (privacyManager == null)
                return false;
            // A list of this name decides between creating a new list and editing the existing
            // one.
            PrivacyList[] plists = privacyManager.getPrivacyLists();
            // 判断是否有appcanPrivacy黑名单
            if (plists.length != 0) {
                for (PrivacyList item : plists) {
                    // Lists are matched against the same literal as PROVACYLIST, so both must
                    // change together.
                    if (item.toString().equals("appcanPrivacy")) {
                        isHasBlackList = true;
                        break;
                    }
                }
            }

            // With no list of this name yet, a new one is created holding just this deny rule, at
            // order 100, and it is made active.
            if (plists.length == 0 || isHasBlackList == false) {
                List<PrivacyItem> items = new ArrayList<PrivacyItem>();
                // 深度屏蔽,屏蔽名称为name的端
                PrivacyItem newitem = new PrivacyItem("jid", false, 100);
                // 屏蔽名称
                newitem.setValue(name + "@" + IMTool.getServiceName());
                items.add(newitem);
                // 屏蔽消息
                newitem.setFilterMessage(true);

                // The list is written first and activated second, since the server can only
                // activate a list that already exists.
                privacyManager.updatePrivacyList(PROVACYLIST, items);
                privacyManager.setActiveListName(PROVACYLIST);
            } else {
                // Fetches the current items so the new rule can be merged in and the whole list
                // written back at once.
                PrivacyList plist = privacyManager.getPrivacyList(PROVACYLIST);
                if (plist != null) {
                    boolean hasThisName = false;
                    int order = 100;
                    String ser = "@" + IMTool.getServiceName();
                    List<PrivacyItem> items = plist.getItems();
                    // 判断是否已有name的黑名单，并取得最大的order
                    Iterator<PrivacyItem> itemIterator = items.iterator();
                    while (itemIterator.hasNext()) {
                        PrivacyItem item = itemIterator.next();
                        // Items with no value are dropped from the list that is written back.
                        if (item.getValue() == null) {
                            item.setFilterMessage(true);
                            item.setFilterPresence_out(false);
                            item.setFilterPresence_in(false);
                            itemIterator.remove();
                            continue;
                        }
                        // Values are expected to contain "@" followed by the service name. Only
                        // the part before it is compared with name.
                        String from = item.getValue().substring(0, item.getValue().indexOf(ser));
                        // Tracks the highest order seen, starting at 100. A new name gets max+1,
                        // so orders 100 and 101 give 102. A name already on the list keeps its own
                        // order, and its old item is replaced by the new one.
                        if (item.getOrder() > order) {
                            order = item.getOrder();
                        }
                        if (from.equalsIgnoreCase(name)) {
                            itemIterator.remove();
                            hasThisName = true;
                            order = item.getOrder();
                            break;
                        }
                    }
                    if (hasThisName == false) {
                        order++;
                    }
                    // A new deny item for the name, with the order worked out above.
                    PrivacyItem newitem = new PrivacyItem("jid", false, order);
                    newitem.setValue(name + "@" + IMTool.getServiceName());
                    newitem.setFilterMessage(true);
                    items.add(newitem);
                    privacyManager.updatePrivacyList(PROVACYLIST, items);
                    privacyManager.setActiveListName(PROVACYLIST);
                }
                // true is also returned when the named list could not be fetched and nothing was
                // written.
                return true;
            }
            return true;
        } catch (XMPPException ex) {
            // Only XMPPException is caught here, and it turns into false.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 从屏蔽名单中删除name
     *
     * @param name
     */
    public boolean deleteFromPrivacyList(String name) {
        // Runs on the caller's thread; false means the server exchange failed.
        boolean deleteSuccess = false;
        try {
            PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(IMTool.getConnection());

            if (privacyManager == null)
                return deleteSuccess;
            // If the server cannot return the list, the XMPPException is caught below and false is
            // returned.
            PrivacyList plist = privacyManager.getPrivacyList(PROVACYLIST);
            if (plist != null) {
                String ser = "@" + IMTool.getServiceName();
                List<PrivacyItem> items = plist.getItems();

                for (PrivacyItem item : items) {
                    if (item.getValue() == null) {
                        continue;
                    }
                    String from = item.getValue().substring(0, item.getValue().indexOf(ser));
                    if (from.equalsIgnoreCase(name)) {
                        // Removing inside the for-each is only allowed because the loop breaks
                        // right after. Going on to the next element would throw
                        // ConcurrentModificationException.
                        items.remove(item);
                        break;
                    }
                }
                // When the last entry is removed, the whole list is deleted rather than stored
                // with no items.
                if (items.size() < 1) {
                    // deletePrivacyList deactivates the list before removing it, so blocking stops
                    // for this session too.
                    deletePrivacyList(PROVACYLIST);
                } else {
                    privacyManager.updatePrivacyList(PROVACYLIST, items);
                }
            }

            // true is also returned when the name was not on the list and nothing changed.
            deleteSuccess = true;
        } catch (XMPPException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteSuccess;
    }

    /**
     * 得到黑名单列表
     *
     * @return 黑名单列表
     */
    public List<String> getPrivacyList() {
        // Runs on the caller's thread and blocks for the server's reply; server errors are logged,
        // and the list gathered so far is returned.
        List<String> privacyList = new ArrayList<String>();
        try {
            PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(IMTool.getConnection());
            if (privacyManager == null) {
                Log.i("Jabber", "privacyManager null");
                return privacyList;
            }
            String ser = "@" + IMTool.getServiceName();
            PrivacyList plist = privacyManager.getPrivacyList(PROVACYLIST);
            if (plist != null) {
                List<PrivacyItem> items = plist.getItems();
                for (PrivacyItem item : items) {
                    if (item.getValue() == null) {
                        continue;
                    }
                    // Returns the local parts of the blocked JIDs. It is empty when there is no
                    // list or no manager.
                    String from = item.getValue().substring(0, item.getValue().indexOf(ser));
                    privacyList.add(from);
                }
            }
        } catch (XMPPException ex) {
            ex.printStackTrace();
        }
        return privacyList;
    }

    // 删除指定的列表
    public void deletePrivacyList(String listName) {
        // declineActiveList comes first because a server refuses to delete a list that is active
        // for the session. Afterwards no list is active until addToPrivacyList or the next login
        // activates one.
        PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(IMTool.getConnection());
        try {
            privacyManager.declineActiveList();
            privacyManager.deletePrivacyList(listName);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }
}
