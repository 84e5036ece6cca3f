package com.calnofen.patient.chat

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cc.shinichi.library.view.ImagePreviewActivity
import com.calnofen.patient.R
import com.calnofen.patient.service.PlayService
import com.calnofen.patient.ui.chat.ChatOrderRecordActivity
import com.calnofen.patient.ui.chat.ChatRecordActivity
import com.calnofen.patient.ui.chat.GroupChatActivity
import com.calnofen.patient.ui.chat.QuestionInvestDetailActivity
import com.calnofen.patient.util.chat.AppCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The chat history: past consults with the doctor, and a consult's transcript with its images and voices. */
class ChatHistoryTest : ChatTest() {

    private fun <T : Activity> open(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens the transcript of the first past consult from the consult chat's history button. */
    private fun transcript(): ChatRecordActivity {
        imLoggedIn()
        // the transcript screen binds PlayService: Robolectric hands it the service's binder
        AppCache.setPlayService(null)
        val service = Robolectric.setupService(PlayService::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), PlayService::class.java), service.onBind(Intent()))
        val chat = Robolectric.buildActivity(GroupChatActivity::class.java, chatIntent()).setup().get()
        tap(chat.findViewById(R.id.bar_right_txt))
        val history = open(chat, ChatOrderRecordActivity::class.java)
        val consults = history.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        waitUntil { rows(consults).size == 2 }
        assertEquals("头痛三天，夜里加重", rows(consults)[0].findViewById<TextView>(R.id.title_txt).text.toString())
        assertEquals("无病情描述", rows(consults)[1].findViewById<TextView>(R.id.title_txt).text.toString())

        tap(rows(consults)[0])
        val record = open(history, ChatRecordActivity::class.java)
        waitUntil { rows(record.findViewById(R.id.recycler)).size == 6 && AppCache.getPlayService() != null }
        return record
    }

    private fun ChatRecordActivity.row(i: Int) = rows(findViewById(R.id.recycler))[i]

    @Test
    fun transcriptShowsBothSidesAndPreviewsTheTappedImage() {
        val record = transcript()
        assertEquals("医生：王明", record.findViewById<TextView>(R.id.doctor_info).text.toString())
        assertEquals("王医生您好，我头痛三天了", record.row(0).findViewById<TextView>(R.id.right_msg_txt).text.toString())
        assertEquals("请先填写这份问卷", record.row(1).findViewById<TextView>(R.id.left_msg_txt).text.toString())
        assertEquals(View.VISIBLE, record.row(3).findViewById<View>(R.id.left_voice_layout).visibility)

        // the doctor's image is the 6th row: the preview opens on it, the one image it is given
        tap(record.row(5).findViewById(R.id.left_img))
        val preview = shadowOf(record).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(listOf(backend.baseUrl + "img/101-2.jpg"), preview.getStringArrayListExtra(ImagePreviewActivity.IMAGES))
        assertEquals(0, preview.getIntExtra(ImagePreviewActivity.INDEX, -1))

        // the filled-in questionnaire the patient sent opens its answers
        tap(record.row(2).findViewById(R.id.right_msg_txt))
        val detail = open(record, QuestionInvestDetailActivity::class.java)
        val answers = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        waitUntil { rows(answers).size == 2 }
        assertEquals("1.单选题 您的年龄段", rows(answers)[0].findViewById<TextView>(R.id.title_txt).text.toString())
        assertEquals("18-60岁\n", rows(answers)[0].findViewById<TextView>(R.id.answer_txt).text.toString())
        assertEquals("头痛三天\n", rows(answers)[1].findViewById<TextView>(R.id.answer_txt).text.toString())
    }

    @Test
    fun voiceTapPlaysAndASecondTapStops() {
        val record = transcript()
        val url = backend.baseUrl + "voice/101-1.amr"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))
        val voice = record.row(3).findViewById<View>(R.id.left_voice_layout)
        val icon = record.row(3).findViewById<ImageView>(R.id.left_voice_img)

        tap(voice)
        waitUntil { AppCache.getPlayService().isPlaying }
        assertTrue(icon.drawable is AnimationDrawable)

        tap(voice)
        assertFalse(AppCache.getPlayService().isPlaying)
        assertFalse(icon.drawable is AnimationDrawable)
    }
}
