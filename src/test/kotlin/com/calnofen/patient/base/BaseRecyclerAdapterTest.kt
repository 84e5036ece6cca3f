/*
 * Puts a subclass of BaseRecyclerAdapter in a RecyclerView with a LinearLayoutManager, and reads
 * the rows back after measuring and laying out by hand. It checks single selection through each
 * row's enabled state, the data edits on the list the adapter was given, and item clicks with
 * their adapter positions.
 */
package com.calnofen.patient.base

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

/** The list adapter every screen's lists rest on, shown in a real RecyclerView. */
class BaseRecyclerAdapterTest : AppTest() {
    /**
     * The adapter gets this very list, and later assertions check that edits land in it.
     */
    private val items = mutableListOf("a", "b", "c")
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: BaseRecyclerAdapter<String>

    @Before
    fun showList() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        recycler = RecyclerView(activity)
        recycler.layoutManager = LinearLayoutManager(activity)
        // The row layout's root is a TextView, which convert casts itemView to.
        adapter = object : BaseRecyclerAdapter<String>(activity, items, R.layout.item_select_dialog) {
            override fun convert(holder: BaseRecyclerHolder, item: String, position: Int, isScrolling: Boolean) {
                (holder.itemView as TextView).text = item
            }
        }
        recycler.adapter = adapter
        // Setting the recycler as the content attaches it to a window.
        activity.setContentView(recycler)
    }

    /** Lays the list out again and returns its rows. */
    private fun rows(): List<TextView> {
        // A fixed 480 by 800 pass lays out the pending adapter changes, so the rows read
        // afterwards show them.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) as TextView }
    }

    private fun texts() = rows().map { it.text.toString() }
    private fun enabled() = rows().map { it.isEnabled }

    @Test
    fun singleSelectionDisablesOnlyTheChosenRow() {
        assertEquals(listOf(true, true, true), enabled())
        // Setting singlePosition disables only that row, and selectPosition reads it back. Setting
        // -1 enables every row again.
        adapter.singlePosition = 1
        assertEquals(listOf(true, false, true), enabled())
        adapter.singlePosition = 2
        assertEquals(listOf(true, true, false), enabled())
        assertEquals(2, adapter.selectPosition)
        adapter.singlePosition = -1
        assertEquals(listOf(true, true, true), enabled())
    }

    @Test
    fun dataUpdatesEditTheGivenListAndClearTheSelectionOnReplace() {
        assertEquals(listOf("a", "b", "c"), texts())
        adapter.singlePosition = 1
        // initData replaces the rows and resets the selection to -1.
        adapter.initData(listOf("x", "y"))
        assertEquals(listOf("x", "y"), texts())
        assertEquals(listOf(true, true), enabled())
        assertEquals(-1, adapter.selectPosition)
        adapter.updateData(listOf("z"))
        assertEquals(listOf("x", "y", "z"), texts())
        // a page that repeats rows already shown adds no second copy of them
        adapter.updateData(listOf("y", "z"))
        assertEquals(listOf("x", "y", "z"), texts())
        // Inserting "w" at 0 gives w, x, y, z, and delete(1) then removes x.
        adapter.insert("w", 0)
        adapter.delete(1)
        assertEquals(listOf("w", "y", "z"), texts())
        assertSame(items, adapter.data)
        assertEquals(listOf("w", "y", "z"), items)
        adapter.singlePosition = 0
        // delete with no argument empties the list and clears the selection.
        adapter.delete()
        assertEquals(emptyList<String>(), texts())
        assertEquals(-1, adapter.selectPosition)
    }

    @Test
    fun tappingARowHandsOnItsItemAndPosition() {
        val taps = mutableListOf<Pair<String, Int>>()
        adapter.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(parent: RecyclerView, view: View, item: String, position: Int) {
                taps += item to position
            }
        }
        // The third row reports ("c", 2).
        tap(rows()[2])
        val stale = rows()[1]
        adapter.insert("new", 0)
        // a tap before the change is laid out has no position yet: it is dropped
        tap(stale)
        // After "new" goes in at 0, row 1 shows "a" at position 1.
        tap(rows()[1])
        assertEquals(listOf("c" to 2, "a" to 1), taps)
    }
}
