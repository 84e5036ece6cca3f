package com.calnofen.patient.chat

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cc.shinichi.library.view.ImagePreviewActivity
import com.calnofen.patient.R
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        submit(user, 1022).also { orders.markPaid(it); orders.accept(it) }
        // the history screen binds PlayService: Robolectric hands it the service's binder
        AppCache.setPlayService(null)
        val service = Robolectric.setupService(PlayService::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), PlayService::class.java), service.onBind(Intent()))

        // the consult's chat, from the order list
        val screen = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val list = (screen.findViewById<ViewPager>(R.id.order_view_pager).adapter as FragmentPagerItemAdapter).getPage(0)
            .requireView().findViewById<RecyclerView>(R.id.order_fragment_recycler)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.to_chat))
        val chat = open(GroupChatActivity::class.java, shadowOf(screen).nextStartedActivity)
        chat.findViewById<EditText>(R.id.chat_input).setText("李医生您好，我咳嗽一周了")
        tap(chat.findViewById(R.id.chat_send_btn))
        val to = orders.ordersOf(user).single().conversationId!!
        val image = backend.baseUrl + "chatfiles/1.jpg"
        val voice = backend.baseUrl + "chatfiles/2.amr"
        deliver("doctor102", to, EMMessage.Type.TXT, EMTextMessageBody("请拍一张咽部的照片"))
        deliver("doctor102", to, EMMessage.Type.IMAGE, EMImageMessageBody(File("1.jpg")).apply { remoteUrl = image })
        deliver("doctor102", to, EMMessage.Type.VOICE, EMVoiceMessageBody(File("2.amr"), 3).apply { remoteUrl = voice })

        // the history lists the consult; its record shows both sides
        tap(chat.findViewById(R.id.bar_right_txt))
        val consults = open(ChatOrderRecordActivity::class.java, shadowOf(chat).nextStartedActivity)
        waitUntil { rows(consults.findViewById(R.id.recycler)).size == 1 }
        assertEquals("咳嗽", rows(consults.findViewById(R.id.recycler))[0].findViewById<TextView>(R.id.title_txt).text.toString())
        tap(rows(consults.findViewById(R.id.recycler))[0])
        val record = open(ChatRecordActivity::class.java, shadowOf(consults).nextStartedActivity)
        val messages = record.findViewById<RecyclerView>(R.id.recycler)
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
        assertEquals(listOf(image), preview.getStringArrayListExtra(ImagePreviewActivity.IMAGES))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(3000, 0))
        val icon = row[3].findViewById<ImageView>(R.id.left_voice_img)
        assertEquals(View.VISIBLE, row[3].findViewById<View>(R.id.left_voice_layout).visibility)
        tap(row[3].findViewById(R.id.left_voice_layout))
        waitUntil { AppCache.getPlayService().isPlaying }
        assertTrue(icon.drawable is AnimationDrawable)
        tap(row[3].findViewById(R.id.left_voice_layout))
        assertFalse(AppCache.getPlayService().isPlaying)
    }
}
