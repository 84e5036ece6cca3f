/*
 * Opens the consult chat, sends a text by typing and tapping send, delivers the doctor's reply,
 * and checks both rows and the emptied input.
 */
package com.calnofen.patient.chat

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.patient.R
import com.calnofen.patient.ui.chat.GroupChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The consult chat: the patient's texts go out through the IM, the doctors' come in. */
class ConsultChatTest : ChatTest() {

    @Test
    fun sentTextAndDoctorsReplyShowInTheConversation() {
        // The IM login comes first, and the chat is built afterwards with it in place.
        imLoggedIn()
        val chat = Robolectric.buildActivity(GroupChatActivity::class.java, chatIntent()).setup().get()
        assertEquals("图文咨询", chat.findViewById<TextView>(R.id.bar_title_txt).text.toString())

        chat.findViewById<EditText>(R.id.chat_input).setText("王医生您好")
        tap(chat.findViewById(R.id.chat_send_btn))
        deliver("doctor1", "请描述一下症状")
        // Runs the main-thread work that the delivery queued, so the reply row exists before the
        // list is laid out.
        shadowOf(Looper.getMainLooper()).idle()

        val rows = rows(chat.findViewById(R.id.recycler))
        // Two rows in arrival order: the patient's sent text on the right, then doctor1's on the
        // left under the nickname 王明 from the member list.
        assertEquals(2, rows.size)
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.right_layout).visibility)
        assertEquals("王医生您好", rows[0].findViewById<TextView>(R.id.right_msg_txt).text.toString())
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.left_layout).visibility)
        assertEquals("王明", rows[1].findViewById<TextView>(R.id.left_name_txt).text.toString())
        assertEquals("请描述一下症状", rows[1].findViewById<TextView>(R.id.left_msg_txt).text.toString())
        // Sending empties the input box.
        assertEquals("", chat.findViewById<EditText>(R.id.chat_input).text.toString())
    }
}
