/*
 * Sets up process-wide services once, when the application is created. It keeps the application
 * context in a static field, creates the IWXAPI and registers it with Constants.WX_APP_ID, and
 * initialises ARouter, EasyHttp and the IM helpers. It then registers CallReceiver for the call
 * manager's incoming-call action. getBaseUrl is also used by AsyncNetwork, so both HTTP stacks
 * talk to the same server.
 */
package com.calnofen.patient;

import android.content.Context;
import android.content.IntentFilter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calnofen.patient.logic.network.Api;
import com.calnofen.patient.util.IMHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseUI;
import com.landetia.DNJApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhouyou.http.EasyHttp;

public class MyApplication extends DNJApplication {
    /**
     * 设置后代替 Api.BASE_URL 作为请求的服务器地址
     */
    public static final String BASE_URL_PROPERTY = "api.base.url";

    public static Context context;

    /**
     * 微信 api
     */
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the application context rather than an activity, so static users hold nothing
        // tied to a screen. It is set before any of the setup below runs.
        context = getApplicationContext();

        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);

        ARouter.init(this);

        EasyHttp.init(this);
        // The base URL is read only once here, so changing the property later does not move
        // EasyHttp, while AsyncNetwork reads it on every request.
        EasyHttp.getInstance().setBaseUrl(getBaseUrl());

        // IM：通知栏、全局消息监听与通话设置，来电广播打开通话界面
        EaseUI.getInstance().init(this);
        IMHelper.getInstance().setEaseUIProviders(this);
        IMHelper.registerMessageListener(this);
        IMHelper.setCallOptions();
        registerReceiver(new CallReceiver(),
                new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction()));
    }

    /**
     * 服务器地址：系统属性 api.base.url，未设置时为 Api.BASE_URL
     */
    public static String getBaseUrl() {
        // When the property is unset, System.getProperty returns its second argument, so
        // Api.BASE_URL is used.
        return System.getProperty(BASE_URL_PROPERTY, Api.BASE_URL);
    }
}
