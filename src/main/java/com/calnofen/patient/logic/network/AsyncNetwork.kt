/*
 * Sends form-encoded POSTs with OkHttp and blocks the calling thread until the reply is parsed.
 * The four public calls differ only in path, result type and their phone plus code or type fields.
 * Each goes through post, which builds the URL from MyApplication.getBaseUrl on every call, adds
 * the Token and Login-type headers, and turns the JSON body into the given class.
 */
package com.calnofen.patient.logic.network

import com.calnofen.patient.MyApplication
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.PhoneLoginResult
import com.calnofen.patient.util.UserHelper
import com.landetia.utils.JsonUtil
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * 登录相关的请求：在 Repository 的 IO 协程中同步执行，返回服务器的回答；
 * 与 AsyncEasyHttp 等发送相同的请求头，使用同一个服务器地址
 */
object AsyncNetwork {

    /**
     * One client serves all calls, so its connections and threads are pooled and reused.
     */
    private val client = OkHttpClient()

    /** 绑定手机号的验证码 */
    fun phoneCode(phone: String, type: Int): BaseModel =
        post(Api.PARAMS_PHONE_CODE, BaseModel::class.java, "phone" to phone, "type" to type.toString())

    /** 校验绑定手机号的验证码 */
    fun phoneLogin(phone: String, code: String): PhoneLoginResult =
        post(Api.PARAMS_PHONE_LOGIN, PhoneLoginResult::class.java, "phone" to phone, "code" to code)

    /** 手机号登录的验证码 */
    fun phoneLoginCode(phone: String, type: Int): BaseModel =
        post(Api.API_GET_PHONE_LOGIN_CODE, BaseModel::class.java, "phone" to phone, "type" to type.toString())

    /** 手机号验证码登录 */
    fun phoneLoginSubmit(phone: String, code: String): PhoneLoginResult =
        post(Api.API_PHONE_LOGIN, PhoneLoginResult::class.java, "phone" to phone, "code" to code)

    private fun <T> post(path: String, type: Class<T>, vararg params: Pair<String, String>): T {
        // Fields are added in the order the pairs are passed; numeric types arrive already turned
        // into strings.
        val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        // resolve follows relative-URL rules. A path without a leading slash replaces only the
        // base's last segment, and one with a leading slash replaces the whole path. The !! throws
        // if the result is not a valid URL.
        val request = Request.Builder()
            .url(MyApplication.getBaseUrl().toHttpUrl().resolve(path)!!)
            .header("Token", UserHelper.getToken())
            .header("Login-type", "1")
            .post(body)
            .build()
        // execute blocks the thread, and use closes the response even if parsing throws. A non-2xx
        // status throws; for example, a 500 reply becomes IOException("HTTP 500").
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // A 200 reply is parsed whatever code its JSON carries, so checking that code is left
            // to the caller.
            return JsonUtil.toObject(response.body!!.string(), type)
        }
    }
}
