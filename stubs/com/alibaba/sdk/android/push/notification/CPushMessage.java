// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.notification.CPushMessage); not
// the SDK itself. A pushed message: its id, title and content.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private String messageId;
    private String title;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
