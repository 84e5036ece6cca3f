/*
 * Adds a recording BaseLayFragment subclass to a real FragmentActivity with commitNow. It checks
 * that onFragmentVisibleChange fires on hide and show, fires for a userVisibleHint only once the
 * view exists, and that onMultiClick drops a second click that tap has not reset.
 */
package com.calnofen.patient.base

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.landetia.baseui.BaseLayFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The visibility calls and the tap guard that the tab and pager fragments rest on. */
class BaseLayFragmentTest : AppTest() {

    /**
     * Probe records every visibility callback in order and counts the clicks that reach
     * onMultiClick.
     */
    class Probe : BaseLayFragment() {
        val visible = mutableListOf<Boolean>()
        var clicks = 0
        /**
         * Any layout works here, since the tests only need the fragment to have a view.
         */
        override fun setContentView() = R.layout.dialog_loading
        override fun initView() {}
        override fun initData() {}
        override fun onFragmentVisibleChange(isVisible: Boolean) {
            visible += isVisible
        }

        override fun onMultiClick(clickView: View) {
            clicks++
        }
    }

    /**
     * JUnit makes a new test instance for each test, so every test gets its own host activity.
     */
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val fragments get() = host.supportFragmentManager

    /**
     * commitNow runs synchronously, so the fragment's view exists once add returns.
     */
    private fun add(probe: Probe) = fragments.beginTransaction().add(android.R.id.content, probe).commitNow()

    @Test
    fun hideAndShowReportVisibility() {
        val probe = Probe()
        add(probe)
        // Adding an already-shown fragment reports no visibility at all.
        assertEquals(emptyList<Boolean>(), probe.visible)
        fragments.beginTransaction().hide(probe).commitNow()
        fragments.beginTransaction().show(probe).commitNow()
        assertEquals(listOf(false, true), probe.visible)
    }

    @Test
    fun pagerHintBeforeTheViewIsDeliveredOnceTheViewExists() {
        val probe = Probe()
        @Suppress("DEPRECATION")
        probe.userVisibleHint = true
        // A hint set before the fragment is added is held back and only reported once the view has
        // been created.
        assertEquals(emptyList<Boolean>(), probe.visible)
        add(probe)
        assertEquals(listOf(true), probe.visible)
        @Suppress("DEPRECATION")
        probe.userVisibleHint = false
        assertEquals(listOf(true, false), probe.visible)
    }

    @Test
    fun secondTapWithinASecondIsDropped() {
        val probe = Probe()
        add(probe)
        // The fragment's root view serves as the button, with the fragment as its click listener.
        val button = probe.requireView()
        button.setOnClickListener(probe)
        tap(button)
        // This click bypasses tap, so the time of the first tap stays recorded and this click is
        // dropped. The next tap clears that time and counts.
        button.performClick()
        assertEquals(1, probe.clicks)
        tap(button)
        assertEquals(2, probe.clicks)
    }
}
