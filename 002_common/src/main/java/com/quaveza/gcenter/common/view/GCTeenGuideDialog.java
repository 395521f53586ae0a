package com.quaveza.gcenter.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quaveza.gcenter.common.R;

/**
 * The teen-mode guide shown after sign-in: what teen mode does, a button into the teen-mode page
 * and a button to go on. Only the buttons close it.
 */
public class GCTeenGuideDialog extends Dialog {
    private final Builder builder;

    /**
     * Only Builder.build() constructs the dialog, so every instance gets the non-cancelable
     * settings applied there.
     */
    private GCTeenGuideDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gc_sdk_dialog_teen_guide);
        Button btnLeft = findViewById(R.id.btn_left);
        Button btnRight = findViewById(R.id.btn_right);
        // A null text leaves the button blank, because there is no fallback to the layout's own
        // text here.
        btnLeft.setText(builder.left);
        // The listeners are attached as given and nothing wraps them, so the dialog closes only if
        // a listener dismisses it.
        btnLeft.setOnClickListener(builder.leftClickListener);
        btnRight.setText(builder.right);
        btnRight.setOnClickListener(builder.rightClickListener);
    }

    public static class Builder {
        private final Context context;
        private CharSequence left;
        private CharSequence right;
        private View.OnClickListener leftClickListener;
        private View.OnClickListener rightClickListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnShowListener showListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLeft(CharSequence left) {
            this.left = left;
            return this;
        }

        public Builder setRight(CharSequence right) {
            this.right = right;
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

        public GCTeenGuideDialog build() {
            GCTeenGuideDialog dialog = new GCTeenGuideDialog(this);
            // With back-key cancel and outside touches both off, the buttons are the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The show and dismiss listeners are fixed at build time; setting them on the Builder
            // afterwards has no effect on this dialog.
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(showListener);
            return dialog;
        }
    }
}
