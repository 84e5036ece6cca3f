/*
 * Attaches a SaveTokenInterceptor built from the application context to a GET request.
 */
@file:JvmName("AsyncEasyHttpKt")

package com.calnofen.patient.logic.network

import com.calnofen.patient.MyApplication
import com.zhouyou.http.request.GetRequest

private fun addInterceptor(request: GetRequest) {
    request.addInterceptor(SaveTokenInterceptor(MyApplication.getContext()))
}
