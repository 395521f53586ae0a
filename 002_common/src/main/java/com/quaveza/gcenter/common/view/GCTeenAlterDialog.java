package com.quaveza.gcenter.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveza.gcenter.common.R;

/**
 * The real-name and teen-protection alert: icon, title, message and two buttons. It cannot be
 * closed by back or by a touch outside; the buttons decide, and their listeners close it when
 * they mean to.
 */
public class GCTeenAlterDialog extends Dialog {
    /**
     * The builder is kept and read in onCreate, which runs on the first show. Changes to texts,
     * icon and click listeners made after build but before that show still apply, but dismiss and
     * show listeners are fixed at build.
     */
    private final Builder builder;

    private GCTeenAlterDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gc_sdk_dialog_teen_alter);
        ImageView ivIcon = findViewById(R.id.iv_icon);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvMsg = findViewById(R.id.tv_msg);
        Button btnLeft = findViewById(R.id.btn_left);
        Button btnRight = findViewById(R.id.btn_right);
        // An icon id of 0 means no icon, and the image view is hidden.
        if (builder.iconResId != 0) {
            ivIcon.setImageResource(builder.iconResId);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        tvTitle.setText(builder.title);
        tvMsg.setText(builder.msg);
        bindButton(btnLeft, builder.leftBtn, builder.leftClickListener);
        bindButton(btnRight, builder.rightBtn, builder.rightClickListener);
    }

    private void bindButton(Button button, CharSequence text, View.OnClickListener listener) {
        // A null text hides the button, while an empty text shows an empty button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        // The click does not dismiss the dialog. The listener must close it, and a null listener
        // leaves the button doing nothing.
        button.setOnClickListener(listener);
    }

    public static class Builder {
        private final Context context;
        private int iconResId;
        private CharSequence title;
        private CharSequence msg;
        private CharSequence leftBtn;
        private CharSequence rightBtn;
        private View.OnClickListener leftClickListener;
        private View.OnClickListener rightClickListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnShowListener showListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(CharSequence msg) {
            this.msg = msg;
            return this;
        }

        public Builder setLeftBtn(CharSequence leftBtn) {
            this.leftBtn = leftBtn;
            return this;
        }

        public Builder setRightBtn(CharSequence rightBtn) {
            this.rightBtn = rightBtn;
            return this;
        }

        public Builder setLeftClickListener(View.OnClickListener listener) {
            this.leftClickListener = listener;
            return this;
        }

        public Builder setRightClickListener(View.OnClickListener listener) {
            this.rightClickListener = listener;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setShowListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public GCTeenAlterDialog build() {
            GCTeenAlterDialog dialog = new GCTeenAlterDialog(this);
            // Back and touches outside are ignored, so only the buttons' listeners can close the
            // dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // These listeners replace any set earlier, and later Builder changes do not reach this
            // dialog.
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(showListener);
            return dialog;
        }
    }
}
