/*
 * Handles one incoming call. initView sets the busy flag and fills the texts with the caller's
 * name. The buttons answer, end or reject the call through the IM call manager, and onDestroy
 * clears the flag. Subclasses choose video or voice by overriding video, which decides both the
 * texts and which flag is set.
 */
package com.calnofen.patient.ui.chat

import android.view.View
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.util.IMHelper
import com.hyphenate.chat.EMClient
import com.hyphenate.exceptions.HyphenateException
import com.landetia.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_voice_call.*

/**
 * 语音来电（CallReceiver 打开，extras：username 来电方，isComingCall）：显示来电方，接听或挂断都经 IM 的通话管理。
 * 界面在时 IMHelper 的通话标记为真，点击通知栏消息时回到本界面。
 */
open class VoiceCallActivity : BaseModelActivity() {
    protected open val video = false
    // Chooses how hanging up ends the call: endCall once answered, rejectCall while the call is
    // still ringing.
    private var answered = false

    override fun setContentView(): Int {
        return R.layout.activity_voice_call
    }

    override fun initView() {
        super.initView()
        // Set first so the flag is true for as long as the screen exists; onDestroy clears it.
        setCalling(true)
        val kind = if (video) "视频" else "语音"
        call_type_txt.text = "${kind}通话"
        call_name_txt.text = intent.getStringExtra("username")
        call_state_txt.text = "邀请您进行${kind}通话"
        call_answer_btn.setOnClickListener(this)
        call_hangup_btn.setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        val calls = EMClient.getInstance().callManager()
        try {
            if (v.id == R.id.call_answer_btn) {
                calls.answerCall()
                // Set only after answerCall returns without throwing; the answer button is then
                // hidden so it can't be pressed a second time.
                answered = true
                call_answer_btn.visibility = View.GONE
                call_state_txt.text = "通话中"
            } else if (v.id == R.id.call_hangup_btn) {
                if (answered) calls.endCall() else calls.rejectCall()
                finish()
            }
        } catch (e: HyphenateException) {
            // the caller hung up meanwhile
            ToastUtil.showShort("通话已结束")
            finish()
        }
    }

    override fun onDestroy() {
        setCalling(false)
        super.onDestroy()
    }

    private fun setCalling(calling: Boolean) {
        // video picks which of IMHelper's two flags this screen owns.
        if (video) IMHelper.getInstance().isVideoCalling = calling else IMHelper.getInstance().isVoiceCalling = calling
    }
}
