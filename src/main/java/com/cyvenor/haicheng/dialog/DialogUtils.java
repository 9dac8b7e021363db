/*
 * Builds the app's dialogs in code from two shared pieces, a white vertical layout and a centered
 * text row, which other dialogs in the app reuse. The web menu maps eight rows to the eight
 * listener callbacks by index. The service prompt wraps an AlertDialog whose buttons call back
 * with the dialog. Menu rows never dismiss the dialog themselves, so each listener decides when to
 * close it.
 */
package com.cyvenor.haicheng.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenor.haicheng.activity.PageWebActivity;

public class DialogUtils {

    /**
     * Callbacks for the web menu rows, in the same order as the row names in showDialogForMenu;
     * the share and collection callbacks also get that row's visibility flag.
     */
    public interface OnMenuItemClickListener {
        void goBackClick(Dialog dialog, View view);

        void closeClick(Dialog dialog, View view);

        void refreshClick(Dialog dialog, View view);

        void shareToWechat(Dialog dialog, View view, boolean isShow);

        void shareToWechatRing(Dialog dialog, View view, boolean isShow);

        void shareToSina(Dialog dialog, View view, boolean isShow);

        void shareToQQ(Dialog dialog, View view, boolean isShow);

        void collection(Dialog dialog, View view, boolean isShow);
    }

    /**
     * Answers from the service prompt; onDenied fires only when a denied text was given.
     */
    public interface OnSureClickListener {
        void onSure(Dialog dialog);

        void onDenied(Dialog dialog);
    }

    /** 右上角菜单; 分享和收藏按页面的 isShowShare* 开关显示 */
    public static void showDialogForMenu(Activity activity, final OnMenuItemClickListener listener) {
        // The activity must be a PageWebActivity, or the cast throws ClassCastException; its flags
        // are read once here, so changing them later does not update an open menu.
        final PageWebActivity page = (PageWebActivity) activity;
        final Dialog dialog = new Dialog(activity);
        LinearLayout menu = menu(activity);
        String[] names = {"返回", "关闭", "刷新", "微信好友", "朋友圈", "新浪微博", "QQ", "收藏"};
        // Indexes line up with names: the first three rows always show, and rows 3 to 7 follow the
        // page's flags.
        final boolean[] shows = {true, true, true, page.isShowShareWechat, page.isShowShareWechatRing,
                page.isShowShareSina, page.isShowQQ, page.isShowCollection};
        for (int i = 0; i < names.length; i++) {
            // Copied to a final local so each anonymous listener captures its own index.
            final int item = i;
            TextView tv = menuItem(activity, names[i]);
            // Hidden rows use GONE so they take no space in the layout.
            tv.setVisibility(shows[i] ? View.VISIBLE : View.GONE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item) {
                        case 0:
                            listener.goBackClick(dialog, v);
                            break;
                        case 1:
                            listener.closeClick(dialog, v);
                            break;
                        case 2:
                            listener.refreshClick(dialog, v);
                            break;
                        case 3:
                            listener.shareToWechat(dialog, v, shows[item]);
                            break;
                        case 4:
                            listener.shareToWechatRing(dialog, v, shows[item]);
                            break;
                        case 5:
                            listener.shareToSina(dialog, v, shows[item]);
                            break;
                        case 6:
                            listener.shareToQQ(dialog, v, shows[item]);
                            break;
                        // Index 7, the collection row, falls to default.
                        default:
                            listener.collection(dialog, v, shows[item]);
                            break;
                    }
                }
            });
            menu.addView(tv);
        }
        dialog.setContentView(menu);
        dialog.show();
    }

    /** 菜单: 白底, 各项竖排 */
    public static LinearLayout menu(Context context) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        return menu;
    }

    /** 菜单中的一项 */
    public static TextView menuItem(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 30, 0, 30);
        return tv;
    }

    public static void showDialogForService(Activity activity, String title, String message, String sureText,
                                            OnSureClickListener listener) {
        // Passes null as deniedText, so only the sure button appears.
        showDialogForService(activity, title, message, sureText, null, listener);
    }

    /** 提示框; deniedText 为 null 时只有确定按钮 */
    public static void showDialogForService(Activity activity, String title, String message, String sureText,
                                            String deniedText, final OnSureClickListener listener) {
        // Not cancelable, so the back key and outside taps do not close it; only a button press
        // does.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast holds because an AlertDialog is a Dialog; listener must not be
                        // null.
                        listener.onSure((Dialog) dialog);
                    }
                });
        if (deniedText != null) {
            builder.setNegativeButton(deniedText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDenied((Dialog) dialog);
                }
            });
        }
        // show() creates and displays the dialog at once; the dialog is not returned, so callers
        // reach it only through the callbacks.
        builder.show();
    }
}
