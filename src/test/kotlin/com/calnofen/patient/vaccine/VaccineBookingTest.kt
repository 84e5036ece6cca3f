/*
 * Tests the vaccine booking flow through its screens against the backend's vaccine area, whose
 * methods register, approve, book, vaccinate and takePlaces move a user's booking between statuses
 * as a site would. Helpers open a fully set-up activity, read the booking screen's button once its
 * status has loaded, and fill the registration form through its pickers. Another helper lays the
 * date calendar out tall enough for every day row to exist. Each test then checks the intent a
 * screen starts, the toast or dialog it shows, or the booking the backend saved.
 */
package com.calnofen.patient.vaccine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.CommonArea
import backend.VaccineArea
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.calnofen.patient.ui.find.VaccineBookActivity
import com.calnofen.patient.ui.find.VaccineBookingActivity
import com.calnofen.patient.ui.find.VaccineCodeActivity
import com.calnofen.patient.ui.find.VaccineDateSelectActivity
import com.calnofen.patient.ui.find.VaccineInfoInputActivity
import com.calnofen.patient.ui.find.VaccineTimeSelectActivity
import com.calnofen.patient.ui.find.VaccineWaitingActivity
import com.calnofen.patient.ui.mine.VaccineContactActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate

/** Vaccine booking: register, wait, book a day, show the code, send feedback; the booking screen leads by status. */
class VaccineBookingTest : AppTest() {
    /**
     * This is a getter, so each use finds the area the backend holds at that moment.
     */
    private val vaccine get() = backend.area<VaccineArea>()
    /**
     * Dates in the assertions count from this day, which is taken once for each test instance.
     */
    private val today = LocalDate.now()

    /**
     * setup() runs the activity through create, start, resume and visible, so its views exist. A
     * null intent leaves Robolectric to supply a default one.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The first day from [from] on that site 1 (closed on Sundays) is open. */
    private fun openDay(from: LocalDate = today) =
        generateSequence(from) { it.plusDays(1) }.first { it.dayOfWeek != DayOfWeek.SUNDAY }

    /** The booking screen once its status has come: the intent its button starts. */
    private fun leadOn(expectedLabel: String): Intent {
        val book = open(VaccineBookActivity::class.java)
        val button = book.findViewById<Button>(R.id.btn_commit)
        // The button stays hidden until the status request answers, so this wait ties the label to
        // the booking's current status.
        waitUntil { button.visibility == View.VISIBLE }
        assertEquals(expectedLabel, button.text.toString())
        // Tapping only records the start, and the intent is returned unlaunched for the caller to
        // open.
        tap(button)
        return shadowOf(book).nextStartedActivity
    }

    /** Taps [id] and then [choice] in the dialog it opens. */
    private fun choose(activity: Activity, id: Int, choice: String) {
        tap(activity.findViewById(id))
        // The wait repeats until the dialog shows and tapText finds and taps a view with that
        // text, so a missing choice keeps it waiting.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && tapText(ShadowDialog.getLatestDialog().window!!.decorView, choice) }
    }

    private fun fillForm(form: Activity, site: String?) {
        form.findViewById<EditText>(R.id.et_user_name).setText("张三")
        // The girl button is sent as gender 2, as the registration test asserts.
        tap(form.findViewById(R.id.girl_button))
        // Confirming the date picker without moving it picks today, which the registration test
        // expects as the birthday.
        choose(form, R.id.user_birth, "确定")
        form.findViewById<EditText>(R.id.et_user_tel).setText("13900001111")
        choose(form, R.id.user_industry, "IT")
        choose(form, R.id.marital_status, "已婚")
        choose(form, R.id.user_live_scope, "区内活动")
        choose(form, R.id.have_underlying_diseases, "没有")
        // A null site leaves the site unpicked, so the empty-field test reaches the site check
        // last.
        site?.let { choose(form, R.id.vaccine_site, it) }
    }

    /** The calendar's rows by date, laid out in full. */
    private fun days(screen: Activity): Map<String, View> {
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        // Measuring before the adapter has its days would lay out no rows.
        waitUntil { (recycler.adapter?.itemCount ?: 0) > 0 }
        // The exact 20,000-pixel height makes the RecyclerView bind every row rather than only the
        // rows that fit a screen, so the map holds every date the calendar shows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 20_000)
        // Rows are keyed by their day text, which the tests compare with LocalDate.toString in
        // yyyy-MM-dd form.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.day_txt).text.toString() }
    }

