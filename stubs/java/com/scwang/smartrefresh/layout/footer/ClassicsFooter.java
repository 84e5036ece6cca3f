package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/** Stand-in for SmartRefreshLayout 1.x's classic footer: a line of text while loading more. */
public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("正在加载...");
    }

    /** Size in dp of the footer's arrow and progress drawables. */
    public ClassicsFooter setDrawableSize(float size) {
        // Here only the drawable padding changes; the library resizes the arrow and progress
        // drawables.
        setCompoundDrawablePadding((int) (size * getResources().getDisplayMetrics().density));
        return this;
    }

    @Override
    public View getView() {
        return this;
    }
}
