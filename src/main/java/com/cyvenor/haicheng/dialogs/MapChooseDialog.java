/*
 * Lists three map choices as menu rows. Tapping one dismisses the dialog and posts a
 * MessageEventmap to the default EventBus for subscribers to pick up. The event carries the bare
 * name, without the suffix shown on the row.
 */
package com.cyvenor.haicheng.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenor.haicheng.dialog.DialogUtils;
import com.cyvenor.haicheng.interfacecallback.MessageEventmap;

import org.greenrobot.eventbus.EventBus;

/** 选择导航用的地图, 选中后发出 MessageEventmap */
public class MapChooseDialog extends Dialog {
    public MapChooseDialog(Context context) {
        super(context);
        LinearLayout items = DialogUtils.menu(context);
        // Final loop variable, so each click handler keeps its own name.
        for (final String name : new String[]{"高德", "百度", "腾讯"}) {
            TextView tv = DialogUtils.menuItem(context, name + "地图");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    EventBus.getDefault().post(new MessageEventmap(name));
                }
            });
            items.addView(tv);
        }
        setContentView(items);
    }
}
