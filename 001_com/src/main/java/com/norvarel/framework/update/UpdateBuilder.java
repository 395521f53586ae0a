/*
 * Collects the settings for an app update and hands every update action to the UpdateController it
 * creates. The controller keeps a reference to this builder and reads url, params, headers,
 * savePath, iconId and callback when it acts, so setters called after construction still take
 * effect. check() fills in defaults for savePath, saveName and callback before querying, and no
 * other action does. The download target is savePath plus saveName, with the base name of tag as a
 * prefix when tag is set.
 */
package com.norvarel.framework.update;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.update.basic.AbsUpdateResolver;
import com.norvarel.framework.update.download.IUpdateCallback;
import com.norvarel.framework.update.download.UpdateCallback;
import com.norvarel.framework.update.update.UpdateController;

import java.io.File;
import java.util.Map;

public class UpdateBuilder extends AbsUpdateResolver {

    public Context context;
    public Map<String, String> params;
    public String url;
    public Map<String, String> headers;
    public boolean resume = true;
    public String savePath;
    public String saveName;
    public String tag;
    public int iconId;
    /**
     * Static, so the last callback set on any instance is the one every controller uses.
     */
    public static IUpdateCallback callback;
    private UpdateController controller;


    public UpdateBuilder(Context context) {
        checkNotNull(context);
        this.context = context;
        controller = new UpdateController(this);
    }

    public UpdateBuilder url(String url) {
        this.url = url;
        return this;
    }

    public UpdateBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public UpdateBuilder params(Map<String, String> param) {
        this.params = param;
        return this;
    }

    public UpdateBuilder resume(boolean resume) {
        this.resume = resume;
        return this;
    }

    public UpdateBuilder savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public UpdateBuilder saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    /**
     * Not fluent; the controller sets it to the server's version after a check that finds an
     * update.
     */
    public void tag(String tag) {
        this.tag = tag;
    }

    public String getSaveName() {
        // With tag "2.0" and saveName "upgrade.apk" this gives "2.0_upgrade.apk". Tag "a/b" gives
        // "b_upgrade.apk", and an empty tag gives "upgrade.apk".
        return (TextUtils.isEmpty(tag) ? "" : new File(tag).getName() + "_") + saveName;
    }

    public String getFileName() {
        // For example, savePath "/data/files" gives "/data/files/2.0_upgrade.apk".
        return savePath + File.separator + getSaveName();
    }

    public UpdateBuilder icon(int id) {
        this.iconId = id;
        return this;
    }

    public UpdateBuilder callback(IUpdateCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void pause() {

    }

    @Override
    public void check() {
        // Defaults only replace empty values, so explicit settings survive. download, preload and
        // the other actions rely on check having run first to set them.
        if (TextUtils.isEmpty(savePath)) {
            savePath = context.getFilesDir().getAbsolutePath();
        }

        if (TextUtils.isEmpty(saveName)) {
            saveName = "upgrade.apk";
        }

        if (callback == null) {
            callback = new UpdateCallback();
        }

        controller.check(context);
    }

    @Override
    public void download() {
        // false marks this as a user-requested download, so a successful download is installed.
        controller.prepareDownload(context, false);
    }


    @Override
    public void preload() {
        controller.preDownload(context);
    }

    @Override
    public void back() {
        controller.backDownload(context);
    }

    @Override
    public void retry() {
        controller.retry(context);
    }

    @Override
    public void install() {
        controller.install(context);
    }

    @Override
    public void dismissRedDot(String version) {
        controller.onRedDotDismiss(context, version);
    }

    private void checkNotNull(Context context) {
        if (context != null) {
            return;
        }
        throw new IllegalArgumentException("context can't be null");
    }
}
