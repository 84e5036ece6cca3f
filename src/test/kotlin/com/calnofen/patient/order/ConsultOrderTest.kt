/*
 * Walks consult orders from picking a doctor's service through to payment. Screens are chained by
 * taking each one's next started intent and opening the target activity with it, so the extras are
 * those the real navigation passed. Each step's missing input must be refused with a toast before
 * the step moves on. The backend's order and mine areas are then read to check price, payment
 * state, questions and coupons. Unpaid orders are finished with pay, which needs the order marked
 * paid on the backend.
 */
package com.calnofen.patient.order

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.MineArea
import backend.OrderArea
import com.allen.library.SuperTextView
import com.calnofen.patient.R
import com.calnofen.patient.ui.find.DiseaseDescribeActivity
import com.calnofen.patient.ui.find.DiseaseNameActivity
import com.calnofen.patient.ui.find.DiseasePhoneActivity
import com.calnofen.patient.ui.find.DiseaseTimeActivity
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.HistoryIllnessActivity
import com.calnofen.patient.ui.find.ImgOrderCommitActivity
import com.calnofen.patient.ui.find.MedicinalUseActivity
import com.calnofen.patient.ui.find.PaySuccessActivity
import com.calnofen.patient.ui.find.SelectCouponListActivity
import com.calnofen.patient.ui.find.TelOrderCommitActivity
import com.calnofen.patient.ui.find.TelServiceTimeActivity
import com.calnofen.patient.ui.mine.ClinicPickActivity
import com.calnofen.patient.ui.mine.EditClinicCardActivity
import com.calnofen.patient.ui.mine.OrderListActivity
import com.calnofen.patient.util.PriceUtil
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Consult orders: a doctor's service picked, the patient, the questions, a coupon and WeChat's payment. */
class ConsultOrderTest : OrderTest() {
    @Test
    fun patientPickerRefusesNoCardAndAddsOne() {
        val user = loggedIn(); addCard()
        val pick = Robolectric.buildActivity(ClinicPickActivity::class.java, service("2", "1022", "3000", "图文咨询")).setup().get()
        val cards = pick.findViewById<RecyclerView>(R.id.recycler)
        // With one card, the list shows two rows. The tap below on index 1 opens the add screen,
        // so that row is for adding a card.
        waitUntil { cards.childCount == 2 }
        confirm(pick)
        assertEquals("请先选择就诊人信息", ShadowToast.getTextOfLatestToast())
        // Confirming with no card chosen shows a toast and starts nothing.
        assertNull(shadowOf(pick).nextStartedActivity)

        tap(cards.getChildAt(1))
        val add = shadowOf(pick).nextStartedActivity
        assertEquals(EditClinicCardActivity::class.java.name, add.component!!.className)
        // The card is added on the backend before the result is delivered, so the list reloaded on
        // result code 200 includes it.
        addCard("李四")
        shadowOf(pick).receiveResult(add, 200, null)
        waitUntil { cards.childCount == 3 }
        // After the reload, index 1 is the card just added; the check below reads its id back from
        // the backend.
        tap(cards.getChildAt(1))
        confirm(pick)
        val commit = shadowOf(pick).nextStartedActivity
        assertEquals(ImgOrderCommitActivity::class.java.name, commit.component!!.className)
        val card = backend.area<MineArea>().cardsOf(user).first { it["name"].asString == "李四" }
        // The commit screen gets the chosen card's id and the order type "2".
        assertEquals(listOf(card["id"].asString, "2"), listOf("key rescue card member id", "key order type").map { commit.getStringExtra(it) })
    }

