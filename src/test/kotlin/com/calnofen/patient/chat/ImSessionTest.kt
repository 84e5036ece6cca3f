/*
 * Covers the IM session around the app login: MainActivity logs in with stored IM credentials, an
 * expired token ends the session, and an incoming message or call reaches the patient. Message
 * tests read the notification manager's shadow. Call tests take the activity that the incoming
 * call starts and drive its answer and hang-up buttons.
 */
package com.calnofen.patient.chat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.calnofen.patient.R
import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.ui.chat.ChatOrderRecordActivity
import com.calnofen.patient.ui.chat.VideoCallActivity
import com.calnofen.patient.ui.chat.VoiceCallActivity
import com.calnofen.patient.util.IMHelper
import com.calnofen.patient.util.PreferenceManager
import com.calnofen.patient.util.UserHelper
import com.hyphenate.chat.EMClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The IM session: made once the user is logged in, ended with the login; its messages and calls. */
class ImSessionTest : ChatTest() {
    /**
     * Read from the Robolectric application on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Clears earlier started activities first, so the returned intent belongs to this call;
     * returns null when the call starts no screen.
     */
    private fun incomingCall(video: Boolean): Intent? {
        shadowOf(app).clearNextStartedActivities()
        EMClient.getInstance().callManager().deliverIncomingCall(app, "doctor1", video)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun loggedInUserIsLoggedInToTheImAndTheExpiredLoginEndsIt() {
        loggedIn()
        // The IM credentials are stored directly, without the backend's login data, so
        // MainActivity's own setup has to make the IM login.
        PreferenceManager.commitString("im account", "patient1")
        PreferenceManager.commitString("im password", "secret")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("patient1", EMClient.getInstance().currentUser)

        // a request answered "login expired" drops the login, and with it the IM session
        backend.expire(UserHelper.getToken())
        Robolectric.buildActivity(ChatOrderRecordActivity::class.java, chatIntent()).setup()
        // The logout finishes asynchronously, so the test polls until the IM client reports no
        // login. After that an incoming call opens nothing.
        waitUntil { !EMClient.getInstance().isLoggedInBefore }
        assertNull(incomingCall(false))
    }

    @Test
    fun doctorsMessageIsNotifiedWhileNoChatIsInFront() {
        imLoggedIn()
        deliver("doctor1", "请按时服药")
        shadowOf(Looper.getMainLooper()).idle()
        // No chat is open here, so the delivered text becomes exactly one notification, written as
        // "sender: text", and tapping it opens MainActivity.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("doctor1: 请按时服药", shadowOf(notifications[0]).contentText.toString())
        assertEquals(MainActivity::class.java.name,
            shadowOf(notifications[0].contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun incomingVoiceCallIsAnsweredThenHungUp() {
        imLoggedIn()
        val intent = incomingCall(false)!!
        assertEquals(VoiceCallActivity::class.java.name, intent.component!!.className)
        val call = Robolectric.buildActivity(VoiceCallActivity::class.java, intent).setup()
        assertEquals("doctor1", call.get().findViewById<TextView>(R.id.call_name_txt).text.toString())
        // The flag is set once the call screen is set up and is checked as cleared only after the
        // activity is destroyed, which is why destroy runs before the last check.
        assertTrue(IMHelper.getInstance().isVoiceCalling)

        tap(call.get().findViewById(R.id.call_answer_btn))
        // Answering shows the in-call state and hides the answer button.
        assertEquals("通话中", call.get().findViewById<TextView>(R.id.call_state_txt).text.toString())
        assertEquals(View.GONE, call.get().findViewById<View>(R.id.call_answer_btn).visibility)
        tap(call.get().findViewById(R.id.call_hangup_btn))
        assertTrue(call.get().isFinishing)
        call.destroy()
        assertFalse(IMHelper.getInstance().isVoiceCalling)
    }

    @Test
    fun incomingVideoCallIsRejected() {
        imLoggedIn()
        val intent = incomingCall(true)!!
        assertEquals(VideoCallActivity::class.java.name, intent.component!!.className)
        val call = Robolectric.buildActivity(VideoCallActivity::class.java, intent).setup().get()
        // A video call opens VideoCallActivity, labelled as a video call; hanging up before
        // answering finishes it.
        assertEquals("视频通话", call.findViewById<TextView>(R.id.call_type_txt).text.toString())
        assertTrue(IMHelper.getInstance().isVideoCalling)

        tap(call.findViewById(R.id.call_hangup_btn))
        assertTrue(call.isFinishing)
    }
}
