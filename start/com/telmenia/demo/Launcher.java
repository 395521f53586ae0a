package com.telmenia.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmenia.util.AdUtil;
import com.telmenia.util.EventWeb;
import com.telvovex.na.test.GApplication;
import com.telvovex.na.test.ShareActivity;
import com.ypy.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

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

    private static final String[] SERVERS = {"standin.GameCenterServer", "standin.HotfixCgiServer",
            "standin.LogCollectorServer", "standin.PushServer", "standin.UpdateServer"};

    /** The game engine's side: it hears every event the Java side posts. */
    public static class GameEngine {
        public void onEvent(Object event) {
            say("event " + describe(event));
        }
    }

    static {
        startServers();
    }

    @Test
    public void game() throws Exception {
        EventBus.getDefault().register(new GameEngine());
        say("application " + RuntimeEnvironment.getApplication().getClass().getName() + " created");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        say("SplashActivity " + (splash.get().isFinishing() ? "finished" : "shown"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        idle();
        say("AppActivity resumed: " + describeScreen(game.get()));
        for (String step : steps()) {
            runGameStep(game, step);
            idle();
            report(game.get());
        }
        writePng(game.get(), "start-game.png");
    }

    @Test
    @Config(application = GApplication.class)
    public void sample() throws Exception {
        EventBus.getDefault().register(new GameEngine());
        say("application " + RuntimeEnvironment.getApplication().getClass().getName() + " created");
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).setup();
        idle();
        say("ShareActivity resumed: " + describeScreen(share.get()));
        for (String step : steps()) {
            View button = findByIdName(share.get(), step);
            if (button == null) {
                say("step " + step + ": no such view");
                continue;
            }
            say("step " + step + ": click");
            button.performClick();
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
        } else if (step.equals("splashAd")) {
            AdUtil.loadAndShowSplash(1, "splash");
        } else if (step.equals("web")) {
            EventWeb web = new EventWeb();
            web.setInfo("http://127.0.0.1:18601/", "web");
            EventBus.getDefault().post(web);
        } else if (step.equals("back")) {
            activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        } else if (step.equals("payWechat")) {
            say("trade number " + com.telmenia.pay.PayAgent.PayGoods(1001, 3, 600,
                    com.telmenia.pay.PayAgent.WECHAT_PAY, "金币", "60金币", 1, 600));
            game.pause().resume();
        } else if (step.equals("teen")) {
            com.quaveza.gcenter.sdk.GCenterSDK.getInstance().showTeenagerProtect();
        } else if (step.equals("logout")) {
            com.quaveza.gcenter.sdk.GCenterSDK.getInstance().logout();
        } else {
            say("unknown step " + step);
        }
        waitBackground();
    }

    private static String[] steps() {
        String steps = System.getProperty("steps", "");
        return steps.isEmpty() ? new String[0] : steps.split(",");
    }

    private static void startServers() {
        for (String name : SERVERS) {
            try {
                Object server = Class.forName(name).getMethod("get").invoke(null);
                server.getClass().getMethod("start").invoke(server);
                say("server " + name + " started");
            } catch (ClassNotFoundException e) {
                say("server " + name + " not in this build");
            } catch (Exception e) {
                say("server " + name + " failed: " + e);
            }
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work (network, timers) finish, running what it posts to the main thread. */
    private static void waitBackground() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void report(Activity activity) {
        if (ShadowToast.getLatestToast() != null) {
            say("toast " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            say("dialog " + describeView(dialog.getWindow().getDecorView()));
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null) {
            say("started " + started.getComponent() + " " + started.getAction());
        }
        say("screen " + describeScreen(activity));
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private static String describe(Object event) {
        StringBuilder sb = new StringBuilder(event.getClass().getSimpleName()).append(" {");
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
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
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
