package com.brinotia.innotechpush.bean;

import java.io.Serializable;

/**
 * 交给业务方 PushReciver 的消息
 */
public class BrinotiaMessage implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * BrinotiaPushManager fills messageId, title, content and data from PushMessage; custom is not
     * set there.
     */
    private String messageId;
    private String title;
    private String content;
    // 透传内容
    private String data;
    // 自定义参数(json)
    private String custom;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    @Override
    public String toString() {
        return "BrinotiaMessage{messageId=" + messageId + ", title=" + title + ", content=" + content
                + ", data=" + data + ", custom=" + custom + "}";
    }
}
