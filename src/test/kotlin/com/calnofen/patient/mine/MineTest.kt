/*
 * Supplies the shared steps for the mine-tab and order tests. These cover tapping text in the
 * newest dialog, turning a date picker's wheels and building picture files. They also feed
 * pictures back through the picture picker's result and replay WeChat pay answers into the app's
 * pay entry screen. Payment follows a fixed order: a failed answer must leave the screen where it
 * is, then the order is marked paid, then a success answer must start the next screen. The dialog
 * helpers always act on ShadowDialog's latest dialog, so call them right after the tap that opens
 * it.
 */
package com.calnofen.patient.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.calnofen.patient.AppTest
import com.calnofen.patient.widget.LoadingDialog
import com.calnofen.patient.wxapi.WXPayEntryActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/**
 * The mine tab's tests: taps on texts in dialogs, pictures picked as the picker hands them back, and
 * (for the orders and the shop it opens) WeChat's pay answer.
 */
abstract class MineTest : AppTest() {
    /** WeChat's answer to a pay request, handed to the app's handler as WeChat hands it over. */
    fun weChatAnswers(errCode: Int) {
        // Each answer creates a fresh pay entry activity and calls its onResp directly, so no
        // intent or WeChat app is involved. Only errCode is set on the PayResp.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { this.errCode = errCode })
    }

    /** WeChat's answer [errCode] to a pay request, after which [screen] opens nothing. */
    fun nothingOpensAfter(errCode: Int, screen: Activity) {
        weChatAnswers(errCode)
        // Waiting until every loading dialog is gone gives any request started by the answer time
        // to finish. Without this wait the null check below could pass before the screen has
        // decided.
        waitForLoading()
        // nextStartedActivity removes and returns the oldest started intent, so null means the
        // screen started nothing.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /** Pays the order on [screen] (its pay request sent): unpaid while WeChat has no payment, then paid ([markPaid]). */
    fun pay(screen: Activity, markPaid: () -> Unit): Intent {
        // The first answer is a non-zero errCode while the backend still holds the order unpaid,
        // so the screen must not move on.
        nothingOpensAfter(-2, screen)
        // The order is marked paid before the zero answer, so any server check the screen makes
        // after that answer finds it paid.
        markPaid()
        weChatAnswers(0)
        // peek leaves the intent queued, so the nextStartedActivity below can still return it.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity
    }

    /** Waits until no loading dialog shows: every request a screen made with one has been answered. */
    fun waitForLoading() = waitUntil { ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing } }

    /**
     * window!! fails the test if the latest dialog has no window. Searching its decor view keeps
     * the match inside that dialog.
     */
    fun tapDialogText(text: String) = tapText(ShadowDialog.getLatestDialog().window!!.decorView, text)

    /** Turns the open date picker's wheels to [date], as a finger does (each turn tells the picker), and confirms. */
    fun pickDate(date: Calendar) {
        // Wheels are collected depth first in layout order. The zip below assumes that order is
        // year, month, day.
        val wheels = ArrayList<NumberPicker>()
        fun find(view: View) {
            if (view is NumberPicker) wheels += view else if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
        }
        find(ShadowDialog.getLatestDialog().window!!.decorView)
        // Setting value on a NumberPicker does not call its change listener. The listener is
        // therefore read from the private field by reflection and called by hand with the old and
        // new values.
        val listener = NumberPicker::class.java.getDeclaredField("mOnValueChangeListener").apply { isAccessible = true }
        // Calendar months start at 0, hence the +1: March is 2 and is shown as 3. zip stops at the
        // shorter list, so any wheels beyond three are left untouched.
        for ((wheel, value) in wheels.zip(listOf(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)))) {
            val old = wheel.value
            wheel.value = value
            (listener.get(wheel) as NumberPicker.OnValueChangeListener?)?.onValueChange(wheel, old, value)
        }
        // Tapping the dialog's confirm text closes the picker and hands the date to the screen.
        tapDialogText("确定")
    }

    /** A picture file the user picks, as the picker describes it. */
    fun picture(name: String): LocalMedia {
        // Three bytes make the file non-empty. deleteOnExit removes it when the JVM ends.
        val file = File.createTempFile(name, ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        // path and compressPath both point at the same file, so the screen finds it whichever
        // field it reads.
        return LocalMedia().apply { path = file.path; compressPath = file.path; fileName = file.name }
    }

    /**
     * Taps [addTile] with the picker's permissions granted, then hands [activity] the pictures
     * picked in the picker it opened. The picker opens only a while after it last opened: that
     * time is cleared first.
     */
    fun pick(activity: Activity, addTile: View, vararg pictures: LocalMedia) {
        // With these granted, the picker opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // DoubleUtils keeps its last click time in a static field. Resetting it to 0 stops an
        // earlier tap from blocking this one as a double click.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        tap(addTile)
        // Idling the main looper runs the work the tap posted, which starts the picker.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(PictureSelectorActivity::class.java.name, picker.component!!.className)
        // putIntentResult packs the pictures the way the picker returns them. receiveResult
        // delivers that intent to the activity with RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(*pictures)))
    }
}
