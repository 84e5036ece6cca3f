/*
 * Plays one voice clip at a time and animates the icon that was tapped. A client binds, gets the
 * service through PlayBinder, calls setImageView with the icon, then play or play2 with the
 * address. start stops any earlier clip first, prepares a new MediaPlayer asynchronously, and only
 * once it is prepared does it start audio and the icon animation. Completion, an error or a thrown
 * exception all end in stop, which releases the player and restores whichever icon was animating.
 * setImageView must come before play, or nothing plays.
 */
package com.calnofen.patient.service

import android.app.Service
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.calnofen.patient.R

/**
 * 语音消息播放：MediaPlayer 播放一个地址，播放时让点击的语音图标动起来，停止或播完时复原。
 * play/stopPlayVoiceAnimation 用于自己发的（右侧）消息，play2/stopPlayVoiceAnimation2 用于对方的（左侧）消息。
 */
class PlayService : Service() {
    /**
     * At most one player exists; it is null whenever nothing is playing or preparing.
     */
    private var player: MediaPlayer? = null
    /** 下一次播放所用的图标（setImageView 设置） */
    private var imageView: ImageView? = null
    /** 正在动的图标及其所在的一侧 */
    private var animatedView: ImageView? = null
    /**
     * Read only while animatedView is non-null, to pick the resting icon for that side.
     */
    private var animatedRight = true

    /**
     * Local binder: a bound client casts the IBinder to PlayBinder and reads service to call
     * methods directly.
     */
    inner class PlayBinder : Binder() {
        val service: PlayService get() = this@PlayService
    }

    override fun onBind(intent: Intent): IBinder = PlayBinder()

    /**
     * False while the player is still preparing, because MediaPlayer reports playing only after
     * start.
     */
    val isPlaying: Boolean get() = player?.isPlaying == true

    fun setImageView(imageView: ImageView) {
        this.imageView = imageView
    }

    fun play(url: String?) = start(url, true)

    fun play2(url: String?) = start(url, false)

    /** 停止播放，正在动的图标复原 */
    fun stop() {
        // Releasing before clearing the field ends the native player; a second stop call does
        // nothing, because both fields are null after the first.
        player?.release()
        player = null
        animatedView?.let { reset(it, animatedRight) }
        animatedView = null
    }

    /**
     * Resets only the icon given by setImageView and leaves playback running; that icon may not be
     * the one animating.
     */
    fun stopPlayVoiceAnimation() {
        imageView?.let { reset(it, true) }
    }

    fun stopPlayVoiceAnimation2() {
        imageView?.let { reset(it, false) }
    }

    private fun start(url: String?, right: Boolean) {
        // Stopping first means a new tap ends the earlier clip and restores its icon before the
        // next one starts.
        stop()
        // The icon is captured now, so a later setImageView call does not move this clip's
        // animation.
        val view = imageView
        // With no address or no icon, nothing plays, and the earlier clip has already been
        // stopped.
        if (url.isNullOrEmpty() || view == null) return
        player = MediaPlayer().apply {
            setOnPreparedListener {
                it.start()
                // Recorded only once audio starts, so stop restores this icon and picks the
                // matching side.
                animatedView = view
                animatedRight = right
                view.setImageDrawable(voiceAnimation(right))
                (view.drawable as AnimationDrawable).start()
            }
            // Both end in stop; returning true marks the error as handled, so MediaPlayer does not
            // also call the completion listener.
            setOnCompletionListener { stop() }
            setOnErrorListener { _, _, _ -> stop(); true }
        }
        // setDataSource throws for an unusable address; prepareAsync returns at once, and the
        // prepared listener starts playback later.
        try {
            player?.setDataSource(url)
            player?.prepareAsync()
        } catch (e: Exception) {
            stop()
        }
    }

    /**
     * Two looping 300 ms frames that alternate between the resting and the playing icon of the
     * chosen side.
     */
    private fun voiceAnimation(right: Boolean) = AnimationDrawable().apply {
        val frames = if (right) listOf(R.mipmap.chat_voice_right, R.mipmap.chat_voice_right_playing)
        else listOf(R.mipmap.chat_voice_left, R.mipmap.chat_voice_left_playing)
        // getDrawable returns a nullable drawable, and the !! fails at once if a frame cannot be
        // loaded.
        for (frame in frames) addFrame(ContextCompat.getDrawable(this@PlayService, frame)!!, 300)
        isOneShot = false
    }

    /**
     * The as? cast lets reset also handle an icon that holds a plain image and not an animation.
     */
    private fun reset(view: ImageView, right: Boolean) {
        (view.drawable as? AnimationDrawable)?.stop()
        view.setImageResource(if (right) R.mipmap.chat_voice_right else R.mipmap.chat_voice_left)
    }

    override fun onDestroy() {
        // Ends playback and releases the player when the service is destroyed.
        stop()
        super.onDestroy()
    }
}
