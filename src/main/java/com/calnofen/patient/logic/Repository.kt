/*
 * Wraps the phone-code and phone-login requests to AsyncNetwork as LiveData for observers. Each
 * public method hands its request to fire on the IO dispatcher. fire turns a thrown exception into
 * a failed Result and emits one Result.
 */
package com.calnofen.patient.logic

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.calnofen.patient.logic.network.AsyncNetwork
import kotlinx.coroutines.Dispatchers
import kotlin.Result
import kotlin.coroutines.CoroutineContext

object Repository {
    /**
     * The block runs when the LiveData gets an active observer. Catching here means a network
     * exception reaches observers as Result.failure rather than being thrown.
     */
    private fun <T> fire(context: CoroutineContext, block: suspend () -> Result<T>) = liveData<Result<T>>(context) {
        val result = try {
            block()
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(result)
    }

    fun phoneCode(phone: String, type: Int) = fire(Dispatchers.IO) {
        val result = AsyncNetwork.phoneCode(phone, type)
        // Only a null code fails, and its message then reads "response code is null". Any non-null
        // code yields success, so callers must check the code themselves.
        result.code?.let {
            Result.success(result)
        } ?: Result.failure(RuntimeException("response code is ${result.code}"))
    }

    fun phoneLogin(phone: String, code: String) = fire(Dispatchers.IO) {
        val result = AsyncNetwork.phoneLogin(phone, code)
        result.code?.let {
            Result.success(result)
        } ?: Result.failure(RuntimeException("response code is ${result.code}"))
    }

    fun phoneLoginCode(phone: String) = fire(Dispatchers.IO) {
        // Same as phoneCode, but the type is fixed at 2.
        val result = AsyncNetwork.phoneLoginCode(phone, 2)
        result.code?.let {
            Result.success(result)
        } ?: Result.failure(RuntimeException("response code is ${result.code}"))
    }

    fun phoneLoginSubmit(phone: String, code: String) = fire(Dispatchers.IO) {
        val result = AsyncNetwork.phoneLoginSubmit(phone, code)
        result.code?.let {
            Result.success(result)
        } ?: Result.failure(RuntimeException("response code is ${result.code}"))
    }
}
