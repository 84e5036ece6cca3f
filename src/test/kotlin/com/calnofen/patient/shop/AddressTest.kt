/*
 * Covers delivery addresses on the list screen and the edit screen. An address is added through
 * the region picker dialog, edited, and two are deleted in turn. Robolectric does not hand a
 * finished screen's result back on its own, so after each save the test passes the edit screen's
 * result code to the list with receiveResult, which makes the list refresh. The second test saves
 * its three addresses directly through saveAddress and then deletes from the list.
 */
package com.calnofen.patient.shop

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.patient.R
import com.calnofen.patient.ui.mine.AddressListActivity
import com.calnofen.patient.ui.mine.EditAddressActivity
import com.calnofen.patient.widget.BaseNetView
import kotlinx.android.synthetic.main.activity_edit_address.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Delivery addresses: added with the region picker, edited, deleted. */
class AddressTest : ShopTest() {
    private fun listScreen() = Robolectric.buildActivity(AddressListActivity::class.java).setup().get()

    private fun row(list: RecyclerView, i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun addressText(list: RecyclerView, i: Int) = row(list, i).findViewById<TextView>(R.id.address_txt).text.toString()

    /** Taps the region named [name] in the picker, once the picker lists it. */
    private fun pickRegion(name: String) {
        // Each tap in the picker loads the next level, so the wait is for the name to appear in
        // the current list.
        val regions = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { (0 until regions.childCount).any { regions.getChildAt(it).findViewById<TextView>(R.id.title).text == name } }
        tap((0 until regions.childCount).map { regions.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title).text == name })
    }

    @Test
    fun addWithTheRegionPickerThenEdit() {
        loggedIn()
        val screen = listScreen()
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        // Waits for the empty state, so the list is known to be empty before adding.
        waitUntil { screen.findViewById<BaseNetView>(R.id.loading_view).statue == BaseNetView.NO_DATA }
        tap(screen.findViewById(R.id.bar_right_txt))
        val addIntent = shadowOf(screen).nextStartedActivity
        val add = Robolectric.buildActivity(EditAddressActivity::class.java, addIntent).setup().get()
        val save = add.title_bar.findViewById<View>(R.id.bar_right_txt)

        // the first empty required field is named
        add.receiver_user.setText("李四")
        // Only the name is set, so the first check to fail is the phone number's; the region's
        // comes next.
        tap(save)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        add.receiver_phone.setText("13700137000")
        tap(save)
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast())

        tap(add.area_txt)
        pickRegion("浙江省"); pickRegion("杭州市"); pickRegion("西湖区")
        assertEquals("浙江省 杭州市 西湖区", add.area_txt.text.toString())
        add.detail_address.setText("文三路2号")
        tap(save)
        waitUntil { add.isFinishing }
        assertEquals("地址信息保存成功！", ShadowToast.getTextOfLatestToast())
        // Hands the result code back so the list screen reloads and shows the new row.
        shadowOf(screen).receiveResult(addIntent, shadowOf(add).resultCode, null)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("浙江省 杭州市 西湖区 文三路2号", addressText(list, 0))
        // The first saved address shows the default mark without the switch being touched.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.default_address).visibility)

        // edit: the stored address fills the form, and its region is sent again as it was
        tap(row(list, 0).findViewById(R.id.edit))
        val editIntent = shadowOf(screen).nextStartedActivity
        val edit = Robolectric.buildActivity(EditAddressActivity::class.java, editIntent).setup().get()
        // The form is filled once the stored address arrives, not on creation.
        waitUntil { edit.detail_address.text.toString() == "文三路2号" }
        edit.detail_address.setText("文一路9号")
        // Turning off the default switch removes the row's default mark after saving.
        edit.open_default_btn.isChecked = false
        tap(edit.title_bar.findViewById(R.id.bar_right_txt))
        waitUntil { edit.isFinishing }
        shadowOf(screen).receiveResult(editIntent, shadowOf(edit).resultCode, null)
        waitUntil { addressText(list, 0) == "浙江省 杭州市 西湖区 文一路9号" }
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.default_address).visibility)
        // The edit replaced the address rather than adding one: the backend still holds a single
        // address.
        assertEquals(1, post("patient/addresses/getList").getAsJsonArray("data").size())

        // another province picked and the picker closed: the old city and area don't go with it
        tap(row(list, 0).findViewById(R.id.edit))
        val again = Robolectric.buildActivity(EditAddressActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        waitUntil { again.detail_address.text.toString() == "文一路9号" }
        tap(again.area_txt)
        // Only a province is picked before the picker is closed, so no full region is set and
        // saving is refused with the same region toast.
        pickRegion("广东省")
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.close))
        tap(again.title_bar.findViewById(R.id.bar_right_txt))
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(qualifiers = "h1000dp") // all three rows drawn before the first delete
    fun deletesTwoAddressesInTurn() {
        loggedIn()
        for (name in listOf("甲", "乙", "丙")) saveAddress(name, isDefault = "0")
        val list = listScreen().findViewById<RecyclerView>(R.id.recycler)
        // Checks both the item count and position 2 being bound, so all three rows can be tapped.
        waitUntil { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }

        for (left in listOf(2, 1)) {
            // Always deletes row 1. From 甲, 乙, 丙 it first removes 乙, then 丙 moves up to row 1 and
            // is removed too, leaving 甲.
            tap(row(list, 1).findViewById(R.id.delete))
            confirmPopup()
            waitUntil { list.adapter!!.itemCount == left }
            // Gives the main looper a second to show the toast posted after the row is removed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals("收货地址删除成功", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(listOf("甲"), post("patient/addresses/getList").getAsJsonArray("data").map { it.asJsonObject["name"].asString })
        assertEquals("甲", row(list, 0).findViewById<TextView>(R.id.name_txt).text.toString())
    }
}
