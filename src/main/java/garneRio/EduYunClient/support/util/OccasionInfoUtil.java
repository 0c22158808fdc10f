/*
 * Holds one chat message list and one photo list in a single shared instance, so one screen sets a
 * list and the next reads it.
 */
package garneRio.EduYunClient.support.util;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.PhotoBean;

/**
 * Hands lists too large for an intent from one screen to the next it opens.
 */
public class OccasionInfoUtil {
    /**
     * Built when the class loads; every caller gets this object.
     */
    private static final OccasionInfoUtil INSTANCE = new OccasionInfoUtil();
    private List<ChatMsgInfo> messageList;
    private ArrayList<PhotoBean> photoList;

    public static OccasionInfoUtil getInstance() {
        return INSTANCE;
    }

    public List<ChatMsgInfo> getMessageList() {
        return messageList;
    }

    /**
     * Keeps the given reference, not a copy, until it is replaced; the getters never clear it.
     */
    public void setMessageList(List<ChatMsgInfo> messageList) {
        this.messageList = messageList;
    }

    public ArrayList<PhotoBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<PhotoBean> photoList) {
        this.photoList = photoList;
    }
}
