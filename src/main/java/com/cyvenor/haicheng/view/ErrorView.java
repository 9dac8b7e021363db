/*
 * Plain LinearLayout subclass with only the XML-inflation constructor, so layouts can create it
 * but it has no one-argument constructor.
 */
package com.cyvenor.haicheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 网页加载失败时显示, 布局里带刷新按钮 btn_error_fresh */
public class ErrorView extends LinearLayout {
    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
