/*
 * Checks the notice list under Robolectric. It opens on a full first page of 15 with the newest
 * notice's title and time on top. One pull brings the last two, and a further pull changes
 * nothing. The bar's left button finishes the screen with result code 201.
 */
package com.calnofen.patient.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.calnofen.patient.ui.find.MessageListActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The notices: the user's notices newest first, 15 a page; leaving tells the home tab to recount them. */
class MessageListTest : AppTest() {

    @Test
    fun listsAndPagesTheNoticesToTheLastPage() {
        loggedIn()
        val screen = Robolectric.buildActivity(MessageListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        // A full first page is 15 rows.
        waitUntil { rows(list) == 15 }
        list.scrollToPosition(0)
        // The first row is scrolled to and awaited so that its holder exists before its texts are
        // read.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("年度健康报告", first.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("2024-11-17 09:00", first.findViewById<TextView>(R.id.time).text.toString())

        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        pullUp(refresh)
        // 17 is the 15 already shown plus the two left on the last page.
        waitUntil { rows(list) == 17 }
        // past the last page the answer brings nothing more
        val answered = changeOf(list)
        pullUp(refresh)
        waitUntil(answered)
        assertEquals(17, rows(list))

        tap(screen.findViewById(R.id.bar_left_txt))
        assertTrue(screen.isFinishing)
        assertEquals(201, shadowOf(screen).resultCode)
    }
}
