/*
 * Main game activity built on the Cocos2d-x activity. onCreate initializes the native bridge and
 * helper modules, copies channel and version data from the manifest to native code, and starts the
 * game-center SDK, whose login callback reports results through EventBus. Most lifecycle, result,
 * intent and permission callbacks call the base class and then forward to Authorize, PayAgent and
 * the SDK, so those modules see the same activity events. A static instance lets other code reach
 * the activity. An optional floating overlay with account and version is added on demand and
 * removed on the next resume when callout is set.
 */
package com.telmenia.demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.authorize.Authorize;
import com.telmenia.pay.PayAgent;
import com.telmenia.speech.SpeechRecorder;
import com.telmenia.util.AdUtil;
import com.telmenia.util.EventItem;
import com.telmenia.util.JNI;
import com.telmenia.util.NativeEvent;
import com.telmenia.util.QQ;
import com.telmenia.util.UUID;
import com.telmenia.util.UpdateAPK;
import com.telmenia.util.WeChat;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.entities.GCUserInfo;
import com.quaveza.gcenter.sdk.interfaces.IGCCallBack;
import com.ypy.eventbus.EventBus;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity  {

    private final String TAG = AppActivity.class.getName();

    /**
     * Assigned in onCreate and not reset in onDestroy, so getInstance returns null only before the
     * first onCreate and otherwise the most recently created activity.
     */
    private static AppActivity instance;
    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the init calls below, so modules started from them can already reach the
        // activity through getInstance.
        instance = this;

        // Runs after super.onCreate because AdUtil.init uses the inherited mFrameLayout, which the
        // Cocos2d-x base class builds there.
        initGameComponents();
        initQutt();

        // 防止设备休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Initializes each helper module with this activity and attaches ads to the inherited frame
     * layout, then copies the udid prefix, channel id and version name from manifest meta-data
     * into the native side.
     */
    private void initGameComponents() {
        UUID.initMiitSdk(this);
        JNI.init(this);
        WeChat.init(this);
        QQ.init(this);
        UpdateAPK.getInstance().init(this);
        Authorize.getInstance().init(this);
        PayAgent.initAgent(this);
        SpeechRecorder.getInstance().init(this);

        AdUtil.init(this,mFrameLayout);

        try
        {
            // The lookup is for this app's own package; if NameNotFoundException is thrown anyway,
            // the catch only logs it and none of the three JNI setters run.
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A missing TELMENIA_CHANNEL key yields 0 and a missing string key yields null, and both
            // are passed on to JNI unchanged; a manifest with no meta-data at all throws
            // NullPointerException, which this catch does not handle.
            int channel = appInfo.metaData.getInt("TELMENIA_CHANNEL");
            String version = appInfo.metaData.getString("TELMENIA_VERNAME");
            //udid 前缀
            String udidPrex = appInfo.metaData.getString("TELMENIA_UDIDPREX");
            JNI.device_setUdidPrex(udidPrex);
            JNI.device_setChannelId(channel);
            JNI.device_setAppVerName(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // JNI.screenOrientation is a mode code: 1 re-requests sensor landscape, 2 requests
        // portrait, and any other value leaves the requested orientation unchanged before the
        // change reaches the base class and the SDK.
        int screenOrientation = JNI.screenOrientation;
        if(screenOrientation == 1)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else if(screenOrientation == 2)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
        GCenterSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This and the following lifecycle hooks call the base class first and only then forward
        // to the modules, in a fixed order per hook.
        Authorize.getInstance().onStart(this);
        GCenterSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Authorize.getInstance().onRestart(this);
        GCenterSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        //如果是通过悬浮框登入游戏，需要移除view
        if(callout){
            // The flag is cleared and both references dropped even when no view was attached, so
            // one resume consumes one overlay request.
            callout = false;
            if(mFloatLayout != null && mWindowManager != null){
                mWindowManager.removeView(mFloatLayout);
            }
            mFloatLayout = null;
            mWindowManager = null;
        }

        Authorize.getInstance().onResume(this);
        PayAgent.onResume(this);

        // When PayAgent sets needResumeAgain, the UI thread is blocked for 1000 ms and the base
        // onResume runs a second time. An interrupt skips that second call, and in both cases the
        // flag is reset so it happens once per request.
        if(PayAgent.needResumeAgain){
            try {
                Thread.sleep(1000);
                super.onResume();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            PayAgent.needResumeAgain = false;
        }
        UpdateAPK.getInstance().onResume();
        GCenterSDK.getInstance().onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Authorize.getInstance().onPause(this);
        PayAgent.onPause(this);
        GCenterSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Authorize.getInstance().onStop(this);
        PayAgent.onStop(this);
        GCenterSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        Authorize.getInstance().onDestroy(this);
        UpdateAPK.getInstance().onDestroy();
        PayAgent.onDestroy(this);
        JNI.onDestroy(this);
        AdUtil.onDestroy();
        GCenterSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        Authorize.getInstance().onNewIntent(this, intent);
        PayAgent.onNewIntent(this, intent);
        GCenterSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ gets the result first, then Authorize, PayAgent and the SDK; each module sees every
        // request code and has to ignore those it did not start.
        QQ.onActivityResult(this, requestCode, resultCode, data);
        Authorize.getInstance().onActivityResult(this, requestCode, resultCode, data);
        PayAgent.onActivityResult(this, requestCode, resultCode, data);
        GCenterSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Authorize.getInstance().onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open web view and consumes the key. Otherwise default handling ends
        // in onBackPressed below, which hands back to the SDK and does not call super, so the
        // activity is not finished by default.
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
            if(JNI.webView_show()){
                JNI.webView_remove();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565，16 位深度缓冲，8 位模板缓冲
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    private WindowManager mWindowManager;
    private LinearLayout mFloatLayout;
    /**
     * Must be set true by whoever calls createFloatView for onResume to remove the overlay;
     * createFloatView itself leaves it unchanged.
     */
    public boolean callout = false;
    /**
     * 创建悬浮窗口
     */
    public void createFloatView(String uid, String version)
    {
        // TYPE_PHONE puts the overlay above other windows and FLAG_NOT_FOCUSABLE leaves key input
        // to the window beneath. WRAP_CONTENT with CENTER gravity and zero offsets centers it at
        // its natural size.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // Taken from the application context, so the view is not part of this activity's window;
        // the reference is kept so onResume can remove the view.
        mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;

        wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        wmParams.gravity = Gravity.CENTER;

        wmParams.x = 0;
        wmParams.y = 0;


        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());

        // Inflated without a parent because the WindowManager params above give it its size and
        // position.
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);

        TextView uidTextview = mFloatLayout.findViewById(R.id.uid);
        uidTextview.setText("游戏账号："+uid);

        TextView versionTextview = mFloatLayout.findViewById(R.id.version);
        versionTextview.setText("游戏版本：V"+ version);

        mWindowManager.addView(mFloatLayout, wmParams);
    }

    /**
     * One-shot: the "createShortcut" preference defaults to true and is set false right after the
     * install broadcast, so later calls return at once. The "duplicate" extra set false asks the
     * launcher not to add a second icon.
     */
    private void createShortCut(){
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        boolean flag = sp.getBoolean("createShortcut", true);
        if (!flag) {
            return;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 快捷方式的动作
        Intent shortcutIntent = new Intent(getApplicationContext(), AppActivity.class);
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(shortcut);
        sp.edit().putBoolean("createShortcut", false).apply();
    }

    private void initQutt() {

        // One callback object serves the whole SDK: init and exit callbacks are empty, logout only
        // logs, and login turns the SDK state into the authorize-finished event.
        IGCCallBack igcCallBack = new IGCCallBack() {
            @Override
            public void initCallBack(int state, String resp) {
            }

            @Override
            public void loginCallBack(int state, String resp, GCUserInfo gcUserInfo) {

                // The raw response is the default payload; only a successful login replaces it
                // with the ticket and platform joined by '|'.
                String ticket = resp;
                // 200 表示关闭了登录界面，以 -200 上报
                int code = state == 200 ? -200 : state;
                // Examples: state 3000 sends CODE_SUCCESS with data such as "ticket|platform", and
                // state 200 sends -200 with resp. 3001, -2000 or any other state is sent with its
                // own value and resp.
                switch (state) {
                    case 3000:
                        Log.i("QuttLoginCallback", "登录成功 :\n" + gcUserInfo.toString() +" " + resp + "\n");
                        ticket = gcUserInfo.ticket + "|" + gcUserInfo.platform;
                        code = NativeEvent.CODE_SUCCESS;
                        break;
                    case 3001:
                        Log.i("QuttLoginCallback", "登录失败");
                        break;
                    case -2000:
                        Log.i("QuttLoginCallback", "未初始化");
                        break;
                    default:
                        Log.i("QuttLoginCallback", "未知错误");
                        break;
                }
                // Sent for every login state, so subscribers get exactly one authorize-finished
                // event per login callback.
                SendMsg(NativeEvent.EVENT_APP_AUTHORIZE_FINISHED, code, ticket);
            }

            @Override
            public void exitCallBack(int state, String s) {


            }

            @Override
            public void logoutCallBack(int state, String s) {
                // 4000 and -2000 are silent and the others only log; no logout state posts an
                // event.
                switch (state) {
                    case -2000:
                    case 4000:
                        break;
                    case 4001:
                        Log.i("QuttLogoutCallBack", "登出失败");
                        break;
                    default:
                        Log.i("QuttLogoutCallBack", "未知错误");
                        break;
                }

            }
        };

        GCenterSDK.getInstance().init(this, igcCallBack);
    }

    @Override
    public void onBackPressed() {
        GCenterSDK.getInstance().onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GCenterSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCenterSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Wraps event name, code and data in an EventItem and posts it to the default EventBus, whose
     * registered subscribers receive it.
     */
    private void SendMsg(String event, int code, String data){
        EventItem item = new EventItem();
        Log.d(TAG, "发送消息：" + event + "#" + data);
        item.setInfo(event, code, data);
        EventBus.getDefault().post(item);
    }
}
