/*
 * Gives the chat tests a patient logged in to both the app and the IM, the extras that open the
 * consult chat, a way to push incoming group messages through the IM client, and a forced layout
 * of a message list. The group consult101 is both the userId in chatIntent and the default target
 * of deliver, so a delivered text lands in the chat that the intent opens. Tests log in to the IM
 * before opening the chat, deliver, idle the main looper, and only then read rows.
 */
package com.calnofen.patient.chat

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.LoginArea
import com.calnofen.patient.model.IMUserModel
import com.calnofen.patient.order.OrderTest
import com.calnofen.patient.ui.chat.GroupChatActivity
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.util.UserHelper
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMMessageBody
import com.hyphenate.chat.EMTextMessageBody
import org.robolectric.RuntimeEnvironment
import java.io.Serializable

/** Base of the chat tests: a patient logged in to the app and the IM, the consult chat's extras, the consult orders. */
abstract class ChatTest : OrderTest() {
    /** The IM group of the consult. */
    val group = "consult101"

    /** A logged-in patient whose IM login is kept and made, as the app does after its login. */
    fun imLoggedIn(): Backend.User {
        val user = loggedIn()
        // The backend's login data for this user supplies the IM account and password, and both
        // are committed before loginIM so that the login has them.
        val login = backend.area<LoginArea>().loginData(user)
        PreferenceManager.commitString("im account", login["imAccount"] as String)
        PreferenceManager.commitString("im password", login["imPassWord"] as String)
        UserHelper.loginIM()
        return user
    }

    /** What the consult orders list hands the chat for a paid image-text consult with doctor 1. */
    fun chatIntent(): Intent {
        // Two members, doctor1 named 王明 and the patient; the chat shows 王明 above doctor1's
        // messages. The array is copied into an ArrayList so that the Serializable overload of
        // putExtra takes it.
        val members = Gson().fromJson(
            """[{"imAccount":"doctor1","nickName":"王明"},{"imAccount":"patient1","nickName":"我"}]""",
            Array<IMUserModel>::class.java
        ).toCollection(ArrayList())
        // Order id 101 here is what a submitted questionnaire's record carries as orderId.
        return Intent(RuntimeEnvironment.getApplication(), GroupChatActivity::class.java)
            .putExtra("chatType", 2)
            .putExtra("userId", group)
            .putExtra("key title", "图文咨询")
            .putExtra("key order type name", "图文咨询")
            .putExtra("key group member list", members as Serializable)
            .putExtra("key order id", "101")
            .putExtra("key order team id", "0")
            .putExtra("key order team type id", 0)
            .putExtra("key order doctor id", "1")
            .putExtra("key order target name", "王明")
    }

    /** A text message that [from] sends to this test's group. */
    fun deliver(from: String, text: String, vararg attributes: Pair<String, String>) =
        deliver(from, group, EMMessage.Type.TXT, EMTextMessageBody(text), *attributes)

    /** A message of [type] that [from] sends to the group [to]. */
    fun deliver(from: String, to: String, type: EMMessage.Type, body: EMMessageBody, vararg attributes: Pair<String, String>) {
        // A received message from [from] to [to], so the app handles it as incoming and not as one
        // the patient sent.
        val message = EMMessage.createReceiveMessage(type)
        message.addBody(body)
        message.from = from
        message.to = to
        message.chatType = EMMessage.ChatType.GroupChat
        // Attributes ride along as string extensions, for example questionnaireId 7 on a
        // questionnaire message.
        attributes.forEach { message.setAttribute(it.first, it.second) }
        EMClient.getInstance().chatManager().deliverMessage(message)
    }

    /** Lays the list out again and returns its rows. */
    fun rows(recycler: RecyclerView): List<View> {
        // A fixed frame of 480 by 5000 pixels; only rows that fit in it are laid out, and
        // childCount counts just those.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 5000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }
}
