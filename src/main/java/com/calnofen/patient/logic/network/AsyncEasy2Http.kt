/*
 * Builds and sends POST requests through EasyHttp with a fluent chain: create sets the shared
 * headers, the setters store address, form params or body object, cache settings and a loading
 * dialog, and execute sends form params while executeBody sends the object as JSON. Both paths
 * share headers, the token-saving interceptor and optional caching, then executed parses each
 * response into BaseModel and routes it to one EasyHttpCallBack method, treating code 10006 as a
 * forced return to login.
 */
package com.calnofen.patient.logic.network

import android.app.Activity
import android.content.Intent
import com.landetia.utils.ActivityManagerUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.LogUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.widget.LoadingDialog
import com.calnofen.patient.MyApplication
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.model.CacheMode
import com.zhouyou.http.callback.CallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.model.HttpParams
import com.zhouyou.http.request.PostRequest
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import com.landetia.Constant

/**
 * 为请求添加保存Token的拦截器
 */
fun addInterceptor(request: PostRequest) {
    request.addInterceptor(SaveTokenInterceptor(MyApplication.context))
}

class AsyncEasy2Http private constructor(val activity: Activity) {

    companion object {
        /**
         * Shared by all instances and replaced on each create, so the token is read when create
         * runs, and an instance built earlier sends whatever header the latest create stored.
         */
        private lateinit var header: HttpHeaders

        @JvmStatic
        fun create(activity: Activity): AsyncEasy2Http {
            header = HttpHeaders()
            header.put("Token", UserHelper.getToken())
            header.put("Login-type", "1")
            return AsyncEasy2Http(activity)
        }
    }

    private var dialog: LoadingDialog? = null


    /**
     * Has no default; post must run before execute or executeBody, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var url: String
    private var params: HttpParams = HttpParams()
    private var obj: Any? = null
    private var cacheKey: String? = null
    private var cacheMode: CacheMode? = null
    /**
     * -1 is passed through as the cache time when cacheTime is never called; it is used only if
     * both cacheKey and cacheMode are set.
     */
    private var cacheTime: Long = -1L


    fun post(url: String): AsyncEasy2Http {
        this.url = url
        return this
    }

    fun params(params: HttpParams): AsyncEasy2Http {
        this.params = params
        return this
    }

    fun requestBody(obj: Any): AsyncEasy2Http {
        this.obj = obj
        return this
    }


    fun loading(dialog: LoadingDialog): AsyncEasy2Http {
        this.dialog = dialog
        return this
    }

    fun cacheKey(cacheKey: String): AsyncEasy2Http {
        // Appending the token keeps cached responses apart per login: key banner with token abc is
        // stored as bannerabc, while with no token the bare key is used.
        if (UserHelper.getToken() != "") {
            this.cacheKey = cacheKey + UserHelper.getToken()
        } else {
            this.cacheKey = cacheKey
        }

        return this
    }

    fun cacheMode(cacheMode: CacheMode): AsyncEasy2Http {
        this.cacheMode = cacheMode
        return this
    }

    fun cacheTime(cacheTime: Long): AsyncEasy2Http {
        this.cacheTime = cacheTime
        return this
    }

    fun execute(callBack: EasyHttpCallBack): Disposable {
        return sycEasyHttp(callBack)
    }

    fun executeBody(callBack: EasyHttpCallBack): Disposable {
        return sycRequestBodyEasyHttp(callBack)
    }

    private fun sycEasyHttp(callBack: EasyHttpCallBack): Disposable {
        dialog?.show()

        val request = EasyHttp.post(url).headers(header).params(params)
        addInterceptor(request)

        // Local copies let Kotlin smart-cast the mutable properties to non-null; a key without a
        // mode, or a mode without a key, skips caching entirely.
        val cacheKey = cacheKey
        val cacheMode = cacheMode
        if (cacheKey != null && cacheMode != null) {
            request.cacheKey(cacheKey)
                .cacheMode(cacheMode)
                .cacheTime(cacheTime)
        }
        return executed(request, callBack)
    }


    private fun sycRequestBodyEasyHttp(callBack: EasyHttpCallBack): Disposable {
        dialog?.show()

        // Gson turns a null obj, left when requestBody was never called, into the text null.
        val postJson = Gson().toJson(obj)
        /**
         * RequestBody
         */
        val body = postJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val request = EasyHttp.post(url).headers(header).requestBody(body)
        addInterceptor(request)

        val cacheKey = cacheKey
        val cacheMode = cacheMode
        if (cacheKey != null && cacheMode != null) {
            request.cacheKey(cacheKey)
                .cacheMode(cacheMode)
                .cacheTime(cacheTime)
        }
        return executed(request, callBack)
    }

    private fun executed(request: PostRequest, callBack: EasyHttpCallBack): Disposable {
        return request.execute(object : CallBack<String>() {
            override fun onStart() {
            }

            override fun onCompleted() {
                callBack.onCompleted()
            }

            override fun onError(e: ApiException) {
                dialog?.cancel()
                callBack.fail(e)
            }

            override fun onSuccess(result: String) {
                dialog?.cancel()
                try {
                    val baseBean = JsonUtil.toObject(result, BaseModel::class.java)
                    // The code is compared as a string; on this value the stored login is cleared
                    // before the caller's loginCallBack runs, then every tracked activity is
                    // finished and the login screen is started from the stored activity.
                    if (baseBean.code == "10006") {
                        UserHelper.removeLogin()
                        callBack.loginCallBack()
                        ToastUtil.showShort("身份验证过期")
                        ActivityManagerUtil.getInstance().finishAllActivity()
                        activity.startActivityForResult(Intent(activity, WXLoginActivity::class.java),Constant.RequestCode.REQUEST_CODE_NEW)
                    } else if (baseBean.isSuccess) {
                        callBack.success(result)
                    } else {
                        callBack.noDataSuccess(result)
                    }
                } catch (e: Exception) {
                    // The catch also covers exceptions thrown by the caller's own success or
                    // noDataSuccess handler, which then reach fail as the generic error below with
                    // the original message only logged.
                    LogUtil.e(e.message)
                    callBack.fail(RuntimeException("AsyncEasyHttp在callBack回调处理，逻辑出现异常！"))
                }
            }
        })
    }

    interface EasyHttpCallBack {
        fun onCompleted()
        fun fail(ex: Exception)
        fun success(result: String)
        fun noDataSuccess(result: String)
        fun loginCallBack()

    }
}
