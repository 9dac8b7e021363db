/*
 * Shows a three-row dialog: a plain caption row and two action rows whose clicks go to the
 * listener set by setDialogListener. The rows are built once in the constructor, so the listener
 * must be set before the user taps. The dialog does not dismiss itself.
 */
package com.baidu.idl.face.example.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenor.haicheng.dialog.DialogUtils;

/** 活体检测超时对话框: 重新采集或返回 */
public class TimeoutDialog extends Dialog {
    private OnTimeoutDialogClickListener listener;

    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }

    public TimeoutDialog(Context context) {
        super(context);
        LinearLayout root = DialogUtils.menu(context);
        root.addView(item(context, "人脸采集超时", null));
        root.addView(item(context, "重新采集", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecollect();
            }
        }));
        root.addView(item(context, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReturn();
            }
        }));
        setContentView(root);
    }

    public void setDialogListener(OnTimeoutDialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rows with a click handler get the accent color; a null handler leaves the row in the default
     * color with no click action.
     */
    private static TextView item(Context context, String text, View.OnClickListener onClick) {
        TextView tv = DialogUtils.menuItem(context, text);
        if (onClick != null) {
            tv.setTextColor(Color.parseColor("#4a7cd0"));
        }
        tv.setOnClickListener(onClick);
        return tv;
    }
}
