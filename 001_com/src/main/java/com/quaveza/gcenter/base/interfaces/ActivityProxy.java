package com.quaveza.gcenter.base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Base of the pages that run inside the proxy host activity. Every lifecycle step a page does not
 * override is left to the host: nothing extra happens, and a key press is not consumed.
 */
public abstract class ActivityProxy implements IActivityProxy {

    /**
     * The only step a page must implement; its views are set up here.
     */
    @Override
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Empty by default, so back is swallowed, because the host skips super while a page exists.
     */
    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // false lets the host fall back to the default key handling.
        return false;
    }
}
