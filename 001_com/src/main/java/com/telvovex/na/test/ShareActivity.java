/*
 * Screen that builds share requests for the game SDK and reports each outcome as a toast. Two
 * buttons set shareTarget to 1 or 2, and every later request carries that value. The other buttons
 * each build a GCShareObj with a type code, fixed text and a link, then pass it to doShare. The
 * picture can be a network image, the image picked from the gallery, a QR-style image, a main
 * image with a child image, or nothing. A gallery pick starts with an ACTION_PICK intent and ends
 * in onActivityResult, which decodes the file into localBitmap and its preview.
 */
package com.telvovex.na.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvovex.na.test.utils.Uri2PathUtil;
import com.norvarel.framework.core.utils.ActivityUtil;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.interfaces.IShareCallBack;
import com.quaveza.gcenter.sdk.share.GCChildPic;
import com.quaveza.gcenter.sdk.share.GCPic;
import com.quaveza.gcenter.sdk.share.GCShareObj;
import com.quaveza.gcenter.sdk.utils.GCBitmapUtils;
import com.yx.hlxq.game.R;

import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "ShareActivity";
    /**
     * Stays null until a gallery image decodes, so sharing the local image before picking one
     * builds its GCPic from null.
     */
    private Bitmap localBitmap = null;
    /**
     * Image addresses for the share buttons: net, QR, main and child feed the picture shares, and
     * iconUrl feeds the link and text shares.
     */
    private String netImgUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1587886605852&di=dbdf158c35489be238c08401f2f6355f&imgtype=0&src=http%3A%2F%2Fc.hiphotos.baidu.com%2Fzhidao%2Fpic%2Fitem%2Fd009b3de9c82d1587e249850820a19d8bd3e42a9.jpg";
    private String netImgUrlQR = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1587894832613&di=bccb486061a64b83a3649e2db9787af3&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201706%2F16%2F20170616095348_Z4r3s.jpeg";
    private String netImgUrlMain = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1587894860509&di=93207a6e5c87de3b3a67d82d41281891&imgtype=0&src=http%3A%2F%2Fimg0.imgtn.bdimg.com%2Fit%2Fu%3D268442375%2C2955567300%26fm%3D214%26gp%3D0.jpg";
    private String netImgUrlChild = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1587894933178&di=b4abd429d9b7f87e36fa73b9d8165629&imgtype=0&src=http%3A%2F%2Fpic1.win4000.com%2Fwallpaper%2F2018-12-15%2F5c14703c171a3.jpg";
    private String iconUrl = "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3230599389,1183928750&fm=26&gp=0.jpg";

    // 1: 微信, 2: 朋友圈
    private int shareTarget = 1;


    private ImageView ivLocal;
    private Button btWx;
    private Button btPyq;


    /**
     * onActivityResult matches this code to recognise the gallery result and ignores any other
     * code.
     */
    private static final int REQUEST_IMG_FROM_GALLERY = 1901;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ivLocal = findViewById(R.id.iv_share_local);
        // These views are looked up only into locals, so nothing in this class updates them later;
        // only ivLocal is kept.
        ImageView ivNet = findViewById(R.id.iv_share_net);
        ImageView ivNetQr = findViewById(R.id.iv_share_net_qr);
        ImageView ivMain = findViewById(R.id.iv_share_com_main);
        ImageView ivChild = findViewById(R.id.iv_share_com_child);
        ImageView ivIcon = findViewById(R.id.iv_share_url_icon);


        // This activity listens to every button, and onClick dispatches on the view id.
        findViewById(R.id.bt_select_local).setOnClickListener(this);
        findViewById(R.id.bt_share_net_img).setOnClickListener(this);
        findViewById(R.id.bt_share_local_img).setOnClickListener(this);
        findViewById(R.id.bt_share_net_img_qr).setOnClickListener(this);
        findViewById(R.id.bt_share_net_img_com).setOnClickListener(this);
        findViewById(R.id.bt_share_url).setOnClickListener(this);
        findViewById(R.id.bt_share_text).setOnClickListener(this);

        // Kept as fields because onClick swaps their backgrounds to show which target is selected.
        btWx = findViewById(R.id.bt_type_wx);
        btPyq = findViewById(R.id.bt_type_pyq);
        btWx.setOnClickListener(this);
        btPyq.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Choosing a target only changes state and colours; it takes effect when the next share
        // request below is built.
        if (id == R.id.bt_type_wx) {
            shareTarget = 1;
            // This gray color comes from the com.telmenia.demo R class, not the app's own R.
            btPyq.setBackgroundResource(com.telmenia.demo.R.color.gc_color_bg_gray);
            btWx.setBackgroundResource(R.color.colorPrimaryDark);
        } else if (id == R.id.bt_type_pyq) {
            shareTarget = 2;
            btPyq.setBackgroundResource(R.color.colorPrimaryDark);
            btWx.setBackgroundResource(com.telmenia.demo.R.color.gc_color_bg_gray);
        } else if (id == R.id.bt_select_local) {
            // The picked image comes back in onActivityResult under REQUEST_IMG_FROM_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMG_FROM_GALLERY);
        } else if (id == R.id.bt_share_net_img) {
            // Type code 0 with one picture given by URL; the local-bitmap and composite shares
            // also use 0 and differ only in how the GCPic is built.
            GCShareObj gcShareObj = new GCShareObj(0);
            gcShareObj.title = "活动分享";
            gcShareObj.desc = "活动分享内容";
            gcShareObj.iconUrl = "";
            gcShareObj.link = "https://www.baidu.com";
            // shareTarget is read at click time, so the last target button pressed decides where
            // this goes.
            gcShareObj.target = shareTarget;
            ArrayList<GCPic> pics = new ArrayList<>();
            GCPic gcPic = new GCPic(netImgUrl);
            pics.add(gcPic);
            gcShareObj.pics = pics;

            doShare(gcShareObj, "1");
        } else if (id == R.id.bt_share_local_img) {
            GCShareObj gcShareObj = new GCShareObj(0);
            gcShareObj.title = "活动分享";
            gcShareObj.desc = "活动分享内容";
            gcShareObj.iconUrl = "";
            gcShareObj.link = "https://www.baidu.com";
            gcShareObj.target = shareTarget;
            ArrayList<GCPic> pics = new ArrayList<>();
            // Uses the bitmap left by the last successful gallery pick, which may still be null.
            GCPic gcPic = new GCPic(localBitmap);
            pics.add(gcPic);
            gcShareObj.pics = pics;

            doShare(gcShareObj, "2");

        } else if (id == R.id.bt_share_net_img_qr) {
            // Type code 4 with a picture built from an image URL, a second URL and three numbers,
            // all passed to GCPic unchanged.
            GCShareObj gcShareObj = new GCShareObj(4);
            gcShareObj.title = "活动分享";
            gcShareObj.desc = "活动分享内容";
            gcShareObj.iconUrl = "";
            gcShareObj.link = "https://www.baidu.com";
            gcShareObj.target = shareTarget;
            ArrayList<GCPic> pics = new ArrayList<>();
            GCPic gcPic = new GCPic(netImgUrlQR, "https://www.baidu.com/", 100, 100, 300);
            pics.add(gcPic);
            gcShareObj.pics = pics;

            doShare(gcShareObj, "3");

        } else if (id == R.id.bt_share_net_img_com) {
            GCShareObj gcShareObj = new GCShareObj(0);
            gcShareObj.title = "活动分享";
            gcShareObj.desc = "活动分享内容";
            gcShareObj.iconUrl = "";
            gcShareObj.link = "https://www.baidu.com";
            gcShareObj.target = shareTarget;
            ArrayList<GCPic> pics = new ArrayList<>();
            // 图片集
            ArrayList<GCChildPic> gcChildPics = new ArrayList<>();
            // The child picture's four numbers go to the SDK unchanged, and the child list is
            // attached to the main picture below.
            GCChildPic gcChildPic = new GCChildPic(netImgUrlChild, 100, 200, 500, 700);
            gcChildPics.add(gcChildPic);

            // 主图
            GCPic gcPic = new GCPic(netImgUrlMain, gcChildPics);
            pics.add(gcPic);
            gcShareObj.pics = pics;

            doShare(gcShareObj, "4");

        } else if (id == R.id.bt_share_url) {
            // Type code 2 carries no pictures, only the icon, title, description and link.
            GCShareObj gcShareObj = new GCShareObj(2);
            gcShareObj.title = "活动分享";
            gcShareObj.desc = "活动分享内容";
            gcShareObj.iconUrl = iconUrl;
            gcShareObj.link = "https://www.baidu.com";
            gcShareObj.target = shareTarget;

            // The index appears in the success toast; the link and text shares pass "4" like the
            // composite share, so their success toasts look the same.
            doShare(gcShareObj, "4");

        } else if (id == R.id.bt_share_text) {
            // Type code 1 with no pictures; the title holds the main text of this share.
            GCShareObj gcShareObj = new GCShareObj(1);
            gcShareObj.title = "活动分享(主体内容写在这里呀)";
            gcShareObj.desc = "活动分享内容";
            gcShareObj.iconUrl = iconUrl;
            gcShareObj.link = "https://www.baidu.com";
            gcShareObj.target = shareTarget;

            doShare(gcShareObj, "4");

        }
    }

    /**
     * Hands the request to the SDK together with this activity, the index and a callback. The
     * index is final so the anonymous callback can capture it.
     */
    private void doShare(GCShareObj gcShareObj, final String index) {
        IShareCallBack shareCallBack = new IShareCallBack() {
            @Override
            public void shareResult(int target, int shareType, String shareId) {
                // The callback may arrive after the screen has closed, so a toast is shown only
                // while ActivityUtil reports the activity still exists.
                if (ActivityUtil.checkActivityExist(ShareActivity.this)) {
                    Toast.makeText(ShareActivity.this, "分享成功：" + index, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void shareError(int target, String msg) {
                if (ActivityUtil.checkActivityExist(ShareActivity.this)) {
                    // A failure toast shows the SDK's message in place of the index.
                    Toast.makeText(ShareActivity.this, "分享失败：" + msg, Toast.LENGTH_SHORT).show();
                }
            }
        };

        GCenterSDK.getInstance().share(this, gcShareObj, index, shareCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled pick that returns no data just fails the
        // null checks below.
        if (requestCode == REQUEST_IMG_FROM_GALLERY) {
            if (data != null) {
                Uri dataUri = data.getData();
                if (dataUri != null) {
                    String dataUriPath = dataUri.getPath();
                    // The URI's own path is only tested for emptiness; Uri2PathUtil supplies the
                    // file path that is actually read.
                    if (!TextUtils.isEmpty(dataUriPath)) {
                        String path = Uri2PathUtil.getRealPathFromUri(this, dataUri);
                        Log.e(TAG, path);
                        File file = new File(path);
                        // If decoding fails, the previous bitmap and its preview stay.
                        Bitmap picked = GCBitmapUtils.decodeFile(file);
                        if (picked != null) {
                            localBitmap = picked;
                            ivLocal.setImageBitmap(localBitmap);
                        }
                    }
                }
            }
        }
    }

}
