/*
 * Stand-in for the vivo push SDK's UPSNotificationMessage (obfuscated name d.b): a clicked
 * notification's id, title, content, skip content and custom params.
 */
package com.vivo.push.d;

import java.io.Serializable;
import java.util.Map;

public class b implements Serializable {
    private final long msgId;
    private final String title;
    private final String content;
    private final String skipContent;
    private final Map<String, String> params;

    public b(long msgId, String title, String content, String skipContent, Map<String, String> params) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.skipContent = skipContent;
        this.params = params;
    }

    /** getMsgId */
    public long f() {
        return msgId;
    }

    /** getTitle */
    public String q() {
        return title;
    }

    /** getContent */
    public String i() {
        return content;
    }

    /** getSkipContent */
    public String o() {
        return skipContent;
    }

    /** getParams */
    public Map<String, String> t() {
        return params;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{msgId=" + msgId + ", title=" + title + ", content=" + content + "}";
    }
}
