/*
 * Drives BaseNetView through its statue values and checks which parts are visible, along with the
 * message text and image resource for each state. It also checks that a reload tap calls the
 * listener, and switches to LOADING unless setLoading(false) turned that off.
 */
package com.calnofen.patient.base

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.calnofen.patient.widget.BaseNetView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The loading / no data / error panel that the list screens show through `loading_view`. */
class BaseNetViewTest : AppTest() {
    /**
     * Each test builds its own view on a fresh activity.
     */
    private val view = BaseNetView(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val loading get() = view.findViewById<View>(R.id.loading_layout)
    private val noData get() = view.findViewById<View>(R.id.no_data_layout)
    private val reload get() = view.findViewById<TextView>(R.id.no_data_text)
    private val msg get() = view.findViewById<TextView>(R.id.base_net_msg).text.toString()
    /**
     * createdFromResId gives the resource id that the image's drawable was loaded from.
     */
    private val image get() = shadowOf(view.findViewById<ImageView>(R.id.loading_img).drawable).createdFromResId

    /** The visibility of the view, its loading part, its no-data part and its reload button. */
    private fun shown() = listOf(view, loading, noData, reload).map { it.visibility == View.VISIBLE }

    @Test
    fun eachStateShowsItsPart() {
        // A new view starts out GONE.
        assertEquals(View.GONE, view.visibility)
        view.statue = BaseNetView.LOADING
        assertEquals(listOf(true, true, false, false), shown())
        view.statue = BaseNetView.NO_DATA
        assertEquals(listOf(true, false, true, false), shown())
        assertEquals("暂无数据", msg)
        // The no-data image is a mipmap, while the two error images are drawables.
        assertEquals(R.mipmap.img_common_nodata, image)
        view.statue = BaseNetView.ERROR_NETWORK
        assertEquals(listOf(true, false, true, true), shown())
        assertEquals("网络请求失败，请检查您的网络设置", msg)
        assertEquals(R.drawable.img_common_nonet, image)
        view.statue = BaseNetView.ERROR_DATA
        assertEquals(listOf(true, false, true, true), shown())
        assertEquals("加载失败，请稍后再试（002）", msg)
        assertEquals(R.drawable.img_common_server, image)
        view.statue = BaseNetView.STOP_LOADING
        assertEquals(View.GONE, view.visibility)
        view.statue = BaseNetView.ERROR_DATA
        // An unknown value hides the view too, even straight after an error state.
        view.statue = 9
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun reloadAsksTheListenerAndShowsLoadingUnlessTurnedOff() {
        view.statue = BaseNetView.ERROR_NETWORK
        // With no listener set, a reload tap leaves the error state as it was.
        tap(reload)
        assertEquals(listOf(true, false, true, true), shown())
        var reloads = 0
        view.setReLoadDataListener { reloads++ }
        tap(reload)
        assertEquals(1, reloads)
        // After calling the listener, the tap switches the view to LOADING.
        assertEquals(BaseNetView.LOADING, view.statue)
        assertEquals(listOf(true, true, false, false), shown())
        view.statue = BaseNetView.ERROR_NETWORK
        // With loading turned off, the listener is still called, but the view stays on the error
        // panel.
        view.setLoading(false)
        tap(reload)
        assertEquals(2, reloads)
        assertEquals(listOf(true, false, true, true), shown())
    }
}
