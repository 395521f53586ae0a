/*
 * Stand-in for the WeChat app's side of a share (what WeChat does with SendMessageToWX.Req). Plain:
 * it takes the message, keeps it for the run to read back, and answers on the main thread: ERR_OK,
 * or ERR_SENT_FAILED with the reason when the message carries nothing to share (e.g. an image
 * share without image data). On a phone the answer comes back through the app's WXEntryActivity
 * and IWXAPI.handleIntent; here it goes to the handler the app last gave to handleIntent.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

public class WeChatShareStandIn {
    private static final String TAG = "WeChatShareStandIn";
    private static final WeChatShareStandIn INSTANCE = new WeChatShareStandIn();

    private final List<SendMessageToWX.Req> received = new ArrayList<>();

    public static WeChatShareStandIn get() {
        return INSTANCE;
    }

    /** Takes a share request; always answers (through handler) on the main thread. */
    public boolean take(String appId, final SendMessageToWX.Req req, final IWXAPIEventHandler handler) {
        synchronized (this) {
            received.add(req);
        }
        final SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = req.transaction;
        String reason = reasonOf(req);
        if (reason == null) {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
            resp.errStr = reason;
        }
        Log.i(TAG, "share taken: app=" + appId + " scene=" + req.scene + " errCode=" + resp.errCode
                + (reason == null ? "" : " reason=" + reason));
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResp(resp);
                }
            });
        }
        // Returns true even when the message fails the checks and the failure comes only through
        // the handler; the OpenSDK's sendReq returns false for a request that fails checkArgs.
        return true;
    }

    private static String reasonOf(SendMessageToWX.Req req) {
        if (req.message == null || req.message.mediaObject == null) {
            return "checkArgs fail, message is null";
        }
        if (req.message.thumbData != null && req.message.thumbData.length > 64 * 1024) {
            return "checkArgs fail, thumbData is invalid";
        }
        if (!req.message.mediaObject.checkArgs()) {
            return req.message.mediaObject instanceof WXImageObject
                    ? "checkArgs fail, all arguments are null" : "checkArgs fail, content is invalid";
        }
        return null;
    }

    public synchronized SendMessageToWX.Req getLastReq() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    public synchronized int getReceivedCount() {
        return received.size();
    }

    /** The image of the last request, decoded; null when it carried none. */
    public Bitmap getLastImage() {
        SendMessageToWX.Req req = getLastReq();
        if (req == null || req.message == null || !(req.message.mediaObject instanceof WXImageObject)) {
            return null;
        }
        byte[] data = ((WXImageObject) req.message.mediaObject).imageData;
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public synchronized void reset() {
        received.clear();
    }
}
