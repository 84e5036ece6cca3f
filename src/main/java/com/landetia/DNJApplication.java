/*
 * Gives static access to the process's Application object and installs the app-wide default header
 * and footer for every SmartRefreshLayout when the class loads. The Application is not captured in
 * a lifecycle callback. Instead, getApplication fills the static field lazily by asking the
 * platform's current ActivityThread through reflection, and getContext derives the application
 * context from it.
 */
package com.landetia;

import android.app.Application;
import android.content.Context;

import com.landetia.dutils.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.lang.reflect.Method;

public class DNJApplication extends Application {
    private static Application application ;

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) ->  {

            // Colors come from resources, gray as primary and white as accent; load-more is also
            // turned off while the content doesn't fill the layout.
            layout.setPrimaryColorsId(R.color.colorGray_1, android.R.color.white);//全局设置主题颜色
            layout.setEnableLoadMoreWhenContentNotFull(false);
            return new ClassicsHeader(context);//指定为经典Header，默认是 贝塞尔雷达Header
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {

            //指定为经典Footer，默认是 BallPulseFooter
            return new ClassicsFooter(context).setDrawableSize(20);
        });
    }

    public static Application getApplication() {
        if (application == null) {
            synchronized (DNJApplication.class) {
                if (application == null) {
                    // A throwaway instance is created only to run setApplication, which writes the
                    // static field.
                    new DNJApplication().setApplication();
                }
            }
        }
        return application;
    }

    public void setApplication() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            if (activityThreadClass == null) return;
            Method activityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            if (activityThreadMethod == null) return;
            activityThreadMethod.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);
            Method getMethod = activityThread.getClass().getMethod("getApplication");
            if (getMethod == null) return;
            application = (Application) getMethod.invoke(activityThread);
        } catch (Throwable e) {
            // Any failure leaves the field null, so getApplication returns null and getContext's
            // call on it throws NullPointerException.
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return getApplication().getApplicationContext();
    }

}
