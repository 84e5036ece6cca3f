/*
 * Checks the web screens under Robolectric: the page loaded, the token cookie for the app's own
 * pages, the title, the back key, share settings passed in through the JavaScript bridge, and the
 * rich text page. webViewOf digs the WebView out of any screen's view tree, so tests reach the
 * page without an id. openWebPage takes the intent from MainActivity's own launcher and builds
 * MyWebView from it. The screen is thus started the way the app starts it.
 */
package com.calnofen.patient.home

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.ArticleWebView
import com.calnofen.patient.web.DztWebView
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.web.RichTextActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The page of a web screen. */
fun webViewOf(activity: Activity): WebView {
    // Depth-first over the view tree: a WebView is returned as it is, and a group yields the first
    // match among its children in order. Any other view yields null.
    fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    // Throws when the screen holds no WebView.
    return find(activity.window.decorView)!!
}

/** The web pages: MyWebView with the token cookie, its title, back key and share; the rich text page. */
class WebPageTest : AppTest() {
    private val url = "https://api.pro.patient-app.example/h/newTipPatient.html"

    /** MyWebView as a screen of the app opens it: through BaseModelActivity.startWebActivity. */
    private fun openWebPage(): MyWebView {
        loggedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.startWebActivity<MyWebView>(url)
        // The shadow only records the launch, so the screen is built from the recorded intent.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MyWebView::class.java, intent).setup().get()
    }

    @Test
    fun loadsThePageWithTheTokenCookieAndShowsItsTitle() {
        val web = openWebPage()
        val page = webViewOf(web)
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        // The cookie set for the page's URL holds the signed-in user's token under the hyys_token
        // name.
        assertEquals("hyys_token=${UserHelper.getToken()}", CookieManager.getInstance().getCookie(url))
        // The title is handed to the page's chrome client directly, as a loaded page would report
        // it.
        shadowOf(page).webChromeClient.onReceivedTitle(page, "新手指南")
        assertEquals("新手指南", web.findViewById<TextView>(R.id.web_title_text).text.toString())
    }

    private fun pressBack(activity: Activity) {
        // Both the down and the up are sent, as a real key press gives.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun backGoesBackInThePageFirstThenLeaves() {
        val web = openWebPage()
        shadowOf(webViewOf(web)).setCanGoBack(true) // the page went on to a second one
        pressBack(web)
        // While the page has history, back goes back inside it once and leaves the screen open.
        assertEquals(1, shadowOf(webViewOf(web)).goBackInvocations)
        assertFalse(web.isFinishing)
        shadowOf(webViewOf(web)).setCanGoBack(false)
        // Without history the same key finishes the screen.
        pressBack(web)
        assertTrue(web.isFinishing)
    }

    @Test
    fun shareSettingsFromThePageAndSharingToWeChat() {
        val web = openWebPage()
        val bridge = shadowOf(webViewOf(web)).getJavascriptInterface("android")
        val share = web.findViewById<View>(R.id.web_share_img)
        val shareBtn = bridge.javaClass.getMethod("rightTopShareBtn", String::class.java)
        // isHidden true hides the share button; a later call with false shows it again.
        shareBtn.invoke(bridge, """{"isHidden":true,"share":{"url":"$url?s=1","title":"指南"}}""")
        assertEquals(View.GONE, share.visibility)
        shareBtn.invoke(bridge, """{"isHidden":false,"share":{"url":"","title":"指南","desc":"新手必读"}}""")
        assertEquals(View.VISIBLE, share.visibility)
        // no url from the page keeps the one it gave before
        assertEquals(listOf("$url?s=1", "指南", "新手必读"),
            listOf(web.shareUrl, web.shareTitle, web.shareDesc))

        tap(share)
        val dialog = ShadowDialog.getLatestDialog()
        // Cancelling closes the dialog and shows no toast.
        tap(dialog.findViewById(R.id.item_share_cancel_txt))
        assertFalse(dialog.isShowing)
        assertNull(ShadowToast.getTextOfLatestToast())

        tap(share)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.item_wx_layout))
        // the WeChat SDK's own answer where no WeChat app is installed
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pagesOfAnotherSiteOpenedFromAPageGetNoToken() {
        loggedIn()
        val other = "https://news.other-site.example/a.html"
        for (screen in listOf(DztWebView::class.java, ArticleWebView::class.java)) {
            var web: Activity = Robolectric.buildActivity(screen, Intent().putExtra("key web url", url)).setup().get()
            // Each toWeb call starts a new screen of the same class, built from the recorded
            // intent. The second hop thus starts from a page of the other site.
            for (next in listOf(other, "$other?page=2")) {
                val bridge = shadowOf(webViewOf(web)).getJavascriptInterface("android")
                bridge.javaClass.getMethod("toWeb", String::class.java).invoke(bridge, """{"url":"$next"}""")
                web = Robolectric.buildActivity(screen, shadowOf(web).nextStartedActivity).setup().get()
            }
            // Neither hop leaves any cookie for the other site.
            assertNull(CookieManager.getInstance().getCookie(other))
        }
    }

    @Test
    fun richTextShowsTheTitleAndTheBody() {
        val intent = Intent().putExtra("key title", "如何预约").putExtra("key content", "<p>先选择<b>医生</b></p>")
        val page = Robolectric.buildActivity(RichTextActivity::class.java, intent).setup().get()
        assertEquals("如何预约", page.findViewById<TextView>(R.id.bar_title_txt).text.toString())
        // The body is loaded as data rather than from a URL, so it is read from the shadow's last
        // loadDataWithBaseURL. contains leaves room for markup wrapped around the fragment.
        val body = shadowOf(page.findViewById<WebView>(R.id.rich_text_web)).lastLoadDataWithBaseURL
        assertTrue(body.data.contains("<p>先选择<b>医生</b></p>"))
        assertEquals("text/html", body.mimeType)
    }
}
