/*
 * Gives each test class a shared backend server, started once per class. Each test starts with
 * that server reset and stored preferences emptied, and ends by waiting until EasyHttp's OkHttp
 * client has no running calls. The helpers sign a user in by storing the backend's token, tap
 * views past the screens' one-second tap guard, and poll the main looper until a condition holds
 * or five seconds pass.
 */
package com.calnofen.patient

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.widget.BaseNetView
import com.landetia.baseui.BaseActivity
import com.landetia.baseui.BaseLayFragment
import com.landetia.views.OnMultiClickListener
import com.zhouyou.http.EasyHttp
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the backend replacement runs before the Application is made (so that
 * MyApplication points the app at it) and every test starts with a fresh server and no stored login.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * This is set once per test class by startBackend and shared by every test instance of
         * that class.
         */
        lateinit var backend: Backend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = Backend.start()
        }
    }

    @Before
    fun freshState() {
        // The server is reset and the stored login removed, so no test sees data or a token left
        // by the one before.
        backend.reset()
        PreferenceManager.removeAll()
    }

    /**
     * Lets the requests that a test's screens left in flight be answered within the test, so that no
     * answer reaches the next test (where its token is unknown to the fresh server).
     */
    @After
    fun noRequestInFlight() {
        // runningCallsCount counts the calls that OkHttp is executing right now on its own
        // threads.
        val dispatcher = EasyHttp.getOkHttpClient().dispatcher
        waitUntil { dispatcher.runningCallsCount() == 0 }
        // The short pause before the last idle leaves time for answers that were posted just as
        // the count reached zero.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A user of the backend replacement, logged in as the app keeps a login (its token stored). */
    fun loggedIn(phone: String = "13800138000"): Backend.User {
        val user = backend.userOf(phone)
        // The token is stored under the key "user token", so screens opened afterwards find a
        // login.
        PreferenceManager.commitString("user token", backend.login(user))
        return user
    }

    /**
     * Taps [view]. The screens drop a tap that comes within a second (of real time) of the last one,
     * so the time of the last tap is cleared first.
     */
    fun tap(view: View) {
        // Each of these types keeps a static lastClickTime, which is why setLong can take null as
        // the instance. Setting it to 0 makes the last tap look long past.
        for (type in listOf(BaseActivity::class.java, BaseLayFragment::class.java, BaseNetView::class.java,
                OnMultiClickListener::class.java)) {
            type.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        }
        view.performClick()
    }

    /** Taps each view under [view] that shows [text]: whether there was one. */
    fun tapText(view: View, text: String): Boolean {
        var tapped = view is TextView && view.text.toString() == text
        if (tapped) tap(view)
        // tapText is called before the || so that every matching view in the tree is tapped, not
        // just the first one.
        if (view is ViewGroup) for (i in 0 until view.childCount) tapped = tapText(view.getChildAt(i), text) || tapped
        return tapped
    }

    /** Runs the main looper until [done] holds, for the server's answers; fails after 5 s. */
    fun waitUntil(done: () -> Boolean) {
        // The deadline uses nanoTime, which only moves forward, five seconds from now.
        val end = System.nanoTime() + 5_000_000_000L
        while (true) {
            // The looper is idled before each check so that answers already posted are handled
            // first. On timeout, check throws IllegalStateException with "timed out".
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.nanoTime() < end) { "timed out" }
            // The 20 ms pause between polls lets the HTTP threads make progress.
            Thread.sleep(20)
        }
    }
}
