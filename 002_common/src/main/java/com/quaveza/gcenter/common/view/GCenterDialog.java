package com.quaveza.gcenter.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaveza.gcenter.common.R;

/**
 * A message with a confirm button and an optional cancel button. Either button closes the
 * dialog first and then runs its listener.
 */
public class GCenterDialog extends Dialog {
    private final Builder builder;

    private GCenterDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gc_sdk_dialog_center);
        TextView tvMessage = findViewById(R.id.tv_message);
        Button btnConfirm = findViewById(R.id.btn_confirm);
        Button btnCancel = findViewById(R.id.btn_cancel);
        tvMessage.setText(builder.message);
        // Null keeps the confirm text that the layout defines.
        if (builder.confirmBtnText != null) {
            btnConfirm.setText(builder.confirmBtnText);
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs, so the listener may
                // open another dialog without this one still on top.
                dismiss();
                if (builder.confirmClickListener != null) {
                    builder.confirmClickListener.onClick(v);
                }
            }
        });
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        btnCancel.setVisibility(builder.cancelBtnVisible ? View.VISIBLE : View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so an OnCancelListener also fires; the dismiss
                // listener still runs after it.
                cancel();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private CharSequence confirmBtnText;
        /**
         * Visible by default, and this value also decides back-key cancelling in build().
         */
        private boolean cancelBtnVisible = true;
        private View.OnClickListener confirmClickListener;
        private DialogInterface.OnShowListener showListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmBtnText(CharSequence text) {
            this.confirmBtnText = text;
            return this;
        }

        /**
         * Without the cancel button the dialog can be left only through confirm.
         */
        public Builder setCancelBtnVisible(boolean visible) {
            this.cancelBtnVisible = visible;
            return this;
        }

        public Builder setConfirmClickListener(View.OnClickListener listener) {
            this.confirmClickListener = listener;
            return this;
        }

        public Builder setShowListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public GCenterDialog build() {
            GCenterDialog dialog = new GCenterDialog(this);
            // The back key cancels only when the cancel button is shown, so a confirm-only dialog
            // cannot be backed out of.
            dialog.setCancelable(cancelBtnVisible);
            // Outside touches never close it, whatever the cancel setting.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(showListener);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }
    }
}