    @Test
    fun imageTextConsultWithPicturesAndACouponIsPaid() {
        val user = loggedIn(); addCard()
        orders.giveCoupon(user, "新人券", 1000, 10, 102)
        orders.giveCoupon(user, "其他医生的券", 2000, 10, 103)
        val commit = open(ImgOrderCommitActivity::class.java, pickFirstCard(service("2", "1022", "3000", "图文咨询")))
        val coupon = commit.findViewById<SuperTextView>(R.id.coupon)
        waitUntil { coupon.rightString == "请选择优惠券" }

        tap(coupon)
        val choose = shadowOf(commit).nextStartedActivity
        val select = open(SelectCouponListActivity::class.java, choose)
        val list = select.findViewById<RecyclerView>(R.id.recycler)
        // Of the two coupons given, the list shows only one.
        waitUntil { list.childCount == 1 }
        tap(list.getChildAt(0))
        // The coupon screen's result is delivered to the commit screen by hand, as the system
        // would on return.
        shadowOf(commit).receiveResult(choose, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals(PriceUtil().getPrice(2000, 100), row(commit, R.id.actual_pay))

        val pictures = commit.findViewById<RecyclerView>(R.id.img_recycler)
        // An empty picture grid shows a single tile, the add tile.
        waitUntil { pictures.childCount == 1 }
        pick(commit, pictures.getChildAt(0).findViewById(R.id.grid_add_txt), picture("report"))
        tap(commit.findViewById(R.id.btn_commit))
        // Submitting without a description is refused with a toast.
        assertEquals("请详细描述您的病情症状，曾经做过的检查和治疗情况", ShadowToast.getTextOfLatestToast())
        commit.findViewById<EditText>(R.id.content_edit).setText("咳嗽两周")
        tap(commit.findViewById(R.id.btn_commit))
        // The button reads "支付" (pay) once the order exists. waitForLoading then lets the create
        // request finish before the backend is read.
        waitUntil { commit.findViewById<TextView>(R.id.btn_commit).text == "支付" }
        waitForLoading()
        val order = orders.ordersOf(user).single()
        // The order is stored unpaid, with one picture and the typed description.
        assertEquals(listOf(2000, 1, "咳嗽两周", OrderArea.UNPAID), listOf(order.price, order.orderImgUrlList.size, order.content, order.isPayment))
        // The used coupon is no longer offered for this doctor.
        assertTrue(orders.couponsFor(user, 102).isEmpty())

        // The success screen gets pay type "2" and the new order's id.
        val success = pay(commit) { orders.markPaid(order.orderNumber) }
        assertEquals(200, shadowOf(commit).resultCode)
        assertEquals(PaySuccessActivity::class.java.name, success.component!!.className)
        assertEquals(listOf("2", "${order.id}"), listOf(success.getStringExtra("key pay type"), success.getStringExtra("key id")))
    }

    @Test
    fun doctorsOwnPhoneConsultAnswersEachStepThenPaysAndOpensTheOrders() {
        val user = loggedIn(); addCard()
        // a doctor of no team offers his own services on his profile
        val doctor = Robolectric.buildActivity(DoctorDetailActivity::class.java, Intent().putExtra("key id", "107")).setup().get()
        val services = doctor.findViewById<RecyclerView>(R.id.service_recycler)
        waitUntil { services.childCount == 2 }
        // The second service's consult button leads, through the card picker, to a time picker
        // with order type "3".
        tap(services.getChildAt(1).findViewById(R.id.to_consult))
        val times = pickFirstCard(shadowOf(doctor).nextStartedActivity)
        assertEquals("3", times.getStringExtra("key order type"))
        val time = open(TelServiceTimeActivity::class.java, times)
        // next returns null when the tap starts nothing; with no time chosen, a toast explains
        // why.
        assertNull(next(time, R.id.time_next_btn))
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast())
        val dates = time.findViewById<RecyclerView>(R.id.date_recycler)
        // The date list shows seven days, so every weekday appears once.
        waitUntil { dates.childCount == 7 }
        // Returns the index of the first day whose weekday label is in the list; it throws if none
        // matches.
        val week = { days: List<String> -> (0 until 7).first { dates.getChildAt(it).findViewById<TextView>(R.id.week).text in days } }
        val day = week(listOf("周一", "周三", "周五"))
        tap(dates.getChildAt(day))
        waitForLoading()
        // On the first day found, both the morning and the afternoon grids are shown.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.noon, R.id.afternoon).map { time.findViewById<View>(it).visibility })
        // a day with afternoon times only shows no morning grid
        tap(dates.getChildAt(week(listOf("周二", "周四", "周六"))))
        waitForLoading()
        // On this day the morning grid is hidden.
        assertEquals(View.GONE, time.findViewById<View>(R.id.noon).visibility)
        choose(time, R.id.afternoon_recycler, 1)
        // another day (Sunday, which has no times) drops the time picked
        tap(dates.getChildAt(week(listOf("周日"))))
        waitForLoading()
        // Moving to a day with no times drops the time picked earlier, so next again starts
        // nothing.
        assertNull(next(time, R.id.time_next_btn))
        tap(dates.getChildAt(day))
        waitForLoading()
        choose(time, R.id.afternoon_recycler, 1)

        // Each question screen refuses to go on until it has an answer, then passes its intent to
        // the next screen.
        val diseaseTime = open(DiseaseTimeActivity::class.java, next(time, R.id.time_next_btn)!!)
        assertNull(next(diseaseTime, R.id.disease_next_btn))
        assertEquals("请选择本次患病多久了", ShadowToast.getTextOfLatestToast())
        choose(diseaseTime, R.id.recycler, 0)
        val name = open(DiseaseNameActivity::class.java, next(diseaseTime, R.id.disease_next_btn)!!)
        assertNull(next(name, R.id.disease_name_next_btn))
        assertEquals("请输入本次咨询的疾病名称或症状", ShadowToast.getTextOfLatestToast())
        name.findViewById<EditText>(R.id.disease_describe).setText("高血压")
        val medicine = open(MedicinalUseActivity::class.java, next(name, R.id.disease_name_next_btn)!!)
        assertNull(next(medicine, R.id.medicinal_use_next_btn))
        assertEquals("请选择一个选项", ShadowToast.getTextOfLatestToast())
        choose(medicine, R.id.recycler, 0)
        // Picking this option also needs a typed description of the medicine before going on.
        assertNull(next(medicine, R.id.medicinal_use_next_btn))
        assertEquals("请详细描述当前服用药物的名称、服用方法、剂量等信息。", ShadowToast.getTextOfLatestToast())
        medicine.findViewById<EditText>(R.id.content_edit).setText("氨氯地平 每日一片")
        val history = open(HistoryIllnessActivity::class.java, next(medicine, R.id.medicinal_use_next_btn)!!)
        choose(history, R.id.recycler, 1)
        val describe = open(DiseaseDescribeActivity::class.java, next(history, R.id.history_illness_next_btn)!!)
        assertNull(next(describe, R.id.disease_describe_next_btn))
        describe.findViewById<EditText>(R.id.content_edit).setText("头晕一个月")
        val phone = open(DiseasePhoneActivity::class.java, next(describe, R.id.disease_describe_next_btn)!!)
        assertNull(next(phone, R.id.disease_phone_next_btn))
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast())
        phone.findViewById<EditText>(R.id.tel_edit).setText("12345")
        // A number that is too short is refused with its own toast.
        assertNull(next(phone, R.id.disease_phone_next_btn))
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        phone.findViewById<EditText>(R.id.tel_edit).setText("13900139000")

