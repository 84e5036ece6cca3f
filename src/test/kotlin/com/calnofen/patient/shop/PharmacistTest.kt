/*
 * Drives the pharmacist-question screens end to end against the test backend. One question is
 * saved and answered directly through the backend, and a second is asked through the form with a
 * picture. The form's title-bar link supplies the list intent, and the list shows both questions
 * newest first. Opening each row then checks its picture, its reply heading and the reply HTML
 * loaded into the detail WebView.
 */
package com.calnofen.patient.shop

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.patient.R
import com.calnofen.patient.ui.mine.PharmacistConsultationActivity
import com.calnofen.patient.ui.mine.PharmacistConsultationDetailActivity
import com.calnofen.patient.ui.mine.PharmacistConsultationListActivity
import kotlinx.android.synthetic.main.activity_pharmacist_consultation.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Asking the pharmacist: a question with a picture, the questions asked, one with its reply. */
class PharmacistTest : ShopTest() {
    @Test
    fun askWithAPictureThenReadTheQuestionsAndAReply() {
        val user = loggedIn()
        // This question is saved before any screen opens, so it is the older of the two and ends
        // up in row 1.
        post("patient/yaoshi/feed/back/save", "content" to "饭前还是饭后吃？")
        shop.reply(user, "饭前还是饭后吃？", "<p>饭后服用</p>")

        val ask = Robolectric.buildActivity(PharmacistConsultationActivity::class.java).setup().get()
        tap(ask.title_bar.findViewById(R.id.bar_right_txt))
        // The intent is taken now, before the commits, because each read of nextStartedActivity
        // removes it from the queue.
        val listIntent = shadowOf(ask).nextStartedActivity
        tap(ask.btn_commit)
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast())
        ask.content_edit.setText("这个药能和感冒药一起吃吗？")
        pick(ask, ask.img_recycler.getChildAt(0).findViewById(R.id.grid_add_txt), picture("box"))
        tap(ask.btn_commit)
        // Submitting is asynchronous, and the form finishes itself only once the backend has
        // accepted the question.
        waitUntil { ask.isFinishing }

        val list = Robolectric.buildActivity(PharmacistConsultationListActivity::class.java, listIntent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycler)
        // Once row 1 is bound, both questions have loaded.
        waitUntil { rows.findViewHolderForAdapterPosition(1) != null }
        assertEquals("这个药能和感冒药一起吃吗？", rows.getChildAt(0).findViewById<TextView>(R.id.title_txt).text.toString())

        // the new question: its picture, no reply yet; the older one: no picture, the pharmacist's reply
        for ((i, shown) in listOf(0 to listOf(View.VISIBLE, View.GONE), 1 to listOf(View.GONE, View.VISIBLE))) {
            tap(rows.findViewHolderForAdapterPosition(i)!!.itemView)
            val detail = Robolectric.buildActivity(PharmacistConsultationDetailActivity::class.java,
                shadowOf(list).nextStartedActivity).setup().get()
            assertEquals(shown, listOf(R.id.question_img, R.id.reply_title).map { detail.findViewById<View>(it).visibility })
            val page = shadowOf(detail.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data
            // The reply is read from between the body tags: it is empty for the new, unanswered
            // question and is the reply's HTML for the older one.
            assertEquals(listOf("", "<p>饭后服用</p>")[i], page.substringAfter("<body>").substringBefore("</body>"))
        }
    }
}
