/*
 * Joins a chat room for a live session, sends queued text into it as XMPP groupchat messages on a
 * background thread, and passes incoming room messages to a listener. getInstance keeps one
 * instance per user id in the app cache, releasing the old one when the id changes. enterRoom
 * stores the room state, may send a TCP enter request, and starts a SendMsgThread. sendMessage
 * adds text to sendMsgs and wakes that thread through sendMsgLock; the thread gets, connects and
 * logs in the connection lazily before each send. leaveRoom clears the room state, sends a quit
 * request and interrupts the thread, while handleMsg filters incoming messages.
 */
package garneRio.EduYunClient.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ttd.chatdemo.MyExtensionElement;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Live;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

public class XmppIMUtils {
    private Context mContext;
    private int mLiveId;
    private long mRoomId;
    private long mUID;
    private boolean onLineCourse = false;
    private static final String XMPP_IM_MESSAGE_EXT = "ext";

    /**
     * Returns the cached instance when its uid matches. Otherwise the old instance is released,
     * which clears its queue and leaves its room, and a new one replaces it in the cache.
     */
    public static XmppIMUtils getInstance(Context context, long uid) {
        XmppIMUtils xmppIMUtils;
        Object object = EduYunClientApp.getInstance(context).getAppCache(XmppIMUtils.class);
        if (object instanceof XmppIMUtils) {
            xmppIMUtils = (XmppIMUtils) object;
            if (xmppIMUtils.mUID != uid) {
                xmppIMUtils.release();
                xmppIMUtils = new XmppIMUtils(context, uid);
                EduYunClientApp.getInstance(context).setAppCache(xmppIMUtils);
            }
        } else {
            xmppIMUtils = new XmppIMUtils(context, uid);
            EduYunClientApp.getInstance(context).setAppCache(xmppIMUtils);
        }
        return xmppIMUtils;
    }

    private BaseData baseData;

    /**
     * The constructor is private, so instances come only from getInstance and are shared through
     * the app cache.
     */
    private XmppIMUtils(Context context, long uid) {
        this.mContext = context;
        mUID = uid;
        baseData = BaseData.getInstance(context);
    }

    /**
     * Pending messages are dropped, and the sender thread is stopped by leaveRoom.
     */
    public void release() {
        sendMsgs.clear();
        leaveRoom();
    }


    /**
     * Returns true for every type-11 message, even one that is then ignored, so the caller treats
     * it as consumed; other types return false. Plain messages pass only when groupName equals the
     * current room id as text, for example mRoomId 42 needs groupName "42". Messages carrying
     * "ext" content go to the define-message callback whatever their room.
     */
    public boolean handleMsg(ChatMsgInfo msg, org.jivesoftware.smack.packet.Message xmppMsg) {
        if (msg.messageType == 11) {
            String imExt = getIMext(xmppMsg);
            if (TextUtils.isEmpty(imExt)) {
                if (!TextUtils.isEmpty(msg.groupName) && msg.groupName.equals(String.valueOf(mRoomId))) {
                    handleReceiveMessage(msg, xmppMsg);
                }
            } else {
                //这是定义的XMPPIM消息
                ExtMesBean imMesBean = new ExtMesBean(imExt);
                handleReceiveDefineMessage(imMesBean);
            }
            return true;
        }
        return false;
    }

