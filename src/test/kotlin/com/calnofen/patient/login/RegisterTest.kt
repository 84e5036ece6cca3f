/*
 * Drives registration after a phone login. registered logs a user in, fills RegisterActivity with
 * a name, today's date as the birthday and a sex, and checks the profile the backend stored. It
 * then opens the disease screen from the intent that registration launched. One test picks two
 * diseases and saves, the other skips, and both expect MainActivity next.
 */
package com.calnofen.patient.login

import android.content.Intent
import android.widget.EditText
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.calnofen.patient.ui.DiseaseManagerActivity
import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.ui.RegisterActivity
import com.calnofen.patient.util.PreferenceManager
import com.landetia.views.flowlayout.TagFlowLayout
import launcher.StartApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

class RegisterTest : AppTest() {

    /** The disease screen after a profile saved by RegisterActivity, opened as a phone login opens it. */
    private fun registered(phone: String): DiseaseManagerActivity {
        val user = loggedIn(phone)
        // The phone preference is set by hand, in place of the value a phone login stores.
        PreferenceManager.commitString("user phone", phone)
        val register = Robolectric.buildActivity(RegisterActivity::class.java,
            Intent().putExtra("user avatar", "https://img.example/a.png")).setup().get()
        register.findViewById<EditText>(R.id.name_txt).setText("张三")
        tap(register.findViewById(R.id.birth_txt))
        // Confirms the date dialog without moving it, so the birthday saved is today, as checked
        // below.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // The girl choice is stored as sex 2.
        tap(register.findViewById(R.id.girl_button))
        tap(register.findViewById(R.id.register_next_btn))

        val next = StartApp.nextScreen(register)
        assertEquals(DiseaseManagerActivity::class.java.name, next.component!!.className)
        // Today is formatted in the default time zone, the same date the unmoved picker gives.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), user.info.get("birthday").asString)
        // Saving the profile also moves the user's status to 10.
        assertEquals(listOf("张三", "2", "https://img.example/a.png", "10"),
            listOf("name", "sex", "ossHeadimgurl", "status").map { user.info.get(it).asString })
        return Robolectric.buildActivity(DiseaseManagerActivity::class.java, next).setup().get()
    }

    @Test
    fun registrationSavesTheProfileAndTheChosenDiseases() {
        val diseases = registered("13811112222")
        val tags = diseases.findViewById<TagFlowLayout>(R.id.flow_layout)
        // Waits for all eight disease tags from the backend before trying to save.
        waitUntil { tags.childCount == 8 }
        tap(diseases.findViewById(R.id.save))
        // Saving with no disease chosen is refused, and the screen stays in place.
        assertEquals("请先选择病症", ShadowToast.getTextOfLatestToast())

        // Tags 0 and 2 are chosen; the backend stores their names in that order, as asserted
        // below.
        tags.getChildAt(0).performClick()
        tags.getChildAt(2).performClick()
        tap(diseases.findViewById(R.id.save))
        assertEquals(MainActivity::class.java.name, StartApp.nextScreen(diseases).component!!.className)
        assertEquals(listOf("糖尿病", "高血脂"),
            backend.userOf("13811112222").info.getAsJsonArray("diseases").map { it.asJsonObject.get("diseaseName").asString })
    }

    @Test
    fun diseasesCanBeSkipped() {
        val diseases = registered("13811113333")
        tap(diseases.findViewById(R.id.skip))
        assertEquals(MainActivity::class.java.name, StartApp.nextScreen(diseases).component!!.className)
    }
}
