/*
 * Builds a POST request whose reply is a paged list, then routes the reply to one of several
 * callbacks. create fills the shared headers and returns a builder. post must set the URL before
 * execute (form params) or executeBody (the requestBody object as JSON) runs. Both paths show the
 * optional dialog, add the token interceptor and any cache settings, and pass the request to
 * executed. executed parses the reply as PageBaseModel<PageModel> and calls EasyHttpCallBack. The
 * headers live in the companion, so every instance sends the ones built by the latest create call.
 */
package com.calnofen.patient.logic.network

import android.app.Activity
import android.content.Intent
import com.landetia.utils.ActivityManagerUtil
import com.landetia.utils.LogUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.MyApplication
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.PageModel
import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.widget.LoadingDialog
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

/*
 * 返回集合的Http异步请求工具类
 * */
class AsyncListEasy2Http<T> private constructor(val activity: Activity, val t: Class<T>) {

    /**
     * Set only by post; because url is lateinit, calling execute or executeBody before post throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var url: String
    /**
     * Sent only by execute; executeBody posts the JSON body and ignores these params.
     */
    private var params: HttpParams = HttpParams()
    /**
     * Read only by executeBody, which serializes it with Gson at send time.
     */
    private var obj: Any? = null
    /**
     * Optional; shown when a request starts and cancelled only in onSuccess or onError.
     */
    private var dialog: LoadingDialog? = null
    /**
     * Caching is applied only when both cacheKey and cacheMode are set; either one alone has no
     * effect.
     */
    private var cacheKey: String? = null
    private var cacheMode: CacheMode? = null
    /**
     * Stays -1 unless cacheTime is called, and is passed on only together with a key and a mode.
     */
    private var cacheTime: Long = -1L

    companion object {
        /**
         * One header set for the whole class, replaced on each create call, so all instances send
         * the token read at the latest create.
         */
        private lateinit var header: HttpHeaders

        /**
         * Reads the token once, when the builder is made; a token that changes later is sent only
         * after create runs again.
         */
        @JvmStatic
        fun <T> create(activity: Activity, t: Class<T>): AsyncListEasy2Http<T> {
            header = HttpHeaders()
            header.put("Token", UserHelper.getToken())
            header.put("Login-type", "1")
            return AsyncListEasy2Http(activity, t)
        }
    }

    fun post(url: String): AsyncListEasy2Http<T> {
        this.url = url
        return this
    }

    fun params(params: HttpParams): AsyncListEasy2Http<T> {
        this.params = params
        return this
    }

    fun requestBody(obj: Any): AsyncListEasy2Http<T> {
        this.obj = obj
        return this
    }

    fun loading(dialog: LoadingDialog): AsyncListEasy2Http<T> {
        this.dialog = dialog
        return this
    }

    /**
     * Appends the current token so each token gets its own cache entry, e.g. key "list" with token
     * "abc" becomes "listabc"; with an empty token the key is used as given.
     */
    fun cacheKey(cacheKey: String): AsyncListEasy2Http<T> {
        if (UserHelper.getToken() != "") {
            this.cacheKey = cacheKey + UserHelper.getToken()
        } else {
            this.cacheKey = cacheKey
        }
        return this
    }

    fun cacheMode(cacheMode: CacheMode): AsyncListEasy2Http<T> {
        this.cacheMode = cacheMode
        return this
    }

    fun cacheTime(cacheTime: Long): AsyncListEasy2Http<T> {
        this.cacheTime = cacheTime
        return this
    }

    /**
     * Posts the form params and returns the Disposable, which the caller can use to cancel the
     * request.
     */
    fun execute(callBack: EasyHttpCallBack): Disposable {
        return sycEasyHttp(callBack)
    }

    /**
     * Posts obj as an application/json body in place of the params.
     */
    fun executeBody(callBack: EasyHttpCallBack): Disposable {
        return sycRequestBodyEasyHttp(callBack)
    }

    private fun sycEasyHttp(callBack: EasyHttpCallBack): Disposable {
        dialog?.let { it.show() }
        var postRequest =
            EasyHttp.post(url).headers(header).params(params)
                .addInterceptor(SaveTokenInterceptor(MyApplication.context))
        // The mode check sits inside the key check, so both must be non-null before the key, mode
        // and time are set on the request.
        cacheKey?.let {
            if (cacheMode != null) {
                postRequest = postRequest.cacheKey(it).cacheMode(cacheMode).cacheTime(cacheTime)
            }
        }
        return executed(postRequest, callBack)
    }


