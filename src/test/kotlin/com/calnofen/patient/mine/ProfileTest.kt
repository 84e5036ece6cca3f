/*
 * Edits a logged-in user's profile on EditUserActivity. The saved name, sex and birth date are put
 * into the user's info before the screen opens, and the screen must show them. An emptied name
 * must be refused with a toast. Then a new name, sex, date (through pickDate) and avatar (through
 * pick) are submitted and read back from the user's info.
 */
package com.calnofen.patient.mine

import com.calnofen.patient.ui.mine.EditUserActivity
import kotlinx.android.synthetic.main.activity_edit_user.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The profile: shown as saved, a refused empty name, then a new name, sex, birth date and avatar saved. */
class ProfileTest : MineTest() {
    @Test
    fun editsTheProfile() {
        val user = loggedIn()
        // These are set before the screen is built, so its first load reads them. Sex "1" must
        // show as the boy button checked.
        listOf("name" to "张三", "sex" to "1", "birthday" to "1990-01-01").forEach { user.info.addProperty(it.first, it.second) }
        val edit = Robolectric.buildActivity(EditUserActivity::class.java).setup().get()
        // The screen loads the profile asynchronously, so the test waits for the name to appear.
        waitUntil { edit.name_txt.text.toString() == "张三" }
        assertEquals("1990-01-01", edit.birth_txt.text.toString())
        assertTrue(edit.boy_button.isChecked)

        // An empty name must be refused before anything is sent, and the toast shows the name
        // prompt.
        edit.name_txt.setText("")
        tap(edit.submit_btn)
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())

        edit.name_txt.setText("李四")
        edit.girl_button.performClick()
        tap(edit.birth_txt)
        // Calendar.MARCH is 2, and the screen must show it as month 03.
        pickDate(Calendar.getInstance().apply { set(1985, Calendar.MARCH, 8) })
        assertEquals("1985-03-08", edit.birth_txt.text.toString())
        pick(edit, edit.register_avatar_img, picture("avatar"))
        tap(edit.submit_btn)
        waitUntil { edit.isFinishing }
        // The screen finishes with result code 200 only after the save succeeds. Sex "2" is stored
        // for the girl button.
        assertEquals(200, shadowOf(edit).resultCode)
        assertEquals(listOf("李四", "2", "1985-03-08"), listOf("name", "sex", "birthday").map { user.info[it].asString })
        // Only the end of the stored avatar URL is checked, where the uploaded file was saved.
        assertTrue(user.info["ossHeadimgurl"].asString.endsWith("files/avatar/0.jpg"))
    }
}
