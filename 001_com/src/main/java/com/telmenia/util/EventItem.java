package com.telmenia.util;

/**
 * A named event for the game side, such as "app.authorizeFinished" or "ad.videoLoaded", with a
 * status code (see NativeEvent.CODE_*) and a text payload. Marked as type 3.
 */
public class EventItem extends EventBase {
    private String type = "";
    private int code = 0;
    private String data = "";

    public void setInfo(String type, int code, String data) {
        this.type = type;
        this.code = code;
        this.data = data;

        setEventType(3);
    }

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Fields are joined with '#'. Example: type "ad.videoLoaded", code 200 and data "x" give
        // "ad.videoLoaded#200#x".
        return type + "#" + code + "#" + data;
    }
}
