/*
 * Turns two LiveData triggers into Repository requests. setPhone passes the phone number with a
 * fixed 1 to Repository.phoneCode, and beginLogin's re-posted trigger makes switchMap call
 * Repository.phoneLogin with the stored phone and code.
 */
package com.calnofen.patient.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.calnofen.patient.logic.Repository

class PhoneLoginModel : ViewModel() {
    private val phoneCode = MutableLiveData<String>()

    fun setPhone(phone: String) {
        phoneCode.value = phone
    }

    val phoneCodeData = Transformations.switchMap(phoneCode) { phone ->
        Repository.phoneCode(phone, 1)
    }
    private val phoneLogin = MutableLiveData<Any>()
    private lateinit var phone: String
    private lateinit var code: String

    fun beginLogin(phone: String, code: String) {
        this.phone = phone
        this.code = code

        // phone and code must be assigned first, because the switchMap reads them when this
        // dispatch arrives.
        phoneLogin.value = phoneLogin.value
    }

    val loginLiveData = Transformations.switchMap(phoneLogin) {
        Repository.phoneLogin(phone, code)
    }
}
