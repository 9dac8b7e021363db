/*
 * Builds a simple prompt dialog in code. The Builder collects a title, a message and one button's
 * text and listener, and create() stacks three centered text views in the shared white menu
 * layout. The button forwards its click to the stored listener as the negative button. The dialog
 * is neither shown nor dismissed here, so the caller does both.
 */
package com.baidu.idl.face.example.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenor.haicheng.dialog.DialogUtils;

/** 提示对话框: 标题, 内容和一个按钮 */
public class DefaultDialog extends Dialog {
    public DefaultDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Call after the setters; the values are read only here, so later setter calls do not
         * change a dialog already created. setNegativeButton must be given a listener before the
         * button is tapped.
         */
        public DefaultDialog create() {
            final DefaultDialog dialog = new DefaultDialog(context);
            LinearLayout root = DialogUtils.menu(context);
            // Padding is in raw pixels, not dp.
            root.setPadding(40, 40, 40, 20);
            root.addView(text(title, 18));
            root.addView(text(message, 14));
            TextView button = text(negativeText, 16);
            button.setTextColor(Color.parseColor("#4a7cd0"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            root.addView(button);
            dialog.setContentView(root);
            return dialog;
        }

        /**
         * Shared style for all three rows; sp is the text size in scaled pixels, so 18, 14 and 16
         * rank title, message and button.
         */
        private TextView text(String text, int sp) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(sp);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 20, 0, 20);
            return tv;
        }
    }
}
