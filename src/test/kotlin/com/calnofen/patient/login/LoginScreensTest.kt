/*
 * Shared steps for the login tests. phoneLoginScreen taps the phone-login link on WXLoginActivity
 * and builds the BindPhoneActivity it started from that same intent. The logIn extension fills
 * that screen, waits for the backend to hold an SMS code, types that code or a variant of it, sets
 * the agreement box and submits. nextScreen turns whatever an activity launches next into a class
 * name for assertions.
 */
package com.calnofen.patient.login

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import backend.LoginArea
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.calnofen.patient.ui.login.BindPhoneActivity
import com.calnofen.patient.ui.login.WXLoginActivity
import launcher.StartApp
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The login screens' steps, as a user takes them. */
abstract class LoginScreensTest : AppTest() {

    /** The screen [activity] opens next (its class name), waiting for the server's answer. */
    fun nextScreen(activity: Activity): String = StartApp.nextScreen(activity).component!!.className

    /** The phone login, as WXLoginActivity's "手机号登录" opens it. */
    fun phoneLoginScreen(): BindPhoneActivity {
        val login = Robolectric.buildActivity(WXLoginActivity::class.java).setup().get()
        tap(login.findViewById(R.id.phone_login_txt))
        val next = shadowOf(login).nextStartedActivity
        // Fails here if the link opens some other screen, before the captured intent is reused to
        // build the phone screen.
        assertEquals(BindPhoneActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(BindPhoneActivity::class.java, next).setup().get()
    }

    /** Asks for an SMS code for [phone] and answers [code] of the code the backend sent. */
    fun BindPhoneActivity.logIn(phone: String, code: (String) -> String = { it }, agree: Boolean = true) {
        findViewById<EditText>(R.id.phone_txt).setText(phone)
        tap(findViewById(R.id.verify_code_txt))
        // The backend holds a code only after it has handled the request, so reading it any
        // earlier would fail on the !! on the next line.
        waitUntil { backend.area<LoginArea>().sentCode(phone) != null }
        // The default lambda types the sent code unchanged, and callers pass their own function to
        // type a wrong one.
        findViewById<EditText>(R.id.code_txt).setText(code(backend.area<LoginArea>().sentCode(phone)!!))
        findViewById<CheckBox>(R.id.cb_btn).isChecked = agree
        tap(findViewById(R.id.phone_login_btn))
    }
}