    @Test
    fun registeringSendsTheFormAndSaysItWasSent() {
        val user = loggedIn()
        val book = open(VaccineBookActivity::class.java)
        // With no booking yet, the loaded status makes the button lead to the registration form.
        waitUntil { book.findViewById<View>(R.id.btn_commit).visibility == View.VISIBLE }
        tap(book.findViewById(R.id.btn_commit))
        // Kept so it can be handed back later as the request that the form's result answers.
        val started = shadowOf(book).nextStartedActivity
        val form = open(VaccineInfoInputActivity::class.java, started)
        fillForm(form, "城西社区卫生服务中心接种点")
        tap(form.findViewById(R.id.submit_btn))
        // The submission is asynchronous, and the form finishes once the backend accepts it.
        waitUntil { form.isFinishing }

        assertEquals("预约信息提交成功", ShadowToast.getTextOfLatestToast())
        // After success, the form goes on to the booking-result screen.
        assertEquals(VaccineBookingActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        val booking = vaccine.booking(user)!!
        // Status is 1 after registering, 2 once approved (see the refused-day test) and 3 once a
        // day is booked.
        assertEquals(1, booking.status)
        assertEquals(2, booking.siteId)
        val sent = booking.form
        // Gender and marital status are sent as codes, and the birthday as today's date from the
        // untouched picker.
        assertEquals(listOf("张三", "2", today.toString(), "13900001111", "IT", "2", "区内活动", "没有"),
            listOf("name", "gender", "birthday", "tel", "industry", "maritalStatus", "activityArea", "basicIllness")
                .map { sent[it].asString })
        // the form's 200 closes the booking screen
        shadowOf(book).receiveResult(started, 200, null)
        assertTrue(book.isFinishing)
    }

    @Test
    fun anEmptyRequiredFieldIsRefused() {
        val user = loggedIn()
        val form = open(VaccineInfoInputActivity::class.java)
        // Fields are checked in form order and the first bad one is reported, so with everything
        // empty the name is named.
        tap(form.findViewById(R.id.submit_btn))
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        fillForm(form, null)
        // A 7-digit number fails the phone check even though the field is not empty.
        form.findViewById<EditText>(R.id.et_user_tel).setText("1390000")
        tap(form.findViewById(R.id.submit_btn))
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_user_tel).setText("13900001111")
        tap(form.findViewById(R.id.submit_btn))
        // With everything else valid, the missing site is the only check left.
        assertEquals("请选择预约接种点", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        // The refusals never reached the backend, so no booking exists.
        assertNull(vaccine.booking(user))
    }

    @Test
    fun eachStatusLeadsToItsScreen() {
        val user = loggedIn()
        // Each leadOn opens a new booking screen, so each one sees the status set just before it.
        assertEquals(VaccineInfoInputActivity::class.java.name, leadOn("立即预约").component!!.className)
        val booking = vaccine.register(user, 1)
        assertEquals(VaccineBookingActivity::class.java.name, leadOn("查看预约结果").component!!.className)
        vaccine.approve(user)
        leadOn("立即预约接种时间").let {
            assertEquals(VaccineTimeSelectActivity::class.java.name, it.component!!.className)
            // The time screen receives the booking id as a string and the dose number as an int
            // under these extra keys.
            assertEquals(booking.id.toString(), it.getStringExtra("key id"))
            assertEquals(1, it.getIntExtra("value vaccine number", 0))
        }
        vaccine.book(user, openDay())
        leadOn("查看接种二维码").let {
            assertEquals(VaccineCodeActivity::class.java.name, it.component!!.className)
            assertEquals(booking.id.toString(), it.getStringExtra("key id"))
        }
        vaccine.vaccinate(user)
        // a later dose waits on its own screen, which takes the booking screen's place
        val book = open(VaccineBookActivity::class.java)
        // Only where the button leads is checked here, not its label.
        waitUntil { book.findViewById<View>(R.id.btn_commit).visibility == View.VISIBLE }
        tap(book.findViewById(R.id.btn_commit))
        assertEquals(VaccineWaitingActivity::class.java.name, shadowOf(book).nextStartedActivity.component!!.className)
        assertTrue(book.isFinishing)
        vaccine.approve(user)
        // The second dose can be booked only from the day the approval allocated, so the search
        // for an open day starts there. book returns true when the backend accepts.
        assertTrue(vaccine.book(user, openDay(booking.allocate!!)))
        vaccine.vaccinate(user)
        // Once the second dose is given, the button leads to the feedback screen.
        assertEquals(VaccineContactActivity::class.java.name, leadOn("接种反馈").component!!.className)
    }

    @Test
    fun aLaterDoseWaitsItsInterval() {
        val user = loggedIn()
        vaccine.register(user, 1)
        vaccine.approve(user)
        vaccine.book(user, openDay())
        vaccine.vaccinate(user)
        // After the first dose, the result button leads to the waiting screen, which is opened
        // here from that intent.
        val waiting = open(VaccineWaitingActivity::class.java, leadOn("查看预约结果"))
        assertEquals("第2针疫苗的接种时间与第1针间隔时间不少于28天", waiting.text(R.id.times_hint))
        assertTrue(waiting.text(R.id.vaccine_times_now).contains("第2针"))
        // the site approves the second dose no sooner than 28 days after the first
        vaccine.approve(user)
        // The first dose was booked on openDay(), so the second is allocated 28 days later: a
        // first dose on a Monday puts the second on the Monday four weeks on.
        assertEquals(openDay().plusDays(28), vaccine.booking(user)!!.allocate)
        tap(waiting.findViewById(R.id.close_btn))
        assertTrue(waiting.isFinishing)
    }

    @Test
    fun bookingADayThroughTheCalendar() {
        val user = loggedIn()
        val booking = vaccine.register(user, 1)
        vaccine.approve(user)
        val time = open(VaccineTimeSelectActivity::class.java, leadOn("立即预约接种时间"))
        // The site name appearing shows that the booking details have loaded.
        waitUntil { time.text(R.id.vaccine_site_name).isNotEmpty() }
        assertEquals("第1针疫苗预约", time.text(R.id.title_txt))
        // The booking was approved today, so the expiry shown is today plus 13 days.
        assertEquals("预约失效时间：" + today.plusDays(13), time.text(R.id.expiration_time))
        assertEquals("城东区和平路12号一楼预防接种门诊", time.text(R.id.vaccine_site_address))
        tap(time.findViewById(R.id.submit_btn))
        // Submitting without a chosen day is refused with a toast.
        assertEquals("请选择接种时间", ShadowToast.getTextOfLatestToast())

        tap(time.findViewById(R.id.vaccine_time))
        // Kept so the calendar's result can be passed back against this request.
        val calendarIntent = shadowOf(time).nextStartedActivity
        val dates = open(VaccineDateSelectActivity::class.java, calendarIntent)
        val day = openDay().toString()
        // Tapping an open day finishes the calendar at once with result 200.
        tap(days(dates).getValue(day))
        assertTrue(dates.isFinishing)
        assertEquals(200, shadowOf(dates).resultCode)
        // The two screens were built separately, so the calendar's result is passed to the time
        // screen by hand.
        shadowOf(time).receiveResult(calendarIntent, 200, shadowOf(dates).resultIntent)
        assertEquals(day, time.text(R.id.vaccine_time))

        tap(time.findViewById(R.id.submit_btn))
        waitUntil { time.isFinishing }
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast())
        // The time screen also returns 200 to its opener before going on to the code screen.
        assertEquals(200, shadowOf(time).resultCode)
        shadowOf(time).nextStartedActivity.let {
            assertEquals(VaccineCodeActivity::class.java.name, it.component!!.className)
            assertEquals(booking.id.toString(), it.getStringExtra("key id"))
        }
        // The booking returned by register reflects the backend's later changes: status 3 and the
        // chosen day.
        assertEquals(3, booking.status)
        assertEquals(day, booking.day.toString())
    }

