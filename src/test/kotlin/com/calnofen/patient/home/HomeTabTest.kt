/*
 * Checks the main screen's home tab and the article search under Robolectric. homeTab signs in and
 * builds MainActivity through its lifecycle, then waits until the banner, the first articles and
 * the notice badge are all shown. Every tab test therefore starts from a loaded screen. Paging is
 * driven with pullUp and watched with rows and changeOf from Lists.kt. Taps are checked through
 * the intents the shadow records, read in launch order.
 */
package com.calnofen.patient.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.calnofen.patient.AppTest
import com.calnofen.patient.R
import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.MessageListActivity
import com.calnofen.patient.ui.find.TeamActivity
import com.calnofen.patient.ui.find.TeamInfoActivity
import com.calnofen.patient.ui.find.VaccineBookActivity
import com.calnofen.patient.ui.science.ScienceSearchActivity
import com.calnofen.patient.web.ArticleWebView
import com.calnofen.patient.web.MyWebView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home tab of the main screen (banner, articles, notice badge) and the article search. */
class HomeTabTest : AppTest() {

    /** The main screen on its home tab, once the banner, the first articles and the notice count are in. */
    private fun homeTab(): MainActivity {
        loggedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The banner's six slides, the first ten articles and the badge come in separately, so the
        // wait needs all three.
        waitUntil {
            main.findViewById<BGABanner>(R.id.science_banner).itemCount == 6 &&
                rows(main.findViewById(R.id.recycler)) == 10 && main.findViewById<View>(R.id.notice_num).visibility == View.VISIBLE
        }
        return main
    }

    private fun titleAt(list: RecyclerView, position: Int): String {
        // A row far off screen has no view holder. Scrolling to it first and waiting until its
        // holder exists makes the title readable.
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.title).text.toString()
    }

    @Test
    fun homeTabPagesTheArticlesCountsTheNoticesAndOpensSearchNoticesAndAnArticle() {
        val main = homeTab()
        val list = main.findViewById<RecyclerView>(R.id.recycler)
        val badge = main.findViewById<TextView>(R.id.notice_num)
        assertEquals("17", badge.text.toString())
        assertEquals("糖尿病患者的心理调适", titleAt(list, 0))

        val refresh = main.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Each pull adds the next page: 10 rows, then 20, then 22 when the last page holds only
        // two.
        pullUp(refresh)
        waitUntil { rows(list) == 20 }
        pullUp(refresh)
        waitUntil { rows(list) == 22 }
        // the last page reached, the answer brings nothing more
        val answered = changeOf(list)
        pullUp(refresh)
        waitUntil(answered)
        assertEquals(22, rows(list))

        assertEquals("糖尿病患者的饮食指南", titleAt(list, 21))
        // titleAt just scrolled row 21 into view, so its holder exists for the tap.
        tap(list.findViewHolderForAdapterPosition(21)!!.itemView)
        val article = shadowOf(main).nextStartedActivity
        assertEquals(ArticleWebView::class.java.name, article.component!!.className)
        assertEquals("https://h5.patient.example/article/301", article.getStringExtra("key web url"))

        tap(main.findViewById(R.id.find_search_txt))
        assertEquals(ScienceSearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(main.findViewById(R.id.message_list))
        assertEquals(MessageListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachBannerOpensWhatItsJumpTypeNames() {
        val main = homeTab()
        val banner = main.findViewById<BGABanner>(R.id.science_banner)
        // Each slide is made current before its view is clicked, and its intent is read straight
        // after. The launches thus line up with the slides in order.
        val opened = (0 until 6).map { i ->
            banner.setCurrentItem(i)
            waitUntil { true }
            banner.getItemView<View>(i).performClick()
            shadowOf(main).nextStartedActivity
        }
        // Slide i is expected to open the i-th screen of this list, with ids or URLs checked for
        // the ones that carry them.
        assertEquals(listOf(MyWebView::class.java, ArticleWebView::class.java, DoctorDetailActivity::class.java,
            TeamInfoActivity::class.java, TeamActivity::class.java, VaccineBookActivity::class.java).map { it.name },
            opened.map { it.component!!.className })
        assertEquals("https://h5.patient.example/activity/spring", opened[0].getStringExtra("key web url"))
        assertEquals("101", opened[2].getStringExtra("key id"))
        assertEquals("201", opened[3].getStringExtra("key id"))
    }

    @Test
    fun articleSearchListsAndPagesTheMatchesAndRefusesAnEmptyKeyword() {
        loggedIn()
        val screen = Robolectric.buildActivity(ScienceSearchActivity::class.java).setup().get()
        val edit = screen.findViewById<EditText>(R.id.search_content_edit)
        val list = screen.findViewById<RecyclerView>(R.id.search_recycler)
        // An editor action with the field empty shows the refusal toast and adds no rows.
        edit.onEditorAction(3)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows(list))

        edit.setText("糖尿病")
        edit.onEditorAction(3)
        waitUntil { rows(list) == 10 }
        // more of a word typed but not searched yet finds nothing: the pages shown stay
        edit.setText("没有这篇")
        pullUp(screen.findViewById(R.id.refresh_layout))
        edit.setText("糖尿病")
        pullUp(screen.findViewById(R.id.refresh_layout))
        waitUntil { rows(list) == 12 }
        // Once no request is left in flight, the count is checked again, so a late answer can't
        // slip past the wait.
        noRequestInFlight()
        assertEquals(12, rows(list))
        assertEquals("糖尿病患者的饮食指南", titleAt(list, 11))

        edit.setText("没有这篇")
        edit.onEditorAction(3)
        // A word with no match empties the list and shows the empty view.
        waitUntil { rows(list) == 0 && screen.findViewById<View>(R.id.no_data).visibility == View.VISIBLE }
        // Cancel finishes the search screen instead of clearing the field.
        tap(screen.findViewById(R.id.search_cancel_text))
        assertTrue(screen.isFinishing)
    }
}
