/*
 * Runs the phone login screen against the fake backend. A correct SMS code leads to registration
 * and stores the phone and the IM account. A malformed number, a wrong code or an unchecked
 * agreement is refused with a toast and no token. The protocol link opens the web page, and a
 * finished profile sends the next app start straight to MainActivity. Every test starts from
 * phoneLoginScreen, and most use logIn.
 */
package com.calnofen.patient.login

import android.widget.EditText
import backend.LoginArea
import com.calnofen.patient.R
import com.calnofen.patient.ui.DiseaseManagerActivity
import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.ui.RegisterActivity
import com.calnofen.patient.ui.SplashActivity
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.MyWebView
import com.landetia.views.flowlayout.TagFlowLayout
import launcher.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PhoneLoginTest : LoginScreensTest() {
    /**
     * Eleven digits; refusesABadPhoneNumber types only its first seven to trip the format check.
     */
    private val phone = "13912345678"

    @Test
    fun phoneLoginWithTheSmsCode() {
        val screen = phoneLoginScreen()
        screen.logIn(phone)

        val next = StartApp.nextScreen(screen)
        assertEquals(RegisterActivity::class.java.name, next.component!!.className)
        // A phone login hands registration an empty avatar, where RegisterTest passes a picture
        // address.
        assertEquals("", next.getStringExtra("user avatar"))
        assertEquals(phone, PreferenceManager.getString("user phone"))
        // The IM account is the backend user's id prefixed with patient, so a user with id 5 gets
        // patient5.
        assertEquals("patient${backend.userOf(phone).id}", PreferenceManager.getString("im account"))
        // After a successful login the backend no longer holds a code for this phone.
        assertNull(backend.area<LoginArea>().sentCode(phone))
    }

    @Test
    fun refusesABadPhoneNumber() {
        val screen = phoneLoginScreen()
        screen.findViewById<EditText>(R.id.phone_txt).setText("1391234")
        tap(screen.findViewById(R.id.verify_code_txt))
        // The code request checks the number's format.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        tap(screen.findViewById(R.id.phone_login_btn))
        // The login button answers the same seven digits with a different toast, asking for a
        // phone number.
        assertEquals("请输入您的电话号码", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusesAWrongCodeThenTakesTheRightOne() {
        val screen = phoneLoginScreen()
        // Turns any sent code into a wrong one: 000000 becomes 111111 and anything else becomes
        // 000000, so the typed code never matches.
        screen.logIn(phone, { if (it == "000000") "111111" else "000000" })
        // Read now so that the same code can be typed again after the refusal; the later success
        // shows that it still works.
        val right = backend.area<LoginArea>().sentCode(phone)!!
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // An empty token shows that the refused attempt stored no login.
        assertEquals("", UserHelper.getToken())

        screen.findViewById<EditText>(R.id.code_txt).setText(right)
        tap(screen.findViewById(R.id.phone_login_btn))
        assertEquals(RegisterActivity::class.java.name, nextScreen(screen))
        // After the launch to registration, no further activity is pending from this screen.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun refusesWithoutTheAgreement() {
        val screen = phoneLoginScreen()
        screen.logIn(phone, agree = false)
        assertEquals("您需要先勾选用户协议", ShadowToast.getTextOfLatestToast())
        assertEquals("", UserHelper.getToken())
    }

    @Test
    fun userProtocolOpensInTheWebPage() {
        val screen = phoneLoginScreen()
        tap(screen.findViewById(R.id.tv_user_protocol))
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(MyWebView::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("key web url")!!.endsWith("patient/protocol"))
    }

    @Test
    fun keptLoginOpensMainAtTheNextStart() {
        // Status 10 is the value a saved profile gets in RegisterTest, so this user counts as
        // fully registered.
        backend.userOf(phone).info.addProperty("status", 10)
        val screen = phoneLoginScreen()
        screen.logIn(phone)
        // Waits until the login has finished and its token is stored, before the next screens need
        // it.
        nextScreen(screen)

        // the kept token goes with later requests: the hot diseases need a logged-in user
        val diseases = Robolectric.buildActivity(DiseaseManagerActivity::class.java).setup().get()
        waitUntil { diseases.findViewById<TagFlowLayout>(R.id.flow_layout).childCount > 0 }

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextScreen(splash))
    }
}
