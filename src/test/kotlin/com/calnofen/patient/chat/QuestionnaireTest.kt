/*
 * Drives a doctor's questionnaire from chat message to server record. The message's attributes
 * make its row open QuestionInputActivity, the answers are submitted to the backend, and the chat
 * then sends a message that opens the answers. openQuestionnaire returns both screens and keeps
 * the intent the chat started, because the chat's result must be delivered against that same
 * request. The third test opens a questionnaire directly to check that a recycled fill-in row
 * keeps each question's own answer.
 */
package com.calnofen.patient.chat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.ChatArea
import com.calnofen.patient.R
import com.calnofen.patient.ui.chat.GroupChatActivity
import com.calnofen.patient.ui.chat.QuestionInputActivity
import com.calnofen.patient.ui.chat.QuestionInvestDetailActivity
import com.calnofen.patient.ui.picture.SelectImageActivity
import com.calnofen.patient.util.picture.SinglePictureView
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A questionnaire a doctor sends in the consult chat: filled in, refused while incomplete, sent back. */
class QuestionnaireTest : ChatTest() {
    /**
     * Set by openQuestionnaire; the first test hands it back to the chat together with the
     * submitted result.
     */
    private lateinit var questionIntent: Intent

    /** The chat with the doctor's questionnaire (id 7) in it, and the questionnaire screen its tap opens. */
    private fun openQuestionnaire(): Pair<GroupChatActivity, QuestionInputActivity> {
        imLoggedIn()
        val chat = Robolectric.buildActivity(GroupChatActivity::class.java, chatIntent()).setup().get()
        // The attributes mark the text as questionnaire 7, not yet read. Tapping the row's text
        // then starts the questionnaire screen with that id and the sender.
        deliver("doctor1", "请填写问卷", "questionnaireId" to "7", "isReadQuestionnaire" to "0")
        shadowOf(Looper.getMainLooper()).idle()
        tap(rows(chat.findViewById(R.id.recycler))[0].findViewById(R.id.left_msg_txt))
        questionIntent = shadowOf(chat).nextStartedActivity
        assertEquals("7", questionIntent.getStringExtra("key id"))
        assertEquals("doctor1", questionIntent.getStringExtra("key from id"))
        val input = Robolectric.buildActivity(QuestionInputActivity::class.java, questionIntent).setup().get()
        // Questions load asynchronously. The four rows are a single choice, a multiple choice, a
        // fill-in and a picture, in that order.
        waitUntil { rows(input.questions()).size == 4 }
        return chat to input
    }

    private fun QuestionInputActivity.questions() = findViewById<RecyclerView>(R.id.recycler)
    private fun QuestionInputActivity.question(i: Int) = rows(questions())[i]
    /**
     * The bar's right-hand text works as the submit button.
     */
    private fun QuestionInputActivity.submit() = tap(findViewById(R.id.bar_right_txt))

    @Test
    fun filledInQuestionnaireWithAPictureIsSubmittedAndSentBackToTheChat() {
        val (chat, input) = openQuestionnaire()
        assertEquals("1.单选题", input.question(0).findViewById<TextView>(R.id.item_title_type).text.toString())
        // Picks the second of three single-choice options, which comes back as the statuses 0, 1,
        // 0.
        tap(rows(input.question(0).findViewById(R.id.single_option_recycler))[1])
        // Picks the first multiple-choice option, giving the statuses 1, 0, 0.
        tap((input.question(1).findViewById<ViewGroup>(R.id.multiply_option)).getChildAt(0))
        input.question(2).findViewById<EditText>(R.id.input_option).setText("头痛三天")

        // the picture answer: the album's choice is uploaded, and its address becomes the answer
        val picture = input.question(3).findViewById<SinglePictureView>(R.id.img_option)
        // The picture view's first child opens SelectImageActivity, which in turn starts the album
        // for a result.
        tap(picture.getChildAt(0))
        val selectIntent = shadowOf(input).nextStartedActivity
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, selectIntent).setup().get()
        val album = shadowOf(select).nextStartedActivityForResult
        // A three-byte temporary file is returned as the album's single selection; the screen
        // uploads it and then finishes.
        val file = File.createTempFile("check", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val chosen = LocalMedia().apply { path = file.path }
        shadowOf(select).receiveResult(album.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(chosen)))
        waitUntil { select.isFinishing }
        // Exactly one upload exists, and its key is the address that the picture answer must
        // carry.
        val url = backend.area<ChatArea>().uploads.keys.single()

