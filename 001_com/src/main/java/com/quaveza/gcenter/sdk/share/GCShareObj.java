package com.quaveza.gcenter.sdk.share;

import java.util.ArrayList;

/**
 * 分享内容
 */
public class GCShareObj {
    /** 图片分享 */
    public static final int TYPE_IMAGE = 0;
    /** 文本分享 */
    public static final int TYPE_TEXT = 1;
    /** 链接分享 */
    public static final int TYPE_LINK = 2;
    /** 图片 + 二维码分享 */
    public static final int TYPE_IMAGE_QR = 4;

    /** 微信好友 */
    public static final int TARGET_WX = 1;
    /** 朋友圈 */
    public static final int TARGET_PYQ = 2;

    /**
     * Final and set only in the constructor; the constants give 0, 1, 2 and 4, with no type 3.
     */
    public final int type;
    public String title;
    public String desc;
    public String iconUrl;
    public String link;
    /** 1: 微信好友, 2: 朋友圈 */
    public int target = TARGET_WX;
    /**
     * null until the caller sets it.
     */
    public ArrayList<GCPic> pics;

    public GCShareObj(int type) {
        this.type = type;
    }
}
