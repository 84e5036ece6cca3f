/*
 * Abstract Fragment base that inflates the subclass's layout once and runs initView then initData
 * each time the view is created. It reports visibility changes to onFragmentVisibleChange, whether
 * they come from setUserVisibleHint or from hide and show. It also offers Activity launch helpers
 * that by default start for a result with REQUEST_CODE_NEW, and a click handler that drops any
 * click arriving within one second of the last accepted one before forwarding to onMultiClick.
 */
package com.landetia.baseui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landetia.Constant.RequestCode;

/**
 * @describe Fragment Base
 */
public abstract class BaseLayFragment extends Fragment implements View.OnClickListener{
    /**
     * 是否是View Pager
     */
    private boolean tagViewpager;
    protected String TAG = getClass().getSimpleName();
    private View view;




    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached, so a recreated view hierarchy reuses the same inflated view,
        // though onViewCreated still reruns initView and initData.
        if (view == null) {
            view = inflater.inflate(setContentView(), container, false);

            // A visibility hint set before the view existed could not be reported then, so it is
            // reported here once the view is inflated.
            if (getUserVisibleHint() && tagViewpager) {
                onFragmentVisibleChange(true);
            }

        }
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView();
        initData();
    }
    /**
     * 当前 fragment 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Marks the fragment as hosted by something that drives user-visible hints, which enables
        // the report in onCreateView.
        tagViewpager = true;
        if (view != null) {
            onFragmentVisibleChange(getUserVisibleHint());
        }
    }

    /**
     * 调用 hide() show() 方法 会调用此方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (view != null) {
            onFragmentVisibleChange(!hidden);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 获取 fragment 根View
     */
    @SuppressWarnings("unused")
    protected View getContentView() {
        return view;
    }

    /**
     * 根据id 返回实例对象
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        // Returns null before onCreateView; the cast is unchecked, so a wrong T fails with
        // ClassCastException at the caller.
        return (T) getContentView().findViewById(id);
    }




    /**
     * 跳转
     */
    public void startActivity(Class<?> clazz) {
        // Does nothing when the fragment is not attached to an Activity.
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), clazz);
            startActivityForResult(intent, RequestCode.REQUEST_CODE_NEW);
        }
    }

    /**
     * 携带参数跳转
     */
    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, RequestCode.REQUEST_CODE_NEW);
    }


    /**
     * 携带参数跳转
     */
    public void startActivityResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 携带参数跳转
     */
    @SuppressWarnings("unchecked")
    protected void startActivity(Class<?> cls,
                                 Bundle bundle,
                                 View view, String transitionName) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Shared-element transition: the given view animates into the view carrying the same
        // transitionName in the started Activity.
        ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(getActivity()
                        , view
                        , transitionName);
        startActivity(intent, options.toBundle());
    }


    /**
     * 记录最近点击的时间
     */
    private static long lastClickTime;
    /**
     * 按钮最小点击间隔时间
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * 设置布局 ID
     */
    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onFragmentVisibleChange(boolean isVisible);

    /**
     * 防重复点击后的点击回调
     */
    public abstract void onMultiClick(View clickView);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime is static, so the one-second window is shared by all instances: after a
        // click accepted at 5000 ms, one at 5600 ms is dropped and one at 6000 ms passes because
        // the gap equals 1000.
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
}
