/*
 * Base for the app's screens: it registers each one with ActivityManagerUtil for its lifetime,
 * builds it in a fixed order, and routes View clicks through a one-second guard to onMultiClick.
 */
package com.landetia.baseui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.landetia.utils.ActivityManagerUtil;

/**
 * @describe Activity Base
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();

    /**
     * 记录最近点击的时间
     */
    private static long lastClickTime;
    /**
     * 按钮最小点击间隔时间
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first and removed in onDestroy, so finishAllActivity can reach every live
        // screen.
        ActivityManagerUtil.getInstance().addActivity(this);
        setContentView(setContentView());
        // initView runs after the layout is set and before initData, so initData can use the views
        // that initView found.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActivityManagerUtil.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 设置布局 ID
     */
    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 防重复点击后的点击回调
     */
    public abstract void onMultiClick(View clickView);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime is static, so the second applies across all screens: a click 500 ms after
        // one on another screen is dropped, while one at 1000 ms passes.
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        View view = getCurrentFocus();
        if (view == null) view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
