package com.telvovex.na.test;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.yx.hlxq.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.WeChatShareStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = GApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    private ShareActivity activity;

    @Before
    public void setUp() {
        WeChatShareStandIn.get().reset();
        activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button and waits (bounded) for the toast the share ends in. */
    private String tapForToast(int id) throws InterruptedException {
        int before = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        for (int i = 0; i < 1500 && ShadowToast.shownToastCount() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private int colorOf(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void momentsTargetMarksButtonAndSendsTextAndLinkToTimeline() throws Exception {
        int[] buttons = {R.id.bt_share_net_img, R.id.bt_share_local_img, R.id.bt_share_net_img_qr,
                R.id.bt_share_net_img_com, R.id.bt_share_url, R.id.bt_share_text, R.id.bt_select_local,
                R.id.bt_type_wx, R.id.bt_type_pyq};
        for (int id : buttons) {
            assertTrue(activity.findViewById(id).isShown());
        }
        int dark = activity.getColor(R.color.colorPrimaryDark);
        int gray = activity.getColor(R.color.gc_color_bg_gray);

        activity.findViewById(R.id.bt_type_pyq).performClick();
        assertEquals(dark, colorOf(R.id.bt_type_pyq));
        assertEquals(gray, colorOf(R.id.bt_type_wx));

        assertEquals("分享成功：4", tapForToast(R.id.bt_share_text));
        SendMessageToWX.Req req = WeChatShareStandIn.get().getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("活动分享(主体内容写在这里呀)", ((WXTextObject) req.message.mediaObject).text);

        // The link's icon is an internet url that cannot be fetched: the link goes without it.
        assertEquals("分享成功：4", tapForToast(R.id.bt_share_url));
        req = WeChatShareStandIn.get().getLastReq();
        assertEquals("https://www.baidu.com", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNull(req.message.thumbData);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    @Test
    public void pickedImageIsPreviewedAndShared() throws Exception {
        assertEquals("分享失败：checkArgs fail, all arguments are null", tapForToast(R.id.bt_share_local_img));

        Bitmap png = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.GREEN);
        // The picture a gallery holds: made through MediaStore, which gives it its file (_data).
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        png.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        activity.findViewById(R.id.bt_select_local).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        ImageView preview = activity.findViewById(R.id.iv_share_local);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(10, 10));

        // A Uri with an empty path changes nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media")));
        assertSame(shown, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        assertEquals("分享成功：2", tapForToast(R.id.bt_share_local_img));
        Bitmap sent = WeChatShareStandIn.get().getLastImage();
        assertNotNull(sent);
        assertEquals(48, sent.getHeight());
        assertEquals(SendMessageToWX.Req.WXSceneSession, WeChatShareStandIn.get().getLastReq().scene);
    }

    @Test
    public void netImageFailsWithUnreachableHost() throws Exception {
        String toast = tapForToast(R.id.bt_share_net_img);
        assertTrue(toast, toast.startsWith("分享失败：图片下载失败：java.net."));
        assertEquals(0, WeChatShareStandIn.get().getReceivedCount());
    }
}
