/*
 * Submits feedback on ContactServiceActivity. An empty text is refused and the screen stays open;
 * then a text with one picked picture is sent, and the backend's stored record is checked.
 */
package com.calnofen.patient.mine

import android.view.View
import backend.CommonArea
import com.calnofen.patient.R
import com.calnofen.patient.ui.mine.ContactServiceActivity
import kotlinx.android.synthetic.main.activity_contact_service.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** The feedback screen: an empty text refused, then a text with a picture sent. */
class FeedbackTest : MineTest() {
    @Test
    fun sendsFeedbackWithAPicture() {
        val user = loggedIn()
        val contact = Robolectric.buildActivity(ContactServiceActivity::class.java).setup().get()
        tap(contact.btn_commit)
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast())
        assertFalse(contact.isFinishing)

        contact.content_edit.setText("页面打不开")
        // With no pictures yet, the add tile is the grid's first child.
        pick(contact, contact.img_recycler.getChildAt(0).findViewById<View>(R.id.grid_add_txt), picture("screen"))
        tap(contact.btn_commit)
        waitUntil { contact.isFinishing }
        assertEquals("新增反馈信息成功！", ShadowToast.getTextOfLatestToast())
        val sent = backend.area<CommonArea>().feedbackOf(user).single()
        // Feedback from this screen is stored with type 2, the text and one picture.
        assertEquals(listOf("2", "页面打不开", 1), listOf(sent.type, sent.content, sent.pictures.size))
    }
}
