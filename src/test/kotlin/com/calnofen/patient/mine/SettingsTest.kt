/*
 * Checks the system settings screen. It shows the masked phone, the version and the cache size,
 * clears the cache, logs out, downloads an update and hands it to the installer, and opens help
 * topics, about us and the privacy page. Each screen that settings opens is built from the intent
 * settings started. That keeps the extras the real navigation passed.
 */
package com.calnofen.patient.mine

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.MineArea
import com.calnofen.patient.R
import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.ui.mine.AboutUsActivity
import com.calnofen.patient.ui.mine.SystemSettingActivity
import com.calnofen.patient.ui.mine.UseHelpListActivity
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.web.RichTextActivity
import kotlinx.android.synthetic.main.activity_system_setting.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/** The settings: account, cache, update, help, about and logout. */
class SettingsTest : MineTest() {
    /**
     * setup drives the activity through create, start and resume, so its views are filled before
     * the test reads them.
     */
    private fun settings() = Robolectric.buildActivity(SystemSettingActivity::class.java).setup().get()

    @Test
    fun showsTheAccountClearsTheCacheAndLogsOut() {
        loggedIn()
        // The account row reads the phone from this preference key.
        PreferenceManager.commitString("user phone", "13800138000")
        // A 2048-byte file in the cache dir shows as 2.00KB. After clearing, the file must be gone
        // and the size must show as 0.00M.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "page.json").apply { writeBytes(ByteArray(2048)) }
        val screen = settings()
        // Only the first three and last four digits stay visible.
        assertEquals("138****8000", screen.phone_num_txt.text.toString())
        assertEquals("v1.0.0", screen.app_code_txt.text.toString())
        assertEquals("2.00KB", screen.cache_txt.text.toString())

        tap(screen.clear_cache_layout)
        tapDialogText("确定")
        assertEquals("0.00M", screen.cache_txt.text.toString())
        assertTrue(!cached.exists())

        tap(screen.logout)
        // Logging out empties the stored token, finishes settings and opens the login screen.
        assertEquals("", UserHelper.getToken())
        assertTrue(screen.isFinishing)
        assertEquals(WXLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUpdateDownloadsThePackageAndOpensTheInstaller() {
        loggedIn()
        val screen = settings()
        tap(screen.check_version_layout)
        // The text comparison waits for the update prompt itself, since another dialog could be
        // the latest one before it.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text == "检测到更新版本，是否更新？" }
        // Storage permission is granted before confirming, so the download goes ahead without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tapDialogText("确定")
        var install: Intent? = null
        waitUntil {
            // The sequence drains started intents until null and keeps the first VIEW intent.
            // Other starts before it are consumed and ignored.
            install = generateSequence { shadowOf(screen).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            install != null
        }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The package is handed over as a content URI from the app's file provider, not as a file
        // path.
        assertTrue(install!!.data.toString().let { it.startsWith("content://com.calnofen.patient.fileProvider/") && it.endsWith("/hyyspatient.apk") })
        val saved = File(Environment.getExternalStorageDirectory(), "com.calnofen.patient/hyyspatient.apk")
        // The saved file must hold exactly the bytes the backend served.
        assertArrayEquals(backend.area<MineArea>().apk, saved.readBytes())
    }

    @Test
    fun helpTopicsAboutUsAndThePrivacyPolicyOpen() {
        loggedIn()
        val screen = settings()
        tap(screen.use_help)
        val help = Robolectric.buildActivity(UseHelpListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val topics = help.findViewById<RecyclerView>(R.id.recycler)
        // The backend offers three help topics. The second row is the one about adding a patient.
        waitUntil { topics.childCount == 3 }
        tap(topics.getChildAt(1))
        val topic = shadowOf(help).nextStartedActivity
        assertEquals(RichTextActivity::class.java.name, topic.component!!.className)
        // The topic's title and rich-text content travel to RichTextActivity as extras.
        assertEquals("如何添加就诊人？", topic.getStringExtra("key title"))
        assertTrue(topic.getStringExtra("key content")!!.contains("就诊卡"))

        tap(screen.about_layout)
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The protocol text must contain the current year, read when the test runs.
        assertTrue(about.findViewById<TextView>(R.id.about_protocol_txt).text.contains("${Calendar.getInstance().get(Calendar.YEAR)}"))
        tap(about.findViewById(R.id.about_us_msg_layout))
        assertEquals(MyWebView::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)

        tap(screen.privacy_protocol)
        val privacy = shadowOf(screen).nextStartedActivity
        assertEquals(MyWebView::class.java.name, privacy.component!!.className)
        // Only the end of the URL is checked.
        assertTrue(privacy.getStringExtra("key web url")!!.endsWith("newTipPatient.html"))
    }
}
