/*
 * Shows a long-press menu whose rows init rebuilds: save, an optional QR row, and cancel. The QR
 * flag must be set with isCut before init, which reads it once. Every row dismisses the dialog
 * before running its action through CallBackUtils.
 */
package com.cyvenor.haicheng.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenor.haicheng.dialog.DialogUtils;
import com.cyvenor.haicheng.zxing.CallBackUtils;

/** 长按图片的菜单: 保存图片, 识别二维码 (isCut 为 true 时), 取消 */
public class PhotoChooseDialog extends Dialog {
    private final LinearLayout items;
    private boolean isQR;
    private int aspectX;
    private int aspectY;

    public PhotoChooseDialog(Context context) {
        super(context);
        items = DialogUtils.menu(context);
        setContentView(items);
    }

    /** 是否显示 "识别二维码" */
    public void isCut(boolean isQR) {
        this.isQR = isQR;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    /** 生成菜单项 */
    public void init(int type) {
        // Clears old rows so repeated init calls do not stack duplicates.
        items.removeAllViews();
        addItem("保存图片", new Runnable() {
            @Override
            public void run() {
                CallBackUtils.doSavelocally();
            }
        });
        if (isQR) {
            addItem("识别二维码", new Runnable() {
                @Override
                public void run() {
                    CallBackUtils.doQRcode();
                }
            });
        }
        // A null action makes this row only close the dialog.
        addItem("取消", null);
    }

    private void addItem(String text, final Runnable action) {
        TextView tv = DialogUtils.menuItem(getContext(), text);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is gone before the action runs.
                dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
        items.addView(tv);
    }
}
