/*
 * Event carrying a URL and a message; setInfo stores both and sets the event type to 2.
 */
package com.telmenia.util;

public class EventWeb extends EventBase {
    private String url = "";
    private String msg = "";

    public void setInfo(String url, String msg) {
        this.url = url;
        this.msg = msg;

        setEventType(2);
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }
}
