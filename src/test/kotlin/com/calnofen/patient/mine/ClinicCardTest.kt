/*
 * Runs patient cards through ClinicCardManageActivity and EditClinicCardActivity. A card is added
 * with a sex, a relationship and an allergy, then opened again and renamed, then deleted through
 * its swipe menu. Each step is checked both on screen and in the backend's card list. Results go
 * back to the manage screen by hand with receiveResult and code 200, after which it reloads. A
 * second test shows that the form checks one field at a time and stays open after each refusal.
 */
package com.calnofen.patient.mine

import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.MineArea
import com.calnofen.patient.R
import com.calnofen.patient.ui.mine.ClinicCardManageActivity
import com.calnofen.patient.ui.mine.EditClinicCardActivity
import com.calnofen.patient.widget.BaseNetView
import kotlinx.android.synthetic.main.activity_clinic_card_manage.*
import kotlinx.android.synthetic.main.activity_edit_clinic_card.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The patient cards: listed, added, edited and deleted from the card screen. */
class ClinicCardTest : MineTest() {
    private fun rowName(manage: ClinicCardManageActivity, i: Int) =
        manage.recycler.getChildAt(i).findViewById<TextView>(R.id.name).text.toString()

    @Test
    fun addEditThenDeleteACard() {
        val user = loggedIn()
        val manage = Robolectric.buildActivity(ClinicCardManageActivity::class.java).setup().get()
        // NO_DATA means loading finished with no cards, so the list starts empty.
        waitUntil { manage.loading_view.statue == BaseNetView.NO_DATA }

        // add: a boy, family, with an allergy
        tap(manage.title_bar.findViewById(R.id.bar_right_txt))
        val addIntent = shadowOf(manage).nextStartedActivity
        val add = Robolectric.buildActivity(EditClinicCardActivity::class.java, addIntent).setup().get()
        add.name_txt.setText("张三")
        tap(add.birth_txt)
        // Confirming the unchanged picker sets today's date as the birthday.
        tapDialogText("确定")
        add.city_txt.setText("杭州")
        // The boy and family choices are saved as sex 1 and relationship 10, as checked after the
        // edit.
        add.boy_rb.performClick()
        add.family_rb.performClick()
        add.had_allergy_rb.performClick()
        // The allergy text is typed into the content field inside the allergy block.
        add.allergy_info.findViewById<EditText>(R.id.content_edit).setText("青霉素")
        tap(add.save_btn)
        waitUntil { add.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        shadowOf(manage).receiveResult(addIntent, 200, null)
        waitUntil { manage.recycler.childCount == 1 }
        assertEquals("张三", rowName(manage, 0))

        // edit: the form shows the card, and what was not touched is saved as it was
        tap(manage.recycler.getChildAt(0))
        val editIntent = shadowOf(manage).nextStartedActivity
        val edit = Robolectric.buildActivity(EditClinicCardActivity::class.java, editIntent).setup().get()
        // The edit form shows all three radio choices from the stored card again.
        assertTrue(edit.boy_rb.isChecked && edit.family_rb.isChecked && edit.had_allergy_rb.isChecked)
        assertEquals("青霉素", edit.allergy_info.findViewById<EditText>(R.id.content_edit).text.toString())
        edit.name_txt.setText("张三丰")
        tap(edit.save_btn)
        waitUntil { edit.isFinishing }
        val saved = backend.area<MineArea>().cardsOf(user).single()
        // Only the name was changed, and sex, relationship and allergy keep the values from the
        // add step.
        assertEquals(listOf("张三丰", "1", "10", "青霉素"),
            listOf("name", "sex", "relationship", "allergyHistory").map { saved[it].asString })
        // No disease history was entered, so that field stays JSON null.
        assertTrue(saved["medicalRecordsHistory"].isJsonNull)
        shadowOf(manage).receiveResult(editIntent, 200, null)
        // Waits on the row text as well as the count, because the count is 1 both before and after
        // the reload.
        waitUntil { manage.recycler.childCount == 1 && rowName(manage, 0) == "张三丰" }

        // delete through the row's swipe menu
        tap((manage.recycler.getChildAt(0).findViewById<ViewGroup>(R.id.swipe_right)).getChildAt(0))
        waitUntil { manage.recycler.childCount == 0 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.area<MineArea>().cardsOf(user).isEmpty())
    }

    @Test
    fun refusesAnEmptyField() {
        loggedIn()
        val add = Robolectric.buildActivity(EditClinicCardActivity::class.java).setup().get()
        tap(add.save_btn)
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        add.name_txt.setText("李四")
        tap(add.save_btn)
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast())
        tap(add.birth_txt)
        tapDialogText("确定")
        add.city_txt.setText("上海")
        add.had_disease_rb.performClick()
        tap(add.save_btn)
        assertEquals("请输入重大疾病史", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
    }
}
