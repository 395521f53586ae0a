package com.quaveza.gcenter.sdk.share;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 分享的一张图片：本地 bitmap 或网络图片地址，可带子图 (GCChildPic) 和二维码 (分享类型 4)。
 */
public class GCPic {
    public Bitmap bitmap;
    public String url;
    public ArrayList<GCChildPic> childPics;
    /** 二维码内容 */
    public String qrContent;
    /** 二维码左上角位置 (主图像素) */
    public int qrX;
    public int qrY;
    /** 二维码边长 (主图像素) */
    public int qrSize;

    /**
     * Each constructor fills one source; the other fields stay null or 0.
     */
    public GCPic(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public GCPic(String url) {
        this.url = url;
    }

    public GCPic(String url, ArrayList<GCChildPic> childPics) {
        this.url = url;
        this.childPics = childPics;
    }

    /**
     * Only this constructor sets qrContent; the others leave it null.
     */
    public GCPic(String url, String qrContent, int qrX, int qrY, int qrSize) {
        this.url = url;
        this.qrContent = qrContent;
        this.qrX = qrX;
        this.qrY = qrY;
        this.qrSize = qrSize;
    }
}
