package com.norvarel.framework.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norvarel.framework.core.security.MD5Utils;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.update.download.IUpdateCallback;
import com.norvarel.framework.update.exception.DownloadFileMd5CheckException;
import com.norvarel.framework.update.update.model.UpdateDataItem;
import com.telmenia.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.UpdateServer;

/** The update library against the update server stand-in (a library: plain Application host). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateBuilderTest {

    /**
     * 100 KiB is 102400 bytes. The fixed seed 19 gives the same bytes every run, so file sizes and
     * MD5s are stable.
     */
    static final byte[] APK = new byte[100 * 1024];

    static {
        new Random(19).nextBytes(APK);
    }

    /** Records what the library reports. */
    static class Recorder implements IUpdateCallback {
        final List<String> checks = new ArrayList<>();
        final List<ProgressUpdateEvent> progress = new ArrayList<>();
        UpdateDataItem item;
        String path;
        Throwable failed;
        /**
         * Stays -1 until onInstall runs.
         */
        int notificationsAtInstall = -1;
        Context context;

        public void onCheck(boolean needUpdate, boolean needDownload, UpdateDataItem item, String msg, boolean isBack) {
            this.item = item;
            checks.add(needUpdate + "," + needDownload + "," + (item == null ? null : item.version) + ",'" + msg + "'," + isBack);
        }

        public void onProgress(ProgressUpdateEvent event) {
            progress.add(event);
        }

        public void onSuccess(String path) {
            this.path = path;
        }

        public void onFailed(Throwable e, boolean preload, boolean back) {
            failed = e;
        }

        public void onInstall() {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationsAtInstall = shadowOf(nm).size();
        }
    }

    private Application app;
    private UpdateServer server;
    private Recorder cb;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = UpdateServer.get();
        server.start();
        server.reset();
        // The server offers version 1.2.0 with code "120". Any current version below it should get
        // an update.
        server.setPackage("1.2.0", "120", APK);
        cb = new Recorder();
        cb.context = app;
    }

    private UpdateBuilder builder(String url, String currentVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("version", currentVersion);
        return new UpdateBuilder(app).url(url).params(params).callback(cb);
    }

    private void awaitDownload() throws InterruptedException {
        // Up to 500 rounds of 10 ms gives 5 s. The main looper is idled so callbacks posted there
        // are delivered.
        for (int i = 0; i < 500 && cb.path == null && cb.failed == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("download finished", cb.path != null || cb.failed != null);
    }

    @Test
    public void example_checkDownloadInstall() throws Exception {
        // The README example.
        String checkUrl = Util.getSDKConfigForKey(app, "UPDATE_SERVER_URL") + "/update/check";
        UpdateBuilder builder = builder(checkUrl, "1.0.0");
        builder.check();
        // The fields are needUpdate, needDownload, item version, message and isBack.
        assertEquals("[true,true,1.2.0,'',false]", cb.checks.toString());
        builder.download();
        awaitDownload();

        System.out.println("update example: onCheck" + cb.checks + ", progress events " + cb.progress.size()
                + ", onSuccess " + cb.path + ", failed " + cb.failed);
        assertNull(cb.failed);
        assertEquals(builder.getFileName(), cb.path);
        assertTrue(cb.path.endsWith("1.2.0_upgrade.apk"));
        ProgressUpdateEvent last = cb.progress.get(cb.progress.size() - 1);
        assertEquals(APK.length, last.bytes);
        assertEquals(APK.length, last.total);
        assertEquals(cb.item.md5, MD5Utils.getFileMd5(cb.path));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(cb.path, install.getData().getPath());
    }

    @Test
    public void check_sameVersion_serverError_unreachable() throws Exception {
        String url = server.getBaseUrl() + "/update/check";
        // The same version gives needUpdate false and no item.
        builder(url, "1.2.0").check();
        assertEquals("[false,true,null,'',false]", cb.checks.toString());

        cb.checks.clear();
        server.setCheckStatus(500);
        builder(url, "1.0.0").check();
        // A 500 from the server is reported exactly like "no update".
        assertEquals("[false,true,null,'',false]", cb.checks.toString());

        cb.checks.clear();
        // Binding port 0 picks a free port; closing it leaves nothing listening, so the connection
        // is refused.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        builder("http://127.0.0.1:" + port + "/update/check", "1.0.0").check();
        // An unreachable server is also reported as "no update", so the caller cannot tell the
        // three cases apart.
        assertEquals("[false,true,null,'',false]", cb.checks.toString());
    }

    @Test
    public void md5Mismatch_deletesFileAndFails() throws Exception {
        // An MD5 that the APK bytes do not have.
        server.setMd5("0123456789abcdef0123456789abcdef");
        UpdateBuilder builder = builder(server.getBaseUrl() + "/update/check", "1.0.0");
        builder.check();
        builder.download();
        awaitDownload();

        assertTrue(cb.failed instanceof DownloadFileMd5CheckException);
        assertNull(cb.path);
        // The mismatched file is deleted, and no install is started.
        assertFalse(new File(builder.getFileName()).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void interruptedDownload_resumesWithRange() throws Exception {
        // The server cuts the first download after 30000 bytes, which stay on disk.
        server.cutNextDownloadAfter(30000);
        UpdateBuilder builder = builder(server.getBaseUrl() + "/update/check", "1.0.0");
        builder.check();
        builder.download();
        awaitDownload();
        assertNotNull(cb.failed);
        assertEquals(30000, new File(builder.getFileName()).length());

        // Cleared so awaitDownload waits for the retry instead of returning at once.
        cb.failed = null;
        builder.retry();
        awaitDownload();
        assertNull(cb.failed);
        List<UpdateServer.Received> requests = server.getRequests();
        // The retry resumes from the kept bytes with an open-ended Range.
        assertEquals("bytes=30000-", requests.get(requests.size() - 1).headers.getFirst("Range"));
        assertEquals(APK.length, new File(cb.path).length());
        assertEquals(cb.item.md5, MD5Utils.getFileMd5(cb.path));
    }

    @Test
    public void back_showsProgressNotificationAndInstalls() throws Exception {
        UpdateBuilder builder = builder(server.getBaseUrl() + "/update/check", "1.0.0");
        builder.check();
        // the progress notification is refreshed at most every 2 s of the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        builder.back();
        builder.download();
        awaitDownload();

        assertNull(cb.failed);
        // At install the progress notification is still up, and after install it is gone.
        assertEquals(1, cb.notificationsAtInstall);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("done: the progress notification is gone", 0, shadowOf(nm).size());
        assertEquals(cb.path, shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void dismissRedDot_filtersDisplayModeOnNextCheck() throws Exception {
        String url = server.getBaseUrl() + "/update/check";
        server.setDisplayMode(1);
        builder(url, "1.0.0").check();
        assertEquals(1, cb.item.displayMode);

        // Dismissing the red dot for code "120" filters displayMode on later checks: 1 reads as 0,
        // 3 reads as 2, and 2 stays 2.
        builder(url, "1.0.0").dismissRedDot("120");
        builder(url, "1.0.0").check();
        assertEquals(0, cb.item.displayMode);
        server.setDisplayMode(3);
        builder(url, "1.0.0").check();
        assertEquals(2, cb.item.displayMode);
        server.setDisplayMode(2);
        builder(url, "1.0.0").check();
        assertEquals(2, cb.item.displayMode);

        // A new code, "130", is not covered by the dismissal.
        server.setPackage("1.3.0", "130", APK);
        server.setDisplayMode(1);
        builder(url, "1.0.0").check();
        assertEquals("a newer version shows its red dot again", 1, cb.item.displayMode);
    }

    @Test
    public void downloadBuilder_fetchesFileWithNotification() throws Exception {
        // Moves the clock past the 2 s refresh limit so the progress notification can be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final int[] shownAtSuccess = {-1};
        final android.app.Notification[] shown = {null};
        // A nested path whose pkg directory does not exist yet.
        File file = new File(app.getCacheDir(), "pkg/game.apk");
        // onSuccess is overridden to count notifications at that moment. It still sets cb.path so
        // awaitDownload sees the end.
        new DownloadBuilder(app).url(server.getBaseUrl() + "/update/package/1.2.0.apk").callback(new Recorder() {
            @Override
            public void onSuccess(String path) {
                shownAtSuccess[0] = shadowOf(nm).size();
                shown[0] = shadowOf(nm).getAllNotifications().get(0);
                cb.path = path;
            }
        }).download(file);
        awaitDownload();

        assertEquals(file.getAbsolutePath(), cb.path);
        assertEquals(APK.length, file.length());
        assertEquals(1, shownAtSuccess[0]);
        // The notification is removed once the download has succeeded.
        assertEquals(0, shadowOf(nm).size());
        assertNotNull("the small icon is a drawable", shown[0].getSmallIcon().loadDrawable(app));
    }
}
