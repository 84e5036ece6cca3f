/*
 * Reuses the voice call screen with video set to true, which switches its texts and busy flag.
 */
package com.calnofen.patient.ui.chat

/**
 * 视频来电：与语音来电相同的接听与挂断，标题与提示为视频通话，界面在时 IMHelper 的视频通话标记为真
 */
class VideoCallActivity : VoiceCallActivity() {
    override val video = true
}
