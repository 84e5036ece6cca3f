/*
 * Adjusts an activity window's status bar in one of three ways: a solid color, a transparent bar
 * with content laid out under it, or that plus room for a title bar.
 */
package com.landetia.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色
     */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 内容延伸到透明的状态栏下
     */
    public static void setNoStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 状态栏透明，view（标题栏）顶部让出状态栏的高度
     */
    public static void setFakeBar(Activity activity, View view) {
        setNoStatusBar(activity);
        if (view == null) return;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing status_bar_height resource leaves the id at 0 and the added height at 0.
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A fixed height grows by the bar height so the content keeps its room: 168 px plus 72 px
        // is 240, with the top padding also up by 72. wrap_content and match_parent are negative
        // values and keep their size, gaining padding only. Each call adds again.
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
