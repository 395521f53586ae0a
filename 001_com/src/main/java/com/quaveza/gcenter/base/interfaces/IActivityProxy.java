package com.quaveza.gcenter.base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The lifecycle of a host activity, handed to an object that draws and drives the page.
 */
public interface IActivityProxy {
    /**
     * Every call passes the host activity, so a page reaches its views and intent through that
     * argument.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed(Activity activity);

    /**
     * Return true when the key was consumed; the host then skips its own handling.
     */
    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);
}
