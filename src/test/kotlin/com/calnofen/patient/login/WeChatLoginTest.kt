/*
 * Simulates a WeChat login on a device without the WeChat app. The login button only shows the
 * install toast. An authorisation reply is then sent through the SDK's message channel, and the
 * intent that produces is given WeChat's token and run in WXEntryActivity, which finishes together
 * with the login screen. The test logs in a new WeChat user and binds a phone. After that phone's
 * profile is marked complete, it logs in again with the same code and reaches MainActivity.
 */
package com.calnofen.patient.login

import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.calnofen.patient.R
import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.ui.RegisterActivity
import com.calnofen.patient.ui.login.BindPhoneActivity
import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WeChatLoginTest : LoginScreensTest() {

    /**
     * Taps WeChat login on a fresh login screen; with no WeChat app here the SDK sends nothing, and
     * WeChat's answer (the code of its user [code]) comes to the app's WXEntryActivity as WeChat
     * sends it: through the SDK's own message channel, with WeChat's token.
     */
    private fun weChatLogin(code: String): WXLoginActivity {
        val login = Robolectric.buildActivity(WXLoginActivity::class.java).setup().get()
        tap(login.findViewById(R.id.wx_login_btn))
        // This toast shows the SDK found no WeChat app, so nothing left the app before the reply
        // built below.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast())

        // ERR_OK with a code and the wx_login state is a successful authorisation reply.
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = code; state = "wx_login" }
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // The intent MMessageActV2 started is taken from the application and given the token extra
        // that marks it as coming from WeChat.
        val answer = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
        // The login screen finishes only after the reply has been handled, while the entry
        // activity is already finishing at this point.
        waitUntil { login.isFinishing }
        assertTrue(entry.isFinishing)
        return login
    }

    @Test
    fun newWeChatUserBindsAPhoneThenGoesStraightToMain() {
        val login = weChatLogin("wx-code-1")
        // A WeChat user the backend does not know comes back with status 0, which leads to the
        // phone-binding screen.
        assertEquals("0", PreferenceManager.getString("user status"))
        val bind = shadowOf(login).nextStartedActivity
        assertEquals(BindPhoneActivity::class.java.name, bind.component!!.className)

        val screen = Robolectric.buildActivity(BindPhoneActivity::class.java, bind).setup().get()
        screen.logIn("13600001111")
        assertEquals(RegisterActivity::class.java.name, nextScreen(screen))

        // the bound phone's profile is done: WeChat now logs in as that user, straight to the main screen
        backend.userOf("13600001111").info.addProperty("status", 10)
        // Reusing wx-code-1 logs in as the user bound above, whose status is now 10, and that
        // status is stored again.
        assertEquals(MainActivity::class.java.name, shadowOf(weChatLogin("wx-code-1")).nextStartedActivity.component!!.className)
        assertEquals("10", PreferenceManager.getString("user status"))
    }
}
