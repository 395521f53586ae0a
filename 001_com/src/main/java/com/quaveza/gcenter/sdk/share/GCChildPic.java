package com.quaveza.gcenter.sdk.share;

/**
 * 画在主图上的子图：图片地址，左上角位置 (x, y) 和大小 (width, height)，单位为主图像素。
 */
public class GCChildPic {
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * No checks; GCBitmapUtils.drawAt draws nothing when width or height is 0 or less.
     */
    public GCChildPic(String url, int x, int y, int width, int height) {
        this.url = url;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
