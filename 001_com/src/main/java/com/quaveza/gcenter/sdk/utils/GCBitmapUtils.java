package com.quaveza.gcenter.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 图片工具：解码本地图片，合成分享图 (子图、二维码)，生成微信缩略图。
 */
public class GCBitmapUtils {
    private static final String TAG = "GCBitmapUtils";
    /** 解码后图片的最长边上限，超过时按 2 的倍数缩小 */
    private static final int MAX_DECODE_SIDE = 2048;

    /**
     * 解码本地图片文件，文件不存在或不是图片时返回 null
     */
    public static Bitmap decodeFile(File file) {
        if (file == null || !file.isFile()) {
            Log.e(TAG, "decodeFile: no file " + file);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so a large image is not loaded just to pick the
        // sample size.
        options.inJustDecodeBounds = true;
        decodeStream(file, options);
        // Non-images and failed reads leave outWidth and outHeight at -1, so both end here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "decodeFile: not an image " + file);
            return null;
        }
        // Example: 5000x3000 gives 5000 > 2048, 2500 > 2048, 1250 ≤ 2048, so sample 4 and about
        // 1250x750.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_DECODE_SIDE);
        options.inJustDecodeBounds = false;
        // The file is opened again because the bounds pass consumed the first stream.
        return decodeStream(file, options);
    }

    private static Bitmap decodeStream(File file, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            // A file removed after the isFile check throws FileNotFoundException here, an
            // IOException, so null is returned.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.e(TAG, "decodeFile: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 解码图片数据，不是图片时返回 null
     */
    public static Bitmap decodeBytes(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass order as decodeFile: bounds first, then the sampled decode.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_DECODE_SIDE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    static int sampleSize(int width, int height, int maxSide) {
        int sample = 1;
        // Integer division: 4096 / 2 = 2048 is not above 2048, so a 4096 side gives sample 2.
        // Powers of two match BitmapFactory's decoder.
        while (Math.max(width, height) / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 复制一张可绘制的图，子图和二维码画在复制品上，原图不变
     */
    public static Bitmap mutableCopy(Bitmap src) {
        // ARGB_8888 and mutable so a Canvas can draw on it; copy returns null when the copy cannot
        // be made.
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * 把 child 缩放到 (x, y, width, height) 画在 canvasBitmap 上
     */
    public static void drawAt(Bitmap canvasBitmap, Bitmap child, int x, int y, int width, int height) {
        if (child == null || width <= 0 || height <= 0) {
            return;
        }
        Canvas canvas = new Canvas(canvasBitmap);
        // FILTER_BITMAP smooths the child while it is scaled to the target rectangle.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The whole child is stretched into the target rectangle; anything outside canvasBitmap is
        // clipped.
        canvas.drawBitmap(child, new Rect(0, 0, child.getWidth(), child.getHeight()),
                new Rect(x, y, x + width, y + height), paint);
    }

    /**
     * 生成边长为 size 的二维码图片 (黑色模块，白色底，含 1 个模块宽的留白)
     */
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8, so non-ASCII content is encoded as such.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // If the content needs more modules than size allows, the matrix, and so the bitmap, is
        // larger than size.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Every pixel is opaque black or opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 微信缩略图：最长边不超过 maxSide 的 JPEG 数据
     */
    public static byte[] thumbBytes(Bitmap src, int maxSide) {
        if (src == null) {
            return null;
        }
        // Capped at 1, so small images are never enlarged; 1000x500 with maxSide 150 gives scale
        // 0.15.
        float scale = Math.min(1f, maxSide / (float) Math.max(src.getWidth(), src.getHeight()));
        // Example above: 150x75. At least 1 keeps very thin images from a 0 side, which
        // createScaledBitmap rejects.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        // May return src itself when the size is unchanged.
        Bitmap thumb = Bitmap.createScaledBitmap(src, w, h, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 85; only the dimensions are bounded here, not the byte length.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // Hence the check: the caller's own bitmap is never recycled.
        if (thumb != src) {
            thumb.recycle();
        }
        return out.toByteArray();
    }
}
