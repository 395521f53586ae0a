package com.telmenia.demo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotia.innotechpush.sdk.SocketClientService;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.interfaces.IWithDrawStateListener;
import com.telmenia.pay.PayAgent;
import com.telmenia.util.AdUtil;
import com.telmenia.util.EventWeb;
import com.telvovex.na.test.GApplication;
import com.telvovex.na.test.ShareActivity;
import com.ypy.eventbus.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.GameCenterServer;
import standin.HotfixCgiServer;
import standin.LogCollectorServer;
import standin.PushServer;
import standin.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: hosts the app on Robolectric as a device would run it. Not a test; run by
 * `mvn -q -Pstart test -Dstart=game` (MyApplication, SplashActivity, AppActivity) or
 * `-Dstart=sample` (GApplication, ShareActivity). `-Dsteps=a,b` adds the calls the game would make.
 * It starts the server stand-ins of stubs/ on this machine, subscribes to EventBus as the game
 * engine would and prints every event, prints what each screen did and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * The lines of the last report only, replaced each time, so a line that goes away and comes
     * back is printed again.
     */
    private static List<String> shown = new ArrayList<>();

    /** The game engine's side: it hears every event the Java side posts. */
    public static class GameEngine {
        /**
         * EventBus calls methods named onEvent by parameter type and matches supertypes, so an
         * Object parameter receives every event posted.
         */
        public void onEvent(Object event) {
            say("event " + describe(event));
        }
    }

    /**
     * Runs once before either test, so the servers are up before the application is created and
     * stay up for both tests.
     */
    @BeforeClass
    public static void servers() {
        startServers();
    }

    @Test
    public void game() throws Exception {
        // Registered before any activity is built, so events posted during startup are printed
        // too.
        EventBus.getDefault().register(new GameEngine());
        say("application " + RuntimeEnvironment.getApplication().getClass().getName() + " created");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        say("SplashActivity " + (splash.get().isFinishing() ? "finished" : "shown"));
        // The intent SplashActivity started; AppActivity is built from it so it gets the same
        // extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        idle();
        say("AppActivity resumed: " + describeScreen(game.get()));
        say("hot-fix jar " + GCenterSDK.getInstance().getHotFixJarVName() + ", log collector received "
                + LogCollectorServer.get().getLogs().size() + " events");
        // Steps run in the order given. Each is followed by an idle and a report, so the output
        // shows only what that step changed.
        for (String step : steps()) {
            runGameStep(game, step);
            idle();
            report(game.get());
        }
        writePng(game.get(), "start-game.png");
    }

    @Test
    @Config(application = GApplication.class, qualifiers = "h1100dp") // tall enough to show the whole share screen
    public void sample() throws Exception {
        EventBus.getDefault().register(new GameEngine());
        say("application " + RuntimeEnvironment.getApplication().getClass().getName() + " created");
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).setup();
        idle();
        say("ShareActivity resumed: " + describeScreen(share.get()));
        for (String step : steps()) {
            if (step.equals("pickImage") || step.equals("pickEmpty")) {
                findByIdName(share.get(), "bt_select_local").performClick();
                Intent pick = shadowOf(share.get()).getNextStartedActivityForResult().intent;
                Uri uri = step.equals("pickImage") ? pickableImage() : Uri.parse("content://media");
                say("step " + step + ": select local image, the picker hands back " + uri);
                shadowOf(share.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            } else {
                // Any other step is taken as a view id name in the app's package and clicked, e.g.
                // -Dsteps=bt_select_local.
                View button = findByIdName(share.get(), step);
                if (button == null) {
                    say("step " + step + ": no such view");
                    continue;
                }
                say("step " + step + ": click");
                button.performClick();
            }
            waitBackground();
            report(share.get());
        }
        writePng(share.get(), "start-sample.png");
    }

    private void runGameStep(ActivityController<AppActivity> game, String step) {
        say("step " + step);
        AppActivity activity = game.get();
        if (step.equals("floatView")) {
            activity.createFloatView("10086", "1.9.3");
        } else if (step.equals("resume")) {
            activity.callout = true;
            game.pause().resume();
        } else if (step.equals("video")) {
            AdUtil.loadAndShowVideo(1, 0, 5, "");
            waitBackground();
            // The player stand-in's video runs on the main looper's clock.
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        } else if (step.equals("splashAd")) {
            AdUtil.loadAndShowSplash(1, "splash");
        } else if (step.equals("hideSplashAd")) {
            GCenterSDK.getInstance().hideSplashAd();
        } else if (step.equals("withdraw")) {
            GCenterSDK.getInstance().showSmallAmountWithdrawAd(activity, new IWithDrawStateListener() {
                @Override
                public void onComplete() {
                    say("withdraw task complete");
                }

                @Override
                public void onFail() {
                    say("withdraw task failed");
                }
            });
        } else if (step.equals("lotAd")) {
            GCenterSDK.getInstance().showLotDialogAd(activity);
        } else if (step.equals("screenOff")) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        } else if (step.equals("web")) {
            EventWeb web = new EventWeb();
            web.setInfo("http://127.0.0.1:18601/", "web");
            EventBus.getDefault().post(web);
        } else if (step.equals("back")) {
            // Calls the activity's handler directly; nothing goes through the window's key
            // dispatch.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("payWechat")) {
            say("trade number " + PayAgent.PayGoods(1001, 3, 600, PayAgent.WECHAT_PAY, "金币", "60金币", 1, 600));
            // Pausing and resuming the game activity is what leaving for another app and coming
            // back would do.
            game.pause().resume();
        } else if (step.equals("teen")) {
            GCenterSDK.getInstance().showTeenagerProtect();
        } else if (step.equals("login")) {
            GCenterSDK.getInstance().login();
        } else if (step.equals("refuseLogin")) {
            GameCenterServer.get().setLoginRefusal("账号已冻结");
            GCenterSDK.getInstance().login();
        } else if (step.equals("uncertifiedLogin")) {
            // A new account on the server, not yet certified.
            GameCenterServer.get().reset();
            GameCenterServer.get().setNewUser(0, false, 0);
            GCenterSDK.getInstance().login();
        } else if (step.equals("pushClick")) {
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> notifications = shadowOf(nm).getAllNotifications();
            if (!notifications.isEmpty()) {
                try {
                    // Clicks the last notification listed.
                    notifications.get(notifications.size() - 1).contentIntent.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    say("notification click cancelled");
                }
            }
            waitBackground();
            say("push server received acks " + PushServer.get().getFrames(6));
        } else if (step.equals("logout")) {
            GCenterSDK.getInstance().logout();
        } else if (step.equals("push")) {
            Intent service;
            // Drains the queue of started services until SocketClientService is found; the other
            // services taken off the queue are dropped. Robolectric does not run a started
            // service, so it is built and started here.
            do {
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (service != null && !service.getComponent().getClassName().equals(SocketClientService.class.getName()));
            if (service != null) {
                // Flags 0 and start id 1, as for a first start.
                Robolectric.buildService(SocketClientService.class, service).create().startCommand(0, 1);
            }
            waitBackground();
            PushServer.get().push("{\"appId\":1001,\"msg_id\":\"m1\",\"title\":\"推送标题\",\"content\":\"推送内容\"}");
            waitBackground();
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(nm).getAllNotifications()) {
                say("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            say("push server received commands " + PushServer.get().getFrames());
        } else {
            say("unknown step " + step);
        }
        // Every step ends with this wait, so the waits inside the steps are extra.
        waitBackground();
    }

    private static String[] steps() {
        String steps = System.getProperty("steps", "");
        // An unset or empty property gives no steps. split drops trailing empty parts, so "a,"
        // gives one step, but "a,,b" gives an empty step that is reported as unknown or as no such
        // view.
        return steps.isEmpty() ? new String[0] : steps.split(",");
    }

    private static void startServers() {
        GameCenterServer.get().start();
        HotfixCgiServer.get().start();
        LogCollectorServer.get().start();
        PushServer.get().start();
        UpdateServer.get().start();
        say("server stand-ins started on 127.0.0.1: game center 18601, hot-fix CGI 18602, log collector 18603, "
                + "push 18604/18605, update 18606");
    }

    /** A PNG in the media store, as a gallery would hold it for ACTION_PICK. */
    private static Uri pickableImage() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "start-pick.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The media store row gives a file path in DATA; a 64x64 PNG is written there so that
        // opening the URI finds a real image.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 60));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return uri;
    }

    /**
     * Runs only what is due on the main looper now; it does not wait for background threads.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work (network, timers) finish, running what it posts to the main thread. */
    private static void waitBackground() {
        // 20 rounds of 100 ms: about 2 s of real time for background threads, whether or not they
        // finish earlier. Each round first runs what they have posted to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once, without the final idle.
                return;
            }
        }
        // Runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints what the screen shows now that it did not show at the last report. */
    private static void report(Activity activity) {
        List<String> lines = new ArrayList<>();
        // Only the latest toast is printed; earlier toasts since the last report are lost. The
        // reset stops the same toast from printing twice.
        if (ShadowToast.getLatestToast() != null) {
            say("toast " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent has no component, so its action is printed.
            say("started " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction()));
        }
        lines.add("screen " + describeScreen(activity));
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            lines.add("window " + describeView(view));
        }
        for (String line : lines) {
            // Only screen and window lines are compared with the last report; toasts and started
            // activities are always printed.
            if (!shown.contains(line)) {
                say(line);
            }
        }
        shown = lines;
    }

    private static String describeScreen(Activity activity) {
        return activity.getClass().getSimpleName() + " " + describeView(activity.getWindow().getDecorView());
    }

    private static String describeView(View view) {
        StringBuilder sb = new StringBuilder("[");
        collect(view, sb);
        return sb.append("]").toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text view with text gives its text, and any other leaf gives its class name. A group
        // gives its class name only when it comes first. Example: a decor holding "OK" and an
        // ImageView gives "[DecorView, OK, ImageView]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() > 1 ? ", " : "").append(((TextView) view).getText());
        } else if (sb.length() == 1 || !(view instanceof ViewGroup)) {
            sb.append(sb.length() > 1 ? ", " : "").append(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    private static View findByIdName(Activity activity, String idName) {
        // getIdentifier gives 0 for an unknown name. A known id whose view is not in this layout
        // still gives null from findViewById.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private static String describe(Object event) {
        StringBuilder sb = new StringBuilder(event.getClass().getSimpleName()).append(" {");
        // Goes up to Object, excluding it, so inherited fields are printed after the class's own.
        // Static fields are skipped. setAccessible allows private fields to be read.
        for (Class<?> c = event.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    sb.append(' ').append(field.getName()).append('=').append(field.get(event));
                } catch (IllegalAccessException e) {
                    sb.append(' ').append(field.getName()).append("=?");
                }
            }
        }
        return sb.append(" }").toString();
    }

    private static void writePng(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor that was never laid out has zero size; 480x800 is used then.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Written under target/ of the working directory, which is the project directory under
        // mvn.
        File out = new File(System.getProperty("user.dir"), "target/" + name);
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        say("screen written to " + out.getPath());
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
