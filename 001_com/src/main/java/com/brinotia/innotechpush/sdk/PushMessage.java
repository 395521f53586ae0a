package com.brinotia.innotechpush.sdk;

import java.io.Serializable;

/**
 * 长连接下发的消息（登录回包中的离线消息 cmd 1 与推送 cmd 4 的 json）
 */
public class PushMessage implements Serializable {
    /**
     * Sent between processes as a Serializable intent extra keyed by the class simple name.
     * Renaming the class changes that key.
     */
    private static final long serialVersionUID = 1L;

    // 消息所属应用
    private int appId;
    private String msg_id;
    private String title;
    private String content;
    // 透传内容，根据业务自行约定
    private String transmission;
    // 1 透传，不展示通知
    private int pass_through;
    // 离线消息（登录回包中带下来的）
    private boolean isOffLineMsg;

    /**
     * Compared with BRINOTIA_APP_ID in BrinotiaPushManager, and messages with another id are
     * dropped. It is 0 when never set.
     */
    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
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

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    /**
     * Only 1 means pass-through; 0 or any other value is delivered as a notification.
     */
    public int getPass_through() {
        return pass_through;
    }

    public void setPass_through(int pass_through) {
        this.pass_through = pass_through;
    }

    public boolean isOffLineMsg() {
        return isOffLineMsg;
    }

    public void setOffLineMsg(boolean offLineMsg) {
        isOffLineMsg = offLineMsg;
    }

    @Override
    public String toString() {
        return "PushMessage{appId=" + appId + ", msg_id=" + msg_id + ", title=" + title + ", offline=" + isOffLineMsg + "}";
    }
}
