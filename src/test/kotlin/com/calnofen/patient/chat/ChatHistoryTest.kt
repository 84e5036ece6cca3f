/*
 * Walks a patient through an accepted consult under Robolectric. The test opens the chat from the
 * order list, sends a message, receives the doctor's text, image and voice, then opens the consult
 * history and the consult's record. It checks each row's side and text, the image preview Intent,
 * and voice playback through a PlayService bound by the screens. A second case reloads a record by
 * a pull-to-refresh gesture and checks that only messages carrying questionnaire extras open a
 * questionnaire.
 */
package com.calnofen.patient.chat

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cc.shinichi.library.view.ImagePreviewActivity
import com.calnofen.patient.R
import com.calnofen.patient.home.changeOf
import com.calnofen.patient.service.PlayService
import com.calnofen.patient.ui.chat.ChatOrderRecordActivity
import com.calnofen.patient.ui.chat.ChatRecordActivity
import com.calnofen.patient.ui.chat.GroupChatActivity
import com.calnofen.patient.ui.mine.OrderListActivity
import com.calnofen.patient.util.chat.AppCache
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The chat history: the patient's consults with the doctor, and a consult's messages with their pictures and voices. */
class ChatHistoryTest : ChatTest() {

    @Test
    fun historyOfAnOrderedConsultShowsWhatBothSidesSent() {
        val user = imLoggedIn(); addCard()
        // The order is marked paid and accepted before any screen opens.
        submit(user, 1022).also { orders.markPaid(it); orders.accept(it) }
        // the history screen binds PlayService: Robolectric hands it the service's binder
        AppCache.setPlayService(null)
        val service = Robolectric.setupService(PlayService::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), PlayService::class.java), service.onBind(Intent()))

        // the consult's chat, from the order list
        val screen = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        // The orders are on page 0 of the order pager, and this is that page's list.
        val list = (screen.findViewById<ViewPager>(R.id.order_view_pager).adapter as FragmentPagerItemAdapter).getPage(0)
            .requireView().findViewById<RecyclerView>(R.id.order_fragment_recycler)
        // This waits until the server's orders reach the list and the first row is bound.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.to_chat))
        // open is given the Intent that the order list started.
        val chat = open(GroupChatActivity::class.java, shadowOf(screen).nextStartedActivity)
        chat.findViewById<EditText>(R.id.chat_input).setText("李医生您好，我咳嗽一周了")
        tap(chat.findViewById(R.id.chat_send_btn))
        // single fails unless the user has exactly one order, and !! fails if that order has no
        // conversation id.
        val to = orders.ordersOf(user).single().conversationId!!
        // The image and voice URLs are built from the backend's base URL.
        val image = backend.baseUrl + "chatfiles/1.jpg"
        val voice = backend.baseUrl + "chatfiles/2.amr"
        deliver("doctor102", to, EMMessage.Type.TXT, EMTextMessageBody("请拍一张咽部的照片"))
        deliver("doctor102", to, EMMessage.Type.IMAGE, EMImageMessageBody(File("1.jpg")).apply { remoteUrl = image })
        deliver("doctor102", to, EMMessage.Type.VOICE, EMVoiceMessageBody(File("2.amr"), 3).apply { remoteUrl = voice })

        // the history lists the consult; its record shows both sides
        tap(chat.findViewById(R.id.bar_right_txt))
        val consults = open(ChatOrderRecordActivity::class.java, shadowOf(chat).nextStartedActivity)
        // This waits until the history list shows exactly one consult.
        waitUntil { rows(consults.findViewById(R.id.recycler)).size == 1 }
        assertEquals("咳嗽", rows(consults.findViewById(R.id.recycler))[0].findViewById<TextView>(R.id.title_txt).text.toString())
        tap(rows(consults.findViewById(R.id.recycler))[0])
        val record = open(ChatRecordActivity::class.java, shadowOf(consults).nextStartedActivity)
        val messages = record.findViewById<RecyclerView>(R.id.recycler)
        // The record holds four rows, the patient's text followed by the doctor's three messages,
        // and the bound service has to be cached before the rows are used.
        waitUntil { rows(messages).size == 4 && AppCache.getPlayService() != null }
        val row = rows(messages)
        assertEquals("医生：李华", record.findViewById<TextView>(R.id.doctor_info).text.toString())
        assertEquals("李医生您好，我咳嗽一周了", row[0].findViewById<TextView>(R.id.right_msg_txt).text.toString())
        assertEquals(listOf("李华", "请拍一张咽部的照片"),
            listOf(R.id.left_name_txt, R.id.left_msg_txt).map { row[1].findViewById<TextView>(it).text.toString() })

        // the doctor's picture opens in the preview; his voice plays, and a second tap stops it
        tap(row[2].findViewById(R.id.left_img))
        val preview = shadowOf(record).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        // The preview gets the doctor's image URL as its only image, opened at index 0.
        assertEquals(listOf(image), preview.getStringArrayListExtra(ImagePreviewActivity.IMAGES))
        assertEquals(0, preview.getIntExtra(ImagePreviewActivity.INDEX, -1))
        // Robolectric's media player needs each data source registered before it can play it. This
        // one is given a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(3000, 0))
        val icon = row[3].findViewById<ImageView>(R.id.left_voice_img)
        assertEquals(View.VISIBLE, row[3].findViewById<View>(R.id.left_voice_layout).visibility)
        tap(row[3].findViewById(R.id.left_voice_layout))
        // Playback starts through the service, so the test waits for it.
        waitUntil { AppCache.getPlayService().isPlaying }
        assertTrue(icon.drawable is AnimationDrawable)
        tap(row[3].findViewById(R.id.left_voice_layout))
        // The second tap stops playback at once, with no wait needed.
        assertFalse(AppCache.getPlayService().isPlaying)
    }

    @Test
    fun reloadedHistoryOpensAQuestionnaireFromItsOwnMessagesOnly() {
        val user = imLoggedIn(); addCard()
        submit(user, 1022).also { orders.markPaid(it); orders.accept(it) }
        val order = orders.ordersOf(user).single()
        // These extras go only on the messages whose text contains the substring checked in the
        // loop, which here are rows 2 and 4.
        val questionnaire = arrayOf("questionnaireId" to "7", "isReadQuestionnaire" to "1")
        for ((from, text) in listOf("doctor102" to "您好", "patient${user.id}" to "医生好", "patient${user.id}" to "我已填写问卷，请查看",
                "doctor102" to "收到", "doctor102" to "请再填一份问卷", "doctor102" to "谢谢")) {
            // The spread passes the extras as separate pairs, or passes none.
            deliver(from, order.conversationId!!, EMMessage.Type.TXT, EMTextMessageBody(text), *if (text.contains("问卷")) questionnaire else emptyArray())
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName(
            RuntimeEnvironment.getApplication(), PlayService::class.java), Robolectric.setupService(PlayService::class.java).onBind(Intent()))
        // The record opens directly with the order id extra, skipping the order list and the chat.
        val record = Robolectric.buildActivity(ChatRecordActivity::class.java, Intent().putExtra("key order id", "${order.id}")).setup().get()
        val messages = record.findViewById<RecyclerView>(R.id.recycler)
        // This waits for all six messages to show.
        waitUntil { rows(messages).size == 6 }

        // pulling the history down loads it again, into rows that showed other messages
        val refresh = record.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // changeOf gives the predicate that waitUntil polls next.
        val reloaded = changeOf(messages)
        val now = SystemClock.uptimeMillis()
        // A down at y 100 and an up at y 400, 100 ms apart, make the pull that triggers the
        // reload.
        refresh.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        refresh.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100f, 400f, 0))
        waitUntil(reloaded)
        val row = rows(messages)
        // These pairs name each row and its sender's side: rows 0, 3 and 5 are the doctor's and
        // row 1 is the patient's. None of them carries the extras, so tapping them starts nothing.
        for ((i, side) in listOf(0 to R.id.left_msg_txt, 1 to R.id.right_msg_txt, 3 to R.id.left_msg_txt, 5 to R.id.left_msg_txt)) {
            tap(row[i].findViewById(side))
            assertNull(shadowOf(record).nextStartedActivity)
        }
        // Row 2 is the patient's message with the extras, so tapping it starts a screen whose "key
        // id" is the questionnaireId, 7.
        tap(row[2].findViewById(R.id.right_msg_txt))
        assertEquals("7", shadowOf(record).nextStartedActivity.getStringExtra("key id"))
    }
}
