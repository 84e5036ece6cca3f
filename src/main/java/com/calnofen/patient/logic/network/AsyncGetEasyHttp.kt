/*
 * Sends one GET request through EasyHttp and sorts the string response into the callbacks of
 * EasyHttpCallBack. create() refreshes the shared header, and the setters store URL, params, body
 * object, dialog and cache settings on the instance. execute() or executeBody() builds the
 * request, adds a SaveTokenInterceptor from the application context and hands the reply to the
 * callback. get() must be called first because url is lateinit, and executeBody() also flattens
 * the requestBody() object into query parameters.
 */
package com.calnofen.patient.logic.network

import android.app.Activity
import android.content.Intent
import com.landetia.utils.ActivityManagerUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.LogUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.calnofen.patient.MyApplication
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.model.CacheMode
import com.zhouyou.http.callback.CallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.model.HttpParams
import com.zhouyou.http.request.GetRequest
import io.reactivex.disposables.Disposable
import com.landetia.Constant

class AsyncGetEasyHttp private constructor(val activity: Activity) {

    private var dialog: LoadingDialog? = null
    private lateinit var url: String
    private var params = HttpParams()
    private var cacheKey: String? = null
    private var cacheMode: CacheMode? = null
    private var cacheTime: Long = -1
    private var obj: Any? = null

    companion object {
        /**
         * Shared by every instance and overwritten by each create(), so a request sends the token
         * current at the most recent create(), not at its own.
         */
        private lateinit var header: HttpHeaders

        @JvmStatic
        fun create(activity: Activity): AsyncGetEasyHttp {
            header = HttpHeaders()
            header.put("Token", UserHelper.getToken())
            header.put("Login-type", "1")
            return AsyncGetEasyHttp(activity)
        }
    }

    /**
     * 设置请求地址
     */
    fun get(url: String): AsyncGetEasyHttp {
        // Without this call the execute methods fail on the uninitialised lateinit url.
        this.url = url
        return this
    }

    /**
     * 传递字符串参数
     */
    fun params(params: HttpParams): AsyncGetEasyHttp {
        this.params = params
        return this
    }

    /**
     * 传递 Request Object 参数z
     */
    fun requestBody(obj: Any): AsyncGetEasyHttp {
        this.obj = obj
        return this
    }

    /**
     * dialog 你所写的dialog
     */
    fun loading(dialog: LoadingDialog): AsyncGetEasyHttp {
        this.dialog = dialog
        return this
    }

    /**
     * 设置缓存Key
     */
    fun cacheKey(cacheKey: String): AsyncGetEasyHttp {
        // The token read at call time is appended when non-empty: "list" with token "t1" gives
        // "listt1", so users logged in one after another don't share entries.
        this.cacheKey = if (UserHelper.getToken() != "") {
            cacheKey + UserHelper.getToken()
        } else {
            cacheKey
        }
        return this
    }

    /**
     * 设置缓存模式
     */
    fun cacheMode(cacheMode: CacheMode): AsyncGetEasyHttp {
        this.cacheMode = cacheMode
        return this
    }

    /**
     * 设置缓存时间
     */
    fun cacheTime(cacheTime: Long): AsyncGetEasyHttp {
        this.cacheTime = cacheTime
        return this
    }

    /**
     * 处理结果
     */
    fun execute(callBack: EasyHttpCallBack): Disposable {
        return sycEasyHttp(callBack)
    }

    /**
     * 传递一个RequestBody参数
     */
    fun executeBody(callBack: EasyHttpCallBack): Disposable {
        return sycRequestBodyEasyHttp(callBack)
    }

    /**
     * 传递字符串的方式
     */
    private fun sycEasyHttp(callBack: EasyHttpCallBack): Disposable {
        dialog?.let {
            it.show()
        }

        // The interceptor is attached here directly, and the values from params() go out as query
        // parameters.
        val request =
            EasyHttp.get(url).headers(header).params(params).addInterceptor(
                SaveTokenInterceptor(MyApplication.getContext())
            )
        // Cache settings are passed only if both key and mode were given; an unset cacheTime goes
        // through as -1.
        if (cacheKey != null && cacheMode != null) {
            request.cacheKey(cacheKey).cacheMode(cacheMode).cacheTime(cacheTime)
        }


        return executed(request, callBack)
    }

    /**
     * 传递 RequestBody方式
     */
    private fun sycRequestBodyEasyHttp(callBack: EasyHttpCallBack): Disposable {
        dialog?.let {
            it.show()
        }
        // A GET carries no body: the object's fields go in the query, with the params.
        val query = HttpParams().apply { urlParamsMap.putAll(params.urlParamsMap) }
        (Gson().toJsonTree(obj) as? JsonObject)?.entrySet()?.forEach { query.put(it.key, if (it.value.isJsonPrimitive) it.value.asString else it.value.toString()) }
        // query now holds a copy of the URL parameters from params() plus the object's top-level
        // fields, so the builder's own params stay untouched: {page:1, tags:["a"]} adds page=1 and
        // tags=["a"] as JSON text. A null object, or one that does not serialize to a JSON object,
        // such as a list, adds nothing, and Gson omits null fields by default.
        val request =
            EasyHttp.get(url).headers(header).params(query).addInterceptor(
                SaveTokenInterceptor(MyApplication.getContext())
            )
        if (cacheKey != null && cacheMode != null) {
            request.cacheKey(cacheKey).cacheMode(cacheMode).cacheTime(cacheTime)
        }


        return executed(request, callBack)
    }

    /**
     * 网络请求的具体回调
     */
    private fun executed(request: GetRequest, callBack: EasyHttpCallBack): Disposable =
        request.execute(object : CallBack<String>() {
            override fun onStart() {

            }

            override fun onSuccess(result: String) {
                dialog?.let {
                    it.cancel()
                }
                try {
                    val baseModel = JsonUtil.toObject(result, BaseModel::class.java)
                    // On this code the login is cleared, loginCallBack runs, a toast is shown, all
                    // tracked activities finish and WXLoginActivity starts for result from the
                    // held activity.
                    if (baseModel.code == "10006") {
                        UserHelper.removeLogin()
                        callBack.loginCallBack()
                        ToastUtil.showShort("身份验证过期")
                        ActivityManagerUtil.getInstance().finishAllActivity()
                        activity.startActivityForResult(
                            Intent(
                                activity,
                                WXLoginActivity::class.java
                            ), Constant.RequestCode.REQUEST_CODE_NEW
                        )
                    } else if (baseModel.isSuccess) {
                        //成功回调接口
                        callBack.success(result)
                    } else {
                        //失败回调
                        callBack.noDataSuccess(result)
                    }
                } catch (e: Exception) {
                    // Reached for a parse failure or any exception thrown by success or
                    // noDataSuccess; only the message is logged and the caller sees a replacement
                    // RuntimeException.
                    LogUtil.e(e.message)
                    callBack.fail(
                        RuntimeException("AsyncEasyHttp在callBack回调处理，逻辑出现异常！")
                    )
                }
            }

            override fun onError(e: ApiException) {
                // Closing here as well as in onSuccess keeps the dialog from staying open after a
                // failed request.
                dialog?.let {
                    it.cancel()
                }

                callBack.fail(e)
            }

            override fun onCompleted() {

            }
        })

    /**
     * A received response leads to at most one of success, noDataSuccess or loginCallBack, and to
     * fail if parsing or that call throws; an error leads to fail only.
     */
    interface EasyHttpCallBack {
        fun success(result: String)
        fun noDataSuccess(result: String)
        fun fail(ex: Exception)
        fun loginCallBack()
    }
}
