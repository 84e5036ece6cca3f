/*
 * Shows one consult's IM conversation as text bubbles and sends the patient's typed text into it.
 * The conversation id, and whether it is a group or one-to-one chat, come from the launching
 * extras. refresh reloads every message of that conversation into the adapter. It runs on start,
 * on resume, after each successful send and whenever the listener sees a message for this
 * conversation. Questionnaire messages are told apart by their attributes: a pending one opens the
 * input page, whose result comes back through onActivityResult and goes out as a new message
 * marked as filled in.
 */
package com.calnofen.patient.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.model.IMUserModel
import com.calnofen.patient.util.IMHelper
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import kotlinx.android.synthetic.main.activity_group_chat.*

/**
 * 图文咨询的群聊（订单列表“去聊天”打开）：显示该咨询的 IM 会话（userId），把患者输入的文字发到会话里。
 * 医生发来的问卷消息点开后填写，提交后以一条已填写问卷的消息发回；右上角打开与该医生或团队的聊天记录。
 */
class GroupChatActivity : BaseModelActivity() {
    // IM id of the conversation, read from the "userId" extra; it is used both to load the
    // conversation and as the receiver of every sent message.
    private var conversationId = ""
    // Stays GroupChat unless the extras carry a chatType other than 2; send and refresh both
    // follow it, so sent messages and the loaded conversation agree.
    private var chatType = EMMessage.ChatType.GroupChat
    private var orderId = ""
    // Sender profiles for names and avatars, matched by imAccount; entries of other types in the
    // extra are dropped, and a missing extra leaves the list empty.
    private var members: List<IMUserModel> = emptyList()
    private lateinit var adapter: BaseRecyclerAdapter<EMMessage>

    // Registered only between onResume and onPause. A batch is checked against both ends: a group
    // message names the group in to, while a one-to-one message from the peer names the peer in
    // from. One match reloads the whole conversation.
    private val messageListener = object : EMMessageListener {
        override fun onMessageReceived(messages: List<EMMessage>) {
            if (messages.any { it.to == conversationId || it.from == conversationId }) refresh()
        }

        // Commands, read receipts, deliveries, recalls and changes do not alter what this page
        // shows.
        override fun onCmdMessageReceived(messages: List<EMMessage>) {}
        override fun onMessageRead(messages: List<EMMessage>) {}
        override fun onMessageDelivered(messages: List<EMMessage>) {}
        override fun onMessageRecalled(messages: List<EMMessage>) {}
        override fun onMessageChanged(message: EMMessage, change: Any?) {}
    }

    override fun setContentView(): Int {
        return R.layout.activity_group_chat
    }

    override fun initView() {
        super.initView()
        intent.extras?.let {
            conversationId = it.getString("userId") ?: ""
            // chatType 2 is a group chat, any other a one-to-one chat
            if (2 != it.getInt("chatType", 2)) chatType = EMMessage.ChatType.Chat
            orderId = it.getString("key order id") ?: ""
            members = (it.getSerializable("key group member list") as? List<*>)?.filterIsInstance<IMUserModel>() ?: emptyList()
            title_bar.setTitleText(it.getString("key title") ?: "")
        }
        // the history reads the doctor, team and team type of this consult from the same extras
        title_bar.setRightOnClickListener { startActivity<ChatOrderRecordActivity>(intent.extras ?: Bundle()) }
        chat_send_btn.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        recycler.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and is filled only by refresh; it has to exist before the first
        // refresh, which reads it.
        adapter = object : BaseRecyclerAdapter<EMMessage>(this, ArrayList(), R.layout.item_chat_record) {
            override fun convert(holder: BaseRecyclerHolder, message: EMMessage, position: Int, isScrolling: Boolean) {
                bindMessage(holder, message)
            }
        }
        recycler.adapter = adapter
        refresh()
    }

