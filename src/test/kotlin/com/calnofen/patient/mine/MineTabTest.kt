/*
 * Checks the mine tab of MainActivity. The user's name is set on the backend before the tab loads,
 * and the test waits for that name and the notice badge. Each of the nine grid cells and three
 * further rows is tapped, and the started screens are compared in order. Finally the avatar opens
 * EditUserActivity, and a changed name shows once the result comes back.
 */
package com.calnofen.patient.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.patient.R
import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.ui.find.FindDoctorActivity
import com.calnofen.patient.ui.find.MessageListActivity
import com.calnofen.patient.ui.mine.CaseListActivity
import com.calnofen.patient.ui.mine.ClinicCardManageActivity
import com.calnofen.patient.ui.mine.CommodityListActivity
import com.calnofen.patient.ui.mine.CommodityOrderListActivity
import com.calnofen.patient.ui.mine.ContactServiceActivity
import com.calnofen.patient.ui.mine.CouponListActivity
import com.calnofen.patient.ui.mine.EditUserActivity
import com.calnofen.patient.ui.mine.GluRecordActivity
import com.calnofen.patient.ui.mine.OrderListActivity
import com.calnofen.patient.ui.mine.PharmacistConsultationActivity
import com.calnofen.patient.ui.mine.SystemSettingActivity
import com.calnofen.patient.util.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The mine tab: the patient's name, the notice badge, each section of the grid and the order rows, the profile saved and shown again. */
class MineTabTest : MineTest() {
    @Test
    fun showsThePatientAndOpensEachSection() {
        val user = loggedIn()
        user.info.addProperty("name", "张三")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.tab_mine))
        fun name() = main.findViewById<TextView>(R.id.user_name_txt)?.text?.toString()
        // The name and the red dot both come from server answers, so the test waits for the two
        // together.
        waitUntil { name() == "张三" && main.findViewById<View>(R.id.red_dot).isShown }
        // Loading the tab stores the user's phone in preferences.
        assertEquals(user.phone, PreferenceManager.getString("user phone"))

        val grid = main.findViewById<RecyclerView>(R.id.func_recycler)
        // The nine grid cells come first, then the consult, commodity and about-us rows; each
        // started screen is read right after its tap, so the list follows the tap order.
        val opened = ((0 until 9).map { grid.getChildAt(it) } + listOf(R.id.consult_layout, R.id.commodity_layout, R.id.about_us_email)
            .map { main.findViewById<View>(it) }).map { tap(it); shadowOf(main).nextStartedActivity.component!!.className }
        assertEquals(listOf(FindDoctorActivity::class.java, CaseListActivity::class.java, PharmacistConsultationActivity::class.java,
            CommodityListActivity::class.java, CouponListActivity::class.java, ContactServiceActivity::class.java,
            GluRecordActivity::class.java, ClinicCardManageActivity::class.java, SystemSettingActivity::class.java,
            OrderListActivity::class.java, CommodityOrderListActivity::class.java, MessageListActivity::class.java).map { it.name }, opened)

        tap(main.findViewById(R.id.user_avatar_img))
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(EditUserActivity::class.java.name, edit.component!!.className)
        // The name changes on the backend before the result arrives, so the reload after code 200
        // must fetch it again.
        user.info.addProperty("name", "李四")
        shadowOf(main).receiveResult(edit, 200, null)
        waitUntil { name() == "李四" }
    }
}