        input.submit()
        waitUntil { input.isFinishing }
        // The screen finishes with result code 200, not RESULT_OK, and puts the new record's id in
        // key id.
        assertEquals(200, shadowOf(input).resultCode)
        val id = shadowOf(input).resultIntent.getStringExtra("key id")!!
        val record = backend.area<ChatArea>().record(id)!!
        assertEquals("101", record["orderId"].asString)
        // The result field holds a JSON string: an array with one object per question in screen
        // order. Choices come as lists of answer statuses, and typed or uploaded values come as
        // completion.
        val answers = JsonParser.parseString(record["result"].asString).asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(0, 1, 0), answers[0]["answer"].asJsonArray.map { it.asJsonObject["status"].asInt })
        assertEquals(listOf(1, 0, 0), answers[1]["answer"].asJsonArray.map { it.asJsonObject["status"].asInt })
        assertEquals("头痛三天", answers[2]["completion"].asString)
        assertEquals(url, answers[3]["completion"].asString)

        // back in the chat the filled-in questionnaire goes out as a message that opens its answers
        shadowOf(chat).receiveResult(questionIntent, 200, shadowOf(input).resultIntent)
        val sent = rows(chat.findViewById(R.id.recycler))[1].findViewById<TextView>(R.id.right_msg_txt)
        assertEquals("我已填写问卷，请查看", sent.text.toString())
        // Tapping the sent message opens the detail screen for the same record id.
        tap(sent)
        val detailIntent = shadowOf(chat).nextStartedActivity
        assertEquals(QuestionInvestDetailActivity::class.java.name, detailIntent.component!!.className)
        assertEquals(id, detailIntent.getStringExtra("key id"))
        val detail = Robolectric.buildActivity(QuestionInvestDetailActivity::class.java, detailIntent).setup().get()
        val detailRows = detail.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { rows(detailRows).size == 4 }
        // The multiple-choice row shows its chosen option's text followed by a line break.
        assertEquals("头痛\n", rows(detailRows)[1].findViewById<TextView>(R.id.answer_txt).text.toString())
        // The picture answer shows as an image.
        assertEquals(View.VISIBLE, rows(detailRows)[3].findViewById<ImageView>(R.id.img).visibility)
    }

    @Test
    fun requiredQuestionLeftEmptyIsRefused() {
        val (_, input) = openQuestionnaire()
        // Only the fill-in question is answered. Question 1 is required, so submitting shows a
        // toast naming it and the screen stays open.
        input.question(2).findViewById<EditText>(R.id.input_option).setText("头痛三天")
        input.submit()
        // The toast may come after asynchronous work, so the test waits for any toast before
        // reading its text.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("第1题为必答题，请填写后提交", ShadowToast.getTextOfLatestToast())
        assertFalse(input.isFinishing)
    }

    @Test
    fun aFillInRowReusedWhileScrollingShowsAndTakesItsOwnQuestionsAnswer() {
        loggedIn()
        // Opened directly with questionnaire 8 and only the app login, without the IM.
        val intent = Intent().putExtra("key id", "8").putExtra("key order id", "101").putExtra("key chat id", group)
            .putExtra("key from id", "doctor1")
        val input = Robolectric.buildActivity(QuestionInputActivity::class.java, intent).setup().get()
        val list = input.questions()
        waitUntil { list.childCount > 0 }
        val box = list.getChildAt(0).findViewById<EditText>(R.id.input_option)
        box.setText("头痛")
        // scrolling down the screen, the first question's box comes back for a later question
        repeat(20) { list.scrollBy(0, 100) }
        // Finds the row that now holds the very same EditText instance; identity, not text, picks
        // it out.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<View>(R.id.input_option) === box }
        // The reused box shows its new question's empty answer, not the first question's 头痛.
        assertEquals("", box.text.toString())
        box.setText("三天")

        input.submit()
        waitUntil { input.isFinishing }
        val record = backend.area<ChatArea>().record(shadowOf(input).resultIntent.getStringExtra("key id")!!)!!
        val answers = JsonParser.parseString(record["result"].asString).asJsonArray.map { it.asJsonObject["completion"].asString }
        assertEquals("头痛", answers[0])
        // Text typed in the reused box lands under the question the row shows now, while the first
        // question keeps 头痛.
        assertEquals("三天", answers[list.getChildAdapterPosition(row)])
    }
}
