package com.quaveza.gcenter.common.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.interfaces.IShareCallBack;
import com.quaveza.gcenter.sdk.share.GCChildPic;
import com.quaveza.gcenter.sdk.share.GCPic;
import com.quaveza.gcenter.sdk.share.GCShareObj;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvovex.na.test.GApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;

import standin.WeChatShareStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * NATIVE graphics gives bitmaps real pixels and real PNG coding. The getPixel checks and QR
 * decoding depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GCShareManagerTest {
    private HttpServer server;
    private String base;
    private Activity activity;
    private String result;

    /**
     * Every share ends in exactly one of these callbacks. The tests set result back to null before
     * each new share.
     */
    private final IShareCallBack callBack = new IShareCallBack() {
        @Override
        public void shareResult(int target, int shareType, String shareId) {
            result = "ok:" + target + ":" + shareType + ":" + shareId;
        }

        @Override
        public void shareError(int target, String msg) {
            result = "error:" + target + ":" + msg;
        }
    };

    private static byte[] png(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws IOException {
        final HashMap<String, byte[]> images = new HashMap<>();
        images.put("/img/main.png", png(200, 200, Color.RED));
        images.put("/img/child.png", png(10, 10, Color.BLUE));
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = images.get(exchange.getRequestURI().getPath());
                // Unknown paths answer 404 with no body (length -1). The failed-child test depends
                // on this.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
        WeChatShareStandIn.get().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        result = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * This polls up to 1000 × 10 ms ≈ 10 s. On timeout it returns null, so the caller's
     * assertEquals fails and shows null.
     */
    private String awaitResult() throws InterruptedException {
        for (int i = 0; i < 1000 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result;
    }

    /**
     * Only the size × size square at (x, y) is decoded. QRCodeReader throws if no code is found
     * there, so this checks placement as well as content.
     */
    private static String decodeQr(Bitmap bitmap, int x, int y, int size) throws Exception {
        int[] pixels = new int[size * size];
        bitmap.getPixels(pixels, 0, size, x, y, size, size);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)));
        return new QRCodeReader().decode(image).getText();
    }

    @Test
    public void sdkShareComposesChildPicturesAndQr() throws Exception {
        GCShareObj obj = new GCShareObj(GCShareObj.TYPE_IMAGE);
        ArrayList<GCChildPic> children = new ArrayList<>();
        // The pixel checks below show the child drawn at x 20, y 30 and stretched from 10×10 to
        // 50×40. That covers x 20–69 and y 30–69: (68, 68) is blue, while (72, 72) and (19, 29)
        // stay red.
        children.add(new GCChildPic(base + "child.png", 20, 30, 50, 40));
        obj.pics = new ArrayList<>();
        obj.pics.add(new GCPic(base + "main.png", children));
        GCenterSDK.getInstance().share(activity, obj, "7", callBack);
        // The share id passed in ("7") comes back as the callback's third field.
        assertEquals("ok:1:0:7", awaitResult());
        Bitmap sent = WeChatShareStandIn.get().getLastImage();
        assertEquals(Color.BLUE, sent.getPixel(21, 31));
        assertEquals(Color.BLUE, sent.getPixel(68, 68));
        assertEquals(Color.RED, sent.getPixel(72, 72));
        assertEquals(Color.RED, sent.getPixel(19, 29));

        result = null;
        HashMap<String, String> ext = new HashMap<>();
        ext.put("target", "2");
        ext.put("channel_id", "9");
        ext.put("qr_x", "40");
        ext.put("qr_y", "60");
        ext.put("qr_size", "120");
        GCenterSDK.getInstance().share(activity, base + "main.png", "https://example.com/s?id=1", ext, callBack);
        assertEquals("ok:2:4:9", awaitResult());
        SendMessageToWX.Req req = WeChatShareStandIn.get().getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        sent = WeChatShareStandIn.get().getLastImage();
        assertEquals("https://example.com/s?id=1", decodeQr(sent, 40, 60, 120));
        // The QR code spans x 40–159 and y 60–179. (30, 50) and (165, 185) lie just outside it and
        // must stay red.
        assertEquals(Color.RED, sent.getPixel(30, 50));
        assertEquals(Color.RED, sent.getPixel(165, 185));
    }

    @Test
    public void qrOnlyForTypeFourAndDefaultsToBottomRightQuarter() throws Exception {
        Bitmap main = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        main.eraseColor(Color.RED);
        GCPic pic = new GCPic(main);
        pic.qrContent = "gc-qr";
        // -1 for qrX and qrY asks for the default spot. The numbers are worked in the comment
        // below.
        pic.qrX = -1;
        pic.qrY = -1;
        GCShareManager manager = GCShareManager.getInstance();
        // Without the QR flag, the very same bitmap comes back untouched even though qrContent is
        // set.
        assertSame(main, manager.composePic(pic, false));

        Bitmap composed = manager.composePic(pic, true);
        // size = 160 / 4 = 40, margin = 5: at (155, 115)
        assertEquals("gc-qr", decodeQr(composed, 155, 115, 40));
        // (150, 110) is 5 pixels up and left of the code's corner, inside the margin.
        assertEquals(Color.RED, composed.getPixel(150, 110));
        // The input bitmap keeps its own pixels, so the QR code is drawn on a new bitmap.
        assertEquals(Color.RED, main.getPixel(170, 130));
    }

    @Test
    public void failedChildFetchEndsInErrorAndNothingReachesWeChat() throws Exception {
        GCShareObj obj = new GCShareObj(GCShareObj.TYPE_IMAGE);
        ArrayList<GCChildPic> children = new ArrayList<>();
        children.add(new GCChildPic(base + "missing.png", 0, 0, 10, 10));
        obj.pics = new ArrayList<>();
        obj.pics.add(new GCPic(base + "main.png", children));
        GCShareManager.getInstance().share(activity, obj, "3", callBack);
        // One missing child fails the whole share. The message carries the HTTP status and the
        // URL.
        assertEquals("error:1:图片下载失败：HTTP 404 " + base + "missing.png", awaitResult());
        assertEquals(0, WeChatShareStandIn.get().getReceivedCount());

        result = null;
        obj = new GCShareObj(GCShareObj.TYPE_IMAGE);
        // An object with no pics fails with the object's own target in the error.
        obj.target = 2;
        GCShareManager.getInstance().share(activity, obj, "3", callBack);
        assertEquals("error:2:分享图片为空", awaitResult());
    }
}