    /**
     * Delivers only while a live is active (mLiveId is non-zero until leaveRoom resets it) and a
     * listener is set. If senderName is not numeric, the error is printed and uid keeps its
     * default. Nick name and thumbnail come from the "user" extension that
     * createUserExtensionElement attaches on send.
     */
    private void handleReceiveMessage(ChatMsgInfo msg, org.jivesoftware.smack.packet.Message xmppMsg) {
        if (mLiveId != 0) {
            if (mMessageListener != null) {
                IMSendUserBean imSendUserBean = new IMSendUserBean();
                MyExtensionElement userExtensionElement = XmppUtils.getMyExtensionElement(xmppMsg.getExtensions(), "user");
                try {
                    imSendUserBean.uid = Long.parseLong(msg.senderName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (userExtensionElement != null) {
                    imSendUserBean.nick_name = userExtensionElement.getAttrValue("nick_name");
                    imSendUserBean.avatar_thumb = userExtensionElement.getAttrValue("avatar_thumb");
                }
                mMessageListener.onIMReceiveMessage(msg, imSendUserBean);
            }
        }
    }

    private void handleReceiveDefineMessage(ExtMesBean imMesBean) {
        if (mLiveId != 0) {
            if (mMessageListener != null) {
                mMessageListener.onIMReceiveDefineMessage(imMesBean);
            }
        }
    }

    /**
     * An empty result marks an ordinary chat message.
     */
    private static String getIMext(org.jivesoftware.smack.packet.Message xmppMsg) {
        return MyExtensionElement.getContent(xmppMsg.getExtensions(), XMPP_IM_MESSAGE_EXT);
    }

    /**
     * Used only for wait/notify between sendMessage, the login handler and the sender thread.
     */
    private final Object sendMsgLock = new Object();
    /**
     * Shared between caller threads and the sender thread, hence the concurrent queue.
     */
    private final ConcurrentLinkedQueue<String> sendMsgs = new ConcurrentLinkedQueue<>();

    /**
     * Empty text is ignored. When the network is down, the failure tip is shown but the text is
     * still queued, so it goes out once the thread manages to connect. notifyAll cuts short the
     * thread's two-second wait.
     */
    public void sendMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (!TcpClient.isNetConnected(mContext)) {
            showMessage(mContext.getString(R.string.tips_msg_send_fail));
        }
        sendMsgs.add(msg);
        synchronized (sendMsgLock) {
            sendMsgLock.notifyAll();
        }
    }

    /**
     * currentSendMsg holds a message whose send failed, so it is retried before anything new is
     * polled and the order is kept.
     */
    private class SendMsgThread extends Thread {
        private XMPPConnection mXmpp;
        private String mXmppHost;
        private String currentSendMsg = null;

        private boolean checkXmppInstance() {
            if (mXmpp != null) {
                return true;
            }
            // Passing msgHandler lets a login-success message on it wake this thread.
            mXmpp = ChatUtils.getXMPPConnection(mContext, msgHandler);
            return mXmpp != null;
        }

        /**
         * The host is read once, after a connection exists, and then reused to build the room
         * address.
         */
        private void checkXmppHost() {
            if (TextUtils.isEmpty(mXmppHost)) {
                if (mXmpp != null) {
                    mXmppHost = ChatUtils.getXMPPHost();
                }
            }
        }

        /**
         * Connects if needed, logs in with the uid as user name, and announces available presence.
         * Any XMPP, Smack or IO failure is printed and gives false, so the send loop breaks and
         * tries again after the wait.
         */
        private boolean checkXmppConnect() {
            if (mXmpp == null) {
                return false;
            }
            if (mXmpp.isConnected() && mXmpp.isAuthenticated()) {
                return true;
            } else {
                try {
                    if (!mXmpp.isConnected()) {
                        mXmpp.connect();
                    }
                    mXmpp.login(String.valueOf(mUID), "123456", "");
                    //登陆成功后发送一个可用状态的出席信息
                    Presence presence = new Presence(Presence.Type.available);
                    mXmpp.sendPacket(presence);
                    return true;
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        private String getTargetName() {
            // For example, room 42 gives "42@conference." followed by the host.
            return mRoomId + "@conference." + mXmppHost;
        }

        //发送成功返回null，失败时返回未发出的消息
        private String sendXmppMsg(String msg) {
            // The message is tagged with cg_cmd_msg_type 11 and the sender's user extension. Only
            // NotConnectedException is caught, and it returns msg so the text is kept for retry.
            if (TextUtils.isEmpty(msg)) {
                return null;
            }
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(getTargetName(),
                    org.jivesoftware.smack.packet.Message.Type.groupchat);
            message.addExtension(new MyExtensionElement("cg_cmd_msg_type",
                    String.valueOf(11)));
            message.setFrom(mXmpp.getUser());
            message.setBody(msg);
            MyExtensionElement userExtensionElement = XmppUtils.createUserExtensionElement(baseData);
            message.addExtension(userExtensionElement);
            try {
                mXmpp.sendPacket(message);
                //消息发送成功
                return null;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                return msg;
            }
        }

        @Override
        public void run() {
            checkXmppInstance();
            // Runs until interrupted or until leaveRoom clears mInRoom. Each pass drains the
            // queue, then waits.
            while (!interrupted() && mInRoom.get() == true) {
                // A pending failed message is tried first. Otherwise poll gives null on an empty
                // queue, which ends the inner loop.
                while (!TextUtils.isEmpty(currentSendMsg) || !TextUtils.isEmpty(currentSendMsg = sendMsgs.poll())) {
                    // Each break leaves currentSendMsg set, so that message is the first one tried
                    // on the next pass.
                    if (!checkXmppInstance()) {
                        break;
                    }
                    checkXmppHost();
                    if (!checkXmppConnect()) {
                        break;
                    }
                    currentSendMsg = sendXmppMsg(currentSendMsg);
                    if (!TextUtils.isEmpty(currentSendMsg)) {
                        //消息发送失败，需延迟下次处理
                        break;
                    }
                }
                synchronized (sendMsgLock) {
                    try {
                        // The wait is bounded, so failed sends are retried about every two seconds
                        // even if nothing calls notify.
                        sendMsgLock.wait(2 * 1000l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        //保留中断标记，使循环结束
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    private SendMsgThread sendMsgThread;
    /**
     * Set and read across threads; it is the outer loop's run condition.
     */
    private final AtomicBoolean mInRoom = new AtomicBoolean(false);
    private onIMReceiveMessageListener mMessageListener;

    /**
     * All state is stored before the new thread starts, and mInRoom is true first, so the thread's
     * loop runs. Any previous sender thread is interrupted and replaced rather than reused.
     */
    public void enterRoom(int liveId, long roomId, onIMReceiveMessageListener gIMmessageListener, boolean onLineCourse) {
        mInRoom.set(true);
        mLiveId = liveId;
        mRoomId = roomId;
        mMessageListener = gIMmessageListener;
        this.onLineCourse = onLineCourse;
        if (onLineCourse) {
            enterLive(liveId, true);
        }
        if (sendMsgThread != null) {
            sendMsgThread.interrupt();
        }
        sendMsgThread = new SendMsgThread();
        sendMsgThread.start();
    }

    /**
     * quitLive must run before mLiveId is reset, because it skips a zero id. Clearing the listener
     * makes handleReceive* drop later messages.
     */
    public void leaveRoom() {
        mInRoom.set(false);
        mMessageListener = null;
        quitLive(mLiveId, true);
        mLiveId = 0;
        if (sendMsgThread != null) {
            sendMsgThread.interrupt();
            sendMsgThread = null;
        }
    }

    /**
     * Sends ENTER_LIVE with {"live_id": liveid}. On a transport failure or res <= 0 it retries
     * once, since the retry passes _continue false. The reason is shown only in debug mode.
     */
    private void enterLive(final int liveid, final boolean _continue) {
        if (!onLineCourse) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("live_id", liveid);
            HostImpl.getHostInterface(mContext).startTcp(25, Sub_Live.ENTER_LIVE, object.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    if (object.optInt("res") <= 0) {
                                        if (_continue) {
                                            enterLive(liveid, false);
                                        }
                                        if (EduYunClientApp.getInstance(context).isDebug()) {
                                            showMessage(object.optString("reason"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (_continue) {
                                    enterLive(liveid, false);
                                }
                                if (EduYunClientApp.getInstance(context).isDebug()) {
                                    showMessage(result.getContent());
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void quitLive(final int liveid, final boolean _continue) {
        // After a first leaveRoom, mLiveId is 0, so a second leave or release sends nothing.
        if (!onLineCourse || liveid == 0) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("live_id", liveid);
            HostImpl.getHostInterface(mContext).startTcp(25, Sub_Live.QUIT_LIVE, object.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    if (object.optInt("res") <= 0) {
                                        if (_continue) {
                                            quitLive(liveid, false);
                                        }
                                        if (EduYunClientApp.getInstance(context).isDebug()) {
                                            showMessage(object.optString("reason"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (_continue) {
                                    quitLive(liveid, false);
                                }
                                if (EduYunClientApp.getInstance(context).isDebug()) {
                                    showMessage(result.getContent());
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMessage(String msg) {
        EduYunClientApp.getInstance(mContext).showMessage(msg);
    }

    /**
     * Runs on the main looper. A login-success state message wakes the sender thread so queued
     * text goes out without waiting for the timeout.
     */
    private Handler msgHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //登录成功后唤醒发送线程
            if (msg.what == ChatUtils.CONNECT_STATE &&
                    msg.arg1 == ChatUtils.LOGIN_SUCCESS) {
                synchronized (sendMsgLock) {
                    sendMsgLock.notifyAll();
                }
            }
        }
    };

}