    @Test
    fun aFullPastOrClosedDayIsRefused() {
        val user = loggedIn()
        vaccine.register(user, 1)
        // The booking was approved two days ago, so yesterday lies inside the calendar's window as
        // a past day, and getValue would throw otherwise.
        vaccine.approve(user, today.minusDays(2))
        val full = openDay()
        // Taking 30 places at site 1 fills that day, so its row shows the full mark.
        vaccine.takePlaces(1, full, 30)
        val time = open(VaccineTimeSelectActivity::class.java, leadOn("立即预约接种时间"))
        waitUntil { time.text(R.id.vaccine_site_name).isNotEmpty() }
        tap(time.findViewById(R.id.vaccine_time))
        val dates = open(VaccineDateSelectActivity::class.java, shadowOf(time).nextStartedActivity)
        val rows = days(dates)

        val fullRow = rows.getValue(full.toString())
        assertEquals(View.VISIBLE, fullRow.findViewById<View>(R.id.number_over).visibility)
        tap(fullRow)
        assertEquals("当前日期预约人数已满", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_msg_txt).text)
        // This is the first Sunday from today, the day site 1 is closed.
        val sunday = generateSequence(today) { it.plusDays(1) }.first { it.dayOfWeek == DayOfWeek.SUNDAY }
        val closedRow = rows.getValue(sunday.toString())
        assertEquals(View.VISIBLE, closedRow.findViewById<View>(R.id.vacation_signal).visibility)
        tap(closedRow)
        assertEquals("假期不可预约", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_msg_txt).text)
        // The count is taken before tapping yesterday, because a past day opens no dialog: the
        // count stays the same and the calendar stays open.
        val shown = ShadowDialog.getShownDialogs().size
        tap(rows.getValue(today.minusDays(1).toString()))
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertFalse(dates.isFinishing)

        // a day taken after it was picked is refused by the site
        val day = openDay(full.plusDays(1))
        tap(time.findViewById(R.id.vaccine_time))
        // A day is fed in as the calendar's result under its extra key, without opening the
        // calendar.
        shadowOf(time).receiveResult(shadowOf(time).nextStartedActivity, 200, Intent().putExtra("key reserve time", day.toString()))
        // The day fills only after it was chosen, so only the backend's answer can refuse it.
        vaccine.takePlaces(1, day, 30)
        tap(time.findViewById(R.id.submit_btn))
        waitUntil { ShadowToast.getTextOfLatestToast() == "信息提交失败，请稍后重试！" }
        assertFalse(time.isFinishing)
        // The booking stays approved (status 2), and the time screen stays open after the failure
        // toast.
        assertEquals(2, vaccine.booking(user)!!.status)
    }

    @Test
    fun theCodeScreenShowsTheBookingAndItsCode() {
        val user = loggedIn()
        vaccine.register(user, 1)
        vaccine.approve(user)
        val day = openDay()
        vaccine.book(user, day)
        val code = open(VaccineCodeActivity::class.java, leadOn("查看接种二维码"))
        waitUntil { code.text(R.id.vaccine_time).isNotEmpty() }
        // The booked day is shown with the site's morning hours.
        assertEquals("$day 08:00-11:30", code.text(R.id.vaccine_time))
        assertEquals("城东社区卫生服务中心接种点", code.text(R.id.vaccine_site_name))
        // the QR code of the booking: a white edge, the black finder square at its top left
        val qr = code.findViewById<ImageView>(R.id.qr_code)
        // The QR image arrives after the booking loads, so the wait compares the drawable with the
        // first one by identity.
        val placeholder = qr.drawable
        waitUntil { qr.drawable !== placeholder }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        assertEquals(listOf(Color.WHITE, Color.BLACK), listOf(bitmap.getPixel(5, 5), bitmap.getPixel(53, 53)))
        tap(code.findViewById(R.id.user_help))
        // The help link leads to the feedback screen.
        assertEquals(VaccineContactActivity::class.java.name, shadowOf(code).nextStartedActivity.component!!.className)
    }

    @Test
    fun feedbackSendsTextWithPictures() {
        val user = loggedIn()
        val contact = open(VaccineContactActivity::class.java)
        tap(contact.findViewById(R.id.btn_commit))
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast())

        contact.findViewById<EditText>(R.id.content_edit).setText("接种后低烧")
        // The file holds 1000 bytes counting 0, 1, 2 and wrapping from 127 to -128, so the upload
        // can be compared byte for byte.
        val picture = File.createTempFile("arm", ".jpg").apply { writeBytes(ByteArray(1000) { it.toByte() }) }
        // Both paths point at the same file, so whichever one the screen uploads carries the same
        // bytes.
        val media = LocalMedia().apply { path = picture.path; compressPath = picture.path }
        // The permissions are granted up front so the picker opens without a permission request.
        shadowOf(contact.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val grid = contact.findViewById<RecyclerView>(R.id.img_recycler)
        // The grid is laid out by hand so its first cell, the add button, exists to be tapped.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 480, 800)
        tap(grid.getChildAt(0).findViewById(R.id.grid_add_txt))
        // The picker is started only after the screen's permission checks, so the test waits for
        // it.
        waitUntil { shadowOf(contact).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(contact).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, picker.intent.component!!.className)
        // The result is built with PictureSelector's own helper, as if the file had been picked in
        // the library's screen.
        shadowOf(contact).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        tap(contact.findViewById(R.id.btn_commit))
        waitUntil { contact.isFinishing }

        assertEquals("新增反馈信息成功！", ShadowToast.getTextOfLatestToast())
        val sent = backend.area<CommonArea>().feedbackOf(user).single()
        assertEquals("接种后低烧", sent.content)
        // Feedback from this screen is saved with type 2.
        assertEquals("2", sent.type)
        assertEquals(1, sent.pictures.size)
        // The picture reaches the backend unchanged through the multipart upload.
        assertTrue(picture.readBytes().contentEquals(sent.pictures[0]))
    }
}