        val commit = open(TelOrderCommitActivity::class.java, next(phone, R.id.disease_phone_next_btn)!!)
        // No coupon applies to this service. The rows show the doctor, the service and the phone
        // typed in.
        waitUntil { row(commit, R.id.coupon) == "暂无优惠券" }
        assertEquals(listOf("杨帆", "电话咨询", "13900139000"), listOf(R.id.target_name, R.id.order_name, R.id.tel).map { row(commit, it) })
        tap(commit.findViewById(R.id.btn_commit))
        waitUntil { commit.findViewById<TextView>(R.id.btn_commit).text == "支付" }
        waitForLoading()
        val order = orders.ordersOf(user).single()
        // The stored intention time matches the row and ends in the afternoon slot picked.
        assertEquals(row(commit, R.id.intention_time), order.intentionTime)
        assertTrue(order.intentionTime!!.endsWith("15:00-15:30"))
        // The answers are stored in step order with question ids 1 to 4. The history step's answer
        // is stored as an empty string.
        assertEquals(listOf("1周内" to "1", "高血压" to "2", "氨氯地平 每日一片" to "3", "" to "4"),
            (order.orderQuestionList as JsonArray).map { it.asJsonObject.let { q -> q["answer"].asString to q["questionId"].asString } })
        // The order stores the service price, the phone and the description.
        assertEquals(listOf(8000, "13900139000", "头晕一个月"), listOf(order.price, order.phone, order.content))

        val success = open(PaySuccessActivity::class.java, pay(commit) { orders.markPaid(order.orderNumber) })
        assertEquals(200, shadowOf(commit).resultCode)
        assertEquals("3", success.intent.getStringExtra("key pay type"))
        // The success screen's view button opens the order list.
        assertEquals(OrderListActivity::class.java.name, next(success, R.id.btn_view)!!.component!!.className)
    }

    @Test
    fun firstConsultOfAFreeServiceNeedsNoPayment() {
        val user = loggedIn(); addCard()
        // This service's first consult is free, so submitting skips payment.
        val commit = open(ImgOrderCommitActivity::class.java, pickFirstCard(service("2", "1042", "3000", "图文咨询", "104", "赵强")))
        waitUntil { row(commit, R.id.coupon) == "暂无优惠券" }
        commit.findViewById<EditText>(R.id.content_edit).setText("复查血糖")
        tap(commit.findViewById(R.id.btn_commit))
        // The submit opens the success screen directly, and the order is stored at price 0 and
        // already paid.
        waitUntil { shadowOf(commit).peekNextStartedActivity() != null }
        assertEquals(PaySuccessActivity::class.java.name, shadowOf(commit).nextStartedActivity.component!!.className)
        assertEquals(listOf(0, OrderArea.PAID), orders.ordersOf(user).single().let { listOf(it.price, it.isPayment) })
        // the next consult of the same service is paid for
        submit(user, 1042, doctor = 104)
        // first() returns this newer order, which costs the full price and is unpaid.
        assertEquals(listOf(3000, OrderArea.UNPAID), orders.ordersOf(user).first().let { listOf(it.price, it.isPayment) })
    }
}
