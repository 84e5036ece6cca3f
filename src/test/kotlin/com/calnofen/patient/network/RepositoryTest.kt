/*
 * Checks the login calls of Repository against the test backend. A code is requested, read back
 * from the backend's login area, and submitted. Repository returns LiveData, so answer observes
 * each result until the first value arrives. The tests also check that a wrong bind code is
 * refused, that the caller's type is passed through, and that an unreachable server gives a failed
 * Result.
 */
package com.calnofen.patient.network

import androidx.lifecycle.LiveData
import backend.Backend
import backend.LoginArea
import com.calnofen.patient.AppTest
import com.calnofen.patient.logic.Repository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

/** AsyncNetwork's logins through Repository, as the login screens' view models call them. */
class RepositoryTest : AppTest() {

    /**
     * The observer is never removed. waitUntil keeps the test waiting until the value is posted,
     * and a null result after the wait fails the !! below.
     */
    private fun <T> LiveData<Result<T>>.answer(): Result<T> {
        var result: Result<T>? = null
        observeForever { result = it }
        waitUntil { result != null }
        return result!!
    }

    private val phone = "13700000000"

    @Test
    fun phoneLoginWithTheSmsCode() {
        assertTrue(Repository.phoneLoginCode(phone).answer().getOrThrow().isSuccess)
        // The sent code is read back from the backend, just as the user would read it from the
        // SMS.
        val code = backend.area<LoginArea>().sentCode(phone)!!

        val login = Repository.phoneLoginSubmit(phone, code).answer().getOrThrow()
        assertTrue(login.isSuccess)
        // The IM account is "patient" followed by the backend's id for this phone.
        assertEquals("patient${backend.userOf(phone).id}", login.data.imAccount)
        assertTrue(login.data.token.isNotEmpty())
        // A successful login uses up the code, so the backend no longer holds one for the phone.
        assertNull(backend.area<LoginArea>().sentCode(phone))
    }

    @Test
    fun bindPhoneRefusesAWrongCode() {
        assertTrue(Repository.phoneCode(phone, 1).answer().getOrThrow().isSuccess)
        val code = backend.area<LoginArea>().sentCode(phone)!!
        // Any six-digit code that differs from the sent one is wrong.
        val wrong = if (code == "000000") "111111" else "000000"

        val refused = Repository.phoneLogin(phone, wrong).answer().getOrThrow()
        assertFalse(refused.isSuccess)
        assertEquals("验证码错误", refused.message)
        // A refused attempt does not use up the right code.
        assertTrue(Repository.phoneLogin(phone, code).answer().getOrThrow().isSuccess)
    }

    @Test
    fun bindCodeIsAskedWithTheCallersType() {
        var type: String? = null
        // The route captures the type Repository sends, so the test can check that it matches the
        // caller's 1.
        backend.route("sms/getBindCode", auth = false) { req -> type = req.param("type"); backend.ok() }
        Repository.phoneCode(phone, 1).answer()
        assertEquals("1", type)
    }

    @Test
    fun refusedConnectionIsAFailure() {
        val closedPort = ServerSocket(0).use { it.localPort }
        // The property is pointed at a closed port for this request only. finally puts back the
        // backend's URL even if the assertion fails.
        System.setProperty(Backend.BASE_URL_PROPERTY, "http://127.0.0.1:$closedPort/api/")
        try {
            assertTrue(Repository.phoneLoginCode(phone).answer().isFailure)
        } finally {
            System.setProperty(Backend.BASE_URL_PROPERTY, backend.baseUrl)
        }
    }
}