    // Every row uses one item layout with both sides, and the sender decides which side shows.
    // Example: a message whose from equals the logged-in user shows on the right, with its text in
    // right_msg_txt; any other shows on the left, with the member's nickname or, for an unknown
    // sender, the raw IM id.
    private fun bindMessage(holder: BaseRecyclerHolder, message: EMMessage) {
        val mine = message.from == EMClient.getInstance().currentUser
        val member = members.firstOrNull { it.imAccount == message.from }
        holder.getView<View>(R.id.right_layout).visibility = if (mine) View.VISIBLE else View.GONE
        holder.getView<View>(R.id.left_layout).visibility = if (mine) View.GONE else View.VISIBLE
        // Only text is shown, so the voice and image parts of both sides are hidden on every bind,
        // which also resets rows reused from other positions.
        for (id in intArrayOf(R.id.left_voice_layout, R.id.left_img, R.id.right_voice_layout, R.id.right_img)) {
            holder.getView<View>(id).visibility = View.GONE
        }
        GlideUtil.glideAvatar(holder.getView(if (mine) R.id.right_head_img else R.id.left_head_img), member?.headImg)
        holder.setText(R.id.left_name_txt, member?.nickName ?: message.from)
        val text = holder.getView<TextView>(if (mine) R.id.right_msg_txt else R.id.left_msg_txt)
        text.visibility = View.VISIBLE
        // A body that is not text leaves the bubble empty.
        text.text = (message.body as? EMTextMessageBody)?.message
        val questionnaireId = message.getStringAttribute("questionnaireId", "")
        // Setting the listener to null when there is no questionnaireId clears one left by a
        // recycled row, so only questionnaire messages react to a tap.
        text.setOnClickListener(if (questionnaireId.isEmpty()) null else View.OnClickListener {
            openQuestionnaire(message, questionnaireId)
        })
    }

    /** 已填写的问卷打开其结果，医生发来待填写的打开填写页 */
    private fun openQuestionnaire(message: EMMessage, questionnaireId: String) {
        val bundle = Bundle()
        bundle.putString("key id", questionnaireId)
        // Only the exact value "1", as set on the message onActivityResult sends, counts as filled
        // in; anything else, including a missing attribute, opens the input page.
        if ("1" == message.getStringAttribute("isReadQuestionnaire", "")) {
            startActivity<QuestionInvestDetailActivity>(bundle)
        } else {
            // The input page gets the order, this conversation and the questionnaire's sender, and
            // reports back under QUESTION_REQUEST.
            bundle.putString("key order id", orderId)
            bundle.putString("key chat id", conversationId)
            bundle.putString("key from id", message.from)
            startActivityResult<QuestionInputActivity>(bundle, QUESTION_REQUEST)
        }
    }

    override fun onMultiClick(v: View) {
        if (v.id == R.id.chat_send_btn) {
            // Text that is empty after trimming sends nothing; the box is cleared only when send
            // reports success, so a failed message stays editable.
            val text = chat_input.text.toString().trim()
            if (text.isEmpty()) return
            if (send(EMMessage.createTxtSendMessage(text, conversationId))) chat_input.setText("")
        }
    }

    private fun send(message: EMMessage): Boolean {
        // Each message takes this page's chat type before sending, so it goes out as the same kind
        // of chat that refresh loads.
        message.chatType = chatType
        EMClient.getInstance().chatManager().sendMessage(message)
        // The status is read right after sendMessage returns; anything but SUCCESS shows the toast
        // and returns false without reloading.
        if (message.status() != EMMessage.Status.SUCCESS) {
            ToastUtil.showShort("消息发送失败，请稍后重试")
            return false
        }
        refresh()
        return true
    }

    private fun refresh() {
        // Maps the message chat type onto the matching conversation type, then asks for the
        // conversation with creation allowed, so a consult with no messages yet gives an empty
        // list.
        val type = if (chatType == EMMessage.ChatType.GroupChat) EMConversation.EMConversationType.GroupChat
        else EMConversation.EMConversationType.Chat
        val messages = EMClient.getInstance().chatManager().getConversation(conversationId, type, true)
            ?.allMessages ?: emptyList()
        adapter.initData(messages)
        // Scrolls to the newest message; an empty list is skipped since it has no last position.
        if (messages.isNotEmpty()) recycler.scrollToPosition(messages.size - 1)
    }

    override fun onResume() {
        super.onResume()
        // while the chat is in front it shows the messages, and the IM posts no notification
        IMHelper.pushActivity(this)
        // Paired with the removal in onPause, so the listener is registered only while the page is
        // in front; the refresh then shows what arrived while it was paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
        refresh()
    }

    override fun onPause() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        IMHelper.popActivity(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a submitted questionnaire goes back to the doctors as a message that opens its answers
        if (QUESTION_REQUEST == requestCode && 200 == resultCode && data != null) {
            val message = EMMessage.createTxtSendMessage("我已填写问卷，请查看", conversationId)
            // isReadQuestionnaire "1" makes a tap on this message in bindMessage open the answers
            // rather than the input page; the id and both links come from the input page's result
            // extras.
            message.setAttribute("isReadQuestionnaire", "1")
            message.setAttribute("questionnaireId", data.getStringExtra("key id"))
            message.setAttribute("doctorQuestionnaireLink", data.getStringExtra("key doctor link"))
            message.setAttribute("patientQuestionnaireLink", data.getStringExtra("key patient link"))
            send(message)
        }
    }

    companion object {
        /**
         * Request code that onActivityResult matches to pick out the questionnaire input's result.
         */
        private const val QUESTION_REQUEST = 3
    }
}
