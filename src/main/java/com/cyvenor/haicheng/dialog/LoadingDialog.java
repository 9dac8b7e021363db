/*
 * Non-cancelable dialog holding only a spinner; showDialog creates and shows one and returns it,
 * and the caller must dismiss it, since back presses do not.
 */
package com.cyvenor.haicheng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** 请求中的加载框 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }

    public static LoadingDialog showDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }
}
