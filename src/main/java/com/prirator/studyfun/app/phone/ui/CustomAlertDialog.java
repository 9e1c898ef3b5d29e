/*
 * Builds a small alert dialog entirely in code. The Builder gathers text, button listeners and
 * cancel flags. create() lays out a vertical column inside a fresh dialog: an optional title, the
 * message, then a row of equal-width buttons. The negative button is added first, so it sits left
 * of the positive one. Nothing appears until the caller calls show() on the returned dialog.
 */
package com.prirator.studyfun.app.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.support.util.Utils;

/**
 * Alert dialog with an optional title, a message and one or two buttons. Each button calls its
 * listener with (this dialog, which); the listener dismisses the dialog itself.
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context) {
        super(context);
        // Must run before any content is set, because requesting a window feature after
        // setContentView throws; create() sets the content only after this constructor has run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Both start true, so a dialog can be left by the back key and by an outside touch unless
         * these are turned off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            this.title = context.getText(resId);
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = context.getText(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(resId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(resId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public CustomAlertDialog create() {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            // Base spacing from Utils.dip2px(16); the gap under the title and the bottom edge of
            // the root use half of it.
            final int padding = Utils.dip2px(16);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding / 2);

            // A null title leaves the view out entirely rather than adding an empty line.
            if (title != null) {
                // Text views are built on the dialog's context so they take the dialog's theme.
                TextView tvTitle = new TextView(dialog.getContext());
                tvTitle.setText(title);
                tvTitle.setTextSize(18);
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tvTitle.setPadding(0, 0, 0, padding / 2);
                root.addView(tvTitle);
            }

            // The message view is always added; with no message it shows nothing but still takes
            // its bottom padding.
            TextView tvMessage = new TextView(dialog.getContext());
            tvMessage.setText(message);
            tvMessage.setTextSize(16);
            tvMessage.setPadding(0, 0, 0, padding);
            root.addView(tvMessage);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.CENTER);
            // With neither button set, the row is empty and the dialog can only be left by
            // cancelling, if cancelling is allowed.
            if (negativeText != null) {
                buttons.addView(createButton(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
            }
            if (positiveText != null) {
                buttons.addView(createButton(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
            }
            root.addView(buttons);

            dialog.setContentView(root);
            // setCanceledOnTouchOutside(true) also turns cancelable on, so cancelable goes last.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private Button createButton(final CustomAlertDialog dialog, CharSequence text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            // A width of 0 with weight 1 splits the row evenly, so two buttons each get half of
            // it.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets this dialog and which, e.g.
                    // DialogInterface.BUTTON_POSITIVE. It is called with no null check, so each
                    // button that is set needs a listener.
                    listener.onClick(dialog, which);
                }
            });
            return button;
        }
    }
}
