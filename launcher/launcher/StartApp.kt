/*
 * Boots the app inside a JVM under Robolectric and prints the screen that startup reaches. The
 * class-level setup starts Backend once, before any test runs. start then builds SplashActivity
 * through its lifecycle, uses nextScreen to poll for the Intent it fires, and builds the target
 * activity from that same Intent. Both nextScreen and start drain the main looper, so work posted
 * to the main thread runs before anything is read. describe turns the visible view tree into the
 * printed report.
 */
package launcher

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import backend.Backend
import com.calnofen.patient.ui.SplashActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here, with Robolectric as its host (README's start command): starts the backend
 * replacement, launches the launcher activity, SplashActivity, lets its one-second wait pass and
 * prints the screen that it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            Backend.start()
        }

        /** The screen [activity] starts next, waiting up to [timeoutMs] for it. */
        fun nextScreen(activity: Activity, timeoutMs: Long = 5000): Intent {
            // The deadline is in nanoseconds, so the default 5000 ms gives 5,000,000,000 ns. With
            // a 50 ms pause per pass, that is roughly 100 passes before giving up.
            val end = System.nanoTime() + timeoutMs * 1_000_000
            while (System.nanoTime() < end) {
                // Runs the main-looper tasks that are due, so work the activity posts can get to
                // start the next screen.
                shadowOf(Looper.getMainLooper()).idle()
                // Returns the first Intent the activity started; Robolectric removes it from its
                // queue as it is read.
                shadowOf(activity).nextStartedActivity?.let { return it }
                Thread.sleep(50)
            }
            // Throws IllegalStateException, which fails the test when no activity was started in
            // time.
            error("${activity.javaClass.simpleName} started no screen in $timeoutMs ms")
        }

        /** The activity's class and the texts on it that are shown. */
        fun describe(activity: Activity): String {
            val texts = ArrayList<String>()
            fun walk(view: View) {
                // A hidden view hides its whole subtree, so nothing under it is collected.
                if (!view.isShown) return
                if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            return "screen: ${activity.javaClass.name}\n" + texts.joinToString("\n") { "  $it" }
        }
    }

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = nextScreen(splash)
        // Needs an explicit Intent: component is null for an implicit one, and the !! then throws.
        // Passing the Intent keeps its extras for the new activity.
        val activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        // Lets tasks posted during creation finish before the text is read.
        shadowOf(Looper.getMainLooper()).idle()
        println(describe(activity))
    }
}