    private fun sycRequestBodyEasyHttp(callBack: EasyHttpCallBack): Disposable {
        dialog?.let { it.show() }
        // Gson turns obj into text here, at send time, sent with a UTF-8 JSON media type.
        val post = Gson().toJson(obj)
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        var postRequest =
            EasyHttp.post(url).headers(header).requestBody(post)
                .addInterceptor(SaveTokenInterceptor(MyApplication.context))
        cacheKey?.let {
            if (cacheMode != null) {
                postRequest = postRequest.cacheKey(it).cacheMode(cacheMode).cacheTime(cacheTime)
            }
        }
        return executed(postRequest, callBack)
    }

    private fun executed(request: PostRequest, callBack: EasyHttpCallBack): Disposable {
        return request
            .execute(object : CallBack<String>() {
                override fun onStart() {
                }

                // Forwarded so the caller learns that the request finished; the dialog is handled
                // in onSuccess and onError, not here.
                override fun onCompleted() {
                    callBack.onCompleted()
                }

                // Network or HTTP failures close the dialog and pass the ApiException to fail.
                override fun onError(e: ApiException) {
                    dialog?.let {
                        it.cancel()
                    }
                    callBack.fail(e)
                }

                override fun onSuccess(result: String) {
                    dialog?.let {
                        it.cancel()
                    }
                    try {
                        // TypeToken keeps the generic arguments, so Gson can build
                        // PageBaseModel<PageModel> and not raw maps.
                        val homeModelType = object : TypeToken<PageBaseModel<PageModel>>() {}.type
                        val baseModel = Gson().fromJson<PageBaseModel<PageModel>>(result, homeModelType)
                        // Expired-login path: login state is cleared and the caller is told before
                        // every activity is finished and the login screen is started. No other
                        // result callback fires for this reply.
                        if (baseModel.code == "10006") { // 身份过期，重新登录
                            UserHelper.removeLogin()
                            callBack.loginCallBack()
                            ToastUtil.showShort("身份验证过期")
                            ActivityManagerUtil.getInstance().finishAllActivity()
                            activity.startActivityForResult(
                                Intent(
                                    activity, WXLoginActivity::class.java
                                ), Constant.RequestCode.REQUEST_CODE_NEW
                            )
                        } else {
                            if (baseModel.isSuccess) {
                                // The list is serialized before the checks, but it reaches the
                                // caller only in the branch below, where data is non-null.
                                val json = Gson().toJson(baseModel.data?.list)
                                // A reply with no data or a total of 0 counts as empty. For
                                // example, isSuccess true with total 0 goes to noDataSuccess with
                                // the raw reply string.
                                if (baseModel.data != null && baseModel.data.total != 0) {
                                    val isLastPage: Boolean =
                                        baseModel.data.isIsLastPage
                                    val page: Int = baseModel.data.pageNum
                                    val hasNextPage: Boolean =
                                        baseModel.data.isHasNextPage
                                    callBack.success(isLastPage, page, hasNextPage, json)
                                } else {
                                    callBack.noDataSuccess(result)
                                }
                            } else {
                                // The reply parsed but isSuccess was false, so only the server
                                // message is passed on.
                                callBack.requestFail(baseModel.message)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Exceptions from parsing or the caller's own callbacks all end
                        // here. The caller gets a fixed message, and the real cause is only
                        // logged.
                        LogUtil.e(e.message)
                        callBack.fail(RuntimeException("AsyncEasyHttp在callBack回调处理，逻辑出现异常！"))
                    }
                }
            })
    }

    /**
     * Called from executed. For one reply, at most one of success, requestFail, noDataSuccess or
     * loginCallBack is reached, but fail can follow any of them if that callback throws.
     */
    interface EasyHttpCallBack {
        // 请求成功
        fun success(
            isIsLastPage: Boolean,
            page: Int,
            hasNextPage: Boolean,
            json: String
        )

        // 业务失败
        fun requestFail(message: String)

        // 请求失败
        fun fail(ex: Exception)

        // 无数据
        fun noDataSuccess(result: String)

        // 身份过期回调
        fun loginCallBack()

        // 完成
        fun onCompleted()
    }
}
