package com.quaveza.gcenter.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quaveza.gcenter.base.utils.GCThreadUtils;

/**
 * View helpers of the SDK's screens and dialogs; each checks the activity first, so a callback
 * that arrives after the screen closed does nothing.
 */
public class GCViewTools {

    /**
     * Full-screen page: no title, content under a transparent status bar.
     */
    public static void immerseActivity(Activity activity) {
        if (!checkActivityExist(activity)) {
            return;
        }
        Window window = activity.getWindow();
        // requestFeature must run before the activity sets its content view, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Without this flag the status bar color set below has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * A short toast on the main thread; nothing when the activity is gone or the text is empty.
     */
    public static void toast(final Context context, final String msg) {
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        // Contexts that are not activities skip the activity check.
        if (context instanceof Activity && !checkActivityExist((Activity) context)) {
            return;
        }
        GCThreadUtils.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The application context is used so the toast holds no reference to the activity.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the dialog when its activity is still there and it is not already showing.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity owner = findActivity(dialog.getContext());
        // A dialog whose context has no activity is still shown.
        if (owner != null && !checkActivityExist(owner)) {
            return;
        }
        try {
            // show can throw when the activity's window is already gone, and that is swallowed
            // here.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a showing dialog (its cancel and dismiss listeners run); null or hidden does nothing.
     */
    public static void cancelDialogSafe(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkActivityExist(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17. Below that, only isFinishing is checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    private static Activity findActivity(Context context) {
        // This unwraps context wrappers (a dialog's themed context, for example) until it reaches
        // the activity or runs out.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
