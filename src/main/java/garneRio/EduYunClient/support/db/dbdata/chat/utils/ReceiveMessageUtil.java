package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.data.ReceiveMessageListenerData;

/**
 * Hands each received chat message to the registered screens, on the main thread.
 */
public class ReceiveMessageUtil {
    private static final ReceiveMessageUtil INSTANCE = new ReceiveMessageUtil();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final List<ReceiveMessageListenerData> listeners = new ArrayList<>();

    public static ReceiveMessageUtil getInstance() {
        return INSTANCE;
    }

    public static void addMsgReceiveListener(ReceiveMessageListenerData data) {
        synchronized (INSTANCE.listeners) {
            if (data != null && !INSTANCE.listeners.contains(data))
                INSTANCE.listeners.add(data);
        }
    }

    public static void removeMsgReceiveListener(ReceiveMessageListenerData data) {
        synchronized (INSTANCE.listeners) {
            INSTANCE.listeners.remove(data);
        }
    }

    /** Forgets every registered screen (on sign-out). */
    public void clearChatListener() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Tells every registered screen of msg (null when only the lists changed).
     */
    public static void notifyReceive(final ChatMsgInfo msg, final boolean isUpdate, final boolean isStranger) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                List<ReceiveMessageListenerData> copy;
                synchronized (INSTANCE.listeners) {
                    copy = new ArrayList<>(INSTANCE.listeners);
                }
                for (ReceiveMessageListenerData data : copy) {
                    if (data.listener != null)
                        data.listener.onReceiveMessage(msg, isUpdate, isStranger);
                }
            }
        });
    }

    public interface OnReceiveMessageListener {
        /**
         * @param isUpdate   the shown lists were changed in place
         * @param isStranger the message came from someone who is not a friend
         */
        void onReceiveMessage(ChatMsgInfo msgInfo, boolean isUpdate, boolean isStranger);
    }
}
