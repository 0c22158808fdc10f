/*
 * Builds outgoing chat messages of text, image, voice, video and share kinds, reports their state
 * to one static listener, and sends them over XMPP. Each public method either reuses a ChatMsgInfo
 * passed in as a resend, moving it to sending or failed, or creates a new one and reports state 0.
 * A message already marked failed is not sent further. Image and voice files go through
 * ChatDownloadFileTask first, and the packet is built in its result callback; voice for an id
 * containing t_ goes to a TCP command instead. setMsgStateChangeListener must be called before any
 * send, since each send method uses the listener without a null check.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ttd.chatdemo.MyExtensionElement;

import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.xmpp.XmppUtils;

public class SendMessageUtil {
    //发送普通消息
    public static void sendTextMessage(Context mContext, String msgbody, String fromgetterid,
                                       boolean isgroup, boolean isOnline, ChatMsgInfo msg,
                                       boolean isStranger) {
        //fromgetterid是对方的ID，如果是群聊消息，则是群聊的ID
        XMPPConnection conn;

        // A non-null msg is a resend. isOnline alone decides between sending (1) and failed (3),
        // and the listener hears that state before any connection is tried.
        if (msg != null){
            if (isOnline) {
                //在线，发送中
                msg.status = 1;
                onSendMsgStateChangeListener.onStateChange(1, msg);//发送状态0新建1发送中2发送成功3发送失败
            } else {
                msg.status = 3;
                onSendMsgStateChangeListener.onStateChange(3, msg);
                //发送失败
            }
        } else {
            // A new text message is filled from the arguments. Its status is settled to 1 or 3
            // before state 0 is reported, so the listener already sees whether it will be sent.
            // When offline, state 0 is the only report it gets.
            msg = new ChatMsgInfo();
            msg.getterName = "" + BaseData.getInstance(mContext).uid;//我自己的ID
            msg.senderName = fromgetterid;
            if (isgroup) {
                msg.groupName = fromgetterid;//群聊天的名称，也是群聊的ID
             }//消息属于群聊的消息
            msg.bSelf = true;//消息属于我自己发出的消息
            msg.status = 1;//发送状态0新建1发送中2发送成功3发送失败
            if (isOnline) {
                //在线，发送中
                msg.status = 1;
            } else {
                msg.status = 3;
                //发送失败
            }
            msg.messageType = 0;//文字消息
            msg.content = msgbody;//将内容保存在ChatMsgInfo的content中
            msg.messageId = System.currentTimeMillis();//messageid保存当前时间
            onSendMsgStateChangeListener.onStateChange(0,msg);//发送状态0新建1发送中2发送成功3发送失败
        }

        // Failed messages stop here. An offline resend has already been reported as 3 above.
        if (msg.status != 3) {
            // A null connection is reported as failure below, and msg.status is left unchanged in
            // that case.
            conn = ChatUtils.getXMPPConnection(mContext, new Handler());
            String targetName = getTargetName(fromgetterid,isgroup);
            if (conn != null) {
                Message.Type messageTyp = Message.Type.chat;
                if (isgroup){
                    messageTyp = Message.Type.groupchat;}
                Message message = new Message(targetName, messageTyp);

                if (!isgroup) {
                    // For a one-to-one stranger chat, the packet carries a tempchat flag and the
                    // element from XmppUtils.createUserExtensionElement. fromgetterid must parse
                    // as a long here. When StrangerChatUtil.isNoForbidUser accepts it, an identity
                    // extension with the value teacher is also added.
                    if (isStranger) {//陌生人临时会话
                        message.addExtension(new MyExtensionElement("tempchat", "1"));
                        message.addExtension(XmppUtils.createUserExtensionElement(mContext));

                        if (StrangerChatUtil
                                .isNoForbidUser(Long.parseLong(fromgetterid))) {
                            message.addExtension(new MyExtensionElement("identity",
                                    "teacher"));
                        }
                    }
                }
                // cg_cmd_msg_type tells the receiver the message kind. This class uses 0 for text,
                // 1 for image, 2 for voice, 3 for share and 9 for web share.
                message.addExtension(new MyExtensionElement("cg_cmd_msg_type",
                        String.valueOf(0)));
                message.setFrom(conn.getUser());
                message.setBody(msg.content);
                try {
                    // State 2 is reported as soon as sendPacket returns. Only the
                    // NotConnectedException path writes a status, 3, back into msg.
                    conn.sendPacket(message);
                    onSendMsgStateChangeListener.onStateChange(2,msg);//发送状态0新建1发送中2发送成功3发送失败
                } catch (SmackException.NotConnectedException e) {
                    msg.status = 3;
                    onSendMsgStateChangeListener.onStateChange(3,msg);//发送状态0新建1发送中2发送成功3发送失败
                    e.printStackTrace();
                }
            } else {
                onSendMsgStateChangeListener.onStateChange(3,msg);//发送状态0新建1发送中2发送成功3发送失败
            }
        }
    }


    //发送图片
    public static void sendImageMessage(final Context mContext, String file_local, final String fromgetterid,
                                        final boolean isgroup, boolean isOnline, final ChatMsgInfo msg,
                                        final boolean isStranger, int chattype) {

        //fromgetterid是对方的ID，如果是群聊消息，则是群聊的ID
        final ChatMsgInfo Imgmsg;
        final XMPPConnection conn;
        // As in sendTextMessage, a passed-in message is a resend, and isOnline moves it to 1 or 3.
        if (msg != null) {
            if (isOnline) {
                //在线，发送中
                msg.status = 1;
                onSendMsgStateChangeListener.onStateChange(1,msg);
            } else {
                msg.status = 3;
                onSendMsgStateChangeListener.onStateChange(3,msg);
                //发送失败
            }
            Imgmsg = msg;
        } else {
            // A new image message keeps the local path in both content and file_local. content is
            // replaced by the task result only after the packet is sent.
            Imgmsg = new ChatMsgInfo();
            Imgmsg.messageId = System.currentTimeMillis();//messageid保存当前时间
            Imgmsg.bSelf = true;//消息属于我自己发出的消息
            Imgmsg.messageType = 1;//图片消息
            Imgmsg.content = file_local;
            Imgmsg.file_local = file_local;//本地文件路径是file_local
            Imgmsg.getterName = "" + BaseData.getInstance(mContext).uid;//我自己的ID
            Imgmsg.senderName = fromgetterid;
            Imgmsg.status = 1;//发送中

            if (!isOnline) {
                //发送失败
                Imgmsg.status = 3;
            }
            if (isgroup) {
                Imgmsg.groupName = fromgetterid;//群聊天的名称，也是群聊的ID
            }
            onSendMsgStateChangeListener.onStateChange(0,Imgmsg);//发送状态0新建1发送中2发送成功3发送失败
        }
        // Nothing is uploaded for a failed message. For a new offline message, the listener has
        // seen only state 0.
        if (Imgmsg.status == 3) {//若已判断没有网络则不进行上传
            return;
        }
        // The connection is fetched before the task starts and captured by the callback. If it is
        // null here, the message fails even when the task returns a result.
        conn = ChatUtils.getXMPPConnection(mContext, new Handler());
        final String mTargetName = getTargetName(fromgetterid,isgroup);

        // 调用文件上传接口，发送数据
        final int finalChattype = chattype;
        // The file path goes to ChatDownloadFileTask with the caller's chattype, and the rest of
        // the send runs in its result callback.
        ChatDownloadFileTask chat_upload_nonblocking = new ChatDownloadFileTask(
                mContext, finalChattype);
        chat_upload_nonblocking.setTaskListener(new ChatDownloadFileTask.TaskListener() {

            @Override
            public void progress(int type, long current, long max) {

            }

            @Override
            public void result(String result) {

                // A null result marks the message failed. Any non-null string is used as the
                // attachment value for the packet.
                if (result == null) {
                    onSendMsgStateChangeListener.onStateChange(3,Imgmsg);//发送状态0新建1发送中2发送成功3发送失败
                } else {
                    if (conn != null) {
                        Message.Type messageTyp = Message.Type.chat;
                        if (isgroup)
                            messageTyp = Message.Type.groupchat;
                        Message message = new Message(mTargetName, messageTyp);
                        if (!isgroup) {
                            if (isStranger) {//陌生人临时会话
                                message.addExtension(new MyExtensionElement("tempchat", "1"));
                                message.addExtension(XmppUtils.createUserExtensionElement(mContext));
                                if (StrangerChatUtil
                                        .isNoForbidUser(Long.parseLong(fromgetterid))) {
                                    message.addExtension(new MyExtensionElement("identity",
                                            "teacher"));
                                }

                            }
                        }

                        message.setFrom(conn.getUser());
                        // The body is the fixed text image. The file reference travels in the
                        // attachment extension holding the task result.
                        message.setBody("image");
                        //------------圖片消息攜帶參數------------
                        message.addExtension(new MyExtensionElement("cg_cmd_msg_type",
                                String.valueOf(1)));
                        // -----------附加圖片攜帶的信息-------------
                        message.addExtension(new MyExtensionElement("attachment", result));

                        try {
                            conn.sendPacket(message);
                            // The packet id is recorded on the message whether or not sending
                            // succeeds, but content switches to the task result only on success.
                            Imgmsg.packetId = message.getPacketID();
                            Imgmsg.content = result;// 將数据保存在content中
                            onSendMsgStateChangeListener.onStateChange(2,Imgmsg);//发送状态0新建1发送中2发送成功3发送失败
                        } catch (SmackException.NotConnectedException e) {
                            Imgmsg.packetId = message.getPacketID();
                            onSendMsgStateChangeListener.onStateChange(3,Imgmsg);//发送状态0新建1发送中2发送成功3发送失败
                            e.printStackTrace();
                        }
                    } else {
                        onSendMsgStateChangeListener.onStateChange(3,Imgmsg);//发送状态0新建1发送中2发送成功3发送失败
                    }
                }

            }
        });
        // The listener is attached before execute, so the callback is in place when the task
        // reports.
        chat_upload_nonblocking.execute(file_local);


    }

    //发送语音
    public static void sendVoiceMessage(final Activity mContext, String file_local, final long audio_time,
                                        final String fromgetterid, final boolean isgroup, boolean isOnline,
                                        ChatMsgInfo msg, final boolean isStranger) {

        //fromgetterid是对方的ID，如果是群聊消息，则是群聊的ID
        final ChatMsgInfo audiomsg;
        final XMPPConnection conn;
        if (msg != null) {
            if (isOnline) {
                //在线，发送中
                msg.status = 1;
                onSendMsgStateChangeListener.onStateChange(1,msg);
            } else {
                msg.status = 3;
                onSendMsgStateChangeListener.onStateChange(3,msg);
                //发送失败
            }
            audiomsg = msg;
        } else {
            // A new voice message stores the duration as text in audioLength: audio_time 5 gives
            // "5". It keeps the local path in content and file_local.
            audiomsg = new ChatMsgInfo();
            audiomsg.bSelf = true;//消息属于我自己发出的消息
            audiomsg.messageType = 2;//语音消息
            audiomsg.messageId = System.currentTimeMillis();//messageid保存当前时间
            audiomsg.content = file_local;
            audiomsg.audioLength = "" + audio_time;//语音时长
            audiomsg.file_local = file_local;//本地文件路径是file_local
            audiomsg.getterName = "" + BaseData.getInstance(mContext).uid;//我自己的ID
            audiomsg.senderName = fromgetterid;
            audiomsg.status = 1;//发送中

            if (!isOnline) {
                //发送失败
                audiomsg.status = 3;
            }
            if (isgroup) {
                audiomsg.groupName = fromgetterid;//群聊天的名称，也是群聊的ID
            }
            onSendMsgStateChangeListener.onStateChange(0,audiomsg);//发送状态0新建1发送中2发送成功3发送失败
        }

        // As with images, a failed message is not uploaded.
        if (audiomsg.status == 3)//若已判断没有网络则不进行上传
            return;
        conn = ChatUtils.getXMPPConnection(mContext, new Handler());
        final String mTargetName = getTargetName(fromgetterid,isgroup);

        // 调用文件上传接口，发送数据
        ChatDownloadFileTask chat_upload_nonblocking = new ChatDownloadFileTask(
                mContext, 0);
        // For an id containing t_, setUploadPath(true) is set on the task before the listener is
        // attached and execute runs.
        if(fromgetterid.contains("t_")){
            chat_upload_nonblocking.setUploadPath(true);
        }
        chat_upload_nonblocking.setTaskListener(new ChatDownloadFileTask.TaskListener() {

            @Override
            public void progress(int type, long current, long max) {

            }

            @Override
            public void result(String result) {
                if (result == null) {
                    onSendMsgStateChangeListener.onStateChange(3,audiomsg);//发送状态0新建1发送中2发送成功3发送失败
                } else {
                    // Ids containing t_ skip XMPP. The task result goes to sendVoiceToWatch, which
                    // reports the final state from a TCP reply.
                    if(fromgetterid.contains("t_")){//发送给手表
                        sendVoiceToWatch(mContext,result,audiomsg);
                    }else if (conn != null) {

                        Message.Type messageTyp = Message.Type.chat;
                        if (isgroup)
                            messageTyp = Message.Type.groupchat;
                        Message message = new Message(mTargetName, messageTyp);
                        if (!isgroup) {
                            if (isStranger) {//陌生人临时会话
                                message.addExtension(new MyExtensionElement("tempchat", "1"));
                                message.addExtension(XmppUtils.createUserExtensionElement(mContext));
                                if (StrangerChatUtil
                                        .isNoForbidUser(Long.parseLong(fromgetterid))) {
                                    message.addExtension(new MyExtensionElement("identity",
                                            "teacher"));
                                }
                            }
                        }
                        message.setFrom(conn.getUser());
                        // The body carries the duration after an audio: prefix, so audio_time 5
                        // gives audio:5. The file reference travels in the attachment extension.
                        message.setBody("audio:" + audio_time);
                        message.addExtension(new MyExtensionElement("cg_cmd_msg_type",
                                String.valueOf(2)));
                        message.addExtension(new MyExtensionElement("attachment", result));
                        try {
                            conn.sendPacket(message);
                            // The packet id is stored on both outcomes. Unlike images, content
                            // keeps the local path after sending.
                            audiomsg.packetId = message.getPacketID();
                            onSendMsgStateChangeListener.onStateChange(2,audiomsg);//发送状态0新建1发送中2发送成功3发送失败
                        } catch (SmackException.NotConnectedException e) {
                            audiomsg.packetId = message.getPacketID();
                            onSendMsgStateChangeListener.onStateChange(3,audiomsg);//发送状态0新建1发送中2发送成功3发送失败
                            e.printStackTrace();
                        }
                    } else {
                        onSendMsgStateChangeListener.onStateChange(3,audiomsg);//发送状态0新建1发送中2发送成功3发送失败
                    }
                }

            }
        });
        chat_upload_nonblocking.execute(file_local);


    }

    //发送语音到手表
    private static void sendVoiceToWatch(final Activity mContext, String result, final ChatMsgInfo msg) {
        // Sends the task result as url, together with the user's uid and an imei taken from
        // msg.senderName, through TCP command 19 with subcommand 1. The reply is handed to the UI
        // thread before the listener is called. If building the JSON or starting the request
        // throws, the catch at the end returns without any state report.
        try {
            JSONObject json = new JSONObject();
            json.put("uid",BaseData.getInstance(mContext).uid);
            // The imei drops the first two characters of senderName and upper-cases the rest, so
            // t_ab12 becomes AB12.
            json.put("imei",msg.senderName.substring(2).toUpperCase(Locale.getDefault()));
            json.put("url",result);
            HostImpl.getHostInterface(mContext).startTcp( 19, 1,
                    json.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, final TcpResult tcpResult) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a successful reply to 19/1 is handled as a result.
                                    // Anything else is reported as failed.
                                    if (tcpResult.isSuccessed()&&tcpResult.getMaincommond()==19&&tcpResult.getSubcommond()==1){
                                        // A successful reply with null content is reported as
                                        // failed as well.
                                        if (tcpResult.isSuccessed()&&tcpResult.getContent()!=null){
                                            // If the content does not parse, res stays 0 and the
                                            // message is reported as failed.
                                            int res=0;
                                            try {
                                                res=new JSONObject(tcpResult.getContent()).optInt("res");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Only res 2 counts as sent. Other values are
                                            // reported as failed.
                                            if (res==2){
                                                onSendMsgStateChangeListener.onStateChange(2,msg);//发送状态0新建1发送中2发送成功3发送失败
                                            } else {
                                                onSendMsgStateChangeListener.onStateChange(3,msg);//发送状态0新建1发送中2发送成功3发送失败
                                            }
                                        }else {
                                            onSendMsgStateChangeListener.onStateChange(3,msg);//发送状态0新建1发送中2发送成功3发送失败
                                        }
                                    } else {
                                        onSendMsgStateChangeListener.onStateChange(3,msg);//发送状态0新建1发送中2发送成功3发送失败
                                    }
                                }
                            });
                        }

                    });
        } catch (Exception e) {
        }
    }
    //发送视频
    public static void sendVideoMessage(final Context mContext, String file_local, String preview, final String fromgetterid,
                                        final boolean isgroup, boolean isOnline, final ChatMsgInfo msg,
                                        final boolean isStranger) {
        //fromgetterid是对方的ID，如果是群聊消息，则是群聊的ID
        final ChatMsgInfo chatmsg;
        // A resend is moved to 1 or 3 by isOnline, as in the other methods.
        if (msg != null) {
            if (isOnline) {
                msg.status = 1;
                onSendMsgStateChangeListener.onStateChange(1, msg);//发送状态0新建1发送中2发送成功3发送失败
            } else {
                msg.status = 3;
                onSendMsgStateChangeListener.onStateChange(3, msg);
            }
            chatmsg = msg;
        } else {
            // A new video message gets a fixed text from string resources as content, plus the
            // local file and preview paths. messageType 4 marks it as video.
            chatmsg = new ChatMsgInfo();
            chatmsg.getterName = "" + BaseData.getInstance(mContext).uid;//我自己的ID
            chatmsg.senderName = fromgetterid;
            if (isgroup) {
                chatmsg.groupName = fromgetterid;
            }//群聊天的名称，也是群聊的ID
            chatmsg.bSelf = true;//消息属于我自己发出的消息
            chatmsg.status = 1;//发送状态0新建1发送中2发送成功3发送失败
            if (!isOnline) {
                //发送失败
                chatmsg.status = 3;
            }
            chatmsg.messageType = 4;//视频消息
            //旧版本客户端显示的不支持提示
            chatmsg.content = mContext.getString(R.string.tips_version_not_support);
            chatmsg.file_local = file_local;//本地文件路径是file_local
            chatmsg.preview = preview;
            chatmsg.messageId = System.currentTimeMillis();//messageid保存当前时间
            onSendMsgStateChangeListener.onStateChange(0, chatmsg);
        }
        // Failed messages stop here. After that the connection is only checked for null, and the
        // rest is left to Chat_Upload_nonblocking.uploadvideo, whose last argument carries
        // isStranger.
        if (chatmsg.status == 3)
            return;
        XMPPConnection connection = ChatUtils.getXMPPConnection(mContext, new Handler());
        if (connection != null) {
            if (isStranger) {
                Chat_Upload_nonblocking.uploadvideo(mContext, chatmsg, true);
            } else
                Chat_Upload_nonblocking.uploadvideo(mContext, chatmsg, false);
        } else {
            onSendMsgStateChangeListener.onStateChange(3,chatmsg);//发送状态0新建1发送中2发送成功3发送失败
        }

    }
    //发送分享消息
    public static void sendShareMessageInfo(Context mContext, ConsultingShareInfo shareInfo, String fromgetterid, boolean isgroup, boolean nonetwork, ChatMsgInfo chatMsgInfo, boolean isStranger) {
        //fromgetterid是对方的ID，如果是群聊消息，则是群聊的ID
        final ChatMsgInfo msg;
        XMPPConnection conn;
        // Here a true nonetwork moves a resend to sending (1) and false moves it to failed (3),
        // the role isOnline has in the other methods.
        if (chatMsgInfo != null) {
            if (nonetwork) {
                //在线，发送中
                chatMsgInfo.status = 1;
                onSendMsgStateChangeListener.onStateChange(1,chatMsgInfo);//发送状态0新建1发送中2发送成功3发送失败
            } else {
                chatMsgInfo.status = 3;
                onSendMsgStateChangeListener.onStateChange(3,chatMsgInfo);//发送状态0新建1发送中2发送成功3发送失败
                //发送失败
            }
            msg = chatMsgInfo;
        } else {
            msg = new ChatMsgInfo();
            msg.messageId = System.currentTimeMillis();
            msg.bSelf = true;//消息属于我自己发出的消息
            msg.getterName = "" + BaseData.getInstance(mContext).uid;
            msg.senderName = fromgetterid;
            if (isgroup) {
                msg.groupName = fromgetterid;//群聊天的名称，也是群聊的ID
            }
            msg.status = 1;//发送状态0新建1发送中2发送成功3发送失败
            if (!nonetwork) {
                //发送失败
                msg.status = 3;
            }
            // isWebShare picks type 9 over 3. The same flag later picks the packet's
            // cg_cmd_msg_type and extension names, so the stored type and the packet agree.
            if (shareInfo.isWebShare){
                msg.messageType = 9;
            }else{
                msg.messageType = 3;//消息类型为分享消息
            }
            msg.content = shareInfo.share_content;//Content为分享的文本
            msg.shareId = shareInfo.share_id;
            msg.shareImg = shareInfo.share_img;
            msg.shareTitle = shareInfo.share_title;
            onSendMsgStateChangeListener.onStateChange(0,msg);
        }
        // Unlike the other methods, a failed message is reported as 3 here before returning, so an
        // offline resend receives state 3 a second time.
        if (msg.status == 3) {
            onSendMsgStateChangeListener.onStateChange(3,msg);//发送状态0新建1发送中2发送成功3发送失败
            return;
        }
        conn = ChatUtils.getXMPPConnection(mContext, new Handler());
        String targetName = getTargetName(fromgetterid,isgroup);
        if (conn != null) {
            Message post = null;
            if (isgroup){
                post = new Message(targetName, Message.Type.groupchat);
            }else{
                post = new Message(targetName, Message.Type.chat);
                if (isStranger) {//陌生人临时会话
                    post.addExtension(new MyExtensionElement("tempchat", "1"));
                    post.addExtension(XmppUtils.createUserExtensionElement(mContext));
                    if (StrangerChatUtil
                            .isNoForbidUser(Long.parseLong(fromgetterid))) {
                        post.addExtension(new MyExtensionElement("identity", "teacher"));
                    }
                }
            }
            // The share text travels as the body and the share title as the XMPP subject.
            post.setFrom(conn.getUser());
            post.setBody(msg.content);
            post.setSubject(msg.shareTitle);
            // shareInfo is read here even for a resend, so it must not be null on either path.
            String cg_cmd_msg_type_indexString = shareInfo.isWebShare?String.valueOf(9):String.valueOf(3);
            post.addExtension(new MyExtensionElement("cg_cmd_msg_type",
                    cg_cmd_msg_type_indexString));//标识
            // Web shares send id, title and image under cg_cmd_web_share_ names. Other shares put
            // the id in isShare and the image in attachment.
            if (shareInfo.isWebShare){
                post.addExtension(new MyExtensionElement("cg_cmd_web_share_id",
                        msg.shareId));
                post.addExtension(new MyExtensionElement("cg_cmd_web_share_title",
                        msg.shareTitle));
                post.addExtension(new MyExtensionElement("cg_cmd_web_share_img",
                        msg.shareImg));
            }else{
                post.addExtension(new MyExtensionElement("isShare",
                        msg.shareId));
                post.addExtension(new MyExtensionElement("attachment",
                        msg.shareImg));
            }
            try {
                conn.sendPacket(post);// 发送消息
                onSendMsgStateChangeListener.onStateChange(2,msg);//发送状态0新建1发送中2发送成功3发送失败
            } catch (SmackException.NotConnectedException e) {
                onSendMsgStateChangeListener.onStateChange(3,msg);//发送状态0新建1发送中2发送成功3发送失败
                e.printStackTrace();
            }
        } else {
            onSendMsgStateChangeListener.onStateChange(3,msg);//发送状态0新建1发送中2发送成功3发送失败
        }

    }

    /**
     * One static listener shared by every send path and async callback. Callbacks read the field
     * when they fire, so a listener set later also receives states for earlier sends still
     * running.
     */
    private static OnSendMsgStateChangeListener onSendMsgStateChangeListener;
    public static void setMsgStateChangeListener(OnSendMsgStateChangeListener onSendMsgStateChangeListener){
        SendMessageUtil.onSendMsgStateChangeListener=onSendMsgStateChangeListener;
    }
    /**
     * Package-private path to the same listener, so other classes in this package can report a
     * state. It has no null check either.
     */
    static void notifyStateChange(int state, ChatMsgInfo msg) {
        onSendMsgStateChangeListener.onStateChange(state, msg);
    }

    public interface OnSendMsgStateChangeListener{
        void onStateChange(int state,ChatMsgInfo msg);//发送状态0新建1发送中2发送成功3发送失败
    }
    /**
     * Group ids get the conference. subdomain of the XMPP host: 42 gives 42@conference. followed
     * by the host. A person id 42 gives 42@ followed by the host.
     */
    private static String getTargetName(String fromgetterid,boolean isgroup){//获取目标的JID
        return isgroup ? fromgetterid + "@conference."
                + ChatUtils.getXMPPHost() : fromgetterid
                + "@"+ ChatUtils.getXMPPHost();
    }
}
