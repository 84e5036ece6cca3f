/*
 * Turns two LiveData triggers into Repository requests. setPhone feeds a phone number through
 * switchMap to phoneLoginCode, and beginLogin stores the phone and code, then re-posts the login
 * trigger so switchMap calls phoneLoginSubmit.
 */
package com.calnofen.patient.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.calnofen.patient.logic.Repository

class PhoneLogin : ViewModel() {
    private val phoneCode = MutableLiveData<String>()

    fun setPhone(phone: String) {
        phoneCode.value = phone
    }

    val phoneCodeData = Transformations.switchMap(phoneCode) { phone ->
        Repository.phoneLoginCode(phone)
    }
    private val phoneLogin = MutableLiveData<Any>()
    private lateinit var phone: String
    private lateinit var code: String

    fun beginLogin(phone: String, code: String) {
        this.phone = phone
        this.code = code

        // Assigning the unchanged value still dispatches, so the switchMap fires and reads the
        // fields just set.
        phoneLogin.value = phoneLogin.value
    }

    val loginLiveData = Transformations.switchMap(phoneLogin) {
        Repository.phoneLoginSubmit(phone, code)
    }
}
