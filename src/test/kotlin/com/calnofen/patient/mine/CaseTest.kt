/*
 * Takes a medical case through its life on the case screens, using the fake backend. A patient
 * card is seeded, and a case is added by choosing that card and one picture. The case is then
 * reopened to add a second picture, shown in detail, and finally two of three cases are deleted.
 * Robolectric does not return activity results by itself, so each result goes back by hand with
 * receiveResult and the intent that screen started. rowText and addTile read list rows and the
 * image grid's add tile.
 */
package com.calnofen.patient.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.MineArea
import com.calnofen.patient.R
import com.calnofen.patient.ui.mine.CaseDetailActivity
import com.calnofen.patient.ui.mine.CaseListActivity
import com.calnofen.patient.ui.mine.ClinicCardManageActivity
import com.calnofen.patient.ui.mine.EditCaseActivity
import com.google.gson.JsonParser
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_case_list.*
import kotlinx.android.synthetic.main.activity_edit_case.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The medical cases: listed, added with a patient card and pictures, edited, shown and deleted. */
class CaseTest : MineTest() {
    /**
     * Logs in on first use, and the test keeps that same user throughout.
     */
    private val user by lazy { loggedIn() }

    private fun rowText(list: CaseListActivity, i: Int, id: Int) =
        list.recycler.getChildAt(i).findViewById<TextView>(id).text.toString()

    /**
     * The add tile is always the last child of the image grid, after any pictures.
     */
    private fun addTile(edit: EditCaseActivity) =
        edit.img_recycler.getChildAt(edit.img_recycler.childCount - 1).findViewById<View>(R.id.grid_add_txt)

    @Test
    fun addEditShowThenDeleteCases() {
        // Sex 1 and the 1990 birthday produce the sex and age shown in the list row later.
        backend.area<MineArea>().cardsOf(user) += JsonParser.parseString(
            """{"id":100,"name":"张三","sex":1,"birthday":"1990-01-01","addres":"杭州","createType":10}""").asJsonObject
        val list = Robolectric.buildActivity(CaseListActivity::class.java).setup().get()
        // The empty-case view shows once the list has loaded with no cases.
        waitUntil { list.no_case.isShown }

        // add: the patient picked from the cards, one picture
        tap(list.findViewById(R.id.bar_right_txt))
        val addIntent = shadowOf(list).nextStartedActivity
        val add = Robolectric.buildActivity(EditCaseActivity::class.java, addIntent).setup().get()
        tap(add.findViewById(R.id.bar_right_txt))
        // Saving before a patient card is chosen is refused.
        assertEquals("请选择就诊卡", ShadowToast.getTextOfLatestToast())
        tap(add.patient_choose)
        val chooseIntent = shadowOf(add).nextStartedActivity
        val choose = Robolectric.buildActivity(ClinicCardManageActivity::class.java, chooseIntent).setup().get()
        val cards = choose.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { cards.childCount == 1 }
        tap(cards.getChildAt(0))
        // Hands the card screen's result to the edit screen with its request intent, as Android
        // would when the card screen returns.
        shadowOf(add).receiveResult(chooseIntent, shadowOf(choose).resultCode, shadowOf(choose).resultIntent)
        assertEquals("张三", add.patient_txt.text.toString())
        add.name_edit.setText("血常规")
        pick(add, addTile(add), picture("first"))
        tap(add.findViewById(R.id.bar_right_txt))
        waitUntil { add.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // After result code 200 comes back, the list reloads and shows the new case as its only
        // row.
        shadowOf(list).receiveResult(addIntent, 200, null)
        waitUntil { list.recycler.childCount == 1 }
        // The age is the current year minus 1990, with month and day ignored, which matches a 1
        // January birthday.
        val age = Calendar.getInstance().get(Calendar.YEAR) - 1990
        assertEquals("张三  男  ${age}岁", rowText(list, 0, R.id.info_txt))

        // edit: the picture kept, a second one added
        tap(list.recycler.getChildAt(0).findViewById<ImageView>(R.id.edit))
        val editIntent = shadowOf(list).nextStartedActivity
        val edit = Robolectric.buildActivity(EditCaseActivity::class.java, editIntent).setup().get()
        // Two tiles mean the stored picture plus the add tile.
        waitUntil { edit.img_recycler.childCount == 2 }
        assertEquals("血常规", edit.name_edit.text.toString())
        // The case name cannot be changed when editing an existing case.
        assertFalse(edit.name_edit.isEnabled)
        val case = backend.area<MineArea>().casesOf(user).single()
        // Rebuilds the stored picture as a LocalMedia with its backend id, a file name from the
        // case id and its path, so that picking it again keeps that first image, as asserted
        // below.
        val kept = LocalMedia().apply { id = case.images[0].first.toLong(); fileName = "hyys_patient_${case.id}"; path = case.images[0].second }
        pick(edit, addTile(edit), kept, picture("second"))
        tap(edit.findViewById(R.id.bar_right_txt))
        waitUntil { edit.isFinishing }
        assertEquals(2, case.images.size)
        assertEquals(kept.path, case.images[0].second)

        // the detail shows both pictures
        tap(list.recycler.getChildAt(0))
        val detail = Robolectric.buildActivity(CaseDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitUntil { detail.findViewById<RecyclerView>(R.id.img_recycler).childCount == 2 }
        assertEquals(listOf("血常规", "张三"), listOf(R.id.name_txt, R.id.patient_txt).map { detail.findViewById<TextView>(it).text.toString() })

        // delete two of three cases, one after the other: each removes its own row
        backend.area<MineArea>().casesOf(user).apply {
            add(MineArea.MedicalCase(201, "尿常规", 100, ArrayList()))
            add(MineArea.MedicalCase(202, "心电图", 100, ArrayList()))
        }
        // The result sent back under the edit intent makes the list reload to three rows.
        shadowOf(list).receiveResult(editIntent, 200, null)
        waitUntil { list.recycler.childCount == 3 }
        // Each pass deletes the top row and waits for the count to fall to 2 and then 1, so the
        // second delete never taps a stale row.
        for (expected in listOf(2, 1)) {
            tap(list.recycler.getChildAt(0).findViewById<ImageView>(R.id.delete))
            tapDialogText("确定")
            waitUntil { list.recycler.childCount == expected }
        }
        assertEquals("病例删除成功", ShadowToast.getTextOfLatestToast())
        // Deleting the top row twice leaves the first case added, so newer cases are listed above
        // it.
        assertEquals("血常规", rowText(list, 0, R.id.title))
        assertEquals(listOf("血常规"), backend.area<MineArea>().casesOf(user).map { it.name })
    }
}
