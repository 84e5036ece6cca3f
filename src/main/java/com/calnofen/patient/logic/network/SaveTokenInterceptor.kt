/*
 * Inspects every response passing through the OkHttp chain and stores any Token header through
 * UserHelper; AsyncNetwork reads the token back with UserHelper.getToken.
 */
package com.calnofen.patient.logic.network

import android.content.Context
import com.calnofen.patient.util.UserHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 保存服务器在响应头 Token 中返回的新 token（登录时返回）
 */
class SaveTokenInterceptor(val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The request goes on unchanged; the header is read only after the reply arrives.
        val response = chain.proceed(chain.request())
        val token = response.header("Token")
        // A missing or empty header leaves the saved token as it was.
        if (!token.isNullOrEmpty()) {
            UserHelper.saveToken(token)
        }
        return response
    }
}
