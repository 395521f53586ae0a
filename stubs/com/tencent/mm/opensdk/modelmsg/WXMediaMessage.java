/*
 * Stand-in for the WeChat Open SDK's WXMediaMessage (com.tencent.mm.opensdk): the message of a
 * share (title, description, thumbnail and one media object).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
        int TYPE_TEXT = 1;
        int TYPE_IMAGE = 2;
        int TYPE_URL = 5;

        int type();

        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
