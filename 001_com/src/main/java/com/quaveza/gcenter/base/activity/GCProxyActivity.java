package com.quaveza.gcenter.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.quaveza.gcenter.base.interfaces.ActivityProxy;

/**
 * The host activity of ProxyActivityManager: every lifecycle step goes to the page kept under the
 * key in its intent. Without a page (for example after the process was rebuilt) it closes itself.
 */
public class GCProxyActivity extends Activity {
    private static final String TAG = "GCenterSdkLog-Proxy";
    private String proxyKey;
    private ActivityProxy proxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is missing when the activity was started without ProxyActivityManager; getProxy
        // treats a null key as no page.
        proxyKey = getIntent() == null ? null : getIntent().getStringExtra(ProxyActivityManager.EXTRA_PROXY_KEY);
        proxy = ProxyActivityManager.get().getProxy(proxyKey);
        // Finishing does not stop the later lifecycle calls, so every other callback checks proxy
        // for null.
        if (proxy == null) {
            Log.e(TAG, "no page for key " + proxyKey + ", finish");
            finish();
            return;
        }
        // Called after super.onCreate, so the page can set its content view on the host.
        proxy.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (proxy != null) {
            proxy.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (proxy != null) {
            proxy.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proxy != null) {
            proxy.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (proxy != null) {
            proxy.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (proxy != null) {
            proxy.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proxy != null) {
            proxy.onDestroy(this);
        }
        // The page is dropped with its host, so a finished page is not kept alive by the manager.
        ProxyActivityManager.get().removeProxy(proxyKey);
        // Cleared so that any callback arriving after destroy does nothing.
        proxy = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (proxy != null) {
            proxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (proxy != null) {
            proxy.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The page adds its state to the same bundle, after the framework has written its own.
        super.onSaveInstanceState(outState);
        if (proxy != null) {
            proxy.onSaveInstanceState(this, outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) {
            proxy.onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (proxy != null) {
            proxy.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * The page decides what back does (the SDK pages finish themselves); without a page the
     * default applies.
     */
    @Override
    public void onBackPressed() {
        if (proxy != null) {
            proxy.onBackPressed(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a consumed key (true) skips the default handling.
        if (proxy != null && proxy.onKeyDown(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
