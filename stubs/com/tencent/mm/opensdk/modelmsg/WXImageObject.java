/*
 * Stand-in for the WeChat Open SDK's WXImageObject (com.tencent.mm.opensdk): an image share; the
 * bitmap is compressed into imageData (PNG here), a null bitmap leaves imageData null.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG here; the WeChat SDK compresses to JPEG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            imageData = out.toByteArray();
        } catch (Exception e) {
            Log.e("WXImageObject", "put bitmap fail: " + e);
        }
    }

    @Override
    public int type() {
        return TYPE_IMAGE;
    }

    @Override
    public boolean checkArgs() {
        return imageData != null && imageData.length > 0 && imageData.length <= 10 * 1024 * 1024;
    }
}
